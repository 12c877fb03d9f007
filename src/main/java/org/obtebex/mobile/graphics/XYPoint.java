package org.obtebex.mobile.graphics;

/**
 * An x/y coordinate pair, at 0,0.
 */
public class XYPoint {

	private int x;

	private int y;

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
