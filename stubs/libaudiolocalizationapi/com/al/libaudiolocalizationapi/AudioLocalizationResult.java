// Stand-in for com.al.libaudiolocalizationapi.AudioLocalizationResult: what a match found.
package com.al.libaudiolocalizationapi;

public class AudioLocalizationResult {
    /** Above 0 when the recording was matched. */
    public double timeOffset;
    /** Position in the audio track, in seconds, at the start of the recording. */
    public double audioTrackTimestamp;
    public long timeTakenInMillis;
}
