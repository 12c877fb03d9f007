package org.obtebex.mobile.util.text.parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import java.util.HashMap;

import org.obtebex.mobile.util.IntHashMap;

/**
 * Parse data files (comma separated values).
 */
public final class TextParser
{
	
    private static final String DEFAULT_SEPARATOR = ",";
    private static final String DEFAULT_ESCAPE = "\"";

    private static final char N = '\n';
    private static final char R = '\r';

    private char separator = DEFAULT_SEPARATOR.charAt(0);
    private char escape = DEFAULT_ESCAPE.charAt(0);

    // True in case the first line holds the column names
    private boolean processHeader;

    /**
     * With a header this starts at 0 so the header line is stored as column names, not as a
     * Record; data lines are then numbered from 1.
     */
    private int recordnumber = 1; //0 is column names

    // Current field number on the line currently parsed
    private int fieldnumber = 1;
    // True in case a record has been opened, but not flushed
    private boolean openrecord = false;
    // Buffer that accumulates a single field
    private StringBuffer buffer = null;
    //IntHashMap to hold the column names keyed on their number
    private IntHashMap columns = null;
    //HashMap to hold the column numbers keyed on their name for future optimized access.
    private HashMap columnNumbersByColumnName;
    //Boolean value to determine if all fields will be trimmed
    private boolean trimAll = false;
    //Boolean value to determine if all fields will be intern()ed
    private boolean internAll = false;
    //Optimization value so we dont process the escape character each time through if we dont need to
    private boolean processEscape;

    //The current record
    private Record currentRecord;

    //The document to which the records will be added.
    private Document document;

    /**
     * Creates a new instance of TextParser
     */
    public TextParser()
    {
        // Setup separators etc.
        setSeparator(DEFAULT_SEPARATOR.charAt(0));
        setEscape(DEFAULT_ESCAPE.charAt(0));
        setBuffer(new StringBuffer(256));

        setFieldnumber(1);
        setOpenrecord(false);

        // Escape handling is on by default; turning it off treats quote characters as ordinary
        // text.
        setProcessEscape(true);
    }

    /**
     * Parse the text data from a String
     *
     * @param data data to parse
     * @throws IOException if reading the data fails
     */
    public void parse(String data) throws IOException
    {
        parse(new TextReader(data));
    }

    /**
     * Parse the data from a byte array
     *
     * @param data data to parse
     * @throws IOException if reading the data fails
     */
    public void parse(byte[] data) throws IOException
    {
        parse(new TextReader(data));
    }

    /**
     * Parse the data from the given reader
     *
     * @param _input reader for input data
     * @throws IOException if reading the data fails
     */
    private void parse(Reader _input) throws IOException
    {
        // Column maps are only created once, so parsing again with the same parser adds the new
        // header names into the same maps and replaces entries with equal keys or numbers.
        if ((getColumns() == null) && isProcessHeader())
        {
            setColumns(new IntHashMap());
            //Initialize the column name to column number storage capability.
            setColumnNumbersByColumnName(new HashMap());
        }

        // Reset per parse so record line numbers restart, while the Document is replaced a few
        // lines below.
        setRecordnumber((isProcessHeader()) ? 0 : 1);
        Reader input = _input;
        try
        {
            int chr = -1;
            int last = -1;
            // inField is true outside quotes; each escape character toggles it, so separators and
            // line breaks inside quotes stay in the field.
            boolean inField = true;
            setDocument(new Document());
            // Read character by character, collecting each field in the buffer.
            while ((chr = input.read()) >= 0)
            {
                if (processEscape && chr == getEscape())
                {
                    // A doubled escape inside a quoted field, as in "a""b", appends one escape,
                    // giving a"b: the first quote closes quoting and the second reopens it while
                    // adding the character.
                    if (inField && last == getEscape())
                    {
                        buffer.append(getEscape());
                    }
                    inField = !inField;
                    last = chr;
                    continue;
                }

                if (inField && chr == getSeparator())
                {
                    dumpField(chr);
                    last = chr;
                    continue;
                }

                if (inField && (chr == R || chr == N))
                {
                    // A CR LF or LF CR pair ends only one record; the second character of the pair
                    // is skipped. Two LFs in a row still end two records, the second being an
                    // empty record with one empty field.
                    if ((chr == N && last != R) || (chr == R && last != N))
                    {
                        dumpField(chr);
                        dumpRecord();
                        // Incremented only after the record is flushed, so the header line moves
                        // the counter from 0 to 1.
                        recordnumber++;
                    }
                    last = chr;
                    continue;
                }

                buffer.append((char) chr);

                last = chr;
            }

            // Handles a last line with no trailing line break; if the input ended right after a
            // line break no record is open and nothing extra is added. The chr argument is -1 here
            // and unused by dumpField.
            if (openrecord || (last != -1 && last != N && last != R))
            {
                dumpField(chr);
                dumpRecord();
            }
        }
        finally
        {
            // Runs even when reading fails, so the reader is closed and a fresh buffer is ready
            // for the next parse; the partly built Document stays reachable through getDocument.
            input.close();
            buffer = null;
            System.gc();
            setBuffer(new StringBuffer(256));
        }
    }

    /**
     * Adds the field to the cache, and stores unto the currentRecord
     * currently being built.
     *
     * @param input Input from the TextReader
     */
    private void dumpField(int input)
    {

        // The first field of a line opens the record, so a line gets a Record as soon as any field
        // is flushed, even an empty one.
        if (!openrecord)
        {
            //The header line creates no record
            if (getRecordnumber() > 0)
            {
                Record r = new Record(getColumnNumbersByColumnName());
                r.setLine(getRecordnumber());

                document.addRecord(r);

                setCurrentRecord(r);
            }

            openrecord = true;
        }

        // Record number 0 only occurs while reading the header line, which requires processHeader
        // to be set.
        if (getRecordnumber() < 1)
        {
            // First line
            String t = null;
            if (trimAll && !internAll)
                t = buffer.toString().trim();
            else if (trimAll && internAll)
                t = buffer.toString().trim().intern();
            else if (!trimAll && internAll)
                t = buffer.toString().intern();
            else
                t = buffer.toString();

            // A repeated header name keeps the last column number in the name map, while both
            // numbers stay in columns.
            columns.put(getFieldnumber(), t);

            //Store column numbers by column name
            getColumnNumbersByColumnName().put(t, new Integer(getFieldnumber()));
        }
        else
        {
            if (trimAll && !internAll)
                getCurrentRecord().addField(buffer.toString().trim());
            else if (trimAll && internAll)
                getCurrentRecord().addField(buffer.toString().trim().intern());
            else if (!trimAll && internAll)
                getCurrentRecord().addField(buffer.toString().intern());
            else
                getCurrentRecord().addField(buffer.toString());
        }

        // Clearing keeps the buffer's capacity, so later fields avoid reallocating.
        buffer.setLength(0);

        // Field numbers start at 1, matching the one based numbers stored for column names.
        setFieldnumber(getFieldnumber() + 1);
    }

    /**
     * Add a completed line to the records.
     */
    private void dumpRecord()
    {
        // The record itself was already added to the document when its first field was flushed, so
        // closing it only needs to clear the open flag.
        if (openrecord)
        {
            if (getRecordnumber() > 0)
            {

            }


            openrecord = false;
        }

        // The next line's first field will be field 1 again.
        setFieldnumber(1);
    }

    //Value Object Logic

    /**
     * Process the first line as header data
     *
     * @param processHeader Value of processHeader to set.
     */
    public void setProcessHeader(boolean processHeader)
    {
        this.processHeader = processHeader;
    }

    /**
     * If true, then the first line is used as field names
     *
     * @return Returns the processHeader.
     */
    protected boolean isProcessHeader()
    {
        return processHeader;
    }

    /**
     * Set the field separator character for the data
     *
     * @param separator Value of separator to set.
     */
    public void setSeparator(char separator)
    {
        this.separator = separator;
    }

    /**
     * Returns the set character used to separate fields (comma by default)
     *
     * @return Returns the separator.
     */
    protected char getSeparator()
    {
        return separator;
    }

    /**
     * Set the field escape character for the data
     *
     * @param newEscape Value of escape to set.
     */
    public void setEscape(char newEscape)
    {
        this.escape = newEscape;
    }

    /**
     * Returns the set character used to escape fields that contain the defined separator.
     *
     * @return The escape char
     */
    protected char getEscape()
    {
        return this.escape;
    }

    /**
     * Sets the buffer StringBuffer
     *
     * @param buffer Value of buffer to set.
     */
    protected void setBuffer(StringBuffer buffer)
    {
        this.buffer = buffer;
    }

    /**
     * Gets the buffer StringBuffer
     *
     * @return StringBuffer
     */
    protected StringBuffer getBuffer()
    {
        return this.buffer;
    }

    /**
     * Gets the columns IntHashMap
     *
     * @return The IntHashMap of columns
     */
    public IntHashMap getColumns()
    {
        return columns;
    }

    /**
     * Sets the columns IntHashMap
     *
     * @param columns The IntHashMap of columns
     */
    public void setColumns(IntHashMap columns)
    {
        this.columns = columns;
    }


    /**
     * Gets the recordnumber
     *
     * @return The recordnumber in the file
     */
    private int getRecordnumber()
    {
        return this.recordnumber;
    }

    /**
     * Sets the recordnumber
     *
     * @param recordnumber The recordnumber in the file
     */
    private void setRecordnumber(int recordnumber)
    {
        this.recordnumber = recordnumber;
    }

    /**
     * Gets the fieldnumber
     *
     * @return The fieldnumber in the line
     */
    private int getFieldnumber()
    {
        return this.fieldnumber;
    }

    /**
     * Sets the fieldnumber
     *
     * @param fieldnumber The fieldnumber in the line
     */
    private void setFieldnumber(int fieldnumber)
    {
        this.fieldnumber = fieldnumber;
    }

    /**
     * Sets the openrecord value
     *
     * @param openrecord boolean value to track if the record is open
     */
    private void setOpenrecord(boolean openrecord)
    {
        this.openrecord = openrecord;
    }

    /**
     * Gets the openrecord value
     *
     * @return boolean value to track if the record is open
     */
    private boolean isOpenrecord()
    {
        return this.openrecord;
    }

    /**
     * Reader wrapper that tracks the current line number
     */
    private static final class TextReader extends Reader
    {
        private Reader input = null;
        private int column = 1;
        private int line = 1;
        private int last = -1;

        private TextReader(String s) throws IOException
        {
            input = new MyStringReader(s);
        }

        private TextReader(byte[] b) throws IOException
        {
            input = new InputStreamReader(new ByteArrayInputStream(b));
        }

        public int getLineNumber()
        {
            return line;
        }

        public int getColumnNumber()
        {
            return column;
        }

        public void close() throws IOException
        {
            input.close();
        }

        public int read() throws IOException
        {
            int i = input.read();

            if (i >= 0)
            {
                if ((i == N && last != R) || (i == R))
                {
                    column = 1;
                    line++;
                }

                last = i;
            }

            return i;
        }

        public int read(char[] cbuf, int off, int len) throws IOException
        {
            if (cbuf == null)
            {
                throw new NullPointerException();
            }

            // The off + len < 0 test catches int overflow when off and len are both large.
            if (off < 0 || off > cbuf.length || len < 0 || off + len > cbuf.length || off + len < 0)
            {
                throw new IndexOutOfBoundsException();
            }

            if (len == 0)
            {
                return 0;
            }

            // Reading one character at a time keeps the line tracking in read() correct for bulk
            // reads.
            int c = read();
            if (c == -1)
            {
                return -1;
            }
            cbuf[off] = (char) c;

            int i = 1;
            try
            {
                for (; i < len; i++)
                {
                    c = read();
                    if (c == -1)
                    {
                        break;
                    }
                    if (cbuf != null)
                    {
                        cbuf[off + i] = (char) c;
                    }
                }
            }
            catch (IOException ee)
            {
            }
            // Returns how many characters were stored, which is less than len only at end of
            // input.
            return i;
        }
    }

    /**
     * Reader over a String
     */
    private static final class MyStringReader extends Reader
    {
        private int next = 0;
        private int mark = 0;
        private String str;
        private int length;

        public MyStringReader(String s)
        {
            str = s;
            length = s.length();
        }

        public int read() throws IOException
        {
            if (next >= length) return -1;
            return (int) str.charAt(next++);
        }

        public int read(char[] cbuf, int off, int len) throws IOException
        {
            if ((off < 0) || (off > cbuf.length) || (len < 0) ||
                    ((off + len) > cbuf.length) || ((off + len) < 0))
            {
                throw new IndexOutOfBoundsException();
            }
            else if (len == 0)
            {
                return 0;
            }
            if (next >= length) return -1;
            // Copies at most what remains, for example 3 characters left with len 10 returns 3.
            int n = Math.min(length - next, len);
            str.getChars(next, next + n, cbuf, off);
            next += n;
            return n;
        }

        public long skip(long n) throws IOException
        {
            if (next >= length) return 0;
            // Bound skip by the end of the source
            long nn = Math.min(length - next, n);
            next += nn;
            return nn;
        }

        public boolean ready() throws IOException
        {
            return true;
        }

        public boolean markSupported()
        {
            return true;
        }

        public void mark(int readAheadLimit) throws IOException
        {
            if (readAheadLimit < 0)
            {
                throw new IllegalArgumentException("Read-ahead limit < 0");
            }
            // The read-ahead limit is ignored, since the whole string stays available for reset.
            mark = next;
        }

        public void reset() throws IOException
        {
            next = mark;
        }

        public void close()
        {
            str = null;
        }
    }


    /**
     * Controls whether the parser processes escape delimeters
     *
     * @return Returns the processEscape.
     */
    public boolean isProcessEscape()
    {
        return processEscape;
    }

    /**
     * Controls whether the parser processes escape delimeters
     *
     * @param processEscape The processEscape to set.
     */
    public void setProcessEscape(boolean processEscape)
    {
        this.processEscape = processEscape;
    }

    /**
     * Returns the value of trimAll.
     *
     * @return Returns the trimAll.
     */
    public boolean isTrimAll()
    {
        return trimAll;
    }

    /**
     * Sets the value of trimAll.
     *
     * @param trimAll The trimAll to set.
     */
    public void setTrimAll(boolean trimAll)
    {
        this.trimAll = trimAll;
    }

    /**
     * Returns the value of internAll.
     *
     * @return Returns the internAll.
     */
    public boolean isInternAll()
    {
        return internAll;
    }

    /**
     * Sets the value of internAll.
     *
     * @param internAll The internAll to set.
     */
    public void setInternAll(boolean internAll)
    {
        this.internAll = internAll;
    }

    public Document getDocument()
    {
        return document;
    }

    public void setDocument(Document document)
    {
        this.document = document;
    }

    private Record getCurrentRecord()
    {
        return currentRecord;
    }

    private void setCurrentRecord(Record currentRecord)
    {
        this.currentRecord = currentRecord;
    }

    private HashMap getColumnNumbersByColumnName()
    {
        return columnNumbersByColumnName;
    }

    private void setColumnNumbersByColumnName(HashMap columnNumbersByColumnName)
    {
        this.columnNumbersByColumnName = columnNumbersByColumnName;
    }
}
