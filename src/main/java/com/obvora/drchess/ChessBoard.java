/*
 * Computes the squares a selected piece may move to on an 8x8 grid of Tile objects, and lays those
 * tiles out on screen. SearchBoard reads a tile's index, piece type, state and color. It then
 * clears that type's PositionStack and runs the matching Process method. Each Process method
 * probes squares through checkTile and pushes them with addPositioningStack, and
 * giveToSelectPiecePositioningStack hands the filled stack to the caller. There is one stack per
 * piece type, so each search replaces the previous result for that type. A second grid,
 * backuptile, holds a snapshot that the copy methods move back and forth and that getVirtualTile
 * reads.
 */
package com.obvora.drchess;

// 포지션 선정 및 보드판을 가지고있는 곳
public class ChessBoard {
	/**
	 * Capacities are the most squares each piece can reach: a pawn has one step, a double step and
	 * two captures (4), a knight 8 jumps, a bishop on a central square 13, a rook 14 from any
	 * square (7 per line), a queen 13+14=27, and a king its 8 neighbours plus two castling targets
	 * (10).
	 */
	private final int PAWN_LENHTH=4;
	private final int KNIGHT_LENHTH=8;
	private final int BISHOP_LENHTH=13;
	private final int ROOK_LENHTH=14;
	private final int QUEEN_LENHTH=27;		
	private final int KING_LENHTH=10;		
	
	private Tile[][]tile;		// 원본 타일
	private Tile[][]backuptile;	// 백업 타일 (좌표값과 기물 유무를 포함)
	private PositionStack PawnPositioningStack;	//가능한 위치 요소를 담는 스택
	private PositionStack KnightPositioningStack;
	private PositionStack BishopPositioningStack;
	private PositionStack RookPositioningStack;
	private PositionStack QueenPositioningStack;
	private PositionStack KingPositioningStack;

	/**
	 * Scale factors from the caller; a tile is 80 units times these, so the whole board spans 640
	 * units times them.
	 */
	private float boardRatioWidth;
	private float boardRatioHeight;
	private float tileWidth;
	private float tileHeight;

	
	
	public ChessBoard(float ratioWidth,float ratioHeight) {
		//1. 힙에 배열 공간을 만들고
		tile=new Tile[8][8];
		backuptile=new Tile[8][8];
		PawnPositioningStack=new PositionStack(PAWN_LENHTH);
		KnightPositioningStack=new PositionStack(KNIGHT_LENHTH);		
		BishopPositioningStack=new PositionStack(BISHOP_LENHTH);		
		RookPositioningStack=new PositionStack(ROOK_LENHTH);		
		QueenPositioningStack=new PositionStack(QUEEN_LENHTH);				
		KingPositioningStack=new PositionStack(KING_LENHTH);	
		//2. 각 배열 요소마다 주소값을 설장해줌. ( null 방지)
		for(int x=0;x<8;x++){
			for(int y=0;y<8;y++){
				tile[x][y]=new Tile();
				backuptile[x][y]=new Tile();
			}
		}
		
		this.boardRatioWidth=ratioWidth;
		this.boardRatioHeight=ratioHeight;
		// At ratio 1.0 a tile is 80 by 80; resetSize repeats this same calculation.
		this.tileWidth=boardRatioWidth*80;
		this.tileHeight=boardRatioHeight*80;
	}
	
	/**
	 * Walks the four diagonals outward one square per step. Each flag stays true only while
	 * addPositioningStack says the ray may go on, so a ray ends on leaving the board, at the first
	 * own piece (not added) or at the first enemy (added). Example from (2,0): both rays toward
	 * y-1 end at i=1 because y=-1 is off the board.
	 */
	private void BishopProcess(int x,int y,boolean isWhite){
		if(BishopPositioningStack==null){
			BishopPositioningStack=new PositionStack(BISHOP_LENHTH);
		}
		boolean LT=true;	//Left Top
		boolean RT=true;	//Right Top
		boolean LB=true;	//Left Bottom
		boolean RB=true;	//Right Bottom
		for(int i=1;i<8;i++){
			if(LT){
				LT=addPositioningStack(checkTile(x-i, y+i,isWhite),BishopPositioningStack,x-i,y+i);	
			}
			if(RT){
				RT=addPositioningStack(checkTile(x+i, y+i,isWhite),BishopPositioningStack,x+i,y+i);	
			}
			if(LB){
				LB=addPositioningStack(checkTile(x-i, y-i,isWhite),BishopPositioningStack,x-i,y-i);	
			}
			if(RB){
				RB=addPositioningStack(checkTile(x+i,y-i,isWhite),BishopPositioningStack,x+i,y-i);	
			}
		}
	}
	/**
	 * Tries each of the eight neighbouring squares once; the continue flag from
	 * addPositioningStack is not needed because every direction is a single step. With
	 * checkOnlyCanGo true the castling targets are left out, so the stack holds only ordinary
	 * steps.
	 */
	private void KingProcess(int x,int y,boolean isWhite,int state,boolean checkOnlyCanGo){
		if(KingPositioningStack==null){
			KingPositioningStack=new PositionStack(KING_LENHTH);
		}
		addPositioningStack(checkTile(x-1, y+1,isWhite),KingPositioningStack,x-1, y+1);	
		addPositioningStack(checkTile(x+1, y+1,isWhite),KingPositioningStack,x+1, y+1);	
		addPositioningStack(checkTile(x-1, y-1,isWhite),KingPositioningStack,x-1, y-1);	
		addPositioningStack(checkTile(x+1, y-1,isWhite),KingPositioningStack,x+1, y-1);	
		addPositioningStack(checkTile(x-1, y,isWhite),KingPositioningStack,x-1, y);	
		addPositioningStack(checkTile(x+1, y,isWhite),KingPositioningStack,x+1, y);	
		addPositioningStack(checkTile(x, y+1,isWhite),KingPositioningStack,x, y+1);	
		addPositioningStack(checkTile(x, y-1,isWhite),KingPositioningStack,x, y-1);	
		if(!checkOnlyCanGo){
			// Castling targets lie two files toward the rook: from x=4 they are (6,y) and (2,y).
			if(isKingSideCastlingCheck(x, y, isWhite, state)){
				addPositioningStack(KingPositioningStack,x+2,y);
			}
			if(isQueenSideCastlingCheck(x, y, isWhite, state)){
				addPositioningStack(KingPositioningStack,x-2,y);
			}
		}
	}
	/**
	 * Tests the eight L-shaped jumps; addPositioningStack drops squares that are off the board or
	 * hold an own piece, and keeps empty and enemy squares.
	 */
	private void KnightProcess(int x,int y,boolean isWhite){
		if(KnightPositioningStack==null){
			KnightPositioningStack=new PositionStack(KNIGHT_LENHTH);
		}
		addPositioningStack(checkTile(x-2, y+1,isWhite),KnightPositioningStack,x-2,y+1);	
		addPositioningStack(checkTile(x-2, y-1,isWhite),KnightPositioningStack,x-2,y-1);	
		addPositioningStack(checkTile(x+2, y+1,isWhite),KnightPositioningStack,x+2,y+1);	
		addPositioningStack(checkTile(x+2, y-1,isWhite),KnightPositioningStack,x+2,y-1);			
		addPositioningStack(checkTile(x-1, y-2,isWhite),KnightPositioningStack,x-1,y-2);			
		addPositioningStack(checkTile(x+1, y-2,isWhite),KnightPositioningStack,x+1,y-2);	
		addPositioningStack(checkTile(x-1, y+2,isWhite),KnightPositioningStack,x-1,y+2);	
		addPositioningStack(checkTile(x+1, y+2,isWhite),KnightPositioningStack,x+1,y+2);
	}
	/**
	 * White moves toward smaller y and black toward larger y. A forward square is added only if it
	 * is empty. The double step also needs the first square empty and the pawn still in
	 * STATE_NOT_MOVE. Example: an unmoved black pawn at (3,1) with clear squares ahead gets (3,2)
	 * and (3,3).
	 */
	private void PawnProcess(int x,int y,boolean isWhite,int state){
		if(PawnPositioningStack==null){
			PawnPositioningStack=new PositionStack(PAWN_LENHTH);
		}
		int Front; // isWhite가 Black 일때 , ++1알아서 앞으로 이동함
		int diagonal;
		if(isWhite){
			Front=-1; // White는 무조건 Y줄이는게 앞임
		}else{
			Front=1; // Y값 +1 해줌
		}
		if(checkTile(x,y+Front,isWhite)==Tile.TILE_EMPTY){ // 전진 가능할때
			addPositioningStack(PawnPositioningStack,x,y+Front);
			if(state==ChessPiece.STATE_NOT_MOVE){								// 보드에 폰이 처음임
				if(checkTile(x,y+Front+Front,isWhite)==Tile.TILE_EMPTY){
					addPositioningStack(PawnPositioningStack,x,y+Front+Front);							
				}
			}
		}
		
		// A diagonal is added for an enemy piece, or for a tile in the en passant state whose
		// recorded piece color differs from this pawn's; an empty diagonal is never added. getTile
		// gives null off the board, hence the null check.
		diagonal=checkTile(x-1,y+Front,isWhite);
		if(diagonal==Tile.TILE_POSSIBLE_ATTACK){				//왼쪽 대각선 전진가능 (적 기물 있음)
			addPositioningStack(PawnPositioningStack,x-1,y+Front);
		}else if(diagonal==Tile.TILE_EN_PASSANT){	// EN_PASSANT(앙파상) 조건부
			Tile tile=getTile(x-1,y+Front);
			if(tile!=null){
				if(tile.getHavePieceisWhite()!=isWhite){
					addPositioningStack(PawnPositioningStack,x-1,y+Front);
				}
			}
		}
		diagonal=checkTile(x+1,y+Front,isWhite);
		if(diagonal==Tile.TILE_POSSIBLE_ATTACK){				//오른쪽 대각선 전진가능 (적 기물 있음)
			addPositioningStack(PawnPositioningStack,x+1,y+Front);
		}else if(diagonal==Tile.TILE_EN_PASSANT){	// EN_PASSANT(앙파상) 조건
			Tile tile=getTile(x+1,y+Front);
			if(tile!=null){
				if(tile.getHavePieceisWhite()!=isWhite){
					addPositioningStack(PawnPositioningStack,x+1,y+Front);
				}
			}
		}
	}
	/**
	 * Combines the bishop's four diagonals with the rook's four straight lines, and every ray
	 * stops under the same rules as theirs.
	 */
	private void QueenProcess(int x,int y,boolean isWhite){
		if(QueenPositioningStack==null){
			QueenPositioningStack=new PositionStack(QUEEN_LENHTH);
		}
		boolean LT=true;	//Left Top
		boolean LB=true;	//Left Bottom
		boolean RB=true;	//Right Bottom
		boolean RT=true;	//Right Top		
		boolean Left=true;	
		boolean Right=true;	
		boolean Top=true;	
		boolean Bottom=true;
		for(int i=1;i<8;i++){
			if(LT){
				LT=addPositioningStack(checkTile(x-i, y+i,isWhite),QueenPositioningStack,x-i,y+i);	
			}
			if(LB){
				LB=addPositioningStack(checkTile(x-i,y-i,isWhite),QueenPositioningStack,x-i, y-i);	
			}
			if(RT){
				RT=addPositioningStack(checkTile(x+i, y+i,isWhite),QueenPositioningStack,x+i,y+i);	
			}
			if(RB){
				RB=addPositioningStack(checkTile(x+i, y-i,isWhite),QueenPositioningStack,x+i,y-i);
			}
			if(Left){
				Left=addPositioningStack(checkTile(x-i, y,isWhite),QueenPositioningStack,x-i,y);					
			}
			if(Right){
				Right=addPositioningStack(checkTile(x+i, y,isWhite),QueenPositioningStack,x+i,y);			
			}
			if(Top){
				Top=addPositioningStack(checkTile(x, y+i,isWhite),QueenPositioningStack,x,y+i);	
			}
			if(Bottom){
				Bottom=addPositioningStack(checkTile(x, y-i,isWhite),QueenPositioningStack,x,y-i);	
			}
		}
	}
	/**
	 * Scans the two horizontal and two vertical rays, at most 7 steps each, giving at most 14
	 * squares.
	 */
	private void RookProcess(int x,int y,boolean isWhite){
		if(RookPositioningStack==null){
			RookPositioningStack=new PositionStack(ROOK_LENHTH);
		}
		boolean Left=true;	
		boolean Right=true;	
		boolean Top=true;	
		boolean Bottom=true;
		for(int i=1;i<8;i++){
			if(Left){
				Left=addPositioningStack(checkTile(x-i, y,isWhite),RookPositioningStack,x-i,y);					
			}
			if(Right){
				Right=addPositioningStack(checkTile(x+i, y,isWhite),RookPositioningStack,x+i,y);			
			}
			if(Top){
				Top=addPositioningStack(checkTile(x, y+i,isWhite),RookPositioningStack,x,y+i);	
			}
			if(Bottom){
				Bottom=addPositioningStack(checkTile(x, y-i,isWhite),RookPositioningStack,x,y-i);	
			}
		}
	}
	
	/**
	 * Plain push, used where the square has already been judged; a null stack is ignored, and
	 * PositionStack.add drops the position once the stack is full.
	 */
	private void addPositioningStack(PositionStack positstack,int x,int y){
		if(positstack==null){
			return;
		}
		positstack.add(x, y);
	}
	
	// -2 not Exist Tile  /  -1 Tile and No pieces /  1 Tile and Enemy piece  /  2 Tile and own piece  /  otherwise the tile state
	private int checkTile(int x,int y,boolean isWhite){
		if(x<0||x>7||y<0||y>7){
			return Tile.TILE_INDEX_OUT;
		}else{
			Tile temptile=tile[x][y];
			if(temptile==null){
				return Tile.TILE_INDEX_OUT;
			}else if(temptile.getTileState()==Tile.TILE_FULL){
				if(isWhite==temptile.getHavePieceisWhite()){
					return Tile.TILE_IMPOSSIBLE_ATTACK;
				}else{
					return Tile.TILE_POSSIBLE_ATTACK;
				}
			}else{
				return temptile.getTileState();
			}
		}
	}
	// 좌측 상단 기준  // 좌측 상단이 0,0 기준 
	public void LeftTopBoardSetting(){
		float tempx=tileWidth/2;
		float tempy=tileHeight/2;
		float left=-((boardRatioWidth*320)-tempx);
		float top=-((boardRatioHeight*320)-tempy);
		for(int x=0;x<8;x++){
			for(int y=0;y<8;y++){
				tile[x][y].setPostion((x*tileWidth)+left, (y*tileHeight)+top);
				tile[x][y].setNumber(x,y);		
			}
		}
	}
	// 우측 하단 기준
	public void RightBottomBoardSetting(){
		float tempx=tileWidth/2;
		float tempy=tileHeight/2;
		float left=(boardRatioWidth*320)-tempx;
		float bottom=(boardRatioHeight*320)-tempy;
		for(int x=7;x>=0;x--){
			for(int y=7;y>=0;y--){
				tile[x][y].setPostion(left-(x*tileWidth),bottom-(y*tileHeight));
				tile[x][y].setNumber(x,y);		
			}
		}
	}
	// 포지션 스택을 채움
	public void SearchBoard(Tile t){
		SearchBoard(t,false);
	}
	/**
	 * Needs the tile index set by one of the board setting methods; a null tile or a null index
	 * leaves every stack untouched. Only the stack for the piece's own type is cleared, so the
	 * other stacks keep their older contents. A type outside the six TYPE_* constants matches no
	 * case and changes nothing.
	 */
	public void SearchBoard(Tile t,boolean checkOnlyCanGo){
		if(t==null){
			return;
		}
		Position ArrNum=t.getNumber();
		if(ArrNum!=null){
			int x=ArrNum.getFirst();
			int y=ArrNum.getSecond();
			int kind=t.getHavePieceType();
			int state=t.getHavePieceState();
			boolean isWhite=t.getHavePieceisWhite();
			switch(kind){
				case ChessPiece.TYPE_BISHOP:
				BishopPositioningStack.clear();
				BishopProcess(x, y, isWhite);
				break;			
				case ChessPiece.TYPE_KING:
				KingPositioningStack.clear();
				KingProcess(x, y, isWhite, state,checkOnlyCanGo);
				break;				
				case ChessPiece.TYPE_KNIGHT:
				KnightPositioningStack.clear();
				KnightProcess(x, y, isWhite);
				break;				
				case ChessPiece.TYPE_QUEEN:
				QueenPositioningStack.clear();
				QueenProcess(x, y, isWhite);
				break;				
				case ChessPiece.TYPE_ROOK:
				RookPositioningStack.clear();
				RookProcess(x, y, isWhite);
				break;				
				case ChessPiece.TYPE_PAWN:
				PawnPositioningStack.clear();
				PawnProcess(x, y, isWhite, state);
				
				break;				
			}
	
		}
	}
	/**
	 * Resets every tile in both the live grid and the backup grid through Tile.clear.
	 */
	public void clear(){
		for(int x=0;x<8;x++){
			for(int y=0;y<8;y++){
				tile[x][y].clear();
				backuptile[x][y].clear();
			}
		}
	}
	/**
	 * Returns null for any index outside 0..7, which is why callers such as PawnProcess check for
	 * null.
	 */
	public Tile getTile(int x,int y){
		if(x<0||x>=8){
			return null;
		}
		if(y<0||y>=8){
			return null;
		}
		return tile[x][y];
	}
	public float getTileHeight(){
		return tileHeight;
	}
	public float getTileWidth(){
		return tileWidth;
	}
	/**
	 * Reads the snapshot grid filled by setTileToBackUpTile rather than the live board.
	 */
	public Tile getVirtualTile(int x,int y){
		if(x<0||x>=8){
			return null;
		}
		if(y<0||y>=8){
			return null;
		}
		return backuptile[x][y];
	}

	/**
	 * Returns the shared stack itself, so its contents change on the next SearchBoard for that
	 * type; an unknown type gives null.
	 */
	public PositionStack giveToSelectPiecePositioningStack(int selectpiecetype){
		switch(selectpiecetype){
			case ChessPiece.TYPE_BISHOP:
			return this.BishopPositioningStack;
			
			case ChessPiece.TYPE_KING:
			return this.KingPositioningStack;
			
			case ChessPiece.TYPE_KNIGHT:
			return this.KnightPositioningStack;
			
			case ChessPiece.TYPE_QUEEN:
			return this.QueenPositioningStack;
			
			case ChessPiece.TYPE_ROOK:
			return this.RookPositioningStack;
			
			case ChessPiece.TYPE_PAWN:
			return this.PawnPositioningStack;
		}
		return null;
	}
	
	public boolean isKingSideCastlingCheck(int x,int y,boolean isWhite,int state){
		// True only when the king is still STATE_NOT_MOVE, the tile at x=7 on its row holds a rook
		// that is also STATE_NOT_MOVE, and every square between them is empty. The loop checks x+1
		// through 6 and stops at the first square that is not empty; from x=4 it checks 5 and 6
		// and needs a count of 6-4=2.
		if(state==ChessPiece.STATE_NOT_MOVE){
			Tile RT=getTile(7, y);
			if(RT.getHavePieceType()==ChessPiece.TYPE_ROOK){
				if(RT.getHavePieceState()==ChessPiece.STATE_NOT_MOVE){
					int count=0;
					for(int i=1;i<(7-x);i++){
						if(checkTile(x+i, y, isWhite)==Tile.TILE_EMPTY){
							count++;
						}else{
							break;
						}
					}
					if(count==(6-x)){
						return true;
					}else{
						return false;
					}
				}
			}
		}
		return false;
	}	
	public boolean isQueenSideCastlingCheck(int x,int y,boolean isWhite,int state){
		// Mirrors the king-side check toward x=0: it checks x-1 down to 1 and needs a count of
		// x-1. From x=4 that means squares 3, 2 and 1, with a count of 3.
		if(state==ChessPiece.STATE_NOT_MOVE){
			Tile LT=getTile(0, y);
			if(LT.getHavePieceType()==ChessPiece.TYPE_ROOK){
				if(LT.getHavePieceState()==ChessPiece.STATE_NOT_MOVE){
					int count=0;
					for(int i=1;i<x;i++){
						if(checkTile(x-i, y, isWhite)==Tile.TILE_EMPTY){
							count++;
						}else{
							break;
						}
					}
					if(count==(x-1)){
						return true;
					}else{
						return false;
					}
				}
			}
		}
		return false;
	}	
	
	/**
	 * Only recomputes the sizes; tile positions stay where they were until a board setting method
	 * runs again.
	 */
	public void resetSize(float boardRatioWidth,float boardRatioHeight){
		this.boardRatioWidth=boardRatioWidth;
		this.boardRatioHeight=boardRatioHeight;
		this.tileWidth=boardRatioWidth*80;
		this.tileHeight=boardRatioHeight*80;
	}
	/**
	 * Restores the whole live grid from the snapshot, one tile at a time through tilecopy.
	 */
	public void setBackUpTileToTile(){
		if(backuptile!=null&&tile!=null){
			for(int x=0;x<8;x++){
				for(int y=0;y<8;y++){
					tile[x][y].tilecopy(backuptile[x][y]);
				}
			}
		}
	}
	/**
	 * Restores a single row; lineY must be 0..7, or the array access throws.
	 */
	public void setBackUpTileToTileLineY(int lineY){
		for(int x=0;x<8;x++){
			tile[x][lineY].tilecopy(backuptile[x][lineY]);
		}
	}
	/**
	 * Takes a snapshot of the live grid into backuptile; it is the reverse of setBackUpTileToTile.
	 */
	public void setTileToBackUpTile(){
		if(backuptile!=null&&tile!=null){
			for(int x=0;x<8;x++){
				for(int y=0;y<8;y++){
					backuptile[x][y].tilecopy(tile[x][y]);
				}
			}
		}
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	// 위치를 추가하고 그 방향으로 계속 탐색할지 반환
	private boolean addPositioningStack(int checktemp,PositionStack positStackReference,int x,int y){
		// Returns true while a sliding ray may go on. Empty and en passant squares are added and
		// the ray continues, an enemy square is added and ends the ray, and off-board or own-piece
		// squares end it without being added. A null stack returns false, which ends any ray at
		// once.
		if(positStackReference==null){
			return false;
		}
		boolean nextCheck=true;
		switch(checktemp){
			case Tile.TILE_INDEX_OUT:	// not exist 
				nextCheck=false;
				break;
			case Tile.TILE_EMPTY:	// no piece
				addPositioningStack(positStackReference,x,y);
				break;
			case Tile.TILE_POSSIBLE_ATTACK:		// enemy piece
				nextCheck=false;
				addPositioningStack(positStackReference,x,y);
				break;
			case Tile.TILE_EN_PASSANT:		// en passant tile
				nextCheck=true;
				addPositioningStack(positStackReference,x,y);				
				break;
			case Tile.TILE_IMPOSSIBLE_ATTACK:		// own piece
			default:
				nextCheck=false;
				break;
		}
		return nextCheck;
	}

}
