/*
 * Holds editable layout settings for a component: indentation, alignment, padding on four sides
 * and an optional action. ComponentDescriptor reads every value once in its constructor, including
 * getKey, so the attributes object works as a mutable builder for an immutable descriptor. The two
 * copy constructors let a caller start from another attributes object or from an existing
 * descriptor, change some values, and build a new descriptor. Subclasses extend getKey so that
 * their own fields also enter the key the descriptor stores.
 */
package org.obtebex.mobile.richcontent.model.descriptor;

import org.obtebex.mobile.richcontent.model.ComponentAction;
import org.obtebex.mobile.richcontent.util.RichContents;

public class ComponentAttributes {

    private double inlineIndentation;

    private double blockIndentation;

    /**
     * These initial values are only effective with the no-argument constructor, because both copy
     * constructors overwrite every field afterwards.
     */
    private int horizontalAlignment = RichContents.HORIZONTAL_ALIGN_LEFT;

    private int verticalAlignment = RichContents.VERTICAL_ALIGN_BOTTOM;

    /**
     * The four paddings default to 0 unless a subclass constructor or setter changes them.
     */
    private int topPadding;

    private int rightPadding;

    private int bottomPadding;

    private int leftPadding;

    private ComponentAction action;

    public ComponentAttributes() {

    }

    /**
     * Copies each setting field by field. The action reference is assigned directly, so both
     * objects point to the same action. A null argument throws a NullPointerException.
     */
    public ComponentAttributes(ComponentAttributes attributes) {

        this.setBlockIndentation(attributes.getBlockIndentation());
        this.setInlineIndentation(attributes.getInlineIndentation());

        this.setHorizontalAlignment(attributes.getHorizontalAlignment());
        this.setVerticalAlignment(attributes.getVerticalAlignment());

        this.setTopPadding(attributes.getTopPadding());
        this.setRightPadding(attributes.getRightPadding());
        this.setBottomPadding(attributes.getBottomPadding());
        this.setLeftPadding(attributes.getLeftPadding());

        this.setAction(attributes.getAction());
    }

    /**
     * Rebuilds editable attributes from a descriptor's base settings; fields that only a
     * descriptor subclass holds, such as a filename or font, are not carried over here.
     */
    public ComponentAttributes(ComponentDescriptor componentDescriptor) {

        this.setBlockIndentation(componentDescriptor.getBlockIndentation());
        this.setInlineIndentation(componentDescriptor.getInlineIndentation());

        this.setHorizontalAlignment(componentDescriptor.getHorizontalAlignment());
        this.setVerticalAlignment(componentDescriptor.getVerticalAlignment());

        this.setTopPadding(componentDescriptor.getTopPadding());
        this.setRightPadding(componentDescriptor.getRightPadding());
        this.setBottomPadding(componentDescriptor.getBottomPadding());
        this.setLeftPadding(componentDescriptor.getLeftPadding());

        this.setAction(componentDescriptor.getAction());
    }

    public double getInlineIndentation() {
        return inlineIndentation;
    }

    public void setInlineIndentation(double inlineIndentation) {
        this.inlineIndentation = inlineIndentation;
    }

    public double getBlockIndentation() {
        return blockIndentation;
    }

    public void setBlockIndentation(double blockIndentation) {
        this.blockIndentation = blockIndentation;
    }

    public ComponentAction getAction() {
        return action;
    }

    /**
     * The action is stored as given; null is allowed and shows as "null" in the key.
     */
    public void setAction(ComponentAction cookie) {
        this.action = cookie;
    }

    /**
     * Produces "alignment " followed by the horizontal and vertical values separated by a space.
     */
    private String getAlignmentKey() {
        StringBuffer sb = new StringBuffer();
        sb.append("alignment ");
        sb.append(this.getHorizontalAlignment());
        sb.append(" ");
        sb.append(this.getVerticalAlignment());
        return sb.toString();
    }

    /**
     * Lists the paddings in top, right, bottom, left order; paddings 4, 0, 8, 0 give "padding 4 0
     * 8 0".
     */
    private String getPaddingKey() {
        StringBuffer sb = new StringBuffer();
        sb.append("padding ");
        sb.append(this.getTopPadding());
        sb.append(" ");
        sb.append(this.getRightPadding());
        sb.append(" ");
        sb.append(this.getBottomPadding());
        sb.append(" ");
        sb.append(this.getLeftPadding());
        return sb.toString();
    }

    /**
     * Joins the alignment, padding, action and both indentation parts in a fixed order, each
     * preceded by ", ". Two attributes objects with equal settings and equal action keys therefore
     * yield equal strings; the doubles are written with Java's default formatting, so 0 becomes
     * "0.0".
     */
    public String getKey() {
        StringBuffer sb = new StringBuffer();
        sb.append("componentDescriptor: ");

        sb.append(new StringBuffer(", ").append(this.getAlignmentKey()).toString());
        sb.append(new StringBuffer(", ").append(this.getPaddingKey()).toString());
        sb.append(new StringBuffer(", cookie ").append(this.getCookieKey()).toString());
        sb.append(new StringBuffer(", inline indentation ").append(this.getInlineIndentation()).toString());
        sb.append(new StringBuffer(", block indentation ").append(this.getBlockIndentation()).toString());
        return sb.toString();
    }

    /**
     * A missing action gives the literal "null"; otherwise the action supplies its own key.
     */
    private String getCookieKey() {
        ComponentAction componentAction = this.getAction();
        return componentAction == null ? "null" : componentAction.getKey();
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    /**
     * Values are stored without any range check.
     */
    public void setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public int getRightPadding() {
        return rightPadding;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }
}
