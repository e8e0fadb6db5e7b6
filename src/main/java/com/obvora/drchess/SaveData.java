/*
 * Holds the player's settings, statistics, rating, last ten results and up to 20 game records, and
 * stores them as a versioned JSON string in SharedPreferences or as bytes. In memory the rating
 * carries an offset of GameActivity.randomSeed: it is added on load and in zero(), and it is
 * removed by toString and iGetRating. Every load first calls zero(), so any key that is missing
 * keeps its default value.
 */
package com.obvora.drchess;

import android.content.SharedPreferences;

import com.obvora.framework.EloRatingHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveData
{
	/**
	 * If the stored "version" differs, the inner block stops, but the keys read after it are still
	 * loaded.
	 */
	private static final String SERIAL_VERSION = "1.0";
	public static final int DEF_MAX_NOTATIONS = 20;
	
	public boolean isPieceType2D = false;
	public boolean musicDisabled = false;
	public boolean soundDisabled = false;

	
	public boolean bLongGame = false;

	public int iStreak = 0;
	public int iRating = 0;
	public int iBWin = 0;
	public int iWWin = 0;
	public int iBLose = 0;
	public int iWLose = 0;
	public int iBDraw = 0;
	public int iWDraw = 0;
	public int iMinusRating = 0;
	public int iReset = 0;
	public int iDissWin = 0;
	public int iDiss = 0;
	public int iAILevel = 10;
	public int getGameCount()
	{ return (iBWin+iWWin+iBLose+iWLose+iBDraw+iWDraw); }
	/**
	 * Each entry is a 2-bit result code. Index 9 is the newest, because pushLastResult shifts
	 * entries toward index 0.
	 */
	public final int iLastStats[] = new int[10];
	
	/**
	 * Filled from index 0. The first null marks the end of the list for toString and
	 * NotationScroller.
	 */
	public final GameRecord notations[] = new GameRecord[DEF_MAX_NOTATIONS];
	
	public String strToString = null;
	public String myID = "";
	public String strLastPlayRoomID = "";
	
	public int iGetRating()
	{
		// Removes the in-memory offset. For example, a saved value of 8000 loaded with a seed of
		// 37 gives iRating 8037 and a return value of 8000.
		return iRating - GameActivity.randomSeed;
	}

	public SaveData(SharedPreferences sharedPreferences, String key)
	{
		// A missing key yields "", which loadFromJson treats as empty, so the zero() defaults
		// remain.
		String data = sharedPreferences.getString(key, "");
		loadFromJson(data);
	}

	public SaveData(String data)
	{
		// With null input zero() is never run, so iRating stays 0 and carries no seed offset.
		if (data == null)
			return;
		loadFromJson(data);
	}

	public SaveData(byte[] data)
	{
		if (data == null)
			return;
		// Decoded with the platform default charset, the same charset toBytes uses.
		loadFromJson(new String(data));
		
	}
	
	public SaveData(){}

	public void loadFromJson(String data)
	{
		zero();
		if (data == null || data.trim().equals(""))
			return;
		try {
			JSONObject jsonObject = new JSONObject(data);
			// Any exception in this block, such as a version mismatch or a missing key, ends the
			// block silently. toString writes only the non-null records, so with fewer than 20
			// records getJSONObject throws at the first absent "notation" key, and that is how
			// this loop normally ends.
			try {
				String version = jsonObject.getString("version");
				if (!version.equals(SERIAL_VERSION)) {
					throw new RuntimeException(
							"Unexpected loot format " + version);
				}
				isPieceType2D = jsonObject.getBoolean("isPieceType2D");
				musicDisabled = jsonObject.getBoolean("musicDisabled");
				soundDisabled = jsonObject.getBoolean("soundDisabled");
				iStreak = jsonObject.getInt("iStreak");
				iRating = jsonObject.getInt("iRating") + GameActivity.randomSeed;

				iBWin = jsonObject.getInt("iBWin");
				iWWin = jsonObject.getInt("iWWin");
				iBLose = jsonObject.getInt("iBLose");
				iWLose = jsonObject.getInt("iWLose");
				iBDraw = jsonObject.getInt("iBDraw");
				iWDraw = jsonObject.getInt("iWDraw");
				// Unpacks ten 2-bit values, where entry i uses bits 2i and 2i+1. For example, 13
				// (binary 1101) gives entry 0 = 1, entry 1 = 3 and all others 0.
				int iTemp = jsonObject.getInt("iLastStats");
				int i, iMask;
				for (i=0; i<10; i++)
				{
					iMask = 0x03 << (2*i);
					iLastStats[i] = (iTemp & iMask) >> (2*i);
				}
				JSONObject notation;
				for (i=0; i<DEF_MAX_NOTATIONS; i++)
				{
					notation = jsonObject.getJSONObject("notation"+i);
					notations[i] = new GameRecord();
					notations[i].bIamWhite = notation.getBoolean("bIamWhite");
					notations[i].bKeep = notation.getBoolean("bKeep");
					notations[i].iWin = notation.getInt("iWin");
					notations[i].oppRating = notation.getInt("oppRating");
					notations[i].oppCountry = notation.getInt("oppCountry");
					notations[i].oppName = notation.getString("oppName");
					notations[i].recordPosition = notation.getString("recordPosition").getBytes();
					notations[i].recordPieceInfo = notation.getString("recordPieceInfo").getBytes();
					try
					{
					// The date is optional; when it is absent the GameRecord keeps its default
					// date.
					notations[i].date = notation.getString("date");
					}
					catch(JSONException e) {}
				}
			}
			catch(Exception e) {}
			
			// These keys are read outside the inner try. A missing one throws to the outer catch
			// and skips every key after it.
			int iMinus = jsonObject.getInt("iMinusRating");
			iMinusRating = iMinus;
			// A nonzero saved iMinusRating is applied as a loss on load. A positive value adds a
			// white loss and subtracts itself from the rating. A negative value adds a black loss
			// and is added to the rating, which also lowers it; for example, -50 lowers iRating by
			// 50. The value is then cleared in memory, so the next save writes 0.
			if (iMinus != 0)
			{
				if (iMinus > 0)
				{
					iWLose++;
					iRating -= iMinus;
				}
				else if (iMinus < 0)
				{
					iBLose++;
					iRating += iMinus;					
				}
				pushLastResult(3);
				// A winning streak becomes -1. Otherwise the streak decreases, so 0 becomes -1 and
				// -2 becomes -3.
				if (iStreak > 0)
					iStreak = -1;
				else
					iStreak--;
				iMinusRating = 0;
			}
			

			iReset = jsonObject.getInt("iReset");
			bLongGame = jsonObject.getBoolean("bLongGame");
			iDissWin = jsonObject.getInt("iDissWin");
			myID = jsonObject.getString("myID");

			iDiss = jsonObject.getInt("iDiss");
			iAILevel = jsonObject.getInt("iAILevel");
			strLastPlayRoomID = jsonObject.getString("strLastPlayRoomID");

		} catch (JSONException e) {
		}
	}
	
	/**
	 * Drops the value at index 0, shifts the rest down one place and puts iResult at index 9.
	 * toString keeps only the low 2 bits of each value.
	 */
	public void pushLastResult(int iResult)
	{
		int i;
		for (i=0; i<9; i++)
		{
			iLastStats[i] = iLastStats[i+1];
		}
		iLastStats[9] = iResult;
	}
	
	/**
	 * Scans from the end for the highest slot that is either null or not kept, then shifts every
	 * record before it down one place, so kept records above that slot stay where they are. If all
	 * 20 records are kept, the new record is dropped. For example, with slot 19 kept and slot 18
	 * not kept, slot 18 is overwritten and slot 19 remains.
	 */
	public void pushNotation(GameRecord notation)
	{
		int i;
		for (i=DEF_MAX_NOTATIONS-1; i>=0; i--)
		{
			if (notations[i]==null)
				break;
			if (notations[i].bKeep==false)
				break;
		}
		
		if (i<0)
			return;

		int j;
		for (j=i; j>0; j--)
		{
			notations[j] = notations[j-1];
		}
		// Stores a new copy rather than the caller's object, with bKeep cleared and the current
		// timestamp as its date.
		notations[0] = new GameRecord();
		notations[0].bIamWhite = notation.bIamWhite;
		notations[0].bKeep = false;
		notations[0].iWin = notation.iWin;
		notations[0].oppRating = notation.oppRating;
		notations[0].oppCountry = notation.oppCountry;
		notations[0].oppName = notation.oppName;
		notations[0].date = EloRatingHelper.currentTimestamp();
		// Copies at most maxrecord moves and stops at the first pair where both bytes are 0. The new
		// GameRecord must supply arrays of at least that length.
		for (j=0; j<GameRecord.maxrecord; j++)
		{
			if (notation.recordPosition[j] == 0 && notation.recordPieceInfo[j] == 0)
				break;
			notations[0].recordPosition[j] = notation.recordPosition[j];
			notations[0].recordPieceInfo[j] = notation.recordPieceInfo[j];
		}
	}
	
	/**
	 * Clears results and game records but keeps the rating, settings, myID, iAILevel and iDissWin.
	 * iReset counts how many resets have happened.
	 */
	public void reset()
	{
		iStreak = 0;
		iBWin = 0;
		iWWin = 0;
		iBLose = 0;
		iWLose = 0;
		iBDraw = 0;
		iWDraw = 0;
		iDiss = 0;
		iReset++;
		iMinusRating = 0;
		for (int i=0; i<10; i++)
		{
			iLastStats[i] = 0;
		}
		for (int i=0; i<DEF_MAX_NOTATIONS; i++)
			notations[i] = null;
	}
	
	public void save(SharedPreferences pref, String key)
	{
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, toString());
		// apply() writes to disk asynchronously.
		editor.apply();
	}

	public byte[] toBytes()
	{
		return toString().getBytes();
	}
	@Override
	public String toString()
	{
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("version", SERIAL_VERSION);
			jsonObject.put("isPieceType2D", isPieceType2D);
			jsonObject.put("musicDisabled", musicDisabled);
			jsonObject.put("soundDisabled", soundDisabled);
			jsonObject.put("bLongGame", bLongGame);
			jsonObject.put("iStreak", iStreak);
			jsonObject.put("iRating", iRating - GameActivity.randomSeed);
			jsonObject.put("iBWin", iBWin);
			jsonObject.put("iWWin", iWWin);
			jsonObject.put("iBLose", iBLose);
			jsonObject.put("iWLose", iWLose);
			jsonObject.put("iBDraw", iBDraw);
			jsonObject.put("iWDraw", iWDraw);
			jsonObject.put("iMinusRating", iMinusRating);
			jsonObject.put("iReset", iReset);
			jsonObject.put("iDissWin", iDissWin);
			jsonObject.put("myID", myID);
			jsonObject.put("iDiss", iDiss);
			jsonObject.put("iAILevel", iAILevel);
			jsonObject.put("strLastPlayRoomID", strLastPlayRoomID);
    		// Packs the ten values into 20 bits, with each value masked to 2 bits and shifted by
    		// 2*i. Because the bit ranges never overlap, the addition acts as a bitwise OR.
    		int i;
    		int iData = 0;
    		for (i=0; i<10; i++)
    		{
    			iData += ((iLastStats[i] & 0x03) << 2*i);
    		}
    		jsonObject.put("iLastStats", iData);


    		JSONObject notation;
    		for (i=0; i<DEF_MAX_NOTATIONS; i++)
    		{
    			// Writing stops at the first null, so records after a gap are not saved.
    			if (notations[i] == null)
    				break;
    			
        		notation = new JSONObject();
        		notation.put("bIamWhite", notations[i].bIamWhite);
        		notation.put("bKeep", notations[i].bKeep);
        		notation.put("iWin", notations[i].iWin);
        		notation.put("oppRating", notations[i].oppRating);
        		notation.put("oppCountry", notations[i].oppCountry);
        		notation.put("oppName", notations[i].oppName);
        		notation.put("recordPosition", new String(notations[i].recordPosition));
        		notation.put("recordPieceInfo", new String(notations[i].recordPieceInfo));
        		notation.put("date", notations[i].date);
    			
        		jsonObject.put("notation"+i, notation);
    		}

			strToString = jsonObject.toString();

			return strToString;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("Error converting save data to JSON.", e);
		} catch (Exception e) {
			throw new RuntimeException("Error converting save data to JSON.", e);
		}
	}

	
	/**
	 * Sets the defaults: rating 8000 plus the seed offset and AI level 10. myID is left unchanged.
	 */
	public void zero()
	{
		musicDisabled = false;
		soundDisabled = false;
		isPieceType2D = false;
		bLongGame = false;
		iStreak = 0;
		iRating = 8000 + GameActivity.randomSeed;
		iBWin = 0;
		iWWin = 0;
		iBLose = 0;
		iWLose = 0;
		iBDraw = 0;
		iWDraw = 0;
		iMinusRating = 0;
		iReset = 0;
		iDissWin = 0;
		iDiss = 0;
		iAILevel = 10;
		for (int i=0; i<10; i++)
		{
			iLastStats[i] = 0;
		}
		for (int i=0; i<DEF_MAX_NOTATIONS; i++)
			notations[i] = null;
    	strLastPlayRoomID = "";
	}

}
