/*
 * Callbacks through which a splash ad reports show, click, close and failure messages.
 */
package com.zenrimex.android.sdk.ads.self.ads.s;

public interface SplashADListener {
    public void onSplashClick();

    public void onSplashClose();
    
    public void onSplashFailed(String errorMessage);
    
    public void onSplashShow();
}
