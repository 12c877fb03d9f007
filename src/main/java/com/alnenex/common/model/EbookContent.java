/*
 * Rich content carrying an IntList of offsets; its capacity, maxCharacters, is the most entries it
 * can ever hold.
 */
package com.alnenex.common.model;

import org.obtebex.mobile.richcontent.model.RichContent;

public class EbookContent extends RichContent
{
    private final IntList characterPmlOffsets;

    public EbookContent(int maxCharacters)
    {
        this.characterPmlOffsets = new IntList(maxCharacters);
    }

    public IntList getCharacterPmlOffsets()
    {
        return characterPmlOffsets;
    }
}
