// Part of the stand-in replacement for the app's backend server (which can't be had).
package com.ralvador.dream.server;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed request. The body is read as UTF-8 whatever the Content-Type says.
 * JSON bodies land in {@link #body()}; multipart/form-data and url-encoded bodies give
 * text fields ({@link #field}) and file parts ({@link #files()}), and the JSON of their
 * {@code data} field is {@link #body()} too (without a {@code data} field, body() holds the
 * text fields). Query-string parameters count as text fields as well.
 */
public class Request {

	/** One uploaded file of a multipart body. */
	public static class FilePart {
		private final String name;
		private final String filename;
		private final String contentType;
		private final byte[] bytes;

		public FilePart(String name, String filename, String contentType, byte[] bytes) {
			this.name = name;
			this.filename = filename;
			this.contentType = contentType;
			this.bytes = bytes;
		}

		/** The form field name (the app uses the MD5 of the picture). */
		public String name() {
			return name;
		}

		/** The file name the client gave, "" when none. */
		public String filename() {
			return filename;
		}

		/** The part's own Content-Type, "" when none. */
		public String contentType() {
			return contentType;
		}

		public byte[] bytes() {
			return bytes;
		}

		/** The file name's extension in lower case ("jpg" when it has none). */
		public String extension() {
			int dot = filename.lastIndexOf('.');
			if (dot < 0 || dot == filename.length() - 1) {
				return "jpg";
			}
			return filename.substring(dot + 1).toLowerCase(Locale.ROOT);
		}
	}

	private final String method;
	private final String path;
	private final String contentType;
	private final byte[] raw;
	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private final List<FilePart> files = new ArrayList<FilePart>();
	private JSONObject body = null;

	/**
	 * Parses a request. Throws when the body is neither empty, JSON, multipart nor url-encoded.
	 */
	public Request(String method, String path, String query, String contentType, byte[] raw) throws JSONException {
		this.method = method == null ? "" : method;
		this.path = path == null ? "" : path;
		this.contentType = contentType == null ? "" : contentType;
		this.raw = raw == null ? new byte[0] : raw;
		if (query != null && !query.isEmpty()) {
			parseUrlEncoded(query);
		}
		parseBody();
	}

	/** "GET" or "POST" (or whatever the client sent). */
	public String method() {
		return method;
	}

	/** The request path without query, e.g. "/userLogin". */
	public String path() {
		return path;
	}

	/** The Content-Type header, "" when none. */
	public String contentType() {
		return contentType;
	}

	/** The raw body bytes. */
	public byte[] raw() {
		return raw;
	}

	/** The JSON body (or the {@code data} field's JSON); an empty object when there is none. */
	public JSONObject body() {
		return body;
	}

	/** A text field of a form body or the query string, null when absent. */
	public String field(String name) {
		return fields.get(name);
	}

	/** All text fields, in arrival order. */
	public Map<String, String> fields() {
		return Collections.unmodifiableMap(fields);
	}

	/** The file parts, in arrival order. */
	public List<FilePart> files() {
		return Collections.unmodifiableList(files);
	}

	/**
	 * A value by key: the JSON body's value as text if present, else the text field,
	 * else "". Never null.
	 */
	public String param(String key) {
		if (body.has(key) && !body.isNull(key)) {
			return body.optString(key, "");
		}
		String f = fields.get(key);
		return f == null ? "" : f;
	}

	private void parseBody() throws JSONException {
		String ct = contentType.toLowerCase(Locale.ROOT);
		if (ct.contains("multipart/")) {
			parseMultipart();
		} else {
			String text = utf8(raw).trim();
			if (text.startsWith("\uFEFF")) {
				text = text.substring(1).trim();
			}
			if (text.isEmpty()) {
				// no body
			} else if (text.startsWith("{")) {
				body = new JSONObject(text);
			} else if (ct.contains("x-www-form-urlencoded") || (!ct.contains("json") && text.contains("="))) {
				parseUrlEncoded(text);
			} else {
				body = new JSONObject(text);
			}
		}
		if (body == null) {
			String data = fields.get("data");
			if (data != null && data.trim().startsWith("{")) {
				body = new JSONObject(data.trim());
			} else {
				body = new JSONObject();
				for (Map.Entry<String, String> e : fields.entrySet()) {
					body.put(e.getKey(), e.getValue());
				}
			}
		}
	}

	private void parseUrlEncoded(String text) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** A small multipart/form-data parser: parts separated by "--boundary" lines. */
	private void parseMultipart() {
		String boundary = headerParam(contentType, "boundary");
		if (boundary == null || boundary.isEmpty()) {
			// take it from the body's first line, which must be "--boundary"
			int eol = indexOf(raw, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
			if (eol > 2 && raw[0] == '-' && raw[1] == '-') {
				boundary = new String(raw, 2, eol - 2, StandardCharsets.ISO_8859_1);
			} else {
				throw new IllegalArgumentException("multipart body without boundary");
			}
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf = "\r\n".getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(raw, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			// "--boundary--" ends the body
			if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
				break;
			}
			// skip the rest of the delimiter line
			int lineEnd = indexOf(raw, crlf, start);
			if (lineEnd < 0) {
				break;
			}
			int partStart = lineEnd + 2;
			int next = indexOf(raw, delim, partStart);
			if (next < 0) {
				break;
			}
			// the part's content ends with the CRLF before the next delimiter
			int partEnd = next;
			if (partEnd >= 2 && raw[partEnd - 2] == '\r' && raw[partEnd - 1] == '\n') {
				partEnd -= 2;
			}
			readPart(partStart, Math.max(partStart, partEnd), headEnd);
			pos = next;
		}
	}

	private void readPart(int from, int to, byte[] headEnd) {
		int sep = indexOf(raw, headEnd, from);
		String headers;
		int contentStart;
		if (sep < 0 || sep > to) {
			// headers only, empty content
			headers = utf8(java.util.Arrays.copyOfRange(raw, from, to));
			contentStart = to;
		} else {
			headers = utf8(java.util.Arrays.copyOfRange(raw, from, sep));
			contentStart = sep + headEnd.length;
		}
		String disposition = "";
		String partType = "";
		for (String line : headers.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
			String value = line.substring(colon + 1).trim();
			if (name.equals("content-disposition")) {
				disposition = value;
			} else if (name.equals("content-type")) {
				partType = value;
			}
		}
		String name = headerParam(disposition, "name");
		String filename = headerParam(disposition, "filename");
		byte[] content = java.util.Arrays.copyOfRange(raw, contentStart, Math.max(contentStart, to));
		if (name == null) {
			return;
		}
		if (filename != null) {
			files.add(new FilePart(name, filename, partType, content));
		} else {
			fields.put(name, utf8(content));
		}
	}

	/** A parameter of a header value, e.g. boundary of "multipart/form-data; boundary=xyz". */
	static String headerParam(String header, String param) {
		if (header == null) {
			return null;
		}
		for (String piece : header.split(";")) {
			String p = piece.trim();
			int eq = p.indexOf('=');
			if (eq < 0 || !p.substring(0, eq).trim().equalsIgnoreCase(param)) {
				continue;
			}
			String v = p.substring(eq + 1).trim();
			if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
				v = v.substring(1, v.length() - 1);
			}
			return v;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String utf8(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** Reads a stream fully. */
	static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
