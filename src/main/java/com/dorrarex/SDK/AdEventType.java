/*
 * Maps each ad event to a fixed integer code and back: each constant stores its code, and fromCode
 * turns an incoming integer into a constant.
 */
package com.dorrarex.SDK;

public enum  AdEventType {
    AD_EVENT_TYPE_DEFAULT(999),
    AD_EVENT_TYPE_Play(0),
    AD_EVENT_TYPE_Mute(1),
    AD_EVENT_TYPE_UnMute(2),
    AD_EVENT_TYPE_Skip(3),
    AD_EVENT_TYPE_Finished(4),
    AD_EVENT_TYPE_Share(5),
    AD_EVENT_TYPE_Action(6),
    AD_EVENT_TYPE_Close(7),
    AD_EVENT_TYPE_CallShow(10),
    AD_EVENT_TYPE_CallPlay(11),
    AD_EVENT_TYPE_CallHasPreloadSuccess(12),
    AD_EVENT_TYPE_CallHasPreloadFail(13);

    /**
     * The integer this event is identified by, returned by getCode.
     */
    private final int code;

    AdEventType(int type) {
        this.code = type;
    }

    /**
     * Only codes 0 to 7 resolve to their own constant. Codes 10 to 13, 999 and any other value all
     * fall to AD_EVENT_TYPE_DEFAULT, so fromCode(12) yields DEFAULT rather than
     * CallHasPreloadSuccess.
     */
    public static AdEventType fromCode(int type) {

        switch (type) {
            case 0:
                return AdEventType.AD_EVENT_TYPE_Play;
            case 1:
                return AdEventType.AD_EVENT_TYPE_Mute;
            case 2:
                return AdEventType.AD_EVENT_TYPE_UnMute;
            case 3:
                return AdEventType.AD_EVENT_TYPE_Skip;
            case 4:
                return AdEventType.AD_EVENT_TYPE_Finished;
            case 5:
                return AdEventType.AD_EVENT_TYPE_Share;
            case 6:
                return AdEventType.AD_EVENT_TYPE_Action;
            case 7:
                return AdEventType.AD_EVENT_TYPE_Close;

            default:
                return  AdEventType.AD_EVENT_TYPE_DEFAULT;
        }
    }

    public int getCode() {
        return this.code;
    }
}
