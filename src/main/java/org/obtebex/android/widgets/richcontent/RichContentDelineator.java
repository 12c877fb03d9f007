package org.obtebex.android.widgets.richcontent;

import java.util.Vector;

import org.obtebex.android.util.paint.Paints;
import org.obtebex.android.util.paint.SafePaint;
import org.obtebex.android.widgets.model.AndroidRichContentDisplayInformation;
import org.obtebex.android.widgets.util.PaintFactory;
import org.obtebex.mobile.richcontent.model.RichContentDisplayInformation;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;
import org.obtebex.mobile.richcontent.util.AbstractRichContentDelineator;
import org.obtebex.mobile.richcontent.util.ComponentDescriptors;
import org.obtebex.mobile.util.text.Characters;

/**
 * Calculates the line breaks for a rich content display.
 * 
 */
public class RichContentDelineator extends AbstractRichContentDelineator {


	/**
	 * Paint factory used for independent sizing of component text.
	 */
	private final PaintFactory paintFactory;
	
	/**
	 * Holds the width of the last line determined in {@link #getLineBreak(String, int, TextualComponentDescriptor)}.
	 */
	private float lastLineWidth;

	/**
	 * Constructs a delineator for calculating content lines.
	 * 
	 * @param availableWidth the width available for positioning content
	 */
	public RichContentDelineator(final int availableWidth) {
		this(availableWidth, null);
	}

	/**
	 * Constructs a delineator for calculating content lines.
	 * 
	 * @param availableWidth the width available for positioning content.
	 * @param richContentDisplayInformation if the information was already calculated then
	 * the delineator can use the information. Null can be passed if a new instance of information
	 * needs to be calculated
	 */
	public RichContentDelineator(final int availableWidth, final RichContentDisplayInformation richContentDisplayInformation){
		super(availableWidth);
		// Zero or negative width would make every line break empty, so it is rejected right away.
		if (availableWidth <= 0) {
			throw new IllegalArgumentException("RichContentView: availableWidth = 0; This should not happen.");
		}
		
		// With no earlier information a fresh factory is made; otherwise the earlier factory is
		// reused so measurements match. The information must then be an
		// AndroidRichContentDisplayInformation, or the cast throws.
		if(richContentDisplayInformation == null) {
			this.paintFactory = new PaintFactory();
		}else {
			final AndroidRichContentDisplayInformation androidRichContentDisplayInformation = 
				(AndroidRichContentDisplayInformation)richContentDisplayInformation;
			this.paintFactory = androidRichContentDisplayInformation.getPaintFactory();
		}
	}

	/**
	 * Adds the remaining lines that must be wrapping (happens when line wraps to subsequent lines).  
	 * <p>
	 * This method is called when the width of the text with the desired wrapping would exceed the available width
	 * of the content area.  For instance, if the content area's width is 200 pixels and the text being displayed
	 * is 300 pixels, the text cannot be displayed on a single line, so we must find where we can break into multiple
	 * lines.
	 * 
	 * @param text the text being analyzed
	 * @param textualComponentDescriptor the text's descriptor
	 * @param componentIndex the index of the component the text belongs to
	 * @param lineBreak the index within the text where the calculated line begins
	 */
	protected void addRemainingLines(final String text, final TextualComponentDescriptor textualComponentDescriptor, 
									int componentIndex, int lineBreak) {

		// Compute starting location for where to indent the wrapped lines (always indent) taking into account other non-whitespace
		// content affecting positioning (eg. bullets).
		final int componentXPositionAfterIndentation = ComponentDescriptors.getComponentXPositionAfterIndentation(0, getAvailableWidth(),  textualComponentDescriptor);
		// Wrapped lines start after the indentation and padding, so their width budget is the
		// available width less that offset.
		final int baseIndentation = componentXPositionAfterIndentation + textualComponentDescriptor.getPaddingWidth();
		final int availableWidth = getAvailableWidth() - baseIndentation;

		// Each pass closes the current line and measures the rest of the text; lineBreak is
		// relative to the whole text, getLineBreak to the remainder.
		while (lineBreak < text.length()) {

			addLine(componentIndex, lineBreak, text);
			final String remainingText = text.substring(lineBreak);
			
			// Each line takes at least one character, so lineBreak always advances and the loop
			// ends even when no character fits the width.
			lineBreak += Math.max(1, getLineBreak(remainingText, availableWidth, textualComponentDescriptor));
			// The recorded line width includes the indentation so the line's full extent is
			// tracked.
			updateLineDimensions(getLastLineWidth() + baseIndentation, textualComponentDescriptor);

			updateLineEnd(componentIndex, lineBreak, text);
		}
	}

	/**
	 * Calculates a first line break for the text.
	 * 
	 * @param text the text to find a line break for
	 * @param textualComponentDescriptor the text's descriptor
	 * @return the line break index 
	 */
	protected int getFirstLineBreak(final String text, final TextualComponentDescriptor textualComponentDescriptor) {
		// The first line uses whatever width is left on the current line, less the component
		// padding.
		final float textLineAvailableWidth = getRemainingWidth() - textualComponentDescriptor.getPaddingWidth();
		final int firstLineBreak = getLineBreak(text, (int)textLineAvailableWidth, textualComponentDescriptor);
		return firstLineBreak;
	}

	/**
	 * Gets the text component's height for the descriptor.
	 * 
	 * @param textualComponentDescriptor the descriptor of the text
	 * @return the height of the text using the descriptor's font attributes
	 */
	protected int getTextHeight(final TextualComponentDescriptor textualComponentDescriptor) {
		return Paints.getTextHeight(getPaint(textualComponentDescriptor));
	}

	/**
	 * Gets the paint used for measuring the descriptor. 
	 * 
	 * @param textualComponentDescriptor the descriptor the paint is matching 
	 * @return the paint used for drawing the descriptor
	 */
	private SafePaint getPaint(TextualComponentDescriptor textualComponentDescriptor) {
		return getPaintFactory().getPaint(textualComponentDescriptor);
	}
	
	/**
	 * Gets the width of the text.
	 * 
	 * @param text the text to get width for
	 * @param textualComponentDescriptor the text's descriptor
	 * @return width of the text
	 */
	protected float getTextWidth(String text, TextualComponentDescriptor textualComponentDescriptor) {
		SafePaint paint = getPaint(textualComponentDescriptor);
		// Kerning is left out so widths add up per segment when text is split across lines.
		return Paints.measureTextWithoutKerning(paint, text);
	}

	/**
	 * Gets the last safe line break index for the text.
	 * 
	 * @param text the text to get a break for
	 * @param index the calculated line break
	 * @return safe line break index
	 */
	private int getLastSafeLineBreakLocation(final String text, int index) {

		//if the line break is at the beginning of the line, skip all of the spaces
		for (; index < text.length(); index++) {
			char precedingChar = text.charAt(index);
			if (!Characters.isWhitespaceCharacter(precedingChar)) {
				break;
			}
		}

		//find the first "safe line break" preceding the character at index (WITHOUT the precedingChar)
		for (int i = index - 1;  i >= 0; i--) {
			char precedingChar = text.charAt(i);

			if(isSafeLineBreakCharacter(precedingChar)) {
				index = i + 1; //(starts at [i + 1] with the character preceding the line-break)

				break;
			}
		}

		// returns index of the character following the location before the line-break
		return index;
	}

	/**
	 * Determines of a character is considered safe for line breaking.
	 * 
	 * @param character the character to check
	 * @return true if safe line breaking character
	 */
	private boolean isSafeLineBreakCharacter(char character) {
		return Characters.isWhitespaceCharacter(character);		
	}
	/**
	 * Find where we can break on the actual display.
	 * This method reduces the measured line width by any whitespace before our LineBreak.
	 * @param text String to make a line break.
	 * @param textLineAvailableWidth the lines available width we can break on.
	 * @param textualComponentDescriptor descriptor of the textcomponent we are breaking.
	 * @return a safe break in our width (excludes trailing whitespace).
	 */
	private int getLineBreak(String text, int textLineAvailableWidth, final TextualComponentDescriptor textualComponentDescriptor){
		//Find out how far along the line we can print
		float[] measuredSize = new float[1];
		SafePaint paint = getPaint(textualComponentDescriptor);
		// breakText gives how many characters fit, and writes their width into measuredSize[0].
		int lineBreak = paint.breakText(text, true, textLineAvailableWidth, measuredSize);
		
		int newLineOffset = text.indexOf('\n');
		// A newline before the fit point wins; the break goes just after it so the newline ends
		// the current line.
		if (newLineOffset != -1 && newLineOffset < lineBreak) { //only valid if it comes before the end offset
			lineBreak = newLineOffset + 1; // +1, because breaks are index after calculation
		} else if (lineBreak != text.length()) { //if we are not at the end of the text, break at whitespace to avoid hyphenation
			int oldLineBreak = lineBreak;
			lineBreak = getLastSafeLineBreakLocation(text, lineBreak);
			// Trailing whitespace before the chosen break is measured and subtracted, so the width
			// covers only visible glyphs. Example: "ab cd" fitting 4 chars breaks at 3, and the
			// space is subtracted from the width.
			int trailingWhiteSpaceLineBreak = getLastNonWhitespaceCharacterIndex(text, lineBreak) + 1;
			float whiteSpaceAtEnd = paint.measureText(text, trailingWhiteSpaceLineBreak, oldLineBreak);
			//if we have found a whiteSpace to break on we need to remove its offset from the line width.
			measuredSize[0] = measuredSize[0] - whiteSpaceAtEnd;
		}
		// The width is stored as a side effect; addRemainingLines reads it right after the call.
		setLastLineWidth(measuredSize[0]);
		return lineBreak;
	}

	/**
	 * Gets the last non-whitespace character in the text preceding the startIndex
	 * @param startIndex the location to search backwards from (exclusive) 
	 * @return index of non-whitespace character, -1 if it is not found
	 */
	private int getLastNonWhitespaceCharacterIndex(String text, int startIndex) {
		
		for (int i = startIndex - 1; i >= 0; i--) {
			char precedingChar = text.charAt(i);
			if (!Characters.isWhitespaceCharacter(precedingChar)) {
				return i;
			}
		}
		return -1;
	}


	/**
	 * Creates an instance of RichContentDisplayInformation. <b>Note:</b> This method should only
	 * called once all of the text has been analyzed (preferably at the end of the constructor).
	 * 
	 * @param lineInformation contains the information of all the lines
	 * @param contentHeight total content height of the rich content
	 * @return a new instance of the display information
	 */
	public RichContentDisplayInformation createRichContentDisplayInformation(final Vector lineInformation, final int contentHeight) {
		// The paint factory is passed on so views drawing these lines use the paints that measured
		// them.
		return new AndroidRichContentDisplayInformation(getAvailableWidth(), contentHeight, lineInformation, getPaintFactory());
	}

	/**
	 * @return the paintFactory
	 */
	private PaintFactory getPaintFactory() {
		return paintFactory;
	}

	/**
	 * @return the lastLineWidth
	 */
	protected float getLastLineWidth() {
		return lastLineWidth;
	}

	/**
	 * @param lastLineWidth the lastLineWidth to set
	 */
	private void setLastLineWidth(float lastLineWidth) {
		this.lastLineWidth = lastLineWidth;
	}
}
