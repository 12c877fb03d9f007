package org.obtebex.mobile.richcontent.model.component;

import org.obtebex.mobile.rt.persistence.Persistable;

/**
 * A component of rich content; its look is the descriptor stored under its key in the content's
 * ComponentDescriptorFactory.
 */
public abstract class AbstractRichComponent implements Persistable {

	/**
	 * The only link to the component's look; the key must exist in the factory of the content that
	 * holds the component.
	 */
	private final String descriptorKey;

	public AbstractRichComponent(String descriptorKey) {
		this.descriptorKey = descriptorKey;
	}

	public String getDescriptorKey() {
		return descriptorKey;
	}
}
