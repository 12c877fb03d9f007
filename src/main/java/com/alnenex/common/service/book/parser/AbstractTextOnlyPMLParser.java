/*
 * Gives every structural hook of AbstractPmlParser an empty body, so a subclass only has to
 * implement handleVisibleCharacter. It then gets plain visible text, while chapters, links,
 * images, rules, indentation and invisible text are dropped.
 */
package com.alnenex.common.service.book.parser;

import com.alnenex.common.util.io.CountingReader;

public abstract class AbstractTextOnlyPMLParser extends AbstractPmlParser
{
    protected AbstractTextOnlyPMLParser(CountingReader reader)
    {
        super(reader);
    }

    protected void addHorizontalRule(double percent, int positionBeforeRule) throws Throwable
    {
    }

    protected void addImage(String filename, int positionBeforeImage) throws Throwable
    {
    }

    protected void breakComponents()
    {

    }

    protected void handleChapter(String title, int indentationLevel, int pmlOffset)
    {
    }

    protected void handleChapterXTag(int indentationLevel, int chapterStartOffset)
    {
    }

    protected void handleCookie(int type, String footnoteName) throws Throwable
    {
    }

    protected void handleInlineIndentation(double percent)
    {
    }

    /**
     * Dropped even when ignoreInvisibleText is cleared, so invisible text never reaches a
     * subclass.
     */
    protected void handleInvisibleCharacter(char c)
    {
    }

    protected void handleLinkEnd() throws Throwable
    {
    }

    protected void handleSubscript()
    {
    }

    protected void handleSuperscript()
    {
    }

    /**
     * Nothing happens at the end of a parse unless a subclass overrides this.
     */
    protected void performParsingCompleteAction()
    {
    }
}
