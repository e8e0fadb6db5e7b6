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
		if (iWin == ChessGame.DEF_GAME_RESULT_WIN) {
			if (bIamWhite)
				pgn_Result = "1-0";
			else
				pgn_Result = "0-1";
		} else if (iWin == ChessGame.DEF_GAME_RESULT_LOSE) {
			if (bIamWhite)
				pgn_Result = "0-1";
			else
				pgn_Result = "1-0";
		} else if (iWin == ChessGame.DEF_GAME_RESULT_DRAW) {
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

	public void pushMoveData(int index, int x, int y, int pieceNumber,
							 int pieceType) {
		// Moves past maxrecord are dropped silently.
		if (index >= maxrecord)
			return;

		// Packs a square as x*8+y, so (6,3) stores 51.
		recordPosition[index] = (byte) (x * 8 + y);
		// Packs pieceType in the high part and pieceNumber in the low four bits: pieceType 2,
		// pieceNumber 3 stores 35. pieceNumber must stay below 16.
		recordPieceInfo[index] = (byte) (pieceType * 16 + pieceNumber);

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
