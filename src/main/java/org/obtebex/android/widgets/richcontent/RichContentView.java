/*
 * Shows a RichContent as a vertical stack of line rows and supports touch and trackball text
 * selection over it. On the first measure pass, the view reads the content's display information
 * and builds one LineLayout per Line. Each component on a line is wrapped in a small LinearLayout
 * that carries its indentation and vertical alignment. The text views created along the way are
 * recorded in order so the inner viewer can redraw the ones that overlap a changed text range.
 * Selection state lives in the viewer's Selection object, which the touch, long-click and key
 * handlers all read and update.
 */
package org.obtebex.android.widgets.richcontent;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.obtebex.android.AlertDialogs;
import org.obtebex.android.Lists;
import org.obtebex.android.richcontent.descriptors.ImageDescriptor;
import org.obtebex.android.util.Activities;
import org.obtebex.android.util.DrawableText;
import org.obtebex.android.util.ViewGroups;
import org.obtebex.android.util.Views;
import org.obtebex.android.util.paint.SafePaint;
import org.obtebex.android.util.text.Text;
import org.obtebex.android.widgets.model.AndroidRichContentDisplayInformation;
import org.obtebex.android.widgets.util.PaintFactory;
import org.obtebex.android.widgets.util.RichContentTextViews;
import org.obtebex.android.widgets.util.RichContentViews;
import org.obtebex.mobile.richcontent.model.Line;
import org.obtebex.mobile.richcontent.model.RichContent;
import org.obtebex.mobile.richcontent.model.RichContentDisplayInformation;
import org.obtebex.mobile.richcontent.model.component.AbstractRichComponent;
import org.obtebex.mobile.richcontent.model.component.RichGraphicalComponent;
import org.obtebex.mobile.richcontent.model.component.RichTextComponent;
import org.obtebex.mobile.richcontent.model.descriptor.ComponentDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.GraphicalComponentDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.HorizontalRuleDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;
import org.obtebex.mobile.richcontent.util.ComponentDescriptors;
import org.obtebex.mobile.richcontent.util.RichContentViewer;
import org.obtebex.mobile.richcontent.util.RichContents;
import org.obtebex.mobile.richcontent.util.RichTextComponents;
import org.obtebex.mobile.richcontent.util.Selection;
import org.obtebex.mobile.rt.persistence.Persistable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also acts as its own long-click listener, so a long press turns the cursor index recorded on
 * ACTION_DOWN into the start of a touch selection.
 */
public class RichContentView extends LinearLayout implements View.OnLongClickListener
{
   private static final Logger log = LoggerFactory.getLogger( RichContentView.class );

   /**
    * Holds every component wrapper view that was added to a line, across all lines. It is created
    * lazily by getViews().
    */
   private List<View> views;
   /**
    * Text views in creation order, which is line by line and left to right. getViewsForTextRegion
    * relies on this order to stop scanning early.
    */
   private List<RichContentTextView> textViews;
   private final MyRichContentViewer richContentViewer;
   private final int availableWidth;
   /**
    * The child row under the most recent touch, or null if the touch hit no child.
    */
   private View lastTouchedView;
   /**
    * Extra top padding, in pixels, given to every line after the first. It only takes effect if it
    * is set before the children are built.
    */
   private int leading = 0;

   private final boolean justifyText;
   private Integer textColor = null;
   /**
    * When non-null, finishing a touch selection broadcasts an Intent with this action instead of
    * opening the context menu.
    */
   private String intentString = null;

   public RichContentView ( Context context, RichContent content, int availableWidth )
   {
      this( context, content, availableWidth, false );
   }

   /**
    * Width and justification are fixed here. Children are not built until the first onMeasure, so
    * setLeading can still change the line spacing after construction.
    */
   public RichContentView ( Context context, RichContent content, int availableWidth, boolean justifyText )
   {
      super( context );

      this.justifyText = justifyText;
      this.richContentViewer = new MyRichContentViewer( content );
      this.availableWidth = availableWidth;

      setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
      setOrientation( VERTICAL );
      setFocusable( true );
      setFocusableInTouchMode( true );
      setOnLongClickListener( this );
      // Children may draw outside their bounds. The same flags are set on each line and component
      // wrapper, so content that extends past a row is not cut off.
      setClippingFlags( this );
   }

   private void setClippingFlags ( ViewGroup viewGroup )
   {
      viewGroup.setClipChildren( false );
      viewGroup.setClipToPadding( false );
   }

   @Override
   protected void onMeasure ( int widthMeasureSpec, int heightMeasureSpec )
   {
      // Builds the line rows lazily, only while there are no children yet. Later measure passes
      // reuse them, so content changes after the first layout are not picked up here.
      if ( getChildCount() == 0 )
      {
         try
         {
            // addChildren catches its own failures. This catch only sees errors from
            // getDisplayInformation, which it reports to the user in a dialog and logs.
            addChildren( getRichContentViewer().getDisplayInformation() );
         }
         catch ( Throwable t )
         {
            String message = "Error loading display information.";
            inform( message );
            log.error( message, t );
         }
      }

      super.onMeasure( widthMeasureSpec, heightMeasureSpec );
   }

   @Override
   public boolean onTouchEvent ( MotionEvent event )
   {
      // The superclass result is kept, so the long-click detection in View still works; the
      // selection handling below only forces the result to true.
      boolean eventConsumed = super.onTouchEvent( event );

      float x = event.getX();
      float y = event.getY();

      View view = ViewGroups.getChildViewForCoordinates( this, x, y );
      setLastTouchedView( view );

      if ( view instanceof RichContentTextView )
      {
         RichContentTextView textView = (RichContentTextView) view;
         // A press clears any old selection and records the character under the finger. This is
         // the index onLongClick later uses as the anchor.
         if ( event.getAction() == MotionEvent.ACTION_DOWN )
         {
            getSelection().cancelTextSelection();

            int index = getCharacterIndexFromMotionEvent( textView, event );
            getSelection().setStartingCursorIndex( index );
         }
         else if ( event.getAction() == MotionEvent.ACTION_MOVE )
         {
            // Moves extend the selection only after a long press has set selecting on; otherwise
            // the move is left to the superclass.
            if ( getSelection().isSelecting() )
            {
               int index = getCharacterIndexFromMotionEvent( textView, event );
               getSelection().setCursorIndex( index );

               getSelection().updateSelectionByCursorLocation();

               eventConsumed = true;
            }
         }
         else if ( event.getAction() == MotionEvent.ACTION_UP )
         {
            if ( getSelection().isSelecting() )
            {
               String text = getSelection().getSelectedText();
               log.debug( "Text selected: " + text );
               // An empty or null selection ends selecting without a menu or broadcast.
               if ( !Text.isNull( text ) )
               {
                  if ( getIntentString() == null )
                  {
                     showContextMenu();
                  }
                  else
                  {
                     Intent i = new Intent( getIntentString() );
                     Activities.getMainActivity().sendBroadcast( i );
                  }
               }

               getSelection().setSelecting( false );
               eventConsumed = true;
            }
         }
      }

      return eventConsumed;
   }

   public Selection getSelection ()
   {
      return getRichContentViewer().getSelection();
   }

   /**
    * Event x is relative to this view, so the text view's left offset inside it is subtracted. For
    * example, a touch at x = 150 over a text view starting at 40 asks that view for the character
    * at x = 110.
    */
   private int getCharacterIndexFromMotionEvent ( RichContentTextView textView, MotionEvent event )
   {
      int x = (int) event.getX();
      int textViewOffset = ViewGroups.getLeftInParent( this, textView );

      int characterIndex = textView.getCharacterIndexForXValue( x - textViewOffset );
      return characterIndex;
   }

   @Override
   public boolean onKeyDown ( int keyCode, KeyEvent event )
   {
      // Keys are handled here only if the superclass did not take them and trackball select mode
      // is on. Any RuntimeException is shown to the user and the key counts as consumed.
      boolean eventConsumed = false;

      try
      {
         eventConsumed = super.onKeyDown( keyCode, event );

         if ( !eventConsumed && isTrackballSelectModeEnabled() )
         {
            if ( keyCode == KeyEvent.KEYCODE_BACK )
            {
               cancelTextSelection();

               eventConsumed = true;
            }
            else if ( keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT )
            {
               if ( !isSelecting() )
               {
                  getSelection().startTextSelection();
               }
            }
            else
            {
               // The cursor position before the move is captured so the selection can be extended
               // from it to the new position.
               int oldCursorIndex = getSelection().getCursorIndex();

               eventConsumed = updateCursorLocationFromKeyCode( keyCode );

               if ( eventConsumed )
               {
                  getSelection().updateSelectionFromCursorPosition( oldCursorIndex );
               }
            }
         }
      }
      catch ( RuntimeException e )
      {
         log.error( "Error in onKeyDown()", e );

         String message = "An unknown error occurred. Please report this.";
         inform( message );

         eventConsumed = true;
      }

      return eventConsumed;
   }

   private void inform ( String message )
   {
      AlertDialogs.inform( message );
   }

   private void cancelTextSelection ()
   {
      getSelection().cancelTextSelection();
   }

   /**
    * Releasing shift ends a trackball selection. It opens the context menu and turns off both
    * trackball mode and selecting, consuming the key.
    */
   @Override
   public boolean onKeyUp ( int keyCode, KeyEvent event )
   {
      boolean eventConsumed = super.onKeyUp( keyCode, event );
      if ( !eventConsumed && isTrackballSelectModeEnabled() )
      {
         if ( keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT )
         {
            showContextMenu();

            getSelection().setTrackballSelectModeEnabled( false );
            getSelection().setSelecting( false );

            eventConsumed = true;
         }
      }

      return eventConsumed;
   }

   /**
    * Returns true only for the four d-pad directions, each of which moves the selection cursor one
    * step. Any other key leaves the cursor unchanged and returns false.
    */
   private boolean updateCursorLocationFromKeyCode ( int keyCode )
   {
      boolean eventConsumed = true;

      if ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT )
      {
         getSelection().moveCursorRight();
      }
      else if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT )
      {
         getSelection().moveCursorLeft();
      }
      else if ( keyCode == KeyEvent.KEYCODE_DPAD_UP )
      {
         getSelection().moveCursorUp();
      }
      else if ( keyCode == KeyEvent.KEYCODE_DPAD_DOWN )
      {
         getSelection().moveCursorDown();
      }
      else
      {
         eventConsumed = false;
      }

      return eventConsumed;
   }

   /**
    * Collects the contiguous run of text views that overlap the given text range. Once a matching
    * run has started, the first view that does not match stops the scan, since later views hold
    * later text.
    */
   private List<RichContentTextView> getViewsForTextRegion ( int startTextIndex, int endTextIndex )
   {
      List<RichContentTextView> textViews = new Vector<RichContentTextView>();

      List<RichContentTextView> viewsForContent = getTextViews();
      for ( RichContentTextView view : viewsForContent )
      {
         if ( RichContentTextViews.isViewInRegion( view, startTextIndex, endTextIndex ) )
         {
            textViews.add( view );
         }
         else if ( !textViews.isEmpty() )
         {
            break;
         }
      }

      return textViews;
   }

   public boolean isSelecting ()
   {
      return getSelection().isSelecting();
   }

   public boolean isTrackballSelectModeEnabled ()
   {
      return getSelection().isTrackballSelectModeEnabled();
   }

   /**
    * Starts a touch selection at the index recorded on the last ACTION_DOWN. Trackball mode is
    * turned off so the key handlers do not act on this selection.
    */
   public boolean onLongClick ( View v )
   {
      getSelection().setTrackballSelectModeEnabled( false );

      getSelection().setSelecting( true );

      getSelection().setCursorIndex( getSelection().getStartingCursorIndex() );
      getSelection().updateSelectionByCursorLocation();

      return true;
   }

   protected RichContent getContent ()
   {
      return getRichContentViewer().getContent();
   }

   @Override
   protected void onLayout ( boolean changed, int l, int t, int r, int b )
   {
      super.onLayout( changed, l, t, r, b );
   }

   /**
    * Builds one row per line in order. A failure on any line is logged and stops the loop; rows
    * added before it stay in place.
    */
   private void addChildren ( RichContentDisplayInformation displayInformation )
   {
      try
      {
         Vector<Line> lines = displayInformation.getLines();
         for ( int lineNumber = 0; lineNumber < lines.size(); ++lineNumber )
         {
            addLine( lineNumber, displayInformation );
         }
      }
      catch ( Throwable t )
      {
         log.error( "Error adding children", t );
         return;
      }
   }

   /**
    * Hook for subclasses. The base class handles no cookie and returns false.
    */
   protected boolean performCookieAction ( Persistable cookie )
   {
      return false;
   }

   /**
    * The LineLayout constructor sets the row's horizontal gravity from the line's first component.
    * The components are then added as wrappers, and text views are also registered in textViews.
    */
   private void addLine ( int lineNumber, RichContentDisplayInformation displayInformation ) throws Throwable
   {
      Line line = RichContents.getLine( displayInformation, lineNumber );

      LineLayout lineView = new LineLayout( getContext(), line );
      setClippingFlags( lineView );

      Vector<AbstractRichComponent> components = RichContentViews.getComponents( getContent(), line );
      for ( Enumeration<AbstractRichComponent> componentEnum = components.elements(); componentEnum.hasMoreElements(); )
      {
         AbstractRichComponent component = componentEnum.nextElement();
         View view = createView( component, displayInformation, line, lineView );
         if ( view != null )
         {
            lineView.addView( view );
            getViews().add( view );
         }
         else
         {
            log.error( "Null view returned for " + component );
         }
      }

      // Justification runs after all components are in the row, because it needs every text view
      // on the line.
      if ( shouldJustifyLine( lineView ) )
      {
         justifyTextViews( line, lineView );
      }

      // Leading is added as top padding rather than as a margin, so the first line stays flush
      // with the top.
      if ( lineNumber > 0 )
      {
         Views.setPaddingTop( lineView, getLeading() );
      }

      addView( lineView );
   }

   /**
    * Only left-aligned lines are justified; centered and right-aligned lines keep their natural
    * spacing.
    */
   private boolean shouldJustifyLine ( LineLayout lineView )
   {
      return isJustifyText() && lineView.getHorizontalGravity() == Gravity.LEFT;
   }

   /**
    * Lines that are not wrapped, such as the last line of a paragraph, are left ragged. The free
    * width is spread over the inner spaces as a quotient plus a remainder.
    */
   private void justifyTextViews ( Line line, LineLayout lineView )
   {
      if ( !line.isWrapped() )
      {
         return;
      }

      List<RichContentTextView> textViews = ViewGroups.getChildrenForTypeRecursively( lineView, RichContentTextView.class );
      Map<RichContentTextView, int[]> spacesForView = getInnerSpaces( textViews );

      int totalNumberOfSpaces = countInnerSpaces( spacesForView );

      if ( totalNumberOfSpaces > 0 )
      {
         int availableWidth = getAvailableWidth();
         // For example, with an available width of 300, a line width of 283 and 5 inner spaces,
         // there are 17 free pixels. That gives 3 extra pixels per space, with 2 pixels left over.
         int widthNotUsedInLine = availableWidth - line.getWidth();
         int spacePerSpace = widthNotUsedInLine / totalNumberOfSpaces;
         int extraSpace = widthNotUsedInLine % totalNumberOfSpaces;

         justifyTextViews( spacesForView, spacePerSpace, extraSpace );
      }
   }

   private int countInnerSpaces ( Map<RichContentTextView, int[]> spacesForView )
   {
      int result = 0;

      for ( Map.Entry<RichContentTextView, int[]> entry : spacesForView.entrySet() )
      {
         int[] spaces = entry.getValue();

         result += spaces.length;
      }

      return result;
   }

   /**
    * The remainder is shared across views, so extraSpace keeps counting down from one view to the
    * next. Views come in HashMap order, so which spaces receive the leftover pixels is not fixed.
    */
   private void justifyTextViews ( Map<RichContentTextView, int[]> spacesForView, int spacePerSpace, int extraSpace )
   {
      for ( Map.Entry<RichContentTextView, int[]> entry : spacesForView.entrySet() )
      {
         // With nothing to add, any further views would only have their widths reset, so the loop
         // stops.
         if ( spacePerSpace == 0 && extraSpace == 0 )
         {
            break;
         }

         RichContentTextView view = entry.getKey();
         int[] spaces = entry.getValue();

         DrawableText drawableText = view.getDrawableText();
         float[] charWidths = drawableText.getCharacterWidths();

         // Cached widths are cleared before the character widths are changed, so both the text and
         // the view measure again using the widened spaces.
         drawableText.resetWidth();
         view.resetContentWidth();

         // Widen each inner space; the remainder is spread one pixel at a time
         for ( int i = 0; i < spaces.length; ++i )
         {
            int charIndex = spaces[ i ];

            charWidths[ charIndex ] += spacePerSpace;

            if ( extraSpace > 0 )
            {
               charWidths[ charIndex ] += 1;
               --extraSpace;
            }
         }
      }
   }

   /**
    * Skips leading spaces. Those are the entries whose character index equals their list position,
    * meaning they sit at 0, 1, 2 and so on. For example, [0, 1, 4, 7] returns 2. It returns -1
    * when the list is empty or every space is leading.
    */
   private int getFirstInnerSpaceIndex ( List<Integer> spaceIndexes )
   {
      Integer result = -1;

      for ( int i = 0; i < spaceIndexes.size(); ++i )
      {
         int charIndex = spaceIndexes.get( i );
         if ( i != charIndex )
         {
            result = i;
            break;
         }
      }

      return result;
   }

   /**
    * Skips trailing spaces by walking back from the last character. With text length 10 and spaces
    * at [2, 5, 8, 9], entries 8 and 9 match, and 5 does not, so it returns 1. An empty list gives
    * -1.
    */
   private int getLastInnerSpaceIndex ( DrawableText drawableText, List<Integer> spaceIndexes )
   {
      Integer result = -1;

      CharSequence text = drawableText.getText();
      int charIndex = text.length() - 1;
      for ( int i = spaceIndexes.size() - 1; i >= 0; --i )
      {
         int curCharIndex = spaceIndexes.get( i );
         if ( charIndex != curCharIndex )
         {
            result = i;
            break;
         }

         --charIndex;
      }

      return result;
   }

   /**
    * Maps each text view to the character indexes of its spaces that lie between words. Leading
    * spaces are trimmed only in the line's first view, and trailing spaces only in its last view.
    */
   private Map<RichContentTextView, int[]> getInnerSpaces ( List<RichContentTextView> textViews )
   {
      Map<RichContentTextView, int[]> result = new HashMap<RichContentTextView, int[]>();

      RichContentTextView firstView = Lists.getFirstItem( textViews );
      RichContentTextView lastView = Lists.getLastItem( textViews );

      for ( RichContentTextView view : textViews )
      {
         DrawableText drawableText = view.getDrawableText();

         List<Integer> spaceIndexes = drawableText.getSpaceIndexes();

         int startIndex = 0;
         int endIndex = spaceIndexes.size();

         if ( view == firstView )
         {
            startIndex = getFirstInnerSpaceIndex( spaceIndexes );
         }

         if ( view == lastView )
         {
            endIndex = getLastInnerSpaceIndex( drawableText, spaceIndexes ) + 1;
         }

         int numberOfInnerSpaces = ( endIndex - startIndex );

         // A start of -1 means the first view has no space past its leading run, so that view gets
         // no map entry and is not widened.
         if ( startIndex != -1 )
         {
            int[] innerSpaces = new int[ numberOfInnerSpaces ];

            for ( int i = 0; i < numberOfInnerSpaces; i++ )
            {
               int x = i + startIndex;
               int index = spaceIndexes.get( x ).intValue();
               innerSpaces[ i ] = index;
            }

            result.put( view, innerSpaces );
         }
      }

      return result;
   }

   /**
    * Logs each line whose paginated height differs from the height of the view at the same
    * position in getViews(). It always returns false.
    */
   public boolean testLineHeights ()
   {
      try
      {
         RichContentDisplayInformation displayInformation = getRichContentViewer().getDisplayInformation();

         Vector<Line> lines = displayInformation.getLines();
         int lineNum = 0;
         Iterator<Line> lineIterator = lines.iterator();
         while ( lineIterator.hasNext() )
         {
            Line line = lineIterator.next();
            View lineView = getViews().get( lineNum );

            if ( line.getHeight() != lineView.getHeight() )
            {
               log.error( "The line height stored during pagination (" + line.getHeight() + ") is not equal to the " + "line height computed during display (" + lineView.getHeight() + ")" );

               log.error( "first view height: " + ( (LinearLayout) lineView ).getChildAt( 0 ).getHeight() );
            }

            ++lineNum;
         }
      }
      catch ( Throwable t )
      {
         log.error( "Error adding children", t );
      }

      return false;
   }

   /**
    * Alignment for a whole row comes from the descriptor of the line's first component only.
    */
   private void initializeNewLine ( Line line, LinearLayout lineView ) throws Throwable
   {
      int startingComponentIndex = line.getStartingComponentIndex();
      AbstractRichComponent firstComponent = (AbstractRichComponent) getContent().getComponents().get( startingComponentIndex );

      String descriptorKey = firstComponent.getDescriptorKey();
      ComponentDescriptor firstComponentDescriptor = getComponentDescriptor( descriptorKey );

      setHorizontalGravity( firstComponentDescriptor, lineView );
   }

   private ComponentDescriptor getComponentDescriptor ( String descriptorKey )
   {
      ComponentDescriptor componentDescriptor = getContent().getComponentDescriptorFactory().getComponentDescriptor( descriptorKey );
      return componentDescriptor;
   }

   /**
    * Returns null for component types other than text and graphics, or when no view is created.
    * Otherwise the view is wrapped in a LinearLayout that fills the line height, so vertical
    * gravity can place the view within the row.
    */
   private View createView ( AbstractRichComponent component, RichContentDisplayInformation displayInformation, Line line, LinearLayout lineView ) throws Throwable
   {
      View result = null;

      ComponentDescriptor componentDescriptor = getComponentDescriptor( component.getDescriptorKey() );

      if ( component instanceof RichTextComponent )
      {
         RichTextComponent textualComponent = (RichTextComponent) component;
         TextualComponentDescriptor textDescriptor = (TextualComponentDescriptor) componentDescriptor;
         result = createTextView( textualComponent, textDescriptor, displayInformation, line );
      }
      else if ( component instanceof RichGraphicalComponent )
      {
         RichGraphicalComponent graphicalComponent = (RichGraphicalComponent) component;
         GraphicalComponentDescriptor graphicalComponentDescriptor = (GraphicalComponentDescriptor) componentDescriptor;
         result = createGraphicalComponentView( graphicalComponent, graphicalComponentDescriptor );
      }
      else
      {
         log.error( "Unsupported component type: " + component );
      }

      LinearLayout componentView = null;

      if ( result != null )
      {
         componentView = new LinearLayout( getContext() );
         setClippingFlags( componentView );
         componentView.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT ) );

         handleIndentation( componentDescriptor, lineView, componentView );
         setVerticalGravity( componentDescriptor, componentView );

         componentView.addView( result );
      }

      return componentView;
   }

   /**
    * The indentation padding is worked out from how much content the row already holds. For
    * example, if the row already holds 50 px and the descriptor places the component at x = 80,
    * the wrapper gets 30 px of left padding.
    */
   private void handleIndentation ( ComponentDescriptor componentDescriptor, LinearLayout lineView, LinearLayout componentView )
   {
      if ( isIndented( componentDescriptor ) )
      {
         int left = getContentWidth( lineView );
         int left2 = ComponentDescriptors.getComponentXPositionAfterIndentation( left, getAvailableWidth(), componentDescriptor );
         int paddingLeft = left2 - left;
         Views.setPaddingLeft( componentView, paddingLeft );
      }
   }

   /**
    * Adds up the content width of RichContentChildView leaves, searching nested ViewGroups
    * recursively. Views of any other type count as zero.
    */
   private int getContentWidth ( ViewGroup viewGroup )
   {
      int result = 0;

      for ( int i = 0; i < viewGroup.getChildCount(); ++i )
      {
         View child = viewGroup.getChildAt( i );
         if ( child instanceof ViewGroup )
         {
            ViewGroup childViewGroup = (ViewGroup) child;
            result += getContentWidth( childViewGroup );
         }
         else if ( child instanceof RichContentChildView )
         {
            RichContentChildView richContentChildView = (RichContentChildView) child;
            result += richContentChildView.getContentWidth();
         }
      }

      return result;
   }

   private boolean isIndented ( ComponentDescriptor componentDescriptor )
   {
      return componentDescriptor.getBlockIndentation() > 0.0 || componentDescriptor.getInlineIndentation() > 0.0;
   }

   /**
    * An alignment value that matches none of the three constants leaves the gravity at 0.
    */
   private void setHorizontalGravity ( ComponentDescriptor componentDescriptor, LinearLayout lineView )
   {
      int gravity = 0;

      // Alignment values: 0 = left, 1 = center, 2 = right
      int alignment = componentDescriptor.getHorizontalAlignment();
      if ( alignment == RichContents.HORIZONTAL_ALIGN_LEFT )
      {
         gravity = Gravity.LEFT;
      }
      else if ( alignment == RichContents.HORIZONTAL_ALIGN_CENTER )
      {
         gravity = Gravity.CENTER_HORIZONTAL;
      }
      else if ( alignment == RichContents.HORIZONTAL_ALIGN_RIGHT )
      {
         gravity = Gravity.RIGHT;
      }

      lineView.setHorizontalGravity( gravity );
   }

   /**
    * As with horizontal gravity, an alignment value that matches no constant leaves the gravity at
    * 0.
    */
   private void setVerticalGravity ( ComponentDescriptor componentDescriptor, LinearLayout componentView )
   {
      int gravity = 0;

      // Alignment values: 3 = top, 4 = center, 5 = bottom
      int verticalGravity = componentDescriptor.getVerticalAlignment();
      if ( verticalGravity == RichContents.VERTICAL_ALIGN_TOP )
      {
         gravity = Gravity.TOP;
      }
      else if ( verticalGravity == RichContents.VERTICAL_ALIGN_MIDDLE )
      {
         gravity = Gravity.CENTER_VERTICAL;
      }
      else if ( verticalGravity == RichContents.VERTICAL_ALIGN_BOTTOM )
      {
         gravity = Gravity.BOTTOM;
      }

      componentView.setVerticalGravity( gravity );
   }

   /**
    * Only horizontal rules and images get a view; any other graphical descriptor yields null.
    */
   private View createGraphicalComponentView ( RichGraphicalComponent graphicalComponent, GraphicalComponentDescriptor graphicalComponentDescriptor ) throws Throwable
   {
      View view = null;

      if ( graphicalComponentDescriptor instanceof HorizontalRuleDescriptor )
      {
         HorizontalRuleDescriptor horizontalRuleDescriptor = (HorizontalRuleDescriptor) graphicalComponentDescriptor;
         view = createHorizontalRuleView( horizontalRuleDescriptor );
      }
      else if ( graphicalComponentDescriptor instanceof ImageDescriptor )
      {
         ImageDescriptor imageDescriptor = (ImageDescriptor) graphicalComponentDescriptor;
         view = createImageView( imageDescriptor );
      }

      return view;
   }

   /**
    * Hook for subclasses to supply their own image view.
    */
   protected View createImageView ( ImageDescriptor imageDescriptor ) throws Throwable
   {
      return new RichContentImageView( getContext(), this, imageDescriptor );
   }

   private View createHorizontalRuleView ( HorizontalRuleDescriptor horizontalRuleDescriptor )
   {
      return new RichContentHorizontalRuleView( getContext(), this, horizontalRuleDescriptor );
   }

   /**
    * The start and end offsets limit the view to the part of the component's text that falls on
    * this line. Registering the view in textViews lets selection invalidation find it.
    */
   private RichContentTextView createTextView ( RichTextComponent textualComponent, TextualComponentDescriptor textualComponentDescriptor, RichContentDisplayInformation displayInformation, Line line )
   {
      RichContentTextView result;

      PaintFactory paintFactory = getPaintFactory();
      SafePaint paint = paintFactory.getPaint( textualComponentDescriptor );

      int startingTextIndex = RichTextComponents.getStartingOffset( getContent(), textualComponent, line );
      int endingTextIndex = RichTextComponents.getEndingOffset( getContent(), textualComponent, line );

      result = createTextView( textualComponentDescriptor, paint, startingTextIndex, endingTextIndex );

      getTextViews().add( result );

      return result;
   }

   private PaintFactory getPaintFactory ()
   {
      AndroidRichContentDisplayInformation content = getAndroidRichContentDisplayInformation();
      return content.getPaintFactory();
   }

   /**
    * The content must have Android display information for this width, since its paint factory
    * supplies the text paints.
    */
   private AndroidRichContentDisplayInformation getAndroidRichContentDisplayInformation ()
   {
      AndroidRichContentDisplayInformation ardi = (AndroidRichContentDisplayInformation) getContent().getDisplayInformation( getAvailableWidth() );
      return ardi;
   }

   /**
    * Hook for subclasses to supply their own text view class.
    */
   protected RichContentTextView createTextView ( TextualComponentDescriptor textualComponentDescriptor, SafePaint paint, int startingTextIndex, int endingTextIndex )
   {
      return new RichContentTextView( getContext(), this, startingTextIndex, endingTextIndex, textualComponentDescriptor, paint );
   }

   public void printViewInfo ()
   {
      for ( View line : getViews() )
      {
         log.debug( "child: " + line + " " + line.getWidth() + "x" + line.getHeight() );
      }
   }

   private List<View> getViews ()
   {
      if ( views == null )
      {
         views = new Vector<View>();
      }
      return views;
   }

   int getAvailableWidth ()
   {
      return availableWidth;
   }

   protected List<RichContentTextView> getTextViews ()
   {
      if ( textViews == null )
      {
         textViews = new Vector<RichContentTextView>();
      }
      return textViews;
   }

   /**
    * The viewer owns the Selection and display information, and reports back to this view to
    * redraw changed text.
    */
   public MyRichContentViewer getRichContentViewer ()
   {
      return richContentViewer;
   }

   /**
    * A row for one line. It keeps its own copy of the horizontal gravity so shouldJustifyLine can
    * read back what initializeNewLine set.
    */
   private class LineLayout extends LinearLayout
   {
      private int horizontalGravity;

      /**
       * Calls initializeNewLine from its constructor, so the row's gravity is set before any
       * component is added.
       */
      public LineLayout ( Context context, Line line ) throws Throwable
      {
         super( context );

         setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );

         initializeNewLine( line, this );
      }

      private int getHorizontalGravity ()
      {
         return horizontalGravity;
      }

      @Override
      public void setHorizontalGravity ( int horizontalGravity )
      {
         super.setHorizontalGravity( horizontalGravity );

         this.horizontalGravity = horizontalGravity;
      }
   }

   /**
    * Lays out the content at this view's fixed available width. Redraw requests for a text range
    * go only to the text views that overlap it.
    */
   public class MyRichContentViewer extends RichContentViewer
   {

      public MyRichContentViewer ( RichContent richContent )
      {
         super( richContent );
      }

      @Override
      public int getDisplayWidth ()
      {
         return getAvailableWidth();
      }

      @Override
      public void invalidate ( int startTextIndex, int endTextIndex )
      {
         List<RichContentTextView> textViews = getViewsForTextRegion( startTextIndex, endTextIndex );

         for ( RichContentTextView view : textViews )
         {
            view.invalidate();
         }
      }

      /**
       * No focus handling is done for this view.
       */
      @Override
      public void addFocus ()
      {
      }

      @Override
      public void invalidateFocusedRegion ()
      {
      }
   }

   public int getLeading ()
   {
      return leading;
   }

   /**
    * Takes effect only if called before the first measure builds the lines.
    */
   public void setLeading ( int leading )
   {
      this.leading = leading;
   }

   public View getLastTouchedView ()
   {
      return lastTouchedView;
   }

   void setLastTouchedView ( View lastTouchedView )
   {
      this.lastTouchedView = lastTouchedView;
   }

   private boolean isJustifyText ()
   {
      return justifyText;
   }

   /**
    * Only stored here. The getter lets subclasses or child views apply the color.
    */
   public void setTextColor ( int color )
   {
      this.textColor = color;
   }

   protected Integer getTextColor ()
   {
      return textColor;
   }

   protected void setIntentString ( String string )
   {
      this.intentString = string;
   }

   protected String getIntentString ()
   {
      return intentString;
   }

}
