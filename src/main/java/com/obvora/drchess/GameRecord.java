package com.obvora.drchess;

public class GameRecord {
	public static final int maxrecord = 300;
	public boolean bIamWhite;
	public boolean bKeep = false;
	public String date = "??";
	public String pgn_BlackName;
	public String pgn_date = "??";

	// PGN related data
	public String pgn_Result; // 1-0, 0-1, 1/2-1/2, *
	public String pgn_time = "??";
	public String pgn_WhiteName;
	public byte[] recordPosition = new byte[maxrecord];
	public byte[] recordPieceInfo = new byte[maxrecord];
	public int oppRating;
	public int oppCountry;
	public String oppName;
	public int iWin; // 0 : I win 1 : I lose 2 : Draw

	public GameRecord() {

	}

	public void Update_PGN_Info() {

		pgn_WhiteName = bIamWhite ? GameActivity.myName : oppName;
		pgn_BlackName = bIamWhite ? oppName : GameActivity.myName;
		if (iWin == 0) {
			if (bIamWhite)
				pgn_Result = "1-0";
			else
				pgn_Result = "0-1";
		} else if (iWin == 1) {
			if (bIamWhite)
				pgn_Result = "0-1";
			else
				pgn_Result = "1-0";
		} else if (iWin == 2) {
			pgn_Result = "1/2-1/2";
		} else {
			pgn_Result = "*";
		}

		// Only a date longer than two characters is split. It needs a space or separated[1]
		// throws; the "??" default is skipped.
		if (date.length() > 2) {
			String[] separated = date.split(" ");
			pgn_date = separated[0];
			pgn_time = separated[1];
		}

	}

	public void clear() {
		oppName = null;
		for (int i = 0; i < maxrecord; i++) {
			recordPosition[i] = 0;
			recordPieceInfo[i] = 0;
		}
	}

	public int getLength() {

		// The first all-zero entry ends the record. An empty record returns 0, a full one
		// maxrecord.
		for (int i = 0; i < maxrecord; i++) {
			if (recordPosition[i] == 0 && recordPieceInfo[i] == 0)
				return i;
		}
		return maxrecord;
	}

	public String getOppName() {
		if (oppName == null || oppName.isEmpty())
			oppName = "player";

		return oppName;
	}

	public void pushMoveData(int record, int i, int j, int state,
							 int hwanso) {
		// Moves past maxrecord are dropped silently.
		if (record >= maxrecord)
			return;

		// Packs a square as i*8+j, so (6,3) stores 51.
		recordPosition[record] = (byte) (i * 8 + j);
		// Packs hwanso in the high part and state in the low four bits: hwanso 2, state 3 stores
		// 35. State must stay below 16.
		recordPieceInfo[record] = (byte) (hwanso * 16 + state);

	}

	public void setPlayerInfo(String name, String nation, int rating, int country) {

		oppName = name;
		oppRating = rating;
		oppCountry = country;

	}

	public void setRecordPieceInfo(byte[] recordPieceInfo) {
		this.recordPieceInfo = recordPieceInfo;
	}

	public void setRecordPosition(byte[] recordPosition) {
		this.recordPosition = recordPosition;
	}
}
