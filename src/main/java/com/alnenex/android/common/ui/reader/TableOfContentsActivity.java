/*
 * Lists the book's chapter titles, each row indented by its chapter's depth, and returns a
 * location at the start of the tapped chapter as the activity result, then closes. The adapter
 * asks the book entry extra for count and titles on every call rather than caching them. Rows are
 * ChapterView instances that are created once and then recycled.
 */
package com.alnenex.android.common.ui.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.ui.EreaderActivity;
import com.alnenex.android.common.util.Intents;
import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.service.book.BookEntry;

import org.obtebex.android.SimpleListAdapter;
import org.obtebex.android.util.Views;

public class TableOfContentsActivity extends EreaderActivity {
  
  /**
   * Extra left padding per indentation level.
   */
  private static final int INDENTATION_WIDTH = 30;  
  /**
   * Padding on every side of a row; it is also added to every computed left padding.
   */
  private static final int MINIMUM_INDENTATION = 10;      
  
  protected void afterOnCreate(Bundle savedInstanceState) {
    super.afterOnCreate(savedInstanceState);
    setContentView(CommonR.layout.tableofcontentsactivity_common);
    addChapterViews();    
  }

  private void addChapterViews() {
    ListView listView = (ListView) getView(CommonR.id.listView);    
    listView.setAdapter(new SimpleListAdapter<String>() {

      @Override
      public int getCount() {
        return getBookEntry().getChapterCount();
      }

      @Override
      public String getItem(int position) {
        return getBookEntry().getChapterTitle(position);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever hands out ChapterView rows.
        ChapterView chapterView = (ChapterView)convertView;
        if (chapterView == null) {
          chapterView = new ChapterView();
        }
        initializeChapterView(chapterView, position);
        return chapterView;
      }
    });
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used as the chapter index, so list order must match chapter order;
        // offset 0 is the chapter's start.
        BookLocation bookLocation = new BookLocation(position, 0);
        Intent intent = new Intent(Intents.JUMP_TO_LOCATION);
        Intents.putObjectExtra(intent, Intents.BOOK_LOCATION, bookLocation);
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }

  private void initializeChapterView(ChapterView chapterView, int position) {
    chapterView.setText(getBookEntry().getChapterTitle(position));
    // Example: indentation level 2 gives 2 * 30 + 10 = 70 left padding; level 0 gives the minimum
    // of 10.
    int indentationAmount = getBookEntry().getChapterIndentation(position) * INDENTATION_WIDTH;
    int leftPadding = indentationAmount + MINIMUM_INDENTATION;
    Views.setPaddingLeft(chapterView, leftPadding);
  }
  
  private BookEntry getBookEntry() {
    return (BookEntry) getObjectExtra(Intents.BOOK_ENTRY);
  }
  
  /**
   * TextView row whose constructor sets the minimum padding on all four sides;
   * initializeChapterView then overrides only the left side.
   */
  private class ChapterView extends TextView {
    public ChapterView() {
      super(TableOfContentsActivity.this);
      setPadding(MINIMUM_INDENTATION, MINIMUM_INDENTATION, MINIMUM_INDENTATION, MINIMUM_INDENTATION);        
    }    
  }
}
