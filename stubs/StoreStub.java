/*
 * Stand-in for the bookstore's web service (POST /ota, the request XML that
 * com.alnenex.common.util.HttpRequests writes, answered in the XML that
 * com.alnenex.common.service.book.shelf.BookshelfResponseParser reads) and for its cover image
 * server (GET /covers/...). It binds to 127.0.0.1 only.
 *
 * Run:   java stubs/StoreStub.java DATA_DIR [PORT]     (PORT 0 or absent: a free port)
 * Tests: StoreStub.start(dataDir, 0) returns the running server; stop it with stop(0).
 * Point the app at it with the system properties it prints:
 *   ereader.store.url=http://127.0.0.1:PORT/ota   ereader.cover.url=http://127.0.0.1:PORT/covers/
 *
 * DATA_DIR holds:
 *   accounts.properties   user=password, one account a line
 *   books/USER.txt        the user's bookshelf: '#' comments, then a header line naming the
 *                         '|'-separated columns, then one book a line, e.g.
 *                           offer|item|title|author|isbn|filename|smallcover|largecover
 *                           OF-1|IT-1|A Title|An Author|123|a_title.pdb|s/a_title.png|l/a_title.png
 *                         Every column goes into the book's element under its header name; the
 *                         stub adds "filesize" (the length of files/FILENAME). "offer" and
 *                         "filename" are required; the app also reads "unlockname" and
 *                         "unlockcard". Cover columns are paths under covers/.
 *   pending/USER.txt      item ids of the user's purchases not yet downloaded, one a line;
 *                         clear-pending removes the line from the file
 *   files/FILENAME        the book files served by download
 *   covers/...            the cover images served under /covers/
 *
 * Every answer is computed from the request and these files; nothing is canned.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class StoreStub {

	private static final String ACCOUNTS_FILE = "accounts.properties";
	private static final String BOOKS_DIR = "books";
	private static final String PENDING_DIR = "pending";
	private static final String FILES_DIR = "files";
	private static final String COVERS_DIR = "covers";
	private static final String COVERS_PATH = "/covers/";
	private static final String OTA_PATH = "/ota";

	private final File dataDir;

	private StoreStub(File dataDir) {
		this.dataDir = dataDir;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1 || args.length > 2) {
			System.err.println("usage: java stubs/StoreStub.java DATA_DIR [PORT]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		HttpServer server = start(new File(args[0]), port);
		int boundPort = server.getAddress().getPort();
		System.out.println("Store stand-in serving " + new File(args[0]).getAbsolutePath());
		System.out.println("ereader.store.url=http://127.0.0.1:" + boundPort + OTA_PATH);
		System.out.println("ereader.cover.url=http://127.0.0.1:" + boundPort + COVERS_PATH);
	}

	/**
	 * Starts the stand-in on 127.0.0.1; port 0 takes a free port (read it from
	 * getAddress().getPort()).
	 */
	public static HttpServer start(File dataDir, int port) throws IOException {
		if (!dataDir.isDirectory()) {
			throw new IOException("No data folder " + dataDir);
		}
		final StoreStub stub = new StoreStub(dataDir);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(OTA_PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				stub.handleOta(exchange);
			}
		});
		server.createContext(COVERS_PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				stub.handleCover(exchange);
			}
		});
		server.start();
		return server;
	}

	// ---- /ota

	private void handleOta(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				sendXml(exchange, 405, errorXml("Only POST is accepted"));
				return;
			}
			Map<String, String> request;
			try {
				request = parseRequest(readAll(exchange.getRequestBody()));
			} catch (Exception e) {
				sendXml(exchange, 400, errorXml("Unreadable request: " + e.getMessage()));
				return;
			}
			String action = value(request, "action");
			String user = value(request, "user");
			log(action + " for " + user);
			synchronized (this) {
				String expected = loadAccounts().getProperty(user);
				boolean download = "download".equals(action);
				if (user.length() == 0 || expected == null || !expected.equals(value(request, "password"))) {
					sendXml(exchange, download ? 401 : 200, errorXml("Invalid username or password"));
					return;
				}
				if ("bookshelf".equals(action)) {
					List<Map<String, String>> books = loadBooks(user);
					sendXml(exchange, 200, pageXml(books, request));
				} else if ("pending".equals(action)) {
					sendXml(exchange, 200, pageXml(pendingBooks(user), request));
				} else if ("clear-pending".equals(action)) {
					clearPending(exchange, user, value(request, "item"));
				} else if (download) {
					download(exchange, user, request);
				} else {
					sendXml(exchange, 200, errorXml("Unknown action '" + action + "'"));
				}
			}
		} catch (IOException | RuntimeException e) {
			log("error: " + e);
			sendXml(exchange, 500, errorXml("Store error: " + e.getMessage()));
		} finally {
			exchange.close();
		}
	}

	/**
	 * The user's books whose item ids are listed in the pending file.
	 */
	private List<Map<String, String>> pendingBooks(String user) throws IOException {
		List<String> pendingItems = readLines(pendingFile(user));
		List<Map<String, String>> pending = new ArrayList<Map<String, String>>();
		for (Map<String, String> book : loadBooks(user)) {
			if (pendingItems.contains(value(book, "item"))) {
				pending.add(book);
			}
		}
		return pending;
	}

	private void clearPending(HttpExchange exchange, String user, String itemId) throws IOException {
		File file = pendingFile(user);
		List<String> pendingItems = readLines(file);
		if (!pendingItems.remove(itemId)) {
			sendXml(exchange, 200, errorXml("Item " + itemId + " is not pending"));
			return;
		}
		StringBuilder rest = new StringBuilder();
		for (String item : pendingItems) {
			rest.append(item).append('\n');
		}
		Files.write(file.toPath(), rest.toString().getBytes(StandardCharsets.UTF_8));
		sendXml(exchange, 200, responseXml("ok", "Cleared pending item " + itemId, 0, pendingItems.size(),
				new ArrayList<Map<String, String>>()));
	}

	private void download(HttpExchange exchange, String user, Map<String, String> request) throws IOException {
		String offerId = value(request, "offer");
		Map<String, String> found = null;
		for (Map<String, String> book : loadBooks(user)) {
			if (offerId.equals(value(book, "offer"))) {
				found = book;
			}
		}
		if (found == null) {
			sendXml(exchange, 404, errorXml("Offer " + offerId + " is not on the bookshelf of " + user));
			return;
		}
		File file = new File(new File(dataDir, FILES_DIR), value(found, "filename"));
		if (!file.isFile()) {
			sendXml(exchange, 404, errorXml("The file of offer " + offerId + " is missing"));
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		sendBytes(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	// ---- /covers/

	private void handleCover(HttpExchange exchange) throws IOException {
		try {
			String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(COVERS_PATH.length()), "UTF-8");
			File coversDir = new File(dataDir, COVERS_DIR).getCanonicalFile();
			File file = new File(coversDir, path).getCanonicalFile();
			log("cover " + path);
			if (!"GET".equals(exchange.getRequestMethod()) || !file.getPath().startsWith(coversDir.getPath() + File.separator)
					|| !file.isFile()) {
				sendBytes(exchange, 404, ("No cover " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String name = file.getName().toLowerCase();
			String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
			exchange.getResponseHeaders().set("Content-Type", type);
			sendBytes(exchange, 200, Files.readAllBytes(file.toPath()));
		} finally {
			exchange.close();
		}
	}

	// ---- data

	private Properties loadAccounts() throws IOException {
		Properties accounts = new Properties();
		File file = new File(dataDir, ACCOUNTS_FILE);
		if (file.isFile()) {
			InputStream in = new FileInputStream(file);
			try {
				accounts.load(in);
			} finally {
				in.close();
			}
		}
		return accounts;
	}

	/**
	 * The user's bookshelf in file order, each book its columns by header name plus "filesize".
	 */
	private List<Map<String, String>> loadBooks(String user) throws IOException {
		List<Map<String, String>> books = new ArrayList<Map<String, String>>();
		String[] header = null;
		for (String line : readLines(userFile(BOOKS_DIR, user))) {
			if (line.startsWith("#")) {
				continue;
			}
			String[] columns = line.split("\\|", -1);
			if (header == null) {
				header = columns;
				continue;
			}
			Map<String, String> book = new LinkedHashMap<String, String>();
			for (int i = 0; i < header.length; i++) {
				book.put(header[i].trim(), i < columns.length ? columns[i].trim() : "");
			}
			File file = new File(new File(dataDir, FILES_DIR), value(book, "filename"));
			book.put("filesize", String.valueOf(file.isFile() ? file.length() : 0));
			books.add(book);
		}
		return books;
	}

	private File pendingFile(String user) {
		return userFile(PENDING_DIR, user);
	}

	private File userFile(String dir, String user) {
		if (user.indexOf('/') != -1 || user.indexOf('\\') != -1 || user.startsWith(".")) {
			throw new IllegalArgumentException("Bad user name " + user);
		}
		return new File(new File(dataDir, dir), user + ".txt");
	}

	/**
	 * The file's non-blank lines, trimmed; none when the file is absent.
	 */
	private static List<String> readLines(File file) throws IOException {
		List<String> lines = new ArrayList<String>();
		if (file.isFile()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().length() > 0) {
					lines.add(line.trim());
				}
			}
		}
		return lines;
	}

	// ---- XML

	/**
	 * The request's child elements by name, their text as the value.
	 */
	private static Map<String, String> parseRequest(byte[] body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Fatal errors still throw; nothing is printed.
		builder.setErrorHandler(new DefaultHandler());
		Document document = builder.parse(new ByteArrayInputStream(body));
		Element root = document.getDocumentElement();
		if (!"request".equals(root.getTagName())) {
			throw new IllegalArgumentException("root element is <" + root.getTagName() + ">, not <request>");
		}
		Map<String, String> values = new HashMap<String, String>();
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				values.put(node.getNodeName(), node.getTextContent().trim());
			}
		}
		return values;
	}

	/**
	 * The page of books that the request's start and size select.
	 */
	private static String pageXml(List<Map<String, String>> books, Map<String, String> request) {
		int start = Math.max(0, intValue(request, "start", 0));
		int size = Math.max(0, intValue(request, "size", books.size()));
		int from = Math.min(start, books.size());
		int to = (int) Math.min((long) from + size, books.size());
		List<Map<String, String>> page = books.subList(from, to);
		return responseXml("ok", page.size() + " of " + books.size() + " books", from, books.size(), page);
	}

	private static String errorXml(String message) {
		return responseXml("error", message, 0, 0, new ArrayList<Map<String, String>>());
	}

	private static String responseXml(String type, String message, int first, int total, List<Map<String, String>> books) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>");
		element(xml, "type", type);
		element(xml, "message", message);
		element(xml, "first", String.valueOf(first));
		element(xml, "total", String.valueOf(total));
		element(xml, "size", String.valueOf(books.size()));
		for (Map<String, String> book : books) {
			xml.append("\n<book>");
			for (Map.Entry<String, String> field : book.entrySet()) {
				element(xml, field.getKey(), field.getValue());
			}
			xml.append("</book>");
		}
		return xml.append("\n</response>\n").toString();
	}

	/**
	 * Appends an element; markup characters and everything outside ASCII become character
	 * references, so the reply is plain ASCII.
	 */
	private static void element(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '<') {
				xml.append("&lt;");
			} else if (c == '>') {
				xml.append("&gt;");
			} else if (c == '&') {
				xml.append("&amp;");
			} else if (c == '"') {
				xml.append("&quot;");
			} else if (c < 0x20 || c > 0x7e) {
				int codePoint = text.codePointAt(i);
				xml.append("&#").append(codePoint).append(';');
				i += Character.charCount(codePoint) - 1;
			} else {
				xml.append(c);
			}
		}
		xml.append("</").append(name).append('>');
	}

	private static String value(Map<String, String> values, String name) {
		String value = values.get(name);
		return value == null ? "" : value;
	}

	private static int intValue(Map<String, String> values, String name, int defaultValue) {
		try {
			return Integer.parseInt(value(values, name));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	// ---- HTTP

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static void sendXml(HttpExchange exchange, int status, String xml) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		sendBytes(exchange, status, xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendBytes(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void log(String line) {
		System.out.println("[store] " + line);
	}
}
