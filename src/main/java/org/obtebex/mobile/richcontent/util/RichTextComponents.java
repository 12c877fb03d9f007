/*
 * Converts text components, optionally clipped to one line, into character offsets within the
 * content's single text string, and extracts the matching substring. A line's own text offsets are
 * relative to its first and last components, so they are added to those components' starting
 * offsets here.
 */
package org.obtebex.mobile.richcontent.util;

import org.obtebex.mobile.richcontent.model.Line;
import org.obtebex.mobile.richcontent.model.RichContent;
import org.obtebex.mobile.richcontent.model.component.AbstractRichComponent;
import org.obtebex.mobile.richcontent.model.component.RichTextComponent;

public class RichTextComponents {

    /**
     * Adds the line's starting offset only when this component opens the line. For example, a
     * component starting at 40 with the line beginning 12 characters into it gives 52.
     */
    public static int getStartingOffset(RichContent richContent, RichTextComponent textualComponent, Line line) {
        int result = textualComponent.getStartingOffset();
        AbstractRichComponent firstComponentOnLine = (AbstractRichComponent) richContent.getComponents().elementAt(
                line.getStartingComponentIndex());
        if (textualComponent == firstComponentOnLine) {
            result += line.getStartingComponentTextOffset();
        }
        return result;
    }

    /**
     * When this component closes the line, the end is its start plus the line's ending offset; for
     * example, 40 + 30 gives 70. Otherwise, the component's own end is used.
     */
    public static int getEndingOffset(RichContent richContent, RichTextComponent textualComponent, Line line) {
        int result;
        AbstractRichComponent lastComponentOnLine = (AbstractRichComponent) richContent.getComponents().elementAt(
                line.getEndingComponentIndex());
        if (textualComponent == lastComponentOnLine) {
            result = textualComponent.getStartingOffset() + line.getEndingComponentTextOffset();
        } else {
            result = textualComponent.getEndingOffset();
        }
        return result;
    }

    /**
     * With a line, returns only that line's slice of the component; with null, returns the whole
     * component's text.
     */
    public static String getText(RichContent richContent, RichTextComponent textualComponent, Line line) {
        if (line != null) {
            int startingOffset = getStartingOffset(richContent, textualComponent, line);
            int endingOffset = getEndingOffset(richContent, textualComponent, line);
            return richContent.getText().substring(startingOffset, endingOffset);
        } else {
            return richContent.getText().substring(textualComponent.getStartingOffset(), textualComponent.getEndingOffset());
        }
    }

    public static String getText(RichContent richContent, RichTextComponent textualComponent) {
        return getText(richContent, textualComponent, null);
    }
}
