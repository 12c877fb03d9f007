/*
 * Paint subclass built from a text descriptor's font settings, whose setters check a per-instance
 * lock flag and throw a RuntimeException when it is set, leaving the paint unchanged. The
 * constructor applies text size, flags and typeface through these same guarded setters while the
 * flag is false. A static, lazily resolved link colour is shared by all instances.
 */
package org.obtebex.android.util.paint;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rasterizer;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.Xfermode;

import org.obtebex.android.R2;
import org.obtebex.android.util.ResourceUtility;
import org.obtebex.android.util.Typefaces;
import org.obtebex.mobile.richcontent.model.descriptor.FontDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;

public class SafePaint extends Paint {  
	/**
	 * Shared across all instances; it stays null until getLinkColor first resolves it.
	 */
	private static Integer linkColor;
	/**
	 * Every overridden mutator tests this flag before delegating to Paint.
	 */
	private boolean locked = false;

	private static final String EXCEPTION_MESSAGE = "This Paint object is immutable.";

	/**
	 * Constructor to create a SafePaint using FontDescriptor properties.
	 * The color argument is not applied.
	 */
	public SafePaint(TextualComponentDescriptor descriptor, int color) {
		// Starts from Paint's defaults; the descriptor values below then override size, flags and
		// typeface.
		super();
		FontDescriptor fd = descriptor.getFontDescriptor();
		
		// The descriptor's FontDescriptor must be the widgets-model subtype, otherwise this cast
		// throws ClassCastException.
		org.obtebex.android.widgets.model.FontDescriptor fontDescriptor = (org.obtebex.android.widgets.model.FontDescriptor) fd;
		setTextSize(fontDescriptor.getSize());
		// setFlags replaces the whole flag set, so any flags the default Paint had are overwritten
		// by the descriptor's flags.
		setFlags(fontDescriptor.getPaintFlags());
		Typeface typeface = Typefaces.create(fontDescriptor.getFamily(), fontDescriptor.getTypefaceStyle());
		setTypeface(typeface);
		
		// The paint leaves the constructor unlocked, so callers can still change it until
		// something sets the flag.
		setLocked(false);
	}
	
	public SafePaint(TextualComponentDescriptor descriptor) {
		this(descriptor, Color.BLACK);
	}
	
	private boolean isLocked() {
		return this.locked;
	}

	private void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	/** {@inheritDoc} */
	public void clearShadowLayer() {
		// The check comes before the super call, so a locked paint is never partly modified.
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.clearShadowLayer();
	}

	/** {@inheritDoc} */
	public void set(Paint src) {
		// set copies every property from src at once, so it is guarded like each individual
		// setter.
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.set(src);
	}

	/** {@inheritDoc} */
	public void setAlpha(int a) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		// Alpha is part of the ARGB colour, so setAlpha, setColor and setARGB are all guarded to
		// keep the colour fixed.
		super.setAlpha(a);
	}

	/** {@inheritDoc} */
	public void setAntiAlias(boolean aa) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setAntiAlias(aa);
	}

	/** {@inheritDoc} */
	public void setARGB(int a, int r, int g, int b) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setARGB(a, r, g, b);
	}

	/** {@inheritDoc} */
	public void setColor(int color) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setColor(color);
	}

	/** {@inheritDoc} */
	public ColorFilter setColorFilter(ColorFilter filter) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		// The filter objects returned by setters like this one come from Paint and are only
		// reached when the paint is unlocked.
		return super.setColorFilter(filter);
	}

	/** {@inheritDoc} */
	public void setDither(boolean dither) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setDither(dither);
	}

	/** {@inheritDoc} */
	public void setFakeBoldText(boolean fakeBoldText) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setFakeBoldText(fakeBoldText);
	}

	/** {@inheritDoc} */
	public void setFilterBitmap(boolean filter) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setFilterBitmap(filter);
	}

	/** {@inheritDoc} */
	public void setFlags(int flags) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		// Guarding setFlags matters because it can change anti-alias, dither, underline and the
		// other flag bits in a single call.
		super.setFlags(flags);
	}

	/** {@inheritDoc} */
	public void setLinearText(boolean linearText) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setLinearText(linearText);
	}

	/** {@inheritDoc} */
	public MaskFilter setMaskFilter(MaskFilter maskfilter) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		return super.setMaskFilter(maskfilter);
	}

	/** {@inheritDoc} */
	public PathEffect setPathEffect(PathEffect effect) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		return super.setPathEffect(effect);
	}

	/** {@inheritDoc} */
	public Rasterizer setRasterizer(Rasterizer rasterizer) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		// Every setter that returns a value throws before returning when the paint is locked, so
		// callers never receive a result for a rejected change.
		return super.setRasterizer(rasterizer);
	}

	/** {@inheritDoc} */
	public Shader setShader(Shader shader) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		return super.setShader(shader);
	}

	/** {@inheritDoc} */
	public void setShadowLayer(float radius, float dx, float dy, int color) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		// Adding a shadow layer and clearing it are both guarded, so a locked paint keeps whatever
		// shadow it had.
		super.setShadowLayer(radius, dx, dy, color);
	}

	/** {@inheritDoc} */
	public void setStrikeThruText(boolean strikeThruText) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setStrikeThruText(strikeThruText);
	}

	/** {@inheritDoc} */
	public void setStrokeCap(Cap cap) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setStrokeCap(cap);
	}

	/** {@inheritDoc} */
	public void setStrokeJoin(Join join) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setStrokeJoin(join);
	}

	/** {@inheritDoc} */
	public void setStrokeMiter(float miter) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setStrokeMiter(miter);
	}

	/** {@inheritDoc} */
	public void setStrokeWidth(float width) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setStrokeWidth(width);
	}

	/** {@inheritDoc} */
	public void setStyle(Style style) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		// Style, stroke width, cap, join and miter are guarded as well, not just the text
		// settings.
		super.setStyle(style);
	}

	/** {@inheritDoc} */
	public void setSubpixelText(boolean subpixelText) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setSubpixelText(subpixelText);
	}

	/** {@inheritDoc} */
	public void setTextAlign(Align align) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setTextAlign(align);
	}

	/** {@inheritDoc} */
	public void setTextScaleX(float scaleX) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setTextScaleX(scaleX);
	}

	/** {@inheritDoc} */
	public void setTextSize(float textSize) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		// The constructor relies on this override while the flag is false.
		super.setTextSize(textSize);
	}

	/** {@inheritDoc} */
	public void setTextSkewX(float skewX) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setTextSkewX(skewX);
	}

	/** {@inheritDoc} */
	public Typeface setTypeface(Typeface typeface) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		// The typeface from Typefaces.create is applied here during construction.
		return super.setTypeface(typeface);
	}

	/** {@inheritDoc} */
	public void setUnderlineText(boolean underlineText) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		super.setUnderlineText(underlineText);
	}

	/** {@inheritDoc} */
	public Xfermode setXfermode(Xfermode xfermode) {
		if (isLocked()) {
			throw new RuntimeException(EXCEPTION_MESSAGE);
		}
		return super.setXfermode(xfermode);
	}
	
	/**
	 * Resolves the colour once and then returns the cached value on every later call.
	 */
	public static Integer getLinkColor() {

	    if (linkColor == null) {
	        int resourceId = R2.color.rich_content_link_color;

	        // This default is opaque blue in ARGB form and is used when no colour resource id is
	        // available.
	        int color = 0xFF0000FF;
	        // Android never assigns 0 as a resource id, so 0 means there is no resource to read.
	        if (resourceId != 0) {
	            // Reads the colour from the app's resources through ResourceUtility.
	            color = ResourceUtility.getResources().getColor(resourceId);
	        }
	        linkColor = color;
	    }
	    return linkColor;
	}
	
}
