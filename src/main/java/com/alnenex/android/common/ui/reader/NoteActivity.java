/*
 * Shows the quoted passage of a note and lets the user edit the note's text. The book entry and
 * the Note arrive as object extras, and the note service supplies the quote. The edit field's
 * current text is copied into that Note when the activity is destroyed. The EditText is kept in a
 * field because afterOnDestroy needs it after creation.
 */
package com.alnenex.android.common.ui.reader;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.ui.EreaderActivity;
import com.alnenex.android.common.util.Intents;
import com.alnenex.common.model.book.Note;
import com.alnenex.common.service.AbstractNoteService;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.util.EreaderApplications;

public class NoteActivity extends EreaderActivity
{
	/**
	 * @see com.alnenex.android.common.ui.EreaderActivity#afterOnCreate(Bundle)
	 */
	protected void afterOnCreate(Bundle savedInstanceState)
	{
		super.afterOnCreate(savedInstanceState);
		
		setContentView(CommonR.layout.note_activity_common);
		BookEntry bookEntry = getBookEntry();
		AbstractNoteService noteService = EreaderApplications.getApplication().getNoteService();
		Note note = getNote();
		TextView quoteView = (TextView) this.getView(CommonR.id.noteQuote);
		quoteView.setText(noteService.getNoteQuote(bookEntry, note));
		
		EditText contentText = (EditText) getView(CommonR.id.noteContent);
		setContentText(contentText);
		contentText.setText(note.getContent());
		
		
	}
	
	
	
	
	private BookEntry getBookEntry()
	{
		return (BookEntry) getObjectExtra(Intents.BOOK_ENTRY);
	}
	
	protected void afterOnDestroy()
	{
		// Copies the edited text into the Note read from the extras; this runs on every destroy,
		// whether or not the text changed.
		CharSequence text = getContentText().getText();
		getNote().setContent(text.toString());
	}
	
	private Note getNote()
	{
		return (Note) getObjectExtra(Intents.NOTE);
	}
	
	private EditText contentText;
	private EditText getContentText()
	{
		return contentText;
	}
	
	private void setContentText(EditText contentText)
	{
		this.contentText = contentText;
	}
}
