/*
 * Fixed pool of 84 touch pads. AddPad claims the first free slot, set gives it geometry and
 * ActivatePad enables it. The touch handlers update isOn and isClicked, and GetClicked consumes a
 * click. Pads are never freed, and each touch loop stops at the first free slot, so it reaches
 * only pads allocated before that slot.
 */
package com.obvora.drchess.tool;

import com.obvora.drchess.Assets;
import com.obvora.drchess.GameActivity;

public class ScreenPads
{
	public static final int DEF_MAX_SCREENPAD = 84;

	public ScreenPad []	m_ScreenPad = new ScreenPad[DEF_MAX_SCREENPAD];

	public ScreenPads()
	{
		for (int i=0; i<DEF_MAX_SCREENPAD; i++)
		{
			m_ScreenPad[i] = new ScreenPad();
		}
	}
	
	/**
	 * idx must lie in 0–83, otherwise ArrayIndexOutOfBoundsException is thrown.
	 */
	public void	ActivatePad( int idx )
	{
		ScreenPad sp = m_ScreenPad[idx];
		sp.isActive = true;
		sp.isOn = false;
		sp.isClicked = false;
	}
	/**
	 * Returns -1 when all 84 slots are taken. The new pad starts inactive. Passing MEPT_NONE
	 * leaves the slot looking free.
	 */
	public int	AddPad( int type )
	{
		int iRV = -1;
		for (int i=0; i<DEF_MAX_SCREENPAD; i++)
		{
			ScreenPad sp = m_ScreenPad[i];
			if ( sp.Type == ScreenPad.MEPT_NONE )
			{
				sp.Type = type;
				sp.isActive = false;
				iRV = i;
				break;
			}
		}
		return iRV;
	}

	/**
	 * Resets only the flags; Type and geometry remain, so every pad stays allocated.
	 */
	public void	ClearPad()
	{
		for (int i=0; i<DEF_MAX_SCREENPAD; i++)
		{
			ScreenPad sp = m_ScreenPad[i];
			sp.isActive = false;
			sp.isOn = false;
			sp.isClicked = false;
		}
	}
	public void	DeActivatePad( int idx )
	{
		ScreenPad sp = m_ScreenPad[idx];
		sp.isActive = false;
		sp.isOn = false;
		sp.isClicked = false;
	}
	/**
	 * Reading the flag consumes it, so a second call returns false until the next release. A click
	 * on an inactive pad is discarded. The click sound plays at volume 0.4 unless sound is
	 * disabled.
	 */
	public boolean	GetClicked( int idx )
	{
		ScreenPad sp = m_ScreenPad[idx];
		boolean clicked = sp.isClicked;
		if ( !sp.isActive )
			clicked = false;
		if (clicked == true && GameActivity.mSaveGame.soundDisabled == false)
			Assets.soundClick.play(0.4f);
		m_ScreenPad[idx].isClicked = false;
		return ( clicked );
	}

	public ScreenPad	GetPadInfo( int idx )
	{
		return ( m_ScreenPad[idx] );
	}
	public void	OnBegan( float fx, float fy )
	{
		for (int i=0; i<DEF_MAX_SCREENPAD; i++)
		{
			ScreenPad sp = m_ScreenPad[i];
			if ( sp.Type == ScreenPad.MEPT_NONE )
				break;
			if ( sp.isActive == false )
				continue;
			// A touch within 32 units outside the pad still reaches it and clears isOn; a touch
			// farther out leaves the pad unchanged. For example, with x=100 and szx=50, fx=170
			// clears isOn while fx=190 is skipped.
			if (fx < sp.x - sp.szx - 32 || fx > sp.x + sp.szx + 32)
				continue;
			if (fy < sp.y - sp.szy - 32 || fy > sp.y + sp.szy + 32)
				continue;
			
			sp.isOn = false;
			if (fx > sp.x - sp.szx && fx < sp.x + sp.szx &&
			fy > sp.y - sp.szy && fy < sp.y + sp.szy )
			{
				// The start and current offsets are relative to the pad centre.
				sp.isOn = true;
				sp.cx = fx - sp.x;
				sp.cy = fy - sp.y;
				sp.sx = fx - sp.x;
				sp.sy = fy - sp.y;
			}
		}

	}

	public void	OnEnded( float fx, float fy )
	{
		for (int i=0; i<DEF_MAX_SCREENPAD; i++)
		{
			ScreenPad sp = m_ScreenPad[i];
			if ( sp.Type == ScreenPad.MEPT_NONE )
				break;
			if ( sp.isActive == false )
				continue;
			if (fx < sp.x - sp.szx - 32 || fx > sp.x + sp.szx + 32)
				continue;
			if (fy < sp.y - sp.szy - 32 || fy > sp.y + sp.szy + 32)
				continue;

			sp.isOn = false;
			if (fx > sp.x - sp.szx && fx < sp.x + sp.szx &&
				fy > sp.y - sp.szy && fy < sp.y + sp.szy )
			{
				// A click needs only a release strictly inside the pad; isOn is not checked, so
				// the press may have started elsewhere.
				sp.isClicked = true;
				sp.cx = fx - sp.x;
				sp.cy = fy - sp.y;
			}
		}
	}
	
	public void	OnMoved( float fx, float fy )
	{
		for (int i=0; i<DEF_MAX_SCREENPAD; i++)
		{
			ScreenPad sp = m_ScreenPad[i];
			if ( sp.Type == ScreenPad.MEPT_NONE )
				break;
			if ( sp.isActive == false )
				continue;
			if (fx < sp.x - sp.szx - 32 || fx > sp.x + sp.szx + 32)
				continue;
			if (fy < sp.y - sp.szy - 32 || fy > sp.y + sp.szy + 32)
				continue;

			if (fx > sp.x - sp.szx && fx < sp.x + sp.szx &&
				fy > sp.y - sp.szy && fy < sp.y + sp.szy )
			{
				sp.cx = fx - sp.x;
				sp.cy = fy - sp.y;
				// sx, sy are set only when the finger enters the pad, so they keep the entry point
				// while dragging inside it.
				if (sp.isOn == false)
				{
					sp.sx = fx - sp.x;
					sp.sy = fy - sp.y;
				}
				sp.isOn = true;
			}
			else
				sp.isOn = false;
		}		
	}

	public void	set( int idx, float fx, float fy, float szx, float szy )
	{
		// Silently ignores an out-of-range index, such as -1 from a full AddPad.
		if ( idx < 0 || idx >= DEF_MAX_SCREENPAD )
			return;
		ScreenPad sp = m_ScreenPad[idx];
		sp.x = fx;
		sp.y = fy;
		sp.szx = szx;
		sp.szy = szy;
	}
}
