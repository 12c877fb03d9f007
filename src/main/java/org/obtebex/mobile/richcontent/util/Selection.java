/*
 * Tracks a cursor and a word-based selection over the viewer's whole content text, kept as a
 * half-open range [selectionStart, selectionEnd) where -1/-1 means nothing is selected. The
 * cursor-move methods jump between words by testing for letters.
 * updateSelectionFromCursorPosition, given the cursor index from before a move, then recomputes
 * the range from the anchor (startingCursorIndex) to the cursor, snapped to word breaks. Every
 * range change repaints both the old and the new characters through the viewer.
 */
package org.obtebex.mobile.richcontent.util;

import java.util.Vector;

import org.obtebex.mobile.richcontent.model.Line;
import org.obtebex.mobile.richcontent.model.component.RichTextComponent;
import org.obtebex.mobile.util.text.Characters;

public class Selection {

	private int cursorIndex;
	private int selectionStart;
	private int selectionEnd;
	private int startingCursorIndex;

	/**
	 * While true, cursor moves keep the anchor fixed so the range grows; while false the anchor
	 * follows the cursor.
	 */
	private boolean selecting;
	private boolean trackballSelectModeEnabled;

	private final RichContentViewer richContentViewer;

	public Selection( RichContentViewer richContentViewer ) {
		this.richContentViewer = richContentViewer;
	}

	/**
	 * Returns null when the range is empty or cleared to -1/-1.
	 */
	public String getSelectedText() {
		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();

		if ( selectionStart < selectionEnd ) {
			return getText().substring( selectionStart, selectionEnd );
		}

		return null;
	}

	public void cancelTextSelection() {
		setTrackballSelectModeEnabled( false );
		setSelecting( false );

		// Read before clearing so the old highlighted characters can still be repainted.
		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();

		unselectAll();

		safeInvalidate( selectionStart, selectionEnd );
	}

	/**
	 * Ends at -1/-1, an empty range that isTextSelected reports as false and safeInvalidate skips.
	 */
	public void unselectAll() {
		setSelectionStart( 0 );
		setSelectionEnd( 0 );

		setSelectionStart( -1 );
		setSelectionEnd( -1 );
	}

	public void startTextSelection() {
		setSelecting( true );
		updateSelectionByCursorLocation();
	}

	private void selectCursor() {
		int cursorIndex = getCursorIndex();
		updateSelectionIndices( cursorIndex, cursorIndex + 1 );
	}

	/**
	 * Finds the start of the word holding the character before the cursor, then the last letter
	 * before that start. In "ab cd" with the cursor at 4, the start is 3 and the cursor lands on
	 * 1; with no earlier letter it stays.
	 */
	public void moveCursorLeft() {
		int indexToUpdate = getCursorIndex();

		if ( indexToUpdate > 0 ) {
			indexToUpdate = findWordBreakBackwards( indexToUpdate - 1 );

			indexToUpdate = findPreviousAlphabeticCharacter( indexToUpdate );

			if ( indexToUpdate != -1 ) {
				setCursorIndex( indexToUpdate );
			}
		}
	}

	/**
	 * Finds the first non-letter at or after the cursor, then the first letter past it. In "ab cd"
	 * from 0 the break is 2 and the cursor lands on 3. If the word runs to the end, nothing is
	 * found and the cursor stays.
	 */
	public void moveCursorRight() {
		int indexToUpdate = getCursorIndex();

		if ( indexToUpdate < getText().length() - 1 ) {
			indexToUpdate = findWordBreakForwards( indexToUpdate );

			indexToUpdate = findNextAlphabeticCharacter( indexToUpdate );

			if ( indexToUpdate != -1 ) {
				setCursorIndex( indexToUpdate );
			}
		}
	}

	public void enableTrackballSelectMode() {
		getRichContentViewer().removeFocus();
		setTrackballSelectModeEnabled( true );

		unselectAll();

		RichTextComponent component = getRichContentViewer().getFirstTextComponent();

		// Only the first component is tested for emptiness, but the letter search covers the whole
		// text, falling back to 0. Cursor and anchor get the same index, so the first selection is
		// the word under it.
		if ( component != null && !isEmpty( component ) ) {
			int index = findNextAlphabeticCharacter( -1 );  //-1 makes the search start at index 0
			if ( index == -1 ) {
				index = 0;
			}
			setCursorIndex( index );
			setStartingCursorIndex( index );
			updateSelectionByCursorLocation();
		}
	}

	private boolean isEmpty( RichTextComponent component ) {
		return component.getStartingOffset() >= component.getEndingOffset();
	}

	/**
	 * Skips following lines whose start offset is -1, then lands on the first letter at or after
	 * the first usable line's start, or on that start itself. If the cursor's line is not found,
	 * nothing moves.
	 */
	public void moveCursorDown() {
		int indexToUpdate = getCursorIndex();
		int currentLineIndex = getRichContentViewer().getLineIndexForTextIndex( indexToUpdate );
		if ( currentLineIndex == -1 ) {
			return;
		}
		currentLineIndex++; //go to the next line
		while ( currentLineIndex < getLines().size() ) {
			Line line = getRichContentViewer().getLine( currentLineIndex );
			int lineStartingTextIndex = getRichContentViewer().getStartingTextOffsetForLine( line );
			if ( lineStartingTextIndex != -1 ) {
				indexToUpdate = lineStartingTextIndex;

				// Passing one less makes the search include the line's first character.
				indexToUpdate = findNextAlphabeticCharacter( indexToUpdate - 1 );
				if ( indexToUpdate == -1 ) {
					indexToUpdate = lineStartingTextIndex;
				}

				setCursorIndex( indexToUpdate );
				break;
			}
			currentLineIndex++;
		}
	}

	private Vector getLines() {
		return getRichContentViewer().getLines();
	}

	/**
	 * Lands on the last letter before the current line's start; a start of -1 finds nothing, so
	 * the cursor stays.
	 */
	public void moveCursorUp() {
		Line line = getRichContentViewer().getLineForTextIndex( getCursorIndex() );
		if ( line == null ) {
			return;
		}
		int lineStartingTextIndex = getRichContentViewer().getStartingTextOffsetForLine( line );
		int indexToUpdate = findPreviousAlphabeticCharacter( lineStartingTextIndex );
		if ( indexToUpdate != -1 ) {
			setCursorIndex( indexToUpdate );
		}
	}

	/**
	 * Outside selecting mode the anchor jumps to the cursor, shrinking the range to the word under
	 * it.
	 */
	public void updateSelectionFromCursorPosition( int oldCursorIndex ) {
		int currentCursorIndex = getCursorIndex();

		if ( oldCursorIndex != currentCursorIndex ) {
			if ( !isSelecting() ) {
				setStartingCursorIndex( currentCursorIndex );
			}

			updateSelectionByCursorLocation();
		}
	}

	private int findPreviousAlphabeticCharacter( int index ) {
		for ( int i = (index - 1); i >= 0; i-- ) {
			char c = getText().charAt( i );
			if ( Characters.isAlphabetic( c ) ) {
				return i;
			}
		}

		return -1;
	}

	private int findNextAlphabeticCharacter( int index ) {
		for ( int i = (index + 1); i < getText().length(); i++ ) {
			char c = getText().charAt( i );
			if ( Characters.isAlphabetic( c ) ) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Widens the lower of anchor and cursor back to its word start and the higher forward to its
	 * word end. For "ab cd" with anchor 0 and cursor 3, the breaks are 0 and 5, the cursor becomes
	 * 4 and the range is [0,5).
	 */
	public void updateSelectionByCursorLocation() {
		int cursorIndex = getCursorIndex();
		int startingCursorIndex = getStartingCursorIndex();
		int startingBreakIndex;
		int endingBreakIndex;
		if ( cursorIndex >= startingCursorIndex ) {
			startingBreakIndex = findWordBreakBackwards( startingCursorIndex );
			endingBreakIndex = findWordBreakForwards( cursorIndex );
			if ( startingBreakIndex < endingBreakIndex ) {
				setCursorIndex( endingBreakIndex - 1 );
			} else {
				setCursorIndex( startingBreakIndex );
			}
		} else {
			startingBreakIndex = findWordBreakBackwards( cursorIndex );
			endingBreakIndex = findWordBreakForwards( startingCursorIndex );
			setCursorIndex( startingBreakIndex );
		}

		// Equal breaks would give an empty range, so one character is selected instead.
		if ( startingBreakIndex == endingBreakIndex ) {
			endingBreakIndex++;
		}

		updateSelectionIndices( startingBreakIndex, endingBreakIndex );
	}

	/**
	 * Repainting the old range removes its highlight; empty or -1 ranges are skipped.
	 */
	public void updateSelectionIndices( int newSelectionStart, int newSelectionEnd ) {
		int oldSelectionStart = getSelectionStart();
		int oldSelectionEnd = getSelectionEnd();

		setSelectionStart( newSelectionStart );
		setSelectionEnd( newSelectionEnd );

		safeInvalidate( oldSelectionStart, oldSelectionEnd );
		safeInvalidate( newSelectionStart, newSelectionEnd );
	}

	private void safeInvalidate( int textStartIndex, int textEndIndex ) {
		if ( textStartIndex < textEndIndex ) {
			getRichContentViewer().invalidate( textStartIndex, textEndIndex );
		}
	}

	/**
	 * Returns the first letter of the word holding characterIndex, characterIndex + 1 if that
	 * character is not a letter, or 0 when letters reach the start. An index equal to the length
	 * is stepped back so charAt stays in range.
	 */
	private int findWordBreakBackwards( int characterIndex ) {
		if ( characterIndex == getText().length() ) {
			characterIndex--;
		}
		for ( int i = characterIndex; i >= 0; i-- ) {
			char c = getText().charAt( i );
			if ( !Characters.isAlphabetic( c ) ) {
				return i + 1; // first character of the word
			}
		}
		return 0;
	}

	private String getText() {
		return getRichContentViewer().getContent().getText();
	}

	/**
	 * Returns an exclusive word end: the first non-letter at or after characterIndex, or the text
	 * length.
	 */
	private int findWordBreakForwards( int characterIndex ) {
		for ( int i = characterIndex; i < getText().length(); i++ ) {
			char c = getText().charAt( i );
			if ( !Characters.isAlphabetic( c ) ) {
				return i;
			}
		}
		return getText().length();
	}


	public void startTextSelection( int cursorIndex ) {
		setCursorIndex( cursorIndex );
		setStartingCursorIndex( cursorIndex );
		startTextSelection();
	}

	public boolean isTextSelected() {
		return getSelectionStart() < getSelectionEnd();
	}

	public boolean isSelecting() {
		return selecting;
	}

	public void setSelecting( boolean selecting ) {
		this.selecting = selecting;
	}

	public boolean isTrackballSelectModeEnabled() {
		return trackballSelectModeEnabled;
	}

	public void setTrackballSelectModeEnabled( boolean selectModeEnabled ) {
		this.trackballSelectModeEnabled = selectModeEnabled;
	}

	public int getCursorIndex() {
		return cursorIndex;
	}

	public void setCursorIndex( int index ) {
		this.cursorIndex = index;
	}

	public int getSelectionStart() {
		return selectionStart;
	}

	public void setSelectionStart( int selectionStart ) {
		this.selectionStart = selectionStart;
	}

	public int getSelectionEnd() {
		return selectionEnd;
	}

	public void setSelectionEnd( int selectionEnd ) {
		this.selectionEnd = selectionEnd;
	}

	public int getStartingCursorIndex() {
		return startingCursorIndex;
	}

	public void setStartingCursorIndex( int startingCursorIndex ) {
		this.startingCursorIndex = startingCursorIndex;
	}

	private RichContentViewer getRichContentViewer() {
		return richContentViewer;
	}
}
