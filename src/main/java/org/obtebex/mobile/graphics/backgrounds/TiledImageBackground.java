/*
 * Paints one image repeatedly across a rectangle as a tiled background. paint() saves the current
 * clip and pushes a context limited to the target rectangle. It works out how many tiles fit in
 * each direction from the image size plus padding, draws them starting at the rectangle's corner
 * shifted by the offsets, and then restores the saved clip. When copy-area mode is on, only the
 * first tile is drawn from the image and later tiles are copied from the painted area. A failing
 * copy turns that mode off for the rest of this paint and for later ones.
 */
package org.obtebex.mobile.graphics.backgrounds;

import org.obtebex.mobile.graphics.XYPoint;
import org.obtebex.mobile.rt.graphics.MobileGraphics;
import org.obtebex.mobile.rt.graphics.MobileImages;

public class TiledImageBackground extends Background
{
	private int					anchor;
	private Object				image;
	/**
	 * When true, a direction whose whole tiles fall short of the rectangle gets one extra tile, so
	 * the last tile runs past the edge instead of leaving a gap.
	 */
	private boolean				overlap;
	private int					paddingHorizontal;
	private int					paddingVertical;
	private int					repeatMode;
	/**
	 * Starts false, since no constructor sets it; only setUseCopyArea changes it, and paint clears
	 * it after a copy failure.
	 */
	private boolean				useCopyArea;
	private int					xOffset;
	private int					yOffset;

	public TiledImageBackground(Object image, int repeatMode)
	{
		// Defaults are anchor 0, no padding, overlap on and no offsets.
		this(image, repeatMode, 0, 0, 0, true);
	}

	public TiledImageBackground(Object image, int repeatMode, int anchor, int paddingHorizontal, int paddingVertical, boolean overlap)
	{
		this(image, repeatMode, anchor, paddingHorizontal, paddingVertical, overlap, 0, 0);
	}

	public TiledImageBackground(Object image, int repeatMode, int anchor, int paddingHorizontal, int paddingVertical, boolean overlap, int xOffset, int yOffset)
	{
		super();

		// A null image is refused with IllegalStateException before any field is set.
		if (image == null)
		{
			throw new IllegalStateException("Image must not be null");
		}

		setImage(image);
		setRepeatMode(repeatMode);
		setAnchor(anchor);
		setPaddingHorizontal(paddingHorizontal);
		setPaddingVertical(paddingVertical);
		setOverlap(overlap);
		setXOffset(xOffset);
		setYOffset(yOffset);
	}

	public void paint(Object graphics, int xStart, int yStart, int width, int height)
	{
		Object image = getImage();
		if (image != null)
		{

			MobileImages images = MobileImages.instance();
			MobileGraphics g = MobileGraphics.instance();

			// The original clip is saved so popContext can restore it after all tiles are drawn.
			int origClipX = g.getClipX(graphics);
			int origClipY = g.getClipY(graphics);
			int origClipWidth = g.getClipWidth(graphics);
			int origClipHeight = g.getClipHeight(graphics);

			g.pushContext(graphics, xStart, yStart, width, height);

			boolean useCopyArea = isUseCopyArea();

			int xstart = xStart + getXOffset();
			int ystart = yStart + getYOffset();
			int paddingHorizontal = getPaddingHorizontal();
			int paddingVertical = getPaddingVertical();
			boolean overlap = isOverlap();

			int repeatMode = getRepeatMode();

			int anchor = getAnchor();

			int imageWidth = images.getWidth(image);
			int imageHeight = images.getHeight(image);

			// A tile's step is its image size plus the padding gap after it.
			int iw = imageWidth + paddingHorizontal;
			int ih = imageHeight + paddingVertical;

			// Counts the tiles after the first that fit fully, so the loops draw hreps + 1 tiles.
			// Example: width 100, image 30 and padding 5 give iw 35, hreps (5+100)/35 - 1 = 2 and
			// finalX 2*35+30 = 100, so three tiles at 0, 35 and 70 end exactly at the edge.
			// Padding is added to width because the last tile needs no gap after it.
			int hreps = (paddingHorizontal + width) / iw - 1;
			if (hreps < 0)
			{
				hreps = 0;
			}

			int finalX = hreps * iw + imageWidth;

			// With width 110 instead, finalX 100 falls short; overlap raises hreps to 3 and finalX
			// to 135, and without overlap the last 10 pixels stay empty.
			if (finalX < width)
			{
				if (overlap)
				{
					hreps++;
					finalX += iw;
				}
			}

			int vreps = (paddingVertical + height) / ih - 1;
			if (vreps < 0)
			{
				vreps = 0;
			}
			int finalY = vreps * ih + imageHeight;
			if (finalY < height)
			{
				if (overlap)
				{
					vreps++;
					finalY += ih;
				}
			}

			// REPEAT tiles in both directions, REPEAT_X horizontally only, anything else vertically only
			if (repeatMode == RepeatMode.REPEAT)
			{
				// These become the width and height handed to copyArea as the source region at the
				// first tile; with the exact fit above, width becomes 100 - 100 + 30 = 30, one
				// image width.
				width = width - finalX + imageWidth;
				height = height - finalY + imageHeight;
			}
			else if (repeatMode == RepeatMode.REPEAT_X)
			{
				width = width - finalX + imageWidth;
			}
			else
			{
				height = height - finalY + imageHeight;
			}

			int x = xstart;
			int y = ystart;

			// One point object is reused for every copyArea call in this paint.
			XYPoint anchorPoint = new XYPoint();

			if (repeatMode == RepeatMode.REPEAT)
			{
				for (int i = 0; i <= vreps; i++)
				{
					x = xstart;
					for (int j = 0; j <= hreps; j++)
					{
						// Tile (0,0) is always drawn from the image so there is something to copy,
						// and later tiles are copied from that area.
						if (useCopyArea)
						{
							if (j > 0 || i > 0)
							{
								try
								{
									g.copyArea(graphics, xstart, ystart, width, height, x, y, anchor, anchorPoint);
								}
								catch (Exception e)
								{
									// The local flag drops, so the check below draws this same
									// tile from the image, and setUseCopyArea keeps later paints
									// from trying again.
									useCopyArea = false;
									setUseCopyArea(false);
								}
							}
						}
						if (!useCopyArea || (j == 0 && i == 0))
						{
							g.drawImage(graphics, image, x, y, anchor);
						}
						x += iw;
					}
					y += ih;
				}
			}
			else if (repeatMode == RepeatMode.REPEAT_X)
			{
				// Horizontal strip: y stays at ystart while each tile steps right by iw.
				for (int j = 0; j <= hreps; j++)
				{
					if (useCopyArea)
					{
						if (j > 0)
						{
							try
							{
								g.copyArea(graphics, xstart, ystart, width, height, x, y, anchor, anchorPoint);
							}
							catch (Exception e)
							{
								useCopyArea = false;
								setUseCopyArea(false);
							}
						}
					}
					if (!useCopyArea || (j == 0))
					{
						g.drawImage(graphics, image, x, y, anchor);
					}
					x += iw;
				}
			}
			else
			{
				// Vertical strip: x stays at xstart while each tile steps down by ih.
				for (int j = 0; j <= vreps; j++)
				{
					if (useCopyArea)
					{
						if (j > 0)
						{
							try
							{
								g.copyArea(graphics, xstart, ystart, width, height, x, y, anchor, anchorPoint);
							}
							catch (Exception e)
							{
								useCopyArea = false;
								setUseCopyArea(false);
							}
						}
					}
					if (!useCopyArea || (j == 0))
					{
						g.drawImage(graphics, image, x, y, anchor);
					}
					y += ih;
				}

			}
			// Restores the clip captured before pushContext.
			g.popContext(graphics, origClipX, origClipY, origClipWidth, origClipHeight);
		}
	}

	public void releaseResources()
	{
	}

	/**
	 * Public so callers can turn on copy-area tiling; paint may reset it to false.
	 */
	public void setUseCopyArea(boolean useCopyArea)
	{
		this.useCopyArea = useCopyArea;
	}

	public boolean isUseCopyArea()
	{
		return useCopyArea;
	}

	private Object getImage()
	{
		return image;
	}

	private void setImage(Object image)
	{
		this.image = image;
	}

	private int getRepeatMode()
	{
		return repeatMode;
	}

	private void setRepeatMode(int repeatMode)
	{
		this.repeatMode = repeatMode;
	}

	private int getAnchor()
	{
		return anchor;
	}

	private void setAnchor(int anchor)
	{
		this.anchor = anchor;
	}

	private int getPaddingHorizontal()
	{
		return paddingHorizontal;
	}

	private void setPaddingHorizontal(int paddingHorizontal)
	{
		this.paddingHorizontal = paddingHorizontal;
	}

	private int getPaddingVertical()
	{
		return paddingVertical;
	}

	private void setPaddingVertical(int paddingVertical)
	{
		this.paddingVertical = paddingVertical;
	}

	private boolean isOverlap()
	{
		return overlap;
	}

	private void setOverlap(boolean overlap)
	{
		this.overlap = overlap;
	}

	private int getXOffset()
	{
		return xOffset;
	}

	private void setXOffset(int offset)
	{
		xOffset = offset;
	}

	private int getYOffset()
	{
		return yOffset;
	}

	private void setYOffset(int offset)
	{
		yOffset = offset;
	}
}
