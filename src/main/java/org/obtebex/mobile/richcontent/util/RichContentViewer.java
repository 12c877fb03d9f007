/*
 * Tracks focus and text selection over the components of a rich content, laid out into lines at
 * the width the subclass reports. A component counts as a link when its descriptor carries an
 * action, called a cookie here, and a text component must also have text that is not all
 * whitespace. The cookie searches walk the component vector forward or backward, either from the
 * current focus or within one line's component range, and return -1 when nothing matches. Line
 * lookups go through getDisplayInformation, which refetches the layout whenever the display width
 * changes, so line indexes always refer to the current width.
 */
package org.obtebex.mobile.richcontent.util;

import java.util.Vector;

import org.obtebex.mobile.persistence.PersistableVector;
import org.obtebex.mobile.richcontent.model.ComponentAction;
import org.obtebex.mobile.richcontent.model.Line;
import org.obtebex.mobile.richcontent.model.RichContent;
import org.obtebex.mobile.richcontent.model.RichContentDisplayInformation;
import org.obtebex.mobile.richcontent.model.component.AbstractRichComponent;
import org.obtebex.mobile.richcontent.model.component.RichTextComponent;
import org.obtebex.mobile.richcontent.model.descriptor.ComponentDescriptor;
import org.obtebex.mobile.util.Applications;
import org.obtebex.mobile.util.IntList;
import org.obtebex.mobile.util.IntLists;
import org.obtebex.mobile.util.Vectors;
import org.obtebex.mobile.util.text.Text;

public abstract class RichContentViewer {

    private final RichContent content;
    private RichContentDisplayInformation displayInformation;
    private Selection selection;
    private FocusInfo focusInfo;

    /**
     * Called last by setFocus, after both the old and the new focused regions have been
     * invalidated.
     */
    public abstract void addFocus();

    /**
     * The width used to lay out lines; when it changes, getDisplayInformation fetches a new
     * layout.
     */
    public abstract int getDisplayWidth();

    public abstract void invalidate(int i, int j);

    /**
     * setFocus calls this twice, once before and once after the focus is replaced, so both the old
     * and the new highlight get redrawn.
     */
    public abstract void invalidateFocusedRegion();

    public RichContentViewer(RichContent content) {
        this.content = content;
    }

    /**
     * Scans from index 0 and returns the first component that has a cookie and passes the
     * whitespace check; an empty component vector gives -1.
     */
    public int getFirstComponentWithCookie() throws Throwable {
        Vector components = getContent().getComponents();
        for (int i = 0; i < components.size(); i++) {
            AbstractRichComponent component = (AbstractRichComponent) components.elementAt(i);
            if (hasCookie(component)) {
                if (isValidComponentForLink(component)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Both ends are inclusive, so a component split across lines is in each of them; for example,
     * a line spanning components 3 to 5 contains 3, 4 and 5.
     */
    public boolean isComponentInLine(int i, Line line) {
        return i >= line.getStartingComponentIndex() && i <= line.getEndingComponentIndex();
    }

    /**
     * The selection is cancelled first. The old region is invalidated before the focus is swapped,
     * so its highlight is cleared, and a null argument becomes an empty FocusInfo.
     */
    public void setFocus(FocusInfo focusInfo) {
        // Remove selection
        getSelection().cancelTextSelection();

        // Invalidate old focus
        invalidateFocusedRegion();

        // Add new focus
        setFocusInfo((focusInfo == null) ? new FocusInfo() : focusInfo);

        // Invalidate new focus
        invalidateFocusedRegion();

        addFocus();
    }

    /**
     * Non-text components always pass. A text component fails when its whole text, not just one
     * line's part of it, is whitespace according to Text.isWhitespace.
     */
    private boolean isValidComponentForLink(AbstractRichComponent component) {
        if (component instanceof RichTextComponent) {
            RichTextComponent textComponent = (RichTextComponent) component;
            String text = RichTextComponents.getText(getContent(), textComponent);
            if (Text.isWhitespace(text)) {
                return false;
            }
        }
        return true;
    }

    private boolean hasCookie(AbstractRichComponent component) {
        ComponentAction action = getCookie(component);
        return action != null;
    }

    /**
     * Mirror of getFirstComponentWithCookie: it scans from the last index down to 0.
     */
    public int getLastComponentWithCookie() throws Throwable {
        Vector components = getContent().getComponents();
        for (int i = components.size() - 1; i >= 0; i--) {
            AbstractRichComponent component = (AbstractRichComponent) components.elementAt(i);
            if (hasCookie(component)) {
                if (isValidComponentForLink(component)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Starts one before previousIndex and stops at the line's first component, inclusive. Unlike
     * the whole-content searches, it does not apply the whitespace check.
     */
    public int getPreviousComponentWithCookieInLine(int previousIndex, Line line) {
        for (int i = previousIndex - 1; i >= line.getStartingComponentIndex(); i--) {
            if (hasCookie(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Starts one before the focused component. With focus at index 0 or at -1, the loop never runs
     * and the result is -1.
     */
    public int getPreviousComponentWithCookie() throws Throwable {
        PersistableVector components = getComponents();
        for (int i = getFocusInfo().getComponentIndex() - 1; i >= 0; i--) {
            AbstractRichComponent component = (AbstractRichComponent) components.elementAt(i);
            if (hasCookie(component)) {
                if (isValidComponentForLink(component)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * With focus index -1 the scan starts at 0, so an unfocused viewer gets the same answer as
     * getFirstComponentWithCookie.
     */
    public int getNextComponentWithCookie() throws Throwable {
        PersistableVector components = getComponents();

        for (int i = getFocusInfo().getComponentIndex() + 1; i < components.size(); i++) {
            AbstractRichComponent component = (AbstractRichComponent) components.elementAt(i);
            if (hasCookie(component)) {
                if (isValidComponentForLink(component)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Moving forward (change > 0) uses the last line the component occupies, and moving backward
     * uses its first line. This way, stepping away from a multi-line link continues past its far
     * edge.
     */
    public int getLineIndexForComponentWithCookie(int change, int currentComponentWithCookie) {
        return change > 0 ? getLastLineForComponent(currentComponentWithCookie)
                : getFirstLineForComponent(currentComponentWithCookie);
    }

    /**
     * Collects, in ascending order, every line index whose inclusive component range contains the
     * component; the result is empty when no line holds it.
     */
    public IntList getLineIndexes(int componentIndex) {
        Vector lines = getLines();
        IntList result = Applications.getApplication().getObjectFactory().createIntList();
        for (int i = 0; i < lines.size(); i++) {
            Line line = (Line) getDisplayInformation().getLines().elementAt(i);
            if (isComponentInLine(componentIndex, line)) {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * Takes the first collected index, so the component must appear on at least one line.
     */
    public int getFirstLineForComponent(int focusedComponentIndex) {
        IntList indexes = getLineIndexes(focusedComponentIndex);
        return indexes.get(0);
    }

    public int getLastLineForComponent(int focusedComponentIndex) {
        IntList indexes = getLineIndexes(focusedComponentIndex);
        return IntLists.lastElement(indexes);
    }

    /**
     * Applies each unit of change as one step to the next or previous cookie component within the
     * same line, and only one of the two loops runs, depending on the sign. For example, change 2
     * from component 3, on a line spanning 3 to 8 with cookies at 5 and 7, returns 7; a third step
     * would leave the line and return -1.
     */
    public int getComponentWithCookieInLine(int lineIndex, int componentIndex, int change) throws Throwable {
        Line line = getLine(lineIndex);
        for (; change > 0; change--) {
            componentIndex = getNextComponentWithCookieInLine(componentIndex, line);
            if (componentIndex == -1) {
                return -1;
            }
        }
        for (; change < 0; change++) {
            componentIndex = getPreviousComponentWithCookieInLine(componentIndex, line);
            if (componentIndex == -1) {
                return -1;
            }
        }
        return componentIndex;
    }

    /**
     * A focus of -1 is treated as sitting just before the line's first component, so the search
     * covers the whole line.
     */
    public int getNextComponentWithCookieInLine(int focusedComponentIndex, Line line) {
        if (focusedComponentIndex == -1) {
            focusedComponentIndex = line.getStartingComponentIndex() - 1;
        }
        for (int i = focusedComponentIndex + 1; i <= line.getEndingComponentIndex(); i++) {
            if (hasCookie(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index-based check used by the in-line searches; it tests only for an action, not for
     * whitespace text.
     */
    public boolean hasCookie(int i) {
        // Check if the component has an action attached
        Vector components = getContent().getComponents();
        AbstractRichComponent component = (AbstractRichComponent) components.elementAt(i);
        return hasCookie(component);
    }

    public int getLineIndexForTextIndex(int startingTextOffset) {
        Vector lines = getDisplayInformation().getLines();
        for (int i = 0; i < lines.size(); i++) {
            Line line = getLine(i);
            int endingOffsetForLine = getEndingTextOffsetForLine(line);
            if (startingTextOffset < endingOffsetForLine) {
                return i;
            }
        }
        return -1;
    }

    private ComponentAction getCookie(AbstractRichComponent componentWithFocus) {
        return RichContents.getCookie(getContent(), componentWithFocus);
    }

    public AbstractRichComponent getComponentWithFocus() {
        return RichContents.getComponentWithFocus(getContent(), getFocusInfo());
    }

    /**
     * The index must lie within the current layout's lines; Vector.elementAt throws otherwise.
     */
    public Line getLine(int id) {
        Vector lines = getDisplayInformation().getLines();
        Line result = (Line) lines.elementAt(id);
        return result;
    }

    public Line getLineForTextIndex(int textIndex) {
        int lineIndex = getLineIndexForTextIndex(textIndex);
        // A -1 line index from the lookup means no line holds the offset.
        if (lineIndex == -1) {
            return null;
        }
        return getLine(lineIndex);
    }

    /**
     * The leftmost text component on the line supplies the offset; -1 when the line holds no text
     * component.
     */
    public int getStartingTextOffsetForLine(Line line) {
        for (int i = line.getStartingComponentIndex(); i <= line.getEndingComponentIndex(); i++) {
            AbstractRichComponent component = getComponent(i);
            if (component instanceof RichTextComponent) {
                RichTextComponent textComponent = (RichTextComponent) component;
                return RichTextComponents.getStartingOffset(getContent(), textComponent, line);
            }
        }
        return -1;
    }

    /**
     * Scans from the right, so the rightmost text component on the line supplies the offset; -1
     * when there is none.
     */
    private int getEndingTextOffsetForLine(Line line) {
        for (int i = line.getEndingComponentIndex(); i >= line.getStartingComponentIndex(); i--) {
            AbstractRichComponent component = getComponent(i);
            if (component instanceof RichTextComponent) {
                RichTextComponent textComponent = (RichTextComponent) component;
                return RichTextComponents.getEndingOffset(getContent(), textComponent, line);
            }
        }
        return -1;
    }

    public AbstractRichComponent getComponent(int i) {
        return RichContents.getComponent(getContent(), i);
    }

    public PersistableVector getComponents() {
        return getContent().getComponents();
    }

    public RichContent getContent() {
        return content;
    }

    /**
     * The cached layout is reused until it is missing or was built for a different width than
     * getDisplayWidth now returns.
     */
    public RichContentDisplayInformation getDisplayInformation() {
        if (displayInformation == null || displayInformation.getWidth() != getDisplayWidth()) {
            setDisplayInformation(getContent().getDisplayInformation(getDisplayWidth()));
        }
        return displayInformation;
    }

    public void setDisplayInformation(RichContentDisplayInformation displayInformation) {
        this.displayInformation = displayInformation;
    }

    /**
     * Created lazily with a back-reference to this viewer.
     */
    public Selection getSelection() {
        if (selection == null) {
            setSelection(new Selection(this));
        }
        return selection;
    }

    private void setSelection(Selection selectionInfo) {
        this.selection = selectionInfo;
    }

    /**
     * Created lazily, so callers never see null.
     */
    public FocusInfo getFocusInfo() {
        if (focusInfo == null) {
            focusInfo = new FocusInfo();
        }
        return focusInfo;
    }

    private void setFocusInfo(FocusInfo focusInfo) {
        this.focusInfo = focusInfo;
    }

    public int getFirstTextComponentIndex() {
        Line line = getLine(0);
        return getFirstTextComponentIndexForLine(line);
    }

    /**
     * When no text component is found, the index is -1 and getComponent fails on it.
     */
    public RichTextComponent getFirstTextComponent() {
        int firstIndex = getFirstTextComponentIndex();
        return (RichTextComponent) getComponent(firstIndex);
    }

    public Vector getLines() {
        return getDisplayInformation().getLines();
    }

    public RichTextComponent getFirstTextComponentForLine(Line line) {
        int firstIndex = getFirstTextComponentIndexForLine(line);
        return (RichTextComponent) getComponent(firstIndex);
    }

    /**
     * A null line is accepted and gives -1.
     */
    private int getFirstTextComponentIndexForLine(Line line) {
        if (line == null) {
            return -1;
        }
        for (int i = line.getStartingComponentIndex(); i <= line.getEndingComponentIndex(); i++) {
            AbstractRichComponent component = getComponent(i);
            if (component instanceof RichTextComponent) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The descriptor is looked up by the component's key in the content's descriptor factory.
     */
    public ComponentDescriptor getDescriptor(AbstractRichComponent component) {
        String descriptorKey = component.getDescriptorKey();
        ComponentDescriptor result = getContent().getComponentDescriptorFactory().getComponentDescriptor(descriptorKey);
        return result;
    }

    public void removeFocus() {
        setFocus(new FocusInfo());
    }

    public ComponentDescriptor getDescriptor(int componentIndex) {
        AbstractRichComponent component = getComponent(componentIndex);
        return getDescriptor(component);
    }

    /**
     * Index -1 clears the focus; otherwise the focus lands on the first line the component
     * occupies.
     */
    public void setFocus(int componentIndex) {
        int lineIndex = componentIndex == -1 ? -1 : getFirstLineForComponent(componentIndex);
        setFocus(lineIndex, componentIndex);
    }

    /**
     * If either index is -1, the focus is replaced with an empty FocusInfo.
     */
    public void setFocus(int lineIndex, int componentIndex) {
        if (lineIndex == -1 || componentIndex == -1) {
            setFocus(new FocusInfo());
        } else {
            setFocus(new FocusInfo(componentIndex, lineIndex));
        }
    }

    public boolean isLineIndexValid(int lineIndex) {
        return Vectors.isValidIndex(getLines(), lineIndex);
    }
}
