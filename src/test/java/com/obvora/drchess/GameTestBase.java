package com.obvora.drchess;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obvora.drchess.tool.ScreenPad;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import stub.GL10Stub;

/**
 * Runs GameActivity as the host does: its lifecycle, then the renderer callbacks at 25 frames a
 * second with the main looper running between frames, and touches on the GL view.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	final GL10 gl = GL10Stub.create();
	ActivityController<GameActivity> controller;
	GameActivity act;
	CGame game;
	View view;

	void launch() {
		close();
		GameActivity.bSignedIn = false;
		Assets.gpMyRank = null;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		act = controller.get();
		ViewGroup content = act.findViewById(android.R.id.content);
		view = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		act.onSurfaceCreated(gl, null);
		act.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		game = act.mygame;
	}

	// Closes the activity, so its listeners leave the process-wide database stand-in.
	@After
	public void close() {
		if (controller != null && !act.isDestroyed())
			controller.pause().stop().destroy();
	}

	void frame() {
		act.onDrawFrame(gl);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
	}

	void run(float seconds) {
		for (int i = 0; i < seconds * 25; i++)
			frame();
	}

	// Starts to the main menu and clears the sign-in step before the package-name check.
	void toMenu() {
		launch();
		while (game.g_iGameMode != 6)
			frame();
		game.g_bNeedToSignInAfterInitApp = false;
	}

	// Then signs in through the menu's button as the named player (signing out another first).
	void toMenu(String player) {
		toMenu();
		System.setProperty("playgames.player.name", player);
		System.setProperty("playgames.player.id", "id_" + player);
		run(0.5f);
		if (GameActivity.bSignedIn && !GameActivity.myName.equals(player)) {
			tapPad(CGame.P_SIGN);
			// The save and rank loaded for the player signed in before are not this player's.
			GameActivity.mSaveGame = new SaveData("");
			Assets.gpMyRank = null;
		}
		if (!GameActivity.bSignedIn)
			tapPad(CGame.P_SIGN);
		run(1);
	}

	// A touch at x, y of the virtual screen (720 wide, origin at the centre), then a frame.
	void touch(int action, float x, float y) {
		float scale = view.getWidth() / 720f;
		float px = view.getWidth() / 2f + x * scale, py = view.getHeight() / 2f + y * scale;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, px, py, 0));
		frame();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void tapPad(int id) {
		frame();
		ScreenPad sp = game.pads.GetPadInfo(id);
		tap(sp.x, sp.y);
	}

	void tapTile(int x, int y) {
		Tile t = game.board.getTile(x, y);
		tap(t.getX(), t.getY());
	}
}
