package org.obtebex.android;

import org.obtebex.android.util.ResourceUtility;

/**
 * Resource ids of the shared widgets, looked up by name; 0 when the application has none.
 */
public class R2 {

	public static class color {
		protected static final String DEF_TYPE = "color";
		/**
		 * Looked up once, when this class is first initialized, and never again.
		 */
		public static final int rich_content_link_color = ResourceUtility.getId("rich_content_link_color", DEF_TYPE);
		public static final int rich_content_selection_color = ResourceUtility.getId("rich_content_selection_color", DEF_TYPE);
	}
}
