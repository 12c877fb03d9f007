package org.obtebex.mobile.richcontent.util;

import org.obtebex.mobile.richcontent.model.RichContentDisplayInformation;
import org.obtebex.mobile.richcontent.model.descriptor.AbstractImageDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.FontAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.FontDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.ImageAttributes;

/**
 * A factory class for creating rich content framework objects.
 */
public interface RichContentObjectFactory {

	/**
	 * Creates a rich content delineator based on the available width.
	 * 
	 * @param availableWidth
	 *            the available width that the delineated content must fall
	 *            within
	 * @return a rich content delineator based on the available width
	 */
	public AbstractRichContentDelineator createRichContentDelineator(int availableWidth);
	

	/**
	 * This variant also receives existing display information, which is passed to the created
	 * delineator.
	 */
	public AbstractRichContentDelineator createRichContentDelineator(int availableWidth, RichContentDisplayInformation richContentDisplayInformation);

	public FontDescriptor createFontDescriptor(FontAttributes fontAttributes);
	
	public AbstractImageDescriptor createImageDescriptor(ImageAttributes imageAttributes);

}
