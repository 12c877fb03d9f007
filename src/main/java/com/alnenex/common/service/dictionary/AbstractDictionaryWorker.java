package com.alnenex.common.service.dictionary;

import com.alnenex.common.service.book.DESDecryptor;
import com.alnenex.common.service.book.PdbBookEntry;
import com.alnenex.common.util.DecryptorFactory;
import com.alnenex.common.util.PdbBooks;
import com.alnenex.common.util.io.Readers;

import java.io.IOException;
import java.io.Reader;

import org.obtebex.mobile.util.io.IOUtility;
import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A super-class containing useful methods for searching dictionaries.
 */
public abstract class AbstractDictionaryWorker implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(AbstractDictionaryWorker.class);

    protected static final char REFERENCE_ITEM_CHARACTER_CODE = 'I';

    private PdbBookEntry bookEntry;
    private DESDecryptor decryptor;

    public AbstractDictionaryWorker(PdbBookEntry bookEntry) {
        setBookEntry(bookEntry);
    }

    /**
     * Performs a binary search of the numeric records in palmdoc format to find a text record that should
     * contain the specified term. The first term in the ebook determines the starting record to search from,
     * and the first term in the last record of the ebook determines the ending record to search from.
     * Therefore, the terms that the given term is compared against are not known to appear explicitly in the
     * ebook.
     * 
     * <pre>
     *                        ------------
     *                        | PdbRecordInfo
     *                        ------------
     *                        | MetaRecord
     *                        ------------
     *                        | TextRecord
     *           term1 ======&gt;------------ 
     *                        | TextRecord
     *                        ------------
     *                        | TextRecord
     *          finalterm =====&gt;---------- 
     * 
     * If the search term is greater than term1, then we continue searching through all of the ebook (since term1 is the smallest possible term within the
     * ebook).
     * IF the search term is less than finalterm, then we continue searching up to the record containing
     * finalterm (since finalterm is the largest possible term within the ebook).
     * </pre>
     * 
     * @param term
     *            the term to search for
     * @return the index of the text record that should contain the given term; it may not actually
     *         contain the term
     * @throws IOException
     */
    protected int findTextRecord(String term) throws IOException {
        // Spaces are removed and case is lowered so the search term compares the same way as the
        // record terms, which get the same treatment before comparison.
        term = Text.replaceAll(term.toLowerCase(), " ", "");

        int recordIndex;
        // The text record count is used as the exclusive upper bound; the search never reads this
        // index itself, because a range of one or zero records is returned without reading.
        int finalTextRecordIndex = getBookEntry().getBookStatistics().getTextRecordCount();
        int firstTextRecordIndex = PdbBooks.FIRST_TEXT_RECORD_INDEX;
        recordIndex = findTextRecord(term, firstTextRecordIndex, finalTextRecordIndex);
        return recordIndex;
    }

    /**
     * Binary search over [firstTextRecordIndex, finalTextRecordIndex). It returns the lowest index
     * of a range once it narrows to one or two records, without reading the second record, so the
     * caller must scan forward from the result.
     */
    private int findTextRecord(String term, int firstTextRecordIndex, int finalTextRecordIndex) throws IOException {
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer("Searching from record index ").append(firstTextRecordIndex)
                    .append(" to ").append(finalTextRecordIndex).toString());
        }

        int recordIndex = firstTextRecordIndex;

        int numberOfRecords = finalTextRecordIndex - firstTextRecordIndex;

        // A range of two records (for example 3 to 5) returns 3 even though record 4 may hold the
        // term; callers rely on forward scanning across record boundaries to cover this.
        if (numberOfRecords == 1 || numberOfRecords == 0) {
            return recordIndex;
        }

        // get the string contained in the middle record
        int middleRecordIndex = firstTextRecordIndex + numberOfRecords / 2;
        String middleRecordTerm = getFirstTermInTextRecord(middleRecordIndex);

        // remove the spaces from the middle record term
        if (middleRecordTerm != null) {
            middleRecordTerm = Text.replaceAll(middleRecordTerm.toLowerCase(), " ", "");
        }

        // No term begins in the middle record, so compare against the next record that holds one
        if (middleRecordTerm == null) {
            // Each branch narrows the range, so the recursion still ends when many records hold
            // no term start.
            int nextRecordIndex = middleRecordIndex + 1;
            String nextRecordTerm = null;
            while (nextRecordIndex < finalTextRecordIndex
                    && (nextRecordTerm = getFirstTermInTextRecord(nextRecordIndex)) == null) {
                nextRecordIndex++;
            }
            if (nextRecordTerm == null
                    || term.compareTo(Text.replaceAll(nextRecordTerm.toLowerCase(), " ", "")) < 0) {
                recordIndex = findTextRecord(term, firstTextRecordIndex, middleRecordIndex);
            } else {
                recordIndex = findTextRecord(term, nextRecordIndex, finalTextRecordIndex);
            }
            return recordIndex;
        }

        // Determine where the search term lies in relation to the middle record's term
        int comparison = term.compareTo(middleRecordTerm);

        // The middle term is lexicographically less than the search term;
        // we need to continue searching in the next part of the book
        if (comparison > 0) {
            // The middle index stays in the range because the term may lie in the middle record
            // itself, after its first term.
            recordIndex = findTextRecord(term, middleRecordIndex, finalTextRecordIndex);
        }
        // The middle term is lexicographically greater than the search term;
        // we need to continue searching in the first part of the book
        else if (comparison < 0) {
            recordIndex = findTextRecord(term, firstTextRecordIndex, middleRecordIndex);
        }
        // The middle term equals the search term; We have found the term!
        else {
            // An equal match narrows to a one-record range, which returns middleRecordIndex
            // immediately.
            recordIndex = findTextRecord(term, middleRecordIndex, middleRecordIndex + 1);
        }

        return recordIndex;
    }

    /**
     * Opens a new reader for each probe and always closes it, even when parsing throws.
     */
    private String getFirstTermInTextRecord(int textRecordIndex) throws IOException {
        Reader textRecordReader = null;

        try {
            textRecordReader = Readers.createTextRecordReader(getBookEntry(), getDecryptor(),
                    textRecordIndex);
            return getNextTerm(textRecordReader);
        } finally {
            IOUtility.safeClose(textRecordReader);
        }
    }

    private String readTerm(Reader reader) throws IOException {
        // Now return all characters (hopefully a term) from then until we reach a control code
        StringBuffer stringBuffer = new StringBuffer();

        boolean isEndOfTermReached = false;

        while (!isEndOfTermReached) {
            int ch = reader.read();

            if (ch == -1) {
                throw new IllegalStateException("The dictionary file ended in the middle of a term!");
            }

            if (ch == '\\') {
                if (reader.read() == REFERENCE_ITEM_CHARACTER_CODE) {
                    isEndOfTermReached = true;
                } else {
                    // We just read another control code, so continue
                    // TODO: Should we add the control code to the stringbuffer? I think not...
                }
            }
            // bullet character code
            else if (ch != 8226) {
                stringBuffer.append((char) ch);
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Returns null when the reader ends before any term marker. A marker counts only at the start
     * of a line: newline, then any further newlines, then backslash and I. The reader is left just
     * after the term's closing \I.
     */
    protected String getNextTerm(Reader reader) throws IOException {
        int ch = reader.read();

        String term = null;

        // Search until a '\n' followed by a control code followed by an 'I' appears, which marks the
        // beginning of a dictionary term.
        while (ch != -1) {
            if (ch == '\n') {
                ch = reader.read();

                // Handle the case when there are multiple '\n's
                while (ch == '\n') {
                    ch = reader.read();
                }

                // We found the beginning of a dictionary item
                if (ch == '\\') {
                    ch = reader.read();

                    if (ch == REFERENCE_ITEM_CHARACTER_CODE) {
                        term = readTerm(reader);

                        break;
                    }
                }
            }

            // When an inner read has already consumed the character after a newline and it was not
            // a marker, that character is skipped here. A newline in that position is therefore
            // missed.
            ch = reader.read();
        }

        return term;
    }

    /**
     * Returns the book entry.
     * 
     * @return the book entry.
     */
    protected PdbBookEntry getBookEntry() {
        return bookEntry;
    }

    /**
     * Sets the book entry.
     * 
     * @param bookEntry
     *            the book entry.
     */
    private void setBookEntry(PdbBookEntry bookEntry) {
        this.bookEntry = bookEntry;
    }

    /**
     * The decryptor is created lazily on first use and then reused for every record probe made by
     * this worker.
     */
    private DESDecryptor getDecryptor() {
        if (decryptor == null) {
            decryptor = DecryptorFactory.createDecryptor(bookEntry);
        }

        return decryptor;
    }

    @Override
    public abstract void run();
}
