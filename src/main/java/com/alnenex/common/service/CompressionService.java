/*
 * Turns DOC-format compressed bytes into plain bytes. The public entry widens each byte to an
 * unsigned int. The private decoder then walks the token stream into an int buffer that grows as
 * needed. The result is narrowed back to bytes, with a check that every value still fits. Zlib
 * decompression is left to subclasses.
 */
package com.alnenex.common.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.obtebex.mobile.util.text.Numbers;

public abstract class CompressionService {

	/**
	 * Number of low bits of a back-reference pair that hold the copy length; the distance sits in
	 * the bits above them.
	 */
	private static final short KCountBits = 3;

	public CompressionService() {

	}

	public abstract byte[] zlibDecompress(byte[] dataBytes) throws IOException;

	public byte[] docDecompress(byte[] dataBytes) throws IOException {
		// Widening comes first because the decoder compares tokens against ranges up to 0xFF,
		// which signed bytes could not reach.
		int[] data = getUnsignedArray(dataBytes);
		return docDecompress(data);
	}

	/*
	 * Decompresses DOC-format compressed data given as unsigned byte values.
	 */
	private byte[] docDecompress(int[] data) {
		int srcPosPtr = 0;
		// The output starts at twice the input size, never below 8192 entries; ensureCapacity
		// enlarges it whenever a token needs more room.
		int uncompressedDataLength = Math.max((((data.length)) * (2)), 8192);
		int[] dataOut = new int[uncompressedDataLength];

		int buffer_in_size = data.length;
		int tempCount = 0;
		int tempInt16 = 0;
		int tempPosPtr = 0;

		int[] compressedData = data.clone();

		srcPosPtr = 0;
		int i = 0;
		int outputIndex = 0;

		// i and srcPosPtr advance by the same amounts, so the loop ends once every input byte has
		// been consumed.
		while (i < buffer_in_size) {
			int token = compressedData[srcPosPtr];

			if (token > 0 && token < 9) {
				// Copy the next 'token' bytes unchanged
				if (srcPosPtr + token >= buffer_in_size) {
					throw new IllegalArgumentException("Literal run extends past the end of the compressed data");
				}
				dataOut = ensureCapacity(dataOut, outputIndex + token);
				for (int index = 0; index < token; index++) {
					dataOut[outputIndex + index] = compressedData[srcPosPtr + 1 + index];
				}

				outputIndex = outputIndex + token;
				i = i + token + 1;
				srcPosPtr = srcPosPtr + token + 1;
			} else if (token < 128) {
				dataOut = ensureCapacity(dataOut, outputIndex + 1);
				dataOut[outputIndex++] = compressedData[srcPosPtr++];
				i++;
			} else if (token >= 0xC0) {
				// A space followed by a character
				dataOut = ensureCapacity(dataOut, outputIndex + 2);
				dataOut[outputIndex++] = 0x20;
				// XOR clears the top bit, so token 0xC1 yields a space followed by 0x41.
				dataOut[outputIndex++] = (byte) (token ^ 0x80);
				srcPosPtr++;
				i++;
			} else {
				// Back-reference: distance in the upper bits, length in the lowest KCountBits bits
				i += 1;
				srcPosPtr += 1;
				if (srcPosPtr >= buffer_in_size) {
					throw new IllegalArgumentException("Back-reference is truncated at the end of the compressed data");
				}
				// Example: token 0x80 followed by 0x2A gives 0x802A; masking with 0x3FFF and
				// shifting by 3 gives distance 5, and the low bits give length 2 + 3 = 5.
				tempInt16 = token << 8;
				tempInt16 += compressedData[srcPosPtr] & 0x7fffffff;
				srcPosPtr += 1;
				i += 1;
				tempPosPtr = ((tempInt16 & 0x3FFF) >> KCountBits);
				tempCount = (tempInt16 & 0x07) + 3;

				// Converts the distance back from the current output end into an absolute start
				// index.
				tempPosPtr = (outputIndex - tempPosPtr);
				if (tempPosPtr < 0) {
					throw new IllegalArgumentException("Back-reference points before the start of the output");
				}
				dataOut = ensureCapacity(dataOut, outputIndex + tempCount);
				// Copies one entry at a time, so a length longer than the distance repeats bytes
				// just written; for example, distance 1 with length 5 repeats the last byte five
				// times.
				while (tempCount-- > 0)
					dataOut[outputIndex++] = dataOut[tempPosPtr++];
			}
		}

		int compressed_length = outputIndex;
		return intArrayToByteArray(dataOut, compressed_length);
	}

	/**
	 * Returns the same array when it is already large enough; otherwise returns a copy at least
	 * double the size, so repeated small growths stay cheap.
	 */
	private static int[] ensureCapacity(int[] buffer, int required) {
		if (required <= buffer.length) {
			return buffer;
		}
		int[] grown = new int[Math.max(buffer.length * 2, required)];
		System.arraycopy(buffer, 0, grown, 0, buffer.length);
		return grown;
	}

	/**
	 * Writes only the first compressed_length entries, throwing ArithmeticException when
	 * Numbers.getUnsignedByteValue of the cast byte differs from the original int.
	 */
	private byte[] intArrayToByteArray(int[] data, int compressed_length) {
		ByteArrayOutputStream intBuffer = new ByteArrayOutputStream();
		for (int i = 0; i < compressed_length; i++) {

			int intValue = data[i];
			byte byteValue = (byte) data[i];

			// Let's make sure we don't lose any data here by casting the int to
			// a byte.
			if (Numbers.getUnsignedByteValue(byteValue) != intValue) {
				throw new ArithmeticException("An error occurred while getting the unsigned byte value of " + intValue);
			} else {
				intBuffer.write(byteValue);
			}
		}
		byte[] res = intBuffer.toByteArray();
		return res;
	}

	/**
	 * Reads each byte through readUnsignedByte, so every value lands in 0 to 255.
	 */
	private int[] getUnsignedArray(byte[] dataBytes) throws IOException {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(dataBytes));

		int[] retValue = new int[dataBytes.length];
		for (int i = 0; i < dataBytes.length; i++) {
			retValue[i] = dis.readUnsignedByte();

		}
		return retValue;
	}
}
