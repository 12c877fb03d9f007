/*
 * Parses style sheets with the cssparser library into maps from element name to the style rules
 * that name it, and turns one element's property map into a CSSFormat holding bit flags, margins,
 * list style, size and text to emit before and after the element. The parseCSS overloads all lead
 * into the InputSource form, which fills the static styleCache keyed by href, so a sheet with a
 * known href is parsed once for every instance until resetStyleCache runs.
 * getPropertiesForStyleDeclaration and getRulesForDeclaration build the sorted property maps that
 * convertCSSPropertyToFormat reads, and that method takes the parent's CSSFormat so inline flags
 * carry down to children while block-level flags do not. The handle* helpers turn lengths in em,
 * px, pt, percent, mm, ex or in into spaces, size values or blank-line counts through stepCount
 * and spaces. The class is also the parser's error handler, so parse problems are logged rather
 * than thrown.
 */
package com.alnenex.java.epub2pml.parser;

import com.alnenex.java.epub2pml.handler.ImageHandler;
import com.alnenex.java.epub2pml.model.EPUBFile;
import com.steadystate.css.dom.CSSStyleRuleImpl;
import com.steadystate.css.dom.CSSValueImpl;
import com.steadystate.css.parser.CSSOMParser;
import com.steadystate.css.parser.SACParserCSS2;
import com.steadystate.css.parser.selectors.PseudoClassConditionImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.ErrorHandler;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;
import org.w3c.css.sac.SiblingSelector;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.CSSValue;

/**
 * CSS file parsing class using cssparser library.
 * 
 */
public class CSSParser implements ErrorHandler {

    private static Logger logger = Logger.getLogger("com.alnenex.java.epub2pml");

    // Constants representing the switches being enabled based on the HTML
    // property.
    public static final int BOLD = 0x0001;
    public static final int CENTERED = 0x0002;
    public static final int ITALIC = 0x0004;
    public static final int LARGEFONT = 0x0008;
    public static final int NORMALFONT = 0x0010;
    public static final int OVERSTRIKE = 0x0020;
    public static final int RIGHTALIGN = 0x0040;
    public static final int SMALLCAPS = 0x0080;
    public static final int SMALLFONT = 0x0100;
    public static final int SUBSCRIPT = 0x0200;
    public static final int SUPERSCRIPT = 0x0400;
    public static final int UNDERLINE = 0x0800;
    public static final int LEFTALIGN = 0x1000;
    public static final int BREAKBEFORE = 0x2000;
    public static final int BREAKAFTER = 0x4000;
    /**
     * INBLOCK, INORDEREDLIST, LISTITEM, HIDDEN and BLOCKQUOTE, along with BREAKBEFORE and
     * BREAKAFTER, are the bits convertCSSPropertyToFormat strips when it inherits a parent's
     * format; every other bit, including LEFTMARGIN and INTABLEROW, passes down to children.
     */
    public static final int INBLOCK = 0x8000;
    public static final int INORDEREDLIST = 0x10000;
    public static final int LISTITEM = 0x20000;
    public static final int HIDDEN = 0x40000;
    public static final int BLOCKQUOTE = 0x80000;
    public static final int LEFTMARGIN = 0x100000;
    public static final int INTABLEROW = 0x200000;

    /**
     * These codes are single bits, but convertCSSPropertyToFormat assigns listStyle rather than
     * OR-ing into it, so a format it builds holds at most one code: whichever list-style property
     * it read last. A value of 0 means no list style was given.
     */
    public static final int LIST_STYLE_NONE = 0x0001;
    public static final int LIST_STYLE_DISC = 0x0002;
    public static final int LIST_STYLE_DECIMAL = 0x0004;
    public static final int LIST_STYLE_DEC_LEAD_0 = 0x0008;
    public static final int LIST_STYLE_LO_ROMAN = 0x0010;
    public static final int LIST_STYLE_UP_ROMAN = 0x0020;
    public static final int LIST_STYLE_LO_ALPHA = 0x0040;
    public static final int LIST_STYLE_UP_ALPHA = 0x0080;
    public static final int LIST_STYLE_CIRCLE = 0x0100;
    public static final int LIST_STYLE_SQUARE = 0x0200;

    // an indent never exceeds a full 400 pixel page at one space per two pixels
    private static final int MAX_INDENT_SPACES = 200;

    /**
     * Static and shared by all instances: keys are stylesheet hrefs plus the "_default" entry used
     * for the bundled sheet, and values are element-name to rule-list maps. resetStyleCache swaps
     * in a new map rather than clearing this one.
     */
    private static Map<String, Map<String, Vector<CSSRule>>> styleCache = new HashMap<String, Map<String, Vector<CSSRule>>>();

    private EPUBFile file = null;
    private String path = null;
    private ImageHandler imageHandler = null;
    /**
     * Per-instance cache from a background-image string to the PML the image handler returned for
     * it. A repeated image reuses the first result, whatever width and height are in effect at the
     * later use.
     */
    private Map<String, String> imageMap = new HashMap<String, String>();
    // The SAC parser is handed in: the no-argument form has sac's ParserFactory load it by name,
    // which under a host whose class loaders split the two libraries (Robolectric) gives a parser
    // that drops this package's document handler and returns no style sheet.
    CSSOMParser parser = new CSSOMParser(new SACParserCSS2());

    /**
     * Stream for the bundled /html.css. It is read only when getHTMLDefaultCSS misses the
     * "_default" cache entry.
     */
    private InputStream defaultStyleSheet;

    /**
     * file and path are stored only so they can be passed to the image handler when a
     * background-image is converted. defaultStyleSheet is always null in a fresh instance, so
     * every construction opens the classpath resource; getResourceAsStream returns null when the
     * resource is absent.
     */
    public CSSParser(EPUBFile file, String path, ImageHandler imageHandler) {
        super();
        this.file = file;
        this.path = path;
        this.imageHandler = imageHandler;

        if (defaultStyleSheet == null) {
            defaultStyleSheet = getClass().getResourceAsStream("/html.css");
        }
    }

    public EPUBFile getFile() {
        return file;
    }

    public void setFile(EPUBFile file) {
        this.file = file;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ImageHandler getImageHandler() {
        return imageHandler;
    }

    public void setImageHandler(ImageHandler imageHandler) {
        this.imageHandler = imageHandler;
    }

    /**
     * Finds the element name of a selector's subject by recursing through compound selectors.
     * "p.note" gives "p" through the conditional selector's simple selector. "div > p" and "div p"
     * give "p", because getSimpleSelector on a descendant or child selector returns the right-hand
     * part. "h1 + p" gives "p" through getSiblingSelector. Any other selector type yields null,
     * which parseCSS files under "*".
     */
    private String getElementName(Selector selector) {

        String name = null;

        if (selector.getSelectorType() == Selector.SAC_ELEMENT_NODE_SELECTOR || selector.getSelectorType() == Selector.SAC_PSEUDO_ELEMENT_SELECTOR) {
            ElementSelector elSel = (ElementSelector) selector;

            name = elSel.getLocalName();
        }
        else if (selector.getSelectorType() == Selector.SAC_CONDITIONAL_SELECTOR) {

            ConditionalSelector condSel = (ConditionalSelector) selector;

            name = getElementName(condSel.getSimpleSelector());
        }
        else if (selector.getSelectorType() == Selector.SAC_DESCENDANT_SELECTOR || selector.getSelectorType() == Selector.SAC_CHILD_SELECTOR) {
            DescendantSelector descSel = (DescendantSelector) selector;

            name = getElementName(descSel.getSimpleSelector());
        }
        else if (selector.getSelectorType() == Selector.SAC_DIRECT_ADJACENT_SELECTOR) {
            SiblingSelector siblingSel = (SiblingSelector) selector;

            name = getElementName(siblingSel.getSiblingSelector());
        }

        return name;
    }

    /**
     * Parses the given CSS string and places the rules into a searchable map of
     * element->styles
     * 
     * @param href
     *            refernce to the stylesheet in terms of href
     * @param in
     *            CSS input source
     * @return Map with elements as keys and the associated style rules as
     *         values
     * @throws Exception
     */
    public Map<String, Vector<CSSRule>> parseCSS(String href, InputSource in) throws Exception {
        // The cache is consulted only for a non-null href. A null href always reparses, and its
        // result is never stored.
        if (href == null || styleCache.get(href) == null) {
            Map<String, Vector<CSSRule>> styleMap = new TreeMap<String, Vector<CSSRule>>();

            // The handler is set again before each parse so that the library's messages reach the
            // error, warning and fatalError methods of this instance.
            parser.setErrorHandler(this);

            CSSStyleSheet stylesheet = parser.parseStyleSheet(in, null, null);

            CSSRuleList ruleList = stylesheet.getCssRules();

            for (int i = 0; i < ruleList.getLength(); i++) {

                // Only plain style rules are indexed. Other top-level rule types, such as @media
                // or @import blocks, are skipped together with any rules nested inside them.
                if (stylesheet.getCssRules().item(i) instanceof CSSStyleRuleImpl) {
                    CSSStyleRuleImpl rule = (CSSStyleRuleImpl) stylesheet.getCssRules().item(i);

                    SelectorList selectors = rule.getSelectors();

                    // A rule is filed once per selector: "h1, h2 { ... }" goes into both the "h1"
                    // and "h2" lists. If two of its selectors share an element name, the same rule
                    // appears twice in that list. Within each list, rules keep their order in the
                    // sheet.
                    for (int j = 0; j < selectors.getLength(); j++) {
                        Selector selector = selectors.item(j);

                        String name = getElementName(selector);

                        if (name == null) {
                            name = "*";
                        }

                        Vector<CSSRule> rules = styleMap.get(name);

                        if (rules == null) {
                            rules = new Vector<CSSRule>();
                        }

                        rules.add(rule);

                        styleMap.put(name, rules);
                    }
                }
            }

            // The map is stored only after the whole sheet has been indexed, so a parse that
            // throws leaves no cache entry for the href.
            if (href != null) {
                styleCache.put(href, styleMap);
            }

            return styleMap;
        }
        else {
            return styleCache.get(href);
        }
    }

    /**
     * Each property is read in the map's iteration order. Several branches set, clear or overwrite
     * the same state, so that order decides which property wins. The sorted maps built by
     * getPropertiesForStyleDeclaration give alphabetical order. pre grows by appending and post by
     * prepending, so markup added later nests inside markup added earlier.
     */
    public CSSFormat convertCSSPropertyToFormat(Map<String, CSSValue> properties, CSSFormat parentFormat) {
        String pre = "";
        int format = 0;

        // do not remove all formatting
        if (parentFormat != null) {
            // Example: a parent holding BOLD|INBLOCK|BREAKBEFORE gives the child a starting format
            // of just BOLD. Breaks, block, list, hidden and blockquote state must be set again by
            // the child's own properties.
            format = parentFormat.getFormat() & (~BREAKBEFORE) & (~BREAKAFTER) & (~INBLOCK) & (~INORDEREDLIST) & (~LISTITEM) & (~HIDDEN) & (~BLOCKQUOTE);
        }

        String post = "";
        boolean hasTopMargin = false;
        boolean hasBottomMargin = false;
        int listStyle = 0;
        int leftMargin = 0;
        int topMargin = 0;
        int bottomMargin = 0;
        int width = 0;
        int height = 0;

        for (String property : properties.keySet()) {

            // Listed properties are skipped before any logging, so they never produce an
            // "Unsupported Property" warning. Because startsWith is used, related names such as
            // "border-left-width", "table-layout" and "caption-side" are skipped as well.
            if (property.startsWith("border-left") || property.startsWith("border-right") || property.startsWith("border-spacing")
                            || property.startsWith("border-collapse") || property.startsWith("line-height") || property.startsWith("table")
                            || property.startsWith("caption") || "word-spacing".equalsIgnoreCase(property) || "letter-spacing".equalsIgnoreCase(property)
                            || "page-break-inside".equalsIgnoreCase(property) || "background-color".equalsIgnoreCase(property)
                            || "background-repeat".equalsIgnoreCase(property) || "background-position".equalsIgnoreCase(property)
                            || "cursor".equalsIgnoreCase(property) || "color".equalsIgnoreCase(property) || "widows".equalsIgnoreCase(property)
                            || "orphans".equalsIgnoreCase(property) || "font-family".equalsIgnoreCase(property) || "position".equalsIgnoreCase(property)
                            || "white-space".equalsIgnoreCase(property) || "clear".equalsIgnoreCase(property)
                            || "background".equalsIgnoreCase(property) ) {
                continue;
            }

            boolean unsupported = false;

            // The cast relies on the property values being cssparser's CSSValueImpl, which is what
            // the parser's declarations return.
            CSSValueImpl value = (CSSValueImpl) properties.get(property);

            // "padding-left" becomes "margin-left" (substring(7) is "-left") and a bare "padding"
            // becomes "margin". Padding is therefore added to, or competes with, the matching
            // margin.
            if (property.startsWith("padding")) {
                property = "margin" + property.substring(7);
            }

            // Bare "top" and "bottom" properties are treated as vertical margins.
            if (property.equals("top")) {
                property = "margin-top";
            }
            else if (property.equals("bottom")) {
                property = "margin-bottom";
            }

            // Misspelled names are mended only outside embedded mode. For example, "font-weigth"
            // becomes "font-weight" and "margint-top" becomes "margin-top"; this runs after the
            // padding rename, so it also fixes renamed names.
            if (!EPUBFile.embeddedMode) {
                property = property.replaceAll("weigth", "weight");
                property = property.replaceAll("margint", "margin");
                property = property.replaceAll("matgin", "margin");
            }

            // The first and last characters, the quotes, are dropped, and each CSS "\A" escape
            // becomes a newline. For example, the text "* \A" in quotes yields "* " followed by a
            // newline. The value's text must include both quotes. The "before:" and "after:"
            // prefixes come from getPropertiesForStyleDeclaration for a pseudo-class selector.
            if ("pml-start".equals(property) || ("before:content".equalsIgnoreCase(property))) {
                pre += value.getCssText().substring(1, value.getCssText().length() - 1).replaceAll("\\\\A", "\n");
            }
            else if ("pml-end".equals(property) || ("after:content".equalsIgnoreCase(property))) {
                post = value.getCssText().substring(1, value.getCssText().length() - 1).replaceAll("\\\\A", "\n") + post;
            }
            else if ("page-break-before".equals(property)) {

                // Only "always" and "avoid" are understood. Values such as "auto" leave the bit as
                // it is and are reported as unsupported.
                if ("always".equalsIgnoreCase(value.getCssText())) {
                    format |= BREAKBEFORE;
                }
                else if ("avoid".equalsIgnoreCase(value.getCssText())) {
                    format &= (~BREAKBEFORE);
                }
                else {
                    unsupported = true;
                }
            }
            else if ("page-break-after".equals(property)) {

                if ("always".equalsIgnoreCase(value.getCssText())) {
                    format |= BREAKAFTER;
                }
                else if ("avoid".equalsIgnoreCase(value.getCssText())) {
                    format &= (~BREAKAFTER);
                }
                else {
                    unsupported = true;
                }
            }
            else if ("font-size".equalsIgnoreCase(property)) {

                // Keyword sizes fall into three buckets. Each set*Font helper clears the other two
                // size bits, so exactly one size bit remains afterwards.
                if ("small".equalsIgnoreCase(value.getCssText()) || "x-small".equalsIgnoreCase(value.getCssText())) {
                    format = setSmallFont(format);
                }
                else if ("xx-small".equalsIgnoreCase(value.getCssText())) {
                    format = setSmallFont(format);
                }
                else if ("smaller".equalsIgnoreCase(value.getCssText())) {
                    format = setSmallFont(format);
                }
                else if ("medium".equalsIgnoreCase(value.getCssText())) {
                    format = setNormalFont(format);
                }
                else if ("large".equalsIgnoreCase(value.getCssText())) {
                    format = setLargeFont(format);
                }
                else if ("x-large".equalsIgnoreCase(value.getCssText())) {
                    format = setLargeFont(format);
                }
                else if ("xx-large".equalsIgnoreCase(value.getCssText())) {
                    format = setLargeFont(format);
                }
                else if ("larger".equalsIgnoreCase(value.getCssText())) {
                    format = setLargeFont(format);
                }
                else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_EMS) {

                    // Examples: 0.8em is small, 1.2em is normal and 2em is large. Exactly 1.0em
                    // and exactly 1.5em match no branch, so the size inherited from the parent is
                    // kept.
                    float emval = value.getFloatValue(CSSPrimitiveValue.CSS_EMS);

                    if (emval < 1) {
                        format = setSmallFont(format);
                    }
                    else if (emval > 1 && emval < 1.5) {
                        format = setNormalFont(format);
                    }
                    else if (emval > 1.5) {
                        format = setLargeFont(format);
                    }
                }
                else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE) {

                    // The three percentage ranges leave no gaps. For example, 85% is small, 100%
                    // is normal and 120% is large.
                    float pctvalue = value.getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE);

                    if (pctvalue < 90) {
                        format = setSmallFont(format);
                    }
                    else if (pctvalue >= 90 && pctvalue <= 100) {
                        format = setNormalFont(format);
                    }
                    else if (pctvalue > 100) {
                        format = setLargeFont(format);
                    }
                }
                else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PX) {

                    float pxvalue = value.getFloatValue(CSSPrimitiveValue.CSS_PX);

                    // 10px to 16px counts as normal text
                    if (pxvalue < 10) {
                        format = setSmallFont(format);
                    }
                    else if (pxvalue >= 10 && pxvalue <= 16) {
                        format = setNormalFont(format);
                    }
                    else if (pxvalue > 16) {
                        format = setLargeFont(format);
                    }
                }
            }
            else if ("font-style".equalsIgnoreCase(property)) {
                // "bold" is also accepted as a font-style and sets BOLD. "roman" changes nothing
                // and is not logged.
                if ("normal".equalsIgnoreCase(value.getCssText()) || "regular".equalsIgnoreCase(value.getCssText())) {
                    format &= (~ITALIC);
                }
                else if ("italic".equalsIgnoreCase(value.getCssText()) || "oblique".equalsIgnoreCase(value.getCssText())) {
                    format |= ITALIC;
                }
                else if ("roman".equalsIgnoreCase(value.getCssText())) {
                    // ROMAN IS ALREADY DEFAULT
                }
                else if ("bold".equalsIgnoreCase(value.getCssText())) {
                    format |= BOLD;
                }
                else {
                    unsupported = true;
                }
            }
            else if ("font-variant".equalsIgnoreCase(property)) {
                if ("normal".equalsIgnoreCase(value.getCssText())) {
                    format &= (~SMALLCAPS);
                }
                else if ("small-caps".equalsIgnoreCase(value.getCssText())) {
                    format |= SMALLCAPS;
                }
                else {
                    unsupported = true;
                }
            }
            else if ("text-transform".equalsIgnoreCase(property)) {
                if ("uppercase".equalsIgnoreCase(value.getCssText())) {
                    format &= (~SMALLCAPS);
                }
                else {
                    unsupported = true;
                }
            }
            else if ("border-bottom".equalsIgnoreCase(property) || "border-top".equalsIgnoreCase(property)) {
                // For a two-part value such as "1px solid", only the first part is read. Only a
                // pixel width above zero emits the rule tag: a top border appends it to pre, and a
                // bottom border prepends it to post. Other units emit nothing and log nothing.
                if (value.getLength() == 2) {
                    value = (CSSValueImpl) value.item(0);
                }
                if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PX) {
                    if (value.getFloatValue(CSSPrimitiveValue.CSS_PX) > 0) {
                        if (property.endsWith("bottom")) {
                            post = "\\w=\"50%\"" + post;
                        }
                        else if (property.endsWith("top")) {
                            pre += "\\w=\"50%\"";
                        }
                    }
                }
            }
            else if ("border-style".equalsIgnoreCase(property)) {
                // Any border-style other than "none" puts the tag both before and after the
                // element.
                if (!"none".equalsIgnoreCase(value.getCssText())) {
                    post = "\\w=\"50%\"" + post;
                    pre += "\\w=\"50%\"";
                }
            }
            else if ("border".equalsIgnoreCase(property)) {
                // The whole shorthand text is searched. "1px solid black" adds the tag on both
                // sides, while any value containing "none" adds nothing.
                if (value.getCssText().indexOf("none") == -1) {
                    post = "\\w=\"50%\"" + post;
                    pre += "\\w=\"50%\"";
                }
            }

            else if ("border-width".equalsIgnoreCase(property)) {
                if (value.getLength() == 1 || value.getLength() == 2) {
                    value = (CSSValueImpl) value.item(0);
                    if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PX) {
                        if (value.getFloatValue(CSSPrimitiveValue.CSS_PX) > 0) {
                            if (property.endsWith("bottom")) {
                                post = "\\w=\"50%\"" + post;
                            }
                            else if (property.endsWith("top")) {
                                pre += "\\w=\"50%\"";
                            }
                        }
                    }
                }
                else if (value.getLength() == 3 || value.getLength() == 4) {

                    CSSValueImpl topValue = (CSSValueImpl) value.item(0);

                    if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PX) {
                        if (topValue.getFloatValue(CSSPrimitiveValue.CSS_PX) > 0) {
                            pre += "\\w=\"50%\"";
                        }
                    }

                    CSSValueImpl botValue = (CSSValueImpl) value.item(2);

                    if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PX) {
                        if (botValue.getFloatValue(CSSPrimitiveValue.CSS_PX) > 0) {
                            post = "\\w=\"50%\"" + post;
                        }
                    }
                }
            }
            else if ("font-weight".equalsIgnoreCase(property)) {
                // Only keywords are recognised. Numeric weights such as 700 are reported as
                // unsupported and leave the bold bit unchanged.
                if ("bold".equalsIgnoreCase(value.getCssText()) || "bolder".equalsIgnoreCase(value.getCssText())) {
                    format |= BOLD;
                }
                else if ("normal".equalsIgnoreCase(value.getCssText()) || "medium".equalsIgnoreCase(value.getCssText())) {
                    format &= (~BOLD);
                }
                else {
                    unsupported = true;
                }
            }
            else if ("display".equalsIgnoreCase(property)) {
                // "none" sets HIDDEN, and "inline" clears INBLOCK and LISTITEM. Other values, such
                // as "inline-block" or "table", are logged as unsupported.
                if ("block".equalsIgnoreCase(value.getCssText())) {
                    format |= INBLOCK;
                }
                else if ("list-item".equalsIgnoreCase(value.getCssText())) {
                    format |= LISTITEM;
                }
                else if ("inline".equalsIgnoreCase(value.getCssText())) {
                    format &= (~INBLOCK) & (~LISTITEM);
                }
                else if ("none".equalsIgnoreCase(value.getCssText())) {
                    format |= HIDDEN;
                }
                else {
                    unsupported = true;
                }
            }
            else if ("ereader".equalsIgnoreCase(property)) {
                // Only "in-table-row" has an effect. Any other value of this property is ignored
                // without a warning.
                if ("in-table-row".equalsIgnoreCase(value.getCssText())) {
                    format |= INTABLEROW;
                }
            }
            else if ("text-indent".equalsIgnoreCase(property)) {
                // The indent becomes leading spaces appended to pre; handleIndent shows the
                // conversion for each unit.
                pre += handleIndent(value);
            }
            else if ("text-align".equalsIgnoreCase(property) || "float".equalsIgnoreCase(property)) {
                // "float" shares the text-align mapping, so "float: right" sets RIGHTALIGN.
                // Alignment bits are only ever OR-ed in and are not stripped from the parent, so
                // several can be set at once. For example, an inherited CENTERED plus "text-align:
                // left" gives CENTERED|LEFTALIGN.
                if ("center".equalsIgnoreCase(value.getCssText())) {
                    format |= CENTERED;
                }
                else if ("left".equalsIgnoreCase(value.getCssText())) {
                    format |= LEFTALIGN;
                }
                else if ("right".equalsIgnoreCase(value.getCssText())) {
                    format |= RIGHTALIGN;
                }
                else if ("justify".equalsIgnoreCase(value.getCssText()) || "justfy".equalsIgnoreCase(value.getCssText())) {
                    format |= LEFTALIGN;
                }
                else {
                    unsupported = true;
                }
            }
            else if ("vertical-align".equalsIgnoreCase(property)) {
                if ("sup".equalsIgnoreCase(value.getCssText()) || "super".equalsIgnoreCase(value.getCssText())) {
                    format |= SUPERSCRIPT;
                }
                else if ("sub".equalsIgnoreCase(value.getCssText())) {
                    format |= SUBSCRIPT;
                }
                else {
                    unsupported = true;
                }
            }
            else if ("text-decoration".equalsIgnoreCase(property)) {
                // For a multi-part value such as "underline line-through", only the first part is
                // read. "overline" is accepted without any effect.
                if (value.getLength() > 1) {
                    value = (CSSValueImpl) value.item(0);
                }
                if ("none".equalsIgnoreCase(value.getCssText())) {
                    format &= (~UNDERLINE);
                    format &= (~OVERSTRIKE);
                }
                else if ("underline".equalsIgnoreCase(value.getCssText())) {
                    format |= UNDERLINE;
                }
                else if ("line-through".equalsIgnoreCase(value.getCssText())) {
                    format |= OVERSTRIKE;
                }
                else if ("overline".equalsIgnoreCase(value.getCssText())) {
                    // IGNORE THIS
                }
                else if ("inherit".equalsIgnoreCase(value.getCssText())) {
                    // "inherit" copies only the parent's UNDERLINE and OVERSTRIKE bits.
                    if (parentFormat != null) {
                        format |= parentFormat.getFormat() & UNDERLINE;
                        format |= parentFormat.getFormat() & OVERSTRIKE;
                    }
                }
                else {
                    unsupported = true;
                }
            }
            else if ("vertical-align".equalsIgnoreCase(property)) {
                if ("super".equalsIgnoreCase(value.getCssText()) || "top".equalsIgnoreCase(value.getCssText()) || "text-top".equalsIgnoreCase(value.getCssText())) {
                    format |= SUPERSCRIPT;
                }
                else if ("sub".equalsIgnoreCase(value.getCssText()) || "bottom".equalsIgnoreCase(value.getCssText())
                                || "text-bottom".equalsIgnoreCase(value.getCssText())) {
                    format |= SUBSCRIPT;
                }
                else {
                    unsupported = true;
                }
            }
            else if ("margin-top".equalsIgnoreCase(property)) {
                // Only the first top-margin source read is counted. With sorted keys, "margin"
                // comes before "margin-top", and "margin-top" comes before "padding-top" (already
                // renamed to "margin-top"'s branch), so the shorthand wins over the longhand.
                // Setting hasTopMargin also records a margin of zero: "margin-top: 0" gives
                // hasTopMargin true with topMargin 0.
                if (!hasTopMargin) {
                    hasTopMargin = true;
                    topMargin += (handleMarginTopOrBottom(value));
                }
            }
            else if ("margin-bottom".equalsIgnoreCase(property)) {
                if (!hasBottomMargin) {
                    hasBottomMargin = true;
                    bottomMargin += (handleMarginTopOrBottom(value));
                }
            }
            else if ("margin-left".equalsIgnoreCase(property)) {
                // Left margins add up rather than overwrite. For example, "margin-left: 2em" plus
                // "padding-left: 40px" gives 3 + 5 = 8.
                leftMargin += handleMarginLeft(value);
            }
            else if ("margin-right".equalsIgnoreCase(property)) {
                // Any positive em value adds one space in front of post. The right margin has no
                // other effect.
                if (value.getFloatValue(CSSPrimitiveValue.CSS_EMS) > 0) {
                    post = " " + post;
                }
            }
            else if ("margin".equalsIgnoreCase(property)) {
                // The shorthand ignores the has*Margin guards and adds to whatever has already
                // accumulated. One value is used for all sides. Two values give top and bottom
                // from the first and left from the second. Three give top, horizontal and bottom.
                // Four give top, right (ignored), bottom and left. Trace for "1em 0 2em 3em": top
                // is 1 + ceil(1/2) = 2, bottom is 1 + ceil(2/2) = 2, and left is (int)(3/64*100) =
                // 4.
                if (value.getLength() == 1) {
                    hasTopMargin = true;
                    hasBottomMargin = true;
                    topMargin += (handleMarginTopOrBottom((CSSValueImpl) value.item(0)));
                    leftMargin += (handleMarginLeft((CSSValueImpl) value.item(0)));
                    bottomMargin += (handleMarginTopOrBottom((CSSValueImpl) value.item(0)));
                }
                else if (value.getLength() == 2) {
                    hasTopMargin = true;
                    hasBottomMargin = true;
                    topMargin += (handleMarginTopOrBottom((CSSValueImpl) value.item(0)));
                    bottomMargin += (handleMarginTopOrBottom((CSSValueImpl) value.item(0)));
                    leftMargin += (handleMarginLeft((CSSValueImpl) value.item(1)));
                }
                else if (value.getLength() == 3) {
                    hasTopMargin = true;
                    hasBottomMargin = true;
                    topMargin += (handleMarginTopOrBottom((CSSValueImpl) value.item(0)));
                    leftMargin += (handleMarginLeft((CSSValueImpl) value.item(1)));
                    bottomMargin += (handleMarginTopOrBottom((CSSValueImpl) value.item(2)));
                }
                else if (value.getLength() == 4) {
                    hasTopMargin = true;
                    hasBottomMargin = true;
                    topMargin += (handleMarginTopOrBottom((CSSValueImpl) value.item(0)));
                    bottomMargin += (handleMarginTopOrBottom((CSSValueImpl) value.item(2)));
                    leftMargin += (handleMarginLeft((CSSValueImpl) value.item(3)));
                }
            }
            else if (property.startsWith("list-style")) {

                // Every "list-style*" property lands here. For a multi-part value such as "square
                // inside", only the first part is read, and the last such property read decides
                // listStyle.
                String val = value.getCssText();

                if (value.getLength() > 1) {
                    val = value.item(0).getCssText();
                }

                if ("none".equalsIgnoreCase(val)) {
                    listStyle = LIST_STYLE_NONE;
                }
                else if ("disc".equalsIgnoreCase(val)) {
                    listStyle = LIST_STYLE_DISC;
                }
                else if ("circle".equalsIgnoreCase(val)) {
                    listStyle = LIST_STYLE_CIRCLE;
                }
                else if ("square".equalsIgnoreCase(val)) {
                    listStyle = LIST_STYLE_SQUARE;
                }
                else if ("decimal".equalsIgnoreCase(val)) {
                    listStyle = LIST_STYLE_DECIMAL;
                }
                else if ("decimal-leading-zero".equalsIgnoreCase(val)) {
                    listStyle = LIST_STYLE_DEC_LEAD_0;
                }
                else if ("lower-roman".equalsIgnoreCase(val)) {
                    listStyle = LIST_STYLE_LO_ROMAN;
                }
                else if ("upper-roman".equalsIgnoreCase(val)) {
                    listStyle = LIST_STYLE_UP_ROMAN;
                }
                else if ("lower-alpha".equalsIgnoreCase(val) || "lower-latin".equalsIgnoreCase(val)) {
                    listStyle = LIST_STYLE_LO_ALPHA;
                }
                else if ("upper-alpha".equalsIgnoreCase(val) || "upper-latin".equalsIgnoreCase(val)) {
                    listStyle = LIST_STYLE_UP_ALPHA;
                }
                else {
                    unsupported = true;
                }
            }
            else if (property.startsWith("width") || property.startsWith("height")) {

                // "auto" leaves the size at 0. The first letter tells width from height.
                if (!value.getCssText().equals("auto")) {
                    int size = handleWidthOrHeight(value);

                    if (property.charAt(0) == 'w') {
                        width = size;
                    }
                    else {
                        height = size;
                    }
                }
            }
            else if ("background-image".equalsIgnoreCase(property)) {
                // The image string is handed to the image handler together with the width and
                // height set by properties read before this one. The resulting PML is appended to
                // pre and kept in imageMap for later reuse.
                String image = value.getStringValue();

                if (imageMap.containsKey(image)) {
                    pre += imageMap.get(image);
                }
                else {
                    if (imageHandler != null) {
                        try {
                            String imgdata = imageHandler.getPMLForImageTag(image, null, null, false, file, path, width, height);

                            pre += imgdata;

                            imageMap.put(image, imgdata);

                        }
                        catch (IOException e) {
                            logger.log(Level.SEVERE, "No image handler set!");
                            e.printStackTrace();
                        }
                    }
                    else {
                        logger.log(Level.SEVERE, "No image handler set!");
                    }
                }
            }
            else {
                unsupported = true;
            }

            // In embedded mode, unsupported properties pass silently.
            if (unsupported && !EPUBFile.embeddedMode) {
                logger.log(Level.WARNING, "Unsupported Property: " + property + " value: " + value.getCssText());
            }
        }

        // The three-argument constructor sets pre, format and post; the setters then fill in the
        // margin, list and size fields.
        CSSFormat cssformat = new CSSFormat(pre, format, post);
        cssformat.setHasBottomMargin(hasBottomMargin);
        cssformat.setHasTopMargin(hasTopMargin);
        cssformat.setLeftMargin(leftMargin);
        cssformat.setListStyle(listStyle);
        cssformat.setWidth(width);
        cssformat.setHeight(height);
        cssformat.setBottomMargin(bottomMargin);
        cssformat.setTopMargin(topMargin);

        return cssformat;
    }

    /**
     * setLargeFont, setNormalFont and setSmallFont each leave exactly one of LARGEFONT, NORMALFONT
     * and SMALLFONT set, and leave all other bits untouched.
     */
    private int setLargeFont(int format) {
        format &= ~NORMALFONT;
        format &= ~SMALLFONT;
        format |= LARGEFONT;
        return format;
    }

    private int setNormalFont(int format) {
        format |= NORMALFONT;
        format &= ~SMALLFONT;
        format &= ~LARGEFONT;
        return format;
    }

    private int setSmallFont(int format) {
        format |= SMALLFONT;
        format &= ~NORMALFONT;
        format &= ~LARGEFONT;
        return format;
    }

    /**
     * Counts how many started steps of the given size fit in limit, which is ceil(limit / step).
     * For example, (5, 2) gives 3 and (0.1, 2) gives 1. Zero, negative and NaN limits give 0,
     * because the test is written as !(limit > 0). Infinite or huge quotients are capped at
     * Integer.MAX_VALUE before the cast.
     */
    private static int stepCount(double limit, int step) {
        if (!(limit > 0)) {
            return 0;
        }
        return (int) Math.min(Math.ceil(limit / step), Integer.MAX_VALUE);
    }

    /**
     * The count is clamped to the range 0 to MAX_INDENT_SPACES, so a request for 350 spaces yields
     * 200 and a negative request yields "".
     */
    private static String spaces(long count) {
        int length = (int) Math.min(Math.max(count, 0), MAX_INDENT_SPACES);
        char[] chars = new char[length];
        Arrays.fill(chars, ' ');
        return new String(chars);
    }

    /**
     * Returns a size in pixels for width or height, or 0 when the unit is unknown or reading the
     * value throws. Unitless numbers and unknown types are read as ems.
     */
    private int handleWidthOrHeight(CSSValueImpl value) {

        int output = 0;

        if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_EMS || value.getPrimitiveType() == CSSPrimitiveValue.CSS_UNKNOWN
                        || value.getPrimitiveType() == CSSPrimitiveValue.CSS_NUMBER) {

            float emval = 0;
            try {
                emval = value.getFloatValue(CSSPrimitiveValue.CSS_EMS);

                // Ten pixels per started em: 2.5em gives ceil(2.5) = 3, so 30. The long multiply
                // followed by min keeps very large em values from overflowing int.
                output = (int) Math.min(10L * stepCount(emval, 1), Integer.MAX_VALUE);
            }
            catch (Exception e) {
            }
        }
        else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PX) {
            try {
                // Pixels are truncated, so 120.7px gives 120.
                output = (int) value.getFloatValue(CSSPrimitiveValue.CSS_PX);
            }
            catch (Exception e) {
            }
        }
        else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE) {
            try {
                float pctvalue = value.getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE);

                // assume pages are 400 pixels high
                output = (int) (pctvalue * .01 * 400);
            }
            catch (Exception e) {
            }
        }
        else {
            logger.log(Level.WARNING, "Unknown primitivate type: " + value.getPrimitiveType());
        }

        return output;
    }

    /**
     * Returns the indent as a string of spaces, always capped by spaces at MAX_INDENT_SPACES. It
     * returns "" for non-positive values, for failed reads and for unknown units.
     */
    private String handleIndent(CSSValueImpl value) {
        String output = "";

        if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_EMS || value.getPrimitiveType() == CSSPrimitiveValue.CSS_UNKNOWN
                        || value.getPrimitiveType() == CSSPrimitiveValue.CSS_NUMBER) {

            float emval = 0;
            try {
                emval = value.getFloatValue(CSSPrimitiveValue.CSS_EMS);

                // Four spaces per started em: 1.5em gives ceil(1.5) = 2, so 8 spaces.
                output = spaces(4L * stepCount(emval, 1));
            }
            catch (Exception e) {
            }
        }
        else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PX || value.getPrimitiveType() == CSSPrimitiveValue.CSS_PT) {
            float pxvalue = 0;
            try {
                if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PX) {
                    pxvalue = value.getFloatValue(CSSPrimitiveValue.CSS_PX);
                }
                else {
                    // Points are converted to pixels at 1.3333 per point: 12pt becomes 15.9996px,
                    // and ceil(15.9996 / 2) = 8 spaces.
                    pxvalue = (float) (value.getFloatValue(CSSPrimitiveValue.CSS_PT) * 1.3333);
                }

                // one space per two pixels
                output = spaces(stepCount(pxvalue, 2));
            }
            catch (Exception e) {
            }
        }
        else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE) {
            try {
                float pctvalue = value.getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE);

                // The percentage is taken of a 400-pixel width and truncated, then one space is
                // given per started two pixels. For example, 10% becomes 40px and then 20 spaces.
                output = spaces(stepCount((int) (pctvalue * .01 * 400), 2));
            }
            catch (Exception e) {
            }
        }
        else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_MM) {

            int mmval = 0;
            try {
                mmval = (int) value.getFloatValue(CSSPrimitiveValue.CSS_MM);

                // Millimetres are truncated before counting one space per started two millimetres:
                // 5.7mm becomes 5, then 3 spaces.
                output = spaces(stepCount(mmval, 2));
            }
            catch (Exception e) {
            }
        }
        else {
            logger.log(Level.WARNING, "Unknown primitivate type: " + value.getPrimitiveType());
        }

        return output;
    }

    /**
     * Returns a left margin on a percentage scale: a percentage value is passed through as is.
     * Failed reads and unknown units give 0, and negative inputs give negative results.
     */
    private int handleMarginLeft(CSSValueImpl value) {

        int size = 0;

        if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_EMS || value.getPrimitiveType() == CSSPrimitiveValue.CSS_UNKNOWN
                        || value.getPrimitiveType() == CSSPrimitiveValue.CSS_NUMBER) {

            try {
                float emval = value.getFloatValue(CSSPrimitiveValue.CSS_EMS);

                if (emval < 64) {
                    // 64em maps to 100, so 2em gives (int)3.125 = 3. Values of 64em or more are
                    // fixed at 50.
                    size = (int) ((emval / 64) * 100);
                }
                else {
                    size = 50;
                }
            }
            catch (Exception e) {
            }
        }
        else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PX || value.getPrimitiveType() == CSSPrimitiveValue.CSS_PT) {

            try {

                float pxvalue = 0;

                if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PX) {
                    pxvalue = value.getFloatValue(CSSPrimitiveValue.CSS_PX);
                }
                else {
                    // 800px maps to 100: 40px gives 5, and 30pt (39.999px) gives (int)4.99 = 4.
                    // Values of 800px or more are fixed at 80.
                    pxvalue = (float) (value.getFloatValue(CSSPrimitiveValue.CSS_PT) * 1.3333);
                }

                if (pxvalue < 800) {
                    size = (int) ((pxvalue / 800) * 100);
                }
                else {
                    size = 80;
                }
            }
            catch (Exception e) {
            }
        }
        else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE) {
            try {
                size = (int) value.getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE);
            }
            catch (Exception e) {
            }
        }
        else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_EXS) {
            try {
                float exvalue = value.getFloatValue(CSSPrimitiveValue.CSS_EXS);

                if (exvalue < 64) {
                    // Ex units use the same scale as ems, so 4ex gives (int)6.25 = 6.
                    size = (int) ((exvalue / 64) * 100);
                }
                else {
                    size = 50;
                }
            }
            catch (Exception e) {
            }
        }
        else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_IN) {
            try {
                float invalue = value.getFloatValue(CSSPrimitiveValue.CSS_IN);

                // One inch counts as 100, so 0.5in gives 50.
                size = (int) (invalue * 100);
            }
            catch (Exception e) {
            }
        }
        else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_MM) {
            try {
                // Millimetres are used directly after truncation, so 12.9mm gives 12.
                size = (int) (value.getFloatValue(CSSPrimitiveValue.CSS_MM));
            }
            catch (Exception e) {
            }
        }
        else {
            logger.log(Level.WARNING, "Unknown primitivate type: " + value.getPrimitiveType());
        }

        return size;
    }

    /*
     * Converts a top or bottom margin into a number of blank lines.
     */
    private int handleMarginTopOrBottom(CSSValueImpl value) {
        // Starting at 1 means any non-zero margin yields at least one blank line, while an exact
        // zero returns 0. A failed read leaves 1, except in the mm branch, which returns 0. An
        // unknown unit is logged and yields 1.
        int output = 1;

        if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_EMS || value.getPrimitiveType() == CSSPrimitiveValue.CSS_UNKNOWN
                        || value.getPrimitiveType() == CSSPrimitiveValue.CSS_NUMBER) {

            int emval = 0;
            try {
                // Ems are rounded before the zero test: 0.4em rounds to 0 and returns 0. 3em gives
                // 1 + ceil(3/2) = 3, and -1em gives 1 + 0 = 1.
                emval = Math.round(value.getFloatValue(CSSPrimitiveValue.CSS_EMS));

                if (emval == 0) {
                    return 0;
                }

                output += stepCount(emval, 2);
            }
            catch (Exception e) {
            }
        }
        else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PX || value.getPrimitiveType() == CSSPrimitiveValue.CSS_PT) {

            float pxvalue = 0;
            try {
                if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PX) {
                    pxvalue = value.getFloatValue(CSSPrimitiveValue.CSS_PX);
                }
                else {
                    pxvalue = (float) (value.getFloatValue(CSSPrimitiveValue.CSS_PT) * 1.3333);
                }

                if (pxvalue == 0) {
                    return 0;
                }

                // The first 10px are free, then one more line is added per started 20px. 30px
                // gives 2, 50px gives 3, and 8px gives stepCount(-2, 20) = 0, so 1.
                output += stepCount(pxvalue - 10, 20);
            }
            catch (Exception e) {
            }
        }
        else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE) {
            try {
                float pctvalue = value.getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE);

                if (pctvalue == 0) {
                    return 0;
                }

                // assume 600px high pages by default
                output += stepCount((int) (pctvalue * .01 * 600) - 10, 20);
            }
            catch (Exception e) {
            }
        }
        else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_MM) {

            float mmval = 0;
            try {
                mmval = value.getFloatValue(CSSPrimitiveValue.CSS_MM);
            }
            catch (Exception e) {
                return 0;
            }

            if (mmval == 0) {
                return 0;
            }

            // One extra line per started 55mm: 10mm gives 2 and 60mm gives 3.
            output += stepCount(mmval, 55);
        }
        else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_EXS) {

            int exval = 0;
            try {
                exval = Math.round(value.getFloatValue(CSSPrimitiveValue.CSS_EXS));

                if (exval == 0) {
                    return 0;
                }

                // Ex units follow the em rule: 4ex gives 1 + ceil(4/2) = 3.
                output += stepCount(exval, 2);
            }
            catch (Exception e) {
            }
        }
        else {
            logger.log(Level.WARNING, "Unknown primitivate type: " + value.getPrimitiveType());
        }

        return output;
    }

    /**
     * Parses the given CSS string and places the rules into a searchable map of
     * element->styles
     * 
     * @param href
     *            refernce to the stylesheet in terms of href
     * @param in
     *            input stream
     * @return Map with elements as keys and the associated style rules as
     *         values
     * @throws Exception
     */
    public Map<String, Vector<CSSRule>> parseCSS(String href, InputStream in) throws Exception {

        // A cached href returns before the stream is touched, so the stream is neither read nor
        // closed here. The reader uses the platform's default charset.
        if (href != null && styleCache.containsKey(href)) {
            return styleCache.get(href);
        }

        return parseCSS(href, new InputSource(new InputStreamReader(in)));
    }

    /**
     * Parses the given CSS string and places the rules into a searchable map of
     * element->styles
     * 
     * @param href
     *            refernce to the stylesheet in terms of href
     * @param cssData
     *            CSS string
     * @return Map with elements as keys and the associated style rules as
     *         values
     * @throws Exception
     */
    public Map<String, Vector<CSSRule>> parseCSS(String href, String cssData) throws Exception {

        // A cached href returns before cssData is parsed, so new text for a known href is ignored
        // until resetStyleCache runs.
        if (href != null && styleCache.containsKey(href)) {
            return styleCache.get(href);
        }

        return parseCSS(href, new InputSource(new StringReader(cssData)));
    }

    /**
     * Place holder for HTML File Default style sheet rules. This can be used to
     * indicate specific elements should be bold, underlined, etc.. and where
     * the default properties of these elements lie.
     */
    public Map<String, Vector<CSSRule>> getHTMLDefaultCSS() throws Exception {
        // The default sheet shares styleCache under the "_default" key. After the first call, any
        // instance gets the cached map and no stream is read.
        if (styleCache.containsKey("_default")) {
            return styleCache.get("_default");
        }

        return parseCSS("_default", defaultStyleSheet);
    }

    /**
     * Converts a CSS style declaration into a map of element->styles
     * 
     * @param declaration
     *            CSS declaration
     * @param selector
     *            Element associated with this style
     * @return Map of properties and values for the given CSS style
     */
    public Map<String, CSSValue> getPropertiesForStyleDeclaration(CSSStyleDeclaration declaration, Selector selector) {

        // A conditional selector whose condition is a single pseudo-class named X prefixes every
        // key with "X:". This is how "before:content" and "after:content" keys reach
        // convertCSSPropertyToFormat. Compound conditions, and pseudo-classes inside descendant
        // selectors, get no prefix.
        String condition = null;

        if (selector != null && selector.getSelectorType() == Selector.SAC_CONDITIONAL_SELECTOR) {
            ConditionalSelector condSelector = (ConditionalSelector) selector;

            if (condSelector.getCondition().getConditionType() == Condition.SAC_PSEUDO_CLASS_CONDITION) {
                PseudoClassConditionImpl pseudoCondition = (PseudoClassConditionImpl) condSelector.getCondition();

                condition = pseudoCondition.getValue().concat(":");
            }
        }

        // An empty declaration gives null rather than an empty map, so callers must check for
        // null. The TreeMap sorts the keys, which fixes the order in which
        // convertCSSPropertyToFormat reads them.
        if (declaration.getLength() > 0) {
            Map<String, CSSValue> rules = new TreeMap<String, CSSValue>();

            for (int i = 0; i < declaration.getLength(); i++) {
                String key = declaration.item(i);
                CSSValue value = declaration.getPropertyCSSValue(key);

                if (condition != null) {
                    rules.put(condition.concat(key), value);
                }
                else {
                    rules.put(key, value);
                }
            }
            return rules;
        }

        return null;
    }

    /**
     * Converts a CSS declaration into a map of element->styles
     * 
     * @param decl
     *            CSS declaration
     * @return Map of properties and values for the given CSS style
     */
    public Map<String, CSSValue> getRulesForDeclaration(String decl) throws Exception {

        // Parses a bare declaration list without a selector. For example, "font-weight: bold;
        // margin: 0" yields keys "font-weight" and "margin" with no prefix.
        CSSStyleDeclaration declaration = parser.parseStyleDeclaration(new InputSource(new StringReader(decl)));

        return getPropertiesForStyleDeclaration(declaration, null);
    }

    /**
     * Resets the style cache so that style sheets must be re-parsed
     */
    public static void resetStyleCache() {
        // Maps that callers already hold stay usable. Later parses, including the "_default"
        // sheet, fill the new map from scratch.
        styleCache = new HashMap<String, Map<String, Vector<CSSRule>>>();
    }

    /**
     * error, warning and fatalError all log at SEVERE with the line and column and then return
     * normally. None of them throws, so the parser's own recovery decides what happens next.
     */
    @Override
    public void error(CSSParseException exception) throws CSSException {

        logger.log(Level.SEVERE, "CSS Error: [" + exception.getLineNumber() + ":" + exception.getColumnNumber() + "] " + exception.getMessage());
    }

    @Override
    public void fatalError(CSSParseException exception) throws CSSException {
        logger.log(Level.SEVERE, "CSS Fatal Error: [" + exception.getLineNumber() + ":" + exception.getColumnNumber() + "] " + exception.getMessage());
    }

    @Override
    public void warning(CSSParseException exception) throws CSSException {
        logger.log(Level.SEVERE, "CSS Warning: [" + exception.getLineNumber() + ":" + exception.getColumnNumber() + "] " + exception.getMessage());
    }

    /**
     * This class encapsulates formatting information used in PML files
     * 
     * 
     */
    public class CSSFormat {
        /**
         * CSSFormat is filled by convertCSSPropertyToFormat. topMargin and bottomMargin are
         * blank-line counts from handleMarginTopOrBottom, leftMargin is on handleMarginLeft's
         * percentage scale, and width and height are pixels. As a non-static inner class, it can
         * only be created through a CSSParser instance.
         */
        int bottomMargin;
        int leftMargin;
        int topMargin;
        /**
         * These flags record that a margin property was present even when its count is 0. Callers
         * can therefore tell "margin: 0" from no margin at all.
         */
        boolean hasTopMargin = false;
        boolean hasBottomMargin = false;
        String prePML;
        int format;
        String postPML;
        int listStyle;

        int width;
        int height;

        public int getBottomMargin() {
            return bottomMargin;
        }

        public void setBottomMargin(int bottomMargin) {
            this.bottomMargin = bottomMargin;
        }

        public int getTopMargin() {
            return topMargin;
        }

        public void setTopMargin(int topMargin) {
            this.topMargin = topMargin;
        }

        public int getLeftMargin() {
            return leftMargin;
        }

        public void setLeftMargin(int leftMargin) {
            this.leftMargin = leftMargin;
        }

        /**
         * The four-argument constructor is the only one that sets listStyle. The three-argument
         * form leaves listStyle, width and height at 0, and the five-argument form leaves
         * listStyle at 0.
         */
        public CSSFormat(String pre, int format, int listStyle, String post) {
            this.prePML = pre;
            this.format = format;
            this.postPML = post;
            this.listStyle = listStyle;
        }

        public CSSFormat(String pre, int format, String post) {
            this.prePML = pre;
            this.format = format;
            this.postPML = post;
        }

        public CSSFormat(String pre, int format, String post, int width, int height) {
            this.prePML = pre;
            this.format = format;
            this.postPML = post;

            this.width = width;
            this.height = height;
        }

        public boolean hasTopMargin() {
            return hasTopMargin;
        }

        public void setHasTopMargin(boolean hasTopMargin) {
            this.hasTopMargin = hasTopMargin;
        }

        public boolean hasBottomMargin() {
            return hasBottomMargin;
        }

        public void setHasBottomMargin(boolean hasBottomMargin) {
            this.hasBottomMargin = hasBottomMargin;
        }

        /**
         * Returns true only when every bit of flag is set: isFlagSet(BOLD | ITALIC) is false when
         * only BOLD is set.
         */
        public boolean isFlagSet(int flag) {
            return ((format & flag) == flag);
        }

        public void setFlag(int flag) {
            format |= flag;
        }

        public void clearFlag(int flag) {
            format &= (~flag);
        }

        public String getPrePML() {
            return prePML;
        }

        public void setPrePML(String prePML) {
            this.prePML = prePML;
        }

        public int getFormat() {
            return format;
        }

        public void setFormat(int format) {
            this.format = format;
        }

        public int getListStyle() {
            return listStyle;
        }

        public void setListStyle(int listStyle) {
            this.listStyle = listStyle;
        }

        public String getPostPML() {
            return postPML;
        }

        public void setPostPML(String postPML) {
            this.postPML = postPML;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
