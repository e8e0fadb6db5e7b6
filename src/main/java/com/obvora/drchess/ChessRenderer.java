/*
 * Draws the chess scene with OpenGL ES through a sprite batcher and runs the timed effects layered
 * on it: the background and coordinate labels, board pieces, last-move and reachable-square
 * markers, pieces mid-move or mid-castle, result banners, rule notices, and the promotion and
 * offer-draw panels. Board state comes from the ChessGame given to the constructor. Its two
 * listeners and startGameAnimation set the effect flags. ChessAnimationProcess is meant to run
 * each frame with the elapsed time to advance the fades, slides and banner timeouts before the
 * render methods read them. ChessRender refills the move and castling slot arrays before it draws
 * board pieces, so drawPiece can skip a piece that an animator is already drawing.
 */
package com.obvora.drchess;

import android.content.res.Resources;

import com.obvora.drchess.tool.ScreenPad;
import com.obvora.framework.impl.Game;

import graphics.GLText;
import graphics.SpriteBatcher;

import javax.microedition.khronos.opengles.GL10;

public class ChessRenderer {
	
	// Draw image such as game ui/pieces
	private SpriteBatcher batcher; 
	// Set the chess board what to draw
	private ChessGame board;
	
	/**
	 * Scale factors applied to sprites and to text offsets. Pieces use ratioWidth on both axes, so
	 * they stay square whatever the height ratio is. resetSize replaces both values.
	 */
	private float ratioWidth;
	private float ratioHeight;
	
	/**
	 * Each of the six arrays has two slots, refilled every frame by ChessRender from animators 0
	 * and 1. drawPiece reads a slot by the piece's affiliation index to decide whether to skip
	 * that piece.
	 */
	private int[] MoveObjAffiliation;
	private int[] MoveObjType;
	private int[] MoveObjNumber;
	private int[] CastlingObjAffiliation;
	private int[] CastlingObjType;
	private int[] CastlingObjNumber;

	// For drawing text(coordinate or ui message)
	private GLText gltext;
	
	/**
	 * Holds Game.GameTime from the last startGameAnimation case that ran. Every banner flag shares
	 * this one timer and expires 2.5 time units after it.
	 */
	private float ShowChessStateTimer; // Show the game state(check, checkmate etc.)
	/**
	 * Banner flags. GameJudgmentAnimation and ChessRender test them in the same priority order:
	 * checkmate, check, stalemate, fifty-move, threefold, impossibility. Only the first set flag
	 * is drawn or timed out in a given frame.
	 */
	private boolean isCheck;
	private boolean isCheckMate;
	private boolean isStaleMate;
	private boolean isFiftyMove;
	private boolean isThreeFoldRepetition;
	private boolean isImpossaibilityCheckMate;
		
	// Show game rule ui(if game rule is activated)
	private int GameRuleStateCode;
	/**
	 * Time accumulated by GameRuleUIRender since the notice started. The notice's slide position
	 * is derived from it.
	 */
	private float GameRuleUiShift; // Ui movement for rule changed
	
	// Show promotion ui
	private float PromotionUiShiftY;
	
	// Show offer draw ui
	private float OfferDrawUiShiftY; 
	
	// Show the selected piece size when is placed down
	private boolean isSelectPieceAnimation;
	/**
	 * Extra scale added to ratioWidth for the selected or stuck piece. It ranges from 0 to 0.3.
	 */
	private float SelectPieceSize;
	
	// Show the possible position from selected piece
	private int SelectPiecePositioningRenderAlphaState;
	/**
	 * Pulses between DEF_ALPHA_MIN and DEF_ALPHA_MAX while a piece is selected, with the direction
	 * held in SelectPiecePositioningRenderAlphaState.
	 */
	private float SelectPiecePositioningRenderAlpha;
	
	private final int DEF_ALPHA_STATE_NONE = -1;
	private final int DEF_ALPHA_STATE_DECREASE = 1;
	private final int DEF_ALPHA_STATE_INCREASE = 2;
	private final float DEF_ALPHA_MAX = 0.8f;
	private final float DEF_ALPHA_MIN = 0.1f;
		
	/**
	 * Side that the last check or checkmate code named. ChessRender combines it with the board
	 * orientation to choose a 0 or 180 rotation for the banner.
	 */
	private boolean RenderIsWhite;
	
	public ChessRenderer(float ratioWidth, float ratioHeight, SpriteBatcher spriteBatcher,
			ChessGame chessboard, GLText glText) {
		
		batcher = spriteBatcher;
		board = chessboard;		
		gltext = glText;
		
		MoveObjAffiliation = new int[2];
		MoveObjType = new int[2];
		MoveObjNumber = new int[2];
		CastlingObjAffiliation = new int[2];
		CastlingObjType = new int[2];
		CastlingObjNumber = new int[2];
		
		this.ratioWidth = ratioWidth;
		this.ratioHeight = ratioHeight;
				
		// The result value is ignored. Each selection restarts the grow pulse and plays a click at
		// volume 0.25.
		chessboard.setRenderSelectPieceListener(new ChessGame.CompletionListener () {

			@Override
			public void onCompleted(int result) {
				isSelectPieceAnimation = true;
				Assets.playSound(Assets.soundClick, 0.25f);
				
			}
			
		});
		
		chessboard.setRenderGameRuleListener(new ChessGame.CompletionListener () {

			@Override
			public void onCompleted(int GameRule) {
				// Only codes 1 to 3 are accepted, and resetting the shift restarts the slide-in.
				// Any other value leaves the current notice running unchanged.
				if(GameRule > 0 && GameRule < 4) {
					GameRuleStateCode = GameRule;
					GameRuleUiShift = 0;
				}
				
			}
			
		});
		
		// Runs after the listeners are registered to put every timer, offset and flag in its
		// hidden or idle starting state.
		clear();
	}
	
	public void clear() {
	
		// Clears all banners and the rule notice. The two lines after it reset the rule fields
		// again. RenderIsWhite is not reset here.
		Clear_GameStateFont();
		ShowChessStateTimer = 0;
		GameRuleStateCode = -1;
		GameRuleUiShift = 0;
		// 500 is the hidden offset for both panels, so neither slides in until its board flag
		// turns on.
		PromotionUiShiftY = 500;
		OfferDrawUiShiftY = 500;
		
		SelectPiecePositioningRenderAlpha = DEF_ALPHA_MIN;
		SelectPiecePositioningRenderAlphaState = DEF_ALPHA_STATE_INCREASE;
		isSelectPieceAnimation = false;
		SelectPieceSize = 0;
	}
	
	public void resetSize(float widthRatio, float heightRatio) {
		ratioWidth = widthRatio;
		ratioHeight = heightRatio;
	}
	
	/**
	 * Only the highest-priority set flag is timed out in each frame. Lower flags wait until it
	 * clears. Because they share ShowChessStateTimer, a waiting flag whose time has already passed
	 * clears on the very next frame.
	 */
	private void GameJudgmentAnimation() {
		
		if(isCheckMate) {
			if(Game.GameTime - ShowChessStateTimer >= 2.5f) {
				isCheckMate = false;
			}
		}
		else if(isCheck) {
			if(Game.GameTime - ShowChessStateTimer >= 2.5f) {
				isCheck = false;
			}
		}
		else if(isStaleMate) {
			if(Game.GameTime - ShowChessStateTimer >= 2.5f) {
				isStaleMate = false;
			}
		}
		else if(isFiftyMove) {
			if(Game.GameTime - ShowChessStateTimer >= 2.5f) {
				isFiftyMove = false;
			}
		}
		else if(isThreeFoldRepetition) {
			if(Game.GameTime - ShowChessStateTimer >= 2.5f) {
				isThreeFoldRepetition = false;
			}
		}
		else if(isImpossaibilityCheckMate) {
			if(Game.GameTime - ShowChessStateTimer >= 2.5f) {
				isImpossaibilityCheckMate = false;
			}
		}
	}
	
	private void SelectPieceAnimation(float deltaTime) {
		// Scaling by 7 makes the pulse quick. Growing from 0 to the 0.3 cap takes about 0.3 / 7 ≈
		// 0.043 time units, and shrinking back takes the same.
		deltaTime *= 7;
		if(isSelectPieceAnimation) {
			SelectPieceSize += deltaTime;
			if(SelectPieceSize > 0.3f) {
				isSelectPieceAnimation = false;
				SelectPieceSize = 0.3f;
			}
		}
		else {
			SelectPieceSize -= deltaTime;
			if(SelectPieceSize < 0) {
				SelectPieceSize = 0;
			}
		}
	}
	
	/**
	 * Once a piece is selected, alpha moves at 1 unit per time unit. Each leg from 0.1 to 0.8
	 * takes 0.7, so a full cycle takes about 1.4.
	 */
	private void SelectPiecePositioningAnimation(float deltaTime) {
		
		// if piece isn't selected
		if(board.getSelectPiece() == null) {
			// Deselecting parks the state at NONE. The next selection therefore always starts
			// fading up from the minimum instead of resuming midway.
			SelectPiecePositioningRenderAlpha = DEF_ALPHA_MIN;
			SelectPiecePositioningRenderAlphaState = DEF_ALPHA_STATE_NONE;
			return;
		}
		
		if(SelectPiecePositioningRenderAlphaState == DEF_ALPHA_STATE_NONE) {
			// Set alpha is from min to max
			SelectPiecePositioningRenderAlpha = DEF_ALPHA_MIN;
			SelectPiecePositioningRenderAlphaState = DEF_ALPHA_STATE_INCREASE;
		}

		if(SelectPiecePositioningRenderAlphaState == DEF_ALPHA_STATE_DECREASE) {
			SelectPiecePositioningRenderAlpha -= deltaTime;
		} else {
			SelectPiecePositioningRenderAlpha += deltaTime;
		}
		
		// Clamping at each bound and then flipping direction keeps alpha inside [0.1, 0.8] even
		// when a large deltaTime overshoots.
		if(SelectPiecePositioningRenderAlpha >= DEF_ALPHA_MAX) {
			SelectPiecePositioningRenderAlpha = DEF_ALPHA_MAX;
			SelectPiecePositioningRenderAlphaState = DEF_ALPHA_STATE_DECREASE;
		}

		else if(SelectPiecePositioningRenderAlpha <= DEF_ALPHA_MIN) {
			SelectPiecePositioningRenderAlpha = DEF_ALPHA_MIN;
			SelectPiecePositioningRenderAlphaState = DEF_ALPHA_STATE_INCREASE;
		}
	}
	
	private void UiAppearanceAnimation(float deltaTime) {
		// if promotion ui is appeared
		if(board.isShowPromotion) {
			if(PromotionUiShiftY > 0) {
				// Exponential ease: each frame removes the fraction deltaTime * 6 of the remaining
				// offset. At deltaTime 1/60 that is 10%, so 500 goes to 450 and then 405. Because
				// the value only approaches 0, it snaps to 0 at 1 or below. A frame with deltaTime
				// of 1/6 or more overshoots past 0 and is snapped as well.
				PromotionUiShiftY -= PromotionUiShiftY * deltaTime * 6;
				
				if(PromotionUiShiftY <= 1) 
					PromotionUiShiftY = 0;
			}
		}
		else {
			if(PromotionUiShiftY < 500) {
				// Mirror of the slide-in, easing toward 500. It snaps at 499 because it would
				// otherwise never reach exactly 500.
				PromotionUiShiftY += (500 - PromotionUiShiftY) * deltaTime * 6;
				
				if(PromotionUiShiftY >= 499)
					PromotionUiShiftY = 500;
			}
		}
		
		// If offer draw ui shown
		if(board.isShowOfferDrawUI) {
			// Same easing as the promotion panel, driven by board.isShowOfferDrawUI.
			if(OfferDrawUiShiftY > 0) {
				OfferDrawUiShiftY -= (OfferDrawUiShiftY) * deltaTime * 6;
				
				if(OfferDrawUiShiftY <= 1) {
					OfferDrawUiShiftY = 0;
				}
			}
		}
		// If offer draw ui hided
		else {
			if(OfferDrawUiShiftY < 500) {
				OfferDrawUiShiftY += (500 - OfferDrawUiShiftY) * deltaTime * 6;
				
				if(OfferDrawUiShiftY >= 499) {
					OfferDrawUiShiftY = 500;
				}				
			}
		}		
	}
	
	/**
	 * Runs the four effects in turn. None of them reads another's output, so their order does not
	 * change the result.
	 */
	public void ChessAnimationProcess(float deltaTime) {
		
		SelectPiecePositioningAnimation(deltaTime);
		
		UiAppearanceAnimation(deltaTime);
		
		GameJudgmentAnimation();
		
		SelectPieceAnimation(deltaTime);
		
	}
	
	/**
	 * Fills the backdrop with eight copies of sprBoard[1] at x ±160 and ±480 and y ±200. Negative
	 * scales mirror the copies so their edges meet. The board sprite is then drawn over them at
	 * the center, scaled by the ratios.
	 */
	public void ChessBackGroundRender(GL10 gl, boolean isFlipRequested) {
		
		batcher.beginBatch(Assets.texBoard);
		
		batcher.drawSprite(480, 200, -1.0f, 1.0f, Assets.sprBoard[1]);
		batcher.drawSprite(-480, 200, Assets.sprBoard[1]);
		batcher.drawSprite(480, -200, -1.0f, -1.0f, Assets.sprBoard[1]);
		batcher.drawSprite(-480, -200, 1.0f, -1.0f, Assets.sprBoard[1]);
				
		batcher.drawSprite(160, 200, Assets.sprBoard[1]);		
		batcher.drawSprite(-160, 200, -1.0f, 1.0f, Assets.sprBoard[1]);
		batcher.drawSprite(160, -200, 1.0f, -1.0f, Assets.sprBoard[1]);
		batcher.drawSprite(-160, -200, -1.0f, -1.0f, Assets.sprBoard[1]);
		
		batcher.drawSprite(0, 0, ratioWidth, ratioHeight, Assets.sprBoard[0]);
		batcher.endBatch();
		
		if(isFlipRequested) {
			float TileWidth = board.getTileWidth();
			float TileHeight = board.getTileHeight();
			
			// Labels sit half a tile in from the board edge. For example, with ratioWidth 1 and a
			// tile width of 80, TextPosX = -(320 - 40) = -280.
			float TextWidth = TileWidth / 2;
			float TextHeight = TileHeight / 2;
			// Rounds to the nearest whole size. For example, a ratio of 1.2 gives 36.5, which
			// truncates to 36.
			int TextSize = (int)(30 * ratioWidth + 0.5f);
			
			float TextPosX = - (320 * ratioWidth - TextWidth);
			float TextPosY =  320 * ratioHeight - TextHeight;
			
			// Straight alpha blending lets the 0.3 alpha colour tint the text. After the loop, the
			// blend function and a white colour are restored so later batches are neither tinted
			// nor blended this way.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			for(int iIdx = 0; iIdx < 8; ++iIdx) {
				
				String XCoord;
				String YCoord;
				
				if(iIdx%2 == 0) // Set white coordinate
					gl.glColor4f(1, 1, 1, 0.3f);
				else // Set black coordinate
					gl.glColor4f(0, 0, 0, 0.3f);
				
				// When the board is flipped, the labels are taken from the opposite end of the
				// notation arrays so they still match the squares.
				if(board.isWhitePieceTop) { // Render Reverse Coordinate
					XCoord = board.strNotationsX[7-iIdx];
					YCoord = board.strNotationsY[7-iIdx];
				} else { // Render Normal Coordinate
					XCoord = board.strNotationsX[iIdx];
					YCoord = board.strNotationsY[iIdx];
				}
				
				// Files step right by one tile width along the top edge. Ranks step down by one
				// tile height along the left edge.
				gltext.draw(TextPosX + (ratioWidth * 40.0f) + (iIdx * TileWidth), TextPosY + (ratioHeight * 68.0f), XCoord, 10, TextSize);
				gltext.draw(TextPosX - (ratioWidth * 40.0f), TextPosY - (ratioHeight * 65.0f) - (iIdx * TileHeight), YCoord, 5, TextSize);
				
			}
			
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(1, 1, 1, 1);
		}
		
	}
	
	public void ChessRender(GL10 gl, boolean isFlipRequested) {
		
		if(gl == null) {
			return;
		}
		
		MoveAnimator[] MoveObj = board.getMovePieceRender();
		MoveAnimator[] CastlingObj = board.getCastlingMoveRender();
		
		ChessPiece MovePiece = board.getLastMovePiece();
		
		int pieceTypeIdx;
		
		// Selects the first index of sprPieces: 0 for the 2D set and 1 otherwise.
		if(GameActivity.mSaveGame.isPieceType2D) {
			pieceTypeIdx = 0;
		} else {
			pieceTypeIdx = 1;
		}
		
		// Resets both slots to -1 each frame so a finished animation no longer hides a board piece
		// in drawPiece. A slot is filled only when its animator exists and is showing.
		for(int iIdx = 0; iIdx < 2; ++iIdx) {
			
			MoveObjAffiliation[iIdx] = -1;
			MoveObjType[iIdx] = -1;
			MoveObjNumber[iIdx] = -1;
			CastlingObjAffiliation[iIdx] = -1;
			CastlingObjType[iIdx] = -1;
			CastlingObjNumber[iIdx]= -1;
			
			if(MoveObj != null) {
				if((MoveObj[iIdx] != null) && (MoveObj[iIdx].isShowing() )) {

					MoveObjAffiliation[iIdx] = MoveObj[iIdx].getElement(0);
					MoveObjType[iIdx] = MoveObj[iIdx].getElement(1);
					MoveObjNumber[iIdx] = MoveObj[iIdx].getElement(2);
				}
			}
			if(CastlingObj != null) {
				if((CastlingObj[iIdx] != null) && (CastlingObj[iIdx].isShowing() )) {
					
					CastlingObjAffiliation[iIdx] = CastlingObj[iIdx].getElement(0);
					CastlingObjType[iIdx] = CastlingObj[iIdx].getElement(1);
					CastlingObjNumber[iIdx] = CastlingObj[iIdx].getElement(2);
				}
			}
		}
		
		batcher.beginBatch(Assets.texPieces);
		
		// Render the light movement of last chess
		if(MoveObj != null) {
			// The from- and to-square highlight is drawn only when both move animators exist,
			// neither is still showing, and a last-moved piece is known. It therefore appears only
			// after a move animation has finished.
			if((MoveObj[0] == null) || (MoveObj[1] == null) || MoveObj[0].isShowing() || MoveObj[1].isShowing() || MovePiece == null) {}
			else {
			
				Tile beforeTile = board.getTile(MovePiece.getPreviousIndexX(), MovePiece.getPreviousIndexY());
				Tile afterTile = board.getTile(MovePiece.getPresentIndexX(), MovePiece.getPresentIndexY());
			
				if(beforeTile != null) {		
					batcher.drawSprite(beforeTile.getX(), beforeTile.getY(),
							ratioWidth, ratioHeight, Assets.sprPositionViewer);
				}
				if(afterTile != null) {				
					batcher.drawSprite(afterTile.getX(), afterTile.getY(),
							ratioWidth, ratioHeight, Assets.sprPositionViewer);
				}
				batcher.endBatch();
			}
		}
		
		// Draw order decides which sprite covers its neighbour when a piece grows past its tile.
		// The y loop runs from 7 down to 0 when white is on top and from 0 up to 7 otherwise.
		if(board.isWhitePieceTop) {
			for(int xIdx = 0; xIdx < 8; ++xIdx) {
				for(int yIdx = 7; yIdx >= 0; --yIdx) {
					
					pieceRender(xIdx, yIdx, gl);
					
				}
			}
		} else {
			for(int xIdx = 0; xIdx < 8; ++xIdx) {
				for(int yIdx = 0; yIdx < 8; ++yIdx) {
					
					pieceRender(xIdx, yIdx, gl);
					
								
				}
			}
		}
		
		// Render the capable position of selected piece
		PositionStack tempStack = board.getSelectPositioningStack();
		// Reachable-square markers are drawn after the pieces so they lie over them. The first and
		// second values of each position serve as the tile's x and y. Null entries and off-board
		// tiles are skipped.
		if(tempStack != null) {
			int StackSize = tempStack.getSize();
			
			for(int ArrIdx = 0; ArrIdx < StackSize; ++ArrIdx) {
			Position RenderCoord = tempStack.getPosition(ArrIdx);			
				
			if(RenderCoord == null)
				continue;
			
			Tile tTile = board.getTile(RenderCoord.getFirst(), RenderCoord.getSecond());
			
				if(tTile == null)
					continue;
				
				batcher.drawSprite(tTile.getX(), tTile.getY(), Assets.sprPieceMapViewer);			
			}			
		}		
		
		// Render Castling Movement Object
		if(CastlingObj != null) {
			// Animated pieces are drawn after the board pieces so a moving piece passes over
			// whatever it crosses. Castling animators are drawn before move animators.
			for(MoveAnimator tChessAni : CastlingObj) {
				
				if(tChessAni == null)
					continue;
				
				if(tChessAni.isShowing() == false)
					continue;
				
				int MovedAffiliationIdx = tChessAni.getElement(0);
				int MovedTypeIdx = tChessAni.getElement(1);
				
				// Skip invalid piece type
				if(MovedTypeIdx < ChessPiece.TYPE_PAWN || MovedTypeIdx > ChessPiece.TYPE_KING)
					continue;
				
				batcher.drawSprite(tChessAni.getX(), tChessAni.getY(),
						ratioWidth, ratioWidth, Assets.sprPieces[pieceTypeIdx][MovedAffiliationIdx][MovedTypeIdx]);

			}
		}
		
		// Render MoveObj
		if(MoveObj != null) {
			for(MoveAnimator tChessAni : MoveObj) {
				
				if(tChessAni == null)
					continue;
				
				if(tChessAni.isShowing() == false)
					continue;
				
				int MovedAffiliationIdx = tChessAni.getElement(0);
				int MovedTypeIdx = tChessAni.getElement(1);
				
				// Skip invalid piece type
				if(MovedTypeIdx < ChessPiece.TYPE_PAWN || MovedTypeIdx > ChessPiece.TYPE_KING)				
					continue;
				
				batcher.drawSprite(tChessAni.getX(), tChessAni.getY(),
						ratioWidth, ratioWidth, Assets.sprPieces[pieceTypeIdx][MovedAffiliationIdx][MovedTypeIdx]);
				
			}
			
		}
		
		batcher.endBatch();

		// This index times 180 is the third argument to drawSprite for the check and checkmate
		// banners. With a flip requested, the banner is turned 180 when the checked side's colour
		// matches a board with white not on top, or when black is checked with white on top.
		// Without a flip it stays at 0.
		int GameStateRenderIdx;
		
		// if black piece rendered, flip it
		if(isFlipRequested) {
			if(board.isWhitePieceTop) {
				if(RenderIsWhite == true) {
					GameStateRenderIdx = 0;
				}
				else {
					GameStateRenderIdx = 1;
				}		
			}
			else {
				if(RenderIsWhite == true) {
					GameStateRenderIdx = 1;
				}
				else {
					GameStateRenderIdx = 0;
				}
			}
		}
		else {
			GameStateRenderIdx = 0;
		}
		
		// The same priority order as GameJudgmentAnimation, so only one banner is drawn. Only
		// check and checkmate can be rotated.
		if(isCheckMate) {
			
			batcher.beginBatch(Assets.texBoard);
			batcher.drawSprite(0, 0, GameStateRenderIdx * 180.0f, Assets.sprGameJudgmentFont[1]);
			batcher.endBatch();
		}
		else if(isCheck) {
			
			batcher.beginBatch(Assets.texBoard);
			batcher.drawSprite(0, 0, GameStateRenderIdx * 180.0f, Assets.sprGameJudgmentFont[0]);
			batcher.endBatch();
		}
		else if(isStaleMate) {
			
			batcher.beginBatch(Assets.texBoard);
			batcher.drawSprite(0, 0, Assets.sprGameJudgmentFont[2]);
			batcher.endBatch();
		}
		else if(isFiftyMove) {
				
			batcher.beginBatch(Assets.texBoard);
			batcher.drawSprite(0, 0, Assets.sprGameJudgmentFont[3]);
			batcher.endBatch();
		}
		else if(isThreeFoldRepetition) {
			
			batcher.beginBatch(Assets.texBoard);
			batcher.drawSprite(0, 0, Assets.sprGameJudgmentFont[4]);
			batcher.endBatch();
		}
		else if(isImpossaibilityCheckMate) {
			
			 batcher.beginBatch(Assets.texBoard);
			 batcher.drawSprite(0, 0, Assets.sprGameJudgmentFont[5]);
			 batcher.endBatch();
		}
	
	}
	
	/**
	 * Element 0 is the affiliation (0 means white, any other value means black), element 1 is the
	 * type and element 2 is the number. A piece with affiliation -1 is never drawn.
	 */
	private void drawPiece(PieceSprite pieceToDraw) {
		
		int pieceTypeIdx;
		
		if(GameActivity.mSaveGame.isPieceType2D) {
			pieceTypeIdx = 0;
		} else {
			pieceTypeIdx = 1;
		}
		
		if(pieceToDraw != null) {
			if(pieceToDraw.isShowing()) {
			
				int AffiliationIdx = pieceToDraw.getElement(0);	
				int TypeIdx = pieceToDraw.getElement(1);
				int NumberIdx = pieceToDraw.getElement(2);
				
				boolean isWhitePiece;
				
				if(AffiliationIdx == 0)
					isWhitePiece = true;
				else
					isWhitePiece = false;
				
				// Skip the piece that is drawn by a move animation
				if(AffiliationIdx != -1) {
				// The piece is skipped when number, affiliation and type all match the castling
				// slot or all match the move slot at its affiliation index. A match on only some
				// of the fields still draws it.
				if((CastlingObjNumber[AffiliationIdx] != NumberIdx || CastlingObjAffiliation[AffiliationIdx] != AffiliationIdx || CastlingObjType[AffiliationIdx] != TypeIdx) &&
						(MoveObjNumber[AffiliationIdx] != NumberIdx ||MoveObjAffiliation[AffiliationIdx] != AffiliationIdx || MoveObjType[AffiliationIdx] != TypeIdx)) {
					
					ChessPiece tSelectPiece = board.getSelectPiece();
					
					// If no piece is selected, use the stuck piece
					if(tSelectPiece == null) {
						tSelectPiece = board.getStuckPiece();
					}
					
					// A piece is highlighted when its number, colour and type all match the
					// selected piece, or the stuck piece if none is selected.
					if((tSelectPiece != null) && (tSelectPiece.getNumber() == NumberIdx) && (tSelectPiece.isWhite() == isWhitePiece) && (tSelectPiece.getType() == TypeIdx)) {
						// For example, with ratioWidth 1.0 at the pulse peak of 0.3, the piece is
						// drawn at scale 1.3.
						float ModifyRatio = ratioWidth + SelectPieceSize;
						batcher.drawSprite(pieceToDraw.getX(), pieceToDraw.getY(),
								ModifyRatio, ModifyRatio, Assets.sprPieces[pieceTypeIdx][AffiliationIdx][TypeIdx]);
					}
					else {
						batcher.drawSprite(pieceToDraw.getX(), pieceToDraw.getY(),
								ratioWidth, ratioWidth, Assets.sprPieces[pieceTypeIdx][AffiliationIdx][TypeIdx]);
					}
				}
				}
				
			}
		}
		
	}
	
	/**
	 * Draws the tile's own piece and then the dying piece, but only when the dying piece sits on
	 * this tile. The dying piece therefore lands in the same draw order slot and on top of the
	 * tile's piece.
	 */
	private void pieceRender(int xIdx, int yIdx, GL10 gl) {
		if(gl == null)
			return;
		
		Tile tile = board.getTile(xIdx, yIdx);
		
		
		if(tile == null)
			return;
		
		PieceSprite pieceToDraw = tile.getPieceRender();
		
		if(pieceToDraw != null) {
			drawPiece(pieceToDraw);
		}
		
		// Check die piece
		pieceToDraw = board.getDiePieceRender();
		
		if(pieceToDraw == null)
			return;
		
		
		if(pieceToDraw.getxIdx() == xIdx && pieceToDraw.getyIdx() == yIdx) {
			drawPiece(pieceToDraw);
		}
	}
	
	/**
	 * Advances GameRuleUiShift by itself, so the notice's timing depends on this method being
	 * called once per frame. It runs only while GameRuleStateCode is between 1 and 3.
	 */
	public void GameRuleUIRender(float deltaTime, float ScreenWidth) {
		
		int GameStateRenderIdx = GameRuleStateCode-1;
		
		if(GameStateRenderIdx < 0 || GameStateRenderIdx >= 3) { // 몇가지 개의 옵션만 존재하기 때문에
			return;
		}
		
		float UIMovement = GameRuleUiShift + deltaTime;
		GameRuleUiShift = UIMovement;
		
		// For t below 1 the x offset is (1 - t)² · ScreenWidth, easing in from the right: t = 0
		// gives ScreenWidth and t = 0.5 gives 0.25 · ScreenWidth. Between 1 and 1.9 it holds
		// still. After that it exits at 10 · ScreenWidth per time unit, so t = 2.0 gives
		// ScreenWidth. The shift keeps growing until a new rule code or a clear resets it.
		if(UIMovement < 1.0f) { // Entrance
			UIMovement = (1.0f - UIMovement) * ScreenWidth * (1.0f - UIMovement);
		} else if(UIMovement < 1.9f) {
			UIMovement = 0;
		} else { // Exit
			UIMovement = 10 * ScreenWidth * (UIMovement-1.9f);
		}
		
		batcher.beginBatch(Assets.texUI);
		// The background is sprUI[16] at 0.7 scale with 90 passed as its rotation. The rule text
		// for code - 1 is drawn over it at the same point.
		batcher.drawSprite(UIMovement + (ScreenWidth * 0.5f) + 35, -100, 0.7f, 0.7f, 90, Assets.sprUI[16]);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.texBoard);
		batcher.drawSprite(UIMovement + (ScreenWidth * 0.5f) + 35, -100, Assets.sprGameRuleFont[GameStateRenderIdx]);
		batcher.endBatch();
		
	}
	
	public void OfferDrawUIRender(ScreenPad YesButton, ScreenPad NoButton, Resources tRes) {
			
			// Skips drawing while the panel is within 5 units of its hidden offset of 500.
			if(OfferDrawUiShiftY > 495) {
				return;
			}
			
			float ModifyPosX = 0;
			float ModifyPosY = 0;
			
			// A pressed button and its label shift 3 units right and 3 units down in screen
			// coordinates to show it is held.
			if(YesButton.isOn) {
				ModifyPosX = 3;
				ModifyPosY = 3;
			}
			
			float ModifyPosX2 = 0;
			float ModifyPosY2 = 0;
			
			if(NoButton.isOn) {
				ModifyPosX2 = 3;
				ModifyPosY2 = 3;
			}
			
			batcher.beginBatch(Assets.texUI);
			
			// The frame is a top piece at -71, a bottom piece at +71 and a middle piece stretched
			// 60 times vertically. All three move with the slide offset.
			batcher.drawSprite(0, -71 + OfferDrawUiShiftY
					, Assets.sprUI[3]);
			
			batcher.drawSprite(0, 71 + OfferDrawUiShiftY
					, Assets.sprUI[1]);
			
			batcher.drawSprite(0, 0 + OfferDrawUiShiftY, 1, 60
					, Assets.sprUI[2]);
			
			batcher.drawSprite(YesButton.x + ModifyPosX, YesButton.y + ModifyPosY + OfferDrawUiShiftY
					, Assets.sprUI[58]);
				
			batcher.drawSprite(NoButton.x + ModifyPosX2, NoButton.y + ModifyPosY2 + OfferDrawUiShiftY
					, Assets.sprUI[58]);
			
			batcher.endBatch();
			
			// Labels are drawn after the batch ends so the text lies over the button images.
			gltext.draw( + YesButton.x + ModifyPosX, + YesButton.y + ModifyPosY + OfferDrawUiShiftY
					, "YES", 0, 24);
			gltext.draw(NoButton.x + ModifyPosX2, + NoButton.y + ModifyPosY2 + OfferDrawUiShiftY
					, "NO", 0, 24);
		
			if(tRes != null) {
				gltext.draw(0, -50 + OfferDrawUiShiftY
					, tRes.getString(R.string.draw_message), 0, 24);
			}
		
	}
	
	public void PromotionUIRender(ScreenPad KnightButton, ScreenPad BishopButton, ScreenPad RookButton,
			ScreenPad QueenButton, Resources tRes) {
		
		int pieceTypeIdx;
		
		if(GameActivity.mSaveGame.isPieceType2D) {
			pieceTypeIdx = 0;
		} else {
			pieceTypeIdx = 1;
		}
		
		// pieceTypeIdx is already worked out above, but nothing is drawn while the panel is within
		// 5 units of hidden.
		if(PromotionUiShiftY > 495) {
			return;
		}
		
		float ModifyPosX = 0;
		float ModifyPosY = 0;
		
		if(KnightButton.isOn) {
			ModifyPosX = 3;
			ModifyPosY = 3;
		}
		
		float ModifyPosX2 = 0;
		float ModifyPosY2 = 0;
		
		if(BishopButton.isOn) {
			ModifyPosX2 = 3;
			ModifyPosY2 = 3;
		}
		
		float ModifyPosX3 = 0;
		float ModifyPosY3 = 0;
		
		if(RookButton.isOn) {
			ModifyPosX3 = 3;
			ModifyPosY3 = 3;
		}
		
		float ModifyPosX4 = 0;
		float ModifyPosY4 = 0;
		
		if(QueenButton.isOn) {
			ModifyPosX4 = 3;
			ModifyPosY4 = 3;
		}
		
		batcher.beginBatch(Assets.texUI);
		
		batcher.drawSprite(0, -81 + PromotionUiShiftY
				, Assets.sprUI[3]);
		
		batcher.drawSprite(0, 81 + PromotionUiShiftY
				, Assets.sprUI[1]);
		
		batcher.drawSprite(0, 0 + PromotionUiShiftY, 1, 70
				, Assets.sprUI[2]);
		
		// Frame slots sit at x = -162, -54, 54 and 162 and y = 30, slightly enlarged to ratioWidth
		// + 0.1. The piece icons below are placed at the buttons' own coordinates instead.
		batcher.drawSprite(ModifyPosX + (-54 * 3), ModifyPosY + (10 * 3) + PromotionUiShiftY, ratioWidth + 0.1f, ratioWidth + 0.1f
				, Assets.sprUI[26]);
	
		batcher.drawSprite(ModifyPosX2 + (-18 * 3), ModifyPosY2 + (10 * 3) + PromotionUiShiftY, ratioWidth + 0.1f, ratioWidth + 0.1f
				, Assets.sprUI[26]);
		
		batcher.drawSprite(ModifyPosX3 + (18 * 3), ModifyPosY3 + (10 * 3) + PromotionUiShiftY, ratioWidth + 0.1f, ratioWidth + 0.1f
				, Assets.sprUI[26]);
		
		batcher.drawSprite(ModifyPosX4 + (54 * 3), ModifyPosY4 + (10 * 3) + PromotionUiShiftY, ratioWidth + 0.1f, ratioWidth + 0.1f
				, Assets.sprUI[26]);
		
		batcher.endBatch();
		
		int AffiliationIdx;
		
		// Icons use the colour of the promoting side: 0 for white and 1 for black.
		if(!board.isWhitePromotion)
			AffiliationIdx = 1;
		else
			AffiliationIdx = 0;
		
		batcher.beginBatch(Assets.texPieces);
		batcher.drawSprite(KnightButton.x + ModifyPosX, KnightButton.y + ModifyPosY + PromotionUiShiftY,
				ratioWidth, ratioWidth, Assets.sprPieces[pieceTypeIdx][AffiliationIdx][ChessPiece.TYPE_KNIGHT]);
	
		batcher.drawSprite(BishopButton.x + ModifyPosX2, BishopButton.y + ModifyPosY2 + PromotionUiShiftY,
				ratioWidth, ratioWidth, Assets.sprPieces[pieceTypeIdx][AffiliationIdx][ChessPiece.TYPE_BISHOP]);
		
		batcher.drawSprite(RookButton.x + ModifyPosX3, RookButton.y + ModifyPosY3 + PromotionUiShiftY,
				ratioWidth, ratioWidth, Assets.sprPieces[pieceTypeIdx][AffiliationIdx][ChessPiece.TYPE_ROOK]);
	
		batcher.drawSprite(QueenButton.x + ModifyPosX4, QueenButton.y + ModifyPosY4 + PromotionUiShiftY,
				ratioWidth, ratioWidth, Assets.sprPieces[pieceTypeIdx][AffiliationIdx][ChessPiece.TYPE_QUEEN]);
		
		batcher.endBatch();
		
		if(tRes != null)
			gltext.draw(0, -60 + PromotionUiShiftY
				, tRes.getString(R.string.pawn_promotion_label), 0, 24);
	}
	
	/**
	 * Clears every banner flag and the rule notice. ShowChessStateTimer and RenderIsWhite are left
	 * as they are.
	 */
	public void Clear_GameStateFont() {
		 isCheck = false;
		 isCheckMate = false;
		 isStaleMate = false;
		 isFiftyMove = false;
		 isThreeFoldRepetition = false;
		 isImpossaibilityCheckMate = false;
		 GameRuleStateCode = -1;
		 GameRuleUiShift = 0;
	}
	
	public void startGameAnimation(int GameCondition) {
	
		// Only isCheck is cleared up front. Any other banner flag that is already set stays set,
		// and each case restarts the shared timer. Setting fifty-move while stalemate is showing
		// therefore gives stalemate a fresh 2.5 as well. A checkmate code also outranks any check
		// banner still pending.
		isCheck = false;

		// Check and checkmate codes also record which side the banner is for, which ChessRender uses to rotate
		// it. Any other code only clears check.
		switch(GameCondition) {
		case ChessGame.RET_WHITE_CHECK:
			isCheck = true;
			ShowChessStateTimer = Game.GameTime;
			RenderIsWhite = true;
			break;
			
		case ChessGame.RET_BLACK_CHECK:
			isCheck = true;
			ShowChessStateTimer = Game.GameTime;
			RenderIsWhite = false;
			break;
			
		case ChessGame.RET_WHITE_CHECK_MATE:
			isCheckMate = true;
			ShowChessStateTimer = Game.GameTime;
			RenderIsWhite = true;
			break;
			
		case ChessGame.RET_BLACK_CHECK_MATE:
			isCheckMate = true;
			ShowChessStateTimer = Game.GameTime;
			RenderIsWhite = false;
			break;
			
		case ChessGame.RET_STALE_MATE:
			isStaleMate = true;
			ShowChessStateTimer = Game.GameTime;
			break;
			
		case ChessGame.RET_FIFTY_MOVE_RULE:
			isFiftyMove = true;
			ShowChessStateTimer = Game.GameTime;
			break;
			
		case ChessGame.RET_THREE_FOLD_REPETITION:
			isThreeFoldRepetition = true;
			ShowChessStateTimer = Game.GameTime;
			break;
			
		case ChessGame.RET_IMPOSSAIBILITY_CHECK_MATE:
			isImpossaibilityCheckMate = true;
			ShowChessStateTimer = Game.GameTime;
			break;
		}
	}
	
}
