package org.obtebex.mobile.richcontent.model.component;

/**
 * A run of text in one style: the range [startingOffset, endingOffset) of the content's text.
 */
public class RichTextComponent extends AbstractRichComponent {

	private final int startingOffset;
	/**
	 * Exclusive. Example: offsets 5 and 11 cover six characters, and the length is endingOffset -
	 * startingOffset.
	 */
	private final int endingOffset;

	public RichTextComponent(String descriptorKey, int startingOffset, int endingOffset) {
		super(descriptorKey);
		this.startingOffset = startingOffset;
		this.endingOffset = endingOffset;
	}

	public int getStartingOffset() {
		return startingOffset;
	}

	public int getEndingOffset() {
		return endingOffset;
	}
}
