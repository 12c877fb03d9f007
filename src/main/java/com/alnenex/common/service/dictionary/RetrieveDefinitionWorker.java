package com.alnenex.common.service.dictionary;

import com.alnenex.common.service.book.PdbBookEntry;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.io.EbookReader;
import com.alnenex.common.util.io.Readers;

import java.io.IOException;

import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetrieveDefinitionWorker extends AbstractDictionaryWorker {

    private static final Logger log = LoggerFactory.getLogger(RetrieveDefinitionWorker.class);

    private String term;

    public RetrieveDefinitionWorker(PdbBookEntry bookEntry, String term) {
        super(bookEntry);
        setTerm(term);
    }

    @Override
    public void run() {
        try {
            int startingTextRecordIndex = findTextRecord(getTerm());

            // Retrieve the definition
            String definitionPml = getDefinition(getTerm(), startingTextRecordIndex);

            // Notify the dictionary service
            EreaderApplications.getApplication().getDictionaryService().onDefinitionLookupComplete(
                    getTerm(), definitionPml);

        } catch (Exception e) {
            // Only the message is logged, not the exception itself.
            log.error(new StringBuffer("Error while retrieving definition for term: ").append(getTerm())
                    .toString());
        }
    }

    private String getDefinition(String term, int textRecordIndex) throws IOException {
        EbookReader ebookReader = null;

        try {
            ebookReader = Readers.createEbookReader(getBookEntry());
            // A new reader already stands at record 1 and cannot switch to it again.
            if (textRecordIndex > ebookReader.getTextRecordIndex()) {
                ebookReader.switchTextRecord(textRecordIndex);
            }

            String nextTerm = getNextTerm(ebookReader);

            while (nextTerm != null) {
                // This needs an exact match ignoring case, unlike the search worker's prefix
                // match. Spaces are not stripped here, so a term written with spaces must match
                // with its spaces.
                if (nextTerm.equalsIgnoreCase(term)) {

                    return getDefinition(ebookReader);
                }

                // The scan stops after the first term read beyond the starting record, so that one
                // term is still checked.
                if (ebookReader.getTextRecordIndex() > textRecordIndex) {
                    return null;
                }

                nextTerm = getNextTerm(ebookReader);
            }

            return null;
        } finally {
            IOUtility.safeClose(ebookReader);
        }
    }

    private String getDefinition(EbookReader ebookReader) throws IOException {
        // Read the definition up to the next dictionary term.
        StringBuffer definitionBuffer = new StringBuffer();
        int ch = ebookReader.read();

        while (ch != -1) {
            // Look for a control code indicating the beginning of the next dictionary item
            if (ch == '\\') {
                int controlCode = ebookReader.read();

                if (controlCode == 'I') {
                    // We found a control code indicating the next dictionary term
                    return definitionBuffer.toString();
                }

                definitionBuffer.append('\\');
                definitionBuffer.append((char) controlCode);

            } else {
                definitionBuffer.append((char) ch);
            }

            ch = ebookReader.read();
        }

        // The only time I can see this case happening is when the term is the last term in the
        // dictionary, in which case this is fine. Log a warning indicating this though.
        log
                .warn(new StringBuffer(
                        "The end of the stream was encountered when reading the definition for the term \"")
                        .append(getTerm()).append(
                                "\".  This is normal ONLY if the term is the last term in the dictionary.")
                        .toString());

        return definitionBuffer.toString();
    }

    /**
     * Gets the term.
     * 
     * @return the term.
     */
    private String getTerm() {
        return term;
    }

    /**
     * Sets the term.
     * 
     * @param term
     *            the term.
     */
    private void setTerm(String term) {
        this.term = term;
    }
}
