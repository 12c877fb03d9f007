/*
 * Mutable holder for one book's header values and unlock state. For each record kind (chapter,
 * size, image, info, footnote, index, link, sidebar, small and large page) it keeps a first-record
 * number and a count. Alongside these it holds compression, hash and encryption settings, padding
 * data, CRC values, dates, credentials and a list of keys. Every accessor stores or returns its
 * value as given, with no checks, so keeping related fields consistent is left to whoever fills
 * the object. Numeric fields start at zero and booleans at false; only userInfo and bookKeys start
 * filled, and bookKeyHash is created on first read.
 */
package com.alnenex.common.model.book;

import java.util.Vector;

public class BookStatistics
{
    /**
     * Length of the zero-filled userInfo array each instance starts with; setUserInfo can later
     * replace it with an array of any length.
     */
    private static final int USER_INFO_SIZE = 80;
    private int version;
    private int bookID;
    /**
     * Stays null until getBookKeyHash first runs, which then allocates it.
     */
    private byte[] bookKeyHash;
    /**
     * The record fields below come in start and count pairs per record kind; nothing here checks
     * that the ranges fit or don't overlap.
     */
    private int textRecordCount;
    private int firstChapterRecord;
    private int chapterRecordCount;
    private int firstSizeRecord;
    private int sizeRecordCount;
    private int firstImageRecord;
    private int imageRecordCount;
    private int firstInfoRecord;
    private int infoRecordCount;
    /**
     * Backs getFirstFootnoteRecord and setFirstFootnoteRecord despite its shorter name.
     */
    private int firstNoteRecord;
    private int footnoteRecordCount;
    private int eBookPageCount;
    private String username;
    private String password;
    /**
     * Package-private, so code in this package can read or replace the array directly without
     * going through the accessors.
     */
    byte[] userInfo = new byte[USER_INFO_SIZE];
    private int indexRecordCount;
    private int firstIndexRecord;
    private int linkRecordCount;
    private int firstLinkRecord;
    private int sidebarRecordCount;
    private int firstSidebarRecord;
    private int firstSmallPageRecord;
    private int pageRecordCount;
    private int firstLargePageRecord;
    private int lpageRecordCount;

    /**
     * Kept apart from lpageRecordCount; neither is derived from the other here.
     */
    private int lpageCount;
    private int compressionType;
    private int hashType;
    private int crTest;
    private boolean encrypted;
    private int lockedCRC;
    private boolean unlocked;
    private boolean obfuscated;
    /**
     * Stored as given; xorPadStart and xorPadLength are set separately, and nothing in this class
     * ties them to this array's length.
     */
    private byte[] xorPadding;
    private int xorPadStart;
    private int xorPadLength;
    /**
     * Both dates are plain long values; this class applies no unit, time zone or comparison to
     * them.
     */
    private long expirationDate;
    private long stampDate;
    /**
     * Created empty for each instance and never replaced, since there is no setter, so keys can
     * only be added through the vector that getBookKeys returns.
     */
    private Vector bookKeys = new Vector();
    private int crc;


    /**
     * Only the credentials are set here; every other value, including version, comes from later
     * setter calls.
     */
    public BookStatistics( String username, String password )
    {
        setUsername(username);
        setPassword(password);
    }

    /**
     * Unlike the other counts, the text record count has no first-record field beside it.
     */
    public int getTextRecordCount()
    {
        return textRecordCount;
    }

    public void setTextRecordCount( int numTextRecs )
    {
        this.textRecordCount = numTextRecs;
    }

    public int getFirstChapterRecord()
    {
        return firstChapterRecord;
    }

    public int getFirstFootnoteRecord()
    {
        return firstNoteRecord;
    }

    public int getFirstImageRecord()
    {
        return firstImageRecord;
    }

    public int getFirstIndexRecord()
    {
        return firstIndexRecord;
    }

    public int getFirstInfoRecord()
    {
        return firstInfoRecord;
    }

    public int getFirstLargePageRecord()
    {
        return firstLargePageRecord;
    }

    public int getFirstLinkRecord()
    {
        return firstLinkRecord;
    }

    public int getFirstSidebarRecord()
    {
        return firstSidebarRecord;
    }

    public int getFirstSizeRecord()
    {
        return firstSizeRecord;
    }

    public int getFirstSmallPageRecord()
    {
        return firstSmallPageRecord;
    }

    public void setFirstChapterRecord( int chapRecStart )
    {
        this.firstChapterRecord = chapRecStart;
    }

    public void setFirstFootnoteRecord( int footnoteRecStart )
    {
        this.firstNoteRecord = footnoteRecStart;
    }

    public void setFirstImageRecord( int imageRecStart )
    {
        this.firstImageRecord = imageRecStart;
    }

    public void setFirstIndexRecord( int indexRecStart )
    {
        this.firstIndexRecord = indexRecStart;
    }

    public void setFirstInfoRecord( int infoRecStart )
    {
        this.firstInfoRecord = infoRecStart;
    }

    public void setFirstLargePageRecord( int largePageRecStart )
    {
        this.firstLargePageRecord = largePageRecStart;
    }

    public void setFirstLinkRecord( int linkRecStart )
    {
        this.firstLinkRecord = linkRecStart;
    }

    public void setFirstSidebarRecord( int sidebarRecStart )
    {
        this.firstSidebarRecord = sidebarRecStart;
    }

    public void setFirstSizeRecord( int sizeRecStart )
    {
        this.firstSizeRecord = sizeRecStart;
    }

    public void setFirstSmallPageRecord( int smallPageRecStart )
    {
        this.firstSmallPageRecord = smallPageRecStart;
    }

    public int getChapterRecordCount()
    {
        return chapterRecordCount;
    }

    public int getEBookPageCount()
    {
        return eBookPageCount;
    }

    public int getFootnoteRecordCount()
    {
        return footnoteRecordCount;
    }

    public int getImageRecordCount()
    {
        return imageRecordCount;
    }

    public int getIndexRecordCount()
    {
        return indexRecordCount;
    }

    public int getInfoRecordCount()
    {
        return infoRecordCount;
    }

    public int getLinkRecordCount()
    {
        return linkRecordCount;
    }

    public int getLpageCount()
    {
        return lpageCount;
    }

    public int getLpageRecordCount()
    {
        return lpageRecordCount;
    }

    public int getPageRecordCount()
    {
        return pageRecordCount;
    }

    public int getSidebarRecordCount()
    {
        return sidebarRecordCount;
    }

    public int getSizeRecordCount()
    {
        return sizeRecordCount;
    }

    public void setChapterRecordCount( int numChapRecs )
    {
        this.chapterRecordCount = numChapRecs;
    }

    public void setEBookPageCount( int numPages )
    {
        this.eBookPageCount = numPages;
    }

    public void setFootnoteRecordCount( int numFootnoteRecs )
    {
        this.footnoteRecordCount = numFootnoteRecs;
    }

    public void setImageRecordCount( int numImageRecs )
    {
        this.imageRecordCount = numImageRecs;
    }

    public void setIndexRecordCount( int numIndexRecs )
    {
        this.indexRecordCount = numIndexRecs;
    }

    public void setInfoRecordCount( int numInfoRecs )
    {
        this.infoRecordCount = numInfoRecs;
    }

    public void setLinkRecordCount( int numLinkRecs )
    {
        this.linkRecordCount = numLinkRecs;
    }

    public void setLpageCount( int numLPages )
    {
        this.lpageCount = numLPages;
    }

    public void setLpageRecordCount( int numLPageRecs )
    {
        this.lpageRecordCount = numLPageRecs;
    }

    public void setPageRecordCount( int numPageRecs )
    {
        this.pageRecordCount = numPageRecs;
    }

    public void setSidebarRecordCount( int numSidebarRecs )
    {
        this.sidebarRecordCount = numSidebarRecs;
    }

    public void setSizeRecordCount( int numSizeRecs )
    {
        this.sizeRecordCount = numSizeRecs;
    }

    public void setXorPadStart( int padStart )
    {
        this.xorPadStart = padStart;
    }

    public int getXorPadLength()
    {
        return xorPadLength;
    }

    public int getXorPadStart()
    {
        return xorPadStart;
    }

    public void setXorPadLength( int padLength )
    {
        this.xorPadLength = padLength;
    }

    public int getCompressionType()
    {
        return compressionType;
    }

    public int getHashType()
    {
        return hashType;
    }

    public boolean isEncrypted()
    {
        return encrypted;
    }

    public void setCompressionType( int compressionType )
    {
        this.compressionType = compressionType;
    }

    public void setEncrypted( boolean encrypted )
    {
        this.encrypted = encrypted;
    }

    public void setHashType( int hashType )
    {
        this.hashType = hashType;
    }

    public int getBookID()
    {
        return bookID;
    }

    public void setBookID( int bookID )
    {
        this.bookID = bookID;
    }

    /**
     * The first call allocates a zero-filled 20-byte array, and later calls return that same
     * array. A caller can therefore fill the hash in place, and other callers then see those
     * bytes.
     */
    public byte[] getBookKeyHash()
    {
        if (bookKeyHash == null)
        {
            this.bookKeyHash = new byte[20];
        }

        return this.bookKeyHash;
    }

    public void setUsername( String username )
    {
        this.username = username;
    }

    public void setVersion( int version )
    {
        this.version = version;
    }

    public void setPassword( String password )
    {
        this.password = password;
    }

    /**
     * Replaces the reference rather than copying bytes, so later changes to the caller's array
     * show through getUserInfo.
     */
    public void setUserInfo( byte[] userInfo )
    {
        this.userInfo = userInfo;
    }

    public String getPassword()
    {
        return password;
    }

    public byte[] getUserInfo()
    {
        return userInfo;
    }

    public String getUsername()
    {
        return username;
    }

    /**
     * Zero until setVersion is called, since the constructor leaves it unset.
     */
    public int getVersion()
    {
        return version;
    }

    public int getCrTest()
    {
        return crTest;
    }

    public void setCrTest( int test )
    {
        this.crTest = test;
    }

    /**
     * lockedCRC, crc and crTest are three separate integers with no link between them in this
     * class.
     */
    public int getLockedCRC()
    {
        return lockedCRC;
    }

    public void setLockedCRC( int lockedCRC )
    {
        this.lockedCRC = lockedCRC;
    }

    public boolean isUnlocked()
    {
        return unlocked;
    }

    public void setUnlocked( boolean unlocked )
    {
        this.unlocked = unlocked;
    }

    public boolean isObfuscated()
    {
        return obfuscated;
    }

    public void setObfuscated( boolean obfuscated )
    {
        this.obfuscated = obfuscated;
    }

    public byte[] getXorPadding()
    {
        return xorPadding;
    }

    /**
     * As with userInfo, the reference is kept rather than a copy.
     */
    public void setXorPadding( byte[] xorPadding )
    {
        this.xorPadding = xorPadding;
    }

    /**
     * Returns the live vector, not a copy, so additions and removals by the caller change this
     * object's keys.
     */
    public Vector getBookKeys()
    {
        return bookKeys;
    }

    public int getCrc()
    {
        return crc;
    }

    public void setCrc( int crc )
    {
        this.crc = crc;
    }

    public void setExpirationDate( long expirationDate )
    {
        this.expirationDate = expirationDate;
    }

    public long getExpirationDate()
    {
        return expirationDate;
    }

    public void setStampDate( long stampDate )
    {
        this.stampDate = stampDate;
    }

    public long getStampDate()
    {
        return stampDate;
    }
}
