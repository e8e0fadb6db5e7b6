/*
 * Checks the main menu and the profile screen: settings written to preferences, music following
 * pause, resume and its toggle, the cloud save loaded on sign-in, and the activities launched for
 * achievements, other apps and rating. It also covers the exit prompt on back and the rating-gated
 * reset. Each test starts from toMenu, signed in under a name when one is given, and advances
 * frames with run so deferred work finishes before the asserts.
 */
package com.obvora.drchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class MenuTest extends GameTestBase {
	@Test
	public void soundOffIsSavedAndSurvivesANewLoad() {
		toMenu();
		tapPad(CGame.P_PROFILE);
		assertEquals(7, game.g_iGameMode);
		tapPad(CGame.P_SOUND);
		// The half second of frames lets the setting reach preferences before a fresh SaveData is
		// read from them.
		run(0.5f);
		SaveData loaded = new SaveData(act.getPreferences(Context.MODE_PRIVATE), "game");
		assertTrue(loaded.soundDisabled);
		assertFalse(loaded.musicDisabled);
	}

	@Test
	public void musicPlaysFromTheLoadAfterASurfaceReloadAndByItsSetting() throws Exception {
		toMenu();
		// The music object keeps its MediaPlayer in a private field, so reflection reads it to
		// query isPlaying.
		Field f = Assets.music.getClass().getDeclaredField("player");
		f.setAccessible(true);
		MediaPlayer player = (MediaPlayer) f.get(Assets.music);
		assertTrue(player.isPlaying());
		controller.pause();
		assertFalse(player.isPlaying());
		controller.resume();
		// Playback is expected again only once onSurfaceCreated has run after the resume.
		act.onSurfaceCreated(gl, null);
		assertTrue(player.isPlaying());
		tapPad(CGame.P_PROFILE);
		tapPad(CGame.P_MUSIC);
		assertFalse(player.isPlaying());
		tapPad(CGame.P_MUSIC);
		assertTrue(player.isPlaying());
	}

	@Test
	public void signingInLoadsTheCloudSave() {
		SaveData cloud = new SaveData("");
		cloud.iWWin = 7;
		// Ratings are held offset by GameActivity.randomSeed, so the stored value is 12345, as the
		// board's iRating shows after loading.
		cloud.iRating = 12345 + GameActivity.randomSeed;
		Map<String, Object> doc = new HashMap<>();
		doc.put("game", cloud.toString());
		// The user document is keyed "id_" plus the name that toMenu signs in with.
		FirebaseFirestore.getInstance().collection("Users").document("id_Cloudy").set(doc);
		toMenu("Cloudy");
		assertEquals(7, GameActivity.mSaveGame.iWWin);
		assertEquals(12345, game.board.me.iRating);
	}

	@Test
	public void theMenuOpensAchievementsMoreAppsAndRating() {
		toMenu("Linker");
		tapPad(CGame.P_ACHIEVE);
		run(0.5f);
		// Started intents are taken from the shadow activity in order, so each check sees only the
		// intent its own tap started.
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(act).getNextStartedActivity().getAction());
		tapPad(CGame.P_MOREAPPS);
		run(0.5f);
		assertEquals(Intent.ACTION_VIEW, shadowOf(act).getNextStartedActivity().getAction());
		tapPad(CGame.P_RATE);
		run(0.5f);
		// Rating first shows a confirm dialog, and the store page opens only from its positive
		// button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0.1f);
		assertEquals("market://details?id=com.obvora.drchess", shadowOf(act).getNextStartedActivity().getDataString());
	}

	@Test
	public void backAsksBeforeExiting() {
		toMenu();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back on the menu opens the exit prompt as mode 11; No returns to mode 6, and Yes lets
		// the activity finish.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(11, game.g_iGameMode);
		tapPad(CGame.P_NO);
		assertEquals(6, game.g_iGameMode);
		act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		tapPad(CGame.P_YES);
		run(0.5f);
		assertTrue(act.isFinishing());
	}

	@Test
	public void resetGoesThroughItsDialogOnlyBehindItsGate() {
		toMenu("Resetter");
		assertTrue(GameActivity.bSignedIn);
		SaveData s = GameActivity.mSaveGame;
		s.iWWin = 4;
		// With a rating of 16000 the reset tap shows no dialog at all.
		s.iRating = 16000 + GameActivity.randomSeed;
		tapPad(CGame.P_PROFILE);
		tapPad(CGame.P_RESET);
		run(0.5f);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Lowering the rating to 9000 lets the same tap open the confirm dialog.
		s.iRating = 9000 + GameActivity.randomSeed;
		tapPad(CGame.P_RESET);
		run(0.5f);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0.5f);
		// Confirming clears every game count and raises iReset to 1, but it keeps the current
		// rating of 9000.
		assertEquals(0, GameActivity.mSaveGame.getGameCount());
		assertEquals(1, GameActivity.mSaveGame.iReset);
		assertEquals(9000, GameActivity.mSaveGame.iGetRating());
		assertTrue(game.board.me.strStatAll.startsWith("0 games"));
	}
}
