/*
 * Immutable record tying a pml offset and a text offset to a textual component descriptor; all
 * three are fixed at construction with no check on their values or on a null descriptor.
 */
package com.alnenex.common.model.book;

import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;

public class ComponentMarker
{
    private final int pmlOffset;
    private final int textOffset;
    private final TextualComponentDescriptor textualComponentDescriptor;

    public ComponentMarker(int pmlOffset, int textOffset, TextualComponentDescriptor textualComponentDescriptor)
    {
        this.pmlOffset = pmlOffset;
        this.textOffset = textOffset;
        this.textualComponentDescriptor = textualComponentDescriptor;
    }

    public TextualComponentDescriptor getTextualComponentDescriptor()
    {
        return textualComponentDescriptor;
    }

    public int getPmlOffset()
    {
        return pmlOffset;
    }

    public int getTextOffset()
    {
        return textOffset;
    }

}
