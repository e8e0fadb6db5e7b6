/*
 * Plays online matches against a scripted peer that speaks the game's message protocol over
 * Firebase Realtime Database. The peer's messages are written under the room's ToJoiner child, and
 * everything this player writes to ToCreator is gathered in received. begin takes a test from a
 * seeded waiting entry through the version, profile and colour messages into a running game as
 * Black. The tests then trade moves, draw offers, resignations, timeouts, emoticons and rematches,
 * checking the mode, the opponent's profile and the saved counters.
 */
package com.obvora.drchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentSnapshot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The peer acts through the database stand-in with the real message protocol: it creates a
 * waiting room, this player joins it from the menu, and the peer starts the game as White.
 */
public class OnlineMatchTest extends GameTestBase {
	final FirebaseDatabase db = FirebaseDatabase.getInstance();
	DatabaseReference room;
	/**
	 * Next key under ToJoiner; the keys "0", "1", ... keep the peer's messages in send order, and
	 * each test instance starts from 0.
	 */
	int sent;
	/**
	 * The save is taken once the game has begun, so its counters can be read after the result is
	 * scored.
	 */
	SaveData save;
	/**
	 * Each message this player writes to ToCreator, in arrival order.
	 */
	final List<String> received = new ArrayList<>();

	void join(String player) {
		// Clears older waiting entries, so the search can only find peerWait.
		db.getReference("Waiting").removeValue();
		toMenu(player);
		room = db.getReference("Gaming/room" + player);
		// The room must look live to be joined; removing this child later is how a test makes the
		// peer leave.
		room.child("Live").setValue("20261218000000");
		Map<String, Object> waiting = new HashMap<>();
		waiting.put("channel", 0);
		waiting.put("status", 0);
		waiting.put("rating", 9000);
		waiting.put("room", "room" + player);
		db.getReference("Waiting/peerWait").setValue(waiting);
		// The listener is registered before the online tap, so the first message, "S", is caught.
		room.child("ToCreator").addChildEventListener(new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
				received.add(snapshot.getValue(String.class));
			}

			@Override
			public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
			}

			@Override
			public void onChildRemoved(DataSnapshot snapshot) {
			}

			@Override
			public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
			}

			@Override
			public void onCancelled(DatabaseError error) {
			}
		});
		tapPad(CGame.P_ONLINE);
		// A second of frames lets the search find peerWait and join its room.
		run(1);
	}

	void begin(String player) {
		join(player);
		// The peer sends its version, then its profile, then "B W", after which this player is
		// Black; the first test reads the profile back as country 82, rating 9000 and the name
		// "Peer One".
		send("R 60");
		send("P 82 9000 1 Peer One");
		send("B W");
		save = GameActivity.mSaveGame;
	}

	void send(String message) {
		room.child("ToJoiner").child(Integer.toString(sent++)).setValue(message);
		// Half a second of frames lets the message arrive and the game react before the caller
		// asserts.
		run(0.5f);
	}

	boolean receivedStartingWith(String prefix) {
		for (String m : received)
			if (m.startsWith(prefix))
				return true;
		return false;
	}

	@Test
	public void aMatchIsFoundAndBegunWithColoursAndProfiles() {
		begin("Joiner");
		assertEquals(2, game.g_iGameMode);
		assertEquals(5, game.gameState);
		assertFalse(game.board.me.bIsWhite);
		assertEquals("Peer One", game.board.opp.cName);
		assertEquals(9000, game.board.opp.iRating);
		assertEquals(82, game.board.opp.iCountry);
		// Joining removes the seeded waiting entry.
		assertNull(db.getReference("Waiting/peerWait").get().getResult().getValue());
		assertEquals("S", received.get(0));
		assertEquals("R 60", received.get(1));
		// This player's own profile ends with its rating of 8000, a 0 and its name.
		assertTrue(received.get(2).startsWith("P ") && received.get(2).endsWith(" 8000 0 Joiner"));
		assertTrue(receivedStartingWith("I 8000 "));
		// The loss is charged at the start: a black loss of K * expected.
		assertEquals(-154, save.iMinusRating);
	}

	@Test
	public void aNewerPeerVersionEndsTheSearch() {
		join("Old");
		// A peer version above this player's 60 ends the search with a toast and a store intent,
		// back in mode 6.
		send("R 61");
		assertEquals(act.getString(R.string.message_versiontoolow), ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=com.obvora.drchess", shadowOf(act).getNextStartedActivity().getDataString());
		assertEquals(6, game.g_iGameMode);
	}

	@Test
	public void anIllegalMoveFromThePeerIsIgnored() {
		begin("Careful");
		// 43 = 5*8+3 is f5, with y counted from rank 8, and piece 5 is the f-pawn, so this f2 to
		// f5 jump is refused: f2 keeps its pawn and White is still to move.
		send("U 43 5 40.0");
		assertEquals("wP .", ChessGameRulesTest.at(game.board, "f2 f5"));
		assertTrue(game.board.bTurnOnWhite);
		assertEquals(2, game.g_iGameMode);
	}

	@Test
	public void aFriendlyMatchWaitsOnItsChannelUntilCancelled() {
		db.getReference("Waiting").removeValue();
		toMenu("Friend");
		// A channel of "012" is refused with the channel prompt as a toast; "123" is accepted.
		assertEquals(act.getString(R.string.message_dialog_input_channel), enterChannel("012"));
		enterChannel("123");
		run(1);
		assertEquals(1, game.g_iGameMode);
		assertTrue(game.bFriendlyMatch);
		Task<DataSnapshot> waiting = db.getReference("Waiting").get();
		run(0.1f);
		// The channel is stored as a number, so it reads back as a Long.
		assertEquals(123L, waiting.getResult().getChildren().iterator().next().child("channel").getValue());
		// Back and then resign cancel the wait, which also removes the waiting entry.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tapPad(CGame.P_RESIGN);
		run(1);
		assertEquals(6, game.g_iGameMode);
		assertNull(db.getReference("Waiting").get().getResult().getValue());
	}

	// Types the channel into its dialog and confirms; returns the toast shown, if any.
	String enterChannel(String channel) {
		tapPad(CGame.P_CHANNEL);
		run(0.5f);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(channel);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0.1f);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aGamePlayedToCheckmateIsScoredAndRecorded() {
		begin("Mater");
		// Peer plays f2f3 (45 = f3, piece 5), and this player answers e7e5 with tiles (4,1) and
		// (4,3), sent as "U 35 3", where 35 = 4*8+3 is e5.
		send("U 45 5 40.0");
		tapTile(4, 1);
		tapTile(4, 3);
		assertTrue(receivedStartingWith("U 35 3 "));
		// Peer plays g2g4 (52 = 6*8+4, g4), and the queen goes from d8 to h4 for mate, sent with
		// position 60 = 7*8+4.
		send("U 52 6 40.0");
		tapTile(3, 0);
		tapTile(7, 4);
		run(1);
		assertTrue(receivedStartingWith("U 60 78 "));
		assertEquals(4, game.g_iGameMode);
		assertEquals(ChessGame.DEF_GAME_RESULT_WIN, game.board.me.iResult);
		// The win as Black takes the rating from 8000 to 8245, clears the loss charged at the
		// start, and puts 1 in the last result slot.
		assertEquals(8245, save.iGetRating());
		assertEquals(1, save.iBWin);
		assertEquals(1, save.iStreak);
		assertEquals(1, save.iLastStats[9]);
		assertEquals(0, save.iMinusRating);
		GameRecord record = save.notations[0];
		// Four moves are kept in the record, with this player as Black.
		assertEquals(4, record.getLength());
		assertEquals("Peer One", record.oppName);
		assertEquals(ChessGame.DEF_GAME_RESULT_WIN, record.iWin);
		assertFalse(record.bIamWhite);
		// Saved to the cloud at once, the high score sent and the first achievements unlocked.
		assertTrue(((String) doc("Users").get("game")).contains("\"iBWin\":1"));
		assertEquals(8245, doc("Leaderboards").get("score"));
		assertTrue(act.bUnlock1 && act.bUnlock2);
	}

	DocumentSnapshot doc(String collection) {
		// Reads the document keyed by this player's ID; the run lets the read complete before
		// getResult.
		Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection(collection).document(GameActivity.myID).get();
		run(0.1f);
		return task.getResult();
	}

	@Test
	public void drawsAreOfferedRefusedAndAccepted() {
		begin("Drawer");
		// The draw offer is reached through the in-game menu.
		tapPad(CGame.P_MENU);
		tapPad(CGame.P_OFFER);
		run(0.5f);
		assertTrue(receivedStartingWith("D"));
		// The peer's refusal shows a toast; then the peer offers twice, refused the first time and
		// accepted the second.
		send("N");
		assertEquals(act.getString(R.string.toast_reject_draw), ShadowToast.getTextOfLatestToast());
		send("D");
		tapPad(CGame.P_DRAW_NO);
		run(0.5f);
		assertTrue(receivedStartingWith("N"));
		assertEquals(2, game.g_iGameMode);
		send("D");
		tapPad(CGame.P_DRAW_YES);
		run(0.5f);
		assertTrue(receivedStartingWith("Y"));
		assertEquals(4, game.g_iGameMode);
		assertEquals(ChessGame.DEF_GAME_RESULT_DRAW, game.board.me.iResult);
		assertEquals(1, save.iBDraw);
	}

	@Test
	public void resigningLosesAndLeaves() {
		begin("Resigner");
		// Back opens the resign choice; resigning sends "O 5", returns to mode 6, counts iBLose
		// and iDiss, and turns the streak to -1.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tapPad(CGame.P_RESIGN);
		run(1);
		assertTrue(receivedStartingWith("O 5"));
		assertEquals(6, game.g_iGameMode);
		assertEquals(1, save.iBLose);
		assertEquals(1, save.iDiss);
		assertEquals(-1, save.iStreak);
	}

	@Test
	public void runningOutOfTimeLoses() {
		begin("Slow");
		send("U 45 5 40.0");
		// After the peer's move it is this player's turn, so only this clock runs down.
		game.board.me.fTimeLeft = 0.2f;
		run(1);
		assertTrue(receivedStartingWith("O 5"));
		assertEquals(4, game.g_iGameMode);
		assertEquals(ChessGame.DEF_GAME_RESULT_LOSE, game.board.me.iResult);
		assertEquals(3, save.iLastStats[9]);
	}

	@Test
	public void thePeerLeavingWins() {
		begin("Stayer");
		// With Live removed the peer counts as gone: the game ends as a win, gameState falls to 0
		// and iDissWin is counted.
		room.child("Live").removeValue();
		run(1);
		assertEquals(4, game.g_iGameMode);
		assertEquals(ChessGame.DEF_GAME_RESULT_WIN, game.board.me.iResult);
		assertEquals(0, game.gameState);
		assertEquals(1, save.iDissWin);
	}

	@Test
	public void emoticonsGoBothWays() {
		begin("Smiler");
		// Emoticon messages are one above the shown index: "E 3" shows value 2, and pad P_EMO + 4
		// sends "E 5".
		send("E 3");
		assertTrue(game.emoticonOpp.bVisible);
		assertEquals(2, game.emoticonOpp.m_iValue);
		// The menu key-up comes before the emoticon pad is tapped.
		act.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		tapPad(CGame.P_EMO + 4);
		run(0.5f);
		assertTrue(receivedStartingWith("E 5"));
	}

	@Test
	public void aRematchStartsANewGameWithColoursSwapped() {
		begin("Again");
		send("D");
		tapPad(CGame.P_DRAW_YES);
		// The accepted draw ends the game. The rematch then sends "A" and waits in state 7 until
		// the peer answers "A" and "B B", which makes this player White.
		tapPad(CGame.P_REMATCH);
		run(0.5f);
		assertTrue(receivedStartingWith("A"));
		assertEquals(7, game.gameState);
		send("A");
		send("B B");
		assertEquals(2, game.g_iGameMode);
		assertTrue(game.board.me.bIsWhite);
		// Tile (4, 6), e2, holds a piece again, so the board was set up anew.
		assertEquals(1, game.board.getTile(4, 6).getHavePieceState());
	}
}
