/*
 * Provides the app's file operations on top of AbstractFileService, using java.io files and
 * Android's Environment storage state. It lists book files, deletes files by prefix and creates
 * directories on plain directory paths. It serves the help text from a raw resource under its
 * entry name. Choosing a storage location reads the preference service's index and needs a main
 * activity, while getInternalStoragePath needs a current activity.
 */
package com.alnenex.android.common.service;

import android.os.Environment;

import com.alnenex.android.common.CommonR;
import com.alnenex.common.service.AbstractFileService;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.EreaderApplications;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.obtebex.android.util.Activities;
import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileService extends AbstractFileService
{
	private static final Logger log = LoggerFactory.getLogger(FileService.class);

	public FileService()
	{
	}

	@Override
	public long getFileSize(String filePath)
	{
		File file = new File(filePath);

		// File.length gives 0 when the path does not exist, so a missing file and an empty one
		// look alike here.
		return file.length();
	}

	public String getHelpFileName()
	{
		// getResourceEntryName gives the entry name without any file extension, and
		// openSpecialInputStream compares against exactly this name.
		String fn = Activities.getMainActivity().getResources()
		        .getResourceEntryName(CommonR.raw.help);

		return fn;
	}

	public void writeFile(String filename, byte[] data) throws IOException
	{
		File file = new File(filename);

		FileOutputStream fileOutputStream = new FileOutputStream(file);
		fileOutputStream.write(data);
		fileOutputStream.close();
	}

	@Override
	public boolean isMassStorageEnabled()
	{
		// Only MEDIA_SHARED, reported while storage is shared over USB mass storage, gives true; a
		// mounted card gives false.
		return Environment.getExternalStorageState().equals(
		        Environment.MEDIA_SHARED);
	}

	public String getExternalStoragePath()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}

	public String getInternalStoragePath()
	{
		return Activities.getCurrentActivity().getFilesDir().getPath();
	}

	@Override
	public boolean isSDCardPreferred()
	{
		com.alnenex.common.service.PreferenceService preferenceService = EreaderApplications
		        .getApplication().getPreferenceService();

		int storageLocationIndex = preferenceService.getStorageLocationIndex();

		String[] storageLocations = Activities
		        .getMainActivity()
		        .getResources()
		        .getStringArray(CommonR.array.storage_location_options);

		// The stored index picks a label from the options array, and that label is compared with
		// the SD card string. For example, the default index 1 selects the second label. An index
		// outside the array throws.
		String preferredLocation = storageLocations[storageLocationIndex];

		String sdCard = Activities.getMainActivity().getString(
		        CommonR.string.storage_location_sd_card);

		return preferredLocation.equals(sdCard);
	}

	public long getAvailableSpace()
	{
		return Long.MAX_VALUE;
	}

	public boolean isSDCardPresent()
	{
		// Only a read-write mount counts; a read-only mount reports a different state and gives
		// false.
		return Environment.getExternalStorageState().equals(
		        Environment.MEDIA_MOUNTED);
	}

	public String[] listBookFileNames(String path)
	{
		File directory = new File(path);

		FilenameFilter filenameFilter = new FilenameFilter()
		{
			public boolean accept(File dir, String filename)
			{
				// Names starting with '.' are rejected first, then PDB books are accepted, and
				// anything else is kept only if it is an EPUB book; e.g. ".a.epub" is rejected.
				return filename.startsWith(".") ? false : Books
				        .isPdbBook(filename) ? true : Books
				        .isEpubBook(filename);
			}
		};

		// File.list returns null when the path is not a directory or cannot be read.
		String[] bookFileNames = directory.list(filenameFilter);

		return bookFileNames;
	}

	public InputStream openInputStream(String filePath) throws IOException
	{
		return new FileInputStream(filePath);
	}

	public InputStream openSpecialInputStream(String rawResourceName)
	        throws IOException
	{
		InputStream in = null;

		if (getHelpFileName().equals(rawResourceName))
		{
			in = Activities.getMainActivity().getResources()
			        .openRawResource(CommonR.raw.help);
		}

		return in;
	}

	public boolean deleteFile(String filePath)
	{
		log.info("Deleting file: " + filePath);

		File file = new File(filePath);

		return file.delete();
	}

	public OutputStream openOutputStream(String filename, boolean append)
	        throws IOException
	{
		return new FileOutputStream(filename, append);
	}

	public void deleteFiles(String path, String searchClause)
	{
		// Strip trailing '*' wildcards; files are matched by prefix.
		while (Text.getLastCharacter(searchClause) == '*')
		{
			// For example, "cover_**" becomes "cover_", which then matches "cover_1.png" and
			// "cover_big.png".
			searchClause = searchClause.substring(0, searchClause.length() - 1);
		}

		final String finalSearchClause = searchClause;

		File directory = new File(path);
		String[] filenames = directory.list(new FilenameFilter()
		{
			public boolean accept(File dir, String filename)
			{
				return filename.startsWith(finalSearchClause);
			}
		});

		if (filenames == null)
		{
			return;
		}

		for (String filename : filenames)
		{
			String filePath = new StringBuilder(path).append('/')
			        .append(filename).toString();
			// deleteFile's result is ignored, so a file that cannot be deleted does not stop the
			// loop.
			deleteFile(filePath);
		}
	}

	public void ensureDirectoryExists(String path)
	{
		File file = new File(path);

		if (!file.isDirectory())
		{
			// mkdirs also creates missing parents; failure is only logged, so callers go on.
			boolean success = file.mkdirs();

			if (!success)
			{
				log.warn("Could not create directory: " + path);
			}
		}
	}

	public void ensureFileExists(String path) throws IOException
	{
		File file = new File(path);

		if (!file.exists())
		{
			// createNewFile throws IOException when the parent directory is missing.
			file.createNewFile();
		}
	}
}
