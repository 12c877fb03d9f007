/*
 * Presents a book's text records as one continuous character stream, decrypting and decoding each
 * record in turn and moving to the next one when the current one runs out. The inherited count is
 * an offset into the whole book text rather than into the current record. For non-dictionary
 * books, each record's starting offset is stored in the pagination information the first time that
 * record is entered. skip uses these stored offsets to jump straight to the record that holds a
 * target offset. Records can only be entered in increasing order.
 */
package com.alnenex.common.util.io;

import com.alnenex.common.model.book.BookStatistics;
import com.alnenex.common.service.book.DESDecryptor;
import com.alnenex.common.service.book.PdbBookEntry;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.DecryptorFactory;
import com.alnenex.common.util.PdbBooks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.obtebex.mobile.util.IntIntMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EbookReader extends CountingReader
{
    private static final Logger log = LoggerFactory.getLogger(EbookReader.class);

    private PdbBookEntry bookEntry;
    private int textRecordIndex;
    private DESDecryptor decryptor;
    private final boolean filterPml;

    public EbookReader(PdbBookEntry bookEntry, boolean filterPml) throws IOException
    {
        // No delegate exists yet; the switchTextRecord call below installs the first record's
        // reader.
        super(null);
        setBookEntry(bookEntry);
        this.filterPml = filterPml;
        // textRecordIndex starts at 0, so the forward-only check passes here only if the first
        // text record index is greater than 0.
        switchTextRecord(PdbBooks.FIRST_TEXT_RECORD_INDEX);
    }

    public EbookReader(PdbBookEntry bookEntry) throws IOException
    {
        this(bookEntry, true);
    }

    public void switchTextRecord(int textRecordIndex) throws IOException
    {
        if (textRecordIndex <= getTextRecordIndex())
        {
            throw new IllegalStateException("You can only change the text record to a larger text record.  Create a new EbookReader if you need to navigate to a previous location.");
        }

        if (!isDictionary())
        {
            // keep track of our current PML offset; this will allow us to correctly detect a page number
            final IntIntMap charOffsets = getBookEntry().getPdbPaginationInformation().getTextRecordCharOffsets();
            // A record's start is stored only on its first visit. At that moment the count equals
            // the characters decoded from all earlier records; if records 1 and 2 held 4096 and
            // 4000 characters, record 3 starts at 8096.
            if (!charOffsets.containsKey(textRecordIndex))
            {
                final int pmlCharOffsetOfTextRecord = getCount();
                charOffsets.put(textRecordIndex, pmlCharOffsetOfTextRecord);
            }
        }

        byte[] pml = PdbBooks.getTextRecord(getBookEntry(), getDecryptor(), textRecordIndex);

        Reader reader;

        // The filtered path decodes Windows-1252 bytes and escape sequences, while the unfiltered
        // path decodes the raw bytes with the platform default charset.
        if (isFilterPml())
        {
            reader = Readers.createReader(pml);
        }
        else
        {
            reader = new InputStreamReader(new ByteArrayInputStream(pml));
        }

        setDelegate(reader);
        setTextRecordIndex(textRecordIndex);

        // After the delegate is swapped, the count is reset to the record's stored start so it
        // remains a book-wide offset; dictionaries skip this and keep counting from where they
        // were.
        if (!isDictionary())
        {
            final IntIntMap charOffsets = getBookEntry().getPdbPaginationInformation().getTextRecordCharOffsets();
            final int pmlCharOffset = charOffsets.get(textRecordIndex);
            setCount(pmlCharOffset);
        }
    }

    private boolean isDictionary()
    {
        return Books.isDictionary(getBookEntry());
    }

    public int read() throws IOException
    {
        int charData = super.read();

        // When the current record is exhausted, the next one is opened and read within the same
        // call, so callers see no break between records.
        if (charData == -1 && hasMoreTextRecords())
        {
            switchTextRecord(getTextRecordIndex() + 1);
            charData = super.read();
        }

        if (charData == -1)
        {
            log.debug("End of EbookInputStream reached, has more text records equals " + hasMoreTextRecords());
        }

        return charData;
    }

    public int read(char[] buffer) throws IOException
    {
        return org.obtebex.mobile.util.text.Readers.read(this, buffer);
    }

    public int read(char[] buffer, int offset, int count) throws IOException
    {
        return org.obtebex.mobile.util.text.Readers.read(this, buffer, offset, count);
    }

    private boolean hasMoreTextRecords()
    {
        // With 10 text records the last index is 9.
        final int lastTextRecordIndex = getBookEntry().getBookStatistics().getTextRecordCount() - 1;
        return (getTextRecordIndex() < lastTextRecordIndex);
    }

    /**
     * Example: at count 100, skipping 5000 targets offset 5100. If record 3 starts at 4096 and
     * record 4 at 8096, record 3 is opened, the count becomes 4096, and only 1004 more characters
     * are skipped. A target in an earlier record leads switchTextRecord to throw
     * IllegalStateException.
     */
    public long skip(long charsToSkip) throws IOException
    {
        final int startingPosition = getCount();
        final int desiredOffset = getCount() + (int) charsToSkip;
        final int desiredTextRecord = getTextRecordFromCharIndex(desiredOffset);

        if (desiredTextRecord != getTextRecordIndex())
        {
            switchTextRecord(desiredTextRecord);
        }

        // The remaining distance is measured from the count after any switch, because switching
        // resets the count to the record's start.
        super.skip(desiredOffset - getCount());
        return getCount() - startingPosition;
    }

    private int getTextRecordFromCharIndex(int desiredCharacterOffset)
    {
        final IntIntMap textRecordPmlCharOffsets = getBookEntry().getPdbPaginationInformation().getTextRecordCharOffsets();
        BookStatistics bs = getBookEntry().getBookStatistics();

        // Returns the record just before the first one that starts beyond the target or whose
        // start is still -1, meaning not yet recorded. With starts 4096 and 8096 for records 3 and
        // 4, a target of 5100 gives record 3; if every start lies at or before the target, the
        // last record is returned.
        for (int textRecordIndex = 2; textRecordIndex < bs.getTextRecordCount(); textRecordIndex++)
        {
            final int textRecordCharacterOffset = textRecordPmlCharOffsets.get(textRecordIndex);

            if (textRecordCharacterOffset == -1 || textRecordCharacterOffset > desiredCharacterOffset)
            {
                return textRecordIndex - 1;
            }
        }

        return bs.getTextRecordCount() - 1;
    }

    private PdbBookEntry getBookEntry()
    {
        return bookEntry;
    }

    private void setBookEntry(PdbBookEntry bookEntry)
    {
        this.bookEntry = bookEntry;
    }

    public int getTextRecordIndex()
    {
        return textRecordIndex;
    }

    private void setTextRecordIndex(int textRecordIndex)
    {
        this.textRecordIndex = textRecordIndex;
    }

    private DESDecryptor getDecryptor()
    {
        // The decryptor is created on the first record fetch and reused for every later record.
        if (decryptor == null)
        {
            decryptor = DecryptorFactory.createDecryptor(getBookEntry());
        }

        return decryptor;
    }

    private boolean isFilterPml()
    {
        return filterPml;
    }
}
