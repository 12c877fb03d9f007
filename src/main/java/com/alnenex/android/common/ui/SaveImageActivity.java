/*
 * Lets the user save image bytes to a file. On first creation it suggests the current storage
 * folder and a time-stamped file name whose extension matches the image format. Saving checks the
 * inputs, creates missing folders, writes through the application's file service and closes the
 * screen. A failure keeps the screen open with a message.
 */
package com.alnenex.android.common.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.util.Intents;
import com.alnenex.common.service.AbstractFileService;
import com.alnenex.common.util.EreaderApplications;

import java.io.File;
import java.io.IOException;

import org.obtebex.android.AlertDialogs;
import org.obtebex.android.Toasts;
import org.obtebex.android.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves the image bytes passed as object extra IMAGE_DATA to a folder and file name the user can
 * change.
 */
public class SaveImageActivity extends EreaderActivity {
	private static final Logger log = LoggerFactory.getLogger(SaveImageActivity.class);

	private static final int NOTIFICATION_DURATION = 4000;

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		super.afterOnCreate(savedInstanceState);
		setContentView(CommonR.layout.save_image_activity_common);

		// Only on first creation, so text restored after the activity is recreated is not
		// overwritten.
		if (savedInstanceState == null) {
			getLocationEdit().setText(getFileService().getCurrentPath());
			// The time in milliseconds keeps suggested names apart, giving names such as
			// "image_12345.png".
			getFilenameEdit().setText("image_" + System.currentTimeMillis() + getExtension(getImageData()));
		}

		Button saveButton = (Button) getView(CommonR.id.save_image_save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				save();
			}
		});
		Button cancelButton = (Button) getView(CommonR.id.save_image_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void save() {
		byte[] imageData = getImageData();
		String location = getLocationEdit().getText().toString().trim();
		String filename = getFilenameEdit().getText().toString().trim();
		// Missing image data or a blank folder or file name stops the save with a prompt, and the
		// screen stays open.
		if (imageData == null || Text.isNull(location) || Text.isNull(filename)) {
			AlertDialogs.inform("Enter a folder and a file name.");
			return;
		}

		File file = new File(location, filename);
		try {
			File folder = file.getParentFile();
			// Missing parent folders are created. When mkdirs fails, the IOException goes to the
			// same catch as a failed write.
			if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
				throw new IOException("Cannot create the folder " + folder);
			}
			getFileService().writeFile(file.getPath(), imageData);
			Toasts.showNotification("Image saved to " + file.getPath(), NOTIFICATION_DURATION);
			// The screen closes only after a successful write.
			finish();
		} catch (IOException e) {
			log.error("Unable to save the image to " + file, e);
			AlertDialogs.inform("Unable to save the image: " + e.getMessage());
		}
	}

	/**
	 * The file name extension for the image format the bytes begin with; JPEG when unknown.
	 */
	private static String getExtension(byte[] imageData) {
		// Fewer than four bytes, or no data at all, always gives ".jpg", even if the first three
		// bytes match the GIF check.
		if (imageData != null && imageData.length >= 4) {
			// Java bytes are signed, so the first byte is masked with 0xff; compared directly to
			// 0x89, it would never match.
			if ((imageData[0] & 0xff) == 0x89 && imageData[1] == 'P' && imageData[2] == 'N' && imageData[3] == 'G') {
				return ".png";
			}
			if (imageData[0] == 'G' && imageData[1] == 'I' && imageData[2] == 'F') {
				return ".gif";
			}
			if (imageData[0] == 'B' && imageData[1] == 'M') {
				return ".bmp";
			}
		}
		return ".jpg";
	}

	private byte[] getImageData() {
		return (byte[]) getObjectExtra(Intents.IMAGE_DATA);
	}

	private EditText getLocationEdit() {
		return (EditText) getView(CommonR.id.save_image_location);
	}

	private EditText getFilenameEdit() {
		return (EditText) getView(CommonR.id.save_image_filename);
	}

	private AbstractFileService getFileService() {
		return EreaderApplications.getApplication().getFileService();
	}
}
