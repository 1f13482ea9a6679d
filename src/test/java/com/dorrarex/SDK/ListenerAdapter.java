package com.dorrarex.SDK;

import java.util.HashMap;

/** A game listener that ignores what a test does not look at. */
class ListenerAdapter implements DorrarexVideoADListener {
    public void dorraRexVideoADWillShow(HashMap<String, Object> msg) {
    }

    public void dorraRexVideoADShowFail(HashMap<String, Object> msg) {
    }

    public void dorraRexVideoADDidShow(HashMap<String, Object> msg) {
    }

    public void dorraRexVideoADClose(HashMap<String, Object> msg) {
    }

    public void dorraRexVideoADAction(HashMap msg) {
    }

    public void dorraRexHasPreloadAD(boolean available) {
    }
}
