package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * A scene's kind, by the "type" code of the config: "1" house ad, "2" rewarded video, "3" video,
 * "4" interstitial.
 */
public enum TGAdType {
    TGAdTypeCP("1"), TGAdType3rdAward("2"), TGAdType3rdVideo("3"), TGAdType3rdPop("4"), TGAdType3rdCP("5");

    final String code;

    TGAdType(String code) {
        this.code = code;
    }

    static TGAdType fromCode(String code) {
        for (TGAdType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
