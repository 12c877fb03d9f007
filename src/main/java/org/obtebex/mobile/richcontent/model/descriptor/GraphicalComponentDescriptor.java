package org.obtebex.mobile.richcontent.model.descriptor;

import org.obtebex.mobile.rt.persistence.Persistable;

/**
 * Component with a drawn height and width; callers must check isUseAllWidth before asking for the
 * width.
 */
public abstract class GraphicalComponentDescriptor extends ComponentDescriptor implements Persistable {

	public GraphicalComponentDescriptor(ComponentAttributes attributes) {
		super(attributes);
	}
	
	/**
	* Indicates if the component should use the entire width or not.
	*/
	public boolean isUseAllWidth() {
		return false;
	}
	
	public abstract int getHeight();
	
	public abstract int getWidth();
}
