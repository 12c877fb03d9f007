/*
 * Collects PML output as bytes in an in-memory buffer and counts how many bytes have gone in. Tag
 * methods write fixed markup through writeChars. Text goes through writeEncodedPML or
 * writeEncodedChar; in embedded mode these escape each character that is not ASCII, one at a time.
 */
package com.alnenex.java.epub2pml.io;

import com.alnenex.java.epub2pml.handler.desktop.PMLConversionHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PMLBufferWriter {

	/**
	 * Bytes written through this class since the last reset; bytes pushed straight into the stream
	 * from getBuffer are not counted.
	 */
	int length;
	
	public int getLength() {
		return length;
	}

	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	
	boolean embeddedMode = false;
	
	public PMLBufferWriter(boolean embeddedMode) {
		super();
		this.embeddedMode = embeddedMode;
		reset();
	}

	/**
	 * Swaps in a new stream instead of clearing the old one, so a buffer fetched earlier with
	 * getBuffer keeps its contents.
	 */
	public void reset() {
		buffer = new ByteArrayOutputStream();
		length = 0;
	}
	
	public ByteArrayOutputStream getBuffer() {
		return buffer;
	}

	public void writeChar(char c) {
		// ByteArrayOutputStream.write(int) keeps only the low eight bits; every caller in this
		// class passes an ASCII character.
		buffer.write(c);
		length++;
	}
	
	public void writeBytes(byte[] b) {
		try {
			buffer.write(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The count grows by the array length even when the write threw.
		length += b.length;
	}
	
	public void writeChars(String chars) {
		// Encodes with the platform default charset, so length counts encoded bytes, not
		// characters.
		writeBytes(chars.getBytes());
	}

	public void writeBlockquote() {
		writeChars("\\t");
	}
	
	public void writeBold() {
		writeChars("\\B");
	}
	
	public void writeBullet() {
		writeChars("\\a149");
	}
	
	public void writeCenter() {
		writeChars("\n\\c");
	}

	public void writeEndCenter() {
		writeNewLine();
		writeChars("\\c");
	}
	
	public void writeEncodedPML(String data) {
		if(!embeddedMode) {
			// Outside embedded mode the text goes through a chain of regex replacements that run
			// in order, each seeing the previous result, so reordering them changes the output.
			writeChars(data.replaceAll("&#146", "'").replaceAll("\\\\", "\\\\\\\\").replaceAll("\\\\a([0-9])", "\\a$1").replaceAll("\\\\A", "\\\\a").replaceAll("\\\\\\\\I", " I").replaceAll("\\\\\\\\\\\\\\\\", " ").replaceAll("\\\\+V", " \\\\\\\\ V"));
		} else {
			for(int i = 0; i < data.length(); i++) {
				writeEncodedChar(data.charAt(i));
			}
		}
	}

	
	public void writeEndLink() {
		writeChars("\\q");
	}
	
	public void writeImage(String src) {
		writeChars("\\m=\"");
		writeChars(src);
		writeChars("\"");
	}
	
	public void writeItalic() {
		writeChars("\\i");
	}
	
	public void writeLargeFont() {
		writeChars("\\l");
	}
	
	public void writeLinkAnchor(String path) {
		writeChars("\\Q=\"");
		// Both this method and writeStartLink map '/' to '-', so "text/ch1.html" becomes the same
		// id "text-ch1.html" on both ends; the link side adds a leading '#'.
		writeChars(path.replace('/', '-'));
		writeChars("\" ");
	}
	
	public void writeMetadata(String title, String author, String publisher, String copyright, String eisbn) {
		writeEncodedPML("\\vTITLE=\"" + title + "\"\n");
		
		writeEncodedPML("AUTHOR=\"" + author + "\"\n");
		writeChars("PUBLISHER=\"" + publisher + "\"\n");
		writeChars("COPYRIGHT=\"" + copyright + "\"\n");
		writeChars("EISBN=\"" + eisbn + "\"\\v\n");
	}
	
	public void writeNewLine() {
		writeChar('\n');
	}
	
	public void writeOverstrike() {
		writeChars("\\o");
	}
	
	public void writePageBreak() {
		writeChars("\\p");
	}
	
	public void writeRightAlign() {
		writeChars("\n\\r");
	}
	
	public void writeEndRightAlign() {
		writeNewLine();
		writeChars("\\r");
	}
	
	public void writeSmallFont() {
		writeChars("\\s");
	}
	
	public void writeStartLink(String href) {
		writeChars("\\q=\"#");
		writeChars(href.replace('/','-'));
		writeChars("\"");
	}
	
	public void writeSubscript() {
		writeChars("\\Sb");
	}
	
	public void writeSuperscript() {
		writeChars("\\Sp");
	}
	
	public void writeUnderline() {
		writeChars("\\u");
	}
	
	public void writeNormalFont() {
		writeChars("\\n");
	}
	
	public void writeSmallCaps() {
		writeChars("\\k");
	}
	
	public void writeHidden() {
		writeChars("\\v");
	}

	public void writeIndent(int leftMargin) {
		if(!embeddedMode) {			
			writeChars("\\T=\"");
			writeChars(leftMargin + "%\"");
		} else {
			// Embedded mode leaves out small margins: 3 writes nothing, while 5 writes \T="5%".
			if(leftMargin > 3) {
				writeChars("\\T=\"");
				writeChars(leftMargin + "%\"");				
			}
		}
	}
	
	public void writeEncodedChar(char ch) {
		try {
			long chr = (long)ch;
			// Values 0–127 pass through and 160 becomes a plain space. Values 128–255 become \a
			// plus the decimal code, so 233 gives \a233. Higher values use PMLConversionHandler's
			// mapping, or else \U with four hex digits, so 0x2014 gives \U2014.
			if(chr <= 127) {
				writeChar(ch);
			} else if(chr == 160) {
				writeChar(' ');
			} else if(chr > 127 && chr <= 255) {
				writeBytes(new byte[] { '\\', 'a'});
				writeBytes(new StringBuilder().append(chr).toString().getBytes());
			} else if(chr > 255) {
				String convertedUnicode = PMLConversionHandler.getPMLForUnicode((int)chr);
				if(convertedUnicode != null) {
					writeBytes(convertedUnicode.getBytes());
				} else {
					writeBytes(String.format("\\U%04X", chr).getBytes());
				}
			}
		} catch(Exception e) {
			// Any exception while encoding leaves a single question mark in place of the
			// character.
			writeChar('?');
		}
	}		
	
}
