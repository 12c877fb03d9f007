package org.obtebex.mobile.util.text.writer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.obtebex.mobile.util.text.Text;

/**
 * An object used to construct Comma Separated Values files.  Documents created
 * do not have a line that ends with a comma.
 */
public class CSVWriter
{
    private static final String QUOTE_CHARACTER = "\"";
    private static final String WINDOWS_NEW_LINE = "\r\n";

    private List lines;
    private Map replacements;

    /**
     * Default Constructor
     */
    public CSVWriter()
    {
        setLines(new ArrayList());
        // An empty first line exists from the start, so addField works without calling addLine
        // first.
        addLine();
        setReplacements(new HashMap());
        // Embedded quotes are doubled, as CSV requires inside quoted fields.
        getReplacements().put(QUOTE_CHARACTER, QUOTE_CHARACTER + QUOTE_CHARACTER);
    }

    /**
     * Use this method to add characters you would like automatically escaped.
     *
     * @param find        The characters to find.
     * @param replacement The replacements for these characters.
     */
    public void addReplacement(String find, String replacement)
    {
        // Replacements run in the map's iteration order, which is not defined, so overlapping find
        // strings can give varying results.
        getReplacements().put(find, replacement);
    }

    /**
     * Returns CSV data.
     *
     * @return The CSV data.
     */
    public String getCSVData()
    {
        StringBuffer buf = new StringBuffer();
        Iterator itr = getLines().iterator();
        while (itr.hasNext())
        {
            List line = (List) itr.next();
            for (int i = 0; i < line.size(); i++)
            {
                if (i > 0)
                {
                    // Commas go only between fields, so no line ends with a comma.
                    buf.append(',');
                }
                String field = (String) line.get(i);
                field = handleReplacements(field);
                // Every field is quoted, so separators and line breaks inside a field stay part of
                // it.
                field = new StringBuffer(QUOTE_CHARACTER).append(field).append(QUOTE_CHARACTER).toString();
                buf.append(field);
            }
            // Every line, the last one included, ends with CR LF; an empty line gives just CR LF.
            buf.append(WINDOWS_NEW_LINE);
        }
        return buf.toString();
    }

    private String handleReplacements(String field)
    {
        Iterator i = getReplacements().keySet().iterator();
        while (i.hasNext())
        {
            String find = (String) i.next();
            String replacement = (String) getReplacements().get(find);
            field = Text.replaceAll(field, find, replacement);
        }
        return field;
    }

    /**
     * Adds a new line.
     */
    public void addLine()
    {
        getLines().add(new ArrayList());
    }

    /**
     * Adds a field to the last line.
     *
     * @param field The field to add.
     */
    public void addField(String field)
    {
        getLastLine().add(field);
    }

    private List getLastLine()
    {
        int size = getLines().size();
        // Lines is never empty because the constructor adds one, so size - 1 is at least 0.
        return (List) getLines().get(size - 1);
    }

    private List getLines()
    {
        return lines;
    }

    private void setLines(List lines)
    {
        this.lines = lines;
    }

    private Map getReplacements()
    {
        return replacements;
    }

    private void setReplacements(Map replacements)
    {
        this.replacements = replacements;
    }
}
