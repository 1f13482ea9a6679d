package com.dorrarex.SDK;

/**
 * Message types of the API handlers; the value is the ordinal, which the handlers index by.
 */
public enum APIModelType {
    DORRAREX_API_MODEL_ACTIVE,
    DORRAREX_API_MODEL_UPDATECONFIG,
    DORRAREX_API_MODEL_PRELOADADLIST,
    DORRAREX_API_MODEL_PRELOADADLIST_LOW_ROW,
    DORRAREX_API_MODEL_PRELOADCHECK,
    DORRAREX_API_MODEL_START_FIRST_PRELOADAD,
    DORRAREX_API_MODEL_SHARE,
    DORRAREX_API_MODEL_SPASHADUPDATE;

    public int getValue() {
        return ordinal();
    }
}
