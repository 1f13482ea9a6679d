package com.dorrarex.SDK;

/**
 * Callbacks for ad stages. onUrlOpen receives the URL being opened.
 */
interface AdEventListener {
    void onPlay();
    void onShow();
    void onUrlOpen(String url);

    void onClose();
    void onSkip();
}
