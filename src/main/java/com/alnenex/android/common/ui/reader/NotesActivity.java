/*
 * Shows the notes passed in the launching intent as a list, one line of text per note, built by
 * the application's note service. The note set from the intent extras is copied into a list in the
 * set's iteration order, and every list position (adapter rows, clicks, context menu) indexes into
 * that copy. Tapping a note opens a note screen for it. The context menu either deletes the note
 * from both the copy and the set, or returns the note's location as this activity's result and
 * closes.
 */
package com.alnenex.android.common.ui.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.ui.EreaderActivity;
import com.alnenex.android.common.util.Intents;
import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.model.book.Note;
import com.alnenex.common.service.AbstractNoteService;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.util.EreaderApplications;

import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

public class NotesActivity extends EreaderActivity {
  
  /**
   * Position-indexed copy of the note set; the adapter rows and the context menu both read
   * positions from it, so it must be filled before the adapter is built.
   */
  private List<Note> notes; 
  
  protected void afterOnCreate(Bundle savedInstanceState) {
    super.afterOnCreate(savedInstanceState);
    setContentView(CommonR.layout.notes_activity_common);
    // Must follow setContentView, because addNoteViews looks up the list view in that layout.
    addNoteViews();    
  }

  private void addNoteViews() {
    Intent intent = getIntent();
    // Runs first so that getNotes() is filled when it is handed to the adapter below.
    setNotes();
    ListView listView = (ListView) getView(CommonR.id.listView);
    final AbstractNoteService noteService = EreaderApplications.getApplication().getNoteService();
    // Read once and used for every row's display string.
    final String paginationKey = intent.getStringExtra(Intents.PAGINATION_KEY);
    // The layout id 0 is never inflated, because getView is overridden and builds its own
    // TextView.
    listView.setAdapter(new ArrayAdapter<Note>(this, 0, getNotes()) {
      public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        // A recycled row is reused as is; a new TextView is made only when there is none.
        if (textView == null) {
          textView = new TextView(NotesActivity.this);
        }
        Note note = getItem(position);
        String displayString = noteService.getDisplayString(getBookEntry(), note, paginationKey);
        textView.setText(displayString);
        return textView;
      }
    });
    // Shown in place of the list while it has no notes.
    listView.setEmptyView(getView(CommonR.id.empty));

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The book entry and the chosen note travel to NoteActivity as object extras.
        Note note = (Note) parent.getItemAtPosition(position);
        Intent intent = new Intent(NotesActivity.this, NoteActivity.class);
        Intents.putObjectExtra(intent, Intents.BOOK_ENTRY, getBookEntry());
        Intents.putObjectExtra(intent, Intents.NOTE, note);
        startActivity(intent);
      }
    });
    listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater mi = new MenuInflater(NotesActivity.this);
        mi.inflate(CommonR.menu.note_context_common, menu);
      }
    });
  }

  public boolean onContextItemSelected(MenuItem item) {
    ListView listView = (ListView) getView(CommonR.id.listView);
    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    // Delete removes the row's note from the position list and the same note from the set in the
    // extras, so the two stay aligned.
    if (item.getItemId() == CommonR.id.deleteNote) {
      int position = menuInfo.position;
      Note removedNote = getNotes().remove(position);
      TreeSet<Note> notes = getNoteSet();
      notes.remove(removedNote);
      // Setting the same adapter again makes the list view rebuild its rows from the shortened
      // list.
      listView.setAdapter(listView.getAdapter());
    }
    else if (item.getItemId() == CommonR.id.gotoNote) {
      // Go to turns the note's chapter index and starting text offset into a BookLocation, returns
      // it as an OK result and closes this screen.
      int position = menuInfo.position;
      Note selectedNote = getNotes().get(position);
      int chapterIndex = selectedNote.getChapterIndex();
      int textOffset = selectedNote.getStartingTextOffset();
      BookLocation bookLocation = new BookLocation(chapterIndex, textOffset);
      Intent intent = new Intent(Intents.JUMP_TO_LOCATION);
      Intents.putObjectExtra(intent, Intents.BOOK_LOCATION, bookLocation);
      setResult(RESULT_OK, intent);
      finish();
    }
    else {
      // Returning false for other items leaves them to normal menu handling.
      return false;
    }
    return true;
  }
  
  /**
   * A TreeSet iterates in sorted order, so the list holds the notes in that order; for example, a
   * set of three notes gives list positions 0, 1 and 2 in sorted order.
   */
  private void setNotes() {
    TreeSet<Note> notes = getNoteSet(); 
    List<Note> noteList = new Vector<Note>();
    Iterator<Note> iterator = notes.iterator();
    while (iterator.hasNext()) {
      Note note = iterator.next();
      noteList.add(note);
    }
    setNotes(noteList);
  }  

  private List<Note> getNotes() {
    return notes;
  }

  private void setNotes(List<Note> notes) {
    this.notes = notes;
  }
  
  private BookEntry getBookEntry() {
    return (BookEntry) getObjectExtra(Intents.BOOK_ENTRY);
  }
  
  /**
   * Assumes the extra holds a TreeSet of notes; any other type fails the cast with a
   * ClassCastException.
   */
  @SuppressWarnings("unchecked")
  private TreeSet<Note> getNoteSet() {
    return (TreeSet<Note>) getObjectExtra(Intents.NOTES);
  }  
}
