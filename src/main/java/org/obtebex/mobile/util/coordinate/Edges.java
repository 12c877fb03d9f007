package org.obtebex.mobile.util.coordinate;

/**
 * This represents the edges of a rectangular area.  It can be used to represent the padding or margin a rectangular component 
 * requires.
 */
public class Edges {

	private int bottom;
	private int left;
	private int right;
	private int top;

	/**
	 * Constructs an empty Edges (all zeros)
	 */
	public Edges() {
		this(0);
	}

	/**
	 * Constructs an Edges with the edges set to the value passed in
	 * 
	 * @param all the value to set all 4 sides to
	 */
	public Edges(int all) {
		this(all, all, all, all);
	}

	/**
	 * Constructs an Edges with the edges set to the values in the Edges object passed in
	 * 
	 * @param edges the Edges object to set the values of the new Edges object to
	 */
	public Edges(Edges edges) {
		this.set(edges);
	}
	
	/**
	 * Constructs an Edges object for the padding values passed in
	 * 
	 * @param top the top padding/margin
	 * @param right the right padding/margin
	 * @param bottom the bottom padding/margin
	 * @param left the left padding/margin
	 */
	public Edges (int top, int right, int bottom, int left) {
		this.set(top, right, bottom, left);
	}
	
	/**
	 * Copies the four values; a null argument throws NullPointerException.
	 */
	public void set (Edges edges) {
		this.set(edges.getTop(), edges.getRight(), edges.getBottom(), edges.getLeft());
	}
	
	public void set (int top, int right, int bottom, int left) {
		this.setTop(top);
		this.setRight(right);
		this.setBottom(bottom);
		this.setLeft(left);
	}
	
	public void set (int all) {
		this.setTop(all);
		this.setBottom(all);
		this.setLeft(all);
		this.setRight(all);
	}
	
	/**
	 * A new object with the same four values, so later changes to either do not affect the other.
	 */
	public Edges deepCopy() {
		Edges edges = new Edges();
		edges.setBottom(this.getBottom());
		edges.setTop(this.getTop());
		edges.setLeft(this.getLeft());
		edges.setRight(this.getRight());
		return edges;
	}
	
	/**
	 * Order is left, right, top, bottom, unlike the top, right, bottom, left order of the
	 * constructors and setters.
	 */
	public String getDisplayString() {
		StringBuffer buffer = new StringBuffer();
		// The text always begins with "Padding" even when these edges are used as a margin.
		buffer = buffer.append("Padding<");
		buffer = buffer.append(this.getLeft()).append(", ");
		buffer = buffer.append(this.getRight()).append(", ");
		buffer = buffer.append(this.getTop()).append(", ");
		buffer = buffer.append(this.getBottom());
		buffer.append("> ");
		return buffer.toString();
	}
	
	/**
	 * Total horizontal space taken by both sides; for example left 3 and right 5 give 8.
	 */
	public int getWidth() {
		return this.getLeft() + this.getRight();
	}
	
	/**
	 * Total vertical space taken by both sides; for example top 2 and bottom 4 give 6.
	 */
	public int getHeight() {
		return this.getTop() + this.getBottom();
	}

	/**
	 * @return the left
	 */
	public int getLeft() {
		return left;
	}

	/**
	 * @param left the left to set
	 */
	public void setLeft(int left) {
		this.left = left;
	}

	/**
	 * @return the right
	 */
	public int getRight() {
		return right;
	}

	/**
	 * @param right the right to set
	 */
	public void setRight(int right) {
		this.right = right;
	}

	/**
	 * @return the bottom
	 */
	public int getBottom() {
		return bottom;
	}

	/**
	 * @param bottom the bottom to set
	 */
	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	/**
	 * @return the top
	 */
	public int getTop() {
		return top;
	}

	/**
	 * @param top the top to set
	 */
	public void setTop(int top) {
		this.top = top;
	}

}
