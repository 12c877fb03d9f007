/*
 * Settings screen, where each control is loaded from the stored preferences and then saves its own
 * preference on every change. The screen starts with RESULT_CANCELED. Any real change, a font
 * screen that returns RESULT_OK, or removing the account switches the result to RESULT_OK, so the
 * caller can tell whether to reload. Every listener first compares the new value with the stored
 * one. A callback that only repeats the current value therefore writes nothing and leaves the
 * result alone, which covers spinners reporting their first selection. Spinners whose stored value
 * is not among their entries keep their layout default.
 */
package com.alnenex.android.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.ui.bookshelf.AbstractOnlineBookshelfActivity;
import com.alnenex.android.common.ui.reader.FontActivity;
import com.alnenex.common.service.PreferenceService;
import com.alnenex.common.util.EreaderApplications;

import java.util.Arrays;

import org.obtebex.android.AlertDialogs;

/**
 * The settings screen: every control writes its preference as soon as it changes, and the result
 * is RESULT_OK once anything has changed.
 */
public class PreferenceActivity extends EreaderActivity {

	private static final int FONT_SETTINGS_ID = 1;

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		super.afterOnCreate(savedInstanceState);
		setContentView(CommonR.layout.preferences_common);
		// Set before any control can call setChanged, so a visit with no changes reports
		// cancelled.
		setResult(RESULT_CANCELED);

		// Each initializer sets its control from the stored value before adding its listener. A
		// checkbox set this way does not fire its listener on startup.
		initializeAutoDownload();
		initializeStorageLocation();
		initializeTextSelectionAction();
		initializeJustification();
		initializeMargin();
		initializeLeading();
		initializeOrientation();
		initializePageTurnAnimations();
		initializeFontSettingsButton();
		initializeAccount();
	}

	private void initializeAutoDownload() {
		CheckBox checkBox = (CheckBox) getView(CommonR.id.autoDownload);
		checkBox.setChecked(getPreferenceService().isAutoDownloadEnabled());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked != getPreferenceService().isAutoDownloadEnabled()) {
					getPreferenceService().setAutoDownloadEnabled(checked);
					setChanged();
				}
			}
		});
	}

	private void initializeStorageLocation() {
		Spinner spinner = (Spinner) getView(CommonR.id.storageLocation);
		// The spinner position itself is the stored index, so the order of the spinner's entries
		// is the meaning of the value.
		spinner.setSelection(getPreferenceService().getStorageLocationIndex());
		spinner.setOnItemSelectedListener(new SelectionListener() {
			protected void onSelected(int position) {
				if (position != getPreferenceService().getStorageLocationIndex()) {
					getPreferenceService().setStorageLocationIndex(position);
					setChanged();
				}
			}
		});
	}

	/**
	 * The options pair with text_selection_options_ids: a context menu item id, or -1 to ask.
	 */
	private void initializeTextSelectionAction() {
		final int[] actionIds = getResources().getIntArray(CommonR.array.text_selection_options_ids);
		Spinner spinner = (Spinner) getView(CommonR.id.textSelectionAction);
		// indexOf returns -1 when the stored action id is not in the array; the spinner then keeps
		// its default selection.
		int index = indexOf(actionIds, getPreferenceService().getDefaultTextSelectionAction());
		if (index >= 0) {
			spinner.setSelection(index);
		}
		spinner.setOnItemSelectedListener(new SelectionListener() {
			protected void onSelected(int position) {
				// The spinner's entries must line up one to one with actionIds, or a position past
				// the array's end throws.
				int actionId = actionIds[position];
				if (actionId != getPreferenceService().getDefaultTextSelectionAction()) {
					getPreferenceService().setDefaultTextSelectionAction(actionId);
					setChanged();
				}
			}
		});
	}

	private void initializeJustification() {
		CheckBox checkBox = (CheckBox) getView(CommonR.id.justification);
		checkBox.setChecked(getPreferenceService().isJustifyText());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked != getPreferenceService().isJustifyText()) {
					getPreferenceService().setJustifyText(checked);
					setChanged();
				}
			}
		});
	}

	/**
	 * The setting names pair with margin_spacing_dp_values, whose value is stored beside the name.
	 */
	private void initializeMargin() {
		final String[] settings = getResources().getStringArray(CommonR.array.margin_spacing_settings);
		final int[] values = getResources().getIntArray(CommonR.array.margin_spacing_dp_values);
		Spinner spinner = (Spinner) getView(CommonR.id.marginSelection);
		// The stored setting name is looked up among the names; the dp value is not used to find
		// the position.
		int index = Arrays.asList(settings).indexOf(getPreferenceService().getMarginSetting());
		if (index >= 0) {
			spinner.setSelection(index);
		}
		spinner.setOnItemSelectedListener(new SelectionListener() {
			protected void onSelected(int position) {
				// Only the name is compared. When it differs, both the name and its value at the
				// same position are saved: position 2 saves settings[2] with values[2].
				if (!settings[position].equals(getPreferenceService().getMarginSetting())) {
					getPreferenceService().setMarginSetting(settings[position]);
					getPreferenceService().setMarginValue(values[position]);
					setChanged();
				}
			}
		});
	}

	/**
	 * The leading shares the setting names of the margin and pairs them with leading_dp_values.
	 */
	private void initializeLeading() {
		final String[] settings = getResources().getStringArray(CommonR.array.margin_spacing_settings);
		// The names are the same as the margin's, but the number stored with them comes from a
		// separate array, so the two arrays must be the same length as the names.
		final int[] values = getResources().getIntArray(CommonR.array.leading_dp_values);
		Spinner spinner = (Spinner) getView(CommonR.id.leadingSelection);
		int index = Arrays.asList(settings).indexOf(getPreferenceService().getLeadingSetting());
		if (index >= 0) {
			spinner.setSelection(index);
		}
		spinner.setOnItemSelectedListener(new SelectionListener() {
			protected void onSelected(int position) {
				if (!settings[position].equals(getPreferenceService().getLeadingSetting())) {
					getPreferenceService().setLeadingSetting(settings[position]);
					getPreferenceService().setLeadingValue(values[position]);
					setChanged();
				}
			}
		});
	}

	private void initializeOrientation() {
		// The orientation is stored as the setting string itself, not as a position.
		final String[] settings = getResources().getStringArray(CommonR.array.orientation_settings);
		Spinner spinner = (Spinner) getView(CommonR.id.orientationSelection);
		int index = Arrays.asList(settings).indexOf(getPreferenceService().getScreenOrientation());
		if (index >= 0) {
			spinner.setSelection(index);
		}
		spinner.setOnItemSelectedListener(new SelectionListener() {
			protected void onSelected(int position) {
				if (!settings[position].equals(getPreferenceService().getScreenOrientation())) {
					getPreferenceService().setScreenOrientation(settings[position]);
					setChanged();
				}
			}
		});
	}

	private void initializePageTurnAnimations() {
		CheckBox checkBox = (CheckBox) getView(CommonR.id.pageTurnAnimations);
		checkBox.setChecked(getPreferenceService().isPageTurnAnimationsEnabled());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked != getPreferenceService().isPageTurnAnimationsEnabled()) {
					getPreferenceService().setPageTurnAnimationsEnabled(checked);
					setChanged();
				}
			}
		});
	}

	private void initializeFontSettingsButton() {
		Button button = (Button) getView(CommonR.id.fontsettingsButton);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(PreferenceActivity.this, FontActivity.class);
				// Started for a result so onActivityResult can tell whether the font screen
				// changed anything.
				startActivityForResult(intent, FONT_SETTINGS_ID);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the font screen counts as a change; backing out of it changes
		// nothing here.
		if (requestCode == FONT_SETTINGS_ID && resultCode == RESULT_OK) {
			setChanged();
		}
	}

	/**
	 * Deregistering forgets the stored credentials and the last online bookshelf, so the next
	 * visit to the store asks for a login.
	 */
	private void initializeAccount() {
		// Called once at start so the label and button match the stored account before any click.
		updateAccount();
		Button button = (Button) getView(CommonR.id.deregisterButton);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialogs.ask(PreferenceActivity.this, "Remove the stored account from this device?", new Runnable() {
					public void run() {
						// Empty strings are saved as the credentials, and the last online
						// bookshelf is cleared so nothing from the old account is shown again.
						getPreferenceService().saveCredentials("", "");
						AbstractOnlineBookshelfActivity.setLastBookshelfResponse(null);
						setChanged();
						// The label and button are refreshed at once, which disables the button
						// after removal.
						updateAccount();
					}
				}, null);
			}
		});
	}

	private void updateAccount() {
		TextView accountText = (TextView) getView(CommonR.id.currentAccountText);
		Button deregisterButton = (Button) getView(CommonR.id.deregisterButton);
		PreferenceService preferenceService = getPreferenceService();
		if (preferenceService.areCredentialsStored()) {
			accountText.setText("Current account: " + preferenceService.getUsername());
			deregisterButton.setEnabled(true);
		} else {
			accountText.setText("No account registered");
			deregisterButton.setEnabled(false);
		}
	}

	private void setChanged() {
		// Only ever sets RESULT_OK, so once any change is made the result stays OK for the rest of
		// the visit.
		setResult(RESULT_OK);
	}

	private static int indexOf(int[] values, int value) {
		// Linear search that returns the first matching position, or -1 when the value is absent
		// or the array is empty.
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}

	private PreferenceService getPreferenceService() {
		// Looked up through the application on each call instead of being held in a field.
		return EreaderApplications.getApplication().getPreferenceService();
	}

	/**
	 * Spinner listener that passes on the selected position only.
	 */
	private abstract static class SelectionListener implements AdapterView.OnItemSelectedListener {

		/**
		 * The view and row id are dropped; callers only need the position to index their parallel
		 * arrays.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			onSelected(position);
		}

		/**
		 * Clearing the selection changes no preference.
		 */
		public void onNothingSelected(AdapterView<?> parent) {
		}

		protected abstract void onSelected(int position);
	}
}
