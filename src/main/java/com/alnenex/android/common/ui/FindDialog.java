/*
 * Dialog that collects the search text and options for the reader screen it is opened from.
 * Pressing search reads the controls and saves the parameters on the reader's viewer helper for
 * later find next or previous. It then works out the starting offsets, closes the dialog and hands
 * everything to FindWorker for a forwards search. Empty text leaves the dialog open and does
 * nothing.
 */
package com.alnenex.android.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.service.book.find.FindWorker;
import com.alnenex.android.common.ui.reader.AbstractReaderActivity;
import com.alnenex.common.model.book.Page;
import com.alnenex.common.service.book.find.FindParameters;

import org.obtebex.android.util.text.Text;

/**
 * Asks for the text to find and its options, remembers them for find next/previous, and starts a
 * forwards find from the current page or from the start of the book.
 */
public class FindDialog extends Dialog {

	private final AbstractReaderActivity readerActivity;

	public FindDialog(Context context, int theme) {
		super(context, theme);
		// The context must be an AbstractReaderActivity, or the cast throws as the dialog is
		// built.
		this.readerActivity = (AbstractReaderActivity) context;
		setContentView(CommonR.layout.finddialog_common);
		setTitle("Find");
		setCancelable(true);

		Button searchButton = (Button) findViewById(CommonR.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				find();
			}
		});
	}

	private void find() {
		String text = ((EditText) findViewById(CommonR.id.searchEdit)).getText().toString();
		// With no text entered the dialog stays open, and no parameters are saved or search
		// started.
		if (Text.isNull(text)) {
			return;
		}
		boolean matchCase = ((CheckBox) findViewById(CommonR.id.matchCaseCheckbox)).isChecked();
		boolean wholeWords = ((CheckBox) findViewById(CommonR.id.wholeWordsCheckbox)).isChecked();
		boolean startAtCurrentPage = ((CheckBox) findViewById(CommonR.id.startAtCurrentPage)).isChecked();

		FindParameters findParameters = new FindParameters(text, startAtCurrentPage, matchCase, wholeWords);
		AbstractReaderActivity readerActivity = getReaderActivity();
		// The parameters are saved before the search starts, so find next and previous reuse them
		// even if this search finds nothing.
		readerActivity.getBookViewerHelper().setLastFindParameters(findParameters);

		// Offsets count only when starting at the current page; the search then begins at its top.
		int startingPmlOffset = 0;
		int startingTextOffset = 0;
		// With the box unchecked, or with no current page, both offsets stay 0. The search then
		// starts at the beginning of the book.
		Page currentPage = startAtCurrentPage ? readerActivity.getBookViewerHelper().getCurrentPage() : null;
		if (currentPage != null) {
			startingPmlOffset = currentPage.getStartingPmlOffset();
			startingTextOffset = currentPage.getStartingTextOffset();
		}
		// The dialog closes before the search starts, so the search's own feedback is not hidden
		// behind it.
		dismiss();
		FindWorker.startForwardsFind(readerActivity, readerActivity.getBookEntry(), readerActivity.getPageable(),
				startingPmlOffset, startingTextOffset, findParameters);
	}

	private AbstractReaderActivity getReaderActivity() {
		return readerActivity;
	}
}
