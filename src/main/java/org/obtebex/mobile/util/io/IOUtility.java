package org.obtebex.mobile.util.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import javax.microedition.io.Connection;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.obtebex.mobile.util.Base64;
import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IO utilities for streams, readers, connections and file paths.
 */
public class IOUtility {

	private static final int BUFFER_SIZE = 256;
	private static final Logger log = LoggerFactory.getLogger(IOUtility.class);

	public static void pipeStreams( Reader sourceReader, Writer destinationWriter ) throws IOException {
		pipeStreams( sourceReader, destinationWriter, 8192 );
	}

	public static void pipeStreams( Reader sourceReader, Writer destinationWriter, int chunkSize ) throws IOException {
		char[] charBuf = new char[chunkSize];
		int chars = 0;

		while( ( chars = sourceReader.read( charBuf ) ) != -1 ) {
			destinationWriter.write( charBuf, 0, chars );
		}
	}

	public static void pipeStreams( InputStream sourceStream, OutputStream destinationStream ) throws IOException {
		byte[] buf = new byte[8192];
		int read = 0;
		while( ( read = sourceStream.read( buf ) ) != -1 ) {
			destinationStream.write( buf, 0, read );
		}
	}

	/**
	 * Copies bytes and returns the count. size == -1 means unknown length: with eofRequired it
	 * reads to end of stream, otherwise it copies only what available() reports. Any other size
	 * reads until that many bytes have been copied or the stream ends.
	 */
	public static int pipeStreams( InputStream sourceStream, OutputStream destinationStream, int size, boolean eofRequired ) throws IOException {
		byte[] buf = new byte[8192];
		int read = 0;
		int total = 0;

		if( size == -1 ) {
			if( eofRequired ) {
				read = sourceStream.read( buf, 0, buf.length );
				// A non-blocking read may return 0, which writes nothing and loops again; only -1
				// ends the copy.
				while( read >= 0 ) {
					total += read;
					destinationStream.write( buf, 0, read );
					read = sourceStream.read( buf, 0, buf.length );
				}
				destinationStream.flush();
			} else {
				//wait up to 10 secs for data to become available
				long start = System.currentTimeMillis();
				long now = start;
				read = sourceStream.available();
				while( read == 0 && now < ( start + 10000 ) ) {
					try {
						Thread.sleep( 10 );
					} catch( InterruptedException e ) {
					}
					read = sourceStream.available();
					now = System.currentTimeMillis();
				}
				// Stops as soon as available() reports 0 after the brief wait below, so a sender
				// that pauses can leave data unread.
				while( read > 0 ) {
					read = sourceStream.read( buf, 0, buf.length );
					total += read;
					destinationStream.write( buf, 0, read );
					//wait for more data until 20 ms after the start
					read = sourceStream.available();
					now = System.currentTimeMillis();
					// The limit is measured from the start of the first wait, not from the last
					// read, so once 20 ms have passed since start no extra waiting happens at all.
					while( read == 0 && now < ( start + 20 ) ) {
						Thread.yield();
						read = sourceStream.available();
						now = System.currentTimeMillis();
					}
				}
			}
		} else {
			// With a known size, reads are capped at the bytes remaining, and the copy stops early
			// if the stream ends before size bytes arrive.
			while( total < size ) {
				read = sourceStream.read( buf, 0, Math.min( buf.length, size - total ) );
				if( read == -1 ) {
					break;
				}
				total += read;
				destinationStream.write( buf, 0, read );
			}
		}

		destinationStream.flush();

		return total;
	}

	public static String getInputStreamAsString( InputStream inputStream ) throws IOException {
		if( inputStream == null ) {
			throw new IllegalArgumentException( "The input stream cannot be null." );
		}

		StringBuffer stringBuf = new StringBuffer();
		char[] charBuf = new char[BUFFER_SIZE];
		int nextByte = -1;
		int index;

		do {
			index = 0;

			for( int i = 0; i < charBuf.length; i++ ) {
				nextByte = inputStream.read();

				if( nextByte != -1 ) {
					charBuf[i] = ( char )nextByte;
					index++;
				} else {
					break;
				}
			}
			if( index != 0 ) {
				stringBuf.append( charBuf, 0, index );
			}
		} while( nextByte != -1 );

		return stringBuf.toString();
	}

	public static void fillCharBuffer( InputStream inputStream, char[] chars ) throws IOException {
		for( int i = 0; i < chars.length; i++ ) {
			chars[i] = ( char )inputStream.read();
		}
	}

	public static byte[] getInputStreamAsByteArrayWithBlocking( InputStream inputStream, int size ) throws IOException {
		byte[] buf = new byte[size];
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		int offset = 0;
		// Loops until exactly size bytes are counted, reading no more than are still needed; if
		// the stream ends first, the bytes read so far are returned.
		do {
			int aRead = inputStream.read( buf, 0, size - offset );
			if( aRead == -1 ) {
				break;
			}
			byteOut.write( buf, 0, aRead );
			offset += aRead;
		} while( offset != size );
		byte[] bytes = byteOut.toByteArray();
		safeClose( byteOut );
		return bytes;
	}

	public static byte[] getInputStreamAsByteArray( InputStream inputStream ) throws IOException {
		return getInputStreamAsByteArray( inputStream, null );
	}

	public static byte[] getInputStreamAsByteArray( InputStream inputStream, String ignoredIOExceptionMessageContent ) throws IOException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		byte[] buf = new byte[BUFFER_SIZE];
		int aRead;
		// The ignored-message text is optional; with null every IOException is rethrown.
		try {
			while( ( aRead = inputStream.read( buf, 0, buf.length ) ) != -1 ) {
				byteOut.write( buf, 0, aRead );
			}
		} catch( IOException ioe ) {
			// Only an IOException whose message contains the given text is logged and swallowed,
			// returning the bytes read so far; a null message throws NullPointerException here.
			if( ignoredIOExceptionMessageContent != null && ioe.getMessage().indexOf( ignoredIOExceptionMessageContent ) != -1 ) {
				log.warn( "Exception caught and ignored with message: " + ignoredIOExceptionMessageContent +
						  " Your data may be truncated.", ioe );
			} else {
				throw ioe;
			}
		}
		byteOut.flush();
		byte[] bytes = byteOut.toByteArray();
		safeClose( byteOut );
		return bytes;
	}

	/**
	 * Reads the whole reader into a String.
	 *
	 * @param input the reader to read fully, not null.
	 *
	 * @return String
	 *
	 * @throws IOException if reading fails
	 **/
	public static String getReaderAsString( final Reader input ) throws IOException {
		if( input == null ) {
			throw new IllegalArgumentException( "The input stream cannot be null." );
		}

		StringBuffer buffer = new StringBuffer();
		char[] byteBuffer = new char[BUFFER_SIZE];
		int inputValue = -1;
		int count;
		do {
			count = 0;
			for( int i = 0; i < byteBuffer.length; i++ ) {
				inputValue = input.read();
				if( inputValue == -1 ) {
					break;
				} else {
					byteBuffer[i] = ( char )inputValue;
					count++;
				}
			}
			if( count != 0 ) { // append buffer
				buffer.append( byteBuffer, 0, count );
			}
		} while( inputValue != -1 );

		return buffer.toString();
	}

	public static byte[] getReaderAsByteArray( Reader inputReader ) throws IOException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

		int i;
		// Each char is written as its low 8 bits, so chars above 255 lose their high byte.
		while( ( i = inputReader.read() ) != -1 ) {
			byteOut.write( i );
		}

		// Closes the reader it was given, unlike the other read helpers here.
		inputReader.close();

		byteOut.flush();
		byte[] bytes = byteOut.toByteArray();
		byteOut.close();

		return bytes;
	}

	/**
	 * Get the EOL or line seperator for this platform as a String.
	 *
	 * @return A String representation of the EOL
	 */
	public static String getEOL() {
		return Text.lineSeparator();
	}

	/**
	 * Get the index of the last UNIX or DOS file separator in the file path.
	 *
	 * @param path The filepath from which we are trying to extract the index.
	 *
	 * @return either; -1, as if an invalid path was provided or there is no file separator; or the index of the file separator (DOS or Unix).
	 */
	public static int getLastIndexOfSlash( String path ) {
		return ( path == null ? -1 : path.lastIndexOf( Text.determineSlashChar( path ) ) );
	}

	/**
	 * Get the unqualified filename. Assume the passed-in path
	 * contains both the path and the file. The process is relatively simple. Find the index of the
	 * slash reading from right to left. Then, take the subsequent data to the right.
	 *
	 * @param qualifiedFileName should be the entire path AND name to the file.
	 *
	 * @return String unqualifiedFilename, otherwise null.
	 */
	public static String getUnqualifiedFileName( String qualifiedFileName ) {
		String unqualifiedFileName = null;
		if( Text.isNull( qualifiedFileName ) ) {
			throw new IllegalArgumentException( "unable to get Unqualified File Name from null qualified file path." );
		}
		int slashIndex = getLastIndexOfSlash( qualifiedFileName );

		// A path ending in a slash has no file name, so null is returned; for example, "dir/"
		// gives null while "dir/a.txt" gives "a.txt".
		if( slashIndex + 1 == qualifiedFileName.length() ) {
			unqualifiedFileName = null;
		} else if( ( slashIndex + 1 ) > qualifiedFileName.length() ) {
			unqualifiedFileName = null;
		} else {
			unqualifiedFileName = qualifiedFileName.substring( slashIndex + 1 );
		}
		return unqualifiedFileName;
	}

	/**
	 * Retrieve the path from a supplied "file path".
	 *
	 * @param path a file path or URL.
	 *
	 * @return String, the path without the file name, or the path itself if it has no file name.
	 */
	public static String getPath( String path ) {
		String name = IOUtility.getUnqualifiedFileName( path );
		// Cuts at the last occurrence of the name, so "a/b" with name "b" gives "a/".
		return ( name != null ? path.substring( 0, path.lastIndexOf( name ) ) : path );
	}

	/**
	 * Make a file path from a List containing path tokens. Here is how this works:
	 * <br/>
	 * This simply iterates over the List taking the slash char and basicly putting it between
	 * the tokens. The considerations below are taken into account, otherwise a link such as
	 * "http://host.example" or "c:\\users" would lose its separators.
	 * <br/>
	 * considerations taken into account when put together String in a file path:
	 * "jndi:" protocol appends one "/"
	 * ":" appends "//" for UNIX and URL based protocols
	 *
	 * @param tokens that must have come from getPathTokenList(String) or another List that contains just strings of the link.
	 * @param slashChar to put into place when necessary.
	 *
	 * @return the full path from the List put together properly if used with an appropriate List and correct slashChar value.
	 */
	public static String getPathFromPathTokenList( List tokens, String slashChar ) {
		Iterator iterator = tokens.iterator();
		int i = 0;
		String token;
		StringBuffer path = new StringBuffer( 100 );
		while( iterator.hasNext() ) {
			token = ( String )iterator.next();
			path.append( token );
			// A first token ending in ':' gets a separator after it: "jndi:" gets one slash,
			// any other scheme gets two. Other tokens are joined by one slash, so ["a","b"] with
			// "/" gives "a/b".
			if( i == 0 && token.endsWith( ":" ) ) {
				if( "jndi:".equals( token ) ) {
					path.append( slashChar );
				} else {
					path.append( slashChar );
					path.append( slashChar );
				}
			} else if( iterator.hasNext() ) {
				// A slash follows every token but the last, so the result has no trailing slash.
				path.append( slashChar );
			}
			i++;
		}
		return path.toString();
	}

	/**
	 * Splits a path into its tokens using the path's slash character.
	 *
	 * @param path to tokenize
	 *
	 * @return a List of the path tokens
	 */
	public static List getPathTokenList( String path ) {
		if( path == null ) {
			throw new IllegalArgumentException( "Path cannot be null." );
		}
		String updatedPath = new Character( Text.determineSlashChar( path ) ).toString();

		List pathTokens = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer( path, updatedPath );
		while( tokenizer.hasMoreTokens() ) {
			pathTokens.add( tokenizer.nextToken() );
		}
		return pathTokens;
	}

	/**
	 * Utility method for filtering collections. This does not save any references to the actual collection or enumeration.
	 *
	 * @param coll that you are going to filter against.
	 * @param endsWithThis to filter the items with.
	 *
	 * @return a List with items that are filtered by the endsWithThis argument.
	 **/
	public static List filterCollectionEndsWith( Collection coll, String endsWithThis ) {
		Iterator iterator = coll.iterator();
		List filter = new ArrayList();
		String oneItem;
		while( iterator.hasNext() ) {
			oneItem = ( String )iterator.next();
			if( oneItem.endsWith( endsWithThis ) ) {
				filter.add( oneItem );
			}
		}
		return filter;
	}

	public static void print( Collection coll ) {
		Iterator iterator = coll.iterator();
		while( iterator.hasNext() ) {
			System.out.println( iterator.next() );
		}
	}

	public static String translateRelativePath( String contextFilePath, String pathToConvertToAbsoluteFile ) {
		if( contextFilePath == null ) {
			throw new IllegalArgumentException( "Reference path cannot be null." );
		}
		if( pathToConvertToAbsoluteFile == null ) {
			throw new IllegalArgumentException( "Relative path cannot be null." );
		}
		String absoluteFilePath = null;
		// A lone "." returns the context path unchanged, without a trailing slash being added.
		if( ".".equals( pathToConvertToAbsoluteFile ) ) {
			absoluteFilePath = contextFilePath;
		} else {
			String updatedRelativePath = pathToConvertToAbsoluteFile;

			// A leading "./" is dropped so the rest is read relative to the context directory.
			if( updatedRelativePath.startsWith( "./" ) ) {
				updatedRelativePath = updatedRelativePath.substring( 2, updatedRelativePath.length() );
			}

			StringBuffer builder = new StringBuffer( 100 );
			String referencedPathSlash = new Character( Text.determineSlashChar( contextFilePath ) ).toString();
			String relativeFilePathSlash = new Character( Text.determineSlashChar( updatedRelativePath ) ).toString();
			String referenceDirectory = Text.guaranteeEndsWithSlash( contextFilePath );
			if( updatedRelativePath.startsWith( relativeFilePathSlash ) ) {
				updatedRelativePath = updatedRelativePath.substring( 1, updatedRelativePath.length() );
			}
			// Each ".." pops one directory from the context path. More ".." tokens than
			// directories throws IndexOutOfBoundsException, and ".." after other names still pops
			// from the context rather than from the built list.
			if( updatedRelativePath.startsWith( ".." ) ) {
				List referenceStack = getPathTokenList( referenceDirectory );
				List relativeList = getPathTokenList( updatedRelativePath );
				List builtList = new ArrayList();
				String token;
				for( Iterator iterator = relativeList.iterator(); iterator.hasNext(); ) {
					token = ( String )iterator.next();
					if( !"..".equals( token ) ) {
						builtList.add( token );
					} else {
						referenceStack.remove( referenceStack.size() - 1 );
					}
				}

				// The leading slash is restored because tokenizing drops it; for example, "/a/b/"
				// with "../c" gives "/a/c".
				if( referenceDirectory.startsWith( referencedPathSlash ) ) {
					builder.append( referencedPathSlash );
				}
				referenceDirectory = Text.guaranteeEndsWithSlash( builder.append( getPathFromPathTokenList( referenceStack, referencedPathSlash ) ).toString() );
				builder = new StringBuffer( 100 );
				builder.append( referenceDirectory );
				builder.append( getPathFromPathTokenList( builtList, referencedPathSlash ) );
			} else {
				builder.append( referenceDirectory );
				builder.append( updatedRelativePath );
			}
			absoluteFilePath = builder.toString();
		}
		return absoluteFilePath;
	}

	/**
	 * Close failures of every kind are swallowed, so callers can use these in finally blocks
	 * without masking an earlier exception.
	 */
	public static void safeClose( InputStream stream ) {
		if( stream != null ) {
			try {
				stream.close();
			} catch( Throwable t ) {
			}
		}
	}

	/**
	 * The connection variants report a close failure on standard output instead of ignoring it.
	 */
	public static void safeClose( Connection cnxn ) {
		if( cnxn != null ) {
			try {
				cnxn.close();
			} catch( Throwable t ) {
				System.out.println( "Unable to close Connection: " + t.getClass().getName() + ", message: " +
						t.getMessage() );
			}
		}
	}

	public static void safeClose( ContentConnection cnxn ) {
		if( cnxn != null ) {
			try {
				cnxn.close();
			} catch( Throwable t ) {
				System.out.println( "Unable to close Connection: " + t.getClass().getName() + ", message: " +
						t.getMessage() );
			}
		}
	}

	public static void safeClose( StreamConnection cnxn ) {
		if( cnxn != null ) {
			try {
				cnxn.close();
			} catch( Throwable t ) {
				System.out.println( "Unable to close Connection: " + t.getClass().getName() + ", message: " +
						t.getMessage() );
			}
		}
	}

	public static void safeClose( StreamConnectionNotifier cnxnNotifier ) {
		if( cnxnNotifier != null ) {
			try {
				cnxnNotifier.close();
			} catch( Throwable t ) {
				System.out.println( "Unable to close Connection: " + t.getClass().getName() + ", message: " +
						t.getMessage() );
			}
		}
	}

	public static void safeClose( Writer stream ) {
		if( stream != null ) {
			try {
				stream.close();
			} catch( Throwable t ) {
			}
		}
	}

	public static void safeClose( OutputStream stream ) {
		if( stream != null ) {
			try {
				stream.close();
			} catch( Throwable t ) {
			}
		}
	}

	public static void safeClose( Reader readerThatWasOpened ) {
		if( readerThatWasOpened != null ) {
			try {
				readerThatWasOpened.close();
			} catch( Throwable t ) {
			}
		}
	}

	protected static void validateNotNull( String fileName ) throws IOException {
		if( fileName == null ) {
			// A null file name is reported as an IOException, while a null stream below gets
			// IllegalArgumentException.
			throw new IOException( "File name cannot be null." );
		}
	}

	protected static void validateNotNull( InputStream inputStream ) throws IOException {
		if( inputStream == null ) {
			throw new IllegalArgumentException( "InputStream cannot be null." );
		}
	}

	/**
	 * Writes the string as UTF, writing an empty string when it is null.
	 *
	 * @param outputStream to write to
	 * @param utf the string to write, may be null
	 * @throws IOException if writing fails
	 **/
	public static void writeUTF( DataOutputStream outputStream, String utf ) throws IOException {
		if( utf == null ) {
			outputStream.writeUTF( "" );
		} else {
			outputStream.writeUTF( utf );
		}
	}

	/**
	 * Get input stream as byte array with length
	 *
	 * @param inputStream to read from
	 * @param length      number of bytes to read
	 * @return byte array
	 * @throws IOException if reading fails
	 */
	public static byte[] getInputStreamAsByteArray( InputStream inputStream, int length ) throws IOException {
		byte[] buf = new byte[length];
		// Reads until length bytes are filled; if the stream ends first, the rest of the returned
		// array is left as zeros.
		int offset = 0;
		while( offset < length ) {
			int aRead = inputStream.read( buf, offset, length - offset );
			if( aRead == -1 ) {
				break;
			}
			offset += aRead;
		}
		return buf;
	}

	/**
	 * Convert Byte Array to Integer Array. Each signed byte (-128 thru 127) is converted to its unsigned value
	 * 0-255.
	 *
	 * @param byteArray to be converted to integers efficiently, not null.
	 *
	 * @return int[], never null.
	 **/
	public static int[] byteToIntArray( byte[] byteArray ) {
		int[] convertedInt = new int[byteArray.length];
		for( int i = 0; i < convertedInt.length; i++ ) {
			// Masking with 0xFF turns a signed byte into its unsigned value, so -1 becomes 255 and
			// -128 becomes 128.
			convertedInt[i] = ( ( int )byteArray[i] & 0x000000FF );
		}
		return convertedInt;
	}

	/**
	 * Base64 decode a Value and return it statically.
	 * <p/>
	 * This is a GREAT method for tests when you need to create an <code>int[]</code> without error
	 * prone declaration.
	 * <p/>
	 * Example:
	 * <p/>
	 * <pre>
	 * public void testSomething() {
	 *     // .decode() returns a byte-array of the same length, this is an int array
	 *     int[] someExampleData = IOUtility.base64ToIntArray(&quot;/5c+b/zAL6GhPv0Wvu4=&quot;); //good for testing
	 *     assertEquals(someExampleData[0], 255);
	 * }
	 * </pre>
	 *
	 * @param string The Base64 value to be decoded into an int array, not null.
	 *
	 * @return int[], never null.
	 **/
	public static int[] base64ToIntArray( String string ) {
		// The string's bytes are taken in the platform default charset before decoding; Base64
		// text is ASCII, so the charset does not change them.
		return byteToIntArray( Base64.decode( string.getBytes() ) );
	}
}
