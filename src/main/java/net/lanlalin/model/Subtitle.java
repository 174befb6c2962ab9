/*
 * Parses one subtitle block given as text lines: the first line yields the index, the second the
 * from and to times, and the rest is joined into the displayed text. Times are kept as
 * milliseconds parsed through one static formatter that all instances share. Setters overwrite
 * single fields without recomputing the others.
 */
package net.lanlalin.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class Subtitle
{
    /**
     * Static, so every instance and every call to setmSdf shares one formatter; replacing it
     * changes the parsing for all later blocks.
     */
    private static SimpleDateFormat mSdf = new SimpleDateFormat("hh:mm:ss,SSS");

    private ArrayList<String> mTextLines = null;

    private int mDiffSeconds = 0;

    private long mFromTime = 0;
    private long mToTime = 0;

    private int index;
    private String text;
    private int isClosedCapText;

    public Subtitle() {

    }

    public Subtitle(ArrayList<String> textLines)
    {
        this.mTextLines = textLines;

        // Strips all non-digits before parsing, so "12 " gives 12; a line with no digits leaves an
        // empty string, and the NumberFormatException it causes is not caught.
        index = Integer.parseInt(mTextLines.get(0).replaceAll("[^0-9]+", ""));

        // Splitting on a single space expects exactly one space around the arrow; extra spaces
        // shift the pieces so times[2] no longer holds the end time.
        String times[] = mTextLines.get(1).split(" "); // e.g. 00:00:26,800
        // --> 00:00:28,720

        text = "";
        String newLine = "";
        // Lines from index 2 on are joined with "\n" and none is added before the first; a block
        // with only two lines gives empty text.
        for(int i = 2; i < mTextLines.size(); i ++){

            text += newLine + mTextLines.get(i);
            newLine = "\n";
        }

        try
        {
            // Parsing in GMT keeps a local offset out of the result, so "00:00:26,800" becomes
            // 26800 ms.
            mSdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            mFromTime = mSdf.parse(times[0]).getTime();
            mToTime = mSdf.parse(times[2]).getTime();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public int isClosedCapText() {
        return isClosedCapText;
    }

    public void setClosedCapText(int closedCapText) {
        isClosedCapText = closedCapText;
    }

    public static void setmSdf(SimpleDateFormat mSdf) {
        Subtitle.mSdf = mSdf;
    }

    /**
     * Replaces the stored lines only; index, text and times are not parsed again.
     */
    public void setmTextLines(ArrayList<String> mTextLines) {
        this.mTextLines = mTextLines;
    }

    public void setmDiffSeconds(int mDiffSeconds) {
        this.mDiffSeconds = mDiffSeconds;
    }

    public void setmFromTime(long mFromTime) {
        this.mFromTime = mFromTime;
    }

    public void setmToTime(long mToTime) {
        this.mToTime = mToTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex(){

        return index;
    }

    /**
     * Despite its name, returns the joined text, not the list of lines.
     */
    public String getmTextLines() {
        return text;
    }

    public long getmFromTime()
    {
        return mFromTime;
    }

    public long getmToTime()
    {
        return mToTime;
    }

}
