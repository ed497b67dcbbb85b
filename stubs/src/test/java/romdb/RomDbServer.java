/*
 * Stand-in for the ROM-database server that the app checks in with (CheckInPrefs.getServerUrl()).
 * It runs only on 127.0.0.1, for the start command and the tests. Its data is romdb/roms.json:
 * developers with their announcements, and ROMs with their versions and mirrors. It answers a
 * check-in POST with the device's ROM, its newer version and, for a subscribed installation, the
 * developer's announcements; it serves each mirror's file, whose bytes it generates from the file
 * name and the ROM's file size, and puts the MD5 of those bytes in the answer.
 */
package romdb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CheckInPrefs;

public class RomDbServer {
	private static final String DATA = "/romdb/roms.json";
	private static final int MAX_DATA = 1024 * 1024;
	private static final int MAX_BODY = 64 * 1024;
	private static final int MAX_FILE_SIZE = 16 * 1024 * 1024;
	private static final int CHUNK = 16 * 1024;
	private static final int THREADS = 8;

	/** Data file name of each ROM text field, and the answer's name for it. */
	private static final String[][] TEXT_FIELDS = {
		{ "title", CheckInPrefs.JSON_TITLE },
		{ "versionName", CheckInPrefs.JSON_VERSION_NAME },
		{ "releaseDate", CheckInPrefs.JSON_RELEASE_DATE },
		{ "changelog", CheckInPrefs.JSON_CHANGELOG },
		{ "developer", CheckInPrefs.JSON_DEVELOPER },
		{ "device", CheckInPrefs.JSON_DEVICE },
		{ "androidVersion", CheckInPrefs.JSON_ANDROID_VERSION },
		{ "ddName", CheckInPrefs.JSON_DD_NAME },
		{ "kernel", CheckInPrefs.JSON_KERNEL },
		{ "baseband", CheckInPrefs.JSON_BASEBAND },
		{ "recovery", CheckInPrefs.JSON_RECOVERY },
		{ "description", CheckInPrefs.JSON_DESCRIPTION } };
	/** Links: a value starting with "/" is a path on this server. */
	private static final String[][] LINK_FIELDS = {
		{ "downloadUrl", CheckInPrefs.JSON_DOWNLOAD_URL },
		{ "forumUrl", CheckInPrefs.JSON_FORUM_URL },
		{ "websiteUrl", CheckInPrefs.JSON_WEBSITE_URL },
		{ "donateUrl", CheckInPrefs.JSON_DONATE_URL },
		{ "sourceUrl", CheckInPrefs.JSON_SOURCE_URL } };
	private static final String[][] INT_FIELDS = {
		{ "versionInt", CheckInPrefs.JSON_VERSION_INT },
		{ "androidApi", CheckInPrefs.JSON_ANDROID_API },
		{ "buildNumber", CheckInPrefs.JSON_BUILD_NUMBER },
		{ "fileSize", CheckInPrefs.JSON_FILE_SIZE } };
	/** Name, url, MD5 and direct flag of mirrors 1 to 4. */
	private static final String[][] MIRROR_FIELDS = {
		{ CheckInPrefs.JSON_MIRROR_1_NAME, CheckInPrefs.JSON_MIRROR_1_URL, CheckInPrefs.JSON_MIRROR_1_MD5, CheckInPrefs.JSON_MIRROR_1_DIRECT },
		{ CheckInPrefs.JSON_MIRROR_2_NAME, CheckInPrefs.JSON_MIRROR_2_URL, CheckInPrefs.JSON_MIRROR_2_MD5, CheckInPrefs.JSON_MIRROR_2_DIRECT },
		{ CheckInPrefs.JSON_MIRROR_3_NAME, CheckInPrefs.JSON_MIRROR_3_URL, CheckInPrefs.JSON_MIRROR_3_MD5, CheckInPrefs.JSON_MIRROR_3_DIRECT },
		{ CheckInPrefs.JSON_MIRROR_4_NAME, CheckInPrefs.JSON_MIRROR_4_URL, CheckInPrefs.JSON_MIRROR_4_MD5, CheckInPrefs.JSON_MIRROR_4_DIRECT } };
	private static final String[] SCREENSHOT_FIELDS = {
		CheckInPrefs.JSON_SCREENSHOT_1, CheckInPrefs.JSON_SCREENSHOT_2, CheckInPrefs.JSON_SCREENSHOT_3,
		CheckInPrefs.JSON_SCREENSHOT_4, CheckInPrefs.JSON_SCREENSHOT_5 };

	private final List<JSONObject> roms = new ArrayList<JSONObject>();
	/** Developer name to announcements, newest first. */
	private final Map<String, List<JSONObject>> announcements = new HashMap<String, List<JSONObject>>();
	/** Mirror file name to its bytes, and to their MD5. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> md5s = new HashMap<String, String>();

	private final Map<String, Boolean> subscriptions = new HashMap<String, Boolean>();
	private Map<String, String> lastCheckIn = Collections.emptyMap();
	private int checkInCount;
	private volatile long chunkDelayMillis;

	private HttpServer server;
	private ExecutorService executor;
	private String base;

	/** Loads romdb/roms.json from the classpath. */
	public RomDbServer() {
		try {
			JSONObject data = new JSONObject(readResource(DATA));
			JSONArray developers = data.getJSONArray("developers");
			for (int i = 0; i < developers.length(); i++) {
				JSONObject developer = developers.getJSONObject(i);
				JSONArray list = developer.getJSONArray("announcements");
				List<JSONObject> sorted = new ArrayList<JSONObject>();
				for (int j = 0; j < list.length(); j++) {
					sorted.add(list.getJSONObject(j));
				}
				// Newest first: announcement ids grow with time
				Collections.sort(sorted, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Integer.compare(b.optInt("id"), a.optInt("id"));
					}
				});
				announcements.put(developer.getString("name"), sorted);
			}
			JSONArray list = data.getJSONArray("roms");
			for (int i = 0; i < list.length(); i++) {
				JSONObject rom = list.getJSONObject(i);
				int size = rom.getInt("fileSize");
				if (size <= 0 || size > MAX_FILE_SIZE) {
					throw new IllegalStateException("fileSize out of range: " + rom.getString("ddName"));
				}
				JSONArray mirrors = rom.getJSONArray("mirrors");
				for (int n = 0; n < mirrors.length() && n < MIRROR_FIELDS.length; n++) {
					String file = mirrors.getJSONObject(n).getString("file");
					if (!file.isEmpty() && !files.containsKey(file)) {
						byte[] bytes = generate(file, size);
						files.put(file, bytes);
						md5s.put(file, md5(bytes));
					}
				}
				roms.add(rom);
			}
			// Every ROM must give every field
			for (JSONObject rom : roms) {
				romJson(rom, "http://127.0.0.1:0");
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + DATA + ": " + e, e);
		} catch (JSONException e) {
			throw new IllegalStateException("Bad data in " + DATA + ": " + e, e);
		}
	}

	public void start() throws IOException {
		start(0);
	}

	/** Listens on 127.0.0.1 only; port 0 takes a free port. */
	public synchronized void start(int port) throws IOException {
		if (server != null) {
			throw new IllegalStateException("already started");
		}
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 0);
		s.createContext("/checkin", exchange -> handle(exchange, "checkin"));
		s.createContext("/files/", exchange -> handle(exchange, "files"));
		s.createContext("/page/", exchange -> handle(exchange, "page"));
		executor = Executors.newFixedThreadPool(THREADS, r -> {
			Thread t = new Thread(r, "RomDbServer");
			t.setDaemon(true);
			return t;
		});
		s.setExecutor(executor);
		s.start();
		server = s;
		base = "http://127.0.0.1:" + s.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server == null) {
			return;
		}
		server.stop(0);
		executor.shutdownNow();
		server = null;
		executor = null;
		base = null;
	}

	public String checkInUrl() {
		return base() + "/checkin";
	}

	public String fileUrl(String name) {
		return base() + "/files/" + name;
	}

	/** Whether the installation's last check-in that gave a Subscribed field said "1". */
	public synchronized boolean isSubscribed(String installationId) {
		Boolean subscribed = subscriptions.get(installationId);
		return subscribed != null && subscribed;
	}

	/** Every field of the last check-in POST (the last value of a repeated field). */
	public synchronized Map<String, String> lastCheckIn() {
		return lastCheckIn;
	}

	public synchronized int checkInCount() {
		return checkInCount;
	}

	/** Pause between the 16 KiB chunks of a served file. */
	public void setChunkDelayMillis(long millis) {
		chunkDelayMillis = millis;
	}

	private synchronized String base() {
		if (base == null) {
			throw new IllegalStateException("not started");
		}
		return base;
	}

	private void handle(HttpExchange exchange, String context) {
		try {
			String path = exchange.getRequestURI().getPath();
			if (context.equals("checkin") && path.equals("/checkin")) {
				if (!"POST".equals(exchange.getRequestMethod())) {
					send(exchange, 405, "text/plain", "POST only");
				} else {
					checkIn(exchange);
				}
			} else if (!"GET".equals(exchange.getRequestMethod())) {
				send(exchange, 405, "text/plain", "GET only");
			} else if (context.equals("files")) {
				serveFile(exchange, path.substring("/files/".length()));
			} else if (context.equals("page")) {
				servePage(exchange, path.substring("/page/".length()));
			} else {
				send(exchange, 404, "text/plain", "Not found");
			}
		} catch (Exception e) {
			// Mostly a client that went away mid-answer; the server carries on
			try {
				send(exchange, 500, "text/plain", "Server error");
			} catch (Exception ignored) {
				// headers already sent or connection gone
			}
		} finally {
			exchange.close();
		}
	}

	private void checkIn(HttpExchange exchange) throws IOException, JSONException {
		byte[] body = readBounded(exchange.getRequestBody(), MAX_BODY);
		if (body == null) {
			send(exchange, 413, "text/plain", "Too large");
			return;
		}
		Map<String, String> form;
		try {
			form = parseForm(body, formCharset(exchange.getRequestHeaders().getFirst("Content-Type")));
		} catch (IllegalArgumentException e) {
			send(exchange, 400, "text/plain", "Bad form");
			return;
		}
		boolean subscribed;
		synchronized (this) {
			String id = form.get("InstallationId");
			String flag = form.get("Subscribed");
			if (id != null && flag != null) {
				subscriptions.put(id, "1".equals(flag));
			}
			subscribed = id != null ? isSubscribed(id) : "1".equals(flag);
			lastCheckIn = Collections.unmodifiableMap(form);
			checkInCount++;
		}
		JSONObject answer = new JSONObject();
		JSONObject current = findRom(form.get("DdName"), form.get("Device"));
		if (current == null) {
			answer.put(CheckInPrefs.JSON_ERROR, "Unknown ROM");
		} else {
			String base = base();
			answer.put(CheckInPrefs.JSON_CURRENT_ROM, romJson(current, base));
			JSONObject upgrade = findUpgrade(current);
			if (upgrade != null) {
				answer.put(CheckInPrefs.JSON_UPGRADE_ROM, romJson(upgrade, base));
			}
			if (subscribed) {
				answer.put(CheckInPrefs.JSON_ANNOUNCEMENTS, announcementsJson(current.getString("developer")));
			}
		}
		send(exchange, 200, "application/json; charset=utf-8", asciiOnly(answer.toString()));
	}

	private JSONObject findRom(String ddName, String device) throws JSONException {
		for (JSONObject rom : roms) {
			if (rom.getString("ddName").equals(ddName)
					&& (device == null || device.isEmpty() || rom.getString("device").equals(device))) {
				return rom;
			}
		}
		return null;
	}

	/** The highest version of the same title for the same device, if newer than current. */
	private JSONObject findUpgrade(JSONObject current) throws JSONException {
		JSONObject best = null;
		int bestVersion = current.getInt("versionInt");
		for (JSONObject rom : roms) {
			if (rom.getString("title").equals(current.getString("title"))
					&& rom.getString("device").equals(current.getString("device"))
					&& rom.getInt("versionInt") > bestVersion) {
				best = rom;
				bestVersion = rom.getInt("versionInt");
			}
		}
		return best;
	}

	private JSONObject romJson(JSONObject rom, String base) throws JSONException {
		JSONObject json = new JSONObject();
		for (String[] field : TEXT_FIELDS) {
			json.put(field[1], rom.getString(field[0]));
		}
		for (String[] field : LINK_FIELDS) {
			json.put(field[1], link(rom.getString(field[0]), base));
		}
		for (String[] field : INT_FIELDS) {
			json.put(field[1], rom.getInt(field[0]));
		}
		// The ROM's own MD5 is that of its first mirror with a file
		String romMd5 = "";
		JSONArray mirrors = rom.getJSONArray("mirrors");
		for (int n = 0; n < MIRROR_FIELDS.length; n++) {
			JSONObject mirror = n < mirrors.length() ? mirrors.getJSONObject(n) : null;
			String file = mirror == null ? "" : mirror.getString("file");
			boolean direct = mirror != null && "1".equals(mirror.getString("direct"));
			String url;
			if (direct) {
				url = file.isEmpty() ? "" : base + "/files/" + file;
			} else {
				url = mirror == null ? "" : link(mirror.optString("url", ""), base);
			}
			String md5 = file.isEmpty() ? "" : md5s.get(file);
			if (romMd5.isEmpty()) {
				romMd5 = md5;
			}
			json.put(MIRROR_FIELDS[n][0], file);
			json.put(MIRROR_FIELDS[n][1], url);
			json.put(MIRROR_FIELDS[n][2], md5);
			json.put(MIRROR_FIELDS[n][3], direct ? "1" : "0");
		}
		json.put(CheckInPrefs.JSON_MD5, romMd5);
		JSONArray screenshots = rom.getJSONArray("screenshots");
		for (int n = 0; n < SCREENSHOT_FIELDS.length; n++) {
			json.put(SCREENSHOT_FIELDS[n], link(n < screenshots.length() ? screenshots.getString(n) : "", base));
		}
		return json;
	}

	private JSONArray announcementsJson(String developer) throws JSONException {
		JSONArray array = new JSONArray();
		List<JSONObject> list = announcements.get(developer);
		if (list != null) {
			for (JSONObject a : list) {
				JSONObject json = new JSONObject();
				json.put(CheckInPrefs.JSON_ANNOUNCEMENT_ID, a.getInt("id"));
				json.put(CheckInPrefs.JSON_ANNOUNCEMENT_FROM, a.getString("from"));
				json.put(CheckInPrefs.JSON_ANNOUNCEMENT_TEXT, a.getString("text"));
				json.put(CheckInPrefs.JSON_ANNOUNCEMENT_DATE, a.getString("date"));
				array.put(json);
			}
		}
		return array;
	}

	/** Streams the file in chunks, pausing between them; a client that leaves ends it. */
	private void serveFile(HttpExchange exchange, String name) throws IOException {
		byte[] bytes = files.get(name);
		if (bytes == null) {
			send(exchange, 404, "text/plain", "No such file");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		try {
			for (int offset = 0; offset < bytes.length; offset += CHUNK) {
				long delay = chunkDelayMillis;
				if (offset > 0 && delay > 0) {
					Thread.sleep(delay);
				}
				out.write(bytes, offset, Math.min(CHUNK, bytes.length - offset));
				out.flush();
			}
		} catch (InterruptedException e) {
			// stop() while streaming
			Thread.currentThread().interrupt();
		} finally {
			out.close();
		}
	}

	/** A ROM's web page, by dd name: what a browser mirror opens. */
	private void servePage(HttpExchange exchange, String ddName) throws IOException, JSONException {
		JSONObject rom = findRom(ddName, null);
		if (rom == null) {
			send(exchange, 404, "text/plain", "No such ROM");
			return;
		}
		StringBuilder html = new StringBuilder();
		html.append("<html><head><title>").append(html(rom.getString("title"))).append("</title></head><body>\n");
		html.append("<h1>").append(html(rom.getString("title") + " " + rom.getString("versionName"))).append("</h1>\n");
		html.append("<p>").append(html(rom.getString("releaseDate") + " by " + rom.getString("developer"))).append("</p>\n");
		html.append("<p>").append(html(rom.getString("description"))).append("</p>\n");
		JSONArray mirrors = rom.getJSONArray("mirrors");
		List<String> listed = new ArrayList<String>();
		for (int n = 0; n < mirrors.length() && n < MIRROR_FIELDS.length; n++) {
			String file = mirrors.getJSONObject(n).getString("file");
			if (!file.isEmpty() && !listed.contains(file)) {
				listed.add(file);
				html.append("<p><a href=\"/files/").append(html(file)).append("\">").append(html(file))
						.append("</a> MD5 ").append(md5s.get(file)).append("</p>\n");
			}
		}
		html.append("</body></html>\n");
		send(exchange, 200, "text/html; charset=utf-8", asciiOnly(html.toString()));
	}

	private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	private static String link(String value, String base) {
		return value.startsWith("/") ? base + value : value;
	}

	/** Escapes non-ASCII characters, so the text reads the same in any ASCII-based charset. */
	private static String asciiOnly(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x80) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The app's form entity uses ISO-8859-1 unless the Content-Type names a charset. */
	private static Charset formCharset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				String p = part.trim();
				if (p.toLowerCase().startsWith("charset=")) {
					try {
						return Charset.forName(p.substring("charset=".length()).replace("\"", "").trim());
					} catch (IllegalArgumentException e) {
						break;
					}
				}
			}
		}
		return StandardCharsets.ISO_8859_1;
	}

	private static Map<String, String> parseForm(byte[] body, Charset charset) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, charset.name()), URLDecoder.decode(value, charset.name()));
		}
		return form;
	}

	/** Reads at most max bytes; null when there are more. */
	private static byte[] readBounded(InputStream in, int max) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		try {
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				if (out.size() > max) {
					return null;
				}
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static String readResource(String name) throws IOException {
		InputStream in = RomDbServer.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("not on the classpath");
		}
		byte[] bytes = readBounded(in, MAX_DATA);
		if (bytes == null) {
			throw new IOException("larger than " + MAX_DATA + " bytes");
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** A deterministic byte pattern seeded by the file name. */
	private static byte[] generate(String name, int size) {
		byte[] bytes = new byte[size];
		int x = name.hashCode();
		for (int i = 0; i < size; i++) {
			x = x * 1103515245 + 12345;
			bytes[i] = (byte) (x >>> 16);
		}
		return bytes;
	}

	private static String md5(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
