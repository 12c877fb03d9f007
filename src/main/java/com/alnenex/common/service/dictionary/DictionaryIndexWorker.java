/*
 * Scans a dictionary's text for terms marked by the "\I" control code and records each term with
 * the reader's character count at the point just after it. run loads the items already stored.
 * getReaderAtLastPosition opens a reader at the last item's stored offset, or at 0 if there are
 * none. Each backslash in the stream hands control to parseControlCode, which reads the term
 * through readTerm and appends it. Scan errors are logged, and the finally block still closes the
 * reader and saves pagination information and the items.
 */
package com.alnenex.common.service.dictionary;

import com.alnenex.common.model.dictionary.ReferenceItem;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.PdbBookEntry;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.io.CountingReader;
import com.alnenex.common.util.io.Readers;

import java.io.IOException;

import org.obtebex.mobile.persistence.PersistableVector;
import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A background worker that indexes an ereader dictionary.
 */
public class DictionaryIndexWorker implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(DictionaryIndexWorker.class);

    private PdbBookEntry bookEntry;

    public DictionaryIndexWorker(PdbBookEntry bookEntry) {
        setBookEntry(bookEntry);
    }

    @Override
    public void run() {
        /*
         * Reads the dictionary from the last indexed position; when a reference item is found
         * (starts with \I), the term is parsed and added to the reference items, which are saved
         * at the end together with the pagination information.
         */
        log.info(new StringBuffer("Indexing started for ").append(getBookEntry()).toString());

        PersistableVector referenceItems = getReferenceItems(getBookEntry());

        CountingReader reader = null;

        try {
            reader = getReaderAtLastPosition(referenceItems);
            int ch = reader.read();

            while (ch != -1) {
                // Characters outside a control code are skipped; parseControlCode consumes the
                // character after the backslash itself.
                if (ch == '\\') {
                    parseControlCode(reader, referenceItems);
                }

                ch = reader.read();
            }
        } catch (Throwable t) {
            log.error(new StringBuffer("An error occurred while indexing a dictionary ").append(
                    getBookEntry()).toString(), t);
        } finally {
            IOUtility.safeClose(reader);

            EreaderApplications.getApplication().getPaginationService().savePaginationInformation(
                    getBookEntry());

            saveReferenceItems(getBookEntry(), referenceItems);
        }

        log.info(new StringBuffer("Indexing complete for ").append(getBookEntry()).toString());
    }

    private void saveReferenceItems(BookEntry bookEntry, PersistableVector referenceItems) {
        throw new IllegalStateException("Not implemented");
    }

    private PersistableVector getReferenceItems(BookEntry bookEntry) {
        throw new IllegalStateException("Not implemented");
    }

    private void parseControlCode(CountingReader reader, PersistableVector referenceItems)
            throws IOException {
        if (reader.read() == 'I') {
            String term = readTerm(reader);
            // getCount is taken after readTerm has consumed the "\I" that ends the term, so the
            // stored offset is the first character after that marker.
            ReferenceItem item = new ReferenceItem(term, reader.getCount());

            referenceItems.addElement(item);

            // Progress is logged once per hundred items, for example at sizes 100, 200 and 300.
            if (referenceItems.size() % 100 == 0) {
                log.debug(new StringBuffer("Reference items indexed: ").append(
                        referenceItems.size()).toString());
            }
        }
    }

    private String readTerm(CountingReader reader) throws IOException {
        // Now return all characters (hopefully a term) from then until we reach a control code
        StringBuffer stringBuffer = new StringBuffer();
        boolean isEndOfTermReached = false;

        // A term runs up to the next "\I". Any other control code is dropped, both the backslash
        // and the character after it. End of stream throws IllegalStateException, which run
        // catches and logs.
        while (!isEndOfTermReached) {
            int ch = reader.read();

            if (ch == -1) {
                throw new IllegalStateException("The dictionary file ended in the middle of a term!");
            }

            if (ch == '\\') {
                if (reader.read() == 'I') {
                    isEndOfTermReached = true;
                } else {
                    // TODO: Should we add the control code to the stringbuffer? I think not...
                }
            } else {
                stringBuffer.append((char) ch);
            }
        }

        return stringBuffer.toString();
    }

    private CountingReader getReaderAtLastPosition(PersistableVector referenceItems) throws Exception {
        int offset;

        // With no items stored, indexing starts at offset 0; otherwise it resumes at the content
        // offset of the most recently added item.
        if (referenceItems.isEmpty()) {
            offset = 0;
        } else {
            ReferenceItem referenceItem = (ReferenceItem) referenceItems.lastElement();
            offset = referenceItem.getContentOffset();
        }

        return Readers.openReader(getBookEntry(), offset);
    }

    private PdbBookEntry getBookEntry() {
        return bookEntry;
    }

    private void setBookEntry(PdbBookEntry bookEntry) {
        this.bookEntry = bookEntry;
    }
}
