package com.dorrarex.SDK;

/**
 * What the video fragment tells its activity about playback.
 */
interface PlayerListener {
    void onPlayerStart(int duration);

    void onPlayerFinished();

    void onPlayerNearlyFinished();

    void onPlayerError(Error error);

    void onSoundMuteChanged(boolean isMuted, int duration);

    void onPlayerSkip(int duration);
}
