/*
 * Callbacks a host app implements to follow a splash ad's lifecycle; each event passes a parameter
 * map, except a failed show, which passes an AD_PlayError.
 */
package com.dorrarex.SDK;

import java.util.Map;

public interface SplashADEventListener {
    /**
     * 广告展示结束或者跳过按钮被点击
     */
    void dorrarexSplashADClosed(Map param);

    /**
     * 广告展示
     */
    void dorrarexSplashADDidShow(Map param);

    /**
     * 广告点击
     */
    void dorrarexSplashADAction(Map param);

    /**
     * 调跳过按钮被点击
     */
    void dorrarexSplashADSkip(Map param);

    /**
     * 广告展示失败
     */
    void dorrarexSplashADShowFail(AD_PlayError error);
}
