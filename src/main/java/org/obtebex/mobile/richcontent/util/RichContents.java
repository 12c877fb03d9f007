/*
 * Static helpers that resolve components, lines and component actions of a rich content by index,
 * or through the content's descriptor factory. The viewer delegates its component and cookie
 * lookups here.
 */
package org.obtebex.mobile.richcontent.util;

import java.util.Vector;

import org.obtebex.mobile.richcontent.model.ComponentAction;
import org.obtebex.mobile.richcontent.model.Line;
import org.obtebex.mobile.richcontent.model.RichContent;
import org.obtebex.mobile.richcontent.model.RichContentDisplayInformation;
import org.obtebex.mobile.richcontent.model.component.AbstractRichComponent;
import org.obtebex.mobile.richcontent.model.descriptor.ComponentDescriptor;

/**
 * Utility class for manipulating rich content data structures.
 */
public class RichContents {

    /**
     * Horizontal values are 0 to 2 and vertical values are 3 to 5, so the two sets never overlap
     * and a single value also tells which axis it belongs to.
     */
    public static final int HORIZONTAL_ALIGN_CENTER = 1;
    public static final int HORIZONTAL_ALIGN_LEFT = 0;
    public static final int HORIZONTAL_ALIGN_RIGHT = 2;
    public static final int VERTICAL_ALIGN_BOTTOM = 5;
    public static final int VERTICAL_ALIGN_MIDDLE = 4;
    public static final int VERTICAL_ALIGN_TOP = 3;

    /**
     * Copies the line's components in order from its inclusive start to end index; a line spanning
     * 2 to 4 yields three components.
     */
    public static Vector getComponents(RichContent richContent, Line line) {
        int start = line.getStartingComponentIndex();
        int end = line.getEndingComponentIndex();
        Vector result = new Vector(end - start);
        for (int i = start; i <= end; i++) {
            result.addElement(richContent.getComponents().elementAt(i));
        }
        return result;
    }

    public static Line getLine(RichContentDisplayInformation displayInformation, int i) {
        Vector lines = displayInformation.getLines();
        Line result = (Line) lines.elementAt(i);
        return result;
    }

    /**
     * A null component gives null. Otherwise the component's descriptor key is resolved through
     * the content's factory and that descriptor's action is returned, which may itself be null.
     */
    public static ComponentAction getCookie(RichContent richContent, AbstractRichComponent componentWithFocus) {
        if (componentWithFocus == null) {
            return null;
        } else {
            ComponentDescriptorFactory componentDescriptorFactory = richContent.getComponentDescriptorFactory();
            ComponentDescriptor descriptor = componentDescriptorFactory.getComponentDescriptor(componentWithFocus
                    .getDescriptorKey());
            return descriptor.getAction();
        }
    }

    /**
     * A focus component index of -1 means nothing is focused, and null is returned.
     */
    public static AbstractRichComponent getComponentWithFocus(RichContent richContent, FocusInfo focusInfo) {
        int componentIndex = focusInfo.getComponentIndex();
        return componentIndex == -1 ? null : getComponent(richContent, componentIndex);
    }

    /**
     * Combines the focus lookup with getCookie, so no focus yields a null action.
     */
    public static ComponentAction getCookieWithFocus(RichContent richContent, FocusInfo focusInfo) {
        AbstractRichComponent componentWithFocus = getComponentWithFocus(richContent, focusInfo);
        return getCookie(richContent, componentWithFocus);
    }

    public static AbstractRichComponent getComponent(RichContent richContent, int i) {
        return (AbstractRichComponent) richContent.getComponents().elementAt(i);
    }
}
