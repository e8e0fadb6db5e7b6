/*
 * Plain holder of cursor position, limit and change-flag fields, with no behaviour of its own.
 */
package com.obvora.drchess.tool;

public class CursorState
{
	public int index = 0;
	public int cur = 0;
	public int max = 0;
	public int lastOriginal = 0;
	public boolean bChanged = false;
}
