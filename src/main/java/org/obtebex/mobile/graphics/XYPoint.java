package org.obtebex.mobile.graphics;

/**
 * A mutable x/y coordinate pair, starting at 0,0.
 */
public class XYPoint {

	private int x;

	private int y;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}
}
