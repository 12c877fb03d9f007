/*
 * Computes where each record of a PDB file starts and how many bytes it spans, using the record
 * table in the file's metadata. A record's offset comes straight from its entry in the record
 * list. Its length is the distance to the next record's offset or, for the final record, to the
 * end of the file. The book-entry overloads reach the metadata through the entry's file manager
 * and then delegate.
 */
package com.alnenex.common.util;

import com.alnenex.common.service.book.PdbBookEntry;
import com.alnenex.common.service.book.pdb.PDBRecord;
import com.alnenex.common.service.book.pdb.PdbMetadata;

import org.obtebex.mobile.util.text.Numbers;

public class PdbFiles
{
    public static int getRecordOffset(PdbMetadata pdbMetadata, int entryId)
    {
        PDBRecord record = (PDBRecord) pdbMetadata.getRecords().elementAt(entryId);
        return record.getOffset();
    }

    public static int getRecordOffset(PdbBookEntry pdbBookEntry, int entryId)
    {
        return getRecordOffset(pdbBookEntry.getPdbFileManager().getPdbMetadata(), entryId);
    }


    public static int getRecordLength(PdbMetadata pdbMetadata, int entryId)
    {
        int offset = getRecordOffset(pdbMetadata, entryId);
        return getRecordLength(pdbMetadata, entryId, offset);
    }

    public static int getRecordLength(PdbMetadata pdbMetadata, int entryId, int offset)
    {
        int length;
        // The final record has no successor, so its length runs to the end of the file: with a
        // file size of 1000 and an offset of 900 it is 100.
        if (entryId + 1 == pdbMetadata.getNumberOfRecords())
        {
            long recordLengthLong = pdbMetadata.getFileSize() - offset;
            length = Numbers.safeIntValueOf(recordLengthLong);
        }
        else
        {
            PDBRecord nextRecord = (PDBRecord) pdbMetadata.getRecords().elementAt(entryId + 1);
            // Records lie back to back, so a record at 120 followed by one at 300 spans 180.
            length = nextRecord.getOffset() - offset;
        }
        return length;
    }

    public static int getRecordLength(PdbBookEntry pdbBookEntry, int entryId)
    {
        PdbMetadata pdbMetadata = pdbBookEntry.getPdbFileManager().getPdbMetadata();
        return getRecordLength(pdbMetadata, entryId);
    }
}
