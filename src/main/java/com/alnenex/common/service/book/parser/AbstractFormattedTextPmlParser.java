/*
 * Turns PML formatting codes into changes to one mutable TextualComponentAttributes object and
 * collects chapter headings. At construction it reads the preferred font and derives large,
 * small-caps and script sizes from it. parseFormattingCode first lets the superclass try each
 * code, then toggles bold, italic, alignment, size, indentation and decoration. Chapter tags come
 * in pairs: the opening tag records where the chapter starts and begins collecting title
 * characters, and the closing tag builds a PdbChapter and hands it to the subclass. loadTextState
 * restores saved attributes and the bold code so that parsing can resume mid-text.
 */
package com.alnenex.common.service.book.parser;

import com.alnenex.common.model.book.PdbChapter;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.io.CountingReader;
import com.alnenex.common.widgets.EReaderComponentAction;

import org.obtebex.mobile.richcontent.model.ComponentAction;
import org.obtebex.mobile.richcontent.model.descriptor.FontAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.FontDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;
import org.obtebex.mobile.richcontent.util.ComponentDescriptorFactory;
import org.obtebex.mobile.richcontent.util.RichContents;
import org.obtebex.mobile.util.text.Characters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses PML coded text, dealing with the chapter headers and the text formatting codes. To use this parser, implement
 * the abstract method handleChapter(...).
 */
public abstract class AbstractFormattedTextPmlParser extends AbstractPmlParser
{

   /**
    * The 't' code toggles block indentation between 0 and this value.
    */
   private static final double BLOCK_INDENT_PERCENT = .1;

   /**
    * Set by the opening chapter tag and cleared to null by the closing one, so it is non-null only
    * while a title is being read.
    */
   private ChapterStartInfo chapterStartInfo;
   /**
    * Collects the characters between the two chapter tags; null outside a title.
    */
   private StringBuffer chapterTitle;
   /**
    * Created lazily by getComponentDescriptorFactory unless one is injected.
    */
   private ComponentDescriptorFactory componentDescriptorFactory;
   private FontDescriptor normalFontDescriptor;
   /**
    * Derived from the preferred font size in initializeFontRelatedVariables; these sizes are
    * compared by equality to detect the current style.
    */
   private int largeFontSize;
   private int smallCapsSize;
   private int scriptSize;
   private TextualComponentAttributes textualComponentAttributes;
   /**
    * Flips on each chapter tag, so the tags must come in open and close pairs.
    */
   private boolean inChapterTitle = false;
   /**
    * Character.MAX_VALUE means bold is off; otherwise it holds the code, 'B' or 'b', that turned
    * bold on.
    */
   private char boldChar = Character.MAX_VALUE;

   /**
    * The preference service is read here, so the application must already be set up when a parser
    * is constructed.
    */
   protected AbstractFormattedTextPmlParser(CountingReader pmlReader)
   {
      super(pmlReader);
      initializeTextualComponentAttributes();
   }

   protected abstract void handleChapter(PdbChapter chapter, boolean nonWhitespaceContentAddedBeforeChapter,
                                         int chapterStartTextOffset);

   /**
    * A pending inline indentation lasts only until the first whitespace character: there
    * breakComponents is called and the indentation is reset to 0.
    */
   protected void handleVisibleCharacter(char visibleCharacter, int currentTextOffset)
   {
      if (isInChapterTitle())
      {
         getChapterTitle().append(visibleCharacter);
      }
      TextualComponentAttributes textualComponentAttributes = getTextualComponentAttributes();
      double inlineIndentation = textualComponentAttributes.getInlineIndentation();
      if (inlineIndentation > 0 && Characters.isWhitespaceCharacter(visibleCharacter))
      {
         breakComponents();
         textualComponentAttributes.setInlineIndentation(0);
      }
   }

   /**
    * Invisible characters go into the title too, so the title text can contain them.
    */
   protected void handleInvisibleCharacter(char invisibleCharacter)
   {
      if (isInChapterTitle())
      {
         getChapterTitle().append(invisibleCharacter);
      }
   }

   /**
    * The first call opens a title and the second closes it; only the closing tag's heading level
    * is used.
    */
   protected void handleChapterXTag(int headingLevel, int tagStartOffset) throws Throwable
   {
      if (!isInChapterTitle())
      {
         setInChapterTitle(true);
         // The visible-character count at the opening tag becomes the chapter's text offset.
         int currentTextOffset = getVisibleCharacterCount();
         setChapterStartInfo(tagStartOffset, currentTextOffset);
         setChapterTitle(new StringBuffer());
      }
      else
      {
         setInChapterTitle(false);
         int chapterStartPmlOffset = getChapterStartInfo().getPmlOffset();
         // The descriptor captured at the opening tag is used, not the current one, so formatting
         // codes inside the title do not change the chapter's starting style.
         TextualComponentDescriptor textualComponentDescriptor = getChapterStartInfo().getTextualComponentDescriptor();
         PdbChapter chapter = createChapter(getChapterTitle().toString(), headingLevel, chapterStartPmlOffset,
                                            textualComponentDescriptor);
         boolean nonWhitespaceContentAddedBeforeChapter = getChapterStartInfo().isNonWhitespaceContentParsedBeforeChapter();
         int currentTextOffset = getChapterStartInfo().getTextOffset();
         handleChapter(chapter, nonWhitespaceContentAddedBeforeChapter, currentTextOffset);
         // Cleared so that the next chapter tag starts a new title.
         setChapterStartInfo(null);
         setChapterTitle(null);
      }
   }

   /**
    * Uses the descriptor for the attributes as they are now, unlike the private overload, which
    * takes the descriptor captured at the opening tag.
    */
   protected PdbChapter createChapter(String name, int headingLevel, int startingOffset)
   {
      TextualComponentDescriptor textualComponentDescriptor = getTextualComponentDescriptor();
      return new PdbChapter(name, headingLevel, startingOffset, textualComponentDescriptor, getBoldChar());
   }

   protected TextualComponentDescriptor getTextualComponentDescriptor()
   {
      // The factory returns the descriptor for the current attributes, so any later change to
      // those attributes yields a different lookup.
      ComponentDescriptorFactory textualComponentDescriptorFactory = getComponentDescriptorFactory();
      TextualComponentAttributes textualComponentAttributes = getTextualComponentAttributes();
      return textualComponentDescriptorFactory.getTextualComponentDescriptor(textualComponentAttributes);
   }

   private PdbChapter createChapter(String name, int headingLevel, int startingOffset,
                                    TextualComponentDescriptor textualComponentDescriptor)
   {
      return new PdbChapter(name, headingLevel, startingOffset, textualComponentDescriptor, getBoldChar());
   }

   private void setChapterStartInfo(int chapterStartPmlOffset, int chapterStartTextOffset)
   {
      TextualComponentDescriptor textualComponentDescriptor = getTextualComponentDescriptor();
      // Snapshots the current descriptor and whether non-whitespace content had been parsed before
      // the chapter began.
      setChapterStartInfo(new ChapterStartInfo(chapterStartPmlOffset, chapterStartTextOffset,
                                               textualComponentDescriptor, isNonWhitespaceContentParsed()));
   }

   /**
    * Handles a chapter given in a single call; its text offset is the visible-character count at
    * the time of the call.
    */
   protected void handleChapter(String chapterTitle, int headingLevel, int startingOffset)
   {
      PdbChapter chapter = createChapter(chapterTitle, headingLevel, startingOffset);
      int nextVisibleCharacterIndex = getVisibleCharacterCount();
      handleChapter(chapter, isNonWhitespaceContentParsed(), nextVisibleCharacterIndex);
   }

   protected void performParsingCompleteAction()
   {
      // Throws on every call.
      throw new IllegalStateException(
                                      "This method should never get called, since the run() method is not the method under which parsing takes place in RichContent parsing classes.");
   }

   private void initializeFontRelatedVariables()
   {
      // Example: a preferred size of 10 gives a large size of 12 (12.5 cut down by the int cast),
      // and small-caps and script sizes of 7 (7.5 cut down).
      FontDescriptor fontDescriptor = EreaderApplications.getApplication().getPreferenceService().getFontDescriptor();
      setNormalFontDescriptor(fontDescriptor);
      float fontSize = fontDescriptor.getSize();
      setLargeFontSize((int) (fontSize * 1.25));
      setSmallCapsSize((int) (fontSize * .75));
      // Small-caps and script sizes are equal, so isSmallCapsFont also holds inside superscript
      // and subscript text.
      setScriptSize((int) (fontSize * .75));
   }

   private void initializeTextualComponentAttributes()
   {
      // Must run first, because the normal font descriptor it sets is read on the next line.
      initializeFontRelatedVariables();
      FontAttributes fontAttributes = new FontAttributes(getNormalFontDescriptor());
      TextualComponentAttributes textualComponentAttributes = new TextualComponentAttributes(fontAttributes);
      // Text starts left-aligned with vertical alignment VERTICAL_ALIGN_MIDDLE. The superscript
      // (VERTICAL_ALIGN_TOP) and subscript (VERTICAL_ALIGN_BOTTOM) toggles return to
      // VERTICAL_ALIGN_MIDDLE.
      textualComponentAttributes.setHorizontalAlignment(RichContents.HORIZONTAL_ALIGN_LEFT);
      textualComponentAttributes.setVerticalAlignment(RichContents.VERTICAL_ALIGN_MIDDLE);
      setTextualComponentAttributes(textualComponentAttributes);
   }

   /**
    * Restores attributes from a saved descriptor.
    */
   public void loadTextState(TextualComponentDescriptor textualComponentDescriptor, char boldChar)
   {
      loadTextState(new TextualComponentAttributes(textualComponentDescriptor), boldChar);
   }

   protected void loadTextState(TextualComponentAttributes textualComponentAttributes, char boldChar)
   {
      setTextualComponentAttributes(textualComponentAttributes);
      setBoldChar(boldChar);
      // A saved action means the saved position was inside a link, so link state is turned back
      // on.
      if (textualComponentAttributes.getAction() != null)
      {
         setInLink(true);
      }
   }

   /**
    * Parses the normal PML formatting tags.
    */
   protected boolean parseFormattingCode(char formattingChar) throws Throwable
   {
      // The superclass gets the first chance; a code it handles is not looked at here.
      boolean codeHandled = super.parseFormattingCode(formattingChar);
      if (codeHandled)
      {
         return true;
      }
      if (formattingChar == 'B' || formattingChar == 'b')
      {
         // Bold is toggled before boldChar is set, so boldChar follows the new state: 'b' while
         // bold turns it off and resets boldChar, while 'B' while not bold turns it on and records
         // 'B'.
         toggleBold();
         if (getFontAttributes().isBold())
         {
            if (formattingChar == 'B')
            {
               setBoldChar('B');
            }
            else
            {
               setBoldChar('b');
            }
         }
         else
         {
            setBoldChar(Character.MAX_VALUE);
         }
      }
      else if (formattingChar == 'c')
      {
         toggleCenterAlignment();
      }
      else if (formattingChar == 'i')
      {
         toggleItalic();
      }
      else if (formattingChar == 'k')
      {
         handleSmallCaps();
      }
      else if (formattingChar == 'n')
      {
         // Replaces the font attributes with fresh normal ones, dropping every style and any size
         // change.
         setFontAttributes(new FontAttributes(getNormalFontDescriptor()));
      }
      else if (formattingChar == 'r')
      {
         toggleRightAlignment();
      }
      else if (formattingChar == 's')
      {
         // Restores the normal size and keeps italic, underline and overstrike; bold survives only
         // when it was opened with 'B', not with 'b'.
         FontAttributes oldAttributes = getFontAttributes();
         setFontAttributes(new FontAttributes(getNormalFontDescriptor()));
         getFontAttributes().setItalic(oldAttributes.isItalic());
         if (getBoldChar() == 'B')
         {
            getFontAttributes().setBold(oldAttributes.isBold());
         }
         getFontAttributes().setUnderlined(oldAttributes.isUnderlined());
         getFontAttributes().setOverstrike(oldAttributes.isOverstrike());
      }
      else if (formattingChar == 't')
      {
         handleBlockIndentation();
      }
      else if (formattingChar == 'l')
      {
         toggleLargeFont();
      }
      else if (formattingChar == 'o')
      {
         toggleOverStrike();
      }
      else if (formattingChar == 'u')
      {
         toggleUnderline();
      }
      else if (formattingChar == '\\')
      {
         // An escaped backslash is passed on as a character rather than read as a code.
         handleCharacter(formattingChar);
      }
      else
      {
         // False tells the caller the code was not recognised here.
         return false;
      }
      return true;
   }

   /**
    * Turns underlining on and off. If it is on, turn it off and vice versa.
    */
   private void toggleUnderline()
   {
      FontAttributes fontAttributes = getFontAttributes();
      if (fontAttributes.isUnderlined())
      {
         fontAttributes.setUnderlined(false);
      }
      else
      {
         fontAttributes.setUnderlined(true);
      }
   }

   /**
    * Turns italics on and off. If it is on, turn it off and vice versa.
    */
   private void toggleItalic() throws Throwable
   {
      FontAttributes fontAttributes = getFontAttributes();
      if (fontAttributes.isItalic())
      {
         fontAttributes.setItalic(false);
      }
      else
      {
         fontAttributes.setItalic(true);
      }
   }

   /**
    * Turns bold on and off. If it is on, turn it off and vice versa.
    */
   private void toggleBold() throws Throwable
   {
      FontAttributes fontAttributes = getFontAttributes();
      if (fontAttributes.isBold())
      {
         fontAttributes.setBold(false);
      }
      else
      {
         fontAttributes.setBold(true);
      }
   }

   /**
    * This method should get called after all of the LINK text.
    */
   protected void handleLinkEnd() throws Throwable
   {
      // Components created after this call carry no action.
      getTextualComponentAttributes().setAction(null);
   }

   /**
    * The action stays on the current attributes, so every component created afterwards carries it
    * until handleLinkEnd clears it.
    */
   protected void handleCookie(int cookieType, String cookieValue) throws Throwable
   {
      ComponentAction action = new EReaderComponentAction(cookieType, cookieValue);
      getTextualComponentAttributes().setAction(action);
   }

   private void handleBlockIndentation() throws Throwable
   {
      // Any non-zero indentation, including one restored through loadTextState, toggles back to 0.
      if (getTextualComponentAttributes().getBlockIndentation() == 0)
      {
         getTextualComponentAttributes().setBlockIndentation(BLOCK_INDENT_PERCENT);
      }
      else
      {
         getTextualComponentAttributes().setBlockIndentation(0);
      }
   }

   /**
    * Applied only until the next whitespace character, where handleVisibleCharacter resets it.
    */
   protected void handleInlineIndentation(double percent)
   {
      getTextualComponentAttributes().setInlineIndentation(percent);
   }

   protected void handleSuperscript()
   {
      // Top alignment returns to the normal size and middle alignment; any other alignment,
      // including subscript, switches straight to superscript.
      if (getTextualComponentAttributes().getVerticalAlignment() == RichContents.VERTICAL_ALIGN_TOP)
      {
         getFontAttributes().setSize(getNormalFontDescriptor().getSize());
         getTextualComponentAttributes().setVerticalAlignment(RichContents.VERTICAL_ALIGN_MIDDLE);
      }
      else
      {
         getFontAttributes().setSize(getScriptSize());
         getTextualComponentAttributes().setVerticalAlignment(RichContents.VERTICAL_ALIGN_TOP);
      }
   }

   protected void handleSubscript()
   {
      // Bottom alignment returns to the normal size and middle alignment; any other alignment,
      // including superscript, switches straight to subscript.
      if (getTextualComponentAttributes().getVerticalAlignment() == RichContents.VERTICAL_ALIGN_BOTTOM)
      {
         getFontAttributes().setSize(getNormalFontDescriptor().getSize());
         getTextualComponentAttributes().setVerticalAlignment(RichContents.VERTICAL_ALIGN_MIDDLE);
      }
      else
      {
         getFontAttributes().setSize(getScriptSize());
         getTextualComponentAttributes().setVerticalAlignment(RichContents.VERTICAL_ALIGN_BOTTOM);
      }
   }

   /**
    * Turns right alignment on or off.
    */
   private void toggleRightAlignment()
   {
      if (getTextualComponentAttributes().getHorizontalAlignment() == RichContents.HORIZONTAL_ALIGN_RIGHT)
      {
         getTextualComponentAttributes().setHorizontalAlignment(RichContents.HORIZONTAL_ALIGN_LEFT);
      }
      else
      {
         getTextualComponentAttributes().setHorizontalAlignment(RichContents.HORIZONTAL_ALIGN_RIGHT);
      }
   }

   /**
    * Turns center alignment on or off.
    */
   private void toggleCenterAlignment() throws Throwable
   {
      if (getTextualComponentAttributes().getHorizontalAlignment() == RichContents.HORIZONTAL_ALIGN_CENTER)
      {
         getTextualComponentAttributes().setHorizontalAlignment(RichContents.HORIZONTAL_ALIGN_LEFT);
      }
      else
      {
         getTextualComponentAttributes().setHorizontalAlignment(RichContents.HORIZONTAL_ALIGN_CENTER);
      }
   }

   /**
    * Turns small caps font on or off.
    */
   private void handleSmallCaps() throws Throwable
   {
      // The state is read from the font size alone, so 'k' inside large text switches straight to
      // the small-caps size.
      if (!isSmallCapsFont())
      {
         getFontAttributes().setSize(getSmallCapsSize());
      }
      else
      {
         getFontAttributes().setSize(getNormalFontDescriptor().getSize());
      }
   }

   protected boolean isSmallCapsFont()
   {
      return getFontAttributes().getSize() == getSmallCapsSize();
   }

   /**
    * Turns large font on or off.
    */
   private void toggleLargeFont()
   {
      // Any size other than the large one, such as small caps, switches straight to large.
      if (getFontAttributes().getSize() == getLargeFontSize())
      {
         getFontAttributes().setSize(getNormalFontDescriptor().getSize());
      }
      else
      {
         getFontAttributes().setSize(getLargeFontSize());
      }
   }

   /**
    * Turns overstrike on or off.
    */
   private void toggleOverStrike()
   {
      if (getFontAttributes().isOverstrike())
         getFontAttributes().setOverstrike(false);
      else
         getFontAttributes().setOverstrike(true);
   }

   private int getLargeFontSize()
   {
      return largeFontSize;
   }

   private void setLargeFontSize(int largeFontHeight)
   {
      this.largeFontSize = largeFontHeight;
   }

   private int getSmallCapsSize()
   {
      return smallCapsSize;
   }

   private void setSmallCapsSize(int smallCapsFontHeight)
   {
      this.smallCapsSize = smallCapsFontHeight;
   }

   private int getScriptSize()
   {
      return scriptSize;
   }

   public void setScriptSize(int scriptHeight)
   {
      this.scriptSize = scriptHeight;
   }

   protected TextualComponentAttributes getTextualComponentAttributes()
   {
      return textualComponentAttributes;
   }

   private void setTextualComponentAttributes(TextualComponentAttributes textualComponentAttributes)
   {
      this.textualComponentAttributes = textualComponentAttributes;
   }

   private FontDescriptor getNormalFontDescriptor()
   {
      return normalFontDescriptor;
   }

   private void setNormalFontDescriptor(FontDescriptor normalFontDescriptor)
   {
      this.normalFontDescriptor = normalFontDescriptor;
   }

   protected FontAttributes getFontAttributes()
   {
      return getTextualComponentAttributes().getFontAttributes();
   }

   private void setFontAttributes(FontAttributes fontAttributes)
   {
      getTextualComponentAttributes().setFontAttributes(fontAttributes);
   }

   protected boolean isInChapterTitle()
   {
      return inChapterTitle;
   }

   private void setInChapterTitle(boolean inChapterTitle)
   {
      this.inChapterTitle = inChapterTitle;
   }

   private ChapterStartInfo getChapterStartInfo()
   {
      return chapterStartInfo;
   }

   private void setChapterStartInfo(ChapterStartInfo chapterStartInfo)
   {
      this.chapterStartInfo = chapterStartInfo;
   }

   private StringBuffer getChapterTitle()
   {
      return chapterTitle;
   }

   private void setChapterTitle(StringBuffer chapterTitle)
   {
      this.chapterTitle = chapterTitle;
   }

   /**
    * Created on first use; setComponentDescriptorFactory can replace it, letting parsers share one
    * factory and its stored descriptors.
    */
   public ComponentDescriptorFactory getComponentDescriptorFactory()
   {
      if (componentDescriptorFactory == null)
      {
         componentDescriptorFactory = new ComponentDescriptorFactory();
      }
      return componentDescriptorFactory;
   }

   public void setComponentDescriptorFactory(ComponentDescriptorFactory imageDescriptorFactory)
   {
      this.componentDescriptorFactory = imageDescriptorFactory;
   }

   private void setBoldChar(char boldChar)
   {
      this.boldChar = boldChar;
   }

   protected char getBoldChar()
   {
      return boldChar;
   }

   /**
    * Snapshot taken at an opening chapter tag and read back when the closing tag builds the
    * chapter.
    */
   private class ChapterStartInfo
   {

      private final int pmlOffset;

      private final int textOffset;

      private final TextualComponentDescriptor textualComponentDescriptor;

      private final boolean nonWhitespaceContentParsedBeforeChapter;

      public ChapterStartInfo(int pmlOffset, int textOffset, TextualComponentDescriptor textualComponentDescriptor,
                              boolean nonWhitespaceContentAddedBeforeChapter)
      {
         this.pmlOffset = pmlOffset;
         this.textOffset = textOffset;
         this.textualComponentDescriptor = textualComponentDescriptor;
         this.nonWhitespaceContentParsedBeforeChapter = nonWhitespaceContentAddedBeforeChapter;
      }

      private int getPmlOffset()
      {
         return pmlOffset;
      }

      private TextualComponentDescriptor getTextualComponentDescriptor()
      {
         return textualComponentDescriptor;
      }

      protected boolean isNonWhitespaceContentParsedBeforeChapter()
      {
         return nonWhitespaceContentParsedBeforeChapter;
      }

      private int getTextOffset()
      {
         return textOffset;
      }

   }

   static Class ownClass;

   /**
    * ownClass is still null during class initialization, so the logger's class is resolved by name
    * once and cached.
    */
   private static final Logger log = LoggerFactory.getLogger((ownClass != null) ? ownClass : (ownClass = classForName("com.alnenex.common.service.book.parser.AbstractFormattedTextPmlParser")));

   /**
    * A missing class becomes NoClassDefFoundError, so class initialization fails without a checked
    * exception.
    */
   static Class classForName(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

}
