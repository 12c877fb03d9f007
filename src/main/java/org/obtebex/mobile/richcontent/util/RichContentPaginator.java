package org.obtebex.mobile.richcontent.util;

import java.util.Enumeration;
import java.util.Vector;

import java.util.HashSet;
import java.util.Set;

import org.obtebex.mobile.richcontent.model.Line;
import org.obtebex.mobile.richcontent.model.RichComponentHandler;
import org.obtebex.mobile.richcontent.model.descriptor.GraphicalComponentAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentAttributes;
import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Splits delineated lines into pages of at most availableHeight. Lines come from the delineator
 * after each component is added, are appended to the current page, and the page is closed into
 * pagesAdded once the next line no longer fits.
 */
public class RichContentPaginator implements RichComponentHandler {

    private static final Logger log = LoggerFactory.getLogger(RichContentPaginator.class);

    private final int availableHeight;
    private AbstractRichContentDelineator delineator;
    private Vector currentPage;
    /**
     * Height still free on the current page. It is reset to availableHeight whenever a page is
     * closed, and it can go negative when a line taller than a whole page is placed on an empty
     * page.
     */
    private int remainingHeight;
    private Vector pagesAdded;
    private int leading = 0;
    /**
     * Indexes of textual components whose text is all whitespace. They are used to drop
     * whitespace-only lines at the top of a page, and entries are removed as the lines covering
     * them are processed.
     */
    private final Set whitespaceComponentIndexes = new HashSet();

    /**
     * Create a new paginator to generate line and page information for the given rich textual content.
     * 
     * @param availableWidth
     *            the maximum width of the text.
     * @param availableHeight
     *            the maximum height of the text.
     */
    public RichContentPaginator(int availableWidth, int availableHeight) throws Throwable {
        this(availableWidth, availableHeight, null);
    }

    /**
     * Create a new paginator to generate line and page information for the given rich textual content.
     * 
     * @param availableWidth
     *            the maximum width of the text.
     * @param availableHeight
     *            the maximum height of the text.
     * @param componentDescriptorFactory
     *            an optional factory for looking up <code>ComponentDescriptor</code> objects.
     */
    public RichContentPaginator(int availableWidth, int availableHeight,
                                ComponentDescriptorFactory componentDescriptorFactory) throws Throwable {

        // Zero or negative sizes are rejected so that every page can hold at least some height.
        if (availableWidth <= 0 || availableHeight <= 0) {
            log.error("availableWidth: " + availableWidth);
            log.error("availableHeight: " + availableHeight);
            throw new Exception("Available width and height must be greater than 0");
        }

        RichContentObjectFactory objectFactory = RichContentObjectFactories.getObjectFactory();
        AbstractRichContentDelineator richContentDelineator = objectFactory
                .createRichContentDelineator(availableWidth);

        richContentDelineator.setComponentDescriptorFactory(componentDescriptorFactory);
        setDelineator(richContentDelineator);

        this.availableHeight = availableHeight;

        // The first page starts empty with the full height free.
        setRemainingHeight(availableHeight);
        setPagesAdded(new Vector());
        setCurrentPage(new Vector());
    }

    /**
     * Add a graphical component to the content.
     */
    @Override
    public void addGraphicalComponent(GraphicalComponentAttributes graphicalComponentAttributes) {

        // Add the graphical component
        getDelineator().addGraphicalComponent(graphicalComponentAttributes);

        // Process the result of the addition
        processLinesAdded();

    } // end addGraphicalComponent

    /**
     * Clear the pages that have been added.
     */
    public void clearPagesAdded() {

        getPagesAdded().removeAllElements();

    } // end clearPagesAdded

    /**
     * Get the index of the component that was last added by this paginator.
     * 
     * @return the index.
     */
    @Override
    public int getLastComponentIndex() {

        return getDelineator().getLastComponentIndex();

    } // end getLastComponentIndex

    /**
     * Process the lines which were added to the delineator.
     */
    private void processLinesAdded() {

        processLinesAdded(null);
    }

    /**
     * Process the lines which were added to the delineator.
     */
    private void processLinesAdded(String lastComponentText) {

        Enumeration eLinesAdded = getDelineator().getLinesAdded().elements();

        while (eLinesAdded.hasMoreElements()) {

            Line lineAdded = (Line) eLinesAdded.nextElement();

            // If the current page is blank, don't apply the leading to the
            // first line on that page.
            int leading;
            // The first line on a page carries no leading, so a page with N lines uses N-1
            // leadings.
            if (getCurrentPage().isEmpty()) {
                leading = 0;
            } else {
                leading = getLeading();
            }

            int lineHeightWithLeading = lineAdded.getHeight() + leading;

            // If the line does not fit in the remaining height of the current
            // page, add the current page and start a new one.
            if (lineHeightWithLeading > getRemainingHeight()) {
                // A line taller than availableHeight still goes onto the fresh page on its own,
                // since nothing checks it again.
                addCurrentPage();
            }

            // isWhitespace also clears this line's entries from the whitespace index set, so it
            // must be called for every line. The && short-circuit means that only happens while
            // the page is empty.
            if (getCurrentPage().isEmpty() && isWhitespace(lineAdded)) {
                // Skip whitespace-only lines at the top of a page
            } else {
                getCurrentPage().addElement(lineAdded);

                // Calculate the remaining space on the current page
                setRemainingHeight(getRemainingHeight() - lineHeightWithLeading);
            }

        }

    } // end processLinesAdded

    private void appendComponents(Line lineAdded, StringBuffer buffer, String lastComponentText) {
        for (int i = lineAdded.getStartingComponentIndex(); i <= lineAdded.getEndingComponentIndex(); i++) {
            appendComponent(lineAdded, i, buffer, lastComponentText);
        }
    }

    /**
     * Only the text of the last added component is known here. Other components are written as
     * '?'. When the component is neither the line's first nor its last, endOffset is 0 and nothing
     * is appended.
     */
    private void appendComponent(Line lineAdded, int componentIndex, StringBuffer buffer, String lastComponentText) {
        int startOffset = lineAdded.getStartingComponentIndex() == componentIndex ? lineAdded
                .getStartingComponentTextOffset() : 0;
        int endOffset = lineAdded.getEndingComponentIndex() == componentIndex ? lineAdded
                .getEndingComponentTextOffset() : 0;
        boolean lastComponent = componentIndex == getLastComponentIndex();
        for (int i = startOffset; i < endOffset; i++) {
            buffer.append(lastComponent ? lastComponentText.charAt(i) : '?');
        }

    }

    /**
     * A line counts as whitespace only if every component it spans is in the whitespace index set.
     * The finally block removes the indexes of components that end before this line's last
     * component, so the set does not keep growing.
     */
    private boolean isWhitespace(Line lineAdded) {
        try {
            int start = lineAdded.getStartingComponentIndex();
            int end = lineAdded.getEndingComponentIndex();
            for (int i = start; i <= end; i++) {
                if (!isWhitespaceComponent(i)) {
                    return false;
                }
            }
            if (lineAdded.getEndingComponentTextOffset() > 0) {
                if (!isWhitespaceComponent(end)) {
                    return false;
                }
            }
            return true;
        } finally {
            cleanupWhitespaceComponentIndexes(lineAdded);
        }
    }

    private void cleanupWhitespaceComponentIndexes(Line lineAdded) {
        // Starting one below the line's first index also clears the preceding component. The
        // line's last component stays, because the next line may continue it.
        for (int i = lineAdded.getStartingComponentIndex() - 1; i < lineAdded.getEndingComponentIndex(); i++) {
            Integer component = new Integer(i);
            getWhitespaceComponentIndexes().remove(component);
        }
    }

    private boolean isWhitespaceComponent(int endingComponentIndex) {
        Integer indexObject = new Integer(endingComponentIndex);
        return getWhitespaceComponentIndexes().contains(indexObject);
    }

    /**
     * Add a page on which all text is on a new line. Effectively, a forced page carriage return.
     */
    public void addPage() {

        // Forces a line break so that later content starts on a new line, then closes the page
        // even when it is partly filled.
        getDelineator().addLine();
        processLinesAdded();
        addCurrentPage();
    }

    /**
     * Add the current page to the vector of pages.
     */
    private void addCurrentPage() {

        Vector currentPage = getCurrentPage();

        // Pages that are empty, or that hold a single zero-width line such as the one addLine can
        // produce, are dropped instead of being stored.
        if (!isPageEmpty(currentPage)) {
            getPagesAdded().addElement(currentPage);
        }

        // A new Vector replaces the old one because the closed page object is now held inside
        // pagesAdded.
        setCurrentPage(new Vector());

        setRemainingHeight(getAvailableHeight());

    } // end addCurrentPage

    private boolean isPageEmpty(Vector page) {
        boolean empty = false;
        if (page.isEmpty()) {
            empty = true;
        } else if (page.size() == 1) {
            Line line = (Line) page.firstElement();
            if (line.getWidth() == 0) {
                empty = true;
            }
        }
        return empty;
    }

    /**
     * Add a text-based component for the delineation of lines and formation of pages.
     */
    @Override
    public void addTextualComponent(String text, TextualComponentAttributes textualComponentAttributes) {
        getDelineator().addTextualComponent(text, textualComponentAttributes);
        // The index must be recorded after the delineator has added the component, so that
        // getLastComponentIndex refers to this text.
        if (Text.isWhitespace(text)) {
            getWhitespaceComponentIndexes().add(new Integer(getLastComponentIndex()));
        }
        // The text is passed along for appendComponents, but line processing itself only reads the
        // delineator's output.
        processLinesAdded(text);
    }

    /**
     * Gets the available height for each page.
     * 
     * @return the availableHeight as an <code>int</code>.
     */
    private int getAvailableHeight() {
        return availableHeight;
    }

    /**
     * Gets the delineator.
     * 
     * @return the delineator as a <code>AbstractRichContentDelineator</code>.
     */
    private AbstractRichContentDelineator getDelineator() {
        return delineator;
    }

    /**
     * Sets the delineator.
     * 
     * @param delineator
     *            the delineator to set as a <code>AbstractRichContentDelineator</code>.
     */
    private void setDelineator(AbstractRichContentDelineator delineator) {
        this.delineator = delineator;
    }

    /**
     * Gets the remaining height.
     * 
     * @return the remainingHeight as a <code>int</code>.
     */
    private int getRemainingHeight() {
        return remainingHeight;
    }

    /**
     * Sets the remaining height.
     * 
     * @param remainingHeight
     *            the remainingHeight to set as a <code>int</code>.
     */
    private void setRemainingHeight(int remainingHeight) {
        this.remainingHeight = remainingHeight;
    }

    /**
     * Returns a <code>Vector</code> of <code>Vector</code>s of <code>Line</code>s.
     * 
     * @return the pagesAdded as a <code>Vector</code> of <code>Vector</code>s of <code>Line</code>s.
     */
    public Vector getPagesAdded() {
        return pagesAdded;
    }

    /**
     * Sets the pages added.
     * 
     * @param pagesAdded
     *            the pagesAdded to set as a <code>Vector</code> of <code>Vector</code>s of <code>Line</code>s.
     */
    private void setPagesAdded(Vector pagesAdded) {
        this.pagesAdded = pagesAdded;
    }

    /**
     * Gets the current page.
     * 
     * @return the currentPage as a <code>Vector</code>.
     */
    private Vector getCurrentPage() {
        return currentPage;
    }

    /**
     * Set the current page.
     * 
     * @param currentPage
     *            the currentPage to set as a <code>Vector</code>.
     */
    private void setCurrentPage(Vector currentPage) {
        this.currentPage = currentPage;
    }

    private Set getWhitespaceComponentIndexes() {
        return whitespaceComponentIndexes;
    }

    private int getLeading() {
        return leading;
    }

    /**
     * Set the leading to include between lines.
     * 
     * @param leading
     *            the space between lines.
     */
    public void setLeading(int leading) {
        this.leading = leading;
    }

} // end RichContentPaginator
