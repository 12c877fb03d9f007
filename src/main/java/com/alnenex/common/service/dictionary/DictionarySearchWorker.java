package com.alnenex.common.service.dictionary;

import com.alnenex.common.service.book.PdbBookEntry;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.io.CountingReader;
import com.alnenex.common.util.io.EbookReader;
import com.alnenex.common.util.io.Readers;

import java.io.IOException;
import java.util.Vector;

import org.obtebex.mobile.util.io.IOUtility;
import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DictionarySearchWorker extends AbstractDictionaryWorker {

    private static final Logger log = LoggerFactory.getLogger(DictionarySearchWorker.class);

    private String searchString;

    public DictionarySearchWorker(PdbBookEntry bookEntry, String searchString) {
        super(bookEntry);

        setSearchString(searchString);
    }

    @Override
    public void run() {
        try {
            Vector matchingTerms = getMatchingTerms();

            log.info(new StringBuffer("Number of matches for search string \"").append(
                    getSearchString()).append("\": ").append(matchingTerms.size()).toString());

            EreaderApplications.getApplication().getDictionaryService().onTermSearchComplete(
                    matchingTerms);
        } catch (Throwable t) {
            log.error("Error during dictionary search", t);
        }
    }

    /**
     * Finds the text record that should contain the search string and returns the terms that match it.
     * 
     * @return the matching terms (in <tt>String</tt> form)
     * @throws IOException
     */
    private Vector getMatchingTerms() throws IOException {
        // The record found may only come before the matches, so scanning goes on forward from it.
        int startingTextRecordIndex = findTextRecord(getSearchString());

        return getMatchingTerms(startingTextRecordIndex);
    }

    /**
     * Returns all of the terms (in <tt>String</tt> form) that match the given search term.
     * 
     * @param startingTextRecordIndex
     *            the index of the text record to start searching from
     * @return the matching terms (in <tt>String</tt> form)
     * @throws IOException
     */
    private Vector getMatchingTerms(int startingTextRecordIndex) throws IOException {
        Vector matchingTerms = new Vector();

        // If the text record may contain the term, search through all text records until
        // a term is found that does not match the search string.
        if (doesTextRecordContainMatches(startingTextRecordIndex)) {
            EbookReader ebookReader = null;

            try {
                ebookReader = Readers.createEbookReader(getBookEntry());
                // Reading continues across text record boundaries, because the matching run may go
                // past the starting record.
                // A new reader already stands at record 1 and cannot switch to it again.
                if (startingTextRecordIndex > ebookReader.getTextRecordIndex()) {
                    ebookReader.switchTextRecord(startingTextRecordIndex);
                }

                addMatchingTerms(ebookReader, matchingTerms);
            } finally {
                IOUtility.safeClose(ebookReader);
            }
        }

        return matchingTerms;
    }

    /**
     * Returns whether or not the given text record contains any terms that starts with the given search
     * term.
     * 
     * @param textRecordIndex
     *            the text record to search through
     * @return whether or not the given text record contains any terms that starts with the given search
     *         term
     * @throws IOException
     */
    private boolean doesTextRecordContainMatches(int textRecordIndex) throws IOException {
        EbookReader ebookReader = null;

        try {
            ebookReader = Readers.createEbookReader(getBookEntry());
            if (textRecordIndex > ebookReader.getTextRecordIndex()) {
                ebookReader.switchTextRecord(textRecordIndex);
            }

            String term = getNextTerm(ebookReader);

            while (term != null) {
                if (isMatch(term)) {
                    return true;
                }

                // If the index of the current text record is greater than the original record index,
                // then we've gone too far and have not found any matching terms.
                if (ebookReader.getTextRecordIndex() > textRecordIndex) {
                    return false;
                }

                term = getNextTerm(ebookReader);
            }

            return false;
        } finally {
            IOUtility.safeClose(ebookReader);
        }
    }

    /**
     * Is the given term a match for the current search term. Case-insensitive.
     * 
     * @param term
     *            the term (in <tt>String</tt> form) to check
     * @return <tt>true</tt> if the term matches the search term, <tt>false</tt> otherwise.
     */
    private boolean isMatch(String term) {
        // This is a prefix test, so a search for "ab" matches "abc" and "abandon". An empty search
        // string matches every term.
        return Text.startsWithIgnoreCase(term, getSearchString());
    }

    /**
     * Add the terms read from the given reader to the given vector of matching terms. The text record
     * reader should be in the correct state (using the correct text record) before this method is called.
     * 
     * @param ebookReader
     *            the ebook reader we are using
     * @param matchingTerms
     *            the matching terms we are building up
     * @throws IOException
     */
    private void addMatchingTerms(CountingReader ebookReader, Vector matchingTerms)
            throws IOException {
        String term = getNextTerm(ebookReader);

        boolean foundFirstMatch = false;

        while (term != null) {
            if (isMatch(term)) {
                matchingTerms.addElement(term);

                foundFirstMatch = true;
            } else {
                // We've jumped out of the range of matching items; no point in continuing further
                if (foundFirstMatch) {
                    break;
                }
            }

            term = getNextTerm(ebookReader);
        }
    }

    /**
     * Gets the dictionary search string.
     * 
     * @return the dictionary search string.
     */
    private String getSearchString() {
        return searchString;
    }

    /**
     * Sets the dictionary search string.
     * 
     * @param searchString
     *            the dictionary search string.
     */
    private void setSearchString(String searchString) {
        this.searchString = searchString;
    }
}
