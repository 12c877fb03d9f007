package org.obtebex.mobile.richcontent.model;

import org.obtebex.mobile.rt.persistence.Persistable;

/**
 * The action (cookie) attached to a component, such as a link; its key is part of the descriptor key.
 */
public interface ComponentAction extends Persistable {

	public String getKey();

	public String getValue();
}
