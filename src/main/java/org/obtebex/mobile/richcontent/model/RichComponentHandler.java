package org.obtebex.mobile.richcontent.model;

import org.obtebex.mobile.richcontent.model.descriptor.GraphicalComponentAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentAttributes;

/**
 * Receives rich components in content order; each add gives the next component index.
 */
public interface RichComponentHandler {

	public void addTextualComponent(String text, TextualComponentAttributes textualComponentAttributes);

	/**
	 * A component with no text still takes the next index.
	 */
	public void addGraphicalComponent(GraphicalComponentAttributes graphicalComponentAttributes);

	/**
	 * Returns the index of the component added last, or -1 before the first add.
	 */
	public int getLastComponentIndex();
}
