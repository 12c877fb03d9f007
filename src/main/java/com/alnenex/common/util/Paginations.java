/*
 * Works out page sizes, pagination keys and offset-to-page lookups for paginated content. It lists
 * the sizes to paginate for, one per orientation when the display can rotate, and builds string
 * keys that identify a pagination by size, font and leading. Offset lookups scan a Pagination's
 * pages in order and report "not found" as -1 or null. getPml fetches one page's PML, either
 * through a bounded reader over a chapter entry or by cutting it from an in-memory string.
 */
package com.alnenex.common.util;

import com.alnenex.common.EreaderApplication;
import com.alnenex.common.model.book.AlternateEBookContent;
import com.alnenex.common.model.book.Page;
import com.alnenex.common.model.book.Pageable;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.service.book.chapter.ChapterEntry;
import com.alnenex.common.util.io.BoundedReader;
import com.alnenex.common.util.io.Readers;

import java.util.Vector;

import java.util.Iterator;
import java.util.Map;

import org.obtebex.mobile.persistence.PersistableVector;
import org.obtebex.mobile.richcontent.model.descriptor.FontDescriptor;
import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Paginations {

  protected static final Logger log = LoggerFactory.getLogger( Paginations.class );

  public Paginations() {
    // Static utility class.
  }

  /**
   * Subtracts the margins from the screen size: a 320x480 screen with width margin 10 and height
   * margin 20 gives {310, 460}, and on a rotatable display a second entry {470, 300} from the
   * swapped sides.
   */
  public static Vector getPaginationDimensions( int[] screenDimensions, int marginHeight,
          int marginWidth ) {
    int w = screenDimensions[0];
    int h = screenDimensions[1];
    Vector v = new Vector();
    int[] dimensions = { w - marginWidth, h - marginHeight };
    v.addElement( dimensions );
    if ( getApplication().getDisplayService().isDisplayRotatable() ) {
      w = screenDimensions[1];
      h = screenDimensions[0];
      dimensions = new int[] { w - marginWidth, h - marginHeight };
      v.addElement( dimensions );
    }
    return v;
  }

  /**
   * Collects each stored pagination's width and height in the map's iteration order; the keys are
   * ignored.
   */
  public static Vector getPaginationDimensions( Map paginations ) {
    Vector v = new Vector();

    for ( Iterator iter = paginations.entrySet().iterator(); iter.hasNext(); ) {
      Map.Entry entry = (Map.Entry) iter.next();
      Pagination pagination = (Pagination) entry.getValue();
      int w = pagination.getWidth();
      int h = pagination.getHeight();
      v.addElement( new int[] { w, h } );
    }

    return v;
  }

  /**
   * Joins size, font key and leading into one string, e.g. font key F, 300x400 and leading 2 give
   * "pagination 300x400, F, leading 2"; changing any of them changes the key.
   */
  public static String getKey( String fontDescriptorKey, int w, int h, int leading ) {

    StringBuffer buf = new StringBuffer();
    buf.append( new StringBuffer().append( "pagination " ).append( w ).append( 'x' ).append( h )
            .toString() );
    buf.append( new StringBuffer().append( ", " ).append( fontDescriptorKey ).toString() );
    buf.append( new StringBuffer().append( ", leading " ).append( leading ).toString() );

    return buf.toString();
  }

  public static int getPageIndexForTextOffset( Pagination pagination, int textOffset ) {
    // Return the index of the page containing textOffset,
    // or -1 if no page contains that offset.

    int result;

    if ( pagination == null ) {
      result = -1;
    } else if ( textOffset == -1 ) {
      result = -1;
    } else {
      PersistableVector pages = pagination.getPages();
      Page firstPage = null;
      if ( pages.isEmpty() == false ) {
        firstPage = (Page) pages.firstElement();
      }
      if ( pages.isEmpty() ) {
        result = -1; // Can't find any matching page.
      } else if ( textOffset == 0 ) {
        result = 0;
      } else if ( textOffset == Integer.MAX_VALUE ) {
        if ( pagination.isPaginationComplete() ) {
          result = pages.size() - 1;
        } else {
          result = -1; // That's the last valid offset, but we're not done
          // paginating yet!
        }
      } else if ( firstPage != null && textOffset < firstPage.getStartingTextOffset() ) {
        log.info( "textOffset is less than the first page of this chapter's starting text offset; "
                + "textOffset is now 0." );
        return 0;
      } else {
        result = -1;
        // Linear scan using isOffsetInPage; if no page holds the offset the result stays -1.
        for ( int i = 0; i < pages.size(); i++ ) {
          Page page = (Page) pages.elementAt( i );
          if ( isOffsetInPage( textOffset, page ) ) {
            result = i;
            break;
          }
        }
      }
    }
    return result;
  }

  public static int getPageIndexForPmlOffset( Pagination pagination, int pmlOffset ) {
    // Return the index of the first page ending after pmlOffset,
    // or -1 if no page does.

    int result;

    if ( pagination == null ) {
      result = -1;
    } else if ( pmlOffset == -1 ) {
      result = -1;
    } else {
      PersistableVector pages = pagination.getPages();

      // With incomplete pagination Integer.MAX_VALUE falls into the scan, where no ending offset
      // can exceed it, so the result is -1.
      if ( pmlOffset == Integer.MAX_VALUE && pagination.isPaginationComplete() ) {
        result = pages.size() - 1;
      } else {
        result = -1;
        for ( int i = 0; i < pages.size(); i++ ) {
          Page page = (Page) pages.elementAt( i );
          // Ending offsets are exclusive: with pages ending at 100 and 250, offset 99 gives page 0
          // and offset 100 gives page 1.
          if ( pmlOffset < page.getEndingPmlOffset() ) {
            result = i;
            break;
          }
        }
      }
    }
    return result;
  }

  public static String getPml( Pageable pageable, Page page ) throws Throwable {
    String pml = null;

    // Dispatches on the runtime type; any other Pageable throws a RuntimeException.
    if ( pageable instanceof ChapterEntry ) {
      ChapterEntry entry = (ChapterEntry) pageable;
      pml = getPage( entry, page );
    } else if ( pageable instanceof AlternateEBookContent ) {
      AlternateEBookContent substitutionContent = (AlternateEBookContent) pageable;
      pml = getPage( substitutionContent, page );
    } else {
      throw new RuntimeException( "Unrecognized pageable object: " + pageable );
    }

    if ( log.isDebugEnabled() ) {
      log.debug( "Page Start: " + page.getStartingPmlOffset() + " Page End: "
              + page.getEndingPmlOffset() + "  PML: " + pml );
    }
    return pml;
  }

  private static String getPage( AlternateEBookContent substitutionContent, Page page )
          throws Exception {
    // PML offsets are used directly as string indexes, start inclusive and end exclusive.
    return substitutionContent.getString().substring( page.getStartingPmlOffset(),
            page.getEndingPmlOffset() );
  }

  private static String getPage( ChapterEntry entry, Page page ) throws Throwable {
    if ( log.isDebugEnabled() ) {
      log.debug( "getting InputStream for offset " + page.getStartingPmlOffset() + " to "
              + page.getEndingPmlOffset() );
    }
    BoundedReader b = null;

    try {
      // The reader spans only this page's PML offset range and is closed in finally whether
      // reading succeeds or throws.
      b = Readers.getReader( entry, page.getStartingPmlOffset(), page
              .getEndingPmlOffset() );
      if ( log.isDebugEnabled() ) {
        log.debug( "reading string from InputStream" );
      }
      return IOUtility.getReaderAsString( b );
    } finally {
      IOUtility.safeClose( b );
    }
  }

  public static Page getPageForTextOffset( Pagination pagination, int textOffset ) {
    int i = getPageIndexForTextOffset( pagination, textOffset );
    // A -1 index becomes null; otherwise the page comes from the same list the index was found in.
    return (i == -1) ? null : (Page) pagination.getPages().elementAt( i );
  }

  public static Page getPageForPmlOffset( Pagination pagination, int pmlOffset ) {
    int i = getPageIndexForPmlOffset( pagination, pmlOffset );
    return (i == -1) ? null : (Page) pagination.getPages().elementAt( i );
  }

  /**
   * Page ranges are half-open: for start 10 and end 20, offset 10 is inside and 20 is not, while a
   * zero-length page with start and end both 10 still holds offset 10.
   */
  public static boolean isOffsetInPage( int textOffset, Page page ) {
    int start = page.getStartingTextOffset();
    if ( textOffset >= start ) {
      int end = page.getEndingTextOffset();
      if ( textOffset < end || (textOffset == start && start == end) ) {
        // NOTE textOffset == end does NOT mean that textOffset is in this page,
        // EXCEPT for pages of length 0.
        return true;
      }
    }
    return false;
  }

  /**
   * Constructs and returns a key that represents a pagination.
   * 
   * @return the pagination key.
   * @param width
   *          the width of the pagination.
   * @param height
   *          the height of the pagination.
   */
  public static String getKey( int width, int height ) {
    // The key uses the current font and leading preferences, so the same size gives a different
    // key after either preference changes.
    FontDescriptor fontDescriptor = getApplication().getPreferenceService().getFontDescriptor();
    int leading = getApplication().getPreferenceService().getLeadingValue();
    return getKey( fontDescriptor.getKey(), width, height, leading );
  }

  /**
   * Returns the singleton Application instance.
   * 
   * @return the singleton Application instance.
   */
  private static EreaderApplication getApplication() {
    return EreaderApplications.getApplication();
  }

}
