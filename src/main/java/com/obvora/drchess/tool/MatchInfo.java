/*
 * Holds both players' names, ratings, countries and the game record, and turns them into display
 * strings.
 */
package com.obvora.drchess.tool;

import com.obvora.drchess.GameRecord;
import com.obvora.framework.EloRatingHelper;

public class MatchInfo
{
	public String cWhiteName = "P_White", cBlackName = "P_Black";
	public String cWhiteRating, cBlackRating, cWhiteLabel, cBlackLabel;
	public int iWhiteRating, iBlackRating;
	public int iWhiteCountry, iBlackCountry;
	
	public String strNotationCount;
	
	public String cRoomName;
	public GameRecord notation;
	
	public MatchInfo()
	{
		notation = new GameRecord();
	}
	public void setDisplayString()
	{
		// Shown rating = 400 + internal/20, truncated. For example, 12000 shows as 1000 and 12019
		// also shows as 1000. Class tags use the internal value.
		cWhiteRating = Integer.toString(400 + iWhiteRating/20);
		cBlackRating = Integer.toString(400 + iBlackRating/20);
		
		cWhiteLabel = EloRatingHelper.getClassTag(iWhiteRating);
		cBlackLabel = EloRatingHelper.getClassTag(iBlackRating);
		
		// Requires notation to be non-null; the constructor provides one.
		strNotationCount = "" + notation.getLength();
	}
	@Override
	public String toString()
	{
		return cWhiteName + "  " + cBlackName + " \n " + iWhiteCountry + "  " + iBlackCountry + " \n  " + iWhiteRating + "  " + iBlackRating;
	}
}
