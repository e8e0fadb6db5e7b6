/*
 * Holds the game's textures, sprite regions, sounds and music track in static fields, so drawing
 * and audio code read them directly instead of passing them around. preload opens the logo texture
 * and a few regions cut from it. init clears the leaderboard slots and builds sprFull. load then
 * opens the remaining textures, cuts them into regions by fixed rectangles and creates the sounds
 * and music. load reads logo when it builds sprSmallSUD, and only preload assigns logo, so preload
 * is expected to run before load; reload and playSound are the later entry points for restoring
 * textures and gating sound output.
 */
package com.obvora.drchess;

import com.obvora.drchess.tool.LeaderboardEntry;
import com.obvora.framework.Music;
import com.obvora.framework.Sound;
import com.obvora.framework.impl.Game;
import gl.Texture;
import gl.TextureRegion;

public class Assets
{
	/**
	 * Set by load; the board, judgment and rule regions come from texBoard, the sprUI table from
	 * texUI and sprPieces from texPieces.
	 */
	public static Texture texBoard;
	public static Texture texUI;
	public static Texture texPieces;

	/**
	 * Built in init from bare numbers with no texture argument, unlike the other regions here.
	 */
	public static TextureRegion sprFull;
	public static TextureRegion sprPositionViewer;
	/**
	 * Slot numbers are fixed by the assignments in load, so drawing code must use the same
	 * indices.
	 */
	public static final TextureRegion[] sprGameJudgmentFont = new TextureRegion[6];
	public static final TextureRegion[] sprGameRuleFont = new TextureRegion[3];
	public static final TextureRegion[] sprBoard = new TextureRegion[3];
	/**
	 * Slots are addressed only by number, so moving an assignment in load changes what every
	 * caller using that number draws.
	 */
	public static final TextureRegion[] sprUI = new TextureRegion[90];
	/**
	 * Indexed as [set][row][column]: in load the first index picks the 100 by 100 regions (0) or
	 * the 100 by 216 ones (1), the second picks one of two rows within that set, and the third
	 * picks one of six columns of texPieces.
	 */
	public static final TextureRegion[][][] sprPieces = new TextureRegion[2][2][6];
	public static TextureRegion sprPieceMapViewer;
	public static TextureRegion sprCoverUI;

	public static Texture world;
	public static final TextureRegion[] g_sprWorld = new TextureRegion[237];              // sprite of world map
	public static final TextureRegion[] sprEmoticon = new TextureRegion[9];              // emoticons

	public static TextureRegion sprPopup;              //alert popup


	/**
	 * Stays null until load, which starts it only when it was created and music is not disabled in
	 * the save game.
	 */
	public static Music music = null;
	/**
	 * Each sound stays null until load; playSound skips null sounds, so playing one through it
	 * before load is silent.
	 */
	public static Sound soundClick = null;
	public static Sound soundAlarm = null;
	public static Sound soundTick = null;
	public static Sound soundFanfare = null;
	public static Sound soundLose = null;
	public static Sound soundPopup = null;

	public static Sound soundCheck = null;
	public static Sound soundCheckMate = null;
	public static Sound soundStaleMate = null;
	public static Sound soundMove = null;
	public static Sound soundKingSideCastling = null;
	public static Sound soundQueenSideCastling = null;
	public static Sound soundEnpassant = null;
	public static Sound soundFiftyMove = null;
	public static Sound soundThreeFoldRepetition = null;
	public static Sound soundImpossibilityofcheckmate = null;
	public static Sound[] soundPromotion = new Sound[4];

	/**
	 * init resets all 100 slots to null, so code reading the table must expect empty entries.
	 */
	public static final LeaderboardEntry[] gpLeaderboards = new LeaderboardEntry[100];
	public static LeaderboardEntry gpMyRank;


	/**
	 * Needs no Game or texture, so it can run before preload or load; calling it again empties the
	 * leaderboard table again.
	 */
	public static void init()
	{
		// set these up to their starting values
		for (int i = 0; i < gpLeaderboards.length; i++)
			gpLeaderboards[i] = null;
		sprFull = new TextureRegion(128.0f, 128.0f, 0.0f, 0.0f, 128.0f, 128.0f);
	}

	/**
	 * Opens the four main textures, cuts regions from them by fixed rectangles, then creates the
	 * sounds and finally the music track.
	 */
	public static void load(Game game)
	{
		texUI = new Texture(game, "ui.png");
		texPieces = new Texture(game, "pieces.png");
		texBoard = new Texture(game, "board.png");
		world = new Texture(game, "world.png");
		// Uses logo, which only preload assigns; the region shares its first three numbers with
		// sprSUD and differs only in the last (138 against 170).
		sprSmallSUD = new TextureRegion(logo, 12.0f, 775.0f, 286.0f, 138.0f);

		sprBoard[0] = new TextureRegion(texBoard, 325, 310, 696, 696);
		sprBoard[1] = new TextureRegion(texBoard, 1, 615, 320, 400);
		sprBoard[2] = new TextureRegion(texBoard, 1, 909, 320, 106);

		sprCoverUI = new TextureRegion(texUI, 524, 601, 498, 20);

		sprPositionViewer = new TextureRegion(texPieces, 853, 10, 80, 80);

		sprGameJudgmentFont[0] = new TextureRegion(texBoard, 7, 137, 221, 59);
		sprGameJudgmentFont[1] = new TextureRegion(texBoard, 7, 8, 349, 50);
		sprGameJudgmentFont[2] = new TextureRegion(texBoard, 7, 75, 345, 50);
		sprGameJudgmentFont[3] = new TextureRegion(texBoard, 366, 8, 326, 46);
		sprGameJudgmentFont[4] = new TextureRegion(texBoard, 366, 75, 256, 85);
		sprGameJudgmentFont[5] = new TextureRegion(texBoard, 366, 172, 267, 67);

		sprGameRuleFont[0] = new TextureRegion(texBoard, 698, 8, 154, 36);
		sprGameRuleFont[1] = new TextureRegion(texBoard, 857, 8, 149, 32);
		sprGameRuleFont[2] = new TextureRegion(texBoard, 698, 58, 157, 30);

		sprUI[0] = new TextureRegion(texUI, 583, 803, 440, 102);
		sprUI[1] = new TextureRegion(texUI, 524, 579, 498, 42);
		sprUI[2] = new TextureRegion(texUI, 524, 551, 498, 2);
		sprUI[3] = new TextureRegion(texUI, 524, 504, 498, 42);
		sprUI[4] = new TextureRegion(texUI, 669, 389, 334, 114);
		sprUI[5] = new TextureRegion(texUI, 669, 273, 334, 114);
		sprUI[6] = new TextureRegion(texUI, 584, 45, 436, 160);
		sprUI[7] = new TextureRegion(texUI, 630, 5, 392, 34);
		sprUI[8] = new TextureRegion(texUI, 619, 2, 1, 22);
		sprUI[9] = new TextureRegion(texUI, 557, 909, 466, 112);
		sprUI[10] = new TextureRegion(texUI, 492, 409, 84, 84);
		sprUI[11] = new TextureRegion(texUI, 584, 409, 84, 84);
		sprUI[12] = new TextureRegion(texUI, 456, 288, 96, 98);
		sprUI[13] = new TextureRegion(texUI, 425, 400, 62, 64);
		sprUI[14] = new TextureRegion(texUI, 369, 300, 53, 717);
		sprUI[15] = new TextureRegion(texUI, 317, 300, 50, 718);
		sprUI[16] = new TextureRegion(texUI, 152, 682, 160, 338);
		sprUI[17] = new TextureRegion(texUI, 317, 150, 262, 48);
		sprUI[18] = new TextureRegion(texUI, 88, 773, 64, 46);
		sprUI[19] = new TextureRegion(texUI, 90, 704, 62, 68);
		sprUI[20] = new TextureRegion(texUI, 227, 149, 88, 88);
		sprUI[21] = new TextureRegion(texUI, 227, 238, 88, 88);
		sprUI[22] = new TextureRegion(texUI, 227, 324, 88, 88);
		sprUI[23] = new TextureRegion(texUI, 227, 412, 88, 88);
		sprUI[24] = new TextureRegion(texUI, 227, 502, 88, 88);
		sprUI[25] = new TextureRegion(texUI, 227, 593, 88, 88);
		sprUI[26] = new TextureRegion(texUI, 555, 275, 114, 118);

		sprUI[27] = new TextureRegion(texUI, 427, 624, 272, 40);
		sprUI[27] = new TextureRegion(texUI, 423, 832, 160, 68);
		sprUI[28] = new TextureRegion(texUI, 423, 670, 160, 68);
		sprUI[30] = new TextureRegion(texUI, 583, 734, 440, 66);
		sprUI[31] = new TextureRegion(texUI, 583, 666, 440, 66);
		sprUI[32] = new TextureRegion(texUI, 453, 289, 97, 99);
		sprUI[33] = new TextureRegion(texUI, 88, 606, 76, 26);
		sprUI[34] = new TextureRegion(texUI, 496, 207, 262, 60);
		sprUI[35] = new TextureRegion(texUI, 760, 207, 262, 60);

		sprUI[36] = new TextureRegion(texUI, 87, 672, 64, 30);
		sprUI[37] = new TextureRegion(texUI, 428, 741, 88, 88);
		sprUI[38] = new TextureRegion(texUI, 700, 624, 215, 33);
		sprUI[39] = new TextureRegion(texUI, 434, 902, 114, 118);
		sprUI[40] = new TextureRegion(texUI, 87, 958, 64, 64);
		sprUI[41] = new TextureRegion(texUI, 88, 774, 60, 64);
		sprUI[42] = new TextureRegion(texUI, 88, 842, 60, 64);
		sprUI[43] = new TextureRegion(texUI, 428, 535, 88, 40);
		sprUI[44] = new TextureRegion(texUI, 428, 578, 88, 40);
		sprUI[45] = new TextureRegion(texUI, 167, 560, 50, 44);
		sprUI[46] = new TextureRegion(texUI, 434, 300, 18, 68);
		sprUI[47] = new TextureRegion(texUI, 567, 2, 36, 22);
		sprUI[48] = new TextureRegion(texUI, 126, 429, 36, 36);
		sprUI[49] = new TextureRegion(texUI, 169, 254, 36, 36);
		sprUI[50] = new TextureRegion(texUI, 317, 198, 88, 88);
		sprUI[51] = new TextureRegion(texUI, 407, 198, 88, 88);

		sprUI[52] = new TextureRegion(texUI, 4, 760, 60, 262);

		sprUI[53] = new TextureRegion(texUI, 120, 140, 452, 7);
		sprUI[54] = new TextureRegion(texUI, 52, 22, 17, 34);
		sprUI[55] = new TextureRegion(texUI, 129, 153, 96, 32);
		sprUI[56] = new TextureRegion(texUI, 44, 186, 180, 32);
		sprUI[57] = new TextureRegion(texUI, 70, 219, 153, 32);

		// Cut from the same rectangle as the sprUI[27] assignment that is kept, so both slots draw
		// the same image.
		sprUI[58] = new TextureRegion(texUI, 423, 832, 160, 68);


		sprUI[59] = new TextureRegion(texUI, 47, 154, 20, 30);
		sprUI[60] = new TextureRegion(texUI, 2, 3, 49, 66);
		sprUI[61] = new TextureRegion(texUI, 2, 84, 46, 68);
		sprUI[62] = new TextureRegion(texUI, 10, 158, 26, 56);
		sprUI[63] = new TextureRegion(texUI, 115, 252, 30, 30);

		sprUI[64] = new TextureRegion(texUI, 88, 332, 80, 74);
		sprUI[65] = new TextureRegion(texUI, 167, 295, 58, 58);
		sprUI[66] = new TextureRegion(texUI, 167, 355, 58, 58);
		sprUI[67] = new TextureRegion(texUI, 167, 535, 58, 58);

		sprUI[68] = new TextureRegion(texUI, 120, 285, 44, 44);
		sprUI[69] = new TextureRegion(texUI, 85, 285, 32, 44);
		sprUI[70] = new TextureRegion(texUI, 48, 285, 32, 44);
		sprUI[71] = new TextureRegion(texUI, 1, 285, 44, 44);
		sprUI[72] = new TextureRegion(texUI, 2, 332, 84, 84);

		sprUI[73] = new TextureRegion(texUI, 34, 221, 30, 54);
		sprUI[74] = new TextureRegion(texUI, 3, 219, 28, 28);

		sprUI[75] = new TextureRegion(texUI, 605, 14, 10, 10);
		sprUI[76] = new TextureRegion(texUI, 815, 7, 10, 10);

		sprUI[77] = new TextureRegion(texUI, 6, 421, 114, 50);
		sprUI[78] = new TextureRegion(texUI, 6, 474, 152, 48);
		sprUI[79] = new TextureRegion(texUI, 6, 525, 156, 42);
		sprUI[80] = new TextureRegion(texUI, 6, 568, 156, 36);
		sprUI[81] = new TextureRegion(texUI, 5, 620, 74, 64);
		sprUI[82] = new TextureRegion(texUI, 5, 690, 74, 64);
		sprUI[83] = new TextureRegion(texUI, 87, 891, 62, 35);
		sprUI[84] = new TextureRegion(texUI, 167, 475, 58, 58);
		sprUI[85] = new TextureRegion(texUI, 745, 121, 63, 60);
		sprUI[86] = new TextureRegion(texUI, 612, 46, 110, 154);
		sprUI[87] = new TextureRegion(texUI, 746, 55, 228, 40);
		sprUI[88] = new TextureRegion(texUI, 829, 117, 56, 40);
		sprUI[89] = new TextureRegion(texUI, 889, 117, 102, 44);

		// sprWhite & sprBlack is for making box
		sprWhite = new TextureRegion(texUI, 610, 16, 2, 2);
		// These replace the regions preload cut from logo, so after load both sprWhite and
		// sprBlack come from texUI.
		sprBlack = new TextureRegion(texUI, 610, 4, 2, 2);

		sprPieces[0][0][0] = new TextureRegion(texPieces, 534, 7, 100, 100);
		sprPieces[0][1][0] = new TextureRegion(texPieces, 534, 113, 100, 100);
		sprPieces[1][0][0] = new TextureRegion(texPieces, 534, 546, 100, 216);
		sprPieces[1][1][0] = new TextureRegion(texPieces, 534, 323, 100, 216);

		sprPieces[0][0][1] = new TextureRegion(texPieces, 323, 7, 100, 100);
		sprPieces[0][1][1] = new TextureRegion(texPieces, 323, 113, 100, 100);
		sprPieces[1][0][1] = new TextureRegion(texPieces, 323, 546, 100, 216);
		sprPieces[1][1][1] = new TextureRegion(texPieces, 323, 323, 100, 216);

		sprPieces[0][0][2] = new TextureRegion(texPieces, 218, 7, 100, 100);
		sprPieces[0][1][2] = new TextureRegion(texPieces, 218, 113, 100, 100);
		sprPieces[1][0][2] = new TextureRegion(texPieces, 218, 546, 100, 216);
		sprPieces[1][1][2] = new TextureRegion(texPieces, 218, 323, 100, 216);

		sprPieces[0][0][3] = new TextureRegion(texPieces, 429, 7, 100, 100);
		sprPieces[0][1][3] = new TextureRegion(texPieces, 429, 113, 100, 100);
		sprPieces[1][0][3] = new TextureRegion(texPieces, 429, 546, 100, 216);
		sprPieces[1][1][3] = new TextureRegion(texPieces, 429, 323, 100, 216);

		sprPieces[0][0][4] = new TextureRegion(texPieces, 112, 7, 100, 100);
		sprPieces[0][1][4] = new TextureRegion(texPieces, 112, 113, 100, 100);
		sprPieces[1][0][4] = new TextureRegion(texPieces, 112, 546, 100, 216);
		sprPieces[1][1][4] = new TextureRegion(texPieces, 112, 323, 100, 216);

		sprPieces[0][0][5] = new TextureRegion(texPieces, 7, 7, 100, 100);
		sprPieces[0][1][5] = new TextureRegion(texPieces, 7, 113, 100, 100);
		sprPieces[1][0][5] = new TextureRegion(texPieces, 7, 546, 100, 216);
		sprPieces[1][1][5] = new TextureRegion(texPieces, 7, 323, 100, 216);

		sprPieceMapViewer = new TextureRegion(texPieces, 940, 10, 80, 80);

		// Cuts world as a grid of 20 columns whose cells step 50 and 38 with 48 by 36 regions
		// starting 2 in; for i = 25 the column is 25 % 20 = 5 and the row 25 / 20 = 1, giving 252
		// and 40. With 237 entries the last of the 12 rows holds only 17.
		for (int i = 0; i < 237; i++)
			g_sprWorld[i] = new TextureRegion(world, 2 + 50 * (i % 20), 2 + 38 * (i / 20), 48, 36);
		// A 3 by 3 grid in the same texture starting at 600 with a 140 step; i = 4 gives column 1,
		// row 1, so 740 and 740.
		for (int i = 0; i < 9; i++)
			sprEmoticon[i] = new TextureRegion(world, 600 + 140 * (i % 3), 600 + 140 * (i / 3), 132, 132);
		sprPopup = new TextureRegion(world, 250, 600, 343, 82);

		// Every sound is created through game.getAudio(); playSound later checks each one for null
		// before use.
		soundClick = game.getAudio().newSound("click.wav");
		soundAlarm = game.getAudio().newSound("connectPlayer.ogg");
		soundTick = game.getAudio().newSound("tick.ogg");
		soundFanfare = game.getAudio().newSound("fanfare.ogg");
		soundLose = game.getAudio().newSound("lose.ogg");
		soundPopup = game.getAudio().newSound("popup.ogg");


		soundCheck = game.getAudio().newSound("check.ogg");
		soundCheckMate = game.getAudio().newSound("checkmate.ogg");
		soundStaleMate = game.getAudio().newSound("stalemate.ogg");
		soundMove = game.getAudio().newSound("pieceMove.ogg");
		soundKingSideCastling = game.getAudio().newSound("KSC.ogg");
		soundQueenSideCastling = game.getAudio().newSound("QSC.ogg");
		soundFiftyMove = game.getAudio().newSound("FiftyMove.ogg");
		soundThreeFoldRepetition = game.getAudio().newSound("ThreeFoldRepetition.ogg");
		soundImpossibilityofcheckmate = game.getAudio().newSound("impossibilityofcheckmate.ogg");
		soundEnpassant = game.getAudio().newSound("Enpassant.ogg");
		// The order here is knight, bishop, rook, queen. Callers index soundPromotion by this order,
		// so keep it when adding entries.
		soundPromotion[0] = game.getAudio().newSound("PromotionToKnight.ogg");
		soundPromotion[1] = game.getAudio().newSound("PromotionToBishop.ogg");
		soundPromotion[2] = game.getAudio().newSound("PromotionToRook.ogg");
		soundPromotion[3] = game.getAudio().newSound("PromotionToQueen.ogg");

		// Created last; the null check below lets load finish when newMusic yields no track.
		music = game.getAudio().newMusic("the-dark-knights-war.ogg");
		if (music != null)
		{
			music.setLooping(true);
			// 0.30f plays the music well under the 1.0f that playSound gives sound effects by
			// default.
			music.setVolume(0.30f);
			// Looping and volume are set even when music is disabled, so reload only needs play
			// once the setting allows it.
			if (!GameActivity.mSaveGame.musicDisabled)
				music.play();
		}
	}

	/**
	 * Each texture is checked for null, so this can run before preload or load without touching
	 * unset fields; it creates no new objects.
	 */
	public static void reload()
	{
		if (texBoard != null)
			texBoard.reload();
		if (texUI != null)
			texUI.reload();
		if (world != null)
			world.reload();
		if (texPieces != null)
			texPieces.reload();
		if (logo != null)
			logo.reload();
		// Music resumes only if a track exists and the saved setting allows it; a disabled setting
		// leaves it stopped.
		if (music != null && !GameActivity.mSaveGame.musicDisabled)
			music.play();
	}

	/**
	 * Plays at full volume by passing 1.0f to the two-argument form.
	 */
	public static void playSound(Sound sound)
	{
		playSound(sound, 1.0f);
	}

	/**
	 * A sound plays only when it is non-null, the activity is not flagged as paused or stopped,
	 * and the saved game has sound enabled; any failing check returns without playing.
	 */
	public static void playSound(Sound sound, float volume)
	{
		if (sound != null && !GameActivity.bPauseOrStop)
			if (!GameActivity.mSaveGame.soundDisabled)
				sound.play(volume);
	}
	//===========================================================================================================

	public static Texture logo;     // logo for preloading...
	/**
	 * preload makes sprWhite the same object as this region, so until load replaces sprWhite both
	 * names refer to one region.
	 */
	public static TextureRegion sprLoadingWhite;
	public static TextureRegion sprWhite;
	public static TextureRegion sprBlack;
	public static TextureRegion sprSUD;
	public static TextureRegion sprSmallSUD;
	/**
	 * Slot 0 is a single wide region and slots 1 to 24 come from the grid loop in preload.
	 */
	public static final TextureRegion[] sprAppIcons = new TextureRegion[26];


	/**
	 * Needs only logo.png, so these regions exist before load opens the larger textures; it should
	 * run before load because load builds sprSmallSUD from logo, which is null until assigned
	 * here.
	 */
	public static void preload(Game game)
	{
		logo = new Texture(game, "logo.png");
		sprLoadingWhite = new TextureRegion(logo, 307, 937, 2, 2);
		sprWhite = sprLoadingWhite;
		sprBlack = new TextureRegion(logo, 307, 922, 2, 2);
		sprSUD = new TextureRegion(logo, 12, 775, 286, 170);

		sprAppIcons[0] = new TextureRegion(logo, 10, 950, 302, 72);
		// Lays 24 icons out in rows of 13 with a 78 step and 72-sized regions; i = 13 wraps to
		// column 0 of row 1, giving 6 and 84, so row 1 holds the remaining 11.
		for (int i = 0; i < 24; i++)
			sprAppIcons[1 + i] = new TextureRegion(logo, 6 + 78 * (i % 13), 6 + 78 * (i / 13), 72, 72);
	}
}
