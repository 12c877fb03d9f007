/*
 * Immutable horizontal rule whose height is rule height plus vertical padding; its width is left
 * to the layout because it reports using all available width.
 */
package org.obtebex.mobile.richcontent.model.descriptor;

import org.obtebex.mobile.rt.persistence.Persistable;

public class HorizontalRuleDescriptor extends GraphicalComponentDescriptor implements Persistable {

	private final double percent;

	private final int ruleHeight;

	public HorizontalRuleDescriptor(HorizontalRuleAttributes attributes) {
		super(attributes);
		this.percent = attributes.getPercent();
		this.ruleHeight = attributes.getRuleHeight();
	}

	/**
	 * true, so callers have to check this before calling getWidth, which always throws.
	 */
	public boolean isUseAllWidth() {
		return true;
	}

	public double getPercent() {
		return this.percent;
	}

	public int getRuleHeight() {
		return this.ruleHeight;
	}

	public int getHeight() {
		// With the defaults: 1 + 4 + 8 = 13.
		return this.getRuleHeight() + this.getTopPadding() + this.getBottomPadding();
	}

	public int getWidth() {
		throw new RuntimeException("Horizontal Rules do not have a specific height.  The useAllWidth flag should be checked before calling this method.");
	}
}
