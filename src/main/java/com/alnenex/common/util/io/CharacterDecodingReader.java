/*
 * Wraps a reader and collapses escape sequences into single characters. A backslash followed by U
 * and four hex digits gives that Unicode code. A backslash followed by a and three digits gives a
 * Windows-1252 code mapped to Unicode. Every other character passes through
 * Characters.getDisplayableCharacter. Putting back the character after an unrecognized backslash
 * depends on the wrapped reader's mark and reset.
 */
package com.alnenex.common.util.io;

import java.io.IOException;
import java.io.Reader;

import org.obtebex.mobile.util.text.Characters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CharacterDecodingReader extends FilteredReader
{
    private static final Logger log = LoggerFactory.getLogger(CharacterDecodingReader.class);

    CharacterDecodingReader(Reader in)
    {
        super(in);
    }

    public synchronized int read() throws IOException
    {
        int characterData = super.read();

        if (characterData == '\\')
        {
            // Marking right after the backslash lets reset put back the following character when
            // it starts no escape, so the backslash itself is returned and the next read sees that
            // character normally.
            mark(5);

            // backslash was discovered, could be a start of a character code
            final char controlChar = (char) super.read();

            if (controlChar == 'U')
            {
                // For example "\U00E9" yields hex "00E9", which is 233; decoded escape results
                // skip the displayable-character mapping.
                characterData = readUnicodeSequence();
            }
            else if (controlChar == 'a')
            {
                characterData = readWin1252Sequence();
            }
            else
            {
                reset();
            }

        }
        else if (characterData != -1)
        {
            characterData = Characters.getDisplayableCharacter((char) characterData);
        }

        return characterData;
    }

    private int readUnicodeSequence() throws IOException
    {
        int character;

        StringBuffer hexString = new StringBuffer();
        int data;
        for (int i = 0; i < 4; i++)
        {
            data = super.read();

            // If the stream ends partway through the four digits, '?' is returned and the digits
            // read so far are dropped.
            if (data == -1)
            {
                log.error("End of stream encountered while parsing unicode sequence");
                character = '?';

                return character;
            }

            hexString.append((char) data);
        }

        try
        {
            // Non-hex digits make Integer.valueOf throw, which is caught below and turns the whole
            // sequence into '?'.
            character = Integer.valueOf(hexString.toString(), 16);
        }
        catch (Throwable t)
        {
            character = '?';
            log.error("An error occurred while parsing a unicode character code from the hex string: " + hexString, t);
        }
        return character;
    }

    private int readWin1252Sequence() throws IOException
    {
        int character;

        StringBuffer hexString = new StringBuffer();

        int data;

        for (int i = 0; i < 3; i++)
        {
            data = super.read();

            if (data == -1)
            {
                log.error("End of stream encountered while parsing Windows 1252 sequence");
                character = '?';
                return character;
            }

            hexString.append((char) data);
        }

        try
        {
            // The three digits are parsed as decimal, so "\a150" gives 150 before that code is
            // mapped from Windows-1252 to Unicode.
            character = Integer.valueOf(hexString.toString());

            character = Characters.fromWindows1252ToUnicode((char) character);
        }
        catch (Throwable t)
        {
            character = '?';
            log.error("An error occurred while parsing a windows 1252 character code from the hex string: " + hexString, t);
        }
        return character;
    }

    public synchronized long skip(long chars) throws IOException
    {
        int i;
        // Skipping reads character by character through read(), so a whole escape sequence counts
        // as one skipped character. It stops early at end of stream and returns how many
        // characters were actually consumed.
        for (i = 0; i < chars && read() != -1; i++)
        {
            ;
        }

        return i;
    }
}
