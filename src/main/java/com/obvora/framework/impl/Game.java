package com.obvora.framework.impl;

import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;

import com.obvora.framework.Screen;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The base activity: a GLSurfaceView in a FrameLayout, whose renderer runs the screen.
 * The view shows a virtual screen VIRTUAL_WIDTH wide and VIRTUAL_WIDTH * screenHeight /
 * screenWidth high, origin at its centre, y down. Each frame clears the colour buffer;
 * textures and premultiplied-alpha blending (GL_ONE, GL_ONE_MINUS_SRC_ALPHA) are on.
 */
public abstract class Game extends ComponentActivity implements GLSurfaceView.Renderer {
	public static final float VIRTUAL_WIDTH = 720;
	// surface size in pixels
	public static int screenWidth = 720;
	public static int screenHeight = 1280;
	// seconds of game time
	public static float GameTime = 0;

	protected GLSurfaceView glView;
	protected FrameLayout frameLayout;

	private Audio audio;
	private GL10 gl;
	private Screen screen;
	private long lastFrameTime;

	public abstract Screen getStartScreen();

	public abstract void onBack();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audio = new Audio(this);
		glView = new GLSurfaceView(this);
		glView.setRenderer(this);
		frameLayout = new FrameLayout(this);
		frameLayout.addView(glView);
		setContentView(frameLayout);
	}

	public Audio getAudio() {
		return audio;
	}

	// the GL of the current surface (null before the first one)
	public GL10 getGL() {
		return gl;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.gl = gl;
		lastFrameTime = SystemClock.uptimeMillis();
		// a later call means the GL context was lost and made again
		if (screen == null)
			screen = getStartScreen();
		else
			screen.resume();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.gl = gl;
		screenWidth = width;
		screenHeight = height;
		float virtualHeight = VIRTUAL_WIDTH * height / width;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// bottom is +h/2 and top -h/2: y grows downwards
		gl.glOrthof(-VIRTUAL_WIDTH / 2, VIRTUAL_WIDTH / 2, virtualHeight / 2, -virtualHeight / 2, 1, -1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glClearColor(0, 0, 0, 1);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		this.gl = gl;
		long now = SystemClock.uptimeMillis();
		float deltaTime = Math.min((now - lastFrameTime) / 1000.0f, 0.1f);
		lastFrameTime = now;
		GameTime += deltaTime;
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		screen.update(deltaTime);
		screen.present(deltaTime);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// waits for the GL thread to stop before the screen pauses
		glView.onPause();
		if (screen != null)
			screen.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (screen != null)
			screen.resume();
		glView.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
