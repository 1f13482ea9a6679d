package com.dorrarex.SDK;

/**
 * A debug log receiver the game may hand to setDebugCallBack.
 */
public interface DebugLogCallBack {
}
