package org.obtebex.mobile.util.text.parser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A class representing the fields contained within a line of a text document.
 */
public class Record
{
	
    private int line;
    private ArrayList fields;
    private HashMap columnNumbersByColumnName;

    /**
     * Default Constructor
     */
    public Record()
    {
        // A Record built this way has no column map, so getField(String) on it throws a
        // NullPointerException from the map lookup.
        setFields(new ArrayList(15));
    }

    /**
     * Constructor
     *
     * @param columnNumbersByColumnName A HashMap of Integers of the column positions keyed on the column name.
     */
    public Record(HashMap columnNumbersByColumnName)
    {
        setFields(new ArrayList(15));
        // The map is shared by reference with the parser and every other record of the same parse,
        // so changes to it are seen by all of them.
        setColumnNumbersByColumnName(columnNumbersByColumnName);
    }

    /**
     * Returns the field in the specified column
     *
     * @param columnName The name of the column you would like the value for.
     * @return The value of the field.
     */
    public String getField(String columnName)
    {
        // Lookup is by the exact header text, trimmed or interned only if the parser did that to
        // the header.
        Integer integer = (Integer) getColumnNumbersByColumnName().get(columnName);
        if (integer == null)
        {
            // An unknown name fails fast, but a known column missing from a short line still
            // throws IndexOutOfBoundsException from the list below.
            throw new IllegalArgumentException("The specified column does not exist.");
        }
        // Column numbers start at 1, field indexes at 0
        return (String) getFields().get(integer.intValue() - 1);
    }

    /**
     * Returns the value of line.
     *
     * @return Returns the line.
     */
    public int getLine()
    {
        return line;
    }

    /**
     * Sets the value of line.
     *
     * @param line The line to set.
     */
    public void setLine(int line)
    {
        this.line = line;
    }

    /**
     * Adds a field to the record's ArrayList of fields.
     *
     * @param field The field to add.
     */
    public void addField(String field)
    {
        fields.add(field);
    }

    public String getField(int index)
    {
        // Unlike getField(String), the index here is zero based: column 1 is index 0.
        return (String) getFields().get(index);
    }

    /**
     * Returns the value of fields.
     *
     * @return Returns the fields.
     */
    public ArrayList getFields()
    {
        return fields;
    }

    /**
     * Sets the value of fields.
     *
     * @param fields The fields to set.
     */
    public void setFields(ArrayList fields)
    {
        this.fields = fields;
    }

    public String toString()
    {
        // For example, line 3 with fields a and b prints as "3: [a, b]".
        return getLine() + ": " + getFields();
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
