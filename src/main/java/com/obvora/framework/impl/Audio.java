/*
 * Short effects share one SoundPool made here, while each piece of music gets its own MediaPlayer;
 * both are read through asset file descriptors of the activity. newSound and newMusic return null
 * when loading fails, so callers must check. A Sound keeps only the id SoundPool gave at load, and
 * MediaPlayerMusic wraps an already prepared player.
 */
package com.obvora.framework.impl;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.obvora.framework.Music;
import com.obvora.framework.Sound;

import java.io.IOException;

/**
 * Sounds (SoundPool) and music (MediaPlayer) loaded from the assets.
 */
public class Audio {
	private final Activity activity;
	private final SoundPool soundPool;

	public Audio(Activity activity) {
		this.activity = activity;
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
		// Up to 8 effects can sound at the same time.
		soundPool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(attributes).build();
	}

	// null when the asset can't be opened
	public Sound newSound(String assetName) {
		try (AssetFileDescriptor afd = activity.getAssets().openFd(assetName)) {
			final int soundId = soundPool.load(afd, 1);
			return new Sound() {
				@Override
				public void play(float volume) {
					// Same volume on both channels, priority 0, no repeat (loop 0) and normal rate
					// (1).
					soundPool.play(soundId, volume, volume, 0, 0, 1);
				}
			};
		} catch (IOException e) {
			return null;
		}
	}

	// null when the asset can't be loaded
	public Music newMusic(String assetName) {
		try (AssetFileDescriptor afd = activity.getAssets().openFd(assetName)) {
			MediaPlayer player = new MediaPlayer();
			// The asset lies inside the package file, so the player is given its offset and length
			// rather than the whole descriptor.
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// prepare blocks until the player is ready, so the returned music can start at once.
			player.prepare();
			return new MediaPlayerMusic(player);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Music played by a MediaPlayer; dispose releases the player.
	 */
	static class MediaPlayerMusic implements Music {
		private final MediaPlayer player;

		MediaPlayerMusic(MediaPlayer player) {
			this.player = player;
		}

		@Override
		public void setLooping(boolean looping) {
			player.setLooping(looping);
		}

		@Override
		public void setVolume(float volume) {
			player.setVolume(volume, volume);
		}

		@Override
		public void dispose() {
			player.release();
		}

		@Override
		public void pause() {
			// The isPlaying checks make a second pause or play in a row do nothing.
			if (player.isPlaying())
				player.pause();
		}

		@Override
		public void play() {
			if (!player.isPlaying())
				player.start();
		}
	}
}
