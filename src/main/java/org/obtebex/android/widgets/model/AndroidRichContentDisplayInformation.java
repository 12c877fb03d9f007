package org.obtebex.android.widgets.model;

import java.util.Vector;

import org.obtebex.android.widgets.util.PaintFactory;
import org.obtebex.mobile.richcontent.model.RichContentDisplayInformation;

/**
 * Contains content layout information required for display and selection.
 * 
 */
public class AndroidRichContentDisplayInformation extends RichContentDisplayInformation {

	/**
	 * Kept so a later delineator can reuse the same paints that measured these lines.
	 */
	private final PaintFactory paintFactory;

	/**
	 * Constructs the display information object.
	 * 
	 * @param availableWidth the width available for drawing content
	 * @param totalContentHeight total height of the drawn content 
	 * @param lines a vector containing all lines in the content in order
	 * @param paintFactory paint factory used for drawing the content and is 
	 * tied to specific Components
	 */
	public AndroidRichContentDisplayInformation(int availableWidth, int totalContentHeight, Vector lines, PaintFactory paintFactory) {
		// The base class holds the width, height and lines; this class only adds the paint
		// factory.
		super(availableWidth, totalContentHeight, lines);
		this.paintFactory = paintFactory;
	}

	/**
	 * Retrieves the paint factory used for drawing the content.
	 * 
	 * @return paint factory used for drawing the content
	 */
	public PaintFactory getPaintFactory() {
		return paintFactory;
	}
}
