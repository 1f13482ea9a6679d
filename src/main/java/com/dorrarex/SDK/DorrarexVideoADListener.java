package com.dorrarex.SDK;

import java.util.HashMap;

/**
 * Implemented by the game to hear about the video ads.
 */
public interface DorrarexVideoADListener {
    void dorraRexVideoADWillShow(HashMap<String, Object> msg);

    void dorraRexVideoADShowFail(HashMap<String, Object> msg);

    void dorraRexVideoADDidShow(HashMap<String, Object> msg);

    void dorraRexVideoADClose(HashMap<String, Object> msg);

    void dorraRexVideoADAction(HashMap msg);

    void dorraRexHasPreloadAD(boolean available);
}
