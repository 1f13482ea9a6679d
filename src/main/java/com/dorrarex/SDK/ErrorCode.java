/*
 * Numeric error codes the SDK reports. Codes 100 to 108 concern inserted video playback, and codes
 * 200 to 205 concern the splash screen.
 */
package com.dorrarex.SDK;

/**
 * 错误代码定义
 */
public enum ErrorCode {

    /**
     *插播禁止播放
     */
    PLAYAD_TIME_NOT_ALLOW(100),

    /**
     * 无缓存可用插播
     */
    ERROR_NO_VIDEO_CACHE(101),

    /**
     * 网络问题，不能获取视频
     */
    ERROR_VIDEO_NETWORK(102),

    /**
     * 视频返回格式错误
     */
    RESPONSETYPE_ERROR(103),

    /**
     * 视频请求超时
     */
    VIDEO_REQUEST_TIME_OUT(104),

    /**
     * 视频正在播放
     */
    ERROR_VIDEO_IS_PLAYING_NOW(105),

    /**
     * sdk处于休眠状态
     */
    SDK_IS_SLEEP(106),

    /**
     * 资源不可访问
     */
    RESOURCE_CAN_NOT_ACCESS(107),

    /**
     * 播放次数超过上限
     */
    PLAY_EXCEED_DEGREE(108),

    /**
     * 开机屏超时
     */
    ERROR_TIME_OUT(200),

    /**
     * 无开机屏缓存
     */
    ERROR_NO_SPLASH_CACHE(201),

    /**
     * 无网络,不能拉取开机屏
     */
    ERROR_NETWORK(202),

    /**
     * 拉取开机屏Id错误
     */
    ERROR_SPLASH_ID(203),

    /**
     * 禁止播放开机屏
     */
    ERROR_SPLASH_IS_FORBIDDEN(204),

    /**
     * 异常
     */
    ERROR_EXCEPTION(205);

    /**
     * Set once by the constructor and exposed through getCode; for example, ERROR_NETWORK gives
     * 202.
     */
    private int code;

    private ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
