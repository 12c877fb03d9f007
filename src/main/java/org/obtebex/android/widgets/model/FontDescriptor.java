package org.obtebex.android.widgets.model;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.obtebex.mobile.richcontent.model.descriptor.FontAttributes;
import org.obtebex.mobile.util.MobileUtil;

public class FontDescriptor implements org.obtebex.mobile.richcontent.model.descriptor.FontDescriptor {
	
	private final String key;

	/**
	 * The font family (e.g. Times, Arial).<br/>
	 */
	private final String family;

	/**
	 * Font typeface (e.g. bold, italic or a combination of bold and italic)
	 */
	private final int typefaceStyle;

	/**
	 * The font size.<br/>
	 */
	private final int size;
	
	private final int paintFlags;

	/**
	 * Bold and italic become Typeface style bits; underline and strike-through become Paint flags.
	 */
	public FontDescriptor(FontAttributes fontAttributes) {
		this.key = fontAttributes.getKey();
		this.family = fontAttributes.getFamily();
		this.size = fontAttributes.getSize();

		int typefaceStyle = Typeface.NORMAL;
		if (fontAttributes.isBold()) {
			typefaceStyle |= Typeface.BOLD;
		} 

		if (fontAttributes.isItalic()) {
			typefaceStyle |= Typeface.ITALIC;
		}
		
		this.typefaceStyle = typefaceStyle;
		
		// Every font is anti-aliased and kerned; the decoration flags are added on top.
		int paintFlags = Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG;
		if (fontAttributes.isUnderlined()) {
			paintFlags |= Paint.UNDERLINE_TEXT_FLAG;
		}
		
		if (fontAttributes.isOverstrike()) {
			paintFlags |= Paint.STRIKE_THRU_TEXT_FLAG;
		}
		
		this.paintFlags = paintFlags;
	}
	
	/**
	 * Gets the font family (e.g. Helvetica)
	 */
	public String getFamily() {
		return family;
	}

	/**
	 * Gets a mask of the typeface style flags.
	 * 
	 * @return the font state
	 */

	public int getTypefaceStyle() {
		return typefaceStyle;
	}

	/**
	 * Gets the font size
	 * 
	 * @return the size
	 */

	public int getSize() {
		return size;
	}

	/**
	 * @return the bold
	 */
	public boolean isBold() {
		// The style getters read bits back from the masks built in the constructor, so the masks
		// are the only stored state.
		return MobileUtil.isSet(Typeface.BOLD, getTypefaceStyle());
	}

	/**
	 * @return the italic
	 */
	public boolean isItalic() {
		return MobileUtil.isSet(Typeface.ITALIC, getTypefaceStyle());
	}
	
	/**
	 * @return the paintFlags
	 */
	public int getPaintFlags() {
		return paintFlags;
	}

	/* (non-Javadoc)
	 * @see org.obtebex.mobile.richcontent.model.descriptor.FontDescriptor#isUnderlined()
	 */
	public boolean isUnderlined() {
		return MobileUtil.isSet(Paint.UNDERLINE_TEXT_FLAG, getPaintFlags());
	}
	
	/* (non-Javadoc)
	 * @see org.obtebex.mobile.richcontent.model.descriptor.FontDescriptor#isOverstrike()
	 */
	public boolean isOverstrike() {
		return MobileUtil.isSet(Paint.STRIKE_THRU_TEXT_FLAG, getPaintFlags());
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

}
