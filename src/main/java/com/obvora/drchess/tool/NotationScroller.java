/*
 * Resets scroll state and counts the leading non-null records in GameActivity.mSaveGame.notations
 * into maxindex, and selects the first record when one exists.
 */
package com.obvora.drchess.tool;

import com.obvora.drchess.GameActivity;
import com.obvora.drchess.SaveData;

public class NotationScroller
{
	public int index, maxindex;
	public float scroll, scrollLast, scrollV;
	
	public void init()
	{
		index = -1;
		maxindex = 0;
		scroll = 0;
		scrollLast = 0;
		scrollV = 0;

		int i;
		// index stays -1 when there are no records.
		for (i=0; i<SaveData.DEF_MAX_NOTATIONS; i++)
		{
			if (GameActivity.mSaveGame.notations[i] == null)
				break;
		}
		maxindex = i;
		if (i > 0)
		{
			index = 0;
		}
	}
}
