/*
 * Helpers for rich content views: collecting the components a line spans, and resolving a cached
 * selection highlight colour.
 */
package org.obtebex.android.widgets.util;

import android.graphics.Color;

import java.util.Vector;

import org.obtebex.android.R2;
import org.obtebex.android.util.ResourceUtility;
import org.obtebex.mobile.richcontent.model.Line;
import org.obtebex.mobile.richcontent.model.RichContent;
import org.obtebex.mobile.richcontent.model.component.AbstractRichComponent;

public class RichContentViews {

	private static Integer selectionBackgroundColor;
	
	public static Vector<AbstractRichComponent> getComponents(RichContent content, Line line) {
		Vector<AbstractRichComponent> paragraph = new Vector<AbstractRichComponent>(line.getEndingComponentIndex() - line.getStartingComponentIndex());

		// The end index is inclusive: a line spanning components 3 to 5 yields three elements.
		for (int componentIndex = line.getStartingComponentIndex(); componentIndex <= line.getEndingComponentIndex(); componentIndex++) {
			AbstractRichComponent indexComponent = (AbstractRichComponent) content.getComponents().get(componentIndex);

			paragraph.addElement(indexComponent);
		}

		return(paragraph);
	}
	
	public static int getSelectionBackgroundColor() {
		
		// Resolved once and cached in the static field; later calls reuse it.
		if (selectionBackgroundColor == null) {
			int colorId = R2.color.rich_content_selection_color;
			
			// A zero id is treated as missing, so a fixed RGB fallback is used instead of a
			// resource lookup.
			if (colorId == 0) {
				selectionBackgroundColor = Color.rgb(24, 130, 239);
			}
			else {
				selectionBackgroundColor = ResourceUtility.getResources().getColor(colorId);
			}
		}
		
		return (selectionBackgroundColor.intValue());
	}
}
