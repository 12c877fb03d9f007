package com.alnenex.common.model.book;

import com.alnenex.common.util.Books;

import org.obtebex.mobile.rt.persistence.Persistable;

/**
 * A book on the shelf or in the store: its file, its metadata and the store's details for it.
 */
public class Book implements Persistable {

	/**
	 * Books are persisted; renaming or retyping fields affects copies already stored under this
	 * serialization version.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String author;
	private String isbn;
	/**
	 * offerId, fileSize, itemId and both cover images have no setters and are fixed at
	 * construction.
	 */
	private String offerId;
	private String filename;
	private long fileSize;
	private String itemId;
	private String smallCoverImage;
	private String largeCoverImage;
	/**
	 * The folder holding the book file; null until the book is on the device.
	 */
	private String path;
	private String unlockName;
	private String unlockCard;

	/**
	 * @param title The title.
	 * @param author The author.
	 * @param isbn The ISBN.
	 * @param offerId The store's offer id, used to download the book.
	 * @param filename The name of the book file.
	 * @param fileSize The size of the book file in bytes.
	 * @param itemId The store's purchase item id.
	 * @param smallCoverImage The small cover image, relative to the cover base URL; null for none.
	 * @param largeCoverImage The large cover image, relative to the cover base URL; null for none.
	 */
	public Book(String title, String author, String isbn, String offerId, String filename, long fileSize,
			String itemId, String smallCoverImage, String largeCoverImage) {
		// Title, author, ISBN and file name go through their public setters, so an override of
		// those setters also runs during construction.
		setTitle(title);
		setAuthor(author);
		setISBN(isbn);
		this.offerId = offerId;
		setFilename(filename);
		this.fileSize = fileSize;
		this.itemId = itemId;
		this.smallCoverImage = smallCoverImage;
		this.largeCoverImage = largeCoverImage;
	}

	/**
	 * A book is on the device once it has a folder.
	 */
	public boolean isDownloaded() {
		// A null path marks a book that is not on the device; setPath(null) makes it a store-only
		// book again.
		return getPath() != null;
	}

	/**
	 * Two books are equal when their keys (folder and file name) are.
	 */
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof Book)) {
			return false;
		}
		// equals and hashCode both use Books.getKey and so stay consistent; a change of path or
		// file name changes the key, so a book must not change while it is a key in a hash set or
		// map.
		return Books.getKey(this).equals(Books.getKey((Book) object));
	}

	public int hashCode() {
		return Books.getKey(this).hashCode();
	}

	public String toString() {
		// An unset path or file name shows as "null".
		return new StringBuffer("Book \"").append(getTitle()).append("\" (").append(getPath()).append(", ")
				.append(getFilename()).append(')').toString();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getISBN() {
		return isbn;
	}

	public void setISBN(String isbn) {
		this.isbn = isbn;
	}

	public String getOfferId() {
		return offerId;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getItemId() {
		return itemId;
	}

	public String getSmallCoverImage() {
		return smallCoverImage;
	}

	public String getLargeCoverImage() {
		return largeCoverImage;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * The purchaser's name the store gives for unlocking, or null.
	 */
	public String getUnlockName() {
		return unlockName;
	}

	public void setUnlockName(String unlockName) {
		this.unlockName = unlockName;
	}

	/**
	 * The last digits of the purchaser's card the store gives as a hint for unlocking, or null.
	 */
	public String getUnlockCard() {
		return unlockCard;
	}

	public void setUnlockCard(String unlockCard) {
		this.unlockCard = unlockCard;
	}
}
