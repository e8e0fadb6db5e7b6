package com.obvora.framework;

/**
 * A short sound effect.
 */
public interface Sound {
	// volume is 0 to 1
	public void play(float volume);
}
