package org.obtebex.mobile.graphics.backgrounds;

import org.obtebex.mobile.util.math.MathUtils;

public class Colors
{
    //DEBUG COLORS
    public static final int DEBUG_GREEN = getColorFromRGB(140, 198, 62);
 	public static final int DEBUG_YELLOW = getColorFromRGB(254, 164, 15);
 	public static final int DEBUG_BLUE = getColorFromRGB(0, 173,239);

 	//PROD Colors
    public static final int BLACK = getColorFromRGB(0, 0, 0);
    public static final int CHARCOAL = getColorFromRGB(54, 69, 79);
    public static final int SILK_BLACK = getColorFromRGB(35, 31, 32);
    public static final int DARK_GRAY = getColorFromRGB(102, 102, 102);
    public static final int GRAY = getColorFromRGB(191, 191, 191);
    public static final int LIGHT_GRAY = getColorFromRGB(237, 237, 237);
    public static final int WHITE = getColorFromRGB(255, 255, 255);
    public static final int RED = getColorFromRGB(255, 0, 0);
    public static final int GREEN = getColorFromRGB(0, 255, 0);
    public static final int BLUE = getColorFromRGB(0, 0, 255);
    public static final int DARK_ORANGE = getColorFromRGB(255, 127, 0);

    public static int opacity(int opacity)
    {
        // Maps a percentage onto 0-255, truncating: 50 gives 127 and 100 gives 255.
        return (int) (255 * MathUtils.doubleDivision(opacity, 100d));
    }

    public static int getColorFromRGB(int red, int green, int blue)
    {
        // Each component must already be 0-255; larger values spill into the neighbouring byte
        // because nothing masks them.
        return (red << 16) | (green << 8) | blue;
    }

    public static int getColorFromARGB(int alpha, int red, int green, int blue)
    {
        // Alpha lands in the top byte, so any alpha of 128 or more makes the result negative.
        return (alpha << 24) | getColorFromRGB(red, green, blue);
    }

    /**
     * @param color
     * @return ARGB as an array of Integer
     */
    private static int[] getaRgbFromInt(int color)
    {
        return new int[] {
            getAlpha(color), getRed(color), getGreen(color), getBlue(color)
        };
    }

    public static int darkenColor(int color, double darkenValue)
    {
        int[] argb = getaRgbFromInt(color);
        // A darkenValue of 0.25 scales each channel by 0.75, so 200 becomes 150; values above 1
        // give negative channels that corrupt the packed result.
        int r = (int) (argb[1] * (1 - darkenValue));
        int g = (int) (argb[2] * (1 - darkenValue));
        int b = (int) (argb[3] * (1 - darkenValue));
        // The mask drops any alpha bits, so the result is always opaque-agnostic RGB.
        return Colors.getColorFromRGB(r, g, b) & 0xffffff; //ignore the alpha
    }

    public static int brightenColor(int color, double brightenValue)
    {
        int[] argb = getaRgbFromInt(color);
        // Brightening by 0.5 turns 100 into 150; the clamp below caps each channel at 0xff (255).
        int r = (int) (argb[1] * (1 + brightenValue));
        int g = (int) (argb[2] * (1 + brightenValue));
        int b = (int) (argb[3] * (1 + brightenValue));
        // Channels are capped at 0xff, so any brightened channel ends at most at 255.
        return Colors.getColorFromRGB(
                (r > 0xff ? 0xff : r), (g > 0xff ? 0xff : g), (b > 0xff ? 0xff : b)) & 0xffffff; //ignore the alpha
    }

    /** Get the alpha component of a color on the scale 0 - 255 */
    public static int getAlpha(final int color) {
        // The mask removes the sign extension of the arithmetic shift for negative colors.
        return (color >> 24) & 0xFF;
    }

    /** Get the red component 0-255 */
    public static int getRed(final int color) {
        return (color >> 16) & 0xFF;
    }

    /** Get the green component 0-255 */
    public static int getGreen(final int color) {
        return (color >> 8) & 0xFF;
    }

    /** Get the blue component 0-255 */
    public static int getBlue(final int color) {
        return (color) & 0xFF;
    }
    
    public static int getGrayscale(int colorVal)
    {
    	int gray = 0;
    	// The weights sum to 1.0, so white (255,255,255) gives about 255; each compound add
    	// truncates to int, so red 255 alone gives 76.
    	gray += 0.30 * getRed(colorVal);
    	gray += 0.59 * getGreen(colorVal);
    	gray += 0.11 * getBlue(colorVal);
    	return gray;
    }

}
