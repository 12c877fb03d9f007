package org.obtebex.mobile.richcontent.util;

import java.util.Vector;

import org.obtebex.mobile.richcontent.model.Line;
import org.obtebex.mobile.richcontent.model.RichComponentHandler;
import org.obtebex.mobile.richcontent.model.RichContentDisplayInformation;
import org.obtebex.mobile.richcontent.model.descriptor.GraphicalComponentAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.GraphicalComponentDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;
import org.obtebex.mobile.util.text.Characters;
import org.obtebex.mobile.util.text.Numbers;
import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class that turns rich content being added into lines.
 */
public abstract class AbstractRichContentDelineator implements RichComponentHandler {

	private final static Logger log = LoggerFactory.getLogger(AbstractRichContentDelineator.class);

	private int lastComponentIndex;
	private Vector linesAdded;
	private Line currentLine;
	private final int availableWidth;
    private ComponentDescriptorFactory componentDescriptorFactory;

	/**
	 * Width must be positive because every fit test compares against it. The first component gets
	 * index 0, since the last index starts at -1, and the first line starts at component 0, offset
	 * 0.
	 */
	public AbstractRichContentDelineator(int availableWidth) {
		if (availableWidth <= 0) {
			throw new IllegalArgumentException("availableWidth must be greater than 0 for delineation to occur");
		}
		this.availableWidth = availableWidth;
		this.setLastComponentIndex(-1);
		this.setLinesAdded(new Vector());
		this.setCurrentLine(new Line(0, 0));
	}

	public void addGraphicalComponent(GraphicalComponentAttributes graphicalComponentAttributes) {
		GraphicalComponentDescriptor graphicalComponentDescriptor = getGraphicalComponentDescriptor(graphicalComponentAttributes);
		addGraphicalComponent(graphicalComponentDescriptor);
	}
	
	/**
	 * Graphical components are never split. One that does not fit the remaining width starts a new
	 * wrapped line, and one marked to use all width always sits on an empty line.
	 */
	public void addGraphicalComponent(GraphicalComponentDescriptor graphicalComponentDescriptor) {
		int componentIndex = getLastComponentIndex() + 1;

		// Lines added only hold the lines completed by this call, so callers must read them before
		// the next add.
		this.getLinesAdded().removeAllElements();
		
		int height = graphicalComponentDescriptor.getHeight();
		int width;
		if (graphicalComponentDescriptor.isUseAllWidth()) {
			//A component using the full width needs an empty line
			if (this.getRemainingWidth() < this.getAvailableWidth()) {
				this.addLine(componentIndex, 0, true);
			}
			// After the line break above, this is the whole available width.
			width = this.getRemainingWidth();
		} else {
			width = graphicalComponentDescriptor.getWidth();
			// A component wider than the whole available width still goes on a fresh line and
			// overflows it. The remaining width then goes negative, which only logs a warning.
			if (width > this.getRemainingWidth()) {
				this.addLine(componentIndex, 0, true);
			}
		}
		
		this.updateLineDimensions(width, height);

		this.setLastComponentIndex(componentIndex);
	}
	
	private GraphicalComponentDescriptor getGraphicalComponentDescriptor(GraphicalComponentAttributes graphicalComponentAttributes) {
		GraphicalComponentDescriptor graphicalComponentDescriptor = this.getComponentDescriptorFactory().getGraphicalComponentDescriptor(graphicalComponentAttributes);
		return graphicalComponentDescriptor;
	}
	
	protected void indentCurrentLine(TextualComponentDescriptor textualComponentDescriptor) {
		//Set the current line width to the beginning indentation width.
		int indentationWidth = ComponentDescriptors.getComponentXPositionAfterIndentation(0, getAvailableWidth(), textualComponentDescriptor);
		this.getCurrentLine().setWidth(indentationWidth);
	}

	protected void updateLineDimensions(int componentWidth, int componentHeight) {
		this.getCurrentLine().setWidth(this.getCurrentLine().getWidth() + componentWidth);
		updateLineHeight(componentHeight);
	}
	
	/**
	 * This can be negative when a component wider than the line was placed. Callers compare
	 * against it directly.
	 */
	protected int getRemainingWidth() {
		int remainingWidth = this.getAvailableWidth() - this.getCurrentLine().getWidth();
		if (remainingWidth < 0) {
			log.warn("For some reason, the remaining width is negative!");
		}
		return remainingWidth;
	}

	private void updateLineHeight(int height) {
		// Grow the line to fit the tallest component.
		if (height > this.getCurrentLine().getHeight()) {
			this.getCurrentLine().setHeight(height);
		}
	}
	
	public void addTextualComponent(String text, TextualComponentAttributes textualComponentAttributes) {
		TextualComponentDescriptor textualComponentDescriptor = this.getTextualComponentDescriptor(textualComponentAttributes);
		addTextualComponent(text, textualComponentDescriptor);
	}

	/**
	 * Empty text is rejected because the newline and whitespace checks below read characters by
	 * index.
	 */
	public void addTextualComponent(String text, TextualComponentDescriptor textualComponentDescriptor) {
		if (text.length() == 0) {
			throw new IllegalArgumentException("The text cannot be an empty string.");
		}
		
		int componentIndex = getLastComponentIndex() + 1;

		this.getLinesAdded().removeAllElements();

		//Start a new line when the current one is full
		if (this.getRemainingWidth() <= 0) {
			this.addLine(componentIndex, 0, text);
		}
		
		// Indentation must be applied before the text is measured and laid out, so the widths
		// reflect the indented start.
		checkRemainingWidth(text, componentIndex, textualComponentDescriptor);

		processText(text, textualComponentDescriptor, componentIndex);

		this.setLastComponentIndex(componentIndex);
	}

	private TextualComponentDescriptor getTextualComponentDescriptor(TextualComponentAttributes textualComponentAttributes) {
		TextualComponentDescriptor textualComponentDescriptor = this.getComponentDescriptorFactory().getTextualComponentDescriptor(textualComponentAttributes);
		return textualComponentDescriptor;
	}

	/**
	 * This always returns false, so the log calls it guards never run.
	 */
	private boolean isDebugEnabled() {
		//Debug logging guarded by this check is disabled.
		log.isDebugEnabled();
		return false;
	}

	protected int getAvailableWidthAfterIndentation(TextualComponentDescriptor textualComponentDescriptor) {
		int indentationWidth = ComponentDescriptors.getComponentXPositionAfterIndentation(0, getAvailableWidth(), textualComponentDescriptor);
		return getAvailableWidth() - indentationWidth;
	}
	
	/**
	 * Indentation only moves the line width forward, never back. The inline indentation applies
	 * mid-line, and the larger of inline and block applies at line start.
	 */
	protected void handleIndentation(TextualComponentDescriptor textualComponentDescriptor) {
		int width = this.getCurrentLine().getWidth();
		width = ComponentDescriptors.getComponentXPositionAfterIndentation(width, this.getAvailableWidth(), textualComponentDescriptor);
		this.getCurrentLine().setWidth(width);
	}

	/**
	 * For example, width 200 with 0.1 gives 20. The cast truncates.
	 */
	protected int getIndenationWidth(double indentationPercentage) {
		return (int) (getAvailableWidth() * indentationPercentage);
	}
	
	/**
	 * If the LinesAdded vector is populated, it will be removed and
	 * overwritten by the current line.
	 */
	void addLine() {
		this.getLinesAdded().removeAllElements();
		int componentIndex = this.getCurrentLine().getEndingComponentIndex();
		int textOffset = this.getCurrentLine().getEndingComponentTextOffset();
		addLine(componentIndex, textOffset, false);
	}
	
	/**
	 * The finished line is kept by reference in lines added, and a fresh line replaces it as the
	 * current line.
	 */
	protected void addLine(int componentIndex, int textOffset, boolean wrapped) {
		if (isDebugEnabled()) {
			log.debug("line completed");
		}
		Line currentLine = this.getCurrentLine();
		currentLine.setWrapped(wrapped);
		this.getLinesAdded().addElement(currentLine);
		this.setCurrentLine(new Line(componentIndex, textOffset));
	}

	/**
	 * A single leading space at the break point is dropped so the next line starts on the word.
	 * Two or more whitespace characters are kept.
	 */
	protected void addLine(int componentIndex, int textOffset, String text) {
		if (text.length() >= textOffset + 2) {
			char firstChar = text.charAt(textOffset);
			if (Characters.isWhitespaceCharacter(firstChar)) {
				char secondChar = text.charAt(textOffset + 1);
				if (!Characters.isWhitespaceCharacter(secondChar)) {
					//Skip a single whitespace character so the following word starts the new line.
					textOffset += 1;
				}
			}
		}
		boolean wrapped = true;
		//Determine if the line is being wrapped or if it is '\n' terminated.
		//This is the last character index.
		int availableIndex = textOffset - 1;
		if (Text.isValidCharIndex(text, availableIndex)) {
			char lastAvailableCharacter = text.charAt(availableIndex);
			if (lastAvailableCharacter == '\n') {
				wrapped = false;
			}
		}
		addLine(componentIndex, textOffset, wrapped);
	}

	protected int getAvailableWidth() {
		return availableWidth;
	}

	protected void updateLineDimensions(float textWidthFloat, TextualComponentDescriptor textualComponentDescriptor) {
		// Round up to ensure sufficient space.
		int textWidth = Numbers.ceiling(textWidthFloat);
		final int textHeight = getTextHeight(textualComponentDescriptor);
		this.updateLineDimensions(textWidth, textHeight);
	}

	/**
	 * Leading whitespace that holds a newline counts as fitting, since the newline breaks the line
	 * anyway. The measured first word includes its leading whitespace.
	 */
	private boolean firstWordFitsInRemainingWidth(String text, TextualComponentDescriptor textualComponentDescriptor) {
		boolean firstWordFitsInRemainingWidth;
		//Find the first non-whitespace character.
		int indexOfNonWhitespaceCharacter = Text.indexOfNonWhitespaceCharacter(text);
		if (indexOfNonWhitespaceCharacter != -1) {
			//We found a non-whitespace character, so get all text before that character.
			String leadingWhitespace = text.substring(0, indexOfNonWhitespaceCharacter);
			if (containsNewLine(leadingWhitespace)) {
				firstWordFitsInRemainingWidth = true;
			} else {
				//If any leading whitespace characters were found, then check
				//if the first word will fit in the remaining width.
				//Find the index of the first whitespace character after the first word.
				int firstWordEndIndex = Text.indexOfWhitespaceCharacter(text, indexOfNonWhitespaceCharacter);
				if (firstWordEndIndex == -1) {
					//The text ends with the first word, so use the entire string.
					firstWordEndIndex = text.length();
				}
				
				//Get the value of the first word.
				String firstWord = text.substring(0, firstWordEndIndex);
				
				//Check if that word will fit in the remaining width.
				float textWidth = getTextWidth(firstWord, textualComponentDescriptor);
				firstWordFitsInRemainingWidth = getRemainingWidth() >= textWidth;
			}
			
		} else {
			//The text contains only whitespace.
			//The first word will fit on the current line; only whitespace should be added here.
			//Note: it could be the case that the first word won't fit, but that is ok.
			//No line should be added here because only whitespace is being added.
			firstWordFitsInRemainingWidth = true;
		}
		return firstWordFitsInRemainingWidth;
	}

	private boolean containsNewLine(String leadingWhitespace) {
		return leadingWhitespace.indexOf('\n') != -1;
	}

	private void checkRemainingWidth(String text, int componentIndex, TextualComponentDescriptor textualComponentDescriptor) {
		handleIndentation(textualComponentDescriptor);
		//If there is not sufficient room to add any text to the current line and the first word will not fit in the remaining width
		//then add the current line.
		if (getRemainingWidth() < getAvailableWidthAfterIndentation(textualComponentDescriptor) && !firstWordFitsInRemainingWidth(text, textualComponentDescriptor)) {
			this.addLine(componentIndex, 0, text);
			handleIndentation(textualComponentDescriptor);
		}
	}
	
	public int getLastComponentIndex() {
		return lastComponentIndex;
	}

	private void setLastComponentIndex(int componentIndex) {
		lastComponentIndex = componentIndex;
	}

	public Vector getLinesAdded() {
		return linesAdded;
	}

	private void setLinesAdded(Vector lines) {
		linesAdded = lines;
	}

	public Line getCurrentLine() {
		return currentLine;
	}

	private void setCurrentLine(Line line) {
		currentLine = line;
	}

	/**
	 * The end offset is exclusive: the line covers text up to, but not including, endingTextOffset
	 * of the ending component.
	 */
	protected void updateLineEnd(int endingComponentIndex, int endingTextOffset, String componentText) {
		this.getCurrentLine().setEndingComponentIndex(endingComponentIndex);
		this.getCurrentLine().setEndingComponentTextOffset(endingTextOffset);

		if (log.isDebugEnabled()) {
			// Get the starting index of the text.
			final int startingIndex;
			if (this.getCurrentLine().getStartingComponentIndex() == endingComponentIndex) {
				startingIndex = this.getCurrentLine().getStartingComponentTextOffset();
			} else {
				// The starting component is different than the ending
				// component.
				// The starting index should be index zero.
				startingIndex = 0;
			}

			if (isDebugEnabled()) {
				String componentTextBetweenOffstes = componentText.substring(startingIndex, endingTextOffset);
				log.debug(new StringBuffer("Line end updated: ").append(componentTextBetweenOffstes).toString());
			}
		}

	}

    

	protected abstract float getLastLineWidth();

	/**
	 * The order differs between branches: with no break, the end is set before the width is
	 * updated. When breaking, the first line's width is updated before later lines are added by
	 * subclasses, which then changes the current line.
	 */
	protected void processText(String text, TextualComponentDescriptor textualComponentDescriptor, int componentIndex) {
		
		int firstLineBreak = this.getFirstLineBreak(text, textualComponentDescriptor);
		
		//A new line is needed if line wrapping is required or a newline character is at the end of the string.
		final boolean newLineIsNecessary = firstLineBreak < text.length() || lastCharacterIsNewLine(text);

		if (!newLineIsNecessary) {
			//Update the remaining width
			this.updateLineEnd(componentIndex, text.length(), text);
			this.updateLineDimensions(getLastLineWidth(), textualComponentDescriptor);
		} else {
			//Update the last line and add the ones in between.
			this.updateLineDimensions(getLastLineWidth(), textualComponentDescriptor);
			this.updateLineEnd(componentIndex, firstLineBreak, text);
			this.addRemainingLines(text, textualComponentDescriptor, componentIndex, firstLineBreak);
			if (lastCharacterIsNewLine(text)) {
				// A trailing newline closes the last line. The next line then starts at the
				// following component, offset 0.
				this.addLine(componentIndex + 1, 0, false);
			}
		}
	}

	protected abstract void addRemainingLines(String text, TextualComponentDescriptor textualComponentDescriptor, int componentIndex, int offset);

	protected abstract int getFirstLineBreak(String text, TextualComponentDescriptor textualComponentDescriptor);

	/**
	 * Text must be non-empty when Text.isNull is false, or charAt(-1) throws.
	 */
	protected boolean lastCharacterIsNewLine(String text) {
		boolean lastCharacterIsNewLine;
		if (Text.isNull(text)) {
			lastCharacterIsNewLine = false;
		} else {
			char lastChar = text.charAt(text.length() - 1);
			lastCharacterIsNewLine = lastChar == '\n';
		}
		return lastCharacterIsNewLine;
	}

	protected abstract float getTextWidth(String text, TextualComponentDescriptor textualComponentDescriptor);

	protected abstract int getTextHeight(TextualComponentDescriptor textualComponentDescriptor);

	public abstract RichContentDisplayInformation createRichContentDisplayInformation(Vector lines, int contentHeight);

	/**
	 * The factory is created lazily and can be replaced, which lets delineators share one
	 * descriptor cache.
	 */
	public ComponentDescriptorFactory getComponentDescriptorFactory() {
		if(this.componentDescriptorFactory == null){
			this.componentDescriptorFactory = new ComponentDescriptorFactory();
		}
		return componentDescriptorFactory;
	}

	public void setComponentDescriptorFactory(ComponentDescriptorFactory componentDescriptorFactory) {
		this.componentDescriptorFactory = componentDescriptorFactory;
	}
}
