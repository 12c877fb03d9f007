package org.obtebex.mobile.richcontent.model.component;

/**
 * A drawn component, such as an image or a horizontal rule; it holds no text.
 */
public class RichGraphicalComponent extends AbstractRichComponent {

	/**
	 * Adds nothing to the content's text, so the offsets of a later textual component continue
	 * from the previous text.
	 */
	public RichGraphicalComponent(String descriptorKey) {
		super(descriptorKey);
	}
}
