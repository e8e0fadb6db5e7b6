/*
 * Covers watching games through the RoomList path of Firebase Realtime Database. Rooms seeded with
 * RoomInfo and numbered Notation entries of "position,piece" pairs are listed, and one is opened
 * and follows a move added while it is watched. A high-rated player who creates an online room
 * publishes its info and its moves there. value reads one path after a tenth of a second of
 * frames.
 */
package com.obvora.drchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obvora.drchess.tool.ScreenPad;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class SpectateTest extends GameTestBase {
	final FirebaseDatabase db = FirebaseDatabase.getInstance();

	/**
	 * In every seeded room Black is rated 1000 above White.
	 */
	Map<String, Object> info(int rating) {
		Map<String, Object> info = new HashMap<>();
		info.put("WhiteName", "Ann");
		info.put("BlackName", "Ben");
		info.put("WhiteRating", rating);
		info.put("BlackRating", rating + 1000);
		info.put("WhiteCountry", 82);
		info.put("BlackCountry", 95);
		info.put("Time", "20261218100000");
		return info;
	}

	void room(String key, Map<String, Object> info, String... moves) {
		Map<String, Object> room = new HashMap<>();
		Map<String, Object> notation = new HashMap<>();
		for (int i = 0; i < moves.length; i++)
			notation.put(Integer.toString(i + 1), moves[i]);
		if (info != null)
			room.put("RoomInfo", info);
		room.put("Notation", notation);
		db.getReference("RoomList/" + key).setValue(room);
	}

	Object value(String path) {
		Task<DataSnapshot> task = db.getReference(path).get();
		run(0.1f);
		return task.getResult().getValue();
	}

	@Test
	public void theRoomListShowsLiveGamesAndAWatchedGameFollowsItsMoves() {
		db.getReference("RoomList").removeValue();
		// "36,4" and "35,3" are e2e4 and e7e5: 36 = 4*8+4 is e4, and 35 is e5.
		room("20261218100000good", info(30000), "36,4", "35,3");
		room("20261218100001low", info(20000), "36,4");
		// A room without RoomInfo is deleted from the database when the list loads.
		room("20261218100002stale", null, "36,4");
		toMenu();
		tapPad(CGame.P_WATCH);
		run(1);
		assertEquals(8, game.g_iGameMode);
		// Only the 30000 room is listed; the 20000 one falls below the watch rating.
		assertEquals(1, game.tabinfoRoom.roomList.size());
		assertEquals("Ann", game.tabinfoRoom.roomList.get(0).cWhiteName);
		assertEquals("1900", game.tabinfoRoom.roomList.get(0).cWhiteRating);
		assertNull(value("RoomList/20261218100002stale"));

		ScreenPad list = game.pads.GetPadInfo(CGame.P_LIST);
		// Half a row below the list top selects row 0.
		tap(0, list.y - list.szy + CGame.ROW / 2);
		assertEquals(0, game.tabinfoRoom.index);
		tapPad(CGame.P_WATCH);
		run(1);
		assertEquals(12, game.g_iGameMode);
		assertEquals(2, game.moveCursor.max);
		assertEquals("wP bP", ChessGameRulesTest.at(game.board, "e4 e5"));
		Map<String, Object> next = new HashMap<>();
		// 45 is f3 and 25 = 1*16+9 is the knight from g1, so the added move is Nf3.
		next.put("3", "45,25");
		db.getReference("RoomList/20261218100000good/Notation").updateChildren(next);
		run(1);
		assertEquals(3, game.moveCursor.max);
		assertEquals("wN .", ChessGameRulesTest.at(game.board, "f3 g1"));
		tapPad(CGame.P_BACK);
		run(0.5f);
		assertEquals(8, game.g_iGameMode);
	}

	@Test
	public void theCreatorOfAHighRatedGamePublishesItAndItsMoves() {
		db.getReference("Waiting").removeValue();
		db.getReference("RoomList").removeValue();
		toMenu("Publisher");
		// A rating of 30000 makes this player's game public.
		GameActivity.mSaveGame.iRating = 30000 + GameActivity.randomSeed;
		tapPad(CGame.P_ONLINE);
		run(1);
		// The peer claims the waiting room this player created and joins it.
		Task<DataSnapshot> waiting = db.getReference("Waiting").get();
		run(0.1f);
		DataSnapshot wait = waiting.getResult().getChildren().iterator().next();
		// The peer takes the room named in this player's waiting entry, removes the entry and
		// writes its join messages to ToCreator, so this player, the room's creator, is White.
		DatabaseReference room = db.getReference("Gaming/" + wait.child("room").getValue(String.class));
		db.getReference("Waiting/" + wait.getKey()).removeValue();
		room.child("ToCreator/0").setValue("S");
		room.child("ToCreator/1").setValue("R 60");
		room.child("ToCreator/2").setValue("P 95 31000 0 Viewer Fan");
		run(1);
		assertEquals(2, game.g_iGameMode);
		assertTrue(game.board.me.bIsWhite);
		String id = GameActivity.mSaveGame.strLastPlayRoomID;
		assertTrue(id.endsWith(GameActivity.myID));
		Map<?, ?> info = (Map<?, ?>) value("RoomList/" + id + "/RoomInfo");
		assertEquals("Publisher", info.get("WhiteName"));
		assertEquals("Viewer Fan", info.get("BlackName"));
		assertEquals(31000L, info.get("BlackRating"));
		// e2e4 by tiles (4,6) and (4,4) is published as the first notation entry, "36,4".
		tapTile(4, 6);
		tapTile(4, 4);
		run(0.5f);
		assertEquals("36,4", value("RoomList/" + id + "/Notation/1"));
	}
}
