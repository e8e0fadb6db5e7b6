/*
 * Feeds RoomListManager.setRoomsData a LinkedHashMap of rooms shaped like a database read, one
 * room for each rejection rule. It checks that only the well-formed room at or above the watch
 * rating is listed, and that only the room without RoomInfo is queued for deletion.
 */
package com.obvora.drchess.tool;

import static org.junit.Assert.assertEquals;

import com.obvora.drchess.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** setRoomsData's filters, on maps shaped as the database returns them. */
@RunWith(RobolectricTestRunner.class)
public class RoomListManagerTest {

	/** A room whose "Notation" has the given entries ("pos,info"; entry 0 null when valid). */
	static Map<String, Object> room(int blackRating, String... notation) {
		// Ratings and countries are Longs, the form in which numbers come back from the database.
		Map<String, Object> info = new HashMap<>();
		info.put("WhiteName", "kim");
		info.put("BlackName", "lee");
		info.put("WhiteRating", 30000L);
		info.put("BlackRating", (long) blackRating);
		info.put("WhiteCountry", 82L);
		info.put("BlackCountry", 1L);
		Map<String, Object> room = new HashMap<>();
		room.put("RoomInfo", info);
		// The notation is a list indexed by move number, so the moves start at index 1.
		room.put("Notation", new ArrayList<>(Arrays.asList(notation)));
		return room;
	}

	@Test
	public void onlyValidWatchableRoomsAreListedAndRoomsWithoutInfoQueuedForDeletion() {
		// A Black rating equal to iWatchGameEnableRating passes, and one below it is rejected.
		int watch = GameActivity.iWatchGameEnableRating;
		Map<String, Object> rooms = new LinkedHashMap<>();
		rooms.put("noInfo", room(watch, null, "36,4"));
		((Map<?, ?>) rooms.get("noInfo")).remove("RoomInfo");
		// A null between moves rejects the room.
		rooms.put("gap", room(watch, null, "36,4", null, "35,3"));
		rooms.put("entry0", room(watch, "36,4", "35,3"));
		rooms.put("low", room(watch - 1, null, "36,4"));
		rooms.put("noComma", room(watch, null, "36"));
		rooms.put("notNumber", room(watch, null, "36,e4"));
		rooms.put("ok", room(watch, null, "36,4", "35,3")); // e2e4 e7e5
		RoomListManager m = new RoomListManager();
		m.setRoomsData(rooms);
		// Only the room missing RoomInfo is queued; the other rejected rooms are just left out of
		// the list.
		assertEquals(Arrays.asList("noInfo"), m.needDeleteRoomList);
		assertEquals(1, m.roomList.size());
		MatchInfo r = m.roomList.get(0);
		assertEquals("ok kim lee 30000 " + watch, r.cRoomName + " " + r.cWhiteName + " " + r.cBlackName
				+ " " + r.iWhiteRating + " " + r.iBlackRating);
		assertEquals(2, r.notation.getLength());
		// "36,4" splits into position 36 and piece 4, and "35,3" into 35 and 3.
		assertEquals("[36, 35, 4, 3]", Arrays.toString(new byte[] {r.notation.recordPosition[0],
				r.notation.recordPosition[1], r.notation.recordPieceInfo[0], r.notation.recordPieceInfo[1]}));
	}
}
