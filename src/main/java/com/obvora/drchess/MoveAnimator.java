/*
 * Animates one point sliding in a straight line from a start to a target in screen coordinates.
 * requestMove stores the start, the target, the distance between them and the direction as a
 * cosine and sine, and raises both flags. Each update call then advances the point by a step that
 * shrinks with the remaining distance, so the motion slows near the end. Once 2 or less remains,
 * the point snaps to the target, an optional captured PieceSprite is cleared, the move sound plays
 * and every int slot resets to -1.
 */
package com.obvora.drchess;

import java.util.Arrays;

public class MoveAnimator {

	private int[] element;
	private float x, y;
	private float tagetx, tagety;
	private float destinationCos, destinationSin;
	private float distance;
	private PieceSprite removalObj;

	private boolean isShowing;
	private boolean isMove;

	public MoveAnimator(int size) {
		this.element = new int[size];

		this.clearData();
	}

	public void clear() {

		this.removalObj = null;

		// -1000 parks the point and target off-screen while idle.
		this.x = -1000;
		this.tagetx = -1000;

		this.y = -1000;
		this.tagety = -1000;

		this.destinationCos = 0;
		this.destinationSin = 0;

		this.distance = 0;

		this.isShowing = false;
		this.isMove = false;

		this.clearData();
	}


	public void clearData() {
		if (this.element == null)
			return;
		Arrays.fill(this.element, -1);


	}

	/**
	 * Out-of-range indexes return -1, the same value an unset slot holds, so the two cases look
	 * alike to callers.
	 */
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


	public boolean isMove() {
		return this.isMove;
	}

	public boolean isShowing() {
		return this.isShowing;
	}

	public void move(float deltaT) {

		if (this.isMove == true) {

			float speed;
			// The step scales with the distance left: 100 left at deltaT 0.016 gives 101*5*0.016 =
			// 8.08. A step past the target drives distance negative, which still ends the move
			// below.
			speed = (this.distance + 1) * 5 * deltaT;
			this.x += this.destinationCos * speed;
			this.y += this.destinationSin * speed;
			this.distance -= speed;

			if (this.distance <= 2) {

				// 먹는 애니메이터일 경우

				if (this.removalObj != null) {
					this.removalObj.clear();
					removalObj = null;
				}

				Assets.playSound(Assets.soundMove);


				this.isShowing = false;
				this.isMove = false;

				this.distance = 0;

				// The target is truncated to int on the snap, so 10.7 lands at 10.
				this.setPosition((int) this.tagetx, (int) this.tagety);

				this.clearData();

			}

		}


	}

	public void requestMove(float sx, float sy, float ex, float ey) {

		this.setPosition(sx, sy);

		this.setTagetPosition(ex, ey);

		float dx, dy;

		dx = ex - sx;
		dy = ey - sy;

		// Equal start and end give distance 0; the first move call then finishes at once.
		this.distance = (float) Math.sqrt(dx * dx + dy * dy);

		this.setAngle((float) Math.atan2(dy, dx));

		this.isMove = true;
		this.isShowing = true;

	}

	public void setAngle(float radian) {

		this.destinationCos = (float) Math.cos(radian);
		this.destinationSin = (float) Math.sin(radian);

	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setRemoveObj(PieceSprite removalObj) {
		this.removalObj = removalObj;
	}

	public void setTagetPosition(float x, float y) {
		this.tagetx = x;
		this.tagety = y;
	}

	public void setdata(int num, int value) {

		if (num < 0 || num >= this.element.length)
			return;

		this.element[num] = value;
	}

	public void update(float deltaT) {

		if (this.isShowing == false)
			return;

		this.move(deltaT);

	}

}
