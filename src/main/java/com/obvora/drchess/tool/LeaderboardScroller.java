/*
 * Resets scroll state and sets maxindex to the count of leading non-null entries in
 * Assets.gpLeaderboards, with a maximum of 100.
 */
package com.obvora.drchess.tool;

import com.obvora.drchess.Assets;

public class LeaderboardScroller
{
	public int maxindex;
	public float scroll, scrollLast, scrollV;
	
	public void init()
	{
		scroll = 0;
		scrollLast = 0;
		maxindex = 0;
		scrollV = 0;

		for (int i=0; i<100; i++)
		{
			if (Assets.gpLeaderboards[i] == null)
			{
				maxindex = i;
				return;
			}
		}
		maxindex = 100;
	}
	public void refreshMaxIndex()
	{
		for (int i=0; i<100; i++)
		{
			if (Assets.gpLeaderboards[i] == null)
			{
				maxindex = i;
				return;
			}
		}
		maxindex = 100;		
	}
}
