/*
 * Parses a book's header into the entry's BookStatistics and reads its first info record.
 * readHeader reads a format version from record 0 and picks a reader. Some layouts are read
 * directly from record 0. Others decrypt a header stored in record 1 with DES, restore its byte
 * order, and then read it. Every reader writes into the one BookStatistics object owned by the
 * entry. readInfoRecord depends on the info record start and count, the XOR pad and the masking
 * flag set there, so readHeader has to run first.
 */
package com.alnenex.common.service.book;

import com.alnenex.common.model.book.BookStatistics;
import com.alnenex.common.model.book.InfoRecord;
import com.alnenex.common.service.AbstractEncryptionService;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.io.Windows1252ToUnicodeReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;

import m.java.util.ByteArrayUtility;

import org.obtebex.mobile.util.MobileUtil;
import org.obtebex.mobile.util.io.DataInputStreams;
import org.obtebex.mobile.util.io.IOUtility;
import org.obtebex.mobile.util.text.Text;

public class BookHeaderService {

  /**
   * Number of 8-byte keys that readVersion8Header reads after the user info and adds to the book
   * key list.
   */
  private static final int PLATFORM_KEY_COUNT = 10;

  private static final short PEANUT_BOOK_VERSION_1 = 1;
  private static final short PEANUT_BOOK_VERSION_2 = 2; // "doc"
  private static final short PEANUT_BOOK_VERSION_3 = 3;
  private static final short PEANUT_BOOK_VERSION_4 = 4;
  private static final short PEANUT_BOOK_VERSION_5 = 5;
  public static final short PEANUT_BOOK_VERSION_10 = (short) 10;

  /**
   * The outer versions 260, 272 and 273 send readHeader to the decrypting readers, which ignore
   * the rest of record 0.
   */
  private static final short PEANUT_BOOK_VERSION_7 = (short) 260;
  private static final short PEANUT_BOOK_VERSION_8 = (short) 272;
  private static final short PEANUT_BOOK_VERSION_9 = (short) 273;

  private static final int PEANUT_CRACKED_INNER_VERSION = 12;

  private static final short PEANUT_BOOK_INNER_VERSION_0D = (short) 13;
  private static final short PEANUT_BOOK_INNER_VERSION_34 = (short) 34;

  /**
   * Only the first unsigned short of record 0 is read here, and it is stored as the version before
   * dispatch. For the decrypting versions the stream opened here is not used again. Any version
   * without a case throws BookFormatException, leaving that version already set on the statistics.
   */
  public static void readHeader(PdbBookEntry bookEntry) throws Throwable {
    byte[] bytes = bookEntry.getPdbFileManager().readRecordData(0);
    DataInputStream is = new DataInputStream(new ByteArrayInputStream(bytes));

    BookStatistics statistics = bookEntry.getBookStatistics();
    statistics.setVersion(is.readUnsignedShort());

    switch (bookEntry.getBookStatistics().getVersion()) {
    case PEANUT_BOOK_VERSION_2:
      readDocHeader(bookEntry, is);
      break;
    case PEANUT_BOOK_VERSION_4:
      readVersion2Header(bookEntry, is);
      break;
    case PEANUT_BOOK_VERSION_7:
      readVersion7Header(bookEntry);
      break;
    case PEANUT_BOOK_VERSION_8:
      readVersion8Header(bookEntry, false);
      break;
    case PEANUT_BOOK_VERSION_9:
      readVersion8Header(bookEntry, true);
      break;
    case PEANUT_BOOK_VERSION_10:
      readVersion3Header(bookEntry, is);
      break;
    default:
      throw new BookFormatException("Version " + statistics.getVersion()
          + " is not supported.");
    }
  }

  /**
   * Sets compression type 2 and takes only the text record count from record 0. The count sits at
   * byte offsets 8 and 9: two bytes of version, two skipped, then a skipped 4-byte value.
   */
  private static void readDocHeader(PdbBookEntry bookEntry,
    DataInputStream is) throws IOException {

    BookStatistics bookStatistics = bookEntry.getBookStatistics();
    bookStatistics.setCompressionType(2);
    is.readUnsignedShort();

    DataInputStreams.readUnsignedInt(is);
    int textRecordCount = is.readUnsignedShort();
    bookStatistics.setTextRecordCount(textRecordCount);
    is.readUnsignedShort();
    DataInputStreams.readUnsignedInt(is);
  }

  /**
   * Reads fixed fields in file order, skipping the unnamed shorts so later fields keep their
   * offsets. It then derives each section's first record by summing the counts before it.
   */
  private static void readVersion2Header(PdbBookEntry bookEntry, DataInputStream is)
    throws Exception {

    BookStatistics bs = bookEntry.getBookStatistics();

    is.readUnsignedShort();
    bs.setCrc(is.readInt());
    bs.setTextRecordCount(is.readUnsignedShort());
    bs.setPageRecordCount(is.readUnsignedShort());
    bs.setEBookPageCount(is.readUnsignedShort());
    is.readUnsignedShort();
    // The 8-byte key is read only to move the stream past it; it is not stored.
    byte[] bookKey = new byte[8];
    is.read(bookKey);
    bs.setLpageRecordCount(is.readUnsignedShort());
    bs.setLpageCount(is.readUnsignedShort());
    is.readUnsignedShort();

    // Fills the existing user info array in place, so its length sets how many bytes are consumed.
    is.read(bs.getUserInfo());

    bs.setChapterRecordCount(is.readUnsignedShort());
    is.readUnsignedShort();
    is.readUnsignedShort();
    bs.setImageRecordCount(is.readUnsignedShort());
    is.readUnsignedShort();
    bs.setLinkRecordCount(is.readUnsignedShort());

    // Sections are laid out back to back. Example: with 100 text, 20 page, 5 large page, 3 chapter
    // and 7 image records, the first small page is 100, large page 120, chapter 125, image 128 and
    // link 135.
    bs.setFirstSmallPageRecord(bs.getTextRecordCount());
    bs.setFirstLargePageRecord(bs.getFirstSmallPageRecord()
        + bs.getPageRecordCount());
    bs.setFirstChapterRecord(bs.getFirstLargePageRecord()
        + bs.getLpageRecordCount());
    bs.setFirstImageRecord(bs.getFirstChapterRecord()
        + bs.getChapterRecordCount());
    bs.setFirstLinkRecord(bs.getFirstImageRecord() + bs.getImageRecordCount());

    // Both flags are settled from the version here: unlocked is the inverse of encrypted, and
    // compression is 0 only for version 1.
    if (bs.getVersion() == PEANUT_BOOK_VERSION_3
        || bs.getVersion() == PEANUT_BOOK_VERSION_5) {
      bs.setEncrypted(true);
    }
    if (bs.getVersion() == PEANUT_BOOK_VERSION_1) {
      bs.setCompressionType(0);
    } else {
      bs.setCompressionType(2);
    }
    bs.setObfuscated(false);
    bs.setUnlocked(!bs.isEncrypted());

  }

  /**
   * Matches the version 2 layout up to the chapter count, but keeps the CRC as the locked CRC and
   * adds the book key to the key list. It reads no image or link fields, so only offsets up to the
   * first chapter record are derived.
   */
  private static void readVersion1Header(PdbBookEntry bookEntry,
    DataInputStream is) throws IOException {
    BookStatistics bs = bookEntry.getBookStatistics();

    is.readUnsignedShort(); // Unknown value 1
    bs.setLockedCRC(is.readInt());
    bs.setTextRecordCount(is.readUnsignedShort());
    bs.setPageRecordCount(is.readUnsignedShort());
    bs.setEBookPageCount(is.readUnsignedShort());
    is.readUnsignedShort(); // Unknown value 2

    byte[] bookKey = new byte[8];
    is.read(bookKey);
    bs.getBookKeys().addElement(bookKey);

    bs.setLpageRecordCount(is.readUnsignedShort());
    bs.setLpageCount(is.readUnsignedShort());
    is.readUnsignedShort(); // Unknown value 3

    is.read(bs.getUserInfo());

    bs.setChapterRecordCount(is.readUnsignedShort());
    is.readUnsignedShort(); // Unknown value 4
    is.readUnsignedShort(); // Unknown value 5

    bs.setFirstSmallPageRecord(bs.getTextRecordCount());
    bs.setFirstLargePageRecord(bs.getFirstSmallPageRecord()
        + bs.getPageRecordCount());
    bs.setFirstChapterRecord(bs.getFirstLargePageRecord()
        + bs.getLpageRecordCount());

    int version = bs.getVersion();

    if (version == PEANUT_BOOK_VERSION_3 || version == PEANUT_BOOK_VERSION_5) {
      bs.setEncrypted(true);
    }

    if (version != PEANUT_BOOK_VERSION_1) {
      bs.setCompressionType(2);
    }
    bs.setUnlocked(!bs.isEncrypted());
  }

  /**
   * Reads a version 7 book header. Version 7 headers are encrypted, and thus,
   * this method decrypts the header before reading it.
   * 
   * @param bookEntry
   * @throws Throwable
   */
  private static void readVersion7Header(PdbBookEntry bookEntry)
    throws Throwable {
    // The returned array has its bytes back in reading order, so the fields below can be read one
    // after another from offset 0.
    byte[] b = decryptHeader(bookEntry);

    ByteArrayInputStream bais = new ByteArrayInputStream(b);
    DataInputStream is = new DataInputStream(bais);
    int version = is.readUnsignedShort();
    // An inner version of 13 is still accepted; only larger values are rejected.
    if (version > PEANUT_BOOK_INNER_VERSION_0D) {
      throw new Exception("Expected inner version less than "
          + PEANUT_BOOK_INNER_VERSION_0D + ", but found " + version);
    }

    BookStatistics bs = bookEntry.getBookStatistics();

    bs.setTextRecordCount(is.readUnsignedShort()); // 2
    parseVersion3Flags(bs, is.readInt()); // 4
    bs.setFirstSmallPageRecord(is.readUnsignedShort()); // 2
    bs.setFirstLargePageRecord(is.readUnsignedShort()); // 2
    bs.setPageRecordCount(is.readUnsignedShort()); // 2
    bs.setEBookPageCount(is.readUnsignedShort()); // 2
    bs.setLpageRecordCount(is.readUnsignedShort()); // 2
    bs.setLpageCount(is.readUnsignedShort());
    bs.setFirstChapterRecord(is.readUnsignedShort());
    bs.setChapterRecordCount(is.readUnsignedShort());
    bs.setFirstImageRecord(is.readUnsignedShort());
    bs.setImageRecordCount(is.readUnsignedShort());
    bs.setFirstLinkRecord(is.readUnsignedShort());
    bs.setLinkRecordCount(is.readUnsignedShort());
    bs.setFirstInfoRecord(is.readUnsignedShort());
    bs.setInfoRecordCount(is.readUnsignedShort());
    bs.setFirstIndexRecord(is.readUnsignedShort());
    bs.setIndexRecordCount(is.readUnsignedShort());
    // The XOR pad start and length are offsets into record 1; readXorPadding uses them at the end.
    bs.setXorPadStart(is.readUnsignedShort());
    bs.setXorPadLength(is.readUnsignedShort());
    byte[] bookKey = new byte[8];
    is.read(bookKey);
    bs.getBookKeys().addElement(bookKey);
    // The key hash and user info are filled into existing arrays, so those arrays' lengths decide
    // how many bytes are read.
    is.read(bs.getBookKeyHash());
    is.read(bs.getUserInfo());
    bs.setFirstFootnoteRecord(is.readUnsignedShort());
    bs.setFootnoteRecordCount(is.readUnsignedShort());
    bs.setFirstSidebarRecord(is.readUnsignedShort());
    bs.setSidebarRecordCount(is.readUnsignedShort());
    bs.setFirstSizeRecord(is.readUnsignedShort());
    bs.setSizeRecordCount(is.readUnsignedShort());

    // Must come after the pad start and length are set above, since the slice of record 1 is taken
    // from them.
    readXorPadding(bookEntry, bs);
  }

  /**
   * Reads a version 8 book header. Version 8 headers are encrypted, and thus,
   * this method decrypts the header before reading it.
   * 
   * @param bookEntry
   * @param requireValidExpirationDate
   *          if true, then we'll check to see if the book has expired, and if
   *          it has, we'll throw a BookFormatException. if false, we won't
   *          check the expiration date.
   * @throws Exception
   */
  private static void readVersion8Header(PdbBookEntry bookEntry,
    boolean requireValidExpirationDate) throws Exception {
    byte[] b = decryptHeader(bookEntry);
    ByteArrayInputStream bais = new ByteArrayInputStream(b);
    DataInputStream is = new DataInputStream(bais);

    // Inner versions up to and including 34 are accepted.
    int version = is.readUnsignedShort();
    if (version > PEANUT_BOOK_INNER_VERSION_34) {
      throw new BookFormatException(
        "Expected inner version less than or equal to "
          + PEANUT_BOOK_INNER_VERSION_34 + ", but found " + version);
    }

    BookStatistics bs = bookEntry.getBookStatistics();

    bs.setTextRecordCount(is.readUnsignedShort()); // 2
    parseVersion3Flags(bs, is.readInt()); // 4
    bs.setFirstSmallPageRecord(is.readUnsignedShort()); // 2
    bs.setFirstLargePageRecord(is.readUnsignedShort()); // 2
    bs.setPageRecordCount(is.readUnsignedShort()); // 2
    bs.setEBookPageCount(is.readUnsignedShort()); // 2
    bs.setLpageRecordCount(is.readUnsignedShort()); // 2
    bs.setLpageCount(is.readUnsignedShort());
    bs.setFirstChapterRecord(is.readUnsignedShort());
    bs.setChapterRecordCount(is.readUnsignedShort());
    bs.setFirstImageRecord(is.readUnsignedShort());
    bs.setImageRecordCount(is.readUnsignedShort());
    bs.setFirstLinkRecord(is.readUnsignedShort());
    bs.setLinkRecordCount(is.readUnsignedShort());
    bs.setFirstInfoRecord(is.readUnsignedShort());
    bs.setInfoRecordCount(is.readUnsignedShort());
    bs.setFirstIndexRecord(is.readUnsignedShort());
    bs.setIndexRecordCount(is.readUnsignedShort());
    bs.setXorPadStart(is.readUnsignedShort());
    bs.setXorPadLength(is.readUnsignedShort());
    // Unlike version 7, the footnote, sidebar and size fields follow the pad fields directly. The
    // key hash, dates, user info, keys and book ID come after them.
    bs.setFirstFootnoteRecord(is.readUnsignedShort());
    bs.setFootnoteRecordCount(is.readUnsignedShort());
    bs.setFirstSidebarRecord(is.readUnsignedShort());
    bs.setSidebarRecordCount(is.readUnsignedShort());
    bs.setFirstSizeRecord(is.readUnsignedShort());
    bs.setSizeRecordCount(is.readUnsignedShort());

    is.read(bs.getBookKeyHash());
    bs.setStampDate(readDate(is));
    bs.setExpirationDate(readDate(is));
    // Expiry is only checked when the caller asks for it. An expiration date before the current
    // time throws, after the earlier fields have already been written to the statistics.
    if (requireValidExpirationDate
        && bs.getExpirationDate() < System.currentTimeMillis()) {
      throw new BookFormatException("Book has expired.");
    }

    is.read(bs.getUserInfo());

    // Each key is its own 8-byte array appended to the book key list after any keys already there.
    for (int i = 0; i < PLATFORM_KEY_COUNT; i++) {
      byte[] key = new byte[8];
      is.read(key);
      bs.getBookKeys().addElement(key);
    }

    bs.setBookID(is.readInt());

    bookEntry.getPdbFileManager().readRecordData(1);
    readXorPadding(bookEntry, bs);
  }

  /**
   * Reads eight ASCII digit bytes as year, month and day, taking each digit as its byte minus
   * 0x30. Example: month bytes '0','7' give 7, stored as Calendar month 6 because Calendar months
   * start at 0. The time fields are set to midnight in the default time zone, and the result is in
   * epoch milliseconds.
   */
  private static long readDate(DataInputStream is) throws IOException {
    byte[] dateY = new byte[4];
    byte[] dateM = new byte[2];
    byte[] dateD = new byte[2];

    is.read(dateY);
    is.read(dateM);
    is.read(dateD);

    // Dates are stored as ASCII digits: YYYYMMDD.
    int year = (dateY[0] - 0x30) * 1000 + (dateY[1] - 0x30) * 100
        + (dateY[2] - 0x30) * 10 + (dateY[3] - 0x30);
    int month = (dateM[0] - 0x30) * 10 + (dateM[1] - 0x30);
    int day = (dateD[0] - 0x30) * 10 + (dateD[1] - 0x30);

    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.YEAR, year);
    cal.set(Calendar.MONTH, month - 1);
    cal.set(Calendar.DAY_OF_MONTH, day);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);

    return cal.getTime().getTime();
  }

  /**
   * Copies xorPadLength bytes of record 1, starting at xorPadStart, into the statistics.
   * getInfoRecord later XORs info records with this pad.
   */
  private static void readXorPadding(PdbBookEntry bookEntry, BookStatistics bs)
    throws IOException {
    byte[] xr = ByteArrayUtility.getPartialByteArray(bookEntry
        .getPdbFileManager().readRecordData(1), bs.getXorPadStart(),
      bs.getXorPadLength());
    bs.setXorPadding(xr);
  }

  /**
   * This method reads a version 3 header. Version 3 headers are not encrypted,
   * unlike version 7 and version 8 headers.
   * 
   * @param bookEntry
   * @param is
   * @throws Exception
   */
  private static void readVersion3Header(PdbBookEntry bookEntry,
    DataInputStream is) throws Exception {

    BookStatistics bs = bookEntry.getBookStatistics();

    // Skips two bytes after the version so the flags int is read from offset 4.
    is.skip(2);

    parseVersion3Flags(bs, is.readInt()); // 4

    bs.setEBookPageCount(is.readUnsignedShort()); // 2
    bs.setLpageCount(is.readUnsignedShort());
    bs.setTextRecordCount(is.readUnsignedShort());
    bs.setChapterRecordCount(is.readUnsignedShort());
    bs.setPageRecordCount(is.readUnsignedShort());
    bs.setLpageRecordCount(is.readUnsignedShort());
    bs.setImageRecordCount(is.readUnsignedShort());
    bs.setLinkRecordCount(is.readUnsignedShort());
    bs.setInfoRecordCount(is.readUnsignedShort());
    bs.setIndexRecordCount(is.readUnsignedShort());
    bs.setFootnoteRecordCount(is.readUnsignedShort());
    bs.setSidebarRecordCount(is.readUnsignedShort());
    bs.setFirstChapterRecord(is.readUnsignedShort());
    bs.setCrTest(is.readUnsignedByte());
    // The byte after crTest is padding; without this skip every later field would be one byte off.
    is.skip(1);
    bs.setFirstSmallPageRecord(is.readUnsignedShort());
    bs.setFirstLargePageRecord(is.readUnsignedShort());
    bs.setFirstImageRecord(is.readUnsignedShort());
    bs.setFirstLinkRecord(is.readUnsignedShort());
    bs.setFirstInfoRecord(is.readUnsignedShort());
    bs.setFirstIndexRecord(is.readUnsignedShort());
    bs.setFirstFootnoteRecord(is.readUnsignedShort());
    bs.setFirstSidebarRecord(is.readUnsignedShort());
    bs.setFirstSizeRecord(is.readUnsignedShort());
    bs.setSizeRecordCount(is.readUnsignedShort());
    bs.setLockedCRC(is.readInt()); // 4
    bs.setBookID(is.readInt()); // 4
  }

  /**
   * This method decrypts the header of versions 7 and 8 books.
   * 
   * @param bookEntry
   * @return a valid, decrypted header
   * @throws Exception
   */
  private static byte[] decryptHeader(PdbBookEntry bookEntry) throws Exception {
    // Record 1 holds an 8-byte DES key at its start and an encrypted 8-byte size block at its end.
    // The encrypted header is its last headerSize bytes.
    byte[] headerRecordData = bookEntry.getPdbFileManager().readRecordData(1);

    // The first 8 bytes in the first book record are the DES keys.
    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
        headerRecordData));
    byte[] buffer = new byte[8];
    dis.read(buffer);

    // The buffer must be corrected for parity.
    getEncryptionService().enforceOddParity(buffer);

    // The last 8 bytes in the header is an encrypted block that needs to
    // be decrypted to determine the stick size (used for un-sticking), and the
    // header size.
    dis.skip(headerRecordData.length - 16);
    byte[] encryptedBuffer = new byte[8];
    dis.read(encryptedBuffer);

    // Decrypt the buffer we just read in.
    DESDecryptor decryptor = getEncryptionService().createDecryptor(buffer);
    byte[] decryptedBuffer = decryptor.decrypt(encryptedBuffer);

    // Read in the stick size and header size.
    dis = new DataInputStream(new ByteArrayInputStream(decryptedBuffer));
    int stickSize = dis.readInt();
    // The accepted ranges are 3 to 20 for the stick size and 240 to 512 for the header size. Any
    // other decrypted value throws before the header is read.
    if ((stickSize < 3) || (stickSize > 20)) {
      throw new BookFormatException("Invalid stick size");
    }

    int headerSize = dis.readInt();
    if ((headerSize < 240) || (headerSize > 512)) {
      throw new BookFormatException("Invalid header size");
    }

    // Read in the header bytes.
    ByteArrayInputStream bais = new ByteArrayInputStream(headerRecordData);
    // Moves to the start of the trailing headerSize bytes, which also include the size block.
    bais.skip(headerRecordData.length - headerSize);

    // Decrypt the header bytes.
    ByteArrayOutputStream baos = new ByteArrayOutputStream(headerSize);
    int i = 0;
    // Decrypts whole 8-byte blocks: floor(headerSize / 8) of them. Example: headerSize 256 takes
    // blocks at 0, 8, ..., 248, which is 32 blocks and 256 bytes.
    for (i = 0; i < (headerSize - 8) + 1; i += 8) {
      bais.read(encryptedBuffer);

      decryptedBuffer = decryptor.decrypt(encryptedBuffer);

      baos.write(decryptedBuffer);
    }

    // Unstick the header.
    byte[] b = new byte[headerSize];
    byte[] aux = baos.toByteArray();
    // Only headerSize - 8 bytes are placed, so the decrypted size block is dropped and the last 8
    // bytes of b stay zero.
    i = headerSize - 8;
    int k = stickSize;
    // Decrypted byte j goes to position ((j + 1) * stickSize) mod (headerSize - 8). Example: with
    // stickSize 5 and 248 placed bytes, bytes 0, 1 and 2 land at 5, 10 and 15.
    for (int j = 0; j < i; j++) {
      b[k] = aux[j];
      k = (k + stickSize) % i;
    }

    // The header has been decrypted and unstuck. Return.
    return b;
  }

  /**
   * Looks up the encryption service on the current application on every call; it is not cached.
   */
  private static AbstractEncryptionService getEncryptionService() {
    return EreaderApplications.getApplication().getEncryptionService();
  }

  /**
   * Bit 0x200 selects both the compression type and the hash type: 1 when set and 2 when clear.
   * Bit 0x400 decides encrypted. The masking flag is only ever set to true here, so a true value
   * set earlier stays.
   */
  private static void parseVersion3Flags(final BookStatistics bookStatistics,
    int flags) {
    if ((flags & 0x200) > 0) {
      bookStatistics.setCompressionType(1);
    } else {
      bookStatistics.setCompressionType(2);
    }

    if ((flags & 0x400) > 0) {
      bookStatistics.setEncrypted(true);
    } else {
      bookStatistics.setEncrypted(false);
    }

    if ((flags & 0x200) > 0) {
      bookStatistics.setHashType(1);
    } else {
      bookStatistics.setHashType(2);
    }

    if (MobileUtil.isSet(Obfuscation.OBFUSCATED_FLAG, flags)) {
      bookStatistics.setObfuscated(true);
    }
  }

  public static InfoRecord readInfoRecord(PdbBookEntry bookEntry)
    throws IOException {
    InfoRecord infoRecord = new InfoRecord();

    final String infoRecordString = getInfoRecord(bookEntry, 0);
    final String[] infoRecordStrings = Text.split(infoRecordString,
      (char) 0);

    for (int i = 0; i < infoRecordStrings.length; i++) {
      final String record = infoRecordStrings[i];
      if (i == 0) {
        infoRecord.setTitle(record);
      } else if (i == 1) {
        infoRecord.setAuthor(infoRecordStrings[1]);
      } else if (i == 2) {
        infoRecord.setCopyright(infoRecordStrings[2]);
      } else if (i == 3) {
        infoRecord.setPublisher(infoRecordStrings[3]);
      } else if (i == 4) {
        infoRecord.setIsbn(infoRecordStrings[4]);
      }
    }

    return infoRecord;
  }

  private static String getInfoRecord(PdbBookEntry bookEntry,
    int infoRecordNumber) throws IOException {
    BookStatistics bs = bookEntry.getBookStatistics();
    // Valid numbers run from 0 to infoRecordCount - 1.
    if (infoRecordNumber >= bs.getInfoRecordCount() || infoRecordNumber < 0) {
      throw new IndexOutOfBoundsException("There are only "
          + bs.getInfoRecordCount() + " info records, and index "
          + infoRecordNumber + " was requested.");
    }

    byte[] infoRecordBytes = bookEntry.getPdbFileManager().readRecordData(
      bs.getFirstInfoRecord() + infoRecordNumber);
    // Masked records are XORed with the pad, starting at an offset equal to the record number and
    // wrapping around the pad length.
    if (bs.isObfuscated()) {
      byte[] xor = bs.getXorPadding();
      int xorlen = xor.length;
      int rawLength = infoRecordBytes.length;
      int i = 0;
      for (i = 0; i < rawLength; i++) {
        infoRecordBytes[i] ^= xor[(i + infoRecordNumber) % xorlen];
      }

      // Check to see if this unxored correctly.
      if (infoRecordBytes[rawLength - 1] != 0) {
        int z = 1;
        for (; z < xorlen; z++) {
          if (infoRecordBytes[rawLength - 1] == 0) {
            break;
          }
          // Each try first applies the offset z - 1 XOR again, which undoes it, and then applies
          // offset z. Example: record 0 with a 16-byte pad is tried at offsets 0, 1 and so on up
          // to 15. If no offset gives a final zero, the record is left XORed at offset 15.
          for (i = 0; i < rawLength; i++) {
            infoRecordBytes[i] ^= xor[(i + infoRecordNumber + z - 1) % xorlen];
          }
          for (i = 0; i < rawLength; i++) {
            infoRecordBytes[i] ^= xor[(i + infoRecordNumber + z) % xorlen];
          }
        }
      }
    }

    // The bytes are decoded as Windows-1252 into a Unicode string. Any trailing NUL stays in the
    // text for the caller's split.
    Windows1252ToUnicodeReader reader = new Windows1252ToUnicodeReader(
        new ByteArrayInputStream(infoRecordBytes));
    return IOUtility.getReaderAsString(reader);
  }

}
