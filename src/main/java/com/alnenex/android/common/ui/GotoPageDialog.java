/*
 * Dialog that turns a typed page number into a page index of the current chapter and asks the
 * reader screen to load it. An input the reader rejects keeps the dialog open with a message. The
 * context must be the reader activity, because the constructor casts it.
 */
package com.alnenex.android.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.ui.reader.AbstractReaderActivity;

import org.obtebex.android.AlertDialogs;

/**
 * Asks for a page number of the current chapter (from 1, as the progress bar counts) and shows
 * that page.
 */
public class GotoPageDialog extends Dialog {

	private final AbstractReaderActivity readerActivity;

	public GotoPageDialog(Context context, int theme) {
		super(context, theme);
		this.readerActivity = (AbstractReaderActivity) context;
		setContentView(CommonR.layout.gotopage_common);
		setTitle("Go to Page");
		setCancelable(true);

		Button okButton = (Button) findViewById(CommonR.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gotoPage();
			}
		});
		Button cancelButton = (Button) findViewById(CommonR.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	private void gotoPage() {
		EditText pageNumberEdit = (EditText) findViewById(CommonR.id.pageNumberEdit);
		String pageNumberText = pageNumberEdit.getText().toString().trim();
		int pageIndex;
		try {
			// The typed number counts from 1, so "5" becomes index 4 and "0" becomes -1.
			pageIndex = Integer.parseInt(pageNumberText) - 1;
		} catch (NumberFormatException e) {
			// Input that is not a number gets -1 and goes through the same validity check as any
			// other index.
			pageIndex = -1;
		}

		if (getReaderActivity().isValidPageIndex(pageIndex)) {
			// The field is cleared so the dialog is empty the next time it opens.
			pageNumberEdit.setText("");
			dismiss();
			getReaderActivity().loadPageIndex(pageIndex);
		} else {
			// The message quotes the trimmed text as typed, and the dialog stays open for another
			// try.
			AlertDialogs.inform("There is no page \"" + pageNumberText + "\" in this chapter.");
		}
	}

	private AbstractReaderActivity getReaderActivity() {
		return readerActivity;
	}
}
