/*
 * Supported screen orientations, each with the int value 0, 1 or 2.
 */
package com.dorrarex.SDK;

/**
 * 屏幕旋转方向
 */
enum ScreenOrientation {
    All(0), Landscape(1), Portrait(2);

    private final int value;

    private ScreenOrientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
