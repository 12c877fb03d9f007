/*
 * Parses PML markup read from a CountingReader when run is called. Each backslash starts a
 * formatting code, which parseFormattingCode sends by its letter to a handler; the handler reads
 * the code's quoted argument, percentage or indentation digit and then calls an abstract hook that
 * a subclass implements. Other characters go to handleVisibleCharacter with a running offset, or
 * to handleInvisibleCharacter inside \v sections. Shared flags track an open link, footnote or
 * sidebar, active invisible text, and whether non-whitespace content has appeared. run always
 * closes the reader, and it calls performParsingCompleteAction unless parsing was stopped; skip
 * can move the reader and the offset forward before run starts.
 */
package com.alnenex.common.service.book.parser;

import com.alnenex.common.service.book.PMLFormatException;
import com.alnenex.common.util.io.CountingReader;

import java.io.IOException;

import org.obtebex.mobile.util.io.IOUtility;
import org.obtebex.mobile.util.text.Characters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPmlParser implements Runnable
{
    /**
     * Letters that follow a backslash to name a formatting code; parseFormattingCode compares each
     * code letter it reads against these, while 'F' and 'S' are matched there as literals.
     */
    protected static final char BLOCK_INDENTATION_CHAR = 't';
    protected static final char CENTER_TEXT_CHAR = 'c';
    protected static final char CHAPTER_C_CHAR = 'C';
    protected static final char HORIZONTAL_RULE_CHAR = 'w';
    protected static final char IMAGE_CHAR = 'm';
    protected static final char INLINE_INDENTATION_CHAR = 'T';
    protected static final char INVISIBLE_TEXT_CHAR = 'v';
    protected static final char ITALICS_CHAR = 'i';
    protected static final char LARGE_TEXT_CHAR = 'l';
    protected static final char LINK_ANCHOR_CHAR = 'Q';
    protected static final char LINK_CHAR = 'q';
    protected static final char LOWERCASE_BOLD_CHAR = 'b';
    protected static final char LOWERCASE_CHAPTER_X_CHAR = 'x';
    /**
     * readStringAndEndQuote throws IllegalStateException when a non-quote character arrives after
     * its buffer has grown past this length.
     */
    private static final int MAXIMUM_QUOTED_STRING_LENGTH = 500;
    protected static final char NORMAL_FONT_CHAR = 'n';
    protected static final char OVERSTRIKE_CHAR = 'o';
    protected static final char RIGHT_JUSTIFY_TEXT_CHAR = 'r';
    protected static final char SMALL_CAPS_CHAR = 'k';
    protected static final char STANDARD_FONT_CHAR = 's';
    protected static final char UNDERLINE_CHAR = 'u';
    protected static final char UPPERCASE_BOLD_CHAR = 'B';
    protected static final char UPPERCASE_CHAPTER_X_CHAR = 'X';
    
    /**
     * Filled in by the static initializer, by class name, only if still null, and then used to
     * create log.
     */
    @SuppressWarnings("unchecked")
    static Class loggerClass;
    private static final Logger log;
   
    /**
     * All parsing reads go through readNextChar, so the reader's count is the offset of the next
     * unread character.
     */
    private CountingReader reader;
    /**
     * Set by stop and checked by run before each character is handled, so a stop takes effect at
     * the next read rather than at once.
     */
    private boolean stopParsing = false;
    /**
     * True after a link, footnote or sidebar opened with '='; while it is set, the next \q, \Fn or
     * \Sd closes whichever of them is open, through handleLinkEnd.
     */
    private boolean inLink = false;
    /**
     * Toggled by each \v code: the first \v opens invisible text and the next one closes it.
     */
    boolean inInvisibleText = false;
    /**
     * When true, characters inside invisible text are dropped in run before handleCharacter; a
     * subclass can clear it to receive them through handleInvisibleCharacter.
     */
    boolean ignoreInvisibleText = true;
    /**
     * Until this is set, visible whitespace is counted but not passed on; the first non-whitespace
     * character, an image or a horizontal rule sets it.
     */
    private boolean nonWhitespaceContentParsed = false;
    /**
     * Number of visible characters seen so far, including suppressed leading whitespace and any
     * count added by skip; it is the textOffset given to handleVisibleCharacter.
     */
    private int visibleCharacterCount = 0;

    protected AbstractPmlParser(CountingReader reader)
    {
        setReader(reader);
    }
    
    public void run()
    {
        try
        {
            log.info("Parsing started: " + this);
            int currentByte;
            // The loop ends when read returns -1 at the end of the stream.
            for (currentByte = readNextChar(); currentByte != -1; currentByte = readNextChar())
            {
                // Returning here still runs the finally block, so the reader is closed, but
                // performParsingCompleteAction below is skipped.
                if (isStopParsing())
                {
                    return;
                }
                if (currentByte == '\\')
                {
                    parseFormattingCode((char) readNextChar());
                }
                else if (shouldHandleCharacter())
                {
                    handleCharacter((char) currentByte);
                }
            }
        }
        catch (Throwable t)
        {
            String message = "An error occurred while parsing the book.";
            log.debug(message, t);
        }
        finally
        {
            closeReader();
            log.info("Parsing complete: " + this);
        }
        // Reached after the end of the stream or after an error, but not after a stop.
        performParsingCompleteAction();
    }

    protected void closeReader()
    {
        IOUtility.safeClose(getReader());
    }
    
    /**
     * Moves the reader past pmlCharacterCount characters without parsing them and adds
     * visibleCharacterCount to the running count, so offsets continue where an earlier parse left
     * off; for example, skip(120, 95) on a new parser makes the next visible character get offset
     * 95. It throws IllegalArgumentException if the reader skips fewer characters than requested.
     * The non-whitespace flag is left as it was.
     */
    public void skip(int pmlCharacterCount, int visibleCharacterCount) throws IOException
    {
        long pmlCharactersSkipped = getReader().skip(pmlCharacterCount);
        if (pmlCharactersSkipped != pmlCharacterCount)
        {
            throw new IllegalArgumentException("The reader was not as long as the amount requested to skip.  pmlCharacterCount: " + pmlCharacterCount + ", visibleCharacterCount: "
                    + visibleCharacterCount);
        }
        int currentVisibleCharacterCount = getVisibleCharacterCount();
        setVisibleCharacterCount(currentVisibleCharacterCount + visibleCharacterCount);
    }

    private boolean shouldHandleCharacter()
    {
        // Always true outside invisible text; inside it, true only when ignoreInvisibleText has
        // been cleared.
        return !isInInvisibleText() ? true : !isIgnoreInvisibleText();
    }
    
    /**
     * Invisible characters go to handleInvisibleCharacter and don't advance the visible count.
     */
    protected final void handleCharacter(char c) throws Throwable
    {
        if (isInInvisibleText())
        {
            handleInvisibleCharacter(c);
        }
        else
        {
            // Leading whitespace is counted but held back. For "  Hi", the two spaces take offsets
            // 0 and 1 without reaching handleVisibleCharacter, and 'H' is passed with offset 2.
            if (!isNonWhitespaceContentParsed() && !Characters.isWhitespaceCharacter(c))
            {
                setNonWhitespaceContentParsed(true);
            }
            // The offset is taken before the increment, so the first visible character is at 0.
            int textOffset = getVisibleCharacterCount();
            incrementVisibleCharacterCount();
            if (isNonWhitespaceContentParsed())
            {
                handleVisibleCharacter(c, textOffset);
            }
        }
    }

    private void incrementVisibleCharacterCount()
    {
        int visibleCharacterCount = getVisibleCharacterCount();
        setVisibleCharacterCount(visibleCharacterCount + 1);
    }
    
    /**
     * Returns true for a known code letter. For an unknown letter it returns false, and that
     * letter has already been consumed and produces no output.
     */
    protected boolean parseFormattingCode(char c) throws Throwable
    {
        // Runs before any code is applied, so text a subclass has buffered is emitted before this
        // code takes effect.
        breakComponents();
        if (c == CHAPTER_C_CHAR)
        {
            handleChapterCTag();
        }
        else if (c == 'F')
        {
            handleFootnote();
        }
        else if (c == IMAGE_CHAR)
        {
            handleImage();
        }
        else if (c == LINK_ANCHOR_CHAR)
        {
            handleLinkAnchor();
        }
        else if (c == LINK_CHAR)
        {
            handleLink();
        }
        else if (c == 'S')
        {
            handleSControlCode();
        }
        else if (c == INLINE_INDENTATION_CHAR)
        {
            handleInlineIndentation();
        }
        else if (c == INVISIBLE_TEXT_CHAR)
        {
            if (isInInvisibleText())
            {
                setInInvisibleText(false);
            }
            else
            {
                setInInvisibleText(true);
            }
        }
        else if (c == HORIZONTAL_RULE_CHAR)
        {
            addHorizontalRule();
        }
        else if (c == UPPERCASE_CHAPTER_X_CHAR)
        {
            // Both the backslash and the 'X' have been read, so subtracting 2 gives the offset of
            // the backslash; the single digit after 'X' is the indentation level, while \x always
            // uses level 0.
            int offsetBeforeXTag = getNextCharPmlOffset() - 2;
            int indentationLevel = readIndentationLevel();
            handleChapterXTag(indentationLevel, offsetBeforeXTag);
        }
        else if (c == LOWERCASE_CHAPTER_X_CHAR)
        {
            int offsetBeforeXTag = getNextCharPmlOffset() - 2;
            handleChapterXTag(0, offsetBeforeXTag);
        }
        else if (c == '\\')
        {
            // A doubled backslash produces a literal backslash. It goes straight to
            // handleCharacter without the shouldHandleCharacter check, so inside invisible text it
            // reaches handleInvisibleCharacter even when invisible text is ignored.
            handleCharacter(c);
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * Parses \w="NN%": for \w="50%", it passes 0.5 and the offset of the backslash. Marking
     * content as parsed means whitespace after a rule is no longer suppressed.
     */
    protected void addHorizontalRule() throws Throwable
    {
        int positionBeforeRule = getNextCharPmlOffset() - 2;
        assertNextCharacter('=');
        assertNextCharacter('"');
        double percent = readPercentage();
        assertNextCharacter('"');
        addHorizontalRule(percent, positionBeforeRule);
        setNonWhitespaceContentParsed(true);
    }
    
    protected int getNextCharPmlOffset()
    {
        return getReader().getCount();
    }

    /**
     * Parses \T="NN%" and passes the percentage as a fraction, for example 0.25 for "25%".
     */
    protected void handleInlineIndentation() throws Throwable
    {
        assertNextCharacter('=');
        assertNextCharacter('"');
        double percent = readPercentage();
        assertNextCharacter('"');
        handleInlineIndentation(percent);
    }

    /**
     * Reads characters up to, but not including, the next '%' and returns that number divided by
     * 100, so "12.5" gives 0.125. The closing quote is left for the caller to check. End of input
     * throws PMLFormatException; text that isn't a number is logged with its starting offset and
     * its NumberFormatException is rethrown.
     */
    private double readPercentage() throws IOException, PMLFormatException
    {
        int pmlOffsetOfPercentage = getNextCharPmlOffset();
        StringBuffer percentString = new StringBuffer();
        for (int currentByte = readNextChar(); currentByte != '%'; currentByte = readNextChar())
        {
            if (currentByte == -1)
            {
                throw new PMLFormatException("End of input reached while expecting indentation percentage", getNextCharPmlOffset());
            }
            percentString.append((char) currentByte);
        }
        double parseDouble;
        try 
        {
            parseDouble = Double.parseDouble(percentString.toString());
        } 
        catch (RuntimeException e) 
        {
            log.error("Cannot convert \"" + percentString + "\" to a number.  Number string starts at pml offset " + pmlOffsetOfPercentage);
            throw e;
        }
        return parseDouble / 100.0;
    }
    
    /**
     * \Sp calls handleSuperscript, \Sb handleSubscript and \Sd handleSidebar; any other character
     * after S is consumed and ignored.
     */
    protected void handleSControlCode() throws Throwable
    {
        char currentChar = (char) readNextChar();
        if (currentChar == 'p') {
            handleSuperscript();
        } else if (currentChar == 'b') {
            handleSubscript();
        } else if (currentChar == 'd') {
            handleSidebar();
        }
    }
    
    /**
     * If nothing is open, a following '=' and a quoted name open a sidebar as cookie type 2.
     * Without '=', the character already read is handled as ordinary text so that it isn't lost.
     * If a link is open, this tag closes it instead.
     */
    protected void handleSidebar() throws Throwable
    {
        if (!isInLink())
        {
            int currentByte = readNextChar();
            if (currentByte == '=')
            {
                setInLink(true);
                String sidebarName = readQuotedString();
                handleCookie(2, sidebarName);
            }
            else if (shouldHandleCharacter())
            {
                handleCharacter((char) currentByte);
            }
        }
        else
        {
            setInLink(false);
            handleLinkEnd();
        }
    }
    
    /**
     * Same pattern as handleSidebar, using cookie type 0, with the target read by readLinkAnchor.
     */
    protected void handleLink() throws Throwable
    {
        if (!isInLink())
        {
            int currentByte = readNextChar();
            if (currentByte == '=')
            {
                setInLink(true);
                String linkAnchor = readLinkAnchor();
                handleCookie(0, linkAnchor);
            }
            else if (shouldHandleCharacter())
            {
                handleCharacter((char) currentByte);
            }
        }
        else
        {
            setInLink(false);
            handleLinkEnd();
        }
    }
    
    /**
     * A link target must start with "#; the returned string excludes both the '#' and the quotes.
     */
    private String readLinkAnchor() throws PMLFormatException, IOException
    {
        assertNextCharacter('"');
        assertNextCharacter('#');
        return readStringAndEndQuote();
    }
    
    /**
     * \Q="name" records the anchor at the visible offset of the next visible character.
     */
    private void handleLinkAnchor() throws Throwable
    {
        assertNextCharacter('=');
        String anchor = readQuotedString();
        int nextVisibleCharacterOffset = getVisibleCharacterCount();
        handleLinkAnchor(anchor, nextVisibleCharacterOffset);
    }

    /**
     * Does nothing by default; a subclass overrides it to record anchors.
     */
    protected void handleLinkAnchor(String anchor, int textOffset)
    {

    }

    /**
     * The F must be followed by 'n', or PMLFormatException is thrown; the tag opens a footnote, or
     * closes whatever link is open.
     */
    protected void handleFootnote() throws Throwable
    {
        assertNextCharacter('n');
        if (!isInLink())
        {
            handleFootnoteStart();
        }
        else
        {
            setInLink(false);
            handleLinkEnd();
        }
    }

    /**
     * Parses \m="file" and reports the image at the offset of its backslash; after an image,
     * whitespace is no longer suppressed.
     */
    protected void handleImage() throws Throwable
    {
        int positionBeforeImage = getNextCharPmlOffset() - 2;
        assertNextCharacter('=');
        String imageFilename = readQuotedString();
        addImage(imageFilename, positionBeforeImage);
        setNonWhitespaceContentParsed(true);
    }
    
    /**
     * With '=', it opens a footnote as cookie type 1 named by the quoted string; otherwise the
     * character read is handled as text.
     */
    private void handleFootnoteStart() throws PMLFormatException, IOException, Throwable
    {
        int currentByte = readNextChar();
        if (currentByte == '=')
        {
            setInLink(true);
            String footnoteName = readQuotedString();
            handleCookie(1, footnoteName);
        }
        else if (shouldHandleCharacter())
        {
            handleCharacter((char) currentByte);
        }
    }

    /**
     * Parses \C<digit>="title": \C1="Intro" gives level 1, the title Intro, and the offset of the
     * backslash.
     */
    private void handleChapterCTag() throws IOException, PMLFormatException, Throwable
    {
        int pmlOffset = getNextCharPmlOffset() - 2;
        int indentationLevel = readIndentationLevel();
        assertNextCharacter('=');
        String title = readQuotedString();
        handleChapter(title, indentationLevel, pmlOffset);
    }

    /**
     * Consumes exactly one character. On a mismatch, the PMLFormatException carries the reader's
     * count after the bad character, and its message distinguishes end of stream from a wrong
     * character.
     */
    protected void assertNextCharacter(char expected) throws PMLFormatException, IOException
    {
        int actual = readNextChar();
        if (expected != actual)
        {
            int count = getNextCharPmlOffset();
            if (actual == -1)
            {
                throw new PMLFormatException("End of stream reached while looking for '" + expected + "'", count);
            }
            else
            {
                throw new PMLFormatException("Expected \"" + expected + "\" but found \"" + (char)actual + "\"", count);
            }
        }
    }
    
    /**
     * The pmlOffset and position arguments are reader offsets of a tag's backslash, while
     * textOffset is a visible-character index; handleCookie's type is 0 for a link, 1 for a
     * footnote and 2 for a sidebar.
     */
    protected abstract void addHorizontalRule(double percent, int positionBeforeRule) throws Throwable;
    protected abstract void addImage(String filename, int positionBeforeImage) throws Throwable;
    protected abstract void breakComponents();
    protected abstract void handleChapter(String title, int indentationLevel, int pmlOffset) throws Throwable;
    protected abstract void handleChapterXTag(int indentationLevel, int chapterStartOffset) throws Throwable;
    protected abstract void handleCookie(int type, String footnoteName) throws Throwable;
    protected abstract void handleInlineIndentation(double percent);
    protected abstract void handleInvisibleCharacter(char c); 
    protected abstract void handleLinkEnd() throws Throwable;
    protected abstract void handleSubscript();
    protected abstract void handleSuperscript();
    protected abstract void handleVisibleCharacter(char c, int textOffset);
    protected abstract void performParsingCompleteAction();
    
    protected int readNextChar() throws IOException
    {
        return getReader().read();
    }

    /**
     * The opening quote is required, and the closing quote is consumed but not returned.
     */
    protected String readQuotedString() throws Throwable
    {
        assertNextCharacter('"');
        return readStringAndEndQuote();
    }

    /**
     * Reads up to the next double quote without escape handling, so a backslash inside is kept as
     * is. End of file raises IllegalStateException rather than PMLFormatException; run catches
     * both.
     */
    private String readStringAndEndQuote() throws IOException
    {
        StringBuffer sb = new StringBuffer();
        int currentByte;
        for (currentByte = readNextChar(); currentByte != '\"'; currentByte = readNextChar())
        {
            if (currentByte == -1)
            {
                throw new IllegalStateException("End of file found while looking for an end quote");
            }
            else if (sb.length() > MAXIMUM_QUOTED_STRING_LENGTH)
            {
                throw new IllegalStateException("Read more than " + MAXIMUM_QUOTED_STRING_LENGTH
                        + " characters.  A quoted string should never be this long.  Something has gone wrong.");
            }
            else
            {
                sb.append((char) currentByte);
            }
        }
        return sb.toString();
    }

    protected int readIndentationLevel() throws IOException
    {
        // Takes exactly one character as the level, so '3' gives 3 and a non-digit throws
        // NumberFormatException.
        char indentationCharacter = (char) readNextChar();
        int indentationLevel = Integer.parseInt(String.valueOf(indentationCharacter));
        return indentationLevel;
    }
    
    private CountingReader getReader()
    {
        return reader;
    }

    private void setReader(CountingReader inputStream)
    {
        this.reader = inputStream;
    }

    public boolean isStopParsing()
    {
        return stopParsing;
    }

    private void setStopParsing(boolean parsing)
    {
        this.stopParsing = parsing;
    }

    /**
     * Stops parsing. A call to this method will cause parsing to stop in a timely manner, but it does not guarantee immediate stop.
     */
    public void stop()
    {
        setStopParsing(true);
    }
    
    private boolean isInLink()
    {
        return inLink;
    }

    protected void setInLink(boolean inLink)
    {
        this.inLink = inLink;
    }

    private boolean isInInvisibleText()
    {
        return inInvisibleText;
    }

    private void setInInvisibleText(boolean inInvisibleText)
    {
        this.inInvisibleText = inInvisibleText;
    }
    
    private boolean isIgnoreInvisibleText()
    {
        return ignoreInvisibleText;
    }
    
    protected void setIgnoreInvisibleText(boolean ignoreInvisibleText)
    {
        this.ignoreInvisibleText = ignoreInvisibleText;
    }
    
    protected int getVisibleCharacterCount()
    {
        return visibleCharacterCount;
    }

    private void setVisibleCharacterCount(int textOffset)
    {
        this.visibleCharacterCount = textOffset;
    }
    
    protected boolean isNonWhitespaceContentParsed()
    {
        return nonWhitespaceContentParsed;
    }
    
    /**
     * Setting this true lets whitespace through from the next visible character on; clearing it
     * suppresses whitespace again until the next non-whitespace character.
     */
    public void setNonWhitespaceContentParsed(boolean nonWhitespaceCharacterAdded)
    {
        this.nonWhitespaceContentParsed = nonWhitespaceCharacterAdded;
    }

    static 
    {
        // Resolves this class by name and turns a ClassNotFoundException into
        // NoClassDefFoundError, so the logger is always created from a resolved class.
        if (loggerClass == null)
        {
            try
            {
                loggerClass = Class.forName("com.alnenex.common.service.book.parser.AbstractPmlParser");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        log = LoggerFactory.getLogger(loggerClass);
    }
}
