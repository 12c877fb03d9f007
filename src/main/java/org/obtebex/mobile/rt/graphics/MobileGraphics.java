/*
 * Abstract drawing interface whose platform implementation is named when this class loads and
 * created reflectively on the first call to instance(). The drawing, colour, clip and font
 * operations are all abstract and take the target graphics as an untyped Object, so callers reach
 * them through instance(). The two static helpers need no instance: they use the anchor bit flags
 * to move an anchored x or y coordinate to the top-left corner of a box.
 */
package org.obtebex.mobile.rt.graphics;

import javassist.runtime.DotClass;

import org.obtebex.mobile.graphics.XYPoint;
import org.obtebex.mobile.rt.SingletonImplementationInjectable;
import org.obtebex.mobile.util.MobileUtil;

public abstract class MobileGraphics implements SingletonImplementationInjectable
{
    /**
     * Lazily created singleton; instance() fills it on first use and returns the same object
     * afterwards.
     */
    private static MobileGraphics myself;
    /**
     * Set once in the static block; instance() loads and instantiates the class of this name.
     */
    private static String instanceClassName;
    /**
     * Stroke styles for setStrokeStyle; SOLID is 0, which computeAdjustedX and computeAdjustedY
     * also treat as an anchor with nothing to adjust.
     */
    public static final int SOLID = 0x0;
    public static final int DOTTED = 0x1;
    /**
     * Anchor flags are distinct powers of two, so a horizontal and a vertical flag can be combined
     * with bitwise OR, e.g. TOP | LEFT is 20.
     */
    public static final int BASELINE = 64;
    public static final int BOTTOM = 32;
    public static final int TOP = 16;
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;

    // Platform implementation that instance() creates
    static
    {
        Class implementationClass;
        try
        {
            // Resolving the name here makes a missing implementation fail when this class
            // initializes, not on the first drawing call; the ClassNotFoundException is rethrown
            // as the throwable DotClass.fail returns.
            implementationClass = Class.forName("org.obtebex.mobile.rt.android.graphics.Graphics");
        }
        catch (ClassNotFoundException e)
        {
            throw DotClass.fail(e);
        }
        instanceClassName = implementationClass.getName();
    }

    public static MobileGraphics instance()
    {
        if (myself == null)
        {
            try
            {
                // newInstance needs an accessible no-argument constructor in the implementation
                // class.
                myself = (MobileGraphics) Class.forName(instanceClassName).newInstance();
            }
            catch (Throwable e)
            {
                // Any failure, including a ClassCastException when the class is not a
                // MobileGraphics, is printed and rethrown as a RuntimeException carrying only the
                // message.
                e.printStackTrace();
                throw new RuntimeException(e.getMessage());
            }
        }
        return myself;
    }

    /**
     * Moves x from the anchor point to the left edge of a box w wide. The horizontal flags are
     * tested in the order LEFT, HCENTER, RIGHT, so the first that MobileUtil.isSet reports wins.
     * Example with x=100 and w=40: LEFT gives 100, HCENTER gives 80 (100 - 40/2) and RIGHT gives
     * 60. Anchor 0, or one for which none of the three tests holds, returns 100 unchanged.
     */
    public static int computeAdjustedX(int x, int w, int anchor)
    {
        // Adjust the anchor points of from the upper left to the
        // appropriate values based on the anchor properties.
        if (anchor == SOLID)
        {
            return x;
        }
        else if (MobileUtil.isSet(LEFT, anchor))
        {
            /*
             * No adjustment is necessary for a left anchor.
             */
            return x;
        }
        else if (MobileUtil.isSet(HCENTER, anchor))
        {
            // Divide by 2 to find the center of the dimensions
            x -= w / 2;
        }
        else if (MobileUtil.isSet(RIGHT, anchor))
        {
            // The bounding box of the string extends horizontally
            // to the left of the anchor point.
            x -= w;
        }
        return x;
    }

    /**
     * Vertical counterpart of computeAdjustedX, tested in the order TOP, BASELINE, VCENTER,
     * BOTTOM. Example with y=50 and h=20: TOP or BASELINE gives 50, VCENTER gives 40 and BOTTOM
     * gives 30. Odd heights truncate, as in the horizontal case.
     */
    public static int computeAdjustedY(int y, int h, int anchor)
    {
        // Adjust the anchor points of from the upper left to the
        // appropriate values based on the anchor properties.
        if (anchor == SOLID)
        {
            return y;
        }
        else if (MobileUtil.isSet(TOP, anchor))
        {
            /*
             * No adjustment is necessary for a top anchor.
             */
            return y;
        }
        else if (MobileUtil.isSet(BASELINE, anchor))
        {
            /*
             * No adjustment is made for a baseline anchor.
             */
            return y;
        }
        else if (MobileUtil.isSet(VCENTER, anchor))
        {
            y -= (h / 2);
        }
        else if (MobileUtil.isSet(BOTTOM, anchor))
        {
            y -= h;
        }
        return y;
    }

    /**
     * Every operation from here on takes the target graphics as a plain Object, which leaves its
     * concrete type to the implementation class.
     */
    public abstract void translate(Object graphics, int x, int y);

    public abstract void setColor(Object graphics, int rgb);

    public abstract void setColor(Object graphics, int red, int green, int blue);

    public abstract int getColor(Object graphics);

    public abstract void setStrokeStyle(Object graphics, int style);

    public abstract int getStrokeStyle(Object graphics);

    public abstract void setGrayScale(Object graphics, int value);

    public abstract int getGrayScale(Object graphics);

    public abstract int getBlueComponent(Object color);

    public abstract int getGreenComponent(Object color);

    public abstract int getRedComponent(Object color);

    public abstract int getClipX(Object graphics);

    public abstract int getClipY(Object graphics);

    public abstract int getClipHeight(Object graphics);

    public abstract int getClipWidth(Object graphics);

    public abstract int getTranslateX(Object graphics);

    public abstract int getTranslateY(Object graphics);

    public abstract void drawLine(Object graphics, int x1, int y1, int x2, int y2);

    public abstract void copyArea(Object graphics, int xSrc, int ySrc, int width, int height, int xDest, int yDest, int anchor, XYPoint originalClip);

    public abstract void drawRGB(Object graphics, int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha);

    public abstract void drawRect(Object graphics, int x, int y, int width, int height);

    public abstract void setFont(Object graphics, Object font);

    public abstract Object getFont(Object graphics);

    public abstract void drawChar(Object graphics, char character, int x, int y, int anchor);

    public abstract void drawChars(Object graphics, char[] data, int offset, int length, int x, int y, int anchor);

    public abstract void drawRegion(Object graphics, Object image, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor);

    public abstract void drawRoundRect(Object graphics, int x, int y, int width, int height, int arcWidth, int arcHeight);

    public abstract void drawString(Object graphics, String str, int x, int y, int anchor);

    public abstract void popContext(Object graphics, int clipX, int clipY, int clipWidth, int clipHeight);

    public abstract void pushContext(Object graphics, int clipX, int clipY, int clipWidth, int clipHeight);

    public abstract void drawImage(Object graphics, Object image, int x, int y, int anchor);

    public abstract void drawString(Object graphics, String str, int x, int y, int anchor, int offset);

    public abstract void drawArc(Object graphics, int x, int y, int width, int height, int startAngle, int arcAngle);

    public abstract void fillRect(Object graphics, int x, int y, int width, int height);

    public abstract void fillArc(Object graphics, int x, int y, int width, int height, int startAngle, int arcAngle);

    public abstract void fillRoundRect(Object graphics, int x, int y, int width, int height, int arcWidth, int arcHeight);

    public abstract void fillTriangle(Object graphics, int x1, int y1, int x2, int y2, int x3, int y3);

    public abstract boolean equals(Object graphics, Object obj);

    public abstract int hashCode(Object graphics);

    public abstract String toString(Object graphics);

    public abstract void drawSubstring(Object graphics, String str, int offset, int len, int x, int y, int anchor);
}
