/*
 * Holds drawing state for one piece: screen coordinates, int grid indices, show and activate
 * flags, and three int slots. clear moves the coordinates to -1000, hides the sprite, deactivates
 * it and sets every slot to -1, but leaves the indices unchanged. The constructor calls clear and
 * then reactivates the sprite.
 */
package com.obvora.drchess;

public class PieceSprite {

	private int[] element;

	private float x, y;
	private int xIdx, yIdx;


	private boolean isShowing;
	private boolean isActivate;

	public PieceSprite() {
		this.element = new int[3];
		this.clear();
		this.isActivate = true;


	}


	public void clear() {

		this.x = -1000;
		this.y = -1000;

		this.isShowing = false;
		this.isActivate = false;

		for (int i = 0; i < this.element.length; i++) {
			this.element[i] = -1;
		}
	}

	public int getElement(int num) {

		if (num < 0 || num >= this.element.length)
			return -1;
		return this.element[num];
	}


	public float getX() {
		return this.x;
	}

	public float getY() {
		return this.y;
	}


	public int getxIdx() {
		return xIdx;
	}

	public int getyIdx() {
		return yIdx;
	}

	public boolean isActivate() {
		return this.isActivate;
	}

	public boolean isShowing() {
		return this.isShowing;
	}


	public void setActivate(boolean isActivate) {
		this.isActivate = isActivate;
	}

	public void setPosition(float x, float y, int xIdx, int yIdx) {
		this.x = x;
		this.y = y;
		this.xIdx = xIdx;
		this.yIdx = yIdx;
	}

	public void setShow(boolean isShowing) {
		this.isShowing = isShowing;
	}

	/**
	 * Indexes outside 0..2 are ignored.
	 */
	public void setdata(int num, int value) {

		if (num < 0 || num >= this.element.length)
			return;

		this.element[num] = value;
	}

}
