/*
 * Describes one board square: its grid coordinates, the piece on it as type, number, color and
 * state, a tile-state code, screen coordinates and an optional PieceSprite link. setPieceToTile
 * fills every piece field at once and derives the tile state from the piece state. clear empties
 * the piece fields to -1 and marks the tile TILE_EMPTY. tilecopy duplicates another tile's data
 * but not its sprite link.
 */
package com.obvora.drchess;

public class Tile {

	private Position number;

	private int pieceType;
	private int pieceNumber;

	private boolean pieceisWhite;
	private int pieceState;

	private int tilestate;

	private float x, y;

	private PieceSprite PieceRender;

	public static final int TILE_EMPTY = -1;
	public static final int TILE_FULL = 0;
	public static final int TILE_POSSIBLE_ATTACK = 1;
	public static final int TILE_IMPOSSIBLE_ATTACK = 2;
	public static final int TILE_EN_PASSANT = 3;
	public static final int TILE_INDEX_OUT = -2;

	public Tile() {

		this.number = new Position();
		this.clear();

	}

	public void RenderClear() {
		this.PieceRender = null;
	}

	/**
	 * The grid coordinates, screen position and sprite link stay as they were.
	 */
	public void clear() {
		this.pieceType = -1;
		this.pieceNumber = -1;
		this.pieceisWhite = false;
		this.pieceState = -1;
		this.tilestate = Tile.TILE_EMPTY;

	}

	public int getHavePieceNumber() {
		return this.pieceNumber;
	}

	public int getHavePieceState() {
		return this.pieceState;
	}

	public int getHavePieceType() {
		return this.pieceType;
	}


	public boolean getHavePieceisWhite() {
		return this.pieceisWhite;

	}

	public Position getNumber() {
		return this.number;

	}

	public PieceSprite getPieceRender() {
		return this.PieceRender;
	}

	public int getTileState() {
		return this.tilestate;
	}


	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}


	public void setNumber(int i, int j) {

		// Recreates the Position when absent, so set is never called on null.
		if (this.number == null)
			this.number = new Position();
		this.number.set(i, j);

	}


	public void setPieceColorToTile(boolean pieceisWhite) {
		this.pieceisWhite = pieceisWhite;
	}

	public void setPieceNumberToTile(int pieceNumber) {
		this.pieceNumber = pieceNumber;
	}

	public void setPieceRender(PieceSprite PieceRender) {
		this.PieceRender = PieceRender;
	}

	public void setPieceStateToTile(int pieceState) {
		this.pieceState = pieceState;
	}


	public void setPieceToTile(int type, int num, boolean isWhite, int state) {

		this.setPieceTypeToTile(type);
		this.setPieceNumberToTile(num);
		this.setPieceColorToTile(isWhite);
		this.setPieceStateToTile(state);

		// a piece in state 2 marks the tile as en passant
		if (state == ChessPiece.STATE_EN_PASSANT) {

			this.setTileState(Tile.TILE_EN_PASSANT);

		} else {
			// Any other piece state, including -1, marks the tile TILE_FULL.
			this.setTileState(Tile.TILE_FULL);
		}
	}

	public void setPieceTypeToTile(int pieceType) {
		this.pieceType = pieceType;
	}

	public void setPostion(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setTileState(int node_state) {
		this.tilestate = node_state;
	}


	/**
	 * Copies every field except PieceRender, so this tile keeps its own sprite link. The grid
	 * coordinates are written into this tile's own Position through setNumber rather than sharing
	 * the target's object, and they are skipped when the target has none.
	 */
	public void tilecopy(Tile target) {

		this.setPostion(target.getX(), target.getY());
		if (target.getNumber() != null)
			this.setNumber(target.getNumber().getFirst(), target
					.getNumber().getSecond());
		this.pieceType = target.getHavePieceType();
		this.pieceNumber = target.getHavePieceNumber();
		this.pieceisWhite = target.getHavePieceisWhite();
		this.pieceState = target.getHavePieceState();
		this.tilestate = target.getTileState();

	}

}
