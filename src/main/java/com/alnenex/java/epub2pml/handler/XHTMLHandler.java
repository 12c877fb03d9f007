/*
 * Converts one XHTML chapter of an EPUB into PML markup and serves the result as a character
 * Reader. The constructor scans the head with a relaxed pull parser, gathering inline style blocks
 * and linked stylesheets into stylemap, then stops at the body (or book) start tag after opening
 * its formatting. Reading later drains the PML buffer and, when it runs dry, resumes parsing so
 * output is produced chunk by chunk, while getReader instead parses to the end and returns
 * everything at once. A stack of CSSFormat objects tracks the enclosing formatting, so
 * startFormatting and endFormatting emit a PML toggle only where a child's style differs from its
 * parent's.
 */
package com.alnenex.java.epub2pml.handler;

import com.alnenex.java.epub2pml.io.PMLBufferWriter;
import com.alnenex.java.epub2pml.model.EPUBFile;
import com.alnenex.java.epub2pml.model.OPFItem;
import com.alnenex.java.epub2pml.model.xhtml.Element;
import com.alnenex.java.epub2pml.parser.CSSParser;
import com.alnenex.java.epub2pml.parser.CSSParser.CSSFormat;
import com.alnenex.java.epub2pml.util.Int2Roman;
import com.steadystate.css.dom.CSSStyleRuleImpl;
import com.steadystate.css.dom.CSSValueImpl;
import com.steadystate.css.parser.selectors.DirectAdjacentSelectorImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.kxml2.io.KXmlParser;
import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.Selector;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSValue;
import org.xmlpull.v1.XmlPullParser;

public class XHTMLHandler extends Reader {
	

	
	/**
	 * Every element built by setupElement is pushed here, so peek yields the most recently set-up
	 * element; getReader and fillBuffer resume parsing under that element.
	 */
	private Stack<Element> elements = new Stack<Element>();

	/**
	 * True while a PML link opened by handleLink is still open in the output; images, anchors and
	 * pre or post tags containing \w close it early and clear this flag.
	 */
	private boolean inLink = false;
	/**
	 * True when nothing visible has been written since the last page break, so writePageBreak
	 * skips an unforced break instead of emitting an empty page.
	 */
	private boolean onNewPage = true; 
	/**
	 * Read by handleLinkAnchor: while false, an anchor that matches a chapter definition writes
	 * that definition.
	 */
	private boolean wroteChapter = false;
	/**
	 * Position of the next character to serve from localBuffer; reset to 0 by fillBuffer.
	 */
	private long currentIndex = 0;
	/**
	 * Value returned by ready(): set true at construction and kept true by read while characters
	 * remain in localBuffer.
	 */
	private boolean ready = false;
	
	/**
	 * Position of this file in the book, used to build its anchor prefix, e.g. index 3 gives
	 * "ch3".
	 */
	private int fileIndex = 0;
	
	/**
	 * Directory prefix joined to image sources and relative stylesheet hrefs.
	 */
	private String path;

	
	private EPUBFile epubFile;
	private String filename;
	/**
	 * One CSSFormat per open formatted element, innermost on top; isFlagSet always inspects the
	 * top entry.
	 */
	private Stack<CSSFormat> formatting;
	private PMLBufferWriter output;
	/**
	 * Parsed CSS rules; getFormattingForElement looks them up by element name and by "*".
	 */
	private Map<String,Vector<CSSRule>> stylemap;
	private CSSParser cssParser;
	
	private ImageHandler imageHandler;
	private TableHandler tableHandler;
	private InputStream in;
	private static final String ANCHORPREFIX = "ch";
	private static final String RELAXED = "http://xmlpull.org/v1/doc/features.html#relaxed";
	private XmlPullParser parser;
	private static final int NUM_CHARS = 15;
	private static String chars = "abcdefghijklmonpqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	
	/**
	 * Snapshot of the PML buffer as characters, served one at a time by read.
	 */
	char[] localBuffer = null;
	/**
	 * Set once the pull parser reaches END_DOCUMENT; getReader loops until it is true.
	 */
	boolean parsingDone = false;
	
	/**
	 * Root element of the content; its formatting is closed when the body or book end tag is met.
	 */
	private Element bodyElement = null;
	/**
	 * Text held back until the next non-whitespace text is written: a list marker from
	 * handleListItem or spaces collected from whitespace-only text.
	 */
	private String preText = null;
	private OPFItem item = null;
	
	/**
	 * Number of blank lines written since the last content; text, images, tables and SVG reset it
	 * to 0, and block starts and ends add to it through updateMarginSpace.
	 */
	private int currentMarginSpace = 0;
	private static Random random = new Random();
	private boolean tableMode = false;

	private static Logger logger = Logger.getLogger("com.alnenex.java.epub2pml");
	
	/**
	 * Parsing starts right away, so a constructed handler has already consumed the head and opened
	 * the body's formatting; any output written so far becomes the first chunk served by read.
	 */
	public XHTMLHandler(InputStream in, OPFItem item, String filename, String path, boolean ignoreMargins,EPUBFile file, int index) throws Exception {
		this.path = path;
		this.epubFile = file;
		this.filename = filename;
		this.formatting = new Stack<CSSFormat>();
		this.fileIndex = index;
		output = new PMLBufferWriter(epubFile.embeddedMode);
		this.item = item;
		cssParser = new CSSParser(file, path, null);
		currentMarginSpace = 0;
		stylemap = new HashMap<String,Vector<CSSRule>>();
		
		ready = true;
		this.in  = in;
		startParse(in);
	}
	
	public PMLBufferWriter 	getOutput() {
		return output;
	}
	
	public TableHandler getTableHandler() {
		return tableHandler;
	}

	public void setTableHandler(TableHandler tableHandler) {
		this.tableHandler = tableHandler;
	}

	public Map<String,Vector<CSSRule>> getStylemap() {
		return stylemap;
	}

	public void setStylemap(Map<String,Vector<CSSRule>> stylemap) {
		this.stylemap = stylemap;
	}

	/**
	 * Parses to the end of the document without resetting the buffer, so the returned reader holds
	 * all output from the constructor onward.
	 */
	public Reader getReader() throws Exception {
		while (!parsingDone) {
			resumeParsing(elements.peek());
		}
		return new StringReader(output.getBuffer().toString());
	}
	
	/**
	 * Writes only the extra blank lines needed to reach newSpace; e.g. currentMarginSpace 1 and
	 * newSpace 3 writes 2 lines. Smaller or zero requests write nothing, so adjacent bottom and
	 * top margins collapse to the larger one rather than adding. Flag INTABLEROW on the format
	 * suppresses this entirely.
	 */
	public boolean updateMarginSpace(CSSFormat format,int newSpace) {
		if (!format.isFlagSet(CSSParser.INTABLEROW)) {
			if (newSpace > 0 && newSpace > currentMarginSpace) {
				for (int i = 0; i < newSpace - currentMarginSpace; i++) {
					output.writeNewLine();
				}
				currentMarginSpace = newSpace;
				return true;
			}
		}
		return false;
	}
	
	public void setImageHandler(ImageHandler handler) {
		this.imageHandler = handler;
		cssParser.setImageHandler(imageHandler);
	}
	
	/**
	 * With fileIndex 4 this gives "ch4"; anchors inside the file become "ch4-name", which
	 * handleLink builds for intra-file links.
	 */
	public String getFileReferenceForLinks() {
		return ANCHORPREFIX + fileIndex;
	}
	
	/**
	 * Stops at the first body or book start tag, leaving the parser on that tag so resumeParsing
	 * continues from its first child; style and link tags met before it feed stylemap.
	 */
	private void startParse(InputStream in) throws Exception {
		 parser = new KXmlParser();
         parser.setFeature(RELAXED, true);
         parser.setInput(in,null);
         int eventType = parser.getEventType();
         do {
		    if(eventType == XmlPullParser.START_TAG) {
		    	String name = parser.getName();
		    	if ("body".equalsIgnoreCase(name) || "book".equalsIgnoreCase(name)) {
		    		// A null parent makes the body the root of the element tree.
		    		bodyElement = setupElement(null,name);
					CSSFormat format = getFormattingForElement(bodyElement);
					startFormatting(format,bodyElement);
					return;
		    	} else {
			    	if ("style".equalsIgnoreCase(name)) {
			    		StringBuilder css = new StringBuilder();
			    		 eventType = parser.next();
			    		// Collects every text event until the matching style end tag, or until the
			    		// document ends if none is found.
			    		while (eventType != XmlPullParser.END_DOCUMENT && (eventType != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("style"))) {
				    		if (eventType == XmlPullParser.TEXT) {
			                    css.append(parser.getText());
			                }
			    			eventType = parser.next();
				    	}
				    	// The accumulated CSS is parsed once the block is complete, so a style
				    	// block split into several text events is still read whole; its rules follow
				    	// the rules already held for the same key, in the block's own new vector, so
				    	// a linked stylesheet's cached vector is left as it is.
				    	if (css.length() > 0) {
				    		Map<String,Vector<CSSRule>> newRules = cssParser.parseCSS(null,css.toString());
				    		for (String key : newRules.keySet()) {
				    			if (stylemap.containsKey(key)) {
				    				newRules.get(key).addAll(0, stylemap.get(key));
				    			}
				    			stylemap.put(key, newRules.get(key));
				    		}
				    	}
				    } else if ("link".equalsIgnoreCase(name)) {
				    	 String href = parser.getAttributeValue(null,"href");
				    	 String type = parser.getAttributeValue(null,"type");
				    	 // Either a .css extension or a text/css type marks the link as a
				    	 // stylesheet.
				    	 if (href.endsWith(".css") || "text/css".equalsIgnoreCase(type)) {
				    		processCSS(href);
				    	}
				    }
		    	}
		    }
		    eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}

	
	public void writeLinkAnchor() {
		output.writeLinkAnchor(getFileReferenceForLinks());
	}
	
	/**
	 * Reads attributes of the current start tag, so it must run while the parser still sits on the
	 * image tag; img uses src, and any other name uses xlink:href.
	 */
	private void handleImage(Element parent) throws IOException {
		String imgsrc;
		if ("img".equalsIgnoreCase(parent.getName())) {
        	imgsrc = parser.getAttributeValue(null, "src");
        } else {
        	imgsrc = parser.getAttributeValue(null,"xlink:href");
        }
		handleImage(parent,imgsrc);
	}
		
	private void handleImage(Element parent,String imgsrc) throws IOException {
		if (imgsrc == null) {
			return;
		}
		// The image is skipped only when a cover URI is set, ends with this source and the cover
		// is not to be output.
		if (epubFile.getCoverURI() == null || !epubFile.getCoverURI().endsWith(imgsrc) || epubFile.isOutputCover()) {
        	// Without an image handler a plain image reference to path plus source is written.
        	if (imageHandler == null) {
        		// An open link is closed with a visible " [link] " marker before the image is
        		// written.
        		if (inLink) {
        			output.writeChars(" [link] ");
    				output.writeEndLink();
    				inLink = false;
        		}
        		if (parent.getLeftMargin() > 0 && !isFlagSet(CSSParser.BLOCKQUOTE)) {
        			output.writeIndent(parent.getLeftMargin());
        		}
        		output.writeImage(path + imgsrc);
        		onNewPage = false;
        		return;
        	}
        	if (inLink) {
    			output.writeChars(" [link] ");
    			output.writeEndLink();
    			inLink = false;
    		}
    		String coverURI = epubFile.getCoverURI();
    		// Reduced to its file name, e.g. "OEBPS/images/cover.jpg" becomes "cover.jpg", and any
    		// source containing that name is skipped below.
    		if (coverURI != null) {
    			coverURI = coverURI.substring(coverURI.lastIndexOf('/') +1);
    		}
    		if (coverURI == null || coverURI.equals("") || imgsrc.indexOf(coverURI) == -1) {
      			int width = 0;
    			int height = 0;
    			// Width and height are optional; a missing attribute or a non-numeric value such
    			// as "50%" leaves 0.
    			try {
    				String widthS = parser.getAttributeValue(null, "width");
    				if (widthS != null) {
    					width = Integer.parseInt(widthS);
    				}
    			} catch (Exception e) {
    				
    			}
    			try {
    				String heightS =parser.getAttributeValue(null, "height");
    				if (heightS != null) {
    					height = Integer.parseInt(heightS);
    				}
    			} catch (Exception e) {
				
    			} 
    			
    			// The enclosing format is passed, or null when no format is open yet.
    			String imgdata = imageHandler.getPMLForImageTag(imgsrc,parent, formatting.empty() ? null : formatting.peek(),inLink,this.epubFile,this.path, width, height); 
    			// A null result from the image handler writes nothing.
    			if (imgdata != null) {
    				if (parent.getLeftMargin() > 0 && !isFlagSet(CSSParser.BLOCKQUOTE)) {
    					output.writeIndent(parent.getLeftMargin());
    				}
    				output.writeChars(imgdata);
    				onNewPage = false;
    			} 
    		} 
    	} 
	}
	
	/**
	 * Builds a PML link target from href: "#sec1" becomes "chN-sec1" for this file,
	 * "ch2.xhtml#sec1" becomes "chM-sec1" using that file's index, and a bare file reference
	 * becomes "chM" after directories are stripped. External references are written as bracketed
	 * text, and their content is parsed without an active link.
	 */
	private void handleLink(Element element) throws IOException, Exception {
		if (inLink) {
			logParserError(Level.SEVERE,  "Link found inside link");
		} else {
			String ahref = parser.getAttributeValue(null, "href");
			if (ahref == null) {
				
			} else if (ahref.startsWith("http") || ahref.startsWith("www.") || ahref.startsWith("mailto:")) {
				inLink = false;
				output.writeChars(" [");
				output.writeEncodedPML(ahref);
				output.writeChars("] ");
				resumeParsing(element);
			} else {
				int anchorindex = ahref.indexOf('#');
				if (anchorindex == 0) {
					// An anchor in the same file, e.g. "#note3" in file 2 gives "ch2-note3".
					ahref = getFileReferenceForLinks() + "-" + ahref.substring(1);  
				} else if (anchorindex > 0) {
					String file = ahref.substring(0,anchorindex);
					int index = epubFile.getFileIndexForName(file);
					// An unknown file name falls back to the anchor name under this file's prefix.
					if (index == -1) {
						logParserError(Level.WARNING,  "Unable to resolve link: " + ahref + " falling back");
						ahref = getFileReferenceForLinks() + "-" + ahref.substring(anchorindex + 1);
					} else {
						ahref = ANCHORPREFIX + index + "-" + ahref.substring(anchorindex + 1);
					}
				} else {
					// Backslash separators are checked before forward slashes, e.g.
					// "../text/ch3.xhtml" becomes "ch3.xhtml" before the index lookup.
					if (ahref.lastIndexOf('\\') > -1) {
						ahref = ahref.substring(ahref.lastIndexOf('\\')+1);
					} else if (ahref.lastIndexOf('/') > -1) {
						ahref = ahref.substring(ahref.lastIndexOf('/')+1);
					}
					int index = epubFile.getFileIndexForName(ahref);
					if (index == -1) {
						// An unresolved bare file reference is only logged, and the stripped file
						// name stays as the link target.
						logParserError(Level.SEVERE,  "Unable to resolve link: " + ahref);
					} else {
						ahref = ANCHORPREFIX + index;
					}
				}
				// Formatting opens before the link and closes after it, so style toggles wrap the
				// whole link.
				CSSFormat format = getFormattingForElement(element);
				startFormatting(format, element);
				output.writeStartLink(ahref);
				inLink = true;
				resumeParsing(element);
				// The link may already have been closed by an image, an anchor or a format tag
				// inside it, so it is only closed here when still open.
				if (inLink) { 
					inLink = false;
					output.writeEndLink();
					if (isFlagSet(CSSParser.INBLOCK)) {
						
					}
				}
				endFormatting(element);
			}
		}
	}
	
	/**
	 * Runs for every start tag: name, else id, becomes an anchor "chN-name", and a matching
	 * chapter definition is written after an optional page break.
	 */
	private void handleLinkAnchor(Element element) {
		String aname = parser.getAttributeValue(null, "name");
        if (aname == null) {
        	aname = parser.getAttributeValue(null, "id");
        }
        if (aname != null) {
        	if (inLink) {
        		output.writeEndLink();
        		inLink = false;
        	}
			output.writeLinkAnchor(getFileReferenceForLinks() + "-" + aname);
            if (!wroteChapter) {
	    		String chapterDef = epubFile.getChapterDefinition(path,filename + "#" + aname);
	    		if (chapterDef != null) {
	    			CSSFormat format = null;
	    			// A failure to compute the format is logged and only drops the BREAKBEFORE
	    			// test; the book-wide break setting still applies.
	    			try {
						 format = getFormattingForElement(element);
					} catch (Exception e) {
						logger.log(Level.WARNING, "Error getting link-anchor format. " + e.getMessage());
					}
	    			if (epubFile.isBreakBetweenChapters() || (format != null && format.isFlagSet(CSSParser.BREAKBEFORE))) {
	    				writePageBreak(false);
	    			}
	    			output.writeChars(chapterDef);
	    		}
            }
        }
		
	}
	/**
	 * Tests all bits of flag on the top format; an empty stack gives false. Called before a push
	 * or after a pop, it describes the parent's format.
	 */
	private boolean isFlagSet(int flag) {
		if (formatting.empty() == true) {
			return false;
		}
		int format = formatting.peek().getFormat();
		return (format & flag) == flag;
	}
	
	/**
	 * Advances past the current event first, so the parent's own start tag is not handled again.
	 * Child handlers recurse and consume their element through its end tag, so the end tag that
	 * ends this loop belongs to the parent.
	 */
	private void resumeParsing(Element parent) throws Exception {

        int eventType = parser.next();
        do {
        	if (eventType == XmlPullParser.START_TAG) {
        		String name = parser.getName();
        		 Element element = setupElement(parent,name);
	        	 // Anchors are written before the tag-specific handling, so a target placed on a
	        	 // heading or link lands before its content.
	        	 handleLinkAnchor(element);
	             if ("a".equalsIgnoreCase(name)) {
	            	 handleLink(element);
	             } else if ("img".equalsIgnoreCase(name) || "svg:image".equalsIgnoreCase(name)) {
	            	 handleImage(element);
	            	 currentMarginSpace = 0;
	          
	             } else if ("table".equalsIgnoreCase(name)) {
	            	 handleTable(element);
	            	 currentMarginSpace = 0;

	            } else if ("svg".equalsIgnoreCase(name) || "svg:svg".equalsIgnoreCase(name)) {
	            	handleSVG(element);
	            	currentMarginSpace = 0;
	            	
	            } else if ("ol".equalsIgnoreCase(name)) {
	            	element.setOlCount(1);
	            	handleTextFormatting(element);
	             } else  {
	            	 handleTextFormatting(element);
	             } 
        	} else if (eventType == XmlPullParser.END_TAG) {
        		String name = parser.getName();
        		// The body's formatting is closed in whichever nested call sees its end tag.
        		if (bodyElement != null && (name.equalsIgnoreCase("body") || name.equalsIgnoreCase("book"))) {
        			endFormatting(bodyElement);
        		}
        		if (parent.getName().equalsIgnoreCase(name)) {
        			 break;
        		}
        	} else if (eventType == XmlPullParser.TEXT) {
        		// Non-whitespace text is written after any indent and pending preText; outside
        		// embedded mode runs of whitespace collapse to one space, e.g. "a\n   b" becomes
        		// "a b".
        		if (!parser.isWhitespace()) {
        			if (parent.getLeftMargin() > 0 && !isFlagSet(CSSParser.BLOCKQUOTE)) {
         			   output.writeIndent(parent.getLeftMargin());
         		    }
        			if (this.preText != null) {
        				output.writeChars(this.preText);
        				this.preText = null;
        			}
        			if (!epubFile.embeddedMode) {
        				output.writeEncodedPML(parser.getText().replaceAll("\\s+"," "));
        			} else {
        				output.writeEncodedPML(parser.getText());
        			}
        			onNewPage = false;
           		 	currentMarginSpace = 0;
        		} else {
        			// Whitespace-only text containing a space inside p, span, blockquote, a, li or
        			// h1 adds one pending space per event, written before the next text;
        			// whitespace without a space is dropped.
        			if (parser.getText().indexOf(' ') > -1 && (parent.getName().equalsIgnoreCase("p") ||
        				 parent.getName().equalsIgnoreCase("span") ||
        				 parent.getName().equalsIgnoreCase("blockquote") ||
        				 parent.getName().equalsIgnoreCase("a") ||
        				 parent.getName().equalsIgnoreCase("li") ||
        				 parent.getName().equalsIgnoreCase("h1"))) { 			
        				if (this.preText == null) {
        					this.preText = " ";
        				} else {
        					String preText = this.preText;
        					this.preText = preText + " ";
        				}
        				onNewPage = true;
        			}
        		}
        	}
           	eventType = parser.next();
       	} while (eventType != XmlPullParser.END_DOCUMENT);
    	// Leaving through the parent's end tag keeps parsingDone false; only reaching END_DOCUMENT
    	// sets it.
    	if (eventType == XmlPullParser.END_DOCUMENT) {
	    	parsingDone = true;
	    }
	}
	
	/**
	 * An svg:img or svg:image tag goes straight to handleImage; otherwise the SVG subtree is
	 * serialized and the first image tag with src or xlink:href on the same line supplies the
	 * source from capture group 2.
	 */
	private void handleSVG(Element element) throws Exception {
		if (element.getName().equals("svg:img") || element.getName().equals("svg:image")) {
			handleImage(element);
			return;
		}
		String svg = getContentsOfNode(element);
		// Null means getContentsOfNode already handled an svg:img or svg:image child itself.
		if (svg != null) {
			String regex = "ima?ge?.*(src|xlink:href)\\s*=\\s*\"([^\"]*)\"";
			Pattern pattern = Pattern.compile(regex);
	        Matcher matcher = pattern.matcher(svg);
	        if (matcher.find()) {
	        	String image = matcher.group(2);
	        	handleImage(element,image);
	        } 
		}
	}
	
	
	/**
	 * The table subtree is serialized first; a table handler turns it into PML, and without one it
	 * is rendered as plain text.
	 */
	private void handleTable(Element element) throws Exception {
		String table = getContentsOfNode(element);
		if (table == null) {
			return;
		}
		if (tableHandler != null) {
			String outpml = tableHandler.getPMLForTableTag(table, epubFile,this);
			if (outpml != null) {
				output.writeChars(outpml);
			}
			return;
		}
		renderTableAsText(table);
	}
	
	/**
	 * Rewrites table tags to div tags inside a minimal document and converts it with a nested
	 * handler that shares this file's index, so its anchors use the same prefix. The stylemap is
	 * handed over after construction, so it applies to elements parsed when the nested reader is
	 * read.
	 */
	public void renderTableAsText(String table) throws Exception {
		String s = "<html><body><span style=\"text-align: right;margin: 0px;\"></span>" +
				table.replaceAll("<table", "<div").replaceAll("</table","</div") + "</body></html>";
		ByteArrayInputStream bs = new ByteArrayInputStream(s.getBytes());
		XHTMLHandler handler = new XHTMLHandler(bs, item, filename, path, false,epubFile,fileIndex);
		handler.setImageHandler(imageHandler);
		handler.setStylemap(stylemap);
		// Characters from the nested handler are already PML, yet each is passed through
		// writeEncodedChar rather than written raw.
		while (true) {
			int ch = handler.read();
			if (ch == -1) {
				break;
			} 
			output.writeEncodedChar((char)ch);
		}	
		handler.close();
	}
	
	/**
	 * Builds a string of NUM_CHARS characters, each drawn from chars with java.util.Random.
	 */
	public static String getUniqueID() {
	    char[] buf = new char[NUM_CHARS];

	    for (int i = 0; i < buf.length; ++i) 
		buf[i] = chars.charAt(random.nextInt(chars.length()));
	    
	    return new String(buf);
	}	
	
	/**
	 * Rebuilds markup text from the current event onward: tags with attributes in double quotes,
	 * and text as returned by the parser. It stops after the first end tag whose name equals the
	 * element's name, ignoring case.
	 */
	private String getContentsOfNode( Element element) throws Exception {
		StringBuilder data = new StringBuilder();
		int eventType = parser.getEventType();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				// An svg:img or svg:image tag is handled at once as an image, and null tells the
				// caller that nothing remains to process.
				if (parser.getName().equals("svg:img") || parser.getName().equals("svg:image")) {
					Element newElement = setupElement(element, parser.getName());
					 handleImage(newElement);
					 return null;
				}
                data.append("<").append(parser.getName());
                for (int i = 0;i < parser.getAttributeCount(); i++) {
                	 data.append(" ").append(parser.getAttributeName(i));
                	 data.append("=").append("\"");
                     data.append(parser.getAttributeValue(i)).append("\"");
                }
                data.append(">");
            } else if (eventType == XmlPullParser.END_TAG) {
                data.append("</").append(parser.getName()).append(">");
            	if (element.getName().equalsIgnoreCase(parser.getName())) {
            		 break;
            	}
            } else if (eventType == XmlPullParser.TEXT) {
            	data.append(parser.getText());
            }
           	eventType = parser.next();
       	} while (eventType != XmlPullParser.END_DOCUMENT);
		return data.toString();
	}
	
	/**
	 * Opening, recursing and closing in this order keeps the formatting stack balanced with the
	 * element tree.
	 */
	private void handleTextFormatting(Element element) throws IOException, Exception {
		CSSFormat format = getFormattingForElement(element);
		startFormatting(format, element);
	    resumeParsing(element);
		endFormatting(element);
	}

	/**
	 * Cascade order is HTML defaults, rules keyed by element name, "*" rules, then the inline
	 * style attribute; each later putAll overwrites earlier values, so inline style wins and "*"
	 * rules override name rules. The result is cached on the EPUB file by element.toString(), and
	 * the cached CSSFormat instance itself is returned, which startFormatting may later change by
	 * appending post tags or setting LEFTMARGIN.
	 */
	private CSSFormat getFormattingForElement(Element element) throws Exception {
		String elementId = element.toString();
		if (epubFile.getElementCache().containsKey(elementId)) {
			return epubFile.getElementCache().get(elementId);
		}
		Map<String,CSSValue> styles = new HashMap<String,CSSValue>();
		buildPropertyMapFromDefaultRules(element, styles);
		Vector<CSSRule> conditionalrules = stylemap.get(element.getName());
		buildPropertyMapFromRules(element, styles, conditionalrules);
		Vector<CSSRule> wildcardrules = stylemap.get("*");
		buildPropertyMapFromRules(element, styles, wildcardrules);
		if (element.getStyle() != null) {
			Map<String,CSSValue> rulemap = cssParser.getRulesForDeclaration(element.getStyle());
			if (rulemap != null) {
				styles.putAll(rulemap);
			}
		}
		// The parent's format, or null at the root, is passed so inherited properties can be
		// resolved.
		CSSFormat format = cssParser.convertCSSPropertyToFormat(styles,formatting.empty() ? null : formatting.peek());
		epubFile.getElementCache().put(elementId,format);
		return format;
	}

	/**
	 * Every selector of every rule is tested, and the declarations of each matching selector are
	 * merged in turn, so later rules and later selectors overwrite earlier values for the same
	 * property. The rules are cast to CSSStyleRuleImpl, so only style rules may be stored under
	 * these keys.
	 */
	private void buildPropertyMapFromRules(Element element,
			Map<String, CSSValue> styles, Vector<CSSRule> rules) {
		if (rules != null) {
			for (CSSRule rule: rules) { 
				CSSStyleRuleImpl stylerule = (CSSStyleRuleImpl)rule;
				for (int i = 0; i < stylerule.getSelectors().getLength(); i++) {
					Selector selector = stylerule.getSelectors().item(i);
					if (doesSelectorMatchElement(element,  selector)) {
						 Map<String,CSSValue> rulemap =  cssParser.getPropertiesForStyleDeclaration(((CSSStyleRuleImpl)rule).getStyle(), selector);
						 if (rulemap != null) {
							 // The margin shorthand is expanded before merging, so its sides
							 // overwrite any earlier per-side values.
							 replaceCollapsedMarginSpec(rulemap);
							 styles.putAll(rulemap);
						  }
							
					}
				}
			}
		}
	}
	
	/**
	 * Expands the margin shorthand into four sides by CSS rules: 1 value sets all; 2 gives
	 * top/bottom then left/right; 3 gives top, left/right, bottom; 4 go clockwise from top. A
	 * length of 0 means a single plain value, used for all sides. The shorthand itself is then
	 * dropped, so its margins are not counted a second time.
	 */
	private void replaceCollapsedMarginSpec(Map<String, CSSValue> rulemap) {
		if (rulemap != null && rulemap.containsKey("margin")) {
			 CSSValueImpl value = (CSSValueImpl) rulemap.get("margin");
			 if (value.getLength() == 0) {
				 rulemap.put("margin-top",value);
				 rulemap.put("margin-bottom",value);
				 rulemap.put("margin-left",value);
				 rulemap.put("margin-right",value);
			 } else if (value.getLength() == 1) {
				 rulemap.put("margin-top",(CSSValueImpl)value.item(0));
				 rulemap.put("margin-bottom",(CSSValueImpl)value.item(0));
				 rulemap.put("margin-left",(CSSValueImpl)value.item(0));
				 rulemap.put("margin-right",(CSSValueImpl)value.item(0));
			 } else if (value.getLength() == 2) {
				 rulemap.put("margin-top",(CSSValueImpl)value.item(0));
				 rulemap.put("margin-bottom",(CSSValueImpl)value.item(0));
				 rulemap.put("margin-left",(CSSValueImpl)value.item(1));
				 rulemap.put("margin-right",(CSSValueImpl)value.item(1));
			 } else if (value.getLength() == 3) {
				 rulemap.put("margin-top",(CSSValueImpl)value.item(0));
				 rulemap.put("margin-left",(CSSValueImpl)value.item(1));
				 rulemap.put("margin-right",(CSSValueImpl)value.item(1));
				 rulemap.put("margin-bottom",(CSSValueImpl)value.item(2));
			 } else if (value.getLength() == 4) {
				 rulemap.put("margin-top",(CSSValueImpl)value.item(0));
				 rulemap.put("margin-right",(CSSValueImpl)value.item(1));
				 rulemap.put("margin-bottom",(CSSValueImpl)value.item(2));
				 rulemap.put("margin-left",(CSSValueImpl)value.item(3));
			 }
			 rulemap.remove("margin");
		}
	}
	
	/**
	 * Simplified selector matching: class and id conditions ignore any element part of the
	 * selector, and names and values compare case-insensitively. A child selector tests the
	 * element against the simple part and the parent against the ancestor part. The
	 * adjacent-sibling branch matches any earlier sibling,
	 * not only the immediately preceding one.
	 */
	private boolean doesSelectorMatchElement(Element element, Selector selector) {
		if (selector.getSelectorType() == Selector.SAC_PSEUDO_ELEMENT_SELECTOR 
				|| selector.getSelectorType() == Selector.SAC_ELEMENT_NODE_SELECTOR) {
			String name = ((ElementSelector)selector).getLocalName();
			if (name.equalsIgnoreCase(element.getName())) {
				return true;
			}
			if (name.equals("*")) {
				return true;
			}
		} else if (selector.getSelectorType() == Selector.SAC_CONDITIONAL_SELECTOR) {
			ConditionalSelector conditionalSel = (ConditionalSelector) selector;
			if (conditionalSel.getCondition().getConditionType() == Condition.SAC_CLASS_CONDITION) {
				String clazz = ((AttributeCondition)conditionalSel.getCondition()).getValue();
				for (int i = 0; i < element.getClasses().length; i++) { 
					String eClass = element.getClasses()[i];
					if (eClass != null && eClass.equalsIgnoreCase(clazz)) {
						return true;
					}
				}
        		return false;
        	}
        	if (conditionalSel.getCondition().getConditionType() == Condition.SAC_ID_CONDITION) {
            	String id = ((AttributeCondition)conditionalSel.getCondition()).getValue();
        		if (id.equalsIgnoreCase(element.getId())) {
        			return true;
        		}
        	} else if (conditionalSel.getCondition().getConditionType() == Condition.SAC_PSEUDO_CLASS_CONDITION) {
        		return doesSelectorMatchElement(element, conditionalSel.getSimpleSelector());
        	}
        } else if (selector.getSelectorType() == Selector.SAC_DESCENDANT_SELECTOR) {
        	DescendantSelector descSel = (DescendantSelector) selector;
        	if (doesSelectorMatchElement(element, descSel.getSimpleSelector())) {
        		if (element.getParent() != null && doesSelectorMatchElement(element.getParent(), descSel.getAncestorSelector())) {
        			return true;
        		}
        	}
        } else if (selector.getSelectorType() == Selector.SAC_CHILD_SELECTOR) {
        	DescendantSelector descSel = (DescendantSelector) selector;
        	if (element.getParent() != null && doesSelectorMatchElement(element, descSel.getSimpleSelector())) {
        		return doesSelectorMatchElement(element.getParent(), descSel.getAncestorSelector());
            }
        } else if (selector.getSelectorType() == Selector.SAC_DIRECT_ADJACENT_SELECTOR) {
        	Element parent = element.getParent();
        	if (parent != null) {
        		if (parent.getChildren() != null) {
        			int index = parent.getChildren().indexOf(element);
        			for (int i = 0; i < index; i++) {
        				if (doesSelectorMatchElement(parent.getChildren().get(i), ((DirectAdjacentSelectorImpl)selector).getSelector())) {
        					return true;
        				}
        			}
        		}
        	}
        } 
		return false;
	}

	/**
	 * Writes into the map it is given, not the stylemap field; the defaults come from the parser's
	 * HTML default stylesheet, keyed by element name.
	 */
	private void buildPropertyMapFromDefaultRules(Element element,
			Map<String, CSSValue> stylemap) throws Exception {
		Map<String,Vector<CSSRule>> defaultCSS = cssParser.getHTMLDefaultCSS();
		Vector<CSSRule> rules = defaultCSS.get(element.getName());
		if (rules != null) {
			buildPropertyMapFromRules(element, stylemap, rules);
		}
	}
	
	/**
	 * Adds the parser's current line and column and the file name to the message.
	 */
	private void logParserError(Level level, String message) {
		logger.log(level, message + " at Line: " + parser.getLineNumber() + " Col: " + parser.getColumnNumber() + " File: " + filename);
	}
	
	/**
	 * Looks for the stylesheet in this order: "../x" as "x" from the archive root, otherwise path
	 * plus href; then href with every "../" removed; then a .css file named after the EPUB file;
	 * then the first .css file in the archive. With none found, no rules are added.
	 */
	private void processCSS(String href) throws Exception {
		String filename; 
		if (href.startsWith("../")) {
			filename = href.substring(3);
		} else { 
			filename = path + href;
		} 
		InputStream cssIn = null;
		try {
			cssIn = epubFile.getFile(filename);
		} catch (Exception e) {
			try {
				cssIn = epubFile.getFile(href.replaceAll("\\.\\./",""));
			} catch (Exception e2) {
				// For example "C:\books\novel.epub" becomes "novel.css": the extension is cut,
				// ".css" appended and everything up to the last backslash dropped.
				String sourceName = epubFile.getFileName().substring(0, epubFile.getFileName().lastIndexOf("."));
				sourceName = sourceName + ".css";
				sourceName = sourceName.substring(sourceName.lastIndexOf("\\") + 1);
				try {
					cssIn = epubFile.getFile(sourceName);
					logger.log(Level.WARNING, "Using default css: " + sourceName);
				} catch (Exception e3) {
					for (String cssfile : epubFile.getFiles()) {
						if (cssfile.endsWith(".css")) {
							cssIn = epubFile.getFile(cssfile);
							logger.log(Level.WARNING, "Using default css: " + cssfile);
							break;
						}
					}
				}
			}
		}
		
		
		if (cssIn != null) {
			CSSParser cssParser = new CSSParser(epubFile, path,this.imageHandler);
			Map<String,Vector<CSSRule>> newRules = cssParser.parseCSS(filename, cssIn);
			// New rules are appended after existing rules for the same key, changing the stored
			// vector in place, so later stylesheets win in the cascade; keys not yet present are
			// added as they are.
			if (!stylemap.isEmpty()) {
				for (String rule: newRules.keySet()) {
					if (stylemap.containsKey(rule)) {
						Vector<CSSRule> rules = stylemap.get(rule);
						rules.addAll(newRules.get(rule));
					} else {
						stylemap.put(rule,newRules.get(rule));
					}
				}
			} else {
				stylemap.putAll(newRules);
			}
		}
	}

	/**
	 * Reads the current start tag's attributes, so it must run while the parser is still on that
	 * tag. An align value becomes a text-align declaration appended to the style, e.g. style
	 * "color: red" with align="center" gives "color: red;text-align: center".
	 */
	private Element setupElement( Element parent, String name) throws Exception {
		String style = parser.getAttributeValue(null, "style");
        String id = parser.getAttributeValue(null, "id");
        String elementClass = parser.getAttributeValue(null, "class");
        String align = parser.getAttributeValue(null, "align");
        if (align != null) {
        	if (style == null || style.length() == 0) {
        		style = "";
        	} else {
        		style = style + ";";
        	}
        	if ("CENTER".equalsIgnoreCase(align)) {
        		style = style + "text-align: center";
        	} else if ("RIGHT".equalsIgnoreCase(align)) {
        		style = style + "text-align: right";
        	} else if ("LEFT".equalsIgnoreCase(align)) {
        		style = style + "text-align: left";
        	}
        }
        Element element;
        // A class value with spaces is split on single spaces, so each part can match a class
        // selector.
        if (elementClass != null && elementClass.indexOf(' ') > -1) {
        	String[] classes = elementClass.split(" ");
        	element = new Element(name,id,parent,classes);
        } else {
        	element = new Element(name,id,parent,elementClass);
        }
        element.setStyle(style);
        if (parent != null) {
        // Children are recorded on the parent for the sibling test in doesSelectorMatchElement.
        parent.addChild(element);
        }
        elements.push(element);
        return element;
	}

	 /**
	  * Emits opening PML only where the new format differs from the enclosing one, in this order:
	  * page break, hidden, vertical space, blockquote, pre tags, alignment, left margin, font
	  * size, sub- and superscript, bold, italic, underline, overstrike, small caps, list marker.
	  * The format is pushed last, so every isFlagSet test here sees the parent.
	  */
	 private void startFormatting( CSSFormat newFormat,Element element) {
    	if (newFormat.isFlagSet(CSSParser.BREAKBEFORE)) {
    		 writePageBreak(false);
    	}
    	if (newFormat.isFlagSet(CSSParser.HIDDEN)) {
    		output.writeHidden();
    	}
    	// A block with an explicit top margin of 0 and no space yet gets one newline; other top
    	// margins go through updateMarginSpace; a block without a top margin gets two lines, but
    	// only when no margin space is pending.
    	if (newFormat.isFlagSet(CSSParser.INBLOCK) && !newFormat.isFlagSet(CSSParser.INTABLEROW)) {
    		if (newFormat.hasTopMargin()) {
    			if (currentMarginSpace == 0 && newFormat.getTopMargin() == 0) {
    				output.writeNewLine();
    			} else {
    				updateMarginSpace(newFormat, newFormat.getTopMargin());
    			}
    		} else {
    			if (currentMarginSpace == 0) {
    				updateMarginSpace(newFormat,2);
    			}
    		}
    	}
    	if (newFormat.isFlagSet(CSSParser.BLOCKQUOTE) && !isFlagSet(CSSParser.BLOCKQUOTE)) {
		 	output.writeBlockquote();
		}
    	writeFormatPreTags(newFormat);
    	// Centering inside a right-aligned parent closes the right alignment now and appends "\r"
    	// to the post tags, so the parent's alignment is reopened when this element closes.
    	if (newFormat.isFlagSet(CSSParser.CENTERED) && !isFlagSet(CSSParser.CENTERED) && newFormat.isFlagSet(CSSParser.INBLOCK) && !isFlagSet(CSSParser.INTABLEROW)) {
    		if (isFlagSet(CSSParser.RIGHTALIGN)) {
		 		output.writeEndRightAlign();
		 		newFormat.setPostPML(newFormat.getPostPML() + "\\r");
		 	}
    		// Starts the centered block on a new line when the enclosing format has a left margin.
    		if (isFlagSet(CSSParser.LEFTMARGIN)) {
    			output.writeNewLine();
    		}
		 	output.writeCenter();
    	} else if (newFormat.isFlagSet(CSSParser.RIGHTALIGN) && !isFlagSet(CSSParser.RIGHTALIGN) && !isFlagSet(CSSParser.INTABLEROW) && !newFormat.isFlagSet(CSSParser.INTABLEROW)) {
    		if (isFlagSet(CSSParser.CENTERED)) {
		 		output.writeEndCenter();
		 		newFormat.setPostPML(newFormat.getPostPML() + "\\c");
		 	}
    		if (isFlagSet(CSSParser.LEFTMARGIN)) {
    			output.writeNewLine();
    		}
		 	output.writeRightAlign();
    	} else if (newFormat.isFlagSet(CSSParser.LEFTALIGN) && !isFlagSet(CSSParser.LEFTALIGN)) {
			if (isFlagSet(CSSParser.CENTERED)) {
		 		output.writeEndCenter();
		 		newFormat.setPostPML(newFormat.getPostPML() + "\\c");
		 	}
			if (isFlagSet(CSSParser.RIGHTALIGN)) {
				output.writeEndRightAlign();
				newFormat.setPostPML(newFormat.getPostPML() + "\\r");
			}
    	}
    	// The left margin is recorded on the element, not written here; text, images and children
    	// indent at write time, and flag LEFTMARGIN marks the format as having that margin.
    	if ((newFormat.getLeftMargin() > 0 || newFormat.isFlagSet(CSSParser.BLOCKQUOTE)) && !isFlagSet(CSSParser.BLOCKQUOTE) && !isFlagSet(CSSParser.CENTERED) && !isFlagSet(CSSParser.RIGHTALIGN)) {
    		element.setLeftMargin(newFormat.getLeftMargin());
    		newFormat.setFlag(CSSParser.LEFTMARGIN);
    	}
    	// Nested size changes first close the parent's size; e.g. small inside large writes \l
    	// then \s, and on close \s ends small and the appended "\l" reopens large.
    	if (newFormat.isFlagSet(CSSParser.LARGEFONT) &&  !isFlagSet(CSSParser.LARGEFONT)) {
    		handleConflictingSizeTagsForFormat(newFormat);
		 	output.writeLargeFont();
    	} else if (newFormat.isFlagSet(CSSParser.SMALLFONT) &&  !isFlagSet(CSSParser.SMALLFONT)) {
    		handleConflictingSizeTagsForFormat(newFormat);
    		output.writeSmallFont();
    	} else if (newFormat.isFlagSet(CSSParser.NORMALFONT) &&  !isFlagSet(CSSParser.NORMALFONT)) {
    		 handleConflictingSizeTagsForFormat(newFormat);
    	}
    	// Switching between subscript and superscript closes the parent's toggle and any small
    	// caps first, appending them to post tags so they reopen on close.
    	if (newFormat.isFlagSet(CSSParser.SUBSCRIPT) || newFormat.isFlagSet(CSSParser.SUPERSCRIPT)) {
		 	if (newFormat.isFlagSet(CSSParser.SUBSCRIPT) && !isFlagSet(CSSParser.SUBSCRIPT)) {
		 		if (isFlagSet(CSSParser.SUPERSCRIPT)) {
		 			output.writeSuperscript();
		 			newFormat.setPostPML(newFormat.getPostPML() + "\\Sp");
			 	}	
		 		if (isFlagSet(CSSParser.SMALLCAPS)) {
		 			output.writeSmallCaps();
		 			newFormat.setPostPML(newFormat.getPostPML() + "\\k");
			 	}
			 	output.writeSubscript();
		 	} else if (newFormat.isFlagSet(CSSParser.SUPERSCRIPT) && !isFlagSet(CSSParser.SUPERSCRIPT)) {
		 		if (isFlagSet(CSSParser.SUBSCRIPT)) {
		 			output.writeSubscript();
		 			newFormat.setPostPML(newFormat.getPostPML() + "\\Sb");
			 	}
		 		if (isFlagSet(CSSParser.SMALLCAPS)) {
		 			output.writeSmallCaps();
		 			newFormat.setPostPML(newFormat.getPostPML() + "\\k");
			 	}
		 		output.writeSuperscript();
		 	}
		}
    	if (newFormat.isFlagSet(CSSParser.BOLD) && !isFlagSet(CSSParser.BOLD)) {
		 	output.writeBold();
		}
		if (newFormat.isFlagSet(CSSParser.ITALIC) && !isFlagSet(CSSParser.ITALIC)) {
		 	output.writeItalic();
		}
		if (newFormat.isFlagSet(CSSParser.UNDERLINE) && !isFlagSet(CSSParser.UNDERLINE)) {
		 	 output.writeUnderline();
		}
		if (newFormat.isFlagSet(CSSParser.OVERSTRIKE) && !isFlagSet(CSSParser.OVERSTRIKE)) {
		 	 output.writeOverstrike();
		}
		// Small caps are not opened inside sub- or superscript.
		if (newFormat.isFlagSet(CSSParser.SMALLCAPS) && !isFlagSet(CSSParser.SMALLCAPS) && !isFlagSet(CSSParser.SUBSCRIPT) && !isFlagSet(CSSParser.SUPERSCRIPT)) {
		 	output.writeSmallCaps();
		}
		if (element.getName().equalsIgnoreCase("li")) {
			handleListItem(newFormat,element);
		}
		formatting.push(newFormat);
	}
	 
	 /**
	  * Sets preText to the marker written before the item's first text. Ordered lists use the
	  * parent's counter; LIST_STYLE_DEC_LEAD_0 zero-pads to two digits, e.g. 7 gives "07. ", and
	  * LIST_STYLE_LO_ALPHA and LIST_STYLE_UP_ALPHA map 1 to 'a' or 'A'. Unordered items get a
	  * bullet unless the style is LIST_STYLE_NONE.
	  */
	 private void handleListItem(CSSFormat newFormat,Element element) {
		 int liststyle = CSSParser.LIST_STYLE_DISC;
		 if (newFormat.getListStyle() > 0) {
			 liststyle = newFormat.getListStyle();
		 } else if (!formatting.empty() && formatting.peek().getListStyle() > 0) {
			 liststyle = formatting.peek().getListStyle();
		 }
		 // The parent's count is set to 1 when an ol starts; a count of -1 or less takes the
		 // unordered branch.
		 int olCount = element.getParent().getOlCount();
		 if (olCount > -1) {
			 this.preText = "";
			 if (liststyle == CSSParser.LIST_STYLE_DECIMAL) {
				 this.preText = olCount + ". ";
			 } else if (liststyle == CSSParser.LIST_STYLE_DEC_LEAD_0) {
				 if (olCount < 10) {
					 this.preText = "0";
				 } 
				 this.preText = this.preText + olCount + ". ";
			 } else if (liststyle == CSSParser.LIST_STYLE_LO_ALPHA) {
				 // Letters follow the count, e.g. 3 gives "c. " and with the upper style "C. ".
				 this.preText = (char) (olCount + 96) + ". ";
			 } else if (liststyle == CSSParser.LIST_STYLE_UP_ALPHA) {
				 this.preText = (char) (olCount + 64) + ". ";
			 } else if (liststyle == CSSParser.LIST_STYLE_UP_ROMAN) {
				 this.preText =  Int2Roman.process(olCount, false) + ". ";
			 } else if (liststyle == CSSParser.LIST_STYLE_LO_ROMAN) {
				 this.preText =  Int2Roman.process(olCount, true) + ". ";
			 }
			 // The counter is stored on the parent so the next li gets the next number.
			 element.getParent().setOlCount(olCount + 1);
		 } else {
			 if (liststyle != CSSParser.LIST_STYLE_NONE) {
				 this.preText = "\\a149 ";
			 }
		 }
	 }
	 
	 /**
	  * A pre tag containing \w ends an open link with \q first and clears inLink.
	  */
	 private void writeFormatPreTags( CSSFormat format) {
		 if (format.getPrePML() != null) {
			 if (format.getPrePML().length() > 0) {
				if (inLink && (format.getPrePML().indexOf("\\w") > -1)) {
    				inLink = false;
    				output.writeChars("\\q");
    			}
			 	output.writeChars(format.getPrePML());
			 }
		 }
	 }
	 
	 /**
	  * Post tags hold the closing PML from the format plus the reopening tags appended by
	  * startFormatting, which restore the parent's alignment, size or script state.
	  */
	 private void writeFormatPostTags( CSSFormat format) {
		 if (format.getPostPML() != null) {
			 if (format.getPostPML().length() > 0) {
				 if (inLink && (format.getPostPML().indexOf("\\w") > -1)) {
					 inLink = false;
					 output.writeChars("\\q");
				 }
				 output.writeChars(format.getPostPML());
			 }
		 }
	 }
	 
	 /**
	  * Closes the parent's size toggle and appends the same tag to the new format's post tags, so
	  * the size is restored when the element ends; a normal-size parent needs neither.
	  */
	 private void handleConflictingSizeTagsForFormat(CSSFormat newFormat) {
		 
		 if (isFlagSet(CSSParser.LARGEFONT)) {
			 output.writeLargeFont();
			 newFormat.setPostPML(newFormat.getPostPML() + "\\l");
		 } else if (isFlagSet(CSSParser.SMALLFONT)) {
			 output.writeSmallFont();
			 newFormat.setPostPML(newFormat.getPostPML() + "\\s");
		 } else if (isFlagSet(CSSParser.NORMALFONT)) {
			 
		 }
	 }
	 /**
	  * Pops the element's format and compares it with the new top, which is the parent, writing a
	  * closing toggle only for states the parent does not share. Post tags come after the style
	  * toggles so they can reopen parent states, and vertical space and page breaks follow.
	  */
	 private void endFormatting(Element element) {
		CSSFormat currentFormat = formatting.pop();
		if (currentFormat.isFlagSet(CSSParser.CENTERED) && !isFlagSet(CSSParser.CENTERED) && 
				currentFormat.isFlagSet(CSSParser.INBLOCK)) {
			output.writeEndCenter();
		} else if (currentFormat.isFlagSet(CSSParser.RIGHTALIGN) && !isFlagSet(CSSParser.RIGHTALIGN)) {
			output.writeEndRightAlign();
		} 
	     if (currentFormat.isFlagSet(CSSParser.LARGEFONT) &&  !isFlagSet(CSSParser.LARGEFONT)) {
	    	output.writeLargeFont();
		 } else if (currentFormat.isFlagSet(CSSParser.SMALLFONT) && !isFlagSet(CSSParser.SMALLFONT)) {
		    output.writeSmallFont();
		 } else if (currentFormat.isFlagSet(CSSParser.NORMALFONT) && !isFlagSet(CSSParser.NORMALFONT)) {
		    
		 }
		 if (currentFormat.isFlagSet(CSSParser.BOLD) && !isFlagSet(CSSParser.BOLD)) {
		 	output.writeBold();
		 }
		 if (currentFormat.isFlagSet(CSSParser.ITALIC) && !isFlagSet(CSSParser.ITALIC)) {
		 	output.writeItalic();
		 }
		 if (currentFormat.isFlagSet(CSSParser.UNDERLINE) && !isFlagSet(CSSParser.UNDERLINE)) {
		 	 output.writeUnderline();
		 }
		 if (currentFormat.isFlagSet(CSSParser.OVERSTRIKE) && !isFlagSet(CSSParser.OVERSTRIKE)) {
			 output.writeOverstrike();
		 }
		 if (currentFormat.isFlagSet(CSSParser.SMALLCAPS) && !isFlagSet(CSSParser.SMALLCAPS)) {
			 output.writeSmallCaps();
		 }
		 if (currentFormat.isFlagSet(CSSParser.SUBSCRIPT) && !isFlagSet(CSSParser.SUBSCRIPT)) {
		 	output.writeSubscript();
		 } else if (currentFormat.isFlagSet(CSSParser.SUPERSCRIPT) && !isFlagSet(CSSParser.SUPERSCRIPT)) {
			output.writeSuperscript();
		 }
		 writeFormatPostTags(currentFormat);
		 if (currentFormat.isFlagSet(CSSParser.BLOCKQUOTE) && !isFlagSet(CSSParser.BLOCKQUOTE)) {
		 	output.writeBlockquote();
		 }
		 // A block ending without any margin space writes one newline and records 1, so a
		 // following two-line request adds only one more.
		 if (currentFormat.isFlagSet(CSSParser.INBLOCK) && currentMarginSpace == 0 && !currentFormat.isFlagSet(CSSParser.INTABLEROW)) {
		 	output.writeNewLine();
		 	currentMarginSpace = 1;
		 }
		 if (currentFormat.isFlagSet(CSSParser.HIDDEN)) {
		 	output.writeHidden();
		 }
		 if (currentFormat.isFlagSet(CSSParser.BREAKAFTER)) {
		 	writePageBreak(false);
		 }
		 // Bottom margins apply to blocks but not to list items; list items end with one line of
		 // space.
		 if (currentFormat.hasBottomMargin() && !currentFormat.isFlagSet(CSSParser.LISTITEM) && currentFormat.isFlagSet(CSSParser.INBLOCK)) {
			 updateMarginSpace(currentFormat, currentFormat.getBottomMargin());
		 }
		 if (currentFormat.isFlagSet(CSSParser.LISTITEM)) {
			updateMarginSpace(currentFormat,1);
		 }
	 }
	 
	 /**
	  * Unforced breaks are dropped when nothing has been written since the last break; every call
	  * in this class passes false.
	  */
	 private boolean writePageBreak(boolean force) {
		 if (force || !onNewPage) {
			 output.writePageBreak();
			 onNewPage = true;
			 return true;
		 }
		 return false;
	 }

	/**
	 * Closes both the PML buffer and the source stream, so the handler cannot be read after this.
	 */
	@Override
	public void close() throws IOException {
		this.output.getBuffer().close();
		this.in.close();
	}


	/**
	 * Fills the range through single-character reads and returns the count; -1 is returned only
	 * when no character was read.
	 */
	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		if ((off + len) > cbuf.length) {
			throw new IOException("Attempt to write past end of character buffer");
		}
		int i;
		for (i = 0; i < len; i++) {
			int chr = read();
			if (chr == -1) {
				return i == 0 ? -1 : i; // end of buffer
			}
			cbuf[i + off] = (char) chr;
		}
		return i;
	}

	@Override
	public int read(char[] cbuf) throws IOException {
		return read(cbuf, 0, cbuf.length);
	}

	/**
	 * Serves characters of the PML buffer one at a time, decoded as getReader decodes the whole
	 * buffer. Once the buffer is drained, fillBuffer parses the next chunk, so output is produced
	 * lazily as the reader is consumed.
	 */
	@Override
	public int read() throws java.io.IOException {
		// The first call takes a snapshot of everything written by the constructor.
		if (localBuffer == null) {
			localBuffer = this.output.getBuffer().toString().toCharArray();
		}
		// A drained buffer triggers parsing of the next chunk; any parse failure is logged and
		// reported as an IOException.
		if ((this.output.getBuffer() == null) || (currentIndex >= localBuffer.length)) {
			try {
				fillBuffer();
			} catch (Exception e) {
				logger.log(Level.SEVERE,  e.getMessage());
				throw new IOException("Error filling buffer");
			}
		}
		int chr;
		// When the buffer is still empty after a refill, -1 is returned and the reader reports its
		// end.
		if (currentIndex < localBuffer.length) {
			chr = localBuffer[(int) currentIndex];
			currentIndex++;
			if (currentIndex < localBuffer.length) {
				ready = true;
			} else {
				ready = false;
			}
		} else {
			chr = -1; // signal buffer at end...
		}

		return chr;

	}

	/**
	 * The reset discards output that has already been served, and parsing resumes under the most
	 * recently pushed element.
	 */
	private void fillBuffer() throws Exception {
		this.output.reset();
		currentIndex = 0;
		this.resumeParsing(elements.peek());
		localBuffer = output.getBuffer().toString().toCharArray();
	}

	@Override
	public boolean ready() {
		return ready;
	}

	/**
	 * Reads and discards up to n characters and returns how many were actually skipped, which is
	 * fewer only when the stream ends.
	 */
	@Override
	public long skip(long n) throws IOException {
		long charactersSkipped = 0;
		long i = n;
		while (i > 0) {
			if (read() == -1) {
				break;
			}
			charactersSkipped++;
			i--;
		}
		return charactersSkipped;
	}
	@Override
	public boolean markSupported() {
		return false;
	}
	
	/**
	 * Marking is not supported, matching markSupported returning false.
	 */
	@Override
	public void mark(int readAheadLimit) throws IOException {
		throw new IOException("Method not implemented.");
	}
	@Override
	public void reset() throws IOException {
		throw new IOException("Method not implemented.");
	}

	
}
