package com.alnenex.testbooks;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes small test books from the formats as the app reads them: a Palm database container whose
 * record 0 is a version 10 header, PML text records (DOC literals), image records and one info
 * record; EPUB files from their parts.
 */
public class TestBooks {

	/** A PDB book being put together. */
	public static class Pdb {
		private String type = "PNRd";
		private String title = "Untitled";
		private String author = "";
		private String isbn = "";
		private final List<String> textRecords = new ArrayList<String>();
		private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
		private final List<byte[]> footnotes = new ArrayList<byte[]>();
		private final List<byte[]> sidebars = new ArrayList<byte[]>();
		private int flags;
		private String unlockName;
		private String unlockCard;

		public Pdb type(String type) {
			this.type = type;
			return this;
		}

		public Pdb title(String title, String author) {
			this.title = title;
			this.author = author;
			return this;
		}

		public String getTitle() {
			return title;
		}

		public Pdb isbn(String isbn) {
			this.isbn = isbn;
			return this;
		}

		/** One text record of PML; plain ASCII keeps it valid DOC data. */
		public Pdb text(String pml) {
			textRecords.add(pml);
			return this;
		}

		/**
		 * One text record of dictionary entries from term, definition pairs, each written as the
		 * dictionary workers read it: a newline, \I, the term, \I, the definition.
		 */
		public Pdb entries(String... termsAndDefinitions) {
			StringBuilder pml = new StringBuilder();
			for (int i = 0; i < termsAndDefinitions.length; i += 2) {
				// The arguments must come in pairs; an odd count throws
				// ArrayIndexOutOfBoundsException on the last term.
				pml.append("\n\\I").append(termsAndDefinitions[i]).append("\\I").append(termsAndDefinitions[i + 1]);
			}
			return text(pml.toString());
		}

		/** One text record as given: DOC-compressed bytes, or zlib ones after zlib(). */
		public Pdb text(byte[] record) {
			// ISO-8859-1 maps each byte to one char and back in writeTo, so the raw bytes survive
			// the round trip.
			textRecords.add(new String(record, StandardCharsets.ISO_8859_1));
			return this;
		}

		/** Marks the text records as zlib-compressed (flag 0x200) instead of DOC. */
		public Pdb zlib() {
			flags |= 0x200;
			return this;
		}

		/**
		 * A footnote that \Fn="name" links to: a name record (3 bytes, the name, a NUL: the reader
		 * keeps characters 3 to length-1) and a PML content record.
		 */
		public Pdb footnote(String name, String pml) {
			footnotes.add(("id=" + name + "\0").getBytes(StandardCharsets.ISO_8859_1));
			footnotes.add(pml.getBytes(StandardCharsets.ISO_8859_1));
			return this;
		}

		/** A sidebar that \Sd="name" links to, stored like a footnote. */
		public Pdb sidebar(String name, String pml) {
			sidebars.add(("id=" + name + "\0").getBytes(StandardCharsets.ISO_8859_1));
			sidebars.add(pml.getBytes(StandardCharsets.ISO_8859_1));
			return this;
		}

		public Pdb image(String name, byte[] data) {
			images.put(name, data);
			return this;
		}

		/** Locks the text to the given name and card number. */
		public Pdb lockedTo(String name, String card) {
			unlockName = name;
			unlockCard = card;
			return this;
		}

		public File writeTo(File folder, String filename) throws Exception {
			byte[] userKey = unlockName == null ? null : userKey(unlockName, unlockCard);
			List<byte[]> records = new ArrayList<byte[]>();
			// The count includes header record 0: two text records give 3, and images then start
			// at record 3.
			int textRecordCount = textRecords.size() + 1;
			int firstImage = textRecordCount;
			// These indices hold only while records are added in this order: header, text, images,
			// footnotes, sidebars, info.
			int firstInfo = firstImage + images.size() + footnotes.size() + sidebars.size();
			records.add(header(textRecordCount, firstImage, firstInfo, userKey));
			for (String text : textRecords) {
				byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
				// Only text records are encrypted; images, footnotes, sidebars and the info record
				// stay plain.
				records.add(userKey == null ? bytes : encrypt(userKey, bytes));
			}
			for (Map.Entry<String, byte[]> image : images.entrySet()) {
				records.add(imageRecord(image.getKey(), image.getValue()));
			}
			records.addAll(footnotes);
			records.addAll(sidebars);
			// Title, author, two empty fields, then the ISBN, each NUL-terminated.
			records.add((title + "\0" + author + "\0\0\0" + isbn + "\0").getBytes("windows-1252"));
			File file = new File(folder, filename);
			writePdb(file, title, type, "PPrs", records);
			return file;
		}

		private byte[] header(int textRecordCount, int firstImage, int firstInfo, byte[] userKey)
				throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(10);
			out.writeShort(0);
			// Bit 0x400 marks the text as locked, next to the caller's flags such as 0x200 for
			// zlib.
			out.writeInt(flags | (userKey == null ? 0 : 0x400));
			out.writeShort(0); // eBookPageCount
			out.writeShort(0); // lpageCount
			out.writeShort(textRecordCount);
			out.writeShort(0); // chapterRecordCount
			out.writeShort(0); // pageRecordCount
			out.writeShort(0); // lpageRecordCount
			out.writeShort(images.size());
			out.writeShort(0); // linkRecordCount
			out.writeShort(1); // infoRecordCount
			out.writeShort(0); // indexRecordCount
			out.writeShort(footnotes.size());
			out.writeShort(sidebars.size());
			out.writeShort(0); // firstChapterRecord
			out.writeByte(0); // crTest
			// A second single byte keeps the following shorts on 2-byte boundaries.
			out.writeByte(0);
			out.writeShort(0); // firstSmallPage
			out.writeShort(0); // firstLargePage
			out.writeShort(firstImage);
			out.writeShort(0); // firstLink
			out.writeShort(firstInfo);
			out.writeShort(0); // firstIndex
			// Zero when there are none; otherwise footnotes follow the images, and sidebars follow
			// the footnotes.
			out.writeShort(footnotes.isEmpty() ? 0 : firstImage + images.size());
			out.writeShort(sidebars.isEmpty() ? 0 : firstImage + images.size() + footnotes.size());
			out.writeShort(0); // firstSize
			out.writeShort(0); // sizeRecordCount
			// The CRC-32 of the key, bitwise inverted.
			out.writeInt(userKey == null ? 0 : lockedCrc(userKey));
			out.writeInt(1); // bookID
			return bytes.toByteArray();
		}
	}

	public static Pdb pdb() {
		return new Pdb();
	}

	/** A dictionary: a PDB whose database type is "Dict"; its text records come from entries(...). */
	public static Pdb dictionary() {
		return new Pdb().type("Dict");
	}

	/** An image record: a 4-byte tag, the NUL-padded name in 32 bytes, the data from byte 62. */
	static byte[] imageRecord(String name, byte[] data) {
		byte[] record = new byte[62 + data.length];
		System.arraycopy("PNG ".getBytes(StandardCharsets.ISO_8859_1), 0, record, 0, 4);
		byte[] nameBytes = name.getBytes(StandardCharsets.ISO_8859_1);
		// Names of up to 32 bytes leave bytes 36 to 61 zero.
		System.arraycopy(nameBytes, 0, record, 4, nameBytes.length);
		System.arraycopy(data, 0, record, 62, data.length);
		return record;
	}

	/** The Palm database container: 78-byte header, 8-byte record entries, 2 bytes of padding. */
	public static void writePdb(File file, String name, String type, String creator, List<byte[]> records)
			throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte[] nameBytes = new byte[32];
		byte[] given = name.getBytes(StandardCharsets.ISO_8859_1);
		// At most 31 bytes, so the 32-byte name field always ends in a NUL.
		System.arraycopy(given, 0, nameBytes, 0, Math.min(31, given.length));
		out.write(nameBytes);
		out.writeShort(0);
		out.writeShort(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		// Type and creator must be exactly 4 bytes each, or the 78-byte header and every offset
		// shift.
		out.write(type.getBytes(StandardCharsets.ISO_8859_1));
		out.write(creator.getBytes(StandardCharsets.ISO_8859_1));
		out.writeInt(0);
		out.writeInt(0);
		out.writeShort(records.size());
		// The header, one 8-byte entry per record and 2 bytes of padding: 3 records put the first
		// at 78 + 24 + 2 = 104.
		int offset = 78 + 8 * records.size() + 2;
		for (int i = 0; i < records.size(); i++) {
			out.writeInt(offset);
			// The high byte is the record attributes (zero below 2^24 records); the low 3 bytes
			// are the unique id.
			out.writeInt(i);
			offset += records.get(i).length;
		}
		out.writeShort(0);
		for (byte[] record : records) {
			out.write(record);
		}
		try (FileOutputStream file_ = new FileOutputStream(file)) {
			file_.write(bytes.toByteArray());
		}
	}

	/** The DES key a name and card number give: SHA-1 of the pair, odd parity. */
	static byte[] userKey(String name, String card) throws Exception {
		// "Ann Reader" and "4111 1111 1111 1111" give "annreader4111111111111111".
		String text = name.toLowerCase().replaceAll("\\s", "") + card.replaceAll("[^0-9]", "");
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		byte[] key = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Forces odd parity: a byte with an even number of set bits gets its top bit flipped,
			// e.g. 0x00 becomes 0x80.
			key[i] = (byte) (Integer.bitCount(digest[i] & 0xff) % 2 == 0 ? digest[i] ^ 0x80 : digest[i]);
		}
		return key;
	}

	static int lockedCrc(byte[] key) {
		CRC32 crc = new CRC32();
		crc.update(key);
		return (int) ~crc.getValue();
	}

	static byte[] encrypt(byte[] key, byte[] text) throws Exception {
		// ECB without padding covers only whole 8-byte blocks: 13 bytes give 8 encrypted and 5
		// left plain.
		int whole = text.length / 8 * 8;
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
		byte[] out = text.clone();
		System.arraycopy(cipher.doFinal(text, 0, whole), 0, out, 0, whole);
		return out;
	}

	/**
	 * An EPUB from its entries (path to content: a String, written as UTF-8, or a byte[]); the
	 * mimetype entry comes first, stored.
	 */
	public static File epub(File folder, String filename, Map<String, ?> entries) throws IOException {
		File file = new File(folder, filename);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry entry = new ZipEntry("mimetype");
			// A stored entry needs its size and CRC set before putNextEntry, or ZipOutputStream
			// throws.
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(mimetype.length);
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(mimetype);
			for (Map.Entry<String, ?> part : entries.entrySet()) {
				// Other entries use the default method, deflated.
				zip.putNextEntry(new ZipEntry(part.getKey()));
				Object content = part.getValue();
				// Anything that is not a byte[] is written as its toString() in UTF-8.
				zip.write(content instanceof byte[] ? (byte[]) content
						: content.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	/** An EPUB's META-INF/container.xml naming the OPF at the path. */
	public static String container(String opfPath) {
		return "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"" + opfPath + "\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>";
	}

	/** A small one-colour PNG. */
	public static byte[] png() {
		return java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR42mM4Y2wMRwzEcQD7ExMhxFxirAAAAABJRU5ErkJggg==");
	}
}
