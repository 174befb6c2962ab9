package net.lanlalin.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.lanlalin.model.Subtitle;

/**
 * Reads an .srt file into Subtitle cues. Cues are separated by blank lines: an index line, a
 * "from --> to" line, then the text lines. A block that does not parse is skipped.
 */
public class SrtFileParser {

    public ArrayList<Subtitle> readFile(InputStream in) {
        ArrayList<Subtitle> subtitles = new ArrayList<>();
        ArrayList<String> block = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A UTF-8 byte order mark would otherwise stay in front of the first index.
                line = line.replace("\uFEFF", "").trim();
                if (line.length() > 0) {
                    block.add(line);
                } else {
                    addCue(subtitles, block);
                    block = new ArrayList<>();
                }
            }
            addCue(subtitles, block);
        } catch (IOException e) {
            Logger.log("[SRT]", "Read failed: " + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
        }
        return subtitles;
    }

    private void addCue(ArrayList<Subtitle> subtitles, ArrayList<String> block) {
        if (block.size() < 2) {
            return;
        }
        try {
            subtitles.add(new Subtitle(block));
        } catch (RuntimeException e) {
            Logger.log("[SRT]", "Bad cue: " + block.get(0), Logger.LogLevel.LOGGING_LEVEL_ERROR);
        }
    }
}
