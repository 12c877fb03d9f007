/*
 * Collects visible characters in a StringBuffer and hands them, with the current textual
 * attributes, to a RichComponentHandler as text components. breakComponents flushes the buffer
 * before every formatting code and at the first whitespace after the buffer passes getBufferLimit.
 * Horizontal rules become graphical components that take their block and inline indentation from
 * the current textual attributes. With no handler set, text keeps accumulating and nothing is
 * emitted.
 */
package com.alnenex.common.service.book.parser;

import com.alnenex.common.util.io.CountingReader;

import org.obtebex.mobile.richcontent.model.RichComponentHandler;
import org.obtebex.mobile.richcontent.model.descriptor.GraphicalComponentAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.HorizontalRuleAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentAttributes;
import org.obtebex.mobile.util.text.Characters;

public abstract class AbstractRichContentPmlParser extends AbstractFormattedTextPmlParser 
{
    private RichComponentHandler richComponentHandler;
    
    private final StringBuffer buffer = new StringBuffer();

    public AbstractRichContentPmlParser(CountingReader reader)
    {
        super(reader);
    }

    /**
     * Without a handler, the rule is dropped instead of being built.
     */
    protected void addHorizontalRule(double percent, int positionBeforeRule) throws Throwable
    {
        if (getRichComponentHandler() != null)
        {
            HorizontalRuleAttributes horizontalRuleAttributes = new  HorizontalRuleAttributes(percent);
            addGraphicalComponent(horizontalRuleAttributes, positionBeforeRule);
        }
    }
    
    protected void addGraphicalComponent(GraphicalComponentAttributes graphicalComponentAttributes, int pmlComponentOffset)
    {
        if (getRichComponentHandler() != null)
        {
            TextualComponentAttributes textualComponentAttributes = getTextualComponentAttributes();
            graphicalComponentAttributes.setBlockIndentation(textualComponentAttributes.getBlockIndentation());
            graphicalComponentAttributes.setInlineIndentation(textualComponentAttributes.getInlineIndentation());
            getRichComponentHandler().addGraphicalComponent(graphicalComponentAttributes);
        }
    }
    
    protected void handleVisibleCharacter(char c, int textOffset)
    {
        super.handleVisibleCharacter(c, textOffset);
        StringBuffer buffer = getBuffer();
        // Splitting only at whitespace keeps words whole. With a limit of 100, a buffer of 101
        // characters is flushed when the next space arrives, and that space starts the new buffer.
        if (buffer.length() > getBufferLimit() && Characters.isWhitespaceCharacter(c))
        {
            breakComponents();
        }
        // In small caps every character is stored upper-cased, so the emitted text already shows
        // the change.
        buffer.append(isSmallCapsFont() ? Character.toUpperCase(c) : c);
    }
    
    protected void breakComponents()
    {
        // Clearing happens only after a successful add; an empty buffer or a missing handler
        // leaves the buffer as it is.
        if (getBuffer().length() != 0 && getRichComponentHandler() != null)
        {
            addText(getBuffer().toString());
            getBuffer().setLength(0);
        }
    }

    private void addText(String text)
    {
        getRichComponentHandler().addTextualComponent(text, getTextualComponentAttributes());
    }

    protected StringBuffer getBuffer()
    {
        return buffer;
    }
    
    protected void setRichComponentHandler(RichComponentHandler richComponentHandler)
    {
        this.richComponentHandler = richComponentHandler;
    }
    
    protected RichComponentHandler getRichComponentHandler()
    {
        return richComponentHandler;
    }
    
    /**
     * Length past which the buffer is split at the next whitespace character.
     */
    protected abstract int getBufferLimit();
}
