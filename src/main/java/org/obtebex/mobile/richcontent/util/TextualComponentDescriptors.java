/*
 * Holds a shared default text padding Rect; the persistable class has no instance state.
 */
package org.obtebex.mobile.richcontent.util;

import org.obtebex.mobile.rt.persistence.Persistable;
import org.obtebex.mobile.util.coordinate.Rect;

public class TextualComponentDescriptors implements Persistable {

	public static final Rect DEFAULT_TEXT_PADDING = new Rect( 0, 2, 0, 2 );

}
