package com.obvora.framework;

/**
 * Background music and its playback controls.
 */
public interface Music {
    /**
     * volume is 0 to 1.
     */
    public void setVolume(float volume);

    public void pause();

    public void setLooping(boolean looping);

    public void play();

    public void dispose();
}
