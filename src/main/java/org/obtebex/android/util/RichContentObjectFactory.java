/*
 * Maps the platform-neutral rich content factory onto Android classes. Each method builds a new
 * Android delineator, font descriptor or image descriptor from the given width or attributes, and
 * returns it under the shared abstract type.
 */
package org.obtebex.android.util;

import org.obtebex.android.richcontent.descriptors.ImageDescriptor;
import org.obtebex.android.widgets.richcontent.RichContentDelineator;
import org.obtebex.mobile.richcontent.model.RichContentDisplayInformation;
import org.obtebex.mobile.richcontent.model.descriptor.AbstractImageDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.FontAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.FontDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.ImageAttributes;
import org.obtebex.mobile.richcontent.util.AbstractRichContentDelineator;

public class RichContentObjectFactory implements org.obtebex.mobile.richcontent.util.RichContentObjectFactory {

	@Override
	public AbstractRichContentDelineator createRichContentDelineator(int availableWidth) {
		return new RichContentDelineator(availableWidth);
	}
	
	@Override
	public AbstractRichContentDelineator createRichContentDelineator(int availableWidth, RichContentDisplayInformation richContentDisplayInformation) {
		return new RichContentDelineator(availableWidth, richContentDisplayInformation);
	}
	
	@Override
	public FontDescriptor createFontDescriptor(FontAttributes fontAttributes) {
		// The imported FontDescriptor name refers to the shared return type, so the Android class
		// with the same simple name is written with its full package.
		return new org.obtebex.android.widgets.model.FontDescriptor(fontAttributes);
	}
	
	@Override
	public AbstractImageDescriptor createImageDescriptor(ImageAttributes imageAttributes) {
		return new ImageDescriptor(imageAttributes);
	}
}
