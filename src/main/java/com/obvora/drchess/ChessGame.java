/*
 * Runs a chess game on an 8x8 tile board, holding 16 pieces per side in parallel arrays of pieces,
 * sprites, backups and legal-move stacks, all indexed by piece number. A move enters through
 * iPutStone, which may pause for a promotion choice. movePiece then updates tiles, with
 * specialMove and killPiece handling en passant, castling and captures, and requestRenderMove
 * moves or animates the sprite. CheckMate then recomputes the opponent's legal moves to detect
 * check, mate and stalemate. Threefold repetition, fifty-move and insufficient-material checks run
 * before the turn flips. positioningStackCensorship finds legal moves by playing each candidate
 * virtually and restoring pieces and tiles from backups, and touchBoard uses those stacks for tap
 * selection.
 */
package com.obvora.drchess;

import java.util.HashMap;
import java.util.Map;

public class ChessGame {

	/**
	 * Special move codes from specialMove and KingCastling; addMoveToPGN uses them to write O-O or
	 * O-O-O instead of a square.
	 */
	public static final int REF_SPECIAL_MOVE_NONE = 0;
	public static final int REF_SPECIAL_MOVE_KING_SIDE_CASTLING = 1;
	public static final int REF_SPECIAL_MOVE_QUEEN_SIDE_CASTLING = 2;
	
	/**
	 * Result codes from touchBoard, CheckMate and iPutStone; the WHITE/BLACK check and mate codes
	 * name the colour of the side that just moved and delivered the check.
	 */
	public static final int RET_NOTAVAILABLE = 0;
	public static final int RET_OK = 1;
	public static final int RET_WHITE_CHECK = 2;	
	public static final int RET_BLACK_CHECK = 3;
	public static final int RET_WHITE_CHECK_MATE = 4;
	public static final int RET_BLACK_CHECK_MATE = 5;
	public static final int RET_STALE_MATE = 6;
	public static final int RET_FIFTY_MOVE_RULE = 7;
	public static final int RET_THREE_FOLD_REPETITION = 8;
	public static final int RET_IMPOSSAIBILITY_CHECK_MATE = 9;
	public static final int RET_GAME_COUNT_MAX = 10;
	
	/**
	 * Rule codes passed to RenderGameRuleListener when castling, promotion or en passant is played
	 * with sound enabled.
	 */
	public static final byte DEF_GAME_RULE_CASTLING = 1;
	public static final byte DEF_GAME_RULE_PROMOTION = 2;
	public static final byte DEF_GAME_RULE_EN_PASSANT = 3;
	
	static public final int DEF_MAX_TIME = 80;
	static public final int DEF_MIN_TIME = 40;
	
	/**
	 * Slot layout per side used by the constructor, PrepareGame and the index checks below: 0-7
	 * pawns, 8-9 knights, 10-11 bishops, 12-13 rooks, 14 queen, 15 king; promotion changes a
	 * pawn's type but keeps its slot.
	 */
	public static final int DEF_PIECES_SIZE = 16;
	
	public static final int DEF_GAME_TIME_OUT_1P = 1;
	public static final int DEF_GAME_TIME_OUT_2P = 2;

	/**
	 * eventStatus carries a DEF_GAME_RULE_ code for the rule listener, or 0 for white and 1 for
	 * black for the select listener.
	 */
	public interface CompletionListener {
		void onCompleted(int eventStatus);
	}	
	
	// 게임 승패 종료 관련
	public static final int DEF_GAME_RESULT_WIN = 0;
	public static final int DEF_GAME_RESULT_LOSE = 1;
	public static final int DEF_GAME_RESULT_DRAW = 2;
	public static final int DEF_GAME_RESULT_CANCEL = 3;
	
	/**
	 * Both listeners may be null; every call site checks before calling.
	 */
	private CompletionListener RenderGameRuleListener;
	private CompletionListener RenderSelectPieceListener;
	
	    private ChessBoard board;
	    /**
	     * Plies played; incremented in movePiece except for the castling rook, its parity sets PGN
	     * move numbers and 300 triggers RET_GAME_COUNT_MAX.
	     */
	    private int 		totalPieceMoveCount;
	    /**
	     * Counts plies, not full moves: killPiece adds one for a real move onto an empty tile, and
	     * a real capture or a pawn move resets it to zero.
	     */
	    private int		FiftyMoveRuleCount;
	    private ChessPiece	LastMovePiece;
	    					// 50-move rule:
	    					//  - If there has been no capture or pawn move in the last fifty moves 
	    					// by each player, 
	    					//  - The player who has the move may claim a draw.
	   private ChessPiece	StuckPiece;
	   /**
	    * selectPiecePositioningStack is the same object as piecePositionStack[selected number],
	    * not a copy, so it changes whenever a legality search reruns.
	    */
	   private ChessPiece	selectPiece;
	   private PositionStack selectPiecePositioningStack;
	    
	    /**
	     * Live game pieces; the render arrays hold the sprite for the same slot number.
	     */
	    private ChessPiece[] whitePiece;	
		private ChessPiece[] blackPiece;
		private PieceSprite[] whitePieceRender;
		private PieceSprite[] blackPieceRender;
		/**
		 * Snapshots taken before virtual trial moves so positioningStackCensorship can restore
		 * every piece afterwards.
		 */
		private ChessPiece[] backup_whitePiece;
		private ChessPiece[] backup_blackPiece;
		/**
		 * Legal destinations per piece number, shared by both colours: after CheckMate they hold
		 * the moves of the side about to play.
		 */
		private PositionStack[] piecePositionStack;
		
		/**
		 * Index 0 animates white sprites and index 1 black; castling gets its own animators so the
		 * king and rook can move at the same time.
		 */
		private MoveAnimator[] MoveRender;
		private MoveAnimator[] CastlingMoveRender;
		/**
		 * Sprite of the most recently captured piece; update drops it once it is neither active
		 * nor showing.
		 */
		private PieceSprite 	diePieceRender;
		
		/**
		 * bTurnOnWhite is the side to move; iTurnIncreaseTime is the clock increment credited
		 * after each move.
		 */
		boolean bTurnOnWhite;		
		public int iTurnIncreaseTime;
	    /**
	     * Set by CheckMate; while true EnabledCastling offers no castling, and it is passed to
	     * board.SearchBoard.
	     */
	    private boolean isCheck;
	    
	    /**
	     * Position key to number of times seen, for threefold repetition.
	     */
	    private Map<String, Integer> threefoldRepetitonMap;
	    
	    public PlayerState me;
		public PlayerState opp;
		
	    /**
	     * Promotion state: the pawn and target square held while the UI asks for a piece;
	     * ClearPromotion sets the square to -100 as "none".
	     */
	    boolean isShowOfferDrawUI;
	    boolean isWhitePieceTop;
	    boolean isShowPromotion;
	    boolean isWhitePromotion;	    
	    ChessPiece promotionPiece;
	    int promotionPieceDestinationIndexX; 
	    int promotionPieceDestinationIndexY;
	    
	    GameRecord notation;
	    boolean bOnlineMode; // false면 2p off-line 또는 computer
	    boolean isSoundSkip;
	    boolean isPieceAnimation;
	    boolean isEnablePGN;
	    
	    // PGN: Portable Game Notation
	    String strNotationsX[];
	    String strNotationsY[];
	    StringBuffer PGN;
	    /**
	     * "=" plus the promoted type letter, set by changePiece and reset to "" at the start of
	     * each iPutStone while PGN is enabled.
	     */
	    private String PromotionPGN;
	    
	   // capture count per piece type
	    public int me_CapturePiece[];
	    public int opp_CapturePiece[];
	    
	    /**
	     * Snapshot of the piece being trialled in positioningStackCensorship, restored after each
	     * virtual move.
	     */
	    private ChessPiece backup_virtualMovePiece; 
	    
	
	/**
	 * Allocates every array once; later games reuse these objects through GameClear and
	 * PrepareGame rather than reallocating.
	 */
	public ChessGame(float fScreenWidth, float fScreenHeight){
		board = new ChessBoard(fScreenWidth, fScreenHeight);
		notation = new GameRecord();
		
		whitePiece = new ChessPiece[DEF_PIECES_SIZE];
		blackPiece = new ChessPiece[DEF_PIECES_SIZE];
		
		whitePieceRender = new PieceSprite[DEF_PIECES_SIZE];
		blackPieceRender = new PieceSprite[DEF_PIECES_SIZE];
		
		backup_whitePiece = new ChessPiece[DEF_PIECES_SIZE];
		backup_blackPiece = new ChessPiece[DEF_PIECES_SIZE];
		
		piecePositionStack = new PositionStack[DEF_PIECES_SIZE];
		
		MoveRender = new MoveAnimator[2];
		CastlingMoveRender = new MoveAnimator[2];
		
		threefoldRepetitonMap = new HashMap<String, Integer>();
		
		me = new PlayerState();
		opp = new PlayerState();
		
		for (int i = 0; i < 2; i++) {
			MoveRender[i] = new MoveAnimator(3);
			CastlingMoveRender[i] = new MoveAnimator(3);
		}		
		
		// Chess Portable Game Notation		
		strNotationsX = new String[8];
		strNotationsY = new String[8];
		
		// Example: i = 0 gives "a" and "1", i = 7 gives "h" and "8".
		for (int i = 0; i < 8; i++) {
			strNotationsX[i] = "" + (char)('a' + i);
			strNotationsY[i] = "" + (i + 1);	 
		}
		PGN = new StringBuffer("");
		// caputre piece count array init
		me_CapturePiece = new int[5];
	    opp_CapturePiece = new int[5];
		
		backup_virtualMovePiece = new ChessPiece(); 
		
		// Both a live piece and a backup are built for every slot so that copyPiece always has a
		// non-null target; the type argument is 0 pawn up to 5 king.
		for (int i = 0; i < DEF_PIECES_SIZE; i++) {
			piecePositionStack[i] = new PositionStack(27);
			
			whitePieceRender[i] = new PieceSprite();
			blackPieceRender[i] = new PieceSprite();
			
			if (i >= 0 && i < 8) {
				// pawn Init : i -> pawn number
				whitePiece[i] = new ChessPiece(true, 0, i);
				blackPiece[i] = new ChessPiece(false, 0, i);
				backup_whitePiece[i] = new ChessPiece(true, 0, i);
				backup_blackPiece[i] = new ChessPiece(false, 0, i);
			}
			if (i >= 8 && i < 10) {
				// knight Init : i -> knight number
				whitePiece[i] = new ChessPiece(true, 1, i);
				blackPiece[i] = new ChessPiece(false, 1, i);
				backup_whitePiece[i] = new ChessPiece(true, 1, i);
				backup_blackPiece[i] = new ChessPiece(false, 1, i);
			}
			if (i >= 10 && i < 12) {
				// bishop Init : i -> bishop number
				whitePiece[i] = new ChessPiece(true, 2, i);
				blackPiece[i] = new ChessPiece(false, 2, i);
				backup_whitePiece[i] = new ChessPiece(true, 2, i);
				backup_blackPiece[i] = new ChessPiece(false, 2, i);
			}
			if (i >= 12 && i < 14) {
				// rook Init : i -> rook number
				whitePiece[i] = new ChessPiece(true, 3, i);
				blackPiece[i] = new ChessPiece(false, 3, i);
				backup_whitePiece[i] = new ChessPiece(true, 3, i);
				backup_blackPiece[i] = new ChessPiece(false, 3, i);
			}
			if(i == 14) {
				// queen Init : i -> queen number;
				whitePiece[i] = new ChessPiece(true, 4, i);
				blackPiece[i] = new ChessPiece(false, 4, i);
				backup_whitePiece[i] = new ChessPiece(true, 4, i);
				backup_blackPiece[i] = new ChessPiece(false, 4, i);
			}
			if (i == 15) {
				// king Init : i -> king number;
				whitePiece[i] = new ChessPiece(true, 5, i);
				blackPiece[i] = new ChessPiece(false, 5, i);
				backup_whitePiece[i] = new ChessPiece(true, 5, i);
				backup_blackPiece[i] = new ChessPiece(false, 5, i);
			}
		}
		// Defaults are online mode with animation and PGN off; init and iPutStone change these
		// later.
		bTurnOnWhite = true;	
		bOnlineMode = true;
		isPieceAnimation = true;
		isEnablePGN = false;
		
		clearSelectPiece();
	}
	
   /**
    * Only consulted after a real move in iPutStone; 100 plies equals fifty moves by each player.
    * Returns RET_OK below that.
    */
   private int CheckFiftyMove(){
	   if(FiftyMoveRuleCount >= 100) // = 50 move * 2
	   {
		   if(!isSoundSkip) Assets.playSound(Assets.soundFiftyMove);
		   return RET_FIFTY_MOVE_RULE;
	   }
	  
	   return RET_OK;
   }
	
   /**
    * Detects insufficient mating material: king against king, king against king plus one knight or
    * bishop, or kings with one bishop each on same-coloured squares.
    */
   private int CheckImpossaibilityCheckMate(){		
		
	   int cw = 0;
		   
	   int cb = 0;
	   
	   // The counts grow as slots are scanned, so the method returns as soon as either side is
	   // seen with three or more active pieces, which rules out every drawn case below.
	   for(int i=0;i<DEF_PIECES_SIZE;i++){
		   ChessPiece white = whitePiece[i];
		   ChessPiece black = blackPiece[i];
		   
		   if(white.isActivate())
			   cw++;
		   if(black.isActivate())
			  cb++;
		   
			if(cw >= 3 || cb >= 3)
				return RET_OK;
	   }

	   // Builds each side's type digits in slot order; the king in slot 15 comes last, so a lone
	   // king is "5", king and knight "15", king and bishop "25".
	   String w = "";
	   String b = "";
	   
	   for(int i=0;i<DEF_PIECES_SIZE;i++){
		   ChessPiece white = whitePiece[i];
		   ChessPiece black = blackPiece[i];
		   
		   if(white.isActivate()) w += whitePiece[i].getType();
		   if(black.isActivate()) b += blackPiece[i].getType();
	   }

	   if(w.equals("5") && (b.equals("5") || b.equals("15") || b.equals("25"))) {
		   if(!isSoundSkip) Assets.playSound(Assets.soundImpossibilityofcheckmate);
		   return RET_IMPOSSAIBILITY_CHECK_MATE;
	   }
	   else if(b.equals("5") && (w.equals("5") || w.equals("15") || w.equals("25"))) {
		   if(!isSoundSkip) Assets.playSound(Assets.soundImpossibilityofcheckmate);
		   return RET_IMPOSSAIBILITY_CHECK_MATE;
	   }
	   else{
		   // Parity is 1 when x + y is odd and 0 when even; for example a bishop on (2,7) gives 1
		   // and one on (2,6) gives 0.
		   int typeW = -1; // -1 = none, otherwise square color parity of the bishop
		   int typeB = -1;

		   // white bishop square color check
		   if(w.equals("25")){ // only king and one bishop left
			   if     (whitePiece[10].isActivate()){
				   int tx = whitePiece[10].getPresentIndexX(), ty = whitePiece[10].getPresentIndexY();
				   if((tx%2 == 0 && ty%2 == 1) || (tx%2 == 1 && ty%2 == 0))
					   typeW = 1;
				   else typeW = 0;
			   }else if(whitePiece[11].isActivate()){
				   int tx = whitePiece[11].getPresentIndexX(), ty = whitePiece[11].getPresentIndexY();
				   if((tx%2 == 0 && ty%2 == 1) || (tx%2 == 1 && ty%2 == 0))
					   typeW = 1;
				   else typeW = 0;
			   }
		   }

		   // black bishop squre color check
		   if(b.equals("25")){ // only king and one bishop left
			   if     (blackPiece[10].isActivate()){
				   int tx = blackPiece[10].getPresentIndexX(), ty = blackPiece[10].getPresentIndexY();
				   if((tx%2 == 0 && ty%2 == 1) || (tx%2 == 1 && ty%2 == 0))
					   typeB = 1;
				   else typeB = 0;
			   }else if(blackPiece[11].isActivate()){
				   int tx = blackPiece[11].getPresentIndexX(), ty = blackPiece[11].getPresentIndexY();
				   if((tx%2 == 0 && ty%2 == 1) || (tx%2 == 1 && ty%2 == 0))
					   typeB = 1;
				   else typeB = 0;
			   }
		   }
		   // 양쪽 bishop이 같은 색 칸에 있으면 체크메이트 불가능
		   if(typeW != -1 && typeB != -1) {
			   if(typeW == typeB) {
				   if(!isSoundSkip) Assets.playSound(Assets.soundImpossibilityofcheckmate);
				   return RET_IMPOSSAIBILITY_CHECK_MATE;
			   }
		   }
	   }
	   return RET_OK;
   }
   
   /**
    * Post-filters a king's legal stack for castling: the castling square on x 2 or x 6 is dropped
    * unless the square the king crosses, x 3 or x 5, survived the legality check, so the king
    * cannot castle through an attacked square. Row 7 is white's back rank and row 0 black's. The
    * final sort runs for every piece type.
    */
   private void EnabledCastling(ChessPiece p){
		if(isCheck)
			return;
		
		int num = p.getNumber();
		
		if(num < 0 || num > DEF_PIECES_SIZE)
			return;
		
		if(p.getType() == ChessPiece.TYPE_KING){
			if(p.getState() != ChessPiece.STATE_NOT_MOVE) // state 1: not moved yet
				return;
			
			int size = piecePositionStack[num].getSize();
			
			boolean isLeft = false; // = queen-side
			boolean isRight = false; // = king-side
			
			int left = -1;
			int right = -1;
			
			if(p.isWhite()){
				for(int i=0;i<size;i++){
					Position tp = piecePositionStack[num].getPosition(i);
					
					if(tp.getFirst() == 3 && tp.getSecond() == 7)
						isLeft = true;
					if(tp.getFirst() == 5 && tp.getSecond() == 7)
						isRight = true;
					
					if(tp.getFirst() == 2 && tp.getSecond() == 7)
						left = i;
					if(tp.getFirst() == 6 && tp.getSecond() == 7)
						right = i;
				}
			}else{
				for(int i=0;i<size;i++){
					Position tp = piecePositionStack[num].getPosition(i);
					
					if(tp.getFirst() == 3 && tp.getSecond() == 0)
						isLeft = true;
					if(tp.getFirst() == 5 && tp.getSecond() == 0)
						isRight = true;
					
					if(tp.getFirst() == 2 && tp.getSecond() == 0)
						left = i;
					if(tp.getFirst() == 6 && tp.getSecond() == 0)
						right = i;
				}
			}
			
			if(!isLeft)
				piecePositionStack[num].remove(left);
			
			if(!isRight)
				piecePositionStack[num].remove(right);
		}
		
		piecePositionStack[num].sort();
	}
	
   /**
    * Resets per-game state only; piece objects and position stacks are rebuilt by PrepareGame and
    * initPositionStack, and player clocks are not touched.
    */
   private void GameClear(){
	   board.clear();
	   threefoldRepetitonMap.clear();
	   PGN.setLength(0);
	   for(int i = 0; i < 2; i++){
		   MoveRender[i].clear();
		   CastlingMoveRender[i].clear();
	   }
	   bTurnOnWhite = true;
	   totalPieceMoveCount = 0;
	   FiftyMoveRuleCount = 0;
	   isShowPromotion = false;
	   diePieceRender = null;
	   LastMovePiece = null;
	   
	   clearSelectPiece();
	   // capture count array init
	   for(int i = 0; i < 5;i++){
		   me_CapturePiece[i] = 0;
		   opp_CapturePiece[i] = 0;
	   }
	}
   
	/**
	 * Returns REF_SPECIAL_MOVE_KING_SIDE_CASTLING for king-side and
	 * REF_SPECIAL_MOVE_QUEEN_SIDE_CASTLING for queen-side castling. It returns
	 * REF_SPECIAL_MOVE_NONE otherwise, and also when a virtual queen-side castle is played,
	 * although the rook still moves. White's rook 12 sits on x 0 and black's rook 12 on x 7,
	 * matching PrepareGame.
	 */
	private int KingCastling(ChessPiece p, Tile source, Tile destination, boolean isVirtual){
		// A king that has moved never castles; the rook test below fails only when both rooks have
		// moved, and the chosen side's rook is moved regardless.
		if(p.getState() != ChessPiece.STATE_NOT_MOVE)
			return REF_SPECIAL_MOVE_NONE;
		if(p.isWhite()){
			if(whitePiece[12] == null)
				return REF_SPECIAL_MOVE_NONE;
			if(whitePiece[13] == null)
				return REF_SPECIAL_MOVE_NONE;
			
			if(whitePiece[12].getState() != ChessPiece.STATE_NOT_MOVE && whitePiece[13].getState() != ChessPiece.STATE_NOT_MOVE)
				return REF_SPECIAL_MOVE_NONE;
		}else{
			if(blackPiece[12] == null)
				return REF_SPECIAL_MOVE_NONE;
			if(blackPiece[13] == null)
				return REF_SPECIAL_MOVE_NONE;
			
			if(blackPiece[12].getState() != ChessPiece.STATE_NOT_MOVE && blackPiece[13].getState() != ChessPiece.STATE_NOT_MOVE)
				return REF_SPECIAL_MOVE_NONE;
		}
		
		if(destination.getNumber() == null)
			return REF_SPECIAL_MOVE_NONE;
		if(source.getNumber() == null)
			return REF_SPECIAL_MOVE_NONE;
		
		// A king otherwise moves at most one file, so a horizontal distance of 2 identifies a
		// castling move.
		int distance = destination.getNumber().getFirst() - source.getNumber().getFirst();
		
		if(distance < 0)
			distance = -distance;
		
		if(distance == 2){
			// castling
			// = king moves two squares
			
			if(p.isWhite()){
				int x = destination.getNumber().getFirst();
				int y = destination.getNumber().getSecond();
				
				// Queen-side: the king lands on x 2 and rook 12 moves from x 0 to x 3 through a
				// nested movePiece flagged isCastlingRook.
				if(x == 2){
					// queen-side castling
					movePiece(x + 1, y, whitePiece[12], isVirtual, true);
					
					if(!isVirtual){
						requestRenderMove(x + 1, y, whitePiece[12], (isPieceAnimation == true ? CastlingMoveRender[0] : null));
						if(!isSoundSkip) {
							Assets.playSound(Assets.soundQueenSideCastling);
							if (RenderGameRuleListener != null)
								RenderGameRuleListener.onCompleted(DEF_GAME_RULE_CASTLING);
						}
						
						return REF_SPECIAL_MOVE_QUEEN_SIDE_CASTLING;
					}
				}else if(x == 6){
					// king-side castling
					movePiece(x - 1, y, whitePiece[13], isVirtual, true);
					
					if(!isVirtual){
						requestRenderMove(x - 1, y, whitePiece[13], (isPieceAnimation == true ? CastlingMoveRender[0] : null));
						if(!isSoundSkip) {
							Assets.playSound(Assets.soundKingSideCastling);
							if (RenderGameRuleListener != null)
								RenderGameRuleListener.onCompleted(DEF_GAME_RULE_CASTLING);
						}
					}
					
					return REF_SPECIAL_MOVE_KING_SIDE_CASTLING;
				}
			}else{
				int x = destination.getNumber().getFirst();
				int y = destination.getNumber().getSecond();
				
				// Black's rook slots are mirrored: rook 12 stands on x 7, so king-side castling
				// moves it to x 5.
				if(x == 6){
					// king-side castling
					movePiece(x - 1, y, blackPiece[12], isVirtual, true);
					
					if(!isVirtual){
						requestRenderMove(x - 1, y, blackPiece[12], (isPieceAnimation == true ? CastlingMoveRender[1] : null));						
						if(!isSoundSkip) {
							Assets.playSound(Assets.soundKingSideCastling);
							if (RenderGameRuleListener != null)
								RenderGameRuleListener.onCompleted(DEF_GAME_RULE_CASTLING);
						}
						
						return REF_SPECIAL_MOVE_KING_SIDE_CASTLING;
					}
				}else if(x == 2){
					// queen-side castling
					movePiece(x + 1, y, blackPiece[13], isVirtual, true);
					
					if(!isVirtual){
						requestRenderMove(x + 1, y, blackPiece[13], (isPieceAnimation == true ? CastlingMoveRender[1] : null));
						if(!isSoundSkip) {
							Assets.playSound(Assets.soundQueenSideCastling);
							if (RenderGameRuleListener != null)
								RenderGameRuleListener.onCompleted(DEF_GAME_RULE_CASTLING);
						}
						
						return REF_SPECIAL_MOVE_QUEEN_SIDE_CASTLING;
					}
				}
			}
		}
			
		return REF_SPECIAL_MOVE_NONE;
	}
	
	/**
	 * Sets up one piece on its start square: present and previous index both become (x, y), the
	 * tile records its occupancy, and the sprite gets colour (0 white, 1 black), type and number
	 * in data slots 0-2. Silently skips when the tile or either object is missing.
	 */
	private void PreparePiece(int x, int y, ChessPiece p, PieceSprite r, int type){
		if(board == null)
			return;
		
		Tile t = board.getTile(x, y);
		
		if(t == null)
			return;
		
		if(p == null || r == null)
			return;
		
		p.PieceSetting(type);
		p.setPresentPositionIndex(x, y);
		p.setPreviousPositionIndex(x, y);
		t.setPieceToTile(p.getType(), p.getNumber(), p.isWhite(), p.getState());
		t.setPieceRender(r);
		
		r.setPosition(t.getX(), t.getY(), x, y);
		r.setdata(0, (p.isWhite() ? 0 : 1));
		r.setdata(1, p.getType());
		r.setdata(2, p.getNumber());
		
		r.setShow(true);
		r.setActivate(true);
	}
	
	/**
	 * Holds the pawn and its target so the UI can ask for a piece; the turn is not flipped and the
	 * caller must resubmit the move with the chosen type.
	 */
	private void PreparePromotion(ChessPiece p, int x, int y){
		promotionPiece = p;
		promotionPieceDestinationIndexX = x;
		promotionPieceDestinationIndexY = y;
		isShowPromotion = true;
		isWhitePromotion = p.isWhite();
	}
	
	/**
	 * Reports whether the stack for pieceIndex contains (searchX, searchY); addMoveToPGN uses it
	 * to see if another piece of the same type could reach the same square.
	 */
	private boolean SearchPosition(int pieceIndex, int pieceNumber, int searchX, int searchY){
		int size = piecePositionStack[pieceIndex].getSize();
		for(int i=0;i<size;i++){
			Position tp = piecePositionStack[pieceIndex].getPosition(i);
			if(tp == null)
				continue;
			
			if(searchX == tp.getFirst() && searchY == tp.getSecond())
				return true;
		}
		return false;
	}
	
	/**
	 * Returns true if any active piece in attackers reaches the opposing king on the current
	 * tiles, including tiles changed by a virtual move.
	 */
	private boolean VirtualKingAttack(ChessPiece[] attackers){
		if(attackers == null)
			return false;
		
		for(ChessPiece p : attackers){
			if(p == null)
				continue;
			if(!p.isActivate())
				continue;
			
			final Tile t = board.getTile(p.getPresentIndexX(), p.getPresentIndexY() );
			
			if(t == null)
				continue;
			
			if(check(t, p)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Asks the board for the raw reachable squares of the piece on atk and scans them for an enemy
	 * king; the king is found by tile content, so a king moved virtually is found on its new
	 * square.
	 */
	private boolean check(Tile atk, ChessPiece atkP) {
		if(atk == null || atkP == null)
			return false;
		
		board.SearchBoard(atk, isCheck);
		
		final PositionStack ps = board.giveToSelectPiecePositioningStack(atk.getHavePieceType());
		if(ps == null)
			return false;
		
		int size = ps.getSize();
		for(int i=0;i<size;i++){
			int x = ps.getPosition(i).getFirst();
			int y = ps.getPosition(i).getSecond();
			
			final Tile t = board.getTile(x, y);
			
			if(t.getTileState() == Tile.TILE_EMPTY)
				continue;
			
			if(t.getHavePieceisWhite() == atkP.isWhite())
				continue;
			
			if(t.getHavePieceType() == ChessPiece.TYPE_KING) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A virtual capture passes a null sprite, so the piece is only deactivated and capture counts
	 * stay unchanged. The removal goes to the capturer's animator: a dead white piece is queued on
	 * index 1, black's animator.
	 */
	private void destoryPiece(ChessPiece p, PieceSprite render){
		if(p != null)
			p.setActivate(false);
		
		if(render != null){
			final int index = (p.isWhite() ? 1 : 0);
			
			MoveRender[index].setRemoveObj(render);
			diePieceRender = render;

			if(me.bIsWhite == p.isWhite() ){
				final int type = p.getType();

				if(type >= 0 && type <= 4){
					opp_CapturePiece[type]++;
				}
			}
			else{
				final int type = p.getType();

				if(type >= 0 && type <= 4){
					me_CapturePiece[type]++;
				}
			}
		}
	}

	/**
	 * Resolves a move onto an en passant marker. For a pawn, the pawn that made the double step is
	 * cleared from the square beyond the marker. The marker keeps that pawn's colour and number,
	 * so killPiece then deactivates it. Any other piece just erases the marker. Example: white
	 * plays (4,6) to (4,4), leaving a marker on (4,5); a black pawn entering (4,5) clears (4,4).
	 */
	private void enpassant(Tile t, int type, boolean isVirtual){
		if(t.getTileState() == Tile.TILE_EN_PASSANT){
			if(type == ChessPiece.TYPE_PAWN){
				if(t.getHavePieceType() == type){
					final int dir = (t.getHavePieceisWhite() ? -1 : 1);
					final Tile remove = board.getTile(t.getNumber().getFirst(), t.getNumber().getSecond() + dir);
					
					if(remove != null)
						remove.clear();
					
					if(!isVirtual) {
						if(!isSoundSkip) {
							Assets.playSound(Assets.soundEnpassant);
							if (RenderGameRuleListener != null)
								RenderGameRuleListener.onCompleted(DEF_GAME_RULE_EN_PASSANT);
						}
					}
				}
			}else
				t.clear();
		}
	}
	
	/**
	 * Seeds white's opening legal moves, since white moves first and no search has run yet: each
	 * pawn on x = i can go to rows 5 and 4, knight 8 from (1,7) to (0,5) or (2,5), and knight 9
	 * from (6,7) to (5,5) or (7,5). Other slots start empty because they are blocked.
	 */
	private  void initPositionStack(){
		for(int i=0;i<piecePositionStack.length;i++)
			piecePositionStack[i].clear();
		
		for(int i=0;i<8;i++){
			// pawns
			piecePositionStack[i].add(i, 5);
			piecePositionStack[i].add(i, 4);
		}
		
		// knight (2)
		piecePositionStack[8].add(0, 5);
		piecePositionStack[8].add(2, 5);
		
		piecePositionStack[9].add(5, 5);
		piecePositionStack[9].add(7, 5);
	}
	
	// killPiece Logic
	private boolean killPiece(Tile destination, ChessPiece wanted, boolean isVirtual){
		if(destination == null)
			return false;
		
		if(destination.getTileState() == Tile.TILE_EMPTY)
		{
			if(!isVirtual) {
				FiftyMoveRuleCount++;
			}
			return false; 
		}
		
		enpassant(destination, wanted.getType(), isVirtual);
		
		final boolean victimIsWhite = destination.getHavePieceisWhite();
		final int havePieceIndex = destination.getHavePieceNumber();
		
		boolean captured = false;
		
		if(havePieceIndex >= 0 && havePieceIndex < DEF_PIECES_SIZE){
			PieceSprite s = null;
		
			if(victimIsWhite){
				// white
				if(!isVirtual){
					s = whitePieceRender[havePieceIndex];
					FiftyMoveRuleCount =0;
					}
				destoryPiece(whitePiece[havePieceIndex], s);
				captured = true;
			}else{
				// black
				if(!isVirtual){ 
					s = blackPieceRender[havePieceIndex];
					FiftyMoveRuleCount = 0;
					}
				destoryPiece(blackPiece[havePieceIndex], s);
				captured = true;
			}	
		}
		destination.clear();

		return captured;
	}
	
	//pawn double move => enpassant
	private void pawnDoubleMove(ChessPiece pawn, Tile source, Tile destination){
		int dy = destination.getNumber().getSecond() - source.getNumber().getSecond();
		
		if(dy == 2 || dy == -2){
			final int dir = (pawn.isWhite() ? 1 : -1);
			final int dt_x = destination.getNumber().getFirst();
			final int dt_y = destination.getNumber().getSecond() + dir;
			
			final Tile t = board.getTile(dt_x, dt_y);
			
			if(t != null){
				if(t.getTileState() == Tile.TILE_EMPTY)
					t.setPieceToTile(pawn.getType(), pawn.getNumber(), pawn.isWhite(), ChessPiece.STATE_EN_PASSANT);
			}
		}
	}

    /**
     * Markers of white pawns sit on row 5 and black's on row 2; clearing a colour's markers when
     * that colour moves again leaves each marker alive for exactly one opponent reply.
     */
    private void removeEnpassantTile(boolean isWhite){
        	final int row = isWhite ? 5 : 2;
        	
        	for(int i=0;i<8;i++){
        		final Tile t = board.getTile(i, row);
        		
        		if(t == null)
        			continue;
        		
        		if(t.getTileState() == Tile.TILE_EN_PASSANT){
        			t.clear();
        		}
        	}
		}
	
	// selectPiece Logic
	private boolean selectMovePosition(int x, int y){
		if(selectPiecePositioningStack == null)
			return false;
		
		int size = selectPiecePositioningStack.getSize();
		for(int i=0;i<size;i++){
			Position tp = selectPiecePositioningStack.getPosition(i);
			
			if(tp == null)
				continue;
			
			if(x == tp.getFirst() && y == tp.getSecond() && selectPiece != null)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Copies every live piece into its backup slot before a round of virtual moves.
	 */
	private void setPieceToBackUpPiece(){
		if(whitePiece == null || backup_whitePiece == null || blackPiece == null || backup_blackPiece == null)
			return;
		
		for(int i=0; i<DEF_PIECES_SIZE; i++){
			backup_whitePiece[i].copyPiece(whitePiece[i]);
			backup_blackPiece[i].copyPiece(blackPiece[i]);
		}
	}	
	
	/**
	 * Runs before the source tile is cleared and before any capture; stale en passant markers of
	 * the mover's colour go first, then a pawn may leave a new marker and a king may castle.
	 */
	private int specialMove(ChessPiece p, Tile source, Tile destination, boolean isVirtual){
		// Enpassant 
		removeEnpassantTile(p.isWhite());
		
		switch(p.getType()){
		case ChessPiece.TYPE_PAWN:
			pawnDoubleMove(p, source, destination);
			break;
			
	
		case ChessPiece.TYPE_KING:
			return KingCastling(p, source, destination, isVirtual);
		}
		
		return REF_SPECIAL_MOVE_NONE;
	}

	private void traceMoveRenderUpdata(MoveAnimator a, float dt){
		if(a == null)
			return;
		
		if(a.isShowing())
			a.move(dt);
	}

	/**
	 * Builds a key from each active piece's colour digit, type and square x*8 + y, for example a
	 * white king on (4,7) adds "0", "5" and "39". On the third sighting the method returns the
	 * draw code without storing the count. The side to move is not part of the key.
	 */
	private int updateAndCheckThreefoldRepetitonMap(){
		String positionKey = "";
		for(int i=0;i<DEF_PIECES_SIZE;i++){
			ChessPiece white = whitePiece[i];
			ChessPiece black = blackPiece[i];
			
			if(white.isActivate()){
				positionKey += 0;
				positionKey += whitePiece[i].getType();
				positionKey += (whitePiece[i].getPresentIndexX()*8 + whitePiece[i].getPresentIndexY());
			}
			if(black.isActivate()){
				positionKey += 1;
				positionKey += blackPiece[i].getType();
				positionKey += (blackPiece[i].getPresentIndexX()*8 + blackPiece[i].getPresentIndexY());
			}
		}
		
		if(threefoldRepetitonMap.containsKey(positionKey)){
			int value = threefoldRepetitonMap.get(positionKey) + 1;
			
			if(value == 3)
			{
				if(!isSoundSkip) Assets.playSound(Assets.soundThreeFoldRepetition);
				return RET_THREE_FOLD_REPETITION;
				}
			
			threefoldRepetitonMap.put(positionKey, value); // for ThreeFold Repetiton Count
		}else
			threefoldRepetitonMap.put(positionKey, 1); // for ThreeFold Repetiton Count
		
		return RET_OK;
	}

	/**
	 * Returns null for an index outside 0-1.
	 */
	public MoveAnimator CastlingMoveRender(int i){
		if(i < 0 || i >= CastlingMoveRender.length)
			return null;
		
		return CastlingMoveRender[i];
	}

	
	// check, checkmate and stalemate detection after a move
	public int CheckMate(ChessPiece p){
		if(p == null)
			return RET_NOTAVAILABLE;
		
		final ChessPiece[] mine = (p.isWhite() == true ? whitePiece : blackPiece);
		final ChessPiece[] enemy = (p.isWhite() == true ? blackPiece : whitePiece);
		
		final int num = p.getNumber();
		
		if(num < 0 || num > DEF_PIECES_SIZE)
			return RET_NOTAVAILABLE;
		
		final boolean isWhite = p.isWhite();
		// isCheck is set before the legality pass so EnabledCastling can suppress castling out of
		// check.
		isCheck = false;
		
		// king의 attack 여부 탐색
		if(VirtualKingAttack(mine))
			isCheck = true;
		
		// 상대 기물의 이동 가능한 위치 수
		int ps_size = 0;
		
		for(int i=0;i<enemy.length;i++){
			if(!enemy[i].isActivate())
				continue;
			
			positioningStackCensorship(enemy[i]);
			ps_size += piecePositionStack[i].getSize();
		}
		
		if(isCheck){
			// check
			if(ps_size == 0)
			{
				if(!isSoundSkip) Assets.playSound(Assets.soundCheckMate);
				if (isEnablePGN)	PGN.append("#");
				return isWhite ? RET_WHITE_CHECK_MATE : RET_BLACK_CHECK_MATE;
			}
			else
			{
				if(!isSoundSkip) Assets.playSound(Assets.soundCheck);
				if (isEnablePGN)	PGN.append("+");
				return isWhite ? RET_WHITE_CHECK : RET_BLACK_CHECK;
			}
		}else{
			// stale mate
			if(ps_size == 0)
			{
				if(!isSoundSkip) Assets.playSound(Assets.soundStaleMate);
				return RET_STALE_MATE;
			}
		}
		
		// Check positions already returned above, so the 300-ply cap is only reported for a quiet
		// position with moves left.
		if(totalPieceMoveCount >= 300 && ps_size > 0){
			return RET_GAME_COUNT_MAX;
		}
		
		return RET_OK;
	}
	
	public void ClearOfferDraw(){
		isShowOfferDrawUI = false;
	}
	
	/**
	 * -100 marks no pending promotion square.
	 */
	public void ClearPromotion(){
		promotionPiece = null;
		promotionPieceDestinationIndexX = -100;
		promotionPieceDestinationIndexY = -100;
		isShowPromotion = false;
	}
	
	/**
	 * Starts a new game: white is always on rows 6-7 and black on rows 0-1 in the same slot
	 * layout, and isWhitePieceTop only chooses the board's screen orientation. Black pawn n is
	 * placed on file 7 - n. Backups are copied at the end so the first virtual search restores to
	 * the opening position.
	 */
	public void PrepareGame(boolean isWhitePieceTop){
		GameClear();
		initPositionStack();
		this.isWhitePieceTop = isWhitePieceTop;
		
		if(isWhitePieceTop){
			board.RightBottomBoardSetting();
		}else{
			board.LeftTopBoardSetting();
		}
		
		// clear tile renders
		for(int x=0;x<8;x++){
			for(int y=0;y<8;y++){
				final Tile t = board.getTile(x, y);
				
				if(t == null)
					continue;
				
				t.RenderClear();
			}
		}
		
		for(int x=0;x<8;x++){
			PreparePiece(x, 6, whitePiece[x], whitePieceRender[x], ChessPiece.TYPE_PAWN);
			PreparePiece(7 - x, 1, blackPiece[x], blackPieceRender[x], ChessPiece.TYPE_PAWN);
		}
		
		PreparePiece(1, 7, whitePiece[8], whitePieceRender[8], ChessPiece.TYPE_KNIGHT);
		PreparePiece(6, 7, whitePiece[9], whitePieceRender[9], ChessPiece.TYPE_KNIGHT);
		
		PreparePiece(6, 0, blackPiece[8], blackPieceRender[8], ChessPiece.TYPE_KNIGHT);
		PreparePiece(1, 0, blackPiece[9], blackPieceRender[9], ChessPiece.TYPE_KNIGHT);
		
		PreparePiece(2, 7, whitePiece[10], whitePieceRender[10], ChessPiece.TYPE_BISHOP);
		PreparePiece(5, 7, whitePiece[11], whitePieceRender[11], ChessPiece.TYPE_BISHOP);
		
		PreparePiece(5, 0, blackPiece[10], blackPieceRender[10], ChessPiece.TYPE_BISHOP);
		PreparePiece(2, 0, blackPiece[11], blackPieceRender[11], ChessPiece.TYPE_BISHOP);
		
		PreparePiece(0, 7, whitePiece[12], whitePieceRender[12], ChessPiece.TYPE_ROOK);
		PreparePiece(7, 7, whitePiece[13], whitePieceRender[13], ChessPiece.TYPE_ROOK);
		
		PreparePiece(7, 0, blackPiece[12], blackPieceRender[12], ChessPiece.TYPE_ROOK);
		PreparePiece(0, 0, blackPiece[13], blackPieceRender[13], ChessPiece.TYPE_ROOK);
		
		PreparePiece(3, 7, whitePiece[14], whitePieceRender[14], ChessPiece.TYPE_QUEEN);
		PreparePiece(3, 0, blackPiece[14], blackPieceRender[14], ChessPiece.TYPE_QUEEN);
		
		PreparePiece(4, 7, whitePiece[15], whitePieceRender[15], ChessPiece.TYPE_KING);
		PreparePiece(4, 0, blackPiece[15], blackPieceRender[15], ChessPiece.TYPE_KING);
		
		for(int i=0;i<DEF_PIECES_SIZE;i++){
			backup_whitePiece[i].copyPiece(whitePiece[i]);
			backup_blackPiece[i].copyPiece(blackPiece[i]);
		}
	}
	
	public void PrepareOfferDraw(){
		isShowOfferDrawUI = true;
	}
	
	// pgn 기보 생성
	public void addMoveToPGN(int x, int y, ChessPiece ch, boolean isKillingPiece ,int specialmove){
		if(!isEnablePGN)
			return;
		
		if(ch == null)
			return;
		
		String moveNumber = "";
		
		if(bTurnOnWhite && ((totalPieceMoveCount + 1) % 2) == 1)
			moveNumber = "" + (totalPieceMoveCount/2 + 1) + ".";
		
		if(specialmove == REF_SPECIAL_MOVE_NONE){				
			// 갈 수 있는 위치가 겹치는 같은 종류의 기물이 있는지 확인
			ChessPiece[] arr = bTurnOnWhite ? whitePiece: blackPiece;
			// Slots to scan for same-type rivals; a rook scans 0-13, which also covers pawns
			// promoted to rooks.
			int sameTypeIndexEnd = 0; // upper bound of piece indices to compare
		 
			switch(ch.getType()){
			case ChessPiece.TYPE_PAWN:
				sameTypeIndexEnd = 8;
				break;
			case ChessPiece.TYPE_KNIGHT:
				sameTypeIndexEnd = 10;
				break;
			case ChessPiece.TYPE_BISHOP:
				sameTypeIndexEnd = 12;
				break;
			case ChessPiece.TYPE_ROOK:
				sameTypeIndexEnd = 14;
				break;
			case ChessPiece.TYPE_QUEEN:
				sameTypeIndexEnd = 15;
				break;
			default:
				break;
			}
		 
			String disambiguation = "";
			if(ch.getType() != ChessPiece.TYPE_KING){
				for(int i =0 ;i< sameTypeIndexEnd ;i++){
					if(i == ch.getNumber()) continue;
					if(!arr[i].isActivate()) continue;
					if(arr[i].getType() != ch.getType()) continue;
			   
					// If another same-type piece can also reach the target, the origin file is
					// added. If any same-type piece shares the origin file, the rank is written
					// instead, for example two rooks on one file reaching the same square.
					if(SearchPosition(i, ch.getNumber(), x, y)){
						disambiguation += strNotationsX[ch.getPresentIndexX()];
						// second 문제 => 같은 열일 때 써주어야 한다.
						for(int w=0; w < sameTypeIndexEnd ;w++){
							if(w == ch.getNumber()) continue;
							if(!arr[w].isActivate()) continue;
							if(arr[w].getType() != ch.getType()) continue;

							if(ch.getPresentIndexX() == arr[w].getPresentIndexX()){
								disambiguation = strNotationsY[7-ch.getPresentIndexY()];
								break;
							}		
								
						}
						break;
					}
				}
			}
			
			// capture 말 있는 경우에 '[기물이름]x[움직임 좌표]'
			String captureMark = "";
			// A pawn capture always carries its origin file, as in "exd5". A promoting capture
			// does the same, since promotion writes no piece letter.
			if(isKillingPiece){
				captureMark = "x";
				if(ch.getType() == ChessPiece.TYPE_PAWN)
					disambiguation = strNotationsX[ch.getPresentIndexX()];
				else{
						if (PromotionPGN != "" && PromotionPGN != null)
							disambiguation = strNotationsX[ch.getPresentIndexX()];
						}
			}
				
			String chess_moving_x = strNotationsX[x];
			String chess_moving_y = strNotationsY[7-y];
			
			if(PromotionPGN != "" && PromotionPGN != null){// pawn promotion
				PGN.append(" " + moveNumber + disambiguation + captureMark + chess_moving_x + chess_moving_y + PromotionPGN);
			}
			else{
				PGN.append(" " + moveNumber + ch.getStrType() + disambiguation + captureMark + chess_moving_x + chess_moving_y);
			}
		} // end of [REF_SPECIAL_MOVE_NONE]
		else if(specialmove == REF_SPECIAL_MOVE_KING_SIDE_CASTLING)
			PGN.append(" " + moveNumber + "O-O");
		else
			PGN.append(" " + moveNumber + "O-O-O");
	}
	
	/**
	 * Promotion in place: the piece keeps its slot so sprites, stacks and arrays stay aligned.
	 * getStrType is read after setType, so PGN gets the new letter. Sound index type - 1 maps
	 * types 1-4, knight to queen.
	 */
	public void changePiece(ChessPiece p, int type){
		if(p != null){
			p.setType(type);
			boolean iswhite = p.isWhite();
			int piece_number = p.getNumber();
			if(isEnablePGN){
				PromotionPGN = "=" + p.getStrType();
			}
			
			if(iswhite){
				whitePieceRender[piece_number].setdata(0, iswhite ? 0 : 1);
				whitePieceRender[piece_number].setdata(1, type);
			}else{
				blackPieceRender[piece_number].setdata(0, iswhite ? 0 : 1);
				blackPieceRender[piece_number].setdata(1, type);
			}		

			if(!isSoundSkip) {
				if (type > 0 && type < 5)
					Assets.playSound(Assets.soundPromotion[type - 1]);
				if (RenderGameRuleListener != null)
					RenderGameRuleListener.onCompleted(DEF_GAME_RULE_PROMOTION);
			}
		}
	}

	/**
	 * Only drops the reference to the selected stack; the stack contents stay in
	 * piecePositionStack.
	 */
	public void clearSelectPiece(){
		StuckPiece = null;
		selectPiece = null;
		selectPiecePositioningStack = null;
	}

	/**
	 * Tick sounds fire once as my clock crosses each whole second from 6 down to 1, for example
	 * 5.02 to 4.98 crosses 5, louder for the last three. The opponent's clock is fed 0.96 of the
	 * elapsed time. This method checks the saved sound setting, not isSoundSkip.
	 */
	public void consumeTime(float time_in_second) {
		float pt = 0.0f;
		
		if (me != null) {
			pt = me.fTimeLeft;
			me.update(bTurnOnWhite, time_in_second);
			if (!GameActivity.mSaveGame.soundDisabled) {
				if (pt > 6.0f && me.fTimeLeft < 6.0f) Assets.playSound(Assets.soundTick, 0.5f);	
				if (pt > 5.0f && me.fTimeLeft < 5.0f) Assets.playSound(Assets.soundTick, 0.5f);
				if (pt > 4.0f && me.fTimeLeft < 4.0f) Assets.playSound(Assets.soundTick, 0.5f);
				if (pt > 3.0f && me.fTimeLeft < 3.0f) Assets.playSound(Assets.soundTick, 1.0f);
				if (pt > 2.0f && me.fTimeLeft < 2.0f) Assets.playSound(Assets.soundTick, 1.0f);
				if (pt > 1.0f && me.fTimeLeft < 1.0f) Assets.playSound(Assets.soundTick, 1.0f);
			}
		}
		if (opp != null) 
			opp.update(bTurnOnWhite, time_in_second * 0.96f);
	}

	/**
	 * Returns null for an index outside the array.
	 */
	public ChessPiece getBlackPiece(int i){
		if(i < 0 || i >= blackPiece.length)
			return null;
		
		return blackPiece[i];
	}

	public PieceSprite getBlackPieceRender(int i){
		if(i < 0 || i >= blackPieceRender.length)
			return null;
		
		return blackPieceRender[i];
	}

	public MoveAnimator[] getCastlingMoveRender() {
		return CastlingMoveRender;
	}

	public PieceSprite getDiePieceRender(){
		return diePieceRender;
	}

	public ChessPiece getLastMovePiece() {
		return LastMovePiece;
	}

	public MoveAnimator getMovePieceRender(int i){
		if(i < 0 || i >= MoveRender.length)
			return null;
		
		return MoveRender[i];
	}
	
	/**
	 * Resolves a slot number to the white or black piece; null when out of range.
	 */
	public ChessPiece getNumberPiece(boolean iswhite, int num){
		if(iswhite)
			return getWhitePiece(num);
		else
			return getBlackPiece(num);
	}

	public ChessPiece getSelectPiece() {
		return selectPiece;
	}

	public PositionStack getSelectPositioningStack() {
		return selectPiecePositioningStack;
	}

	public ChessPiece getStuckPiece() {
		return StuckPiece;
	}
	
	public Tile getTile(int x, int y) {
		return board.getTile(x, y);
	}

	public float getTileHeight(){
		return board.getTileHeight();
	}

	public float getTileWidth(){
		return board.getTileWidth();
	}

	public int getTotalPieceMoveCount() {
		return totalPieceMoveCount;
	}

	public ChessPiece getWhitePiece(int i){
		if(i < 0 || i >= whitePiece.length)
			return null;
		
		return whitePiece[i];
	}

	public PieceSprite getWhitePieceRender(int i) {
		if(i < 0 || i >= whitePieceRender.length)
			return null;
		
		return whitePieceRender[i];
	}

	/**
	 * x and y are passed to the packed overload as position and pieceInfo, with animation off.
	 */
	public int iPutStone(int x, int y, boolean isSoundSkip){
		return iPutStone(x, y, isSoundSkip, false);
	}
	
	/**
	 * Configures players and mode and clears game state; pieces are placed by PrepareGame.
	 */
	public void init(boolean onlineMode, boolean meWhite, int iTurnIncreaseTime){
		GameClear();
		this.iTurnIncreaseTime = iTurnIncreaseTime;
		bOnlineMode = onlineMode;
		me.setPlayer(meWhite);
		opp.setPlayer(!meWhite);
		bTurnOnWhite = true;		
	}
	
	/**
	 * Slot 15 is the king on both sides.
	 */
	public boolean areBothKingsActive(){
		return (whitePiece[15].isActivate() && blackPiece[15].isActivate());
	}

	/**
	 * A real, non-castling move without animation or end-of-game checks.
	 */
	public void movePiece(int destinationX, int destinationY, ChessPiece wanted){
		movePiece(destinationX, destinationY, wanted, false, false);
	}
	

	/**
	 * Validates a move received for p: recomputes p's legal stack, then returns 0 if (x, y) is in
	 * it, -1 for a null piece, -2 for a bad number, -3 when the square is not legal. It overwrites
	 * the shared stack for p's slot.
	 */
	public int oppMoveMessageZerodefectCheck(ChessPiece p, int x, int y){
		
		if(p == null)
			return -1;
		
		positioningStackCensorship(p);
		
		final int num = p.getNumber();
		
		if(num < 0 || num > DEF_PIECES_SIZE)
			return -2;
		
		final PositionStack check = piecePositionStack[num];
		final int size = check.getSize();
		
		for(int i=0;i<size;i++){
			Position pos = check.getPosition(i);

			if(pos == null)
				continue;

			if(pos.getFirst() == x && pos.getSecond() == y){
				return 0;
			}      
		}

	    return -3;
	}
	
	/**
	 * Legality filter for one piece. It snapshots pieces and tiles and takes the pseudo-legal
	 * squares from board.SearchBoard. Each square is played virtually with movePiece and dropped
	 * if any enemy then attacks p's king. Everything is restored before the next square. The early
	 * returns leave the previous stack untouched.
	 */
	public void positioningStackCensorship(ChessPiece p){
		if(p == null || !p.isActivate() || !p.isActivate())
			return;
		
		final int num = p.getNumber();
		
		if(num < 0 || num > DEF_PIECES_SIZE)
			return;
		
		final ChessPiece[] enemy = (p.isWhite() ? blackPiece : whitePiece);
		
		if(enemy == null)
			return;
		
		// Backup 
		setPieceToBackUpPiece();
		board.setTileToBackUpTile();
		
		final Tile t = board.getTile(p.getPresentIndexX(), p.getPresentIndexY() );
		final Tile vt = board.getVirtualTile(p.getPresentIndexX(), p.getPresentIndexY() );
		
		if(t == null || vt == null)
			return;
		
		//Prepare to SearchBoard
		backup_virtualMovePiece.copyPiece(p);
		// The backup of p is taken here because every virtual move below sets p's state to
		// STATE_NONE.
		board.SearchBoard(t, isCheck);

		{
			final PositionStack ps = piecePositionStack[num];
			
			if(ps == null)
				return;
			
			ps.clear();
			ps.appendPositions(board.giveToSelectPiecePositioningStack(p.getType()));
			
			int size = piecePositionStack[num].getSize();
			for(int i=0;i<size;i++){
				
				Position pt = piecePositionStack[num].getPosition(i);
				
				if(pt == null)
					continue;
				
				int x = pt.getFirst();
				int y = pt.getSecond();

				final Tile tt = board.getTile(x, y);
				final Tile tVirtual = board.getVirtualTile(x, y);
				
				if(tt == null)
					continue;
				
				final boolean iswhite = tt.getHavePieceisWhite();
				final int havePieceIndex = tt.getHavePieceNumber();
				
				ChessPiece target = null;
				ChessPiece backup_target = null;
				
				// The piece on the target square is looked up before the virtual move, so it can
				// be reactivated from its backup after a trial capture.
				if(havePieceIndex >= 0 && havePieceIndex < DEF_PIECES_SIZE){
					
					target = (iswhite ? whitePiece[havePieceIndex] : blackPiece[havePieceIndex]);
					backup_target = (iswhite ? backup_whitePiece[havePieceIndex] : backup_blackPiece[havePieceIndex]);
					
				}
				
				//Prepare to VirtualKingAttack
				movePiece(x, y, p, true, false);
				
				if(VirtualKingAttack(enemy)){
					// remove clears slot i in place without shifting the others, so every entry is
					// tried; sort packs the stack afterwards.
					piecePositionStack[num].remove(i);
				}
				
				if(target != null)
					target.copyPiece(backup_target);
				
				p.copyPiece(backup_virtualMovePiece);

				tt.tilecopy(tVirtual);
				t.tilecopy(vt);
				
				// A trial pawn move can clear an en passant victim on row 3 or 4 and add or remove
				// markers on rows 2 and 5, so all pawn slots and those four rows are restored.
				if(p.getType() == ChessPiece.TYPE_PAWN){
					for(int off=0;off<8;off++){
						// pawn's en passant = board tile
						whitePiece[off].copyPiece(backup_whitePiece[off]);
						blackPiece[off].copyPiece(backup_blackPiece[off]);
						
						board.getTile(off, 2).tilecopy(board.getVirtualTile(off, 2));
						board.getTile(off, 3).tilecopy(board.getVirtualTile(off, 3));
						board.getTile(off, 4).tilecopy(board.getVirtualTile(off, 4));
						board.getTile(off, 5).tilecopy(board.getVirtualTile(off, 5));
					}
				}else if(p.getType() == ChessPiece.TYPE_KING){
					//king's castling = rook piece
					if(p.isWhite()){
						whitePiece[12].copyPiece(backup_whitePiece[12]);
						whitePiece[13].copyPiece(backup_whitePiece[13]);
					}else{
						blackPiece[12].copyPiece(backup_blackPiece[12]);
						blackPiece[13].copyPiece(backup_blackPiece[13]);
					}
					
					for(int off=0;off<8;off++){
						//rook's castling = board tile
						
						board.getTile(off, 7).tilecopy(board.getVirtualTile(off, 7));
						board.getTile(off, 0).tilecopy(board.getVirtualTile(off, 0));
					}
				}
			}
			
			// Sorting compacts the slots left empty by remove before castling squares are checked.
			piecePositionStack[num].sort();
			EnabledCastling(p);
		}
	}
	
	/**
	 * Hides sprites of captured pieces at once; update calls this when animation is off.
	 */
	public void renderUpdate(){
		for(int i=0;i<DEF_PIECES_SIZE;i++){
			if(whitePiece != null)
				if(whitePiece[i] != null)
					if(!whitePiece[i].isActivate())
							whitePieceRender[i].clear();
			
			if(blackPiece != null)
				if(blackPiece[i] != null)
					if(!blackPiece[i].isActivate())
							blackPieceRender[i].clear();
		}
	}

	/**
	 * Chooses the mover's animator: 0 for white, 1 for black.
	 */
	public void requestRenderMove(int destinationX, int destinationY, ChessPiece wanted){
		if(wanted == null)
			return;
		
		requestRenderMove(destinationX, destinationY, wanted, MoveRender[ ((wanted.isWhite() ? 0 : 1)) ]);
	}

	public void resetSize(float fScreenWidth, float fScreenHeight) {
		if(board != null) {
			board.resetSize(fScreenWidth, fScreenHeight);
		}
	}

	public void setRenderGameRuleListener(CompletionListener listener) {
		RenderGameRuleListener = listener;
	}	

	public void setRenderSelectPieceListener(CompletionListener listener) {
		RenderSelectPieceListener = listener;
	}	
	
	/**
	 * Acts for the side to move.
	 */
	public int touchBoard(int pos_x, int pos_y){
		return touchBoard(pos_x, pos_y, bTurnOnWhite);
	}
	
	/**
	 * Two-tap selection: the first tap on an own active piece selects it and exposes its legal
	 * stack. Tapping it again deselects it. Tapping one of its legal squares returns RET_OK, and
	 * the caller then plays the move. Every other case returns RET_NOTAVAILABLE. In online mode
	 * only my colour's taps are accepted.
	 */
	public int touchBoard(int pos_x, int pos_y, boolean side){
		if(me == null) 
			return RET_NOTAVAILABLE;
		
		if(isShowOfferDrawUI){
			clearSelectPiece();
			return RET_NOTAVAILABLE;
		}
		
		if(bOnlineMode){
			if(side != me.bIsWhite)
				return RET_NOTAVAILABLE;
		}
		
		final Tile t = board.getTile(pos_x, pos_y);
		
		if(t != null){
			final int num = t.getHavePieceNumber();
			final boolean iswhite = t.getHavePieceisWhite();
			
			ChessPiece pickup = null;
			
			if(iswhite){ // white
				if(side == iswhite && (num >= 0 && num < whitePiece.length))
					if(whitePiece[num].isActivate())
						pickup = whitePiece[num];
			}else{ // black
				if(!iswhite && side == iswhite && (num >= 0 && num < whitePiece.length)){
					if(blackPiece[num].isActivate()){
						pickup = blackPiece[num];
					}
				}
			}
			
			// A legal square returns RET_OK even when it holds an enemy piece; a tap elsewhere
			// drops the old selection and may select the tapped piece instead.
			if(selectPiece != null) {
				if(selectPiece.equals(pickup)) {
					clearSelectPiece();
					return RET_NOTAVAILABLE;
				}
				else if(!selectPiece.equals(pickup) && selectMovePosition(pos_x, pos_y)){				
					return RET_OK;
				}
				else
					clearSelectPiece();
			}				
			
			if(pickup != null){
				// An en passant marker carries the passing pawn's colour and number, so it could
				// look like a pickable pawn; such a tap is refused when the marker's colour
				// matches the side to move.
				if(pickup.getType() == ChessPiece.TYPE_PAWN){
					if(t.getTileState() == Tile.TILE_EN_PASSANT){
						if(bTurnOnWhite == t.getHavePieceisWhite()) {
							clearSelectPiece();
							return RET_NOTAVAILABLE;
						}
					}
				}
				
				selectPiece = pickup;
				if(selectPiece.getNumber() >= 0 && selectPiece.getNumber() < DEF_PIECES_SIZE){
					selectPiecePositioningStack = piecePositionStack[selectPiece.getNumber()];

					if(RenderSelectPieceListener != null)
						RenderSelectPieceListener.onCompleted(selectPiece.isWhite() ? 0 : 1);

					// A piece with no legal destination is not selected; it is reported through
					// getStuckPiece.
					if(selectPiecePositioningStack == null){
						clearSelectPiece();
						StuckPiece = pickup; // piece without a position stack
					}else{
						if(selectPiecePositioningStack.getSize() <= 0) {
							clearSelectPiece();
							StuckPiece = pickup; // piece has no movable position
						}
					}
				}
			}
		}
			
		return RET_NOTAVAILABLE;
	}

	/**
	 * Credits the increment and flips the turn. Online, both players' states get the call;
	 * offline, only the player whose colour is moving is credited.
	 */
	public void turnChange(){
		if (bOnlineMode) {
			if (me != null) {
				me.increaseTime(bTurnOnWhite, iTurnIncreaseTime);
				opp.increaseTime(bTurnOnWhite, iTurnIncreaseTime);
			}
		}
		else {
			if (me != null && opp != null) {
				if (bTurnOnWhite == me.bIsWhite)
					me.increaseTime(bTurnOnWhite, iTurnIncreaseTime);
				else	opp.increaseTime(bTurnOnWhite, iTurnIncreaseTime);
			}
		}
		bTurnOnWhite = !bTurnOnWhite;
	}

	/**
	 * Advances both colours' move and castling animations, drops the captured sprite once it has
	 * finished, and without animation hides captured sprites immediately.
	 */
	public void update(float dt){
		for(int i=0;i<MoveRender.length;i++){
			if(MoveRender[i] != null)
				traceMoveRenderUpdata(MoveRender[i], dt);
			
			if(CastlingMoveRender[i] != null)
				traceMoveRenderUpdata(CastlingMoveRender[i], dt);
		}
		
		if(diePieceRender != null)
			if(!diePieceRender.isActivate() && !diePieceRender.isShowing())
				diePieceRender = null;
		
		if (!isPieceAnimation)
			renderUpdate();
	}
	
	/**
	 * Decodes a packed move: position = destX*8 + destY, pieceInfo = pieceType*16 + pieceNumber.
	 * For example, position 37 gives 4 and 5, and pieceInfo 19 gives type 1 and piece number 3.
	 * The piece is taken from the side whose turn it is, so replays must feed moves in turn order.
	 */
	public int iPutStone(int position, int pieceInfo, boolean isLoad, boolean isPieceAnimation) {
		final int destX = position / 8;
		final int destY = position % 8;
		final int pieceType = pieceInfo / 16;
		final int pieceNumber =  pieceInfo % 16;
		// destY (position % 8) is used as the destination row, while pieceType (pieceInfo / 16)
		// becomes the promotion type passed as promotionType.
		return iPutStone(destX, destY, pieceType, this.getNumberPiece(bTurnOnWhite, pieceNumber), isLoad, isPieceAnimation);
	}
	
	/**
	 * Moves wanted onto the destination. When isVirtual is set, only tiles and piece state change,
	 * so the legality search can trial a move. isCastlingRook marks the rook half of castling,
	 * which is not written to PGN or notation and does not count as a move.
	 */
	public void movePiece(int destinationX, int destinationY, ChessPiece wanted, boolean isVirtual, boolean isCastlingRook){
		
		if(wanted == null)
			return;
		
		// The source tile comes from the piece's present index, which virtual moves never change.
		final Tile wanted_tile = board.getTile(wanted.getPresentIndexX(), wanted.getPresentIndexY());
		final Tile destination_tile = board.getTile(destinationX, destinationY);
		
		if(wanted_tile == null || destination_tile == null)
			return;
		
		// Only real moves detach the sprite from the origin tile; it is attached to the
		// destination further down.
		if(!isVirtual){
			wanted_tile.setPieceRender(null);
		}
		
		// Runs while the origin still holds the piece; castling moves the rook through a nested
		// movePiece call before the king is placed.
		final int speicalType = specialMove(wanted, wanted_tile, destination_tile, isVirtual);
		
		wanted_tile.clear();
		
		// The capture check has to come after the special move. That way an en passant marker tile
		// (state 3) is resolved and the captured pawn is removed. The castling rook's move
		// (isCastlingRook) counts no ply of its own toward the fifty-move rule: the king's move
		// counts it.
		final boolean whetherKillingPiece = killPiece(destination_tile, wanted, isVirtual || isCastlingRook);
		// isCastlingRook: move belonging to castling (rook), not recorded separately
		if(!isVirtual && (isCastlingRook) == false)
			addMoveToPGN(destinationX, destinationY, wanted, whetherKillingPiece, speicalType );
		
		
		// STATE_NONE marks the piece as having moved, which later blocks castling; virtual moves
		// set it too and positioningStackCensorship restores it from the backup.
		wanted.setState(ChessPiece.STATE_NONE);
		destination_tile.setPieceToTile(wanted.getType(), wanted.getNumber(), wanted.isWhite(), wanted.getState());
		
		final int piece_number;
		
		// Only real moves update indices, the last-move marker, sprites, counters and the notation
		// record.
		if(!isVirtual){
			wanted.setPreviousPositionIndex(wanted.getPresentIndexX(), wanted.getPresentIndexY());
			wanted.setPresentPositionIndex(destinationX, destinationY);
			piece_number = wanted.getNumber();
			LastMovePiece = wanted;
			PieceSprite s = null;
			
			if(piece_number >= 0 && piece_number < DEF_PIECES_SIZE)
				s = (wanted.isWhite() ? whitePieceRender[piece_number] : blackPieceRender[piece_number]);
			
			destination_tile.setPieceRender(s);
			
			// Done after killPiece, which may have counted the pawn move as a quiet ply.
			if(wanted.getType() == ChessPiece.TYPE_PAWN)
				FiftyMoveRuleCount = 0;
			
			// The castling rook is not a ply of its own, so it is neither recorded nor counted.
			if(!isCastlingRook){
				if(notation != null){
					notation.pushMoveData(totalPieceMoveCount, destinationX, destinationY, wanted.getNumber(), wanted.getType());
				} 
				totalPieceMoveCount++;
			}
		}
	}
	
	/**
	 * Called after movePiece, so the piece's present index is already the destination. The sprite
	 * jumps to the target at once, and the animator, when used, glides from the sprite's old
	 * coordinates to the new ones.
	 */
	public void requestRenderMove(int destinationX, int destinationY, ChessPiece wanted, MoveAnimator animator){
		if(wanted == null)
			return;
		
		final Tile t = board.getTile(destinationX, destinationY);
		
		if(t == null)
			return;
			
		float move_x = t.getX();
		float move_y = t.getY();
		
		final boolean iswhite = wanted.isWhite();
		final int type = wanted.getType();
		final int index = wanted.getNumber();
	    final int x = wanted.getPresentIndexX();
	    final int y = wanted.getPresentIndexY();
	    float render_x = 0.0f;
	    float render_y = 0.0f;
		if(index >= 0 && index < DEF_PIECES_SIZE){
			if(iswhite && whitePieceRender != null && whitePieceRender[index] != null){
				render_x = whitePieceRender[index].getX();
				render_y = whitePieceRender[index].getY();
				whitePieceRender[index].setPosition(move_x, move_y, x, y);
			}
			else if(!iswhite && blackPieceRender != null && blackPieceRender[index] != null){
				render_x = blackPieceRender[index].getX();
				render_y = blackPieceRender[index].getY();
				blackPieceRender[index].setPosition(move_x, move_y, x, y);
			}
		}
		// Animation move request
		if(isPieceAnimation && animator != null){
			animator.requestMove(render_x, render_y, move_x, move_y);
			animator.setdata(0, iswhite ? 0 : 1);
			animator.setdata(1, type);
			animator.setdata(2, index);
		}
	}// end requestRenderMove()
	
	public MoveAnimator[] getMovePieceRender() {
		return MoveRender;
	}

	/**
	 * Same as the full overload with animation on.
	 */
	public int iPutStone(int x, int y, int promotionType, ChessPiece p, boolean isLoad) {
		return iPutStone(x, y, promotionType, p, isLoad, true);
	}

	/**
	 * Applies one move for the side to move and then flips the turn unconditionally. isLoad
	 * silences sounds and skips end-of-game detection unless PGN is enabled, and animate sets
	 * whether moves animate for this and later moves.
	 */
	public int iPutStone(int x, int y, int promotionType, ChessPiece p, boolean isLoad, boolean animate) {
		if(p == null)
			return RET_NOTAVAILABLE;
		
		// Read before any promotion, so the comparison below is against the pawn type.
		final int piece_type = p.getType();

		// isPieceAnimation stays set for later moves until the next call changes it.
		isPieceAnimation = animate;
		
		isSoundSkip = isLoad;
		if (isEnablePGN == true) {
			PromotionPGN = "";
		}
		
		if(p.getType() == ChessPiece.TYPE_PAWN){
			// A pawn reaching row 0 or 7 promotes. If promotionType is still the pawn type (0), no
			// promotion choice has been made yet. In that case the promotion UI is shown and the
			// move is deferred without flipping the turn.
			if(y == 0 || y == 7){ // pawn promotion
				if(promotionType == piece_type) {
					PreparePromotion(p, x, y);					
					
					return RET_NOTAVAILABLE;
				}
				else {
					changePiece(p, promotionType);
				}
			}
		}
		// The result checks run after the move so they see the new board. When loading without
		// PGN, CheckMate is skipped and the legal stacks are not recomputed for the next side.
		movePiece(x, y, p);
		requestRenderMove(x, y, p);
		int eventStatus;
		if (!isLoad) {
			eventStatus = CheckMate(p);
		} else {
			if (isEnablePGN == true) {
				CheckMate(p);
			}
			eventStatus = RET_NOTAVAILABLE;
		}

		// Repetition, fifty-move and insufficient-material checks run after any result except a
		// mate (of either colour) and stalemate. A later draw status overrides a check result.
		if(eventStatus != RET_WHITE_CHECK_MATE && eventStatus != RET_BLACK_CHECK_MATE && eventStatus!= RET_STALE_MATE){
			// Repetition is tested first, so when several draws hold at once, repetition is
			// reported before the fifty-move rule, which is reported before insufficient material.
			// The repetition map is updated on every move, loads included.
			int status = updateAndCheckThreefoldRepetitonMap() ;
			if(status == RET_OK){
				status = CheckFiftyMove();
				if(status == RET_OK){
					status = CheckImpossaibilityCheckMate();
					if(status == RET_OK);
					else eventStatus = status;
				}else eventStatus = status;
			}else{
				eventStatus = status;
			}					
		}

		// Both players' states are offered the increment before the turn flips, and isSoundSkip is
		// reset so later calls play sound again.
		me.increaseTime(bTurnOnWhite, iTurnIncreaseTime);
		opp.increaseTime(bTurnOnWhite, iTurnIncreaseTime);
		bTurnOnWhite = !bTurnOnWhite;
		isSoundSkip = false;

		return eventStatus;
	}
}
