package com.dorrarex.SDK;

import java.util.Map;

/**
 * What SplashManager tells the SDK while a splash is on screen.
 */
interface SplashCallback {
    void onShow(Map extras);

    boolean onClick(Map extras);

    void onFinish(Map extras);

    void onClose(Map extras);

    void onSkip(Map extras);

    void onShowFail(AD_PlayError error);
}
