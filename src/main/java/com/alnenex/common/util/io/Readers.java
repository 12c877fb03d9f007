/*
 * Builds the reader chains used for book text. Raw text-record bytes are decoded from
 * Windows-1252, buffered, and then passed through escape-sequence decoding. Chapter and range
 * readers open a reader, skip to a starting character offset, and wrap the result in a
 * BoundedReader so that reading stops at the end offset.
 */
package com.alnenex.common.util.io;

import com.alnenex.common.model.book.PdbChapter;
import com.alnenex.common.service.book.DESDecryptor;
import com.alnenex.common.service.book.PdbBookEntry;
import com.alnenex.common.service.book.chapter.ChapterEntry;
import com.alnenex.common.util.PdbBooks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import m.java.io.BufferedReader;
import java.io.StringReader;

import org.obtebex.mobile.persistence.PersistableVector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Readers extends org.obtebex.mobile.util.text.Readers
{
    private static final Logger log = LoggerFactory.getLogger(Readers.class);

    public static EbookReader createEbookReader(PdbBookEntry bookEntry) throws IOException
    {
        return new EbookReader(bookEntry);
    }

    public static CountingReader createStringReader(String string)
    {
        // The outer CountingReader counts decoded characters, so an escape sequence counts as one
        // character.
        return new CountingReader(Readers.createReader(new StringReader(string)));
    }

    public static Reader createReader(byte[] pml)
    {
        return createReader(new ByteArrayInputStream(pml));
    }

    private static Reader createReader(InputStream pml)
    {
        return createReader(new Windows1252ToUnicodeReader(pml));
    }

    public static Reader createReader(Reader reader)
    {
        // CharacterDecodingReader calls mark and reset on this buffered layer to put back the
        // character after a lone backslash.
        return new CharacterDecodingReader(new BufferedReader(reader, 128));
    }

    public static Reader createTextRecordReader(PdbBookEntry bookEntry, DESDecryptor decryptor, int textRecordIndex) throws IOException
    {
        byte[] pml = PdbBooks.getTextRecord(bookEntry, decryptor, textRecordIndex);
        return Readers.createReader(pml);
    }

    public static CountingReader createChapterReader(PdbBookEntry bookEntry, int chapterIndex) throws IOException
    {
        Reader reader;
        PersistableVector chapters = bookEntry.getPdbPaginationInformation().getChapters();
        PdbChapter chapter = (PdbChapter) chapters.elementAt(chapterIndex);
        int lastChapterIndex = chapters.size() - 1;

        // The last chapter has no following chapter offset, so its reader runs to the end of the
        // book.
        if (chapterIndex == lastChapterIndex)
        {
            reader = openReader(bookEntry, chapter.getPmlOffset());
        }
        else
        {
            // If the chapter is not the last chapter - create a limited reader (that won't
            // run off to the end of the book without bound).
            PdbChapter nextChapter = (PdbChapter) chapters.elementAt(chapterIndex + 1);
            // The bound is the gap between chapter offsets: a chapter at 1200 followed by one at
            // 5200 yields 4000 characters.
            reader = openLimitedReader(bookEntry, chapter.getPmlOffset(), nextChapter.getPmlOffset());
        }

        // The returned count starts at 0 within the chapter, while the EbookReader underneath
        // keeps its book-wide count.
        return new CountingReader(reader);
    }

    private static BoundedReader openLimitedReader(PdbBookEntry bookEntry, int beginCharOffset,
                                                   int endCharOffset) throws IOException
    {
        CountingReader reader = openReader(bookEntry, beginCharOffset);

        int maxLength = endCharOffset - beginCharOffset;

        // The BoundedReader keeps its own count starting at 0, so the limit is measured from the
        // skipped-to position rather than from the book-wide offset.
        BoundedReader boundedReader = new BoundedReader(reader, maxLength);

        return boundedReader;
    }

    public static CountingReader openReader(PdbBookEntry bookEntry, int beginCharOffset) throws IOException
    {
        CountingReader reader = new EbookReader(bookEntry);
        // The offset is book-wide; EbookReader.skip may jump directly to the text record that
        // contains it.
        reader.skip(beginCharOffset);
        return reader;
    }

    public static BoundedReader getReader(ChapterEntry chapterEntry, int startingCharOffset, int endingCharOffset) throws Throwable
    {
        log.debug("Creating bounded chapter reader.....");
        Reader reader = chapterEntry.openReader();

        log.debug("Skipping to starting offset.....");
        reader.skip(startingCharOffset);

        // Offsets are relative to the chapter reader's start: 300 and 800 give a 500-character
        // reader.
        int length = endingCharOffset - startingCharOffset;

        BoundedReader boundedReader = new BoundedReader(reader, length);
        log.debug("Finished creating bounded chapter reader");
        return boundedReader;
    }
}
