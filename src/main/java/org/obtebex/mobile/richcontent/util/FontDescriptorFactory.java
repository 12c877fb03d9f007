/*
 * Caches font descriptors in a lazily created table keyed by each font's key. The attributes
 * overload builds a missing descriptor through the global RichContentObjectFactory. The descriptor
 * overload stores the caller's descriptor on a miss, and otherwise returns the one already stored.
 * The String overload only reads and never creates.
 */
package org.obtebex.mobile.richcontent.util;

import org.obtebex.mobile.persistence.PersistableTable;
import org.obtebex.mobile.richcontent.model.descriptor.FontAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.FontDescriptor;
import org.obtebex.mobile.rt.persistence.Persistable;

public class FontDescriptorFactory implements Persistable {
	private PersistableTable fontDescriptors;

	/**
	 * Gets a font descriptor based on the attributes passed in.
	 */
	public FontDescriptor getFontDescriptor(FontAttributes fontAttributes) {
		FontDescriptor fontDescriptor;
		String key = fontAttributes.getKey();
		fontDescriptor = (FontDescriptor) this.getFontDescriptors().get(key);
		if (fontDescriptor == null) {
			// Requires RichContentObjectFactories to hold a factory; otherwise this throws
			// NullPointerException on the first miss.
			RichContentObjectFactory objectFactory = RichContentObjectFactories.getObjectFactory();
			fontDescriptor = objectFactory.createFontDescriptor(fontAttributes);
			this.getFontDescriptors().put(key, fontDescriptor);
		}
		return fontDescriptor;
	}

	/**
	 * The descriptor returned may differ from the argument when one with the same key is already
	 * stored. Callers should keep the returned instance so that equal keys share one object.
	 */
	public FontDescriptor getFontDescriptor(FontDescriptor fontDescriptor) {
		FontDescriptor storedfontDescriptor;
		String key = fontDescriptor.getKey();
		storedfontDescriptor = (FontDescriptor) this.getFontDescriptors().get(key);
		if (storedfontDescriptor == null) {
			this.getFontDescriptors().put(key, fontDescriptor);
			storedfontDescriptor = fontDescriptor;
		}
		return storedfontDescriptor;
	}

	/**
	 * Created on first access, so subclasses and callers should read the table through this getter
	 * rather than the field.
	 */
	protected PersistableTable getFontDescriptors() {
		if (fontDescriptors == null) {
			this.setFontDescriptors(new PersistableTable());
		}
		return fontDescriptors;
	}

	private void setFontDescriptors(PersistableTable fontDescriptors) {
		this.fontDescriptors = fontDescriptors;
	}

	public FontDescriptor getFontDescriptor(String fontDescriptorKey) {
		return (FontDescriptor) this.getFontDescriptors().get(fontDescriptorKey);
		
	}
}
