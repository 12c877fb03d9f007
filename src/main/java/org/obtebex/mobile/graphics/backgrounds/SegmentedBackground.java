/*
 * Paints a rectangle from up to nine images: four corners drawn once at their own size, four edges
 * tiled along their length, and a centre tiled both ways. Subclasses name each image through the
 * abstract path getters. The path, and then the image, are fetched lazily on first need and kept
 * in fields once non-null. Five flags decide which corners and which middle row take part, and
 * paint reads them before it asks for any image. Every piece is drawn inside a context pushed for
 * its own rectangle, after which the clip saved at the start of paint is handed back to
 * popContext.
 */
package org.obtebex.mobile.graphics.backgrounds;

import java.io.IOException;

import m.org.apache.log4j.Logger;

import org.obtebex.mobile.rt.graphics.MobileGraphics;
import org.obtebex.mobile.rt.graphics.MobileImages;
import org.obtebex.mobile.util.text.Text;

/** 
 * <p> A nine-patch background. </p>
 */
public abstract class SegmentedBackground {
    /**
     * Shared by all instances, and written to only when an image fails to load.
     */
    private static final Logger log = Logger.getLogger(SegmentedBackground.class);

    /**
     * Loaded images, one per segment. Each is null until first loaded, and stays null after a
     * failed load, so the next getter call tries again.
     */
    private Object topLeftImage;
    private Object topMiddleImage;
    private Object topRightImage;

    private Object rightMiddleImage;

    private Object bottomRightImage;
    private Object bottomMiddleImage;
    private Object bottomLeftImage;

    private Object leftMiddleImage;
    private Object middleFillImage;
    
    /**
     * Paths from the subclass getters, cached once non-null. A null from the subclass leaves the
     * field null, so the subclass is asked again next time.
     */
    private String topLeftImagePath;
    private String topMiddleImagePath;
    private String topRightImagePath;
    
    private String rightMiddleImagePath;
    
    private String bottomRightImagePath;
    private String bottomMiddleImagePath;
    private String bottomLeftImagePath;
    
    private String leftMiddleImagePath;
    private String middleFillImagePath;
    
    /**
     * Tiler for the centre, built on the first paint that has a centre image and reused
     * afterwards; the edge tilers are rebuilt on every paint.
     */
    private TiledImageBackground middleFillBackground;
    
    /**
     * Which segments take part. The top and bottom middle edges follow the corner flags of their
     * row, where either one enables the edge. The left edge, right edge and centre all follow
     * middleFill.
     */
    private boolean topLeft;
    private boolean topRight;
    private boolean middleFill;
    private boolean bottomLeft;
    private boolean bottomRight;
    
    /**
     * All segments enabled.
     */
    public SegmentedBackground() {
        this(true, true, true);
    }
    
    /**
     * Each row flag is applied to both corners of that row, so top=false hides the top left and
     * top right corners and, with them, the top middle edge.
     */
    public SegmentedBackground(boolean top, boolean middle, boolean bottom)
    {
        this(top, top, middle, bottom, bottom);
    }
    
    /**
     * The setters are public, so flags can change after construction; paint reads them afresh on
     * every call.
     */
    public SegmentedBackground(boolean topLeft, boolean topRight, boolean middle, boolean bottomLeft, boolean bottomRight)
    {
        setTopLeft(topLeft);
        setTopRight(topRight);
        setMiddleFill(middle);
        setBottomLeft(bottomLeft);
        setBottomRight(bottomRight);
    }

    /**
     * Returns null, rather than throwing, for a path Text.isNull rejects, a path ending in '/', or
     * a path whose load throws IOException; the failure is only logged. Callers treat null as "do
     * not draw this segment".
     */
    private Object getContentImage(String imagePath) {
        Object image = null;
        try
        {
            if (!Text.isNull(imagePath) && !imagePath.endsWith("/")) 
            {
                // this.getClass() yields the concrete subclass, so the lookup is given that class
                // rather than this abstract one.
                image = MobileImages.instance().getBitmapWithCache(imagePath, this.getClass());
            }
        } 
        catch (IOException e)
        {
            log.warn("Unable to load image[" + imagePath + "]: " + e.getMessage());
        }
        
        return image;
    }


    /**
     * Draws into the box (x, y, width, height). Corners are fetched and drawn first because the
     * middle edges size themselves from the corner images held in locals; the left and right edges
     * come before the centre for the same reason. A segment whose flag is off, or whose image
     * failed to load, is skipped, and its neighbours extend into the space it would have taken.
     */
    public void paint(Object g, int x, int y, int width, int height)
    {     
        // Preserve graphics state
        
        int preClipX = MobileGraphics.instance().getClipX(g);
        // The clip is read once here, and every popContext below is handed this same rectangle,
        // not the previous piece's.
        int preClipY = MobileGraphics.instance().getClipY(g);
        int preClipW = MobileGraphics.instance().getClipWidth(g);
        int preClipH = MobileGraphics.instance().getClipHeight(g);
        
        
        // Paint top left
        
        Object topLeft = isTopLeft() ? getTopLeftImage() : null;
        // A corner is drawn once at its natural size, inside a context of exactly its own bounds;
        // it is never scaled to the box.
        if(topLeft != null)
        {
            int topLeftWidth = MobileImages.instance().getWidth(topLeft);
            int topLeftHeight = MobileImages.instance().getHeight(topLeft);

            // Reset context
            MobileGraphics.instance().pushContext(g, x, y, topLeftWidth, topLeftHeight);

            MobileGraphics.instance().drawImage(g, topLeft, x, y, 20);

            // Restore graphics state
            MobileGraphics.instance().popContext(g, preClipX, preClipY, preClipW, preClipH);

        }
                
        // Paint top right
        
        Object topRight = isTopRight() ? getTopRightImage() : null;
        if(topRight != null)
        {
            int topRightWidth = MobileImages.instance().getWidth(topRight);
            // Right-aligned: with x=0, width=100 and an image 12 wide, it starts at x=88.
            int topRightX = x + width - topRightWidth;
            
            int topRightHeight = MobileImages.instance().getHeight(topRight);

            // Reset context
            MobileGraphics.instance().pushContext(g, topRightX, y, topRightWidth, topRightHeight);

            MobileGraphics.instance().drawImage(g, topRight, topRightX, y, 20);

            // Restore graphics state
            MobileGraphics.instance().popContext(g, preClipX, preClipY, preClipW, preClipH);
        }
        
        // Paint top middle
        
        Object topMiddle = (isTopLeft() || isTopRight()) ? getTopMiddleImage() : null;
        // This depends on the top flags, not on the corner images: with a flag on but both corner
        // images missing, the edge spans the full width.
        if (topMiddle != null)
        {
            // Example: x=0, width=100, top left 10 wide and top right 12 wide give topX=10 and
            // topWidth=78. A missing corner counts as 0 wide.
            int topX = x + (topLeft != null ? MobileImages.instance().getWidth(topLeft) : 0);
            int topWidth = width - (topLeft != null ? MobileImages.instance().getWidth(topLeft) : 0) - (topRight != null ? MobileImages.instance().getWidth(topRight) : 0);
            
            int topHeight = MobileImages.instance().getHeight(topMiddle);

            // Reset context
            MobileGraphics.instance().pushContext(g, topX, y, topWidth, topHeight);

            // A new tiler on each paint, repeating the image horizontally across topWidth. It is
            // not stored, unlike the centre tiler.
            TiledImageBackground topMiddleBg = new TiledImageBackground(topMiddle,
                                                                        RepeatMode.REPEAT_X, 
                                                                        20, 
                                                                        0, 
                                                                        0,
                                                                        true);
            topMiddleBg.setUseCopyArea(false);
            topMiddleBg.paint(g, topX, y, topWidth, topHeight);

            // Restore graphics state
            MobileGraphics.instance().popContext(g, preClipX, preClipY, preClipW, preClipH);
        }
        
        // Paint bottom left
        
        Object bottomLeft = isBottomLeft() ? getBottomLeftImage() : null;
        if(bottomLeft != null)
        {
            int bottomLeftWidth = MobileImages.instance().getWidth(bottomLeft);
            
            int bottomLeftHeight = MobileImages.instance().getHeight(bottomLeft);
            // Bottom-aligned, so the image's bottom row sits on the box's bottom edge.
            int bottomLeftY = y + height - bottomLeftHeight;

            // Reset context
            MobileGraphics.instance().pushContext(g, x, bottomLeftY, bottomLeftWidth, bottomLeftHeight);

            MobileGraphics.instance().drawImage(g, bottomLeft, x, bottomLeftY, 20);

            // Restore graphics state
            MobileGraphics.instance().popContext(g, preClipX, preClipY, preClipW, preClipH);
        }
        
        // Paint bottom right
        
        Object bottomRight = isBottomRight() ? getBottomRightImage() : null;
        // Both offsets are taken from the far edges: x=0, y=0, width=100, height=80 and a 12x6
        // image place it at (88, 74).
        if(bottomRight != null)
        {
            int bottomRightWidth = MobileImages.instance().getWidth(bottomRight);
            int bottomRightX = x + width - bottomRightWidth;
            
            int bottomRightHeight = MobileImages.instance().getHeight(bottomRight);
            int bottomRightY = y + height - bottomRightHeight;

            // Reset context
            MobileGraphics.instance().pushContext(g, bottomRightX, bottomRightY, bottomRightWidth, bottomRightHeight);

            MobileGraphics.instance().drawImage(g, bottomRight, bottomRightX, bottomRightY, 20);

            // Restore graphics state
            MobileGraphics.instance().popContext(g, preClipX, preClipY, preClipW, preClipH);
        }
        
        // Paint bottom middle
        
        Object bottomMiddle = (isBottomLeft() || isBottomRight()) ? getBottomMiddleImage() : null;
        if (bottomMiddle != null)
        {
            int bottomX = x + (bottomLeft != null ? MobileImages.instance().getWidth(bottomLeft) : 0);
            // Starts at the box's bottom edge and is moved up by the edge image's height just
            // below, so the edge sits flush with the bottom.
            int bottomY = y + height;
            int bottomWidth = width - (bottomLeft != null ? MobileImages.instance().getWidth(bottomLeft) : 0) - (bottomRight != null ? MobileImages.instance().getWidth(bottomRight) : 0);
            
            int bottomHeight = MobileImages.instance().getHeight(bottomMiddle);
            bottomY -= bottomHeight;

            // Reset context
            MobileGraphics.instance().pushContext(g, bottomX, bottomY, bottomWidth, bottomHeight);

            // Tiled horizontally like the top edge; bottomY already points at its top row.
            TiledImageBackground bottomMiddleBg = new TiledImageBackground(bottomMiddle,
                                                                           RepeatMode.REPEAT_X, 
                                                                           20, 
                                                                           0, 
                                                                           0,
                                                                           true);
            bottomMiddleBg.setUseCopyArea(false);
            bottomMiddleBg.paint(g, bottomX, bottomY, bottomWidth, bottomHeight);

            // Restore graphics state
            MobileGraphics.instance().popContext(g, preClipX, preClipY, preClipW, preClipH);
        }
        
        // Paint left middle
        
        Object leftMiddle = isMiddleFill() ? getLeftMiddleImage() : null;
        if(leftMiddle != null)
        {
            // The left edge runs between the left corners only; the right corners do not affect
            // it. Example: y=0, height=80, top left 8 tall and bottom left 6 tall give
            // leftMiddleY=8 and leftMiddleHeight=66.
            int leftMiddleY = y + (topLeft != null ? MobileImages.instance().getHeight(topLeft) : 0);
            
            int leftMiddleWidth = MobileImages.instance().getWidth(leftMiddle);
            int leftMiddleHeight = height - (topLeft != null ? MobileImages.instance().getHeight(topLeft) : 0) - (bottomLeft != null ? MobileImages.instance().getHeight(bottomLeft) : 0);

            // Reset context
            MobileGraphics.instance().pushContext(g, x, leftMiddleY, leftMiddleWidth, leftMiddleHeight);

            // Tiled vertically to fill the gap between the left corners.
            TiledImageBackground leftMiddleBg = new TiledImageBackground(leftMiddle,
                                                                         RepeatMode.REPEAT_Y, 
                                                                         20, 
                                                                         0, 
                                                                         0,
                                                                         true);
            leftMiddleBg.setUseCopyArea(false);
            leftMiddleBg.paint(g, x, leftMiddleY, leftMiddleWidth, leftMiddleHeight);

            // Restore graphics state
            MobileGraphics.instance().popContext(g, preClipX, preClipY, preClipW, preClipH);
        }
        
        // Paint right middle
        
        Object rightMiddle = isMiddleFill() ? getRightMiddleImage() : null;
        if(rightMiddle != null)
        {
            int rightMiddleWidth = MobileImages.instance().getWidth(rightMiddle);
            // Right-aligned like the right corners, and it spans the gap between the top right and
            // bottom right images.
            int rightMiddleX = x + width - rightMiddleWidth;
            int rightMiddleY = y + (topRight != null ? MobileImages.instance().getHeight(topRight) : 0);
            int rightMiddleHeight = height - (topRight != null ? MobileImages.instance().getHeight(topRight) : 0) - (bottomRight != null ? MobileImages.instance().getHeight(bottomRight) : 0);

            // Reset context
            MobileGraphics.instance().pushContext(g, rightMiddleX, rightMiddleY, rightMiddleWidth, rightMiddleHeight);

            // Vertical tiling, as for the left edge.
            TiledImageBackground rightMiddleBg = new TiledImageBackground(rightMiddle,
                                                                          RepeatMode.REPEAT_Y, 
                                                                          20, 
                                                                          0, 
                                                                          0,
                                                                          true);
            rightMiddleBg.setUseCopyArea(false);
            rightMiddleBg.paint(g, rightMiddleX, rightMiddleY, rightMiddleWidth, rightMiddleHeight);

            // Restore graphics state
            MobileGraphics.instance().popContext(g, preClipX, preClipY, preClipW, preClipH);
        }
        
        // Paint middle fill
        
        Object middleFill = isMiddleFill() ? getMiddleFillImage() : null;
        if(middleFill != null)
        {
            // Inset by the left edge image's width only, not by the top left corner's width.
            int middleX = x + (leftMiddle != null ? MobileImages.instance().getWidth(leftMiddle) : 0);
            int middleY = y;

            // The top inset takes the top left height when that image exists and falls back to the
            // top right height otherwise. The two are never combined, so with corners of unequal
            // height the centre lines up with the left one.
            if(topLeft != null)
            {
                middleY += MobileImages.instance().getHeight(topLeft);
            }
            else if(topRight != null)
            {
                middleY += MobileImages.instance().getHeight(topRight);                
            }

            // Subtracts both edge images' widths: width 100 with edges 5 and 7 wide gives 88.
            int MiddleWidth = width - (leftMiddle != null ? MobileImages.instance().getWidth(leftMiddle) : 0) - (rightMiddle != null ? MobileImages.instance().getWidth(rightMiddle) : 0);
            int middleHeight = height;

            if(topLeft != null)
            {
                middleHeight -= MobileImages.instance().getHeight(topLeft);
            }
            else if(topRight != null)
            {
                middleHeight -= MobileImages.instance().getHeight(topRight);                
            }

            // Same rule at the bottom: the bottom left height wins, and the bottom right height is
            // used only when the bottom left image is missing. Example: height 80, top left 8
            // tall, no bottom left and bottom right 6 tall give middleHeight 66.
            if(bottomLeft != null)
            {
                middleHeight -= MobileImages.instance().getHeight(bottomLeft);
            }
            else if(bottomRight != null)
            {
                middleHeight -= MobileImages.instance().getHeight(bottomRight);                
            }

            // Reset context
            MobileGraphics.instance().pushContext(g, middleX, middleY, MiddleWidth, middleHeight);

            // Built once from the first centre image and kept for later paints. The centre image
            // field is set only while it is null, so the stored tiler always wraps that same
            // image.
            TiledImageBackground middleBg = getMiddleFillBackground();
            
            if (middleBg == null) 
            {
                // Repeats both ways to cover the whole inner rectangle.
                middleBg = new TiledImageBackground(middleFill, RepeatMode.REPEAT,  0, 0, 0, true);
                
                setMiddleFillBackground(middleBg);
            }

            // Set again on every paint, including on the reused tiler.
            middleBg.setUseCopyArea(false);
            middleBg.paint(g, middleX, middleY, MiddleWidth, middleHeight);

            // Restore graphics state
            MobileGraphics.instance().popContext(g, preClipX, preClipY, preClipW, preClipH);
        }
    }

    /**
     * The flag readers are private: outside code can only set the flags, and the image getters and
     * paint read them.
     */
    private boolean isTopLeft()
    {
        return topLeft;
    }

    public void setTopLeft(boolean topLeft)
    {
        this.topLeft = topLeft;
    }

    private boolean isTopRight()
    {
        return topRight;
    }

    public void setTopRight(boolean topRight)
    {
        this.topRight = topRight;
    }

    private boolean isMiddleFill()
    {
        return middleFill;
    }

    public void setMiddleFill(boolean middleFill)
    {
        this.middleFill = middleFill;
    }

    private boolean isBottomLeft()
    {
        return bottomLeft;
    }

    public void setBottomLeft(boolean bottomLeft)
    {
        this.bottomLeft = bottomLeft;
    }

    private boolean isBottomRight()
    {
        return bottomRight;
    }

    public void setBottomRight(boolean bottomRight)
    {
        this.bottomRight = bottomRight;
    }
    
    /**
     * Loads only when the flag is on, the path passes Text.isNull and nothing is cached yet. With
     * the flag off nothing is loaded, yet an image loaded earlier is still returned; paint checks
     * the flag itself before calling.
     */
    public Object getTopLeftImage()
    {
        String imagePath = isTopLeft() ? topLeftImagePath() : null;
        
        if(!Text.isNull(imagePath) && topLeftImage == null)
        {
            setTopLeftImage(getContentImage(imagePath));
        }
        
        return topLeftImage;
    }
    
    private void setTopLeftImage(Object topLeftImage)
    {
        this.topLeftImage = topLeftImage;
    }
    
    /**
     * Loaded when either top corner flag is on, the same condition paint uses to draw the top
     * edge.
     */
    public Object getTopMiddleImage()
    {
        String imagePath = (isTopLeft() || isTopRight()) ? topMiddleImagePath() : null;
        
        if(!Text.isNull(imagePath) && topMiddleImage == null)
        {
            setTopMiddleImage(getContentImage(imagePath));
        }
        
        return topMiddleImage;
    }
    
    private void setTopMiddleImage(Object topMiddleImage)
    {
        this.topMiddleImage = topMiddleImage;
    }
    
    public Object getTopRightImage()
    {
        String imagePath = isTopRight() ? topRightImagePath() : null;
        
        if(!Text.isNull(imagePath) && topRightImage == null)
        {
            setTopRightImage(getContentImage(imagePath));
        }
        
        return topRightImage;
    }
    
    private void setTopRightImage(Object topRightImage)
    {
        this.topRightImage = topRightImage;
    }
    
    /**
     * The left edge, the right edge and the centre are all governed by the middleFill flag.
     */
    public Object getLeftMiddleImage()
    {
        String imagePath = isMiddleFill() ? leftMiddleImagePath() : null;
        
        if(!Text.isNull(imagePath) && leftMiddleImage == null)
        {
            setLeftMiddleImage(getContentImage(imagePath));
        }
        
        return leftMiddleImage;
    }
    
    private void setLeftMiddleImage(Object leftMiddleImage)
    {
        this.leftMiddleImage = leftMiddleImage;
    }
    
    public Object getMiddleFillImage()
    {
        String imagePath = isMiddleFill() ? middleFillImagePath() : null;
        
        if(!Text.isNull(imagePath) && middleFillImage == null)
        {
            setMiddleFillImage(getContentImage(imagePath));
        }
        
        return middleFillImage;
    }
    
    private void setMiddleFillImage(Object middleFillImage)
    {
        this.middleFillImage = middleFillImage;
    }
    
    public Object getRightMiddleImage()
    {
        String imagePath = isMiddleFill() ? rightMiddleImagePath() : null;
        
        if(!Text.isNull(imagePath) && rightMiddleImage == null)
        {
            setRightMiddleImage(getContentImage(imagePath));
        }
        
        return rightMiddleImage;
    }
    
    private void setRightMiddleImage(Object rightMiddleImage)
    {
        this.rightMiddleImage = rightMiddleImage;
    }
    
    public Object getBottomLeftImage()
    {
        String imagePath = isBottomLeft() ? bottomLeftImagePath() : null;
        
        if(!Text.isNull(imagePath) && bottomLeftImage == null)
        {
            setBottomLeftImage(getContentImage(imagePath));
        }
        
        return bottomLeftImage;
    }
    
    private void setBottomLeftImage(Object bottomLeftImage)
    {
        this.bottomLeftImage = bottomLeftImage;
    }
    
    /**
     * Loaded when either bottom corner flag is on, the same condition paint uses to draw the
     * bottom edge.
     */
    public Object getBottomMiddleImage()
    {
        String imagePath = (isBottomLeft() || isBottomRight()) ? bottomMiddleImagePath() : null;
        
        if(!Text.isNull(imagePath) && bottomMiddleImage == null)
        {
            setBottomMiddleImage(getContentImage(imagePath));
        }
        
        return bottomMiddleImage;
    }
    
    private void setBottomMiddleImage(Object bottomMiddleImage)
    {
        this.bottomMiddleImage = bottomMiddleImage;
    }
    
    public Object getBottomRightImage()
    {
        String imagePath = isBottomRight() ? bottomRightImagePath() : null;
        
        if(!Text.isNull(imagePath) && bottomRightImage == null)
        {
            setBottomRightImage(getContentImage(imagePath));
        }
        
        return bottomRightImage;
    }
    
    private void setBottomRightImage(Object bottomRightImage)
    {
        this.bottomRightImage = bottomRightImage;
    }
    
    /**
     * Subclasses name each segment's image. Returning null, or a path ending in '/', leaves that
     * segment undrawn. Each getter is called until it returns non-null; after that the result is
     * cached and the getter is not called again.
     */
    protected abstract String getTopLeftImagePath();
    protected abstract String getTopMiddleImagePath();
    protected abstract String getTopRightImagePath();
    protected abstract String getLeftMiddleImagePath();
    protected abstract String getMiddleFillImagePath();
    protected abstract String getRightMiddleImagePath();
    protected abstract String getBottomLeftImagePath();
    protected abstract String getBottomMiddleImagePath();
    protected abstract String getBottomRightImagePath();

    /**
     * While the cached path is null, the subclass is asked again on every image request, so one
     * that returns null is queried on each paint with the flag on.
     */
    private String topLeftImagePath()
    {
        if(topLeftImagePath == null)
        {
            setTopLeftImagePath(getTopLeftImagePath());
        }
        
        return topLeftImagePath;
    }
    
    private void setTopLeftImagePath(String topLeftImagePath)
    {
        this.topLeftImagePath = topLeftImagePath;
    }
    
    private String topMiddleImagePath()
    {
        if(topMiddleImagePath == null)
        {
            setTopMiddleImagePath(getTopMiddleImagePath());
        }
        
        return topMiddleImagePath;
    }
    
    private void setTopMiddleImagePath(String topMiddleImagePath)
    {
        this.topMiddleImagePath = topMiddleImagePath;
    }
    
    private String topRightImagePath()
    {
        if(topRightImagePath == null)
        {
            setTopRightImagePath(getTopRightImagePath());
        }
        
        return topRightImagePath;
    }
    
    private void setTopRightImagePath(String topRightImagePath)
    {
        this.topRightImagePath = topRightImagePath;
    }
    
    private String leftMiddleImagePath()
    {
        if(leftMiddleImagePath == null)
        {
            setLeftMiddleImagePath(getLeftMiddleImagePath());
        }
        
        return leftMiddleImagePath;
    }
    
    private void setLeftMiddleImagePath(String leftMiddleImagePath)
    {
        this.leftMiddleImagePath = leftMiddleImagePath;
    }
    
    private String middleFillImagePath()
    {
        if(middleFillImagePath == null)
        {
            setMiddleFillImagePath(getMiddleFillImagePath());
        }
        
        return middleFillImagePath;
    }
    
    private void setMiddleFillImagePath(String middleFillImagePath)
    {
        this.middleFillImagePath = middleFillImagePath;
    }
    
    private String rightMiddleImagePath()
    {
        if(rightMiddleImagePath == null)
        {
            setRightMiddleImagePath(getRightMiddleImagePath());
        }
        
        return rightMiddleImagePath;
    }
    
    private void setRightMiddleImagePath(String rightMiddleImagePath)
    {
        this.rightMiddleImagePath = rightMiddleImagePath;
    }
    
    private String bottomLeftImagePath()
    {
        if(bottomLeftImagePath == null)
        {
            setBottomLeftImagePath(getBottomLeftImagePath());
        }
        
        return bottomLeftImagePath;
    }
    
    private void setBottomLeftImagePath(String bottomLeftImagePath)
    {
        this.bottomLeftImagePath = bottomLeftImagePath;
    }
    
    private String bottomMiddleImagePath()
    {
        if(bottomMiddleImagePath == null)
        {
            setBottomMiddleImagePath(getBottomMiddleImagePath());
        }
        
        return bottomMiddleImagePath;
    }
    
    private void setBottomMiddleImagePath(String bottomMiddleImagePath)
    {
        this.bottomMiddleImagePath = bottomMiddleImagePath;
    }
    
    private String bottomRightImagePath()
    {
        if(bottomRightImagePath == null)
        {
            setBottomRightImagePath(getBottomRightImagePath());
        }
        
        return bottomRightImagePath;
    }
    
    private void setBottomRightImagePath(String bottomRightImagePath)
    {
        this.bottomRightImagePath = bottomRightImagePath;
    }

    /**
     * Private accessors for the centre tiler; only paint creates and stores it.
     */
    private TiledImageBackground getMiddleFillBackground() {
        return middleFillBackground;
    }

    private void setMiddleFillBackground(TiledImageBackground middleFillBackground) {
        this.middleFillBackground = middleFillBackground;
    }
}
