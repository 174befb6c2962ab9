// Stand-in for com.al.libaudiolocalizationapi.SamplingRateResult: sample rate to record at for a fingerprint file.
package com.al.libaudiolocalizationapi;

public class SamplingRateResult {
    public int rate;
}
