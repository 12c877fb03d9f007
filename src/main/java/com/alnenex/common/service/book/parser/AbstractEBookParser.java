/*
 * Base for PML parsers that are bound to one book and to a layout area of fixed width and height.
 * Its main job is adding inline images. addImage builds image attributes from the current text
 * attributes and attaches an action that carries the inline tag. It then makes sure the parser's
 * descriptor factory holds a descriptor for the attributes' key, creating one through the
 * application's object factory only on the first use of a key, and only after that adds the
 * graphical component.
 */
package com.alnenex.common.service.book.parser;

import com.alnenex.common.service.EreaderObjectFactory;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.io.CountingReader;
import com.alnenex.common.widgets.EReaderComponentAction;

import org.obtebex.mobile.richcontent.model.descriptor.AbstractImageDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.ImageAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentAttributes;
import org.obtebex.mobile.richcontent.util.ComponentDescriptorFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The book entry and sizes are fixed at construction and are passed to every image descriptor this
 * class creates.
 */
public abstract class AbstractEBookParser extends AbstractRichContentPmlParser
{

   private final BookEntry bookEntry;
   private final int availableWidth;
   private final int availableHeight;

   /**
    * The reader goes to the superclass; width and height only size image descriptors.
    */
   public AbstractEBookParser(BookEntry bookEntry, CountingReader pmlReader, int availableWidth, int availableHeight)
   {
      super(pmlReader);
      this.bookEntry = bookEntry;
      this.availableWidth = availableWidth;
      this.availableHeight = availableHeight;
   }

   /**
    * Adds the image, giving it an action that carries the image's file name.
    */
   protected void addImage(String inlineTag, int lineOffset) throws Throwable
   {
      // Looks up the application's object factory on each call, not once per parser.
      EreaderObjectFactory ereaderObjectFactory = EreaderApplications.getApplication().getEreaderObjectFactory();
      TextualComponentAttributes textualComponentAttributes = getTextualComponentAttributes();
      ImageAttributes imageAttributes = new ImageAttributes(inlineTag, textualComponentAttributes);
      // The action type number is passed as it is, with the inline tag as its value.
      EReaderComponentAction action = new EReaderComponentAction(3, inlineTag);
      imageAttributes.setAction(action);
      // The descriptor is stored before the component is added, so the factory already holds an
      // entry for the key when the component refers to it.
      ensureDescriptorIsStored(lineOffset, ereaderObjectFactory, imageAttributes);
      addGraphicalComponent(imageAttributes, lineOffset);
   }

   /**
    * If the key is already present, for example because a second image has the same key, the
    * stored descriptor is kept and the object factory is not called again.
    */
   private void ensureDescriptorIsStored(int lineOffset, EreaderObjectFactory ereaderObjectFactory,
                                         ImageAttributes imageAttributes)
   {
      String key = imageAttributes.getKey();
      ComponentDescriptorFactory componentDescriptorFactory = getComponentDescriptorFactory();
      if (!componentDescriptorFactory.contains(key))
      {
         // The new descriptor is built for this parser's book and for its available width and
         // height.
         AbstractImageDescriptor imageDescriptor = ereaderObjectFactory.createImageDescriptor(getBookEntry(),
                                                                                              imageAttributes,
                                                                                              getAvailableWidth(),
                                                                                              getAvailableHeight());
         componentDescriptorFactory.put(imageDescriptor);
      }
   }

   /**
    * Unlike ensureDescriptorIsStored, this builds a new descriptor on every call and never
    * consults or fills the descriptor factory.
    */
   protected AbstractImageDescriptor createImageDescriptor(EreaderObjectFactory ereaderObjectFactory,
                                                           ImageAttributes imageAttributes)
   {
      AbstractImageDescriptor descriptor = ereaderObjectFactory.createImageDescriptor(getBookEntry(),
                                                                                      imageAttributes, getAvailableWidth(),
                                                                                      getAvailableHeight());
      return descriptor;
   }

   protected int getAvailableWidth()
   {
      return availableWidth;
   }

   private int getAvailableHeight()
   {
      return availableHeight;
   }

   protected BookEntry getBookEntry()
   {
      return bookEntry;
   }

   static Class ownClass;

   /**
    * ownClass is still null during class initialization, so the logger's class is resolved by name
    * once and cached.
    */
   private static final Logger log = LoggerFactory.getLogger((ownClass != null) ? ownClass : (ownClass = classForName("com.alnenex.common.service.book.parser.AbstractEBookParser")));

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
