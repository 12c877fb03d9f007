/*
 * Attributes for a horizontal rule: 75% width fraction, rule height 1, and padding of 4 above and
 * 8 below with none at the sides by default.
 */
package org.obtebex.mobile.richcontent.model.descriptor;

public class HorizontalRuleAttributes extends GraphicalComponentAttributes {

	private double percent = 0.75;

	private int ruleHeight = 1;

	public HorizontalRuleAttributes() {
		this.setTopPadding(4);
		this.setRightPadding(0);
		this.setBottomPadding(8);
		this.setLeftPadding(0);
	}

	public HorizontalRuleAttributes(double percent) {
		// this() runs first so the padding defaults are set before the given percent replaces
		// 0.75.
		this();
		this.setPercent(percent);
	}

	public double getPercent() {
		return this.percent;
	}

	/**
	 * Puts percent and rule height before the base key, so rules that differ only in these values
	 * still get distinct keys.
	 */
	public String getKey() {
		StringBuffer sb = new StringBuffer();
		sb.append("horizontalRule: ");
		sb.append(new StringBuffer("percent ").append(this.getPercent()).toString());
		sb.append(new StringBuffer(", ruleHeight ").append(this.getRuleHeight()).toString());
		sb.append(new StringBuffer(", ").append(super.getKey()).toString());
		return sb.toString();
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public int getRuleHeight() {
		return this.ruleHeight;
	}

	public void setRuleHeight(int ruleHeight) {
		this.ruleHeight = ruleHeight;
	}
}
