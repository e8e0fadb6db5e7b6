package com.obvora.drchess.tool;

import static org.junit.Assert.assertEquals;

import com.obvora.drchess.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** setRoomsData's filters, on maps shaped as the database returns them. */
@RunWith(RobolectricTestRunner.class)
public class RoomListManagerTest {

	/** A room whose "Notation" has the given entries ("pos,info"; entry 0 null when valid). */
	static Map<String, Object> room(int blackRating, String... notation) {
		Map<String, Object> info = new HashMap<>();
		info.put("WhiteName", "kim");
		info.put("BlackName", "lee");
		info.put("WhiteRating", 30000L);
		info.put("BlackRating", (long) blackRating);
		info.put("WhiteCountry", 82L);
		info.put("BlackCountry", 1L);
		Map<String, Object> room = new HashMap<>();
		room.put("RoomInfo", info);
		room.put("Notation", new ArrayList<>(Arrays.asList(notation)));
		return room;
	}

	@Test
	public void onlyValidWatchableRoomsAreListedAndRoomsWithoutInfoQueuedForDeletion() {
		int watch = GameActivity.iWatchGameEnableRating;
		Map<String, Object> rooms = new LinkedHashMap<>();
		rooms.put("noInfo", room(watch, null, "36,4"));
		((Map<?, ?>) rooms.get("noInfo")).remove("RoomInfo");
		rooms.put("gap", room(watch, null, "36,4", null, "35,3"));
		rooms.put("entry0", room(watch, "36,4", "35,3"));
		rooms.put("low", room(watch - 1, null, "36,4"));
		rooms.put("noComma", room(watch, null, "36"));
		rooms.put("notNumber", room(watch, null, "36,e4"));
		rooms.put("ok", room(watch, null, "36,4", "35,3")); // e2e4 e7e5
		RoomListManager m = new RoomListManager();
		m.setRoomsData(rooms);
		assertEquals(Arrays.asList("noInfo"), m.needDeleteRoomList);
		assertEquals(1, m.roomList.size());
		MatchInfo r = m.roomList.get(0);
		assertEquals("ok kim lee 30000 " + watch, r.cRoomName + " " + r.cWhiteName + " " + r.cBlackName
				+ " " + r.iWhiteRating + " " + r.iBlackRating);
		assertEquals(2, r.notation.getLength());
		assertEquals("[36, 35, 4, 3]", Arrays.toString(new byte[] {r.notation.recordPosition[0],
				r.notation.recordPosition[1], r.notation.recordPieceInfo[0], r.notation.recordPieceInfo[1]}));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void inDebugARoomOverTwoDaysOldIsDroppedEvenAcrossAMonth() {
		// The server clock reads 10:00 GMT+9 on the 1st of the nearest month.
		Calendar first = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
		long now = System.currentTimeMillis();
		first.setTimeInMillis(now);
		if (first.get(Calendar.DAY_OF_MONTH) > 15)
			first.add(Calendar.MONTH, 1);
		first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 10, 0, 0);
		GameActivity.iBiasedTime = (int) (first.getTimeInMillis() - now);
		SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
		stamp.setTimeZone(first.getTimeZone());
		Map<String, Object> rooms = new LinkedHashMap<>();
		for (int hours : new int[] {11, 73}) {
			Map<String, Object> room = room(GameActivity.iWatchGameEnableRating, null, "36,4");
			Date time = new Date(first.getTimeInMillis() - hours * 3600000L);
			((Map<String, Object>) room.get("RoomInfo")).put("Time", stamp.format(time));
			rooms.put("old" + hours, room);
		}
		RoomListManager m = new RoomListManager();
		GameActivity.bDebug = true;
		try {
			m.setRoomsData(rooms);
		} finally {
			GameActivity.bDebug = false;
			GameActivity.iBiasedTime = 0;
		}
		assertEquals(Arrays.asList("old73"), m.needDeleteRoomList);
		assertEquals("old11", m.roomList.get(0).cRoomName);
	}
}
