/*
 * One touch pad: centre x, y and half-sizes szx, szy. sx, sy hold the entry offset and cx, cy the
 * latest offset. MEPT_NONE marks a free slot.
 */
package com.obvora.drchess.tool;

public class ScreenPad
{
	public static final int MEPT_NONE = 0;
	public static final int MEPT_CLICK = 1;

	public boolean isOn = false;
	public boolean isActive = false;
	public boolean isClicked = false;
	public float sx, sy;
	public float cx, cy;
	public float x, y, szx, szy;

	int Type = MEPT_NONE;
}
