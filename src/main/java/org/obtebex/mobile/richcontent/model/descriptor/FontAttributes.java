/*
 * Holds editable font settings: family, size and four style flags. A copy can be made from a
 * FontDescriptor to change individual values, and getKey condenses all six properties into one
 * string, which TextualComponentAttributes puts at the start of its own key.
 */
package org.obtebex.mobile.richcontent.model.descriptor;

import org.obtebex.mobile.util.java.Classes;

public class FontAttributes {

    private String family;

    private int size;

    /**
     * All four style flags start as false and are only set through setters or the descriptor-copy
     * constructor.
     */
    private boolean bold = false;

    private boolean italic = false;

    private boolean underlined = false;

    private boolean overstrike = false;

    public FontAttributes(String family, int size) {
        this.setFamily(family);
        this.setSize(size);
    }

    /**
     * Family and size go through the two-argument constructor; the four flags are then copied one
     * by one.
     */
    public FontAttributes(FontDescriptor fontDescriptor) {
        this(fontDescriptor.getFamily(), fontDescriptor.getSize());
        this.setBold(fontDescriptor.isBold());
        this.setItalic(fontDescriptor.isItalic());
        this.setUnderlined(fontDescriptor.isUnderlined());
        this.setOverstrike(fontDescriptor.isOverstrike());
    }

    /**
     * Format is the simple class name from Classes.getSimpleName, " - ", family, size, then bold,
     * italic, underlined and overstrike as 1 or 0, separated by spaces. Example: family "Serif",
     * size 12, bold only gives "<simple name> - Serif 12 1 0 0 0". A null family is written as
     * "null".
     */
    public String getKey() {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer(String.valueOf(Classes.getSimpleName(this.getClass()))).append(" - ").toString());
        sb.append(new StringBuffer(String.valueOf(this.getFamily())).append(" ").toString());
        sb.append(new StringBuffer(String.valueOf(this.getSize())).append(" ").toString());
        int bold = this.getIntValue(this.isBold());
        int italic = this.getIntValue(this.isItalic());
        int underlined = this.getIntValue(this.isUnderlined());
        int overstrike = this.getIntValue(this.isOverstrike());
        sb.append(new StringBuffer(String.valueOf(bold)).append(" ").toString());
        sb.append(new StringBuffer(String.valueOf(italic)).append(" ").toString());
        sb.append(new StringBuffer(String.valueOf(underlined)).append(" ").toString());
        // Appended without a trailing space, so the key ends on the last flag.
        sb.append(overstrike);
        return sb.toString();
    }

    /**
     * Maps true to 1 and false to 0 for the key.
     */
    private int getIntValue(boolean value) {
        return value ? 1 : 0;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public boolean isOverstrike() {
        return overstrike;
    }

    public void setOverstrike(boolean overstrike) {
        this.overstrike = overstrike;
    }

}
