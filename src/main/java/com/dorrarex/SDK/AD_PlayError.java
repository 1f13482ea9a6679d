package com.dorrarex.SDK;

/**
 * Why an ad could not be shown.
 */
public class AD_PlayError {
    private final ErrorCode code;
    private final String desc;

    public AD_PlayError(ErrorCode code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
