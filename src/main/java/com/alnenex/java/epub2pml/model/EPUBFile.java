/*
 * Opens an EPUB container, detects encryption, parses the package file and table of contents, and
 * turns spine documents into PML readers. Construction runs loadFile, then the optional unlock,
 * then parseOPF. parseOPF fills metadata, manifest and spine, calls parseNCX for the chapter maps,
 * and links each spine item to its Chapter. getFile resolves names against the OPF directory and
 * sends encrypted entries through the unlocker, and processOPFItem builds an XHTMLHandler for one
 * spine item. Image and table handlers must be set before processing, or they are not passed on.
 */
package com.alnenex.java.epub2pml.model;

import com.alnenex.java.epub2pml.handler.ImageHandler;
import com.alnenex.java.epub2pml.handler.TableHandler;
import com.alnenex.java.epub2pml.handler.XHTMLHandler;
import com.alnenex.java.epub2pml.parser.CSSParser;
import com.alnenex.java.epub2pml.parser.NCXParser;
import com.alnenex.java.epub2pml.parser.OPFParser;
import com.alnenex.java.stamper.Unlocker;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

public class EPUBFile {

	/**
	 * Static, so one value is shared by every instance.
	 */
	public static boolean embeddedMode = true;
	private static Logger logger = Logger.getLogger("com.alnenex.java.epub2pml");
	/**
	 * Maps hrefs to chapter label strings from the NCX; processOPFItem writes the label it finds
	 * here before a spine document's text.
	 */
	private Map<String, String> chapterMap;
	/**
	 * Maps hrefs to Chapter objects; parseOPF uses it to attach a chapter to each spine item.
	 */
	private Map<String, Chapter> chapterObjMap;

	private Map<String,CSSParser.CSSFormat> elementCache;
	
	private String fileName;
	private Vector<String> files;
	private Map<String, OPFItem> manifest;
	private Map<String, String> metadata;
	private String path;
	private Vector<OPFItem> spine;
	private Vector<Chapter> chapters;
	private OCFPackage ocfPackage = null;
	private ImageHandler imageHandler = null;
	private ExternalHTMLHandler svgHandler = null;
	private TableHandler tableHandler = null;
	private boolean breakBetweenChapters = false;
	/**
	 * Set by loadFile when the archive holds META-INF/encryption.xml; getFile then requires an
	 * unlocker.
	 */
	private boolean locked = false;
	/**
	 * True only after the unlock call succeeded; an unlocker can exist while this is still false.
	 */
	private boolean unlockAble = false;
	public Unlocker unlocker = null;
	
	public Map<String, CSSParser.CSSFormat> getElementCache() {
		return elementCache;
	}

	public boolean isLocked() {
		return locked;
	}

	public ImageHandler getImageHandler() {
		return imageHandler;
	}

	public void setImageHandler(ImageHandler imageHandler) {
		this.imageHandler = imageHandler;
	}

	public boolean isOutputCover() {
		return outputCover;
	}

	public void setOutputCover(boolean outputCover) {
		this.outputCover = outputCover;
	}

	public String getCoverURI() {
		return coverURI;
	}

	public void setCoverURI(String coverURI) {
		this.coverURI = coverURI;
	}

	/**
	 * Empty until processCover or getCoverImageFromFile finds a cover; then holds the image's
	 * archive path.
	 */
	private String coverURI = "";
	private boolean outputCover = true;
	
	public EPUBFile(String path) throws Exception {
		initialize(path, null, null);
	}

	public EPUBFile(String path, String username, String code) throws Exception {
		initialize(path, username, code);
	}
	
	
	/**
	 * Order matters here: loadFile must run before the locked check, and the unlocker is set up
	 * before parseOPF. parseOPF itself reads the OPF and NCX straight from the package.
	 */
	private void initialize(String path, String username, String code) throws IOException, Exception {
		this.path = path;
		
		CSSParser.resetStyleCache();
		elementCache = new HashMap<String, CSSParser.CSSFormat>();
		
		int pathSeparator = path.lastIndexOf('/');
		if(pathSeparator > -1) {
			this.fileName = path.substring(pathSeparator + 1);
		} else {
			this.fileName = path;
		}
		
		loadFile(path);

		if(this.locked) {
			// A locked book opened without credentials still loads, but its unlocker stays null
			// and every later getFile throws.
			if(username != null && code != null) {
				try {
					setupUnlocker(username, code);
				} catch(Exception e) {
					// Only a failure while building the Unlocker reaches here; a failed unlock
					// call is caught inside setupUnlocker, which just clears unlockAble.
					throw new Exception("Unable to unlock book, invalid credentials");
				}
			}
		}
		
		parseOPF();
		
	}

	private void setupUnlocker(String username, String code) throws Exception {		
		unlocker = new Unlocker(getZipFile());
		try {
			unlocker.unlock(username, code);
			unlockAble = true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error Unlocking File: " + e.getMessage());
			unlockAble = false;
		}
	}
	
	
	public void close() {
		ocfPackage.close();
	}
	
	public ZipFile getZipFile() {
		return ocfPackage.getZipFile();
	}
	
	public int getOPFItemIndexForFilename(String filename) {
		int i = 0;
		for(OPFItem item : spine) {
			// Compares the OPF directory plus each spine href with the name. With relative path
			// "OEBPS/" and href "ch1.html", the name "OEBPS/ch1.html" returns that item's spine
			// position; no match returns -1.
			if((ocfPackage.getRelativePath() + item.getHref()).equals(filename)) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	/**
	 * "OEBPS/content.opf" gives "OEBPS/" and "content.opf" gives an empty prefix. A backslash
	 * separator is tried only when there is no forward slash.
	 */
	private void findRelativePath(String opfFile) {
		String relativePath = "";

		int slashLocation = opfFile.lastIndexOf('/');
		if(slashLocation > -1) {
			relativePath = opfFile.substring(0, slashLocation + 1);
		} else {
			slashLocation = opfFile.lastIndexOf('\\');
			if(slashLocation > -1) {
				relativePath = opfFile.substring(0, slashLocation + 1);
			}	
		}
		
		ocfPackage.setRelativePath(relativePath);
	}
	
	public String getAuthor() {
		return this.metadata.get("author");
	}

	/**
	 * Looks up the href alone first, then with the directory prefix, and returns null when neither
	 * key exists.
	 */
	public String getChapterDefinition(String path, String href) {
		String chapter = chapterMap.get(href);
		if(chapter == null) {
			chapter = this.chapterMap.get(path + href);
		}
		return chapter;
	}
	
	public Map<String, String> getChapterMap() {
		return chapterMap;
	}

	public Vector<Chapter> getChapters() {
		return chapters;
	}
	
	public InputStream getFile(String fileName) throws IOException {
		InputStream file;
		// Names that already start with the OPF directory are left alone, so "ch1.html" becomes
		// "OEBPS/ch1.html" but "OEBPS/ch1.html" is not prefixed twice.
		if(ocfPackage.getRelativePath() != null && !fileName.startsWith(ocfPackage.getRelativePath())) {
			fileName = ocfPackage.getRelativePath() + fileName;
		}
		fileName = OCFPackage.resolvePath(fileName);

		// In a locked book, only entries the unlocker reports as encrypted go through it; other
		// entries are read from the archive as usual.
		if(locked) {
			if(unlocker == null) {
				throw new IOException("Unable to unlock book, invalid credentials");
			}
			
			if(unlocker.isFileEncrypted(fileName)) {
				if(unlockAble) {
					file = unlocker.getFile(fileName);
				} else {
					throw new IOException("Unable to retrieve file: " + fileName + " book is not unlockable.");
				}
 			} else {
				file = new BufferedInputStream(ocfPackage.getFileInputStream(fileName), 8192);
			}					
		} else {
			file = new BufferedInputStream(ocfPackage.getFileInputStream(fileName), 8192);
		}
			
		return file;
	}
		
	public String getFileName() {
		return fileName;
	}

	public Vector<String> getFiles() {
		return files;
	}

	public Map<String, OPFItem> getManifest() {
		return manifest;
	}

	public Map<String, String> getMetadata() {
		return metadata;
	}

	public String getPath() {
		return path;
	}

	public String getPublisher() {
		return this.metadata.get("publisher");
	}
	
	public Vector<OPFItem> getSpine() {
		return spine;
	}

	public String getTitle() {
		return this.metadata.get("title").replaceAll("&amp;", "&");
	}
	
	private void loadFile(String path) throws IOException {
		ocfPackage = new OCFPackage(path);
		files = ocfPackage.getFileList();

		for(String s : files) {
			// Matches the full path, ignoring case, so an encryption.xml elsewhere in the archive
			// does not lock the book.
			if(s.equalsIgnoreCase("META-INF/encryption.xml")) {
				locked = true;
			}
		}
	}
	
	private void parseNCX(OPFItem toc) throws Exception {
		InputStream in = null;
		// With no manifest TOC reference, the first .ncx in archive order is used; otherwise the
		// href is resolved against the OPF directory.
		if(toc == null || toc.getHref() == null) {
			for(String file : files){
				if(file.endsWith(".ncx")){
					in = ocfPackage.getFileInputStream(file);
					break;
				}
			}
		} else {
			in = ocfPackage.getFileInputStream(ocfPackage.getRelativePath() + toc.getHref());
		}
		if(in == null) {
			throw new IOException("Unable to find NCX");
		}
		
		// These labels are passed to NCXParser as its ignore set.
		Set<String> tocIgnore = new HashSet<String>();
		tocIgnore.add("cover");
		tocIgnore.add("title page");
		
		NCXParser ncxParser = new NCXParser(in,tocIgnore);
		chapterMap = ncxParser.getChapterMap();
		chapterObjMap = ncxParser.getChapterObjMap();
		chapters = ncxParser.getChapters();
	}
	
	/**
	 * Matches by suffix in archive order: the first entry ending with the name wins, and -1 means
	 * none does.
	 */
	public int getFileIndexForName(String name) {
		int i = 0;
		for(String file : files) {
			if(file.endsWith(name)) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	private void parseOPF() throws Exception {
		// Only the first .opf in archive order, matched ignoring case, is parsed; the return at
		// the end skips any others.
		for(String file : files){
			if(file.toLowerCase().endsWith(".opf")){
				findRelativePath(file);
				InputStream in = ocfPackage.getFileInputStream(file);
				OPFParser opfParser = new OPFParser(in);
				metadata = opfParser.getMetadata();
				manifest = opfParser.getManifest();
				spine = opfParser.getSpine();
				
				parseNCX(opfParser.getToc());
				
				for(OPFItem item : this.spine) {
					// Spine items whose href has no NCX entry get a null chapter.
					Chapter chapter = this.chapterObjMap.get(item.getHref());
					item.setChapter(chapter);
				}
				
				
				return;
			}
		}
		throw new IOException("Unable to load OPF file");
	}

	public boolean processCover() throws IOException {
		
		// Maps each base file name to its full path; when two entries share a base name, the later
		// one in archive order wins.
		Map<String,String> fileMap = new HashMap<String,String>();
		
		for(String file : files) {
			String cfile = file.substring(file.lastIndexOf('/') + 1);
			fileMap.put(cfile, file);
		}
		
		// Tries, in order, pages named exactly cover.xml, cover.html and cover.xhtml, then any
		// page whose lower-cased name ends in a cover-like suffix (back covers skipped), then
		// image files matched by name. A page counts only when an image reference is found in it.
		// The first hit sets coverURI and ends the search.
		if(fileMap.containsKey("cover.xml") && getCoverImageFromFile(fileMap.get("cover.xml"))) {
			return true;
		} else if(fileMap.containsKey("cover.html") && getCoverImageFromFile(fileMap.get("cover.html"))) {
			return true;
		} else if(fileMap.containsKey("cover.xhtml") && getCoverImageFromFile(fileMap.get("cover.xhtml"))) {
			return true;
		} else {
			for(String file: files) {
				String cfile = file.substring(file.lastIndexOf('/') + 1).toLowerCase();
				if((cfile.endsWith("cover.xml") || cfile.endsWith("cover.xhtml") || cfile.endsWith("cover.html") || cfile.endsWith("cvi_r1.xhtml") || cfile.endsWith("cvi_r1.html") || cfile.endsWith("cvi_r1.htm") || cfile.endsWith("_cov.html") || cfile.endsWith("_cvi.htm")) && !(cfile.endsWith("bcover.xhtml") || cfile.endsWith("backcover.xhtml"))) {
					if(getCoverImageFromFile(file)) {
						return true;
					}
				}
			}
			
			for(String file : files) {
				String cfile = file.substring(file.lastIndexOf('/') + 1);
				// The book's own file name also counts: for "book.epub", an image named "book.jpg"
				// matches, as does any png or jpg whose base name appears inside "book.epub". The
				// lastIndexOf('.') call runs only after an extension check, so it never returns
				// -1.
				if(cfile.endsWith("cov.jpg") || 
				   cfile.endsWith("Cover.jpg") ||
				   cfile.endsWith("Image-000-0000.jpg") ||
				   cfile.endsWith("Cover.png") || 
				   cfile.endsWith("cover.jpg") ||
				   cfile.endsWith("cover.png") ||
				   cfile.endsWith("MSRCover.jpg") ||
				   cfile.endsWith("cvi_r1.jpg") || 
				   cfile.endsWith("cvi_r1.png") || 
				   cfile.endsWith("cvi.r1.jpg") || 
				   cfile.endsWith("cvi.r1.png") ||
				   ((cfile.endsWith(".jpg") || cfile.endsWith(".jpeg") || cfile.endsWith(".png") || cfile.endsWith(".gif")) && (cfile.indexOf("cover") > -1)) ||
				   ((cfile.endsWith(".jpg") || cfile.endsWith(".jpeg") || cfile.endsWith(".png") || cfile.endsWith(".gif")) && (cfile.indexOf("Cover") > -1)) ||
				   cfile.endsWith("_msr_cvi_r1.jpg") ||
				   cfile.endsWith("_cover_.jpg") || 
				   cfile.endsWith("Image-002-0000.jpg") ||
				   cfile.endsWith("front.jpg") ||  
				   cfile.endsWith("fc_fmt.jpeg") ||
				   cfile.endsWith(this.fileName.replaceAll("epub", "jpg")) ||
				   ((cfile.endsWith(".png") || cfile.endsWith(".jpg")) && this.fileName.indexOf(cfile.substring(0, cfile.lastIndexOf('.'))) > -1) ||
				   (cfile.startsWith("978") && (cfile.endsWith(".png") || cfile.endsWith(".jpg")))) {
					
					coverURI = file;
					ImageHandler handler = getImageHandler();
					if(handler != null) {
						handler.processImageAsCover(file, this);
					}
					
					return true;
				}
			}			
		}		
		
		// Reached only when no page or image name matched; coverURI keeps its previous value.
		logger.log(Level.SEVERE, "Unable to find cover image!");		
		return false;
	}
	
	private boolean getCoverImageFromFile(String file) throws IOException {
		boolean retValue = false;
		String fileContents = ocfPackage.getFileAsString(file);
		// Finds an img- or image-like token, then the last src or xlink:href value on that same
		// line, because .* is greedy and does not cross line breaks; only the first match is used.
		String regex = "ima?ge?.*(src|xlink:href)\\s*=\\s*\"([^\"]*)\"";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(fileContents);
		
		if(matcher.find()) {			
			String src = matcher.group(2);					
			// The value is taken relative to the cover page's directory: page "OEBPS/cover.xhtml"
			// with src "images/c.jpg" gives "OEBPS/images/c.jpg".
			src = file.substring(0, file.lastIndexOf('/') + 1) + src;

			coverURI = src;
			
			ImageHandler handler = getImageHandler();
			if(handler != null) {
				handler.processImageAsCover(src, this);
			}
		
			
			retValue = true;
		}				
				
		return retValue;
	}

	/**
	 * Returns a reader over the converted document for markup media types, returns null for an NCX
	 * listed in the spine, and throws for any other type.
	 */
	public Reader processOPFItem(OPFItem item, int currentIndex) throws Exception {
		Reader reader = null; 
		
		if (item.getMediaType().equalsIgnoreCase("application/xhtml+xml") || item.getMediaType().equalsIgnoreCase("text/x-oeb1-document")
				|| item.getMediaType().equalsIgnoreCase("text/x-oeb-document") || item.getMediaType().equalsIgnoreCase("text/html") || item.getMediaType().equalsIgnoreCase("application/x-dtbook+xml")) {
			
			String path = "";
			String inFile = item.getHref();
			// "text/ch1.html" splits into path "text/" and file "ch1.html"; a bare name leaves
			// path empty.
			int pathSeparator = inFile.lastIndexOf('/');
			if(pathSeparator > -1) {
				inFile = inFile.substring(pathSeparator + 1);
				path = item.getHref().substring(0, pathSeparator + 1);
			}
			
			
			String label = this.chapterMap.get(item.getHref());	

			boolean ignoreMargins = false;
			// processSpine numbers items from 1, so only the first spine document has its margins
			// ignored.
			if(currentIndex == 1) {				
				ignoreMargins = true;
			}
			
			XHTMLHandler handler = new XHTMLHandler(getFile(item.getHref()), item, inFile, path, ignoreMargins, this, getFileIndexForName(item.getHref())); 

			handler.setImageHandler(getImageHandler());
			handler.setTableHandler(getTableHandler());
			
			if(label != null && label.length() > 0) {
				// Each labelled item with a positive index gets a break, except the one whose
				// label is the cover marker.
				if(isBreakBetweenChapters() && currentIndex > 0 && !label.equals("\\C0=\"Cover\"")) {
					handler.getOutput().writePageBreak();
				}
				// The label and a trailing space go into the handler's output ahead of the link
				// anchor written next.
				handler.getOutput().writeChars(label + " ");
			}			
			
			handler.writeLinkAnchor();
			
			reader = handler.getReader();
		} else if("application/x-dtbncx+xml".equals(item.getMediaType())) {
			logger.log(Level.INFO, "Ignoring NCX TOC in Spine");
		} else {
			throw new IOException("Unsupported file type: " + item.getMediaType() + " for " + item.getHref());
		}
		return reader;
	}
	
	
	private void processSpine() throws Exception {
		
		
		// i is incremented before each call, so numbering starts at 1; the returned readers are
		// discarded.
		int i = 0;
		Iterator<OPFItem> it = spine.iterator();
		while(it.hasNext()) {
			i++;
			OPFItem item = it.next();
			
			processOPFItem(item, i);
		}
	}

	public void startParse() throws Exception {
		processSpine();
	}

	public ExternalHTMLHandler getSvgHandler() {
		return svgHandler;
	}

	public void setSvgHandler(ExternalHTMLHandler svgHandler) {
		this.svgHandler = svgHandler;
	}
	

	
	public TableHandler getTableHandler() {
		return tableHandler;
	}

	public void setTableHandler(TableHandler tableHandler) {
		this.tableHandler = tableHandler;
	}

	public void setBreakBetweenChapters(boolean breakBetweenChapters) {
		this.breakBetweenChapters = breakBetweenChapters;
	}

	public boolean isBreakBetweenChapters() {
		return breakBetweenChapters;
	}
	
	
}
