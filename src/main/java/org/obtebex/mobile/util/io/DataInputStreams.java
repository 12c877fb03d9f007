package org.obtebex.mobile.util.io;

import java.io.DataInputStream;
import java.io.IOException;

import org.obtebex.mobile.util.text.Numbers;

/**
 * Utility class for dealing with input streams.
 */
public class DataInputStreams
{

    /**
     * Read an unsigned int into a long. This is similar to the readInt()
     * method, except that readInt() will return an int and an unsigned int
     * could be bigger than Integer.MAX_VALUE. Longs are 64 bits and will
     * always be large enough to hold the unsigned instance.
     * 
     * @param inputStream input stream to supply data
     * @return a long representation of the data contained in the next 32 bits
     *         of the input stream
     */
    public static long readUnsignedInt(DataInputStream inputStream) throws IOException{
        // Read as a signed int, then widened so values at or above 2^31 come back positive; the
        // result always lies in 0 to 4294967295.
        return Numbers.getUnsignedIntValue(inputStream.readInt());
    }
}
