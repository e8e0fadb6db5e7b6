/*
 * Runs the app's one screen as a mode machine: g_iGameMode decides which pads refreshPads
 * activates, which clicks update handles and what present draws. changeGameMode resets the mode
 * timer, closes the menu and forces a pad rebuild. Touches arrive on the UI thread and are queued
 * in virtual coordinates. Each update replays them into the pads on the game thread, and releases
 * that miss every active pad go to the board during play. The public g_ flags and values are read
 * and written from outside as requests and inputs, and isOppMove queues an opponent move for
 * update to apply. Mode 0 must create the text and renderer over several frames before any mode
 * that shows the board.
 */
package com.obvora.drchess;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.obvora.drchess.tool.BounceNumber;
import com.obvora.drchess.tool.CursorState;
import com.obvora.drchess.tool.LeaderboardEntry;
import com.obvora.drchess.tool.LeaderboardScroller;
import com.obvora.drchess.tool.MatchInfo;
import com.obvora.drchess.tool.NotationScroller;
import com.obvora.drchess.tool.RankChangeEffect;
import com.obvora.drchess.tool.RoomListManager;
import com.obvora.drchess.tool.ScreenPad;
import com.obvora.drchess.tool.ScreenPads;
import com.obvora.framework.EloRatingHelper;
import com.obvora.framework.Screen;
import com.obvora.framework.impl.Game;

import java.util.ArrayList;
import java.util.Map;

import gl.Texture;
import gl.TextureRegion;
import graphics.GLText;
import graphics.SpriteBatcher;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game screen: every mode, its drawing and touch pads, and the flags GameActivity polls in
 * CheckAd. The virtual screen is 720 wide with the origin at the centre and y down.
 */
public class CGame extends Screen
{
	// Flags and values served by GameActivity.CheckAd
	public boolean g_bShowMoreApps, g_bShowAchievements, g_bLoadMoreLeaderboard, g_bStartOnlineMatch;
	/**
	 * Most of these flags are only raised in this class; only g_bDataChange, g_bAutoMatching and
	 * g_bWatchGameEnded are also set false here.
	 */
	public boolean g_bUpdateRoomList, g_bSendGameOver, g_bWantToRematch, g_bClearFirebaseRoom, g_bSendMyInfo;
	public boolean g_bDeleteRoomList, g_bWatchGame, g_bWantToExit, g_bWantToExitNotation, g_bWantToExitWatch;
	public boolean g_bCancelAutomatch, g_bWantToSignOut, g_bWantToSignIn, g_bWantToOfferDraw;
	public boolean g_bSendOfferDrawYes, g_bSendOfferDrawNo, g_bNeedToSignInAfterInitApp, g_bWantToRefreshHighScore;
	public boolean g_bWantToRate, g_bWantToChannel, g_bNeedBackUpNow, g_bNeedBackUp, g_bUnlockAchievement;
	public boolean g_bWantToReset, g_bGoToRate, g_bWantToFinish, g_bAutoMatching, g_bDataChange, g_bWatchGameEnded;
	/**
	 * g_iGameMode picks what update, refreshPads and present do: 0 loads, 6 is the main menu, 1
	 * waits for a match, 2 and 4 are an online game and its end, 3 two players on one device, 5 a
	 * record replay, 7 the profile, 8 to 10 the lists, 11 the exit prompt and 12 watching a room.
	 */
	public int g_iGameMode, g_iLoadingState, g_iGameOverReason, g_iEmoticonToSend, g_iEmoticonCount, g_iEarlyGiveUp;
	public int g_iInfoToSend, g_iPositionToSend, g_iPieceInfoToSend;
	/**
	 * gameState is only read here, apart from the step from 5 to 6 in onMultiFinished; the waiting
	 * screen shows the versus panel from 4 up, and the game-over banner adds a suffix for 0, 7, 8
	 * and 9.
	 */
	public int gameState;
	public long g_lSubmitHighScore;
	public String g_strSubmitHighScore = "", g_strCountry;
	/**
	 * g_fAppTime only grows, so it clocks the emoticon window; g_fModeTime restarts on each mode
	 * change; g_fSandWatchTime grows only while g_bAutoMatching is set and drives the waiting
	 * screen's sprite and seconds counter.
	 */
	public float g_fModeTime, g_fSandWatchTime, g_fAppTime, g_fLastEmoticonTime;
	/**
	 * A queued opponent move: update passes these to onOpponentPutStone when isOppMove is set, so
	 * the move is applied on the game thread.
	 */
	public byte oppMovePosition, oppMovePieceInfo;
	public float oppMoveTime;
	public boolean isOppMove;
	boolean bFriendlyMatch;
	/**
	 * Handed to tabinfoRoom only in the room list mode, and only when g_bDataChange is set.
	 */
	public Map<String, Object> roomsData;

	public ChessGame board;
	public RankChangeEffect toast = new RankChangeEffect();
	public CursorState moveCursor = new CursorState();
	public RoomListManager tabinfoRoom = new RoomListManager();
	public LeaderboardScroller tabinfoLeaderboard = new LeaderboardScroller();
	public NotationScroller tabinfoNotation = new NotationScroller();
	public BounceNumber emoticonOpp = new BounceNumber();

	// Online game over reasons, from this player's side (1, 4 and 5 are GameActivity's)
	static final int FIN_DRAW_AGREED = 1, FIN_MATE_WIN = 2, FIN_MATE_LOSE = 3, FIN_GIVE_UP = 4,
			FIN_OPP_GIVE_UP = 5, FIN_DRAW_RULE = 6;

	// Pads, added once in this order
	static final int P_ONLINE = 0, P_CHANNEL = 1, P_LOCAL = 2, P_WATCH = 3, P_RECORDS = 4, P_RANK = 5,
			P_PROFILE = 6, P_ACHIEVE = 7, P_SIGN = 8, P_RATE = 9, P_MOREAPPS = 10, P_EXIT = 11,
			P_SOUND = 12, P_MUSIC = 13, P_2D = 14, P_LONG = 15, P_RESET = 16, P_BACK = 17, P_YES = 18,
			P_NO = 19, P_MENU = 20, P_OFFER = 21, P_RESIGN = 22, P_REMATCH = 23, P_LIST = 24, P_KEEP = 25,
			P_OPEN = 26, P_PREV = 27, P_NEXT = 28, P_SHARE = 29, P_REFRESH = 30, P_QUEEN = 31,
			P_KNIGHT = 32, P_ROOK = 33, P_BISHOP = 34, P_DRAW_YES = 35, P_DRAW_NO = 36, P_EMO = 37,
			PAD_COUNT = 46;
	/**
	 * Height of one list row in virtual units, shared by scrolling, tapping and drawing.
	 */
	static final float ROW = 90;

	private final GameActivity activity;
	final ScreenPads pads = new ScreenPads();
	private final String[] padLabel = new String[PAD_COUNT];
	/**
	 * Written by the touch listener on the UI thread and drained in processTouches on the game
	 * thread; each access locks the list itself.
	 */
	private final ArrayList<float[]> touches = new ArrayList<>();
	private final SpriteBatcher batcher;
	private GLText gltext;
	private ChessRenderer renderer;
	private final float fHalfWidth = Game.VIRTUAL_WIDTH / 2;
	/**
	 * Keeps 640 until onSurfaceChanged derives it from the screen's aspect.
	 */
	private float fHalfHeight = 640;
	/**
	 * Signature of the state the pads were last built for; -1 never equals a computed value, so it
	 * forces refreshPads on the next update.
	 */
	private int iPadSig = -1;
	/**
	 * bDrag marks a drag on the list pad in progress, and fDragStart holds the scroll it began
	 * from; fListTop and fListHeight are set by refreshPads in the list modes.
	 */
	private boolean bMenu, bDrag;
	private float fDragStart, fListTop, fListHeight;
	String strLocalResult;
	private GameRecord replay;

	public CGame(GameActivity activity)
	{
		super(activity);
		this.activity = activity;
		board = new ChessGame(1.0f, 1.0f);
		batcher = new SpriteBatcher(activity, 400);
		// Every pad is added up front so the P_ constants index them directly; the nine emoticon
		// pads take 37 to 45, which is why PAD_COUNT is 46.
		for (int i = 0; i < PAD_COUNT; i++)
			pads.AddPad(ScreenPad.MEPT_CLICK);
	}

	/**
	 * Touches are queued in the virtual frame and handed to the pads in update, on the game
	 * thread.
	 */
	public void SetTouchListener(View view)
	{
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Maps view pixels to the 720-wide frame centred on 0: on a 1080-pixel view the
				// scale is 720 / 1080 = 0.667, so x 540 becomes 0 and x 0 becomes -360; y uses the
				// same scale to keep the aspect.
				float scale = fHalfWidth * 2 / v.getWidth();
				float[] t = { e.getActionMasked(), (e.getX() - v.getWidth() * 0.5f) * scale,
						(e.getY() - v.getHeight() * 0.5f) * scale };
				synchronized (touches) {
					touches.add(t);
				}
				return true;
			}
		});
	}

	public void onSurfaceChanged()
	{
		// Keeps the width at 720 and scales the height to the screen: 1440 x 1920 gives 360 * 1920
		// / 1440 = 480, a virtual height of 960.
		fHalfHeight = fHalfWidth * Game.screenHeight / Game.screenWidth;
		// The board scale leaves 400 units for the bars: height 960 gives (960 - 400) / 640 =
		// 0.875, while 1080 x 1920, with height 1280, gives 1.375 and is capped at 1.
		float ratio = Math.min(1.0f, (fHalfHeight * 2 - 400) / 640);
		board.resetSize(ratio, ratio);
		// renderer is null until loading creates it, and loading calls this method again
		// afterwards.
		if (renderer != null)
			renderer.resetSize(ratio, ratio);
		// The pad layout depends on fHalfHeight, so it is rebuilt on the next update.
		iPadSig = -1;
	}

	public void convertFromSaveGameToMe()
	{
		// Copies the stored profile into board.me for the profile screen and the versus panel;
		// onMultiFinished calls it again after writing a result.
		SaveData s = GameActivity.mSaveGame;
		PlayerState me = board.me;
		me.cName = GameActivity.myName;
		me.iRating = s.iGetRating();
		me.iWWin = s.iWWin;
		me.iWLose = s.iWLose;
		me.iWDraw = s.iWDraw;
		me.iBWin = s.iBWin;
		me.iBLose = s.iBLose;
		me.iBDraw = s.iBDraw;
		me.iStreak = s.iStreak;
		me.bPreferLongMode = s.bLongGame;
		// iLastStats holds 1 for a win, 2 for a draw and 3 for a loss; 0 is an empty slot.
		me.iLastWin = me.iLastDraw = me.iLastLose = 0;
		for (int r : s.iLastStats) {
			if (r == 1) me.iLastWin++;
			else if (r == 2) me.iLastDraw++;
			else if (r == 3) me.iLastLose++;
		}
		me.iCountry = EloRatingHelper.getCountryId(g_strCountry);
		me.setDisplayString(activity.getResources());
	}

	public void changeGameMode(int mode)
	{
		// Every mode change restarts the mode timer, closes the menu panel and forces a pad
		// rebuild; modes 7, 9 and 10 also reload what they show.
		g_iGameMode = mode;
		g_fModeTime = 0;
		bMenu = false;
		iPadSig = -1;
		if (mode == 7)
			convertFromSaveGameToMe();
		else if (mode == 9)
			tabinfoNotation.init();
		else if (mode == 10) {
			tabinfoLeaderboard.init();
			g_bWantToRefreshHighScore = true;
		}
	}

	public void toggleMenu()
	{
		bMenu = !bMenu;
	}

	public void startOnlineGame(boolean meWhite)
	{
		SaveData s = GameActivity.mSaveGame;
		// Long games give a bigger increment, when both players prefer them.
		board.init(true, meWhite, s.bLongGame && board.opp.bPreferLongMode ? 10 : 5);
		// The opponent's pieces sit on top: when this player is White, Black is top.
		newBoard(!meWhite);
		// The loss is charged now and cleared at the end, so a game the app dies in counts as
		// lost on the next load: positive for White, negative for Black.
		int gain = (int) eloGain(0);
		s.iMinusRating = meWhite ? -gain : gain;
		g_bNeedBackUp = true;
		g_bAutoMatching = false;
		isOppMove = false;
		// Drops any move still marked for sending from an earlier game.
		g_iInfoToSend = 0;
		Assets.playSound(Assets.soundAlarm);
		changeGameMode(2);
	}

	public void onOpponentPutStone(byte pos, byte info, float time)
	{
		// Ignored outside an online game or on this player's turn, so a stray or repeated move is
		// dropped.
		if (g_iGameMode != 2 || board.bTurnOnWhite == board.me.bIsWhite)
			return;
		// The target square is packed as x * 8 + y and the piece as type * 16 + number: pos 38 is
		// x 4, y 6, and info 53 picks piece number 5 of the side to move.
		ChessPiece p = board.getNumberPiece(board.bTurnOnWhite, info % 16);
		// A nonzero result from the check drops the move without applying it.
		if (board.oppMoveMessageZerodefectCheck(p, pos / 8, pos % 8) != 0)
			return;
		board.clearSelectPiece();
		// The move is animated only while the activity is not paused or stopped.
		int res = board.iPutStone(pos, info, false, !GameActivity.bPauseOrStop);
		// The sender's remaining time replaces the local count on the opponent's clock.
		board.opp.fTimeLeft = time;
		judge(res);
	}

	/**
	 * Ends an online game with a reason from this player's side: 1 draw by agreement, 2 mate
	 * given, 3 mated, 4 gave up or ran out of time, 5 the peer gave up, ran out of time or left,
	 * 6 a draw by rule.
	 */
	public void onMultiFinished(int reason)
	{
		// Only a running online game can finish, so a second report after the switch to mode 4
		// does nothing.
		if (g_iGameMode != 2)
			return;
		SaveData s = GameActivity.mSaveGame;
		boolean white = board.me.bIsWhite;
		int result;
		if (reason == FIN_DRAW_AGREED || reason == FIN_DRAW_RULE)
			result = ChessGame.DEF_GAME_RESULT_DRAW;
		else if (reason == FIN_MATE_WIN || reason == FIN_OPP_GIVE_UP)
			result = ChessGame.DEF_GAME_RESULT_WIN;
		else
			result = ChessGame.DEF_GAME_RESULT_LOSE;

		// The score is 1 for a win, 0.5 for a draw and 0 for a loss; zeroing iMinusRating then
		// drops the charge made at the start.
		int change = (int) eloGain(result == ChessGame.DEF_GAME_RESULT_WIN ? 1.0f
				: result == ChessGame.DEF_GAME_RESULT_DRAW ? 0.5f : 0.0f);
		s.iRating += change;
		s.iMinusRating = 0;
		if (result == ChessGame.DEF_GAME_RESULT_WIN) {
			if (white) s.iWWin++; else s.iBWin++;
			// Wins run positive and losses negative: from -3 a win gives 1, from 2 a win gives 3,
			// and a draw resets to 0.
			s.iStreak = s.iStreak > 0 ? s.iStreak + 1 : 1;
			s.pushLastResult(1);
			Assets.playSound(Assets.soundFanfare);
		} else if (result == ChessGame.DEF_GAME_RESULT_LOSE) {
			if (white) s.iWLose++; else s.iBLose++;
			s.iStreak = s.iStreak < 0 ? s.iStreak - 1 : -1;
			s.pushLastResult(3);
			Assets.playSound(Assets.soundLose);
		} else {
			if (white) s.iWDraw++; else s.iBDraw++;
			s.iStreak = 0;
			s.pushLastResult(2);
		}
		// Giving up and the peer giving up are counted on top of the result.
		if (reason == FIN_GIVE_UP) s.iDiss++;
		if (reason == FIN_OPP_GIVE_UP) s.iDissWin++;

		board.notation.bIamWhite = white;
		board.notation.iWin = result;
		board.notation.setPlayerInfo(board.opp.cName, null, board.opp.iRating, board.opp.iCountry);
		s.pushNotation(board.notation);

		convertFromSaveGameToMe();
		board.me.iResult = result;
		board.me.setRatingAcquired(change);
		int wins = s.iBWin + s.iWWin, loses = s.iBLose + s.iWLose, draws = s.iBDraw + s.iWDraw;
		// Draws appear only in this string, not in the packed number below.
		g_strSubmitHighScore = wins + "-" + loses + "-" + draws + "-" + board.me.iCountry;
		// The long cast comes first so the products do not overflow int: rating 1500, 10 wins, 3
		// losses and country 5 give ((1500 * 100000 + 10) * 100000 + 3) * 237 + 5 =
		// 3555000237000716.
		g_lSubmitHighScore = (((long) s.iGetRating() * 100000 + wins) * 100000 + loses) * 237 + board.me.iCountry;
		g_bNeedBackUpNow = true;
		g_bUnlockAchievement = true;
		g_bClearFirebaseRoom = true;
		g_bSendMyInfo = true;
		if (gameState == 5)
			gameState = 6;
		changeGameMode(4);
	}

	/**
	 * Plays the next move of the watched room's record, at moveCursor.max.
	 */
	public void watchGameNext(boolean animate)
	{
		if (g_iGameMode != 12)
			return;
		// moveCursor.max counts the moves already played, so it also indexes the next one in the
		// selected room's record.
		GameRecord r = tabinfoRoom.roomList.get(tabinfoRoom.index).notation;
		int res = board.iPutStone(r.recordPosition[moveCursor.max], r.recordPieceInfo[moveCursor.max], false, animate);
		moveCursor.max++;
		// A watched game only shows the banner for each result; it is never judged.
		renderer.startGameAnimation(res);
	}

	// Rating change for a result of 1, 0.5 or 0: K * (result - expected).
	private float eloGain(float score)
	{
		// Reads this player's rating from SaveData and the opponent's from board.opp; the K factor
		// comes from their average, so 1500 and 1700 use the K for 1600.
		int me = GameActivity.mSaveGame.iGetRating(), opp = board.opp.iRating;
		float expected = EloRatingHelper.expectedScore(me, opp);
		return EloRatingHelper.kFactor((me + opp) / 2) * (score - expected);
	}

	private void newBoard(boolean isWhitePieceTop)
	{
		// Uses renderer, so it needs loading to have finished.
		board.notation.clear();
		board.PrepareGame(isWhitePieceTop);
		renderer.clear();
	}

	private void startLocalGame()
	{
		// This player is White; the clock takes the long or short setting.
		board.init(false, true, GameActivity.mSaveGame.bLongGame ? 10 : 5);
		newBoard(false);
		strLocalResult = null;
		changeGameMode(3);
	}

	private void openRecord(GameRecord r)
	{
		replay = r;
		// max is the record's length and cur the replay position, which PREV and NEXT keep between
		// 0 and max.
		moveCursor.max = r.getLength();
		replayTo(0);
		changeGameMode(5);
	}

	// Sets the replay up again and plays its first count moves without animation.
	private void replayTo(int count)
	{
		// Moves are never taken back, so stepping back rebuilds the board and replays from the
		// start: going from move 7 to 6 replays six moves.
		board.init(false, replay.bIamWhite, 0);
		newBoard(!replay.bIamWhite);
		for (int i = 0; i < count; i++)
			board.iPutStone(replay.recordPosition[i], replay.recordPieceInfo[i], true, false);
		moveCursor.cur = count;
	}

	/**
	 * The record's PGN: the header from Update_PGN_Info and the moves from a replay with PGN
	 * enabled.
	 */
	private String buildPGN(GameRecord r)
	{
		r.Update_PGN_Info();
		// A separate game replays the moves, so the PGN is built without touching the board on
		// screen.
		ChessGame g = new ChessGame(1.0f, 1.0f);
		g.isEnablePGN = true;
		g.init(false, true, 0);
		g.PrepareGame(false);
		for (int i = 0; i < r.getLength(); i++)
			g.iPutStone(r.recordPosition[i], r.recordPieceInfo[i], true, false);
		// Tags go one per line, then a blank line, then the move text followed by the result.
		return "[White \"" + r.pgn_WhiteName + "\"]\n[Black \"" + r.pgn_BlackName + "\"]\n[Result \""
				+ r.pgn_Result + "\"]\n[Date \"" + r.pgn_date + "\"]\n[Time \"" + r.pgn_time + "\"]\n\n"
				+ g.PGN.toString().trim() + " " + r.pgn_Result + "\n";
	}

	private void sharePGN()
	{
		final Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, buildPGN(replay));
		// Activities are started on the UI thread; if none can take the text, the exception is
		// swallowed and the screen stays as it was.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					activity.startActivity(send);
				} catch (Exception e) {
				}
			}
		});
	}

	private void startWatch()
	{
		// The board starts from the initial position and moveCursor.max from 0, and watchGameNext
		// then plays the room's moves in turn.
		board.init(false, true, 0);
		newBoard(false);
		moveCursor.max = 0;
		g_bWatchGameEnded = false;
		g_bWatchGame = true;
		changeGameMode(12);
	}

	/**
	 * Shows the banner for a move's result and ends the game on mate or a draw rule.
	 */
	private void judge(int res)
	{
		renderer.startGameAnimation(res);
		// RET_WHITE_CHECK_MATE counts as a White win, both for the local banner and for the online
		// result.
		boolean whiteMate = res == ChessGame.RET_WHITE_CHECK_MATE;
		boolean over = whiteMate || res == ChessGame.RET_BLACK_CHECK_MATE;
		// Every result code from RET_STALE_MATE up is a draw, so draw codes must stay ordered
		// after it.
		boolean draw = res >= ChessGame.RET_STALE_MATE;
		// Online games end through onMultiFinished; local games only set the banner text, which in
		// turn stops the clocks and the board input.
		if (g_iGameMode == 2) {
			if (over)
				onMultiFinished(whiteMate == board.me.bIsWhite ? FIN_MATE_WIN : FIN_MATE_LOSE);
			else if (draw)
				onMultiFinished(FIN_DRAW_RULE);
		} else if (g_iGameMode == 3) {
			if (over)
				strLocalResult = whiteMate ? "CHECKMATE - WHITE WINS" : "CHECKMATE - BLACK WINS";
			else if (draw)
				strLocalResult = "DRAW";
		}
	}

	// Mode 3 time-out: DEF_GAME_TIME_OUT_1P is White's clock, 2P Black's.
	private void localTimeOut(int who)
	{
		strLocalResult = who == ChessGame.DEF_GAME_TIME_OUT_1P ? "TIME OUT - BLACK WINS" : "TIME OUT - WHITE WINS";
		Assets.playSound(Assets.soundAlarm);
	}

	private void touchBoardAt(float x, float y)
	{
		// A touch hits a tile within half a tile width of its centre on both axes; the width is
		// used for both directions.
		float half = board.getTileWidth() / 2;
		for (int tx = 0; tx < 8; tx++)
			for (int ty = 0; ty < 8; ty++) {
				Tile t = board.getTile(tx, ty);
				if (Math.abs(t.getX() - x) < half && Math.abs(t.getY() - y) < half) {
					// Only RET_OK goes on to put the selected piece; any other result ends the
					// touch here.
					if (board.touchBoard(tx, ty) == ChessGame.RET_OK) {
						ChessPiece p = board.getSelectPiece();
						board.clearSelectPiece();
						int res = board.iPutStone(tx, ty, p.getType(), p, false, true);
						// When the put leaves the promotion picker showing, reporting waits for
						// promote, which puts the piece again with the chosen type.
						if (!board.isShowPromotion)
							moved(p, tx, ty, res);
					}
					return;
				}
			}
	}

	private void promote(int type)
	{
		ChessPiece p = board.promotionPiece;
		int x = board.promotionPieceDestinationIndexX, y = board.promotionPieceDestinationIndexY;
		// The promotion state is read and then cleared before the piece is put with the chosen
		// type.
		board.ClearPromotion();
		moved(p, x, y, board.iPutStone(x, y, type, p, false, true));
	}

	private void moved(ChessPiece p, int x, int y, int res)
	{
		if (g_iGameMode == 2) {
			// Packs the move in the layout onOpponentPutStone unpacks: x 2, y 7 become 23.
			g_iPositionToSend = x * 8 + y;
			g_iPieceInfoToSend = p.getType() * 16 + p.getNumber();
			g_iInfoToSend = 1;
		}
		judge(res);
	}

	private void sendEmoticon(int i)
	{
		// At most three in 20 seconds; an incoming one opens a new window three seconds later.
		if (g_fAppTime - g_fLastEmoticonTime > 20) {
			g_fLastEmoticonTime = g_fAppTime;
			g_iEmoticonCount = 0;
		}
		// g_iEmoticonToSend holds a face from 1 to 9; a fourth send in the window is ignored, but
		// the menu still closes.
		if (g_iEmoticonCount < 3) {
			g_iEmoticonCount++;
			g_iEmoticonToSend = i;
		}
		bMenu = false;
	}

	private void saved()
	{
		// Each profile toggle asks for a backup and rebuilds the pads so their ON and OFF labels
		// change.
		g_bNeedBackUp = true;
		iPadSig = -1;
	}

	private boolean click(int id)
	{
		return pads.GetClicked(id);
	}

	private void act(int id, float x, float y, float w, float h, String label)
	{
		// Pads take half sizes, so a 330 x 90 button reaches 165 and 45 from its centre.
		pads.set(id, x, y, w / 2, h / 2);
		pads.ActivatePad(id);
		padLabel[id] = label;
	}

	private static String onOff(String name, boolean on)
	{
		return name + (on ? ": ON" : ": OFF");
	}

	/**
	 * Activates the pads of the current mode and of the panel on top of it.
	 */
	private void refreshPads()
	{
		// Each rebuild starts with no active pads and adds only the current mode's.
		pads.ClearPad();
		SaveData s = GameActivity.mSaveGame;
		float by = fHalfHeight - 60;
		switch (g_iGameMode) {
			case 6:
				String[] menu = { "ONLINE MATCH", "FRIENDLY MATCH", "TWO PLAYERS", "SPECTATE", "RECORDS",
						"LEADERBOARD", "PROFILE", "ACHIEVEMENTS", GameActivity.bSignedIn ? "SIGN OUT" : "SIGN IN",
						"RATE", "MORE APPS", "EXIT" };
				for (int i = 0; i < menu.length; i++)
					act(P_ONLINE + i, i % 2 == 0 ? -175 : 175, -280 + (i / 2) * 110, 330, 90, menu[i]);
				break;
			case 7:
				act(P_SOUND, -175, 0, 330, 90, onOff("SOUND", !s.soundDisabled));
				act(P_MUSIC, 175, 0, 330, 90, onOff("MUSIC", !s.musicDisabled));
				act(P_2D, -175, 110, 330, 90, onOff("2D PIECES", s.isPieceType2D));
				act(P_LONG, 175, 110, 330, 90, onOff("LONG GAME", s.bLongGame));
				act(P_RESET, -175, 220, 330, 90, "RESET");
				act(P_BACK, 270, by, 160, 90, "BACK");
				break;
			case 11:
				act(P_YES, -130, 60, 220, 90, "YES");
				act(P_NO, 130, 60, 220, 90, "NO");
				break;
			case 1:
				// P_RESIGN is the CANCEL button while waiting, RESIGN in mode 2 and EXIT in mode
				// 4; update handles each.
				if (bMenu) act(P_RESIGN, 0, 0, 330, 90, "CANCEL");
				act(P_MENU, 270, by, 160, 90, bMenu ? "CLOSE" : "MENU");
				break;
			case 2:
			case 4:
				if (bMenu) {
					if (g_iGameMode == 2) {
						act(P_OFFER, -175, -220, 330, 90, "OFFER DRAW");
						act(P_RESIGN, 175, -220, 330, 90, "RESIGN");
					}
					// A 3 x 3 grid of emoticon pads 150 apart; the null label keeps drawPads from
					// drawing a button box.
					for (int i = 0; i < 9; i++)
						act(P_EMO + i, -150 + 150 * (i % 3), -80 + 150 * (i / 3), 130, 130, null);
				} else if (g_iGameMode == 4) {
					act(P_REMATCH, -270, by, 160, 90, "REMATCH");
					act(P_RESIGN, -90, by, 160, 90, "EXIT");
				}
				act(P_MENU, 270, by, 160, 90, bMenu ? "CLOSE" : "MENU");
				break;
			case 3:
				act(P_BACK, 270, by, 160, 90, "EXIT");
				break;
			case 5:
				act(P_PREV, -270, by, 160, 90, "PREV");
				act(P_NEXT, -90, by, 160, 90, "NEXT");
				act(P_SHARE, 90, by, 160, 90, "SHARE");
				act(P_BACK, 270, by, 160, 90, "BACK");
				break;
			case 8:
			case 9:
			case 10:
				// The leaderboard starts lower, leaving room for this player's own row at top +
				// 150.
				fListTop = -fHalfHeight + (g_iGameMode == 10 ? 230 : 140);
				// The list ends 70 units above the bottom bar, and one pad covers all of it for
				// dragging and tapping.
				fListHeight = by - 70 - fListTop;
				act(P_LIST, 0, fListTop + fListHeight / 2, 700, fListHeight, null);
				if (g_iGameMode == 8) act(P_WATCH, -270, by, 160, 90, "WATCH");
				if (g_iGameMode == 9) act(P_KEEP, -270, by, 160, 90, "KEEP");
				if (g_iGameMode == 9) act(P_OPEN, -90, by, 160, 90, "OPEN");
				if (g_iGameMode != 9) act(P_REFRESH, -90, by, 160, 90, "REFRESH");
				act(P_BACK, 270, by, 160, 90, "BACK");
				break;
			case 12:
				act(P_BACK, 270, by, 160, 90, "BACK");
				break;
		}
		// Promotion and draw-offer pads go on top of any mode; their flags are in the pad
		// signature, so they appear and vanish without a mode change.
		if (board.isShowPromotion) {
			act(P_KNIGHT, -162, 30, 100, 100, null);
			act(P_BISHOP, -54, 30, 100, 100, null);
			act(P_ROOK, 54, 30, 100, 100, null);
			act(P_QUEEN, 162, 30, 100, 100, null);
		}
		if (board.isShowOfferDrawUI) {
			act(P_DRAW_YES, -100, 20, 160, 68, null);
			act(P_DRAW_NO, 100, 20, 160, 68, null);
		}
	}

	// The list's scroll after a drag on the list pad, kept within the list.
	private float listScroll(float scroll, int count)
	{
		ScreenPad sp = pads.GetPadInfo(P_LIST);
		// While the pad is held the scroll is re-based on its value at the drag's start; a release
		// ends the drag, so the next press starts fresh.
		if (sp.isOn) {
			if (!bDrag) {
				bDrag = true;
				fDragStart = scroll;
			}
			scroll = fDragStart + sp.sy - sp.cy;
		} else
			bDrag = false;
		// Clamped between 0 and the last full page: 10 rows in a 500-high list allow at most 900 -
		// 500 = 400, and a list shorter than the view stays at 0.
		return Math.max(0, Math.min(scroll, count * ROW - fListHeight));
	}

	// The row tapped on the list pad (a click that did not drag), or -1.
	private int listTap(float scroll)
	{
		ScreenPad sp = pads.GetPadInfo(P_LIST);
		// A click counts as a tap only if its positions differ by 20 units or less; callers check
		// the row against the list length.
		if (!click(P_LIST) || Math.abs(sp.cy - sp.sy) > 20)
			return -1;
		return (int) ((sp.cy + fListHeight / 2 + scroll) / ROW);
	}

	private void processTouches()
	{
		float[][] list;
		synchronized (touches) {
			// The queue is copied and cleared under the lock, so the pads are fed without holding
			// it.
			list = touches.toArray(new float[0][]);
			touches.clear();
		}
		for (float[] t : list) {
			int action = (int) t[0];
			if (action == MotionEvent.ACTION_DOWN)
				pads.OnBegan(t[1], t[2]);
			else if (action == MotionEvent.ACTION_MOVE)
				pads.OnMoved(t[1], t[2]);
			else if (action == MotionEvent.ACTION_UP) {
				boolean onPad = false;
				// A release over any active pad belongs to that pad, so this is checked before
				// OnEnded and keeps the touch off the board.
				for (int i = 0; i < PAD_COUNT; i++) {
					ScreenPad sp = pads.GetPadInfo(i);
					if (sp.isActive && Math.abs(t[1] - sp.x) < sp.szx && Math.abs(t[2] - sp.y) < sp.szy)
						onPad = true;
				}
				pads.OnEnded(t[1], t[2]);
				// The board takes touches only in an online game or an unfinished local one, and
				// only when no menu, picker or draw offer covers it.
				boolean play = (g_iGameMode == 2 || (g_iGameMode == 3 && strLocalResult == null));
				if (!onPad && play && !bMenu && !board.isShowPromotion && !board.isShowOfferDrawUI)
					touchBoardAt(t[1], t[2]);
			}
		}
	}

	@Override
	public void update(float deltaTime)
	{
		g_fAppTime += deltaTime;
		g_fModeTime += deltaTime;
		if (g_bAutoMatching)
			g_fSandWatchTime += deltaTime;
		// Packs all that changes the pad layout: mode 2 with the menu open and signed in gives 2 *
		// 16 + 1 + 8 = 41. The flags fill the low four bits, so the modes never collide.
		int sig = g_iGameMode * 16 + (bMenu ? 1 : 0) + (board.isShowPromotion ? 2 : 0) + (board.isShowOfferDrawUI ? 4 : 0)
				+ (GameActivity.bSignedIn ? 8 : 0);
		if (sig != iPadSig) {
			iPadSig = sig;
			refreshPads();
		}
		processTouches();
		toast.update(deltaTime);
		emoticonOpp.update(deltaTime);
		// Board animation runs only in the board modes, which start after loading has created
		// renderer.
		if (boardShown()) {
			board.update(deltaTime);
			renderer.ChessAnimationProcess(deltaTime);
		}
		SaveData s = GameActivity.mSaveGame;

		switch (g_iGameMode) {
			case 0:
				// Loading spreads over frames: state 10 on the first frame, then assets to 60,
				// then text and renderer to 100, then the menu once the mode has run 0.3 seconds.
				if (g_iLoadingState == 0)
					g_iLoadingState = 10;
				else if (g_iLoadingState < 60) {
					Assets.load(game);
					g_iLoadingState = 60;
				} else if (g_iLoadingState < 100) {
					gltext = new GLText(game);
					renderer = new ChessRenderer(1.0f, 1.0f, batcher, board, gltext);
					// Sizes the new renderer, which did not exist at the first surface change.
					onSurfaceChanged();
					g_iLoadingState = 100;
				} else if (g_fModeTime > 0.3f) {
					changeGameMode(6);
					g_bNeedToSignInAfterInitApp = true;
				}
				break;
			case 6:
				if (g_bAutoMatching) {
					changeGameMode(1);
					break;
				}
				if (click(P_ONLINE)) g_bStartOnlineMatch = true;
				if (click(P_CHANNEL)) g_bWantToChannel = true;
				if (click(P_LOCAL)) startLocalGame();
				if (click(P_WATCH)) {
					changeGameMode(8);
					g_bUpdateRoomList = true;
				}
				if (click(P_RECORDS)) changeGameMode(9);
				if (click(P_RANK)) changeGameMode(10);
				if (click(P_PROFILE)) changeGameMode(7);
				if (click(P_ACHIEVE)) g_bShowAchievements = true;
				if (click(P_SIGN)) {
					// Signing out clears the signed-in state at once, which changes the pad
					// signature so the label flips on the next frame.
					if (GameActivity.bSignedIn) {
						GameActivity.bSignedIn = false;
						g_bWantToSignOut = true;
					} else
						g_bWantToSignIn = true;
				}
				if (click(P_RATE)) g_bGoToRate = true;
				if (click(P_MOREAPPS)) g_bShowMoreApps = true;
				if (click(P_EXIT)) changeGameMode(11);
				break;
			case 7:
				if (click(P_SOUND)) {
					s.soundDisabled = !s.soundDisabled;
					saved();
				}
				if (click(P_MUSIC)) {
					s.musicDisabled = !s.musicDisabled;
					// Music is paused or resumed at once only if it was loaded.
					if (Assets.music != null) {
						if (s.musicDisabled) Assets.music.pause();
						else Assets.music.play();
					}
					saved();
				}
				if (click(P_2D)) {
					s.isPieceType2D = !s.isPieceType2D;
					saved();
				}
				if (click(P_LONG)) {
					s.bLongGame = !s.bLongGame;
					board.me.bPreferLongMode = s.bLongGame;
					saved();
				}
				if (click(P_RESET)) g_bWantToReset = true;
				if (click(P_BACK)) changeGameMode(6);
				break;
			case 11:
				if (click(P_YES)) g_bWantToFinish = true;
				if (click(P_NO)) changeGameMode(6);
				break;
			case 1:
				if (click(P_MENU)) toggleMenu();
				if (click(P_RESIGN)) {
					g_bCancelAutomatch = true;
					bMenu = false;
				}
				// The waiting screen returns to the menu once matching stops, unless gameState is
				// 5.
				if (!g_bAutoMatching && gameState != 5)
					changeGameMode(6);
				break;
			case 2:
			case 4:
				if (isOppMove) {
					isOppMove = false;
					onOpponentPutStone(oppMovePosition, oppMovePieceInfo, oppMoveTime);
				}
				if (g_iGameMode == 2) {
					board.consumeTime(deltaTime);
					// Only this player's clock is checked, on their own turn; running out finishes
					// as a loss and sends FIN_OPP_GIVE_UP, the same event from the peer's side.
					if (board.bTurnOnWhite == board.me.bIsWhite && board.me.fTimeLeft <= 0) {
						g_iGameOverReason = FIN_OPP_GIVE_UP;
						g_bSendGameOver = true;
						onMultiFinished(FIN_GIVE_UP);
					}
				}
				if (click(P_MENU)) toggleMenu();
				if (click(P_OFFER)) {
					g_bWantToOfferDraw = true;
					bMenu = false;
				}
				if (click(P_RESIGN)) {
					g_bWantToExit = true;
					bMenu = false;
				}
				if (click(P_REMATCH)) g_bWantToRematch = true;
				for (int i = 0; i < 9; i++)
					if (click(P_EMO + i)) sendEmoticon(i + 1);
				// Accepting a draw offer finishes the game as agreed and sends yes; declining only
				// sends no.
				if (click(P_DRAW_YES)) {
					board.ClearOfferDraw();
					g_bSendOfferDrawYes = true;
					onMultiFinished(FIN_DRAW_AGREED);
				}
				if (click(P_DRAW_NO)) {
					board.ClearOfferDraw();
					g_bSendOfferDrawNo = true;
				}
				updatePromotion();
				break;
			case 3:
				if (strLocalResult == null) {
					// Both clocks advance with the current turn, and the first at 0 sets the
					// time-out banner, which stops further updates.
					board.me.update(board.bTurnOnWhite, deltaTime);
					board.opp.update(board.bTurnOnWhite, deltaTime);
					if (board.me.fTimeLeft <= 0) localTimeOut(ChessGame.DEF_GAME_TIME_OUT_1P);
					else if (board.opp.fTimeLeft <= 0) localTimeOut(ChessGame.DEF_GAME_TIME_OUT_2P);
				}
				updatePromotion();
				if (click(P_BACK)) changeGameMode(6);
				break;
			case 5:
				// NEXT plays the move at cur with animation, and PREV rebuilds to one move
				// earlier; both stop at the ends.
				if (click(P_NEXT) && moveCursor.cur < moveCursor.max) {
					board.iPutStone(replay.recordPosition[moveCursor.cur], replay.recordPieceInfo[moveCursor.cur], true, true);
					moveCursor.cur++;
				}
				if (click(P_PREV) && moveCursor.cur > 0)
					replayTo(moveCursor.cur - 1);
				if (click(P_SHARE)) sharePGN();
				if (click(P_BACK)) g_bWantToExitNotation = true;
				break;
			case 8:
				// New room data is applied once per change, and rooms it marks for deletion raise
				// g_bDeleteRoomList.
				if (g_bDataChange) {
					tabinfoRoom.setRoomsData(roomsData);
					g_bDataChange = false;
					if (!tabinfoRoom.needDeleteRoomList.isEmpty())
						g_bDeleteRoomList = true;
				}
				tabinfoRoom.scroll = listScroll(tabinfoRoom.scroll, tabinfoRoom.maxindex);
				int room = listTap(tabinfoRoom.scroll);
				if (room >= 0 && room < tabinfoRoom.maxindex) tabinfoRoom.index = room;
				// Watching needs a selected row still inside the room list, which may have shrunk
				// since it was chosen.
				if (click(P_WATCH) && tabinfoRoom.index >= 0 && tabinfoRoom.index < tabinfoRoom.roomList.size())
					startWatch();
				if (click(P_REFRESH)) g_bUpdateRoomList = true;
				if (click(P_BACK)) changeGameMode(6);
				break;
			case 9:
				tabinfoNotation.scroll = listScroll(tabinfoNotation.scroll, tabinfoNotation.maxindex);
				int rec = listTap(tabinfoNotation.scroll);
				if (rec >= 0 && rec < tabinfoNotation.maxindex) tabinfoNotation.index = rec;
				// A negative index or an empty slot leaves sel null, so KEEP and OPEN do nothing.
				GameRecord sel = tabinfoNotation.index >= 0 ? s.notations[tabinfoNotation.index] : null;
				if (click(P_KEEP) && sel != null) {
					sel.bKeep = !sel.bKeep;
					g_bNeedBackUp = true;
				}
				if (click(P_OPEN) && sel != null) openRecord(sel);
				if (click(P_BACK)) changeGameMode(6);
				break;
			case 10:
				tabinfoLeaderboard.scroll = listScroll(tabinfoLeaderboard.scroll, tabinfoLeaderboard.maxindex);
				// Dragging to the end of the list asks for more entries.
				if (bDrag && tabinfoLeaderboard.maxindex > 0
						&& tabinfoLeaderboard.scroll >= tabinfoLeaderboard.maxindex * ROW - fListHeight)
					g_bLoadMoreLeaderboard = true;
				if (click(P_REFRESH)) g_bWantToRefreshHighScore = true;
				if (click(P_BACK)) changeGameMode(6);
				break;
			case 12:
				if (click(P_BACK)) g_bWantToExitWatch = true;
				break;
		}
	}

	// The modes that show the board.
	private boolean boardShown()
	{
		return g_iGameMode >= 2 && g_iGameMode <= 5 || g_iGameMode == 12;
	}

	private void updatePromotion()
	{
		if (click(P_QUEEN)) promote(ChessPiece.TYPE_QUEEN);
		if (click(P_KNIGHT)) promote(ChessPiece.TYPE_KNIGHT);
		if (click(P_ROOK)) promote(ChessPiece.TYPE_ROOK);
		if (click(P_BISHOP)) promote(ChessPiece.TYPE_BISHOP);
	}

	// ---------------------------------------------------------------------------------- drawing

	private void text(float x, float y, String str, int size)
	{
		if (gltext != null && str != null)
			gltext.draw(x, y, str, 0, size);
	}

	private void textLeft(float x, float y, String str, int size)
	{
		if (gltext != null && str != null)
			gltext.draw(x, y, str, 1, size);
	}

	// Draws region stretched to a w x h box centred on x, y; the batch must use its texture.
	private void box(float x, float y, float w, float h, TextureRegion r)
	{
		// Scales the region by w / width and h / height: a 100 x 50 region drawn at 330 x 90 is
		// scaled 3.3 and 1.8.
		batcher.drawSprite(x, y, w / r.width, h / r.height, r);
	}

	private void panel(float x, float y, float w, float h)
	{
		// A black box with the panel sprite 3 units in on each side, leaving a thin black border.
		batcher.beginBatch(Assets.texUI);
		box(x, y, w, h, Assets.sprBlack);
		box(x, y, w - 6, h - 6, Assets.sprUI[1]);
		batcher.endBatch();
	}

	private void flag(float x, float y, int country)
	{
		// An out-of-range country id falls back to the first flag.
		if (country < 0 || country >= Assets.g_sprWorld.length)
			country = 0;
		batcher.beginBatch(Assets.world);
		batcher.drawSprite(x, y, Assets.g_sprWorld[country]);
		batcher.endBatch();
	}

	private static String rating(int r)
	{
		// Shows 400 plus a twentieth of the stored rating: 21000 shows as 1450, with integer
		// division dropping the remainder.
		return (400 + r / 20) + " " + EloRatingHelper.getClassTag(r);
	}

	private static String clock(float t)
	{
		// Rounds up and floors at 0: 4.2 shows 5, and -1 shows 0.
		return Integer.toString((int) Math.max(0, Math.ceil(t)));
	}

	private void drawPads()
	{
		batcher.beginBatch(Assets.texUI);
		// Only labelled pads get a button box and text; the list, promotion and draw pads are
		// drawn elsewhere, and the emoticons below.
		for (int i = 0; i < PAD_COUNT; i++) {
			ScreenPad sp = pads.GetPadInfo(i);
			if (sp.isActive && padLabel[i] != null)
				box(sp.x, sp.y, sp.szx * 2, sp.szy * 2, Assets.sprUI[sp.isOn ? 31 : 30]);
		}
		batcher.endBatch();
		for (int i = 0; i < PAD_COUNT; i++) {
			ScreenPad sp = pads.GetPadInfo(i);
			if (sp.isActive && padLabel[i] != null)
				text(sp.x, sp.y, padLabel[i], 26);
		}
		// The emoticon pads are active only with the menu open in modes 2 and 4; a pressed face
		// draws slightly smaller.
		if (pads.GetPadInfo(P_EMO).isActive) {
			batcher.beginBatch(Assets.world);
			for (int i = 0; i < 9; i++) {
				ScreenPad sp = pads.GetPadInfo(P_EMO + i);
				batcher.drawSprite(sp.x, sp.y, sp.isOn ? 0.8f : 0.9f, sp.isOn ? 0.8f : 0.9f, Assets.sprEmoticon[i]);
			}
			batcher.endBatch();
		}
	}

	private void drawPlayer(float y, PlayerState p, String name, boolean showRating)
	{
		if (showRating) {
			flag(-320, y, p.iCountry);
			textLeft(-285, y, name + "  " + rating(p.iRating), 26);
		} else
			textLeft(-320, y, name, 26);
		text(300, y, clock(p.fTimeDisp), 32);
	}

	private void drawBoardScreen(GL10 gl, float deltaTime)
	{
		// Only the two-player mode flips the board rendering.
		boolean flip = g_iGameMode == 3;
		renderer.ChessBackGroundRender(gl, flip);
		renderer.ChessRender(gl, flip);
		// The name rows sit 50 units beyond the board's edges, four tiles from the centre.
		float top = -board.getTileHeight() * 4 - 50, bottom = board.getTileHeight() * 4 + 50;
		if (g_iGameMode == 12 && tabinfoRoom.index >= 0 && tabinfoRoom.index < tabinfoRoom.roomList.size()) {
			MatchInfo mi = tabinfoRoom.roomList.get(tabinfoRoom.index);
			flag(-320, top, mi.iBlackCountry);
			textLeft(-285, top, mi.cBlackName + "  " + mi.cBlackRating + " " + mi.cBlackLabel, 26);
			flag(-320, bottom, mi.iWhiteCountry);
			textLeft(-285, bottom, mi.cWhiteName + "  " + mi.cWhiteRating + " " + mi.cWhiteLabel, 26);
			text(0, -fHalfHeight + 40, g_bWatchGameEnded ? "THE GAME HAS ENDED" : "MOVE " + moveCursor.max, 28);
		} else if (g_iGameMode == 5) {
			textLeft(-320, top, replay.getOppName(), 26);
			textLeft(-320, bottom, GameActivity.myName, 26);
			text(0, -fHalfHeight + 40, "MOVE " + moveCursor.cur + " / " + moveCursor.max, 28);
		} else if (g_iGameMode == 3) {
			drawPlayer(top, board.opp, "BLACK", false);
			drawPlayer(bottom, board.me, "WHITE", false);
		} else {
			drawPlayer(top, board.opp, board.opp.cName, true);
			drawPlayer(bottom, board.me, board.me.cName, true);
		}
		renderer.GameRuleUIRender(deltaTime, fHalfWidth * 2);
		renderer.PromotionUIRender(pads.GetPadInfo(P_KNIGHT), pads.GetPadInfo(P_BISHOP),
				pads.GetPadInfo(P_ROOK), pads.GetPadInfo(P_QUEEN), activity.getResources());
		renderer.OfferDrawUIRender(pads.GetPadInfo(P_DRAW_YES), pads.GetPadInfo(P_DRAW_NO), activity.getResources());

		String result = null;
		if (g_iGameMode == 3)
			result = strLocalResult;
		else if (g_iGameMode == 4) {
			result = board.me.iResult == ChessGame.DEF_GAME_RESULT_WIN ? "YOU WIN"
					: board.me.iResult == ChessGame.DEF_GAME_RESULT_LOSE ? "YOU LOSE" : "DRAW";
			// The suffix adds why the game ended or the rematch state.
			if (gameState == 0) result += " - THE OPPONENT LEFT";
			else if (gameState == 9) result += " - CONNECTION LOST";
			else if (gameState == 7) result += " - REMATCH ASKED";
			else if (gameState == 8) result += " - THE OPPONENT ASKS A REMATCH";
		}
		if (result != null) {
			panel(0, -fHalfHeight + 60, 700, 100);
			text(0, -fHalfHeight + 45, result, 26);
			if (g_iGameMode == 4) text(0, -fHalfHeight + 85, board.me.strRatingAcquired, 24);
		}
	}

	private void drawVersus()
	{
		PlayerState[] ps = { board.opp, board.me };
		for (int i = 0; i < 2; i++) {
			PlayerState p = ps[i];
			float y = i == 0 ? -300 : 120;
			flag(-300, y, p.iCountry);
			textLeft(-260, y, p.cName, 32);
			text(0, y + 50, rating(p.iRating) + "  " + EloRatingHelper.getClassName(p.iRating), 26);
			text(0, y + 90, p.strStatAll, 24);
			text(0, y + 125, p.strStatLast, 24);
		}
		text(0, -40, "VS", 48);
	}

	@Override
	public void present(float deltaTime)
	{
		GL10 gl = game.getGL();
		SaveData s = GameActivity.mSaveGame;
		float top = -fHalfHeight;
		if (boardShown())
			drawBoardScreen(gl, deltaTime);
		switch (g_iGameMode) {
			case 0:
				batcher.beginBatch(Assets.logo);
				batcher.drawSprite(0, -100, Assets.sprSUD);
				// The bar grows from a fixed left edge at -250: at state 60, w is 300 and its
				// centre is -250 + 150 = -100.
				float w = 500 * g_iLoadingState / 100f;
				box(-250 + w / 2, 200, w, 30, Assets.sprLoadingWhite);
				batcher.endBatch();
				// The loading screen returns before the pads and overlays are drawn.
				return;
			case 6:
				text(0, top + 90, "DR. CHESS", 56);
				text(0, top + 170, GameActivity.bSignedIn ? GameActivity.myName + "  " + rating(s.iGetRating())
						: "NOT SIGNED IN", 28);
				break;
			case 7:
				PlayerState me = board.me;
				flag(-300, top + 80, me.iCountry);
				textLeft(-260, top + 80, me.cName, 32);
				text(0, top + 140, rating(me.iRating) + "  " + EloRatingHelper.getClassName(me.iRating), 28);
				String[] stats = { "ALL " + me.strStatAll, "WHITE " + me.strStatWhite, "BLACK " + me.strStatBlack,
						me.strStatLast, me.strStatStreak };
				for (int i = 0; i < stats.length; i++)
					text(0, top + 200 + i * 45, stats[i], 24);
				break;
			case 11:
				text(0, -80, "EXIT THE GAME?", 36);
				break;
			case 1:
				// From gameState 4 on, the versus panel replaces the searching display.
				if (gameState >= 4)
					drawVersus();
				else {
					batcher.beginBatch(Assets.texUI);
					batcher.drawSprite(0, -60, g_fSandWatchTime * 90, Assets.sprUI[86]);
					batcher.endBatch();
					text(0, 100, (bFriendlyMatch ? "WAITING FOR A FRIEND " : "SEARCHING FOR AN OPPONENT ")
							+ (int) g_fSandWatchTime, 28);
				}
				break;
			case 8:
				drawList(top, "SPECTATE", tabinfoRoom.scroll, tabinfoRoom.maxindex, tabinfoRoom.index);
				break;
			case 9:
				drawList(top, "RECORDS", tabinfoNotation.scroll, tabinfoNotation.maxindex, tabinfoNotation.index);
				break;
			case 10:
				drawList(top, "LEADERBOARD", tabinfoLeaderboard.scroll, tabinfoLeaderboard.maxindex, -1);
				if (Assets.gpMyRank != null)
					drawLeaderboardRow(top + 150, Assets.gpMyRank);
				break;
		}
		if (bMenu) {
			// The panel is taller in an online game, where OFFER DRAW and RESIGN sit above the
			// emoticons.
			panel(0, -20, 600, g_iGameMode == 2 ? 680 : 560);
		}
		drawPads();
		if (emoticonOpp.bVisible) {
			batcher.beginBatch(Assets.world);
			batcher.drawSprite(200, -board.getTileHeight() * 4 - 50, emoticonOpp.fsize, emoticonOpp.fsize,
					Assets.sprEmoticon[emoticonOpp.m_iValue]);
			batcher.endBatch();
		}
		if (toast.bVisible) {
			panel(0, top + 250, 500, 90);
			text(0, top + 250, "RANK " + toast.iRankDisp, 36);
		}
	}

	private void drawList(float top, String title, float scroll, int count, int selected)
	{
		text(0, top + 60, title, 40);
		// Draws from the first row at the scroll up to one row more than a page, stopping at a row
		// that would cross the list's bottom: scroll 200 starts at row 2.
		int first = (int) (scroll / ROW);
		for (int i = first; i < count && i < first + (int) (fListHeight / ROW) + 1; i++) {
			// Each row's centre moves up by the scroll: row 2 at scroll 200 sits at fListTop + 180
			// - 200 + 45 = fListTop + 25.
			float y = fListTop + i * ROW - scroll + ROW / 2;
			if (y + ROW / 2 > fListTop + fListHeight)
				break;
			batcher.beginBatch(Assets.texUI);
			box(0, y, 700, ROW - 6, Assets.sprUI[i == selected ? 35 : 34]);
			batcher.endBatch();
			if (g_iGameMode == 8) {
				MatchInfo mi = tabinfoRoom.roomList.get(i);
				flag(-320, y - 18, mi.iWhiteCountry);
				textLeft(-290, y - 18, mi.cWhiteName + " " + mi.cWhiteRating + " " + mi.cWhiteLabel, 22);
				flag(-320, y + 18, mi.iBlackCountry);
				textLeft(-290, y + 18, mi.cBlackName + " " + mi.cBlackRating + " " + mi.cBlackLabel, 22);
				text(300, y, mi.strNotationCount, 24);
			} else if (g_iGameMode == 9) {
				GameRecord r = GameActivity.mSaveGame.notations[i];
				String[] res = { "WIN", "LOSE", "DRAW" };
				flag(-320, y + 18, r.oppCountry);
				textLeft(-340, y - 18, r.date + (r.bKeep ? "  KEPT" : ""), 22);
				// The opponent's rating uses the same mapping as rating(), and iWin picks WIN,
				// LOSE or DRAW, leaving other values blank.
				textLeft(-290, y + 18, r.getOppName() + " " + (400 + r.oppRating / 20) + "  "
						+ (r.iWin >= 0 && r.iWin < 3 ? res[r.iWin] : "") + "  " + r.getLength() + " MOVES", 22);
			} else if (Assets.gpLeaderboards[i] != null)
				drawLeaderboardRow(y, Assets.gpLeaderboards[i]);
		}
	}

	private void drawLeaderboardRow(float y, LeaderboardEntry e)
	{
		// The rank stands left of the flag, with the name and score on two lines to its right.
		flag(-260, y, e.country);
		textLeft(-340, y, Integer.toString(e.rank), 24);
		textLeft(-225, y - 16, e.name, 24);
		textLeft(-225, y + 18, rating(e.score) + "  " + e.win + "W " + e.lose + "L " + e.draw + "D", 22);
	}

	/**
	 * The screen keeps all its state through pause and resume; these hooks do nothing.
	 */
	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
	}

	@Override
	public void dispose()
	{
	}
}
