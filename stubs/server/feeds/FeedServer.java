package feeds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the station's web servers, which can't be had here. The app reaches it as the
 * JVM's HTTP proxy, so each request carries its whole URL and the app's own addresses stay as they
 * are. It answers from a folder of content:
 * - GET http://host/path: the file folder/host/path, the query ignored;
 * - a .php GET with latitude and longitude: the item of stations.xml, beside it, nearest to them;
 * - an XML file whose prolog declares TIS-620 (kept in UTF-8): sent encoded in TIS-620;
 * - a multipart/form-data POST: each part kept in a new folder under folder/reports/, then 200;
 * - anything else: 404.
 */
public class FeedServer implements HttpHandler {
	private static final Pattern TIS_620 = Pattern.compile("^<\\?xml[^>]*encoding=\"TIS-620\"");

	private final File folder;
	private final HttpServer server;

	public FeedServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Points every plain HTTP connection of this JVM at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = null;
		String type = "application/octet-stream";
		try {
			URI uri = exchange.getRequestURI();
			File file = new File(folder, uri.getHost() + uri.getPath());
			String query = uri.getQuery() == null ? "" : uri.getQuery();
			if (exchange.getRequestMethod().equals("POST")) {
				body = storeReport(exchange).getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			} else if (file.getName().endsWith(".php") && query.contains("latitude=")) {
				body = nearestStation(new File(file.getParentFile(), "stations.xml"),
						Double.parseDouble(parameter(query, "latitude")),
						Double.parseDouble(parameter(query, "longitude")));
				type = "text/xml";
			} else if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
				type = contentType(file.getName());
				String text = new String(body, StandardCharsets.UTF_8);
				if (TIS_620.matcher(text).find()) {
					body = text.getBytes("TIS-620");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private static String parameter(String query, String name) {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		throw new IllegalArgumentException("no " + name + " in " + query);
	}

	private static String contentType(String name) {
		String extension = name.substring(name.lastIndexOf('.') + 1);
		switch (extension) {
		case "xml":
		case "rss":
		case "php":
			return "text/xml";
		case "png":
			return "image/png";
		default:
			return "application/octet-stream";
		}
	}

	// The station item whose latitude and longitude lie nearest the point, in a feed of its own.
	private static byte[] nearestStation(File stations, double latitude, double longitude) throws Exception {
		NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stations)
				.getElementsByTagName("item");
		Element nearest = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			double dLat = Double.parseDouble(text(item, "latitude")) - latitude;
			double dLon = Double.parseDouble(text(item, "longitude")) - longitude;
			double distance = dLat * dLat + dLon * dLon;
			if (distance < best) {
				best = distance;
				nearest = item;
			}
		}
		StringWriter xml = new StringWriter();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.transform(new DOMSource(nearest), new StreamResult(xml));
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss><channel>" + xml + "</channel></rss>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String text(Element item, String tag) {
		return item.getElementsByTagName(tag).item(0).getTextContent();
	}

	// Keeps each part of the form in reports/N/: a field under its name, the file under its file name.
	private synchronized String storeReport(HttpExchange exchange) throws IOException {
		Matcher boundary = Pattern.compile("boundary=(.+)$")
				.matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (!boundary.find()) {
			throw new IOException("not multipart/form-data");
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		File reports = new File(folder, "reports");
		reports.mkdirs();
		File report = new File(reports, String.valueOf(reports.list().length + 1));
		report.mkdir();
		// The body begins with the delimiter less its CRLF; each part ends where the next delimiter begins.
		int start = delimiter.length - 2;
		while (body[start] != '-') {
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int end = indexOf(body, delimiter, headersEnd + 4);
			Matcher name = Pattern.compile("; (file)?name=\"([^\"]*)\"").matcher(headers);
			String partName = null;
			while (name.find()) {
				partName = new File(name.group(2)).getName();
			}
			Files.write(new File(report, partName).toPath(), Arrays.copyOfRange(body, headersEnd + 4, end));
			start = end + delimiter.length;
		}
		return "report " + report.getName() + " received";
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) throws IOException {
		for (int i = from; i <= data.length - pattern.length; i++) {
			if (Arrays.equals(data, i, i + pattern.length, pattern, 0, pattern.length)) {
				return i;
			}
		}
		throw new IOException("malformed multipart body");
	}
}
