package com.obvora.drchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends GameTestBase {
	@Test
	public void soundOffIsSavedAndSurvivesANewLoad() {
		toMenu();
		tapPad(CGame.P_PROFILE);
		assertEquals(7, game.g_iGameMode);
		tapPad(CGame.P_SOUND);
		run(0.5f);
		SaveData loaded = new SaveData(act.getPreferences(Context.MODE_PRIVATE), "game");
		assertTrue(loaded.soundDisabled);
		assertFalse(loaded.musicDisabled);
	}

	@Test
	public void resetGoesThroughItsDialogOnlyBehindItsGate() {
		toMenu("Resetter");
		assertTrue(GameActivity.bSignedIn);
		SaveData s = GameActivity.mSaveGame;
		s.iWWin = 4;
		s.iRating = 16000 + GameActivity.randomSeed;
		tapPad(CGame.P_PROFILE);
		tapPad(CGame.P_RESET);
		run(0.5f);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		s.iRating = 9000 + GameActivity.randomSeed;
		tapPad(CGame.P_RESET);
		run(0.5f);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0.5f);
		assertEquals(0, GameActivity.mSaveGame.getGameCount());
		assertEquals(1, GameActivity.mSaveGame.iReset);
		assertEquals(9000, GameActivity.mSaveGame.iGetRating());
		assertTrue(game.board.me.strStatAll.startsWith("0 games"));
	}
}
