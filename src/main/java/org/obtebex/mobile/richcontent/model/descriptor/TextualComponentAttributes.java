/*
 * Adds font settings to the shared layout attributes, either supplied directly or rebuilt from an
 * existing textual descriptor so they can be edited.
 */
package org.obtebex.mobile.richcontent.model.descriptor;

public class TextualComponentAttributes extends ComponentAttributes {

    private FontAttributes fontAttributes;

    /**
     * Uses the no-argument base constructor, so the base alignment and padding defaults apply.
     */
    public TextualComponentAttributes(FontAttributes fontAttributes) {
        this.setFontAttributes(fontAttributes);
    }

    public TextualComponentAttributes(TextualComponentDescriptor textualComponentDescriptor) {
        super(textualComponentDescriptor);
        // Builds a fresh FontAttributes from the descriptor's font so edits do not reach the
        // descriptor's font object.
        this.setFontAttributes(new FontAttributes(textualComponentDescriptor.getFontDescriptor()));
    }

    public String getKey() {
        StringBuffer sb = new StringBuffer();
        sb.append("textualComponentAttributes: ");
        // A null font attributes object makes this throw a NullPointerException.
        sb.append(this.getFontAttributes().getKey());
        sb.append(new StringBuffer(", ").append(super.getKey()).toString());
        return sb.toString();
    }

    public FontAttributes getFontAttributes() {
        return fontAttributes;
    }

    public void setFontAttributes(FontAttributes fontAttributes) {
        this.fontAttributes = fontAttributes;
    }
}
