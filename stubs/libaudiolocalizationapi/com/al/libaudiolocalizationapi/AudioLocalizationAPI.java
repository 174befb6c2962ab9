// Stand-in for com.al.libaudiolocalizationapi.AudioLocalizationAPI (native audio matcher). There is no
// microphone or cinema here: the room hears nothing unless a test's own call to hear(...) says which film
// position it plays; sync then matches a non-empty recording there. The sampling rate is read from the
// stand-in server's text index (sampling_rate=); decrypt does the real AES/CBC work.
package com.al.libaudiolocalizationapi;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AudioLocalizationAPI {
    private static String appDataPath;
    /** Film position (s) that the room plays at the start of a recording; below 0 nothing is heard. */
    private static double heardPosition = -1;

    public static void setAppDataPath(String path) {
        appDataPath = path;
    }

    /** For tests only: the film position (s) that the microphone hears from now on, or -1 for nothing. */
    public static void hear(double seconds) {
        heardPosition = seconds;
    }

    /** Sets result.rate from the index file's sampling_rate; an unreadable index leaves result as it is. */
    public static void getSamplingRate(String fingerprintPath, SamplingRateResult result) {
        Properties index = new Properties();
        try (InputStream in = new FileInputStream(fingerprintPath)) {
            index.load(in);
            result.rate = Integer.parseInt(index.getProperty("sampling_rate").trim());
        } catch (Exception e) {
            Log.e("AudioLocalizationAPI", "no sampling rate: " + e);
        }
    }

    /**
     * Matches the recording against the index: with an index, a recording that holds sound and a heard
     * position, result gets that position (timeOffset above 0) and 1 is returned; else result is left as the
     * caller reset it and 0 is returned.
     */
    public static int sync(String fingerprintPath, String recordingPath, long startTime, long recordTime, long strictness,
            AudioLocalizationResult result) {
        if (heardPosition < 0 || !new File(fingerprintPath).isFile() || new File(recordingPath).length() == 0) return 0;
        result.audioTrackTimestamp = heardPosition;
        result.timeOffset = 1;
        result.timeTakenInMillis = System.currentTimeMillis() - startTime;
        return 1;
    }

    /** Decrypts inPath (AES/CBC/PKCS5Padding, key and IV as ISO-8859-1 bytes) into outPath; on failure no outPath is left. */
    public static void decrypt(String inPath, String outPath, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.ISO_8859_1), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.ISO_8859_1)));
            try (InputStream in = new FileInputStream(inPath); OutputStream out = new FileOutputStream(outPath)) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) != -1) {
                    byte[] plain = cipher.update(buf, 0, n);
                    if (plain != null) out.write(plain);
                }
                out.write(cipher.doFinal());
            }
        } catch (Exception e) {
            Log.e("AudioLocalizationAPI", "decrypt failed: " + e);
            new File(outPath).delete();
        }
    }
}
