/*
 * Drives a pop-in animation for one digit from 1 to 9. update scales fsize over three seconds and
 * then hides the digit.
 */
package com.obvora.drchess.tool;

public class BounceNumber
{
	public boolean bVisible = false;
	public int m_iValue;
	float fAliveTime = 0;
	public float fsize;
	public BounceNumber()
	{
		
	}

	public void generate(int iV)
	{
		if (iV < 1 || iV > 9)
			return;

		// Stored zero-based, so an input of 9 becomes 8.
		m_iValue = iV - 1;
		fAliveTime = 0;
		bVisible = true;

		fsize = 0.1f;
		
	}
	public void update(float fDeltaTime)
	{
		if (bVisible == false)
			return;

		fAliveTime += fDeltaTime;
		
		// The size grows from 0.1 to 1.1 over 0.5 s, then moves 1.1 to 0.9, 0.9 to 1.1 and 1.1 to
		// 0.9. It holds at 1.0 until 2.7 s, then runs 1.0 to 1.2, 1.2 to 1.0 and 1.0 to 1.2 before
		// hiding at 3.0 s.
		if (fAliveTime < 0.5f)
		{
			fsize = 0.1f + 2.0f*fAliveTime;
		}
		else if (fAliveTime < 0.6f)
		{
			fsize = 2.1f - 2.0f*fAliveTime;
		}
		else if (fAliveTime < 0.7f)
		{
			fsize = -0.3f + 2.0f*(fAliveTime);
		}
		else if (fAliveTime < 0.8f)
		{
			fsize = 2.5f - 2.0f*fAliveTime;
		}
		else if (fAliveTime < 2.7f)
		{
			fsize = 1.0f;
		}
		else if (fAliveTime < 2.8f)
		{
			fsize = -4.4f + 2.0f*(fAliveTime);
		}
		else if (fAliveTime < 2.9f)
		{
			fsize = 6.8f - 2.0f*fAliveTime;
		}
		else
		{
			fsize = -4.8f + 2.0f*(fAliveTime);
		}
		

		if (fAliveTime > 3.0f)
		{
			bVisible = false;
			fAliveTime = 0;
		}
	}
}
