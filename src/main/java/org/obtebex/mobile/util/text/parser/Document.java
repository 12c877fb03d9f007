package org.obtebex.mobile.util.text.parser;

import java.util.ArrayList;

/**
 * A container for a List of Records
 */
public class Document
{
    private ArrayList records;

    /**
     * Default Constructor
     */
    public Document()
    {
        // The list starts empty, so a parse with no data lines yields a Document with zero records
        // rather than null.
        setRecords(new ArrayList());
    }

    /**
     * Adds a Record to the List
     *
     * @param record The Record to add.
     */
    public void addRecord(Record record)
    {
        // Records are kept in parse order; null and duplicate records are not rejected here.
        getRecords().add(record);
    }

    /**
     * Returns the value of records.
     *
     * @return Returns the records.
     */
    public ArrayList getRecords()
    {
        return records;
    }

    /**
     * Sets the value of records.
     *
     * @param records The records to set.
     */
    public void setRecords(ArrayList records)
    {
        this.records = records;
    }

}
