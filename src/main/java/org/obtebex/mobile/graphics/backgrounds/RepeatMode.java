/*
 * Integer codes handed to TiledImageBackground to choose how an image repeats.
 */
package org.obtebex.mobile.graphics.backgrounds;

public class RepeatMode {
    public static final int REPEAT_Y = 100;
    public static final int REPEAT_X = 110;
    public static final int REPEAT = 120;
    public static final int NO_REPEAT = -1;
}
