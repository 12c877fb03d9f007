/*
 * Freezes the layout settings of a ComponentAttributes object into final fields when constructed,
 * so later changes to the attributes do not reach the descriptor. The identifying key is computed
 * once from the attributes and returned unchanged afterwards. Subclasses add their own content,
 * such as image sizes or fonts, on top of these shared padding and alignment values.
 */
package org.obtebex.mobile.richcontent.model.descriptor;

import org.obtebex.mobile.richcontent.model.ComponentAction;
import org.obtebex.mobile.rt.persistence.Persistable;

public abstract class ComponentDescriptor implements Persistable {

    private final ComponentAction action;

    private final double inlineIndentation;

    private final double blockIndentation;

    private final int horizontalAlignment;

    private final int verticalAlignment;

    private final int topPadding;

    private final int rightPadding;

    private final int bottomPadding;

    private final int leftPadding;

    private final String key;

    public ComponentDescriptor(ComponentAttributes attributes) {

        this.action = attributes.getAction();

        this.topPadding = attributes.getTopPadding();
        this.rightPadding = attributes.getRightPadding();
        this.bottomPadding = attributes.getBottomPadding();
        this.leftPadding = attributes.getLeftPadding();

        this.horizontalAlignment = attributes.getHorizontalAlignment();
        this.verticalAlignment = attributes.getVerticalAlignment();

        this.blockIndentation = attributes.getBlockIndentation();
        this.inlineIndentation = attributes.getInlineIndentation();

        // getKey is dispatched on the runtime attributes type, so an ImageAttributes or
        // HorizontalRuleAttributes argument contributes its extra fields to the stored key.
        this.key = attributes.getKey();
    }

    /**
     * Example: top padding 4 and bottom padding 8 give 12.
     */
    public int getPaddingHeight() {
        return this.getTopPadding() + this.getBottomPadding();
    }

    public int getPaddingWidth() {
        return this.getLeftPadding() + this.getRightPadding();
    }

    /**
     * Final so that subclasses cannot replace the key captured at construction.
     */
    public final String getKey() {
        return this.key;
    }

    @Override
    public String toString() {
        // Yields the fully qualified class name, ": ", then the stored key.
        return new StringBuffer(this.getClass().getName()).append(": ").append(this.getKey()).toString();
    }

    public ComponentAction getAction() {
        return action;
    }

    public double getInlineIndentation() {
        return inlineIndentation;
    }

    public double getBlockIndentation() {
        return blockIndentation;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public int getRightPadding() {
        return rightPadding;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public int getLeftPadding() {
        return leftPadding;
    }
}
