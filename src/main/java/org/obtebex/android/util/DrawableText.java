/*
 * Pairs a piece of text with the paint it will be drawn in and caches measurements taken from that
 * paint: per-character widths, total width, line height and space indexes. Each value is computed
 * on first request and reused after that; -1 marks width and height as not yet computed. Subsets
 * copy their slice of the parent's width array, so cutting text for layout never measures it
 * again.
 */
package org.obtebex.android.util;

import java.util.List;

import org.obtebex.android.util.paint.Paints;
import org.obtebex.android.util.paint.SafePaint;
import org.obtebex.android.util.text.Text;
import org.obtebex.mobile.util.FloatArrays;

public class DrawableText {
	
	private final CharSequence text;
	private final SafePaint paint;
	
	/**
	 * One entry per character of text, in order; Canvases.safeDrawText advances x by these
	 * amounts.
	 */
	private float[] characterWidths;
	private float width = -1;
	private float height = -1;
	
	private List<Integer> spaceIndexes;
	
	public DrawableText(CharSequence text, SafePaint paint) {
		super();
		this.text = text;
		this.paint = paint;
	}
	
	private DrawableText(CharSequence text, SafePaint paint, float[] characterWidths) {
		this(text, paint);
		
		setCharacterWidths(characterWidths);
	}
	
	public float[] getCharacterWidths() {
		if (characterWidths == null) {
			float[] characterWidths = Paints.getCharacterWidths(getPaint(), getText());
			setCharacterWidths(characterWidths);
		}
		
		return characterWidths;
	}
	
	private void setCharacterWidths(float[] characterWidths) {
		this.characterWidths = characterWidths;
	}
	
	public CharSequence getText() {
		return text;
	}
	
	public SafePaint getPaint() {
		return paint;
	}
	
	public int length() {
		int length = getText().length();
		return length;
	}
	
	/**
	 * Indexes follow CharSequence.subSequence, with an exclusive end; for widths [5, 3, 7, 2],
	 * getSubset(1, 3) carries [3, 7].
	 */
	public DrawableText getSubset(int beginIndex, int endIndex) {
		CharSequence subsetText = getText().subSequence(beginIndex, endIndex);
		float[] subsetCharacterWidths = getSubsetCharacterWidths(beginIndex, endIndex);
		
		DrawableText subset = new DrawableText(subsetText, getPaint(), subsetCharacterWidths);
		return subset;
	}
	
	public DrawableText getSubset(int beginIndex) {
		CharSequence text = getText();
		CharSequence subsetText = text.subSequence(beginIndex, text.length());
		float[] subsetCharacterWidths = getSubsetCharacterWidths(beginIndex);
		
		DrawableText subset = new DrawableText(subsetText, getPaint(), subsetCharacterWidths);
		return subset;
	}
	
	private float[] getSubsetCharacterWidths(int beginIndex) {
		int endIndex = length();
		float[] subsetCharacterWidths = getSubsetCharacterWidths(beginIndex, endIndex);
		return subsetCharacterWidths;
	}
	
	/**
	 * Measures the whole text first if needed, then copies entries beginIndex through endIndex - 1
	 * into a new array, so the subset's widths are independent of this array.
	 */
	private float[] getSubsetCharacterWidths(int beginIndex, int endIndex) {
		float[] characterWidths = getCharacterWidths();
		int subsetLength = endIndex - beginIndex;
		float[] subsetCharacterWidths = new float[subsetLength];
		
		for (int i = 0; i < subsetCharacterWidths.length; i++) {
			subsetCharacterWidths[i] = characterWidths[i + beginIndex];
		}
		
		return subsetCharacterWidths;
	}
	
	public float getWidth() {
		if (width == -1) {
			float[] characterWidths = getCharacterWidths();
			int width = FloatArrays.sum(characterWidths);
			setWidth(width);
		}
		
		return width;
	}
	
	private void setWidth(float width) {
		this.width = width;
	}
	
	public float getHeight() {
		if (height == -1) {
			int height = Paints.getTextHeight(getPaint());
			setHeight(height);
		}
		
		return height;
	}
	
	private void setHeight(int height) {
		this.height = height;
	}
	
	public List<Integer> getSpaceIndexes() {
		if (spaceIndexes == null) {
			spaceIndexes = Text.getCharacterIndexes(getText(), ' ');
		}
		
		return spaceIndexes;
	}

	/**
	 * Only the total is cleared; the cached character widths are kept, so the next getWidth sums
	 * them again without re-measuring.
	 */
	public void resetWidth() {
		setWidth(-1);
	}
}
