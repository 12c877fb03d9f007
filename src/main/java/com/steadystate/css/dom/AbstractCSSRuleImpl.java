/*
 * Forms the base for CSS rule objects and stores a parent style sheet and a parent rule. Both are
 * null unless they are given to the two-argument constructor or set later, and the CSSRule-style
 * getters return them exactly as stored. User data handling is inherited from CSSOMObjectImpl.
 */
package com.steadystate.css.dom;

import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleSheet;

public abstract class AbstractCSSRuleImpl extends CSSOMObjectImpl {

    protected CSSStyleSheetImpl parentStyleSheet = null;

    protected CSSRule parentRule = null;

    public AbstractCSSRuleImpl() {
    }

    public AbstractCSSRuleImpl(final CSSStyleSheetImpl parentStyleSheet, final CSSRule parentRule) {
        this.parentStyleSheet = parentStyleSheet;
        this.parentRule = parentRule;
    }

    /**
     * The value is stored as given, with no check that it agrees with parentRule.
     */
    public void setParentStyleSheet(final CSSStyleSheetImpl parentStyleSheet) {
        this.parentStyleSheet = parentStyleSheet;
    }

    public void setParentRule(final CSSRule parentRule) {
        this.parentRule = parentRule;
    }

    /**
     * @see org.w3c.dom.css.CSSRule#getParentStyleSheet()
     */
    public CSSStyleSheet getParentStyleSheet() {
        // Widened to the CSSStyleSheet interface; callers needing implementation methods must
        // cast.
        return parentStyleSheet;
    }

    /**
     * @see org.w3c.dom.css.CSSRule#getParentRule()
     */
    public CSSRule getParentRule() {
        return parentRule;
    }

}
