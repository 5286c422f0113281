package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * The one stand-in for every server the app calls. The app reaches it at server_url with the old host as the
 * first path segment; it answers from a site's data (a JSON file it loads and writes back) and from what was sent.
 * On the same port number it answers network-time (SNTP) queries over UDP with its clock, shifted by the data's
 * "clockOffsetSeconds".
 */
public class StandInServer {

	private final File dataFile;
	private final JsonObject data;
	private final HttpServer http;
	private final DatagramSocket ntp;
	private final Map<String, String> tokens = new HashMap<>();	// issued token -> kind (long, short, id)
	private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

	public StandInServer(int port, File dataFile) throws IOException {
		this.dataFile = dataFile;
		data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		ntp = new DatagramSocket(new InetSocketAddress("localhost", http.getAddress().getPort()));
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e));
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
	}

	public StandInServer start() {
		http.start();
		Thread time = new Thread(this::answerTimeQueries, "stand-in sntp");
		time.setDaemon(true);
		time.start();
		return this;
	}

	public void stop() {
		http.stop(0);
		ntp.close();
	}

	private void answerTimeQueries() {
		byte[] buffer = new byte[48];
		while (!ntp.isClosed()) {
			try {
				DatagramPacket query = new DatagramPacket(buffer, buffer.length);
				ntp.receive(query);
				long seconds = System.currentTimeMillis() / 1000 + 2208988800L;
				synchronized (this) {
					if (data.has("clockOffsetSeconds")) seconds += data.get("clockOffsetSeconds").getAsLong();
				}
				buffer[0] = 0x1C;	// version 3, server mode
				for (int i = 0; i < 4; i++) buffer[40 + i] = (byte) (seconds >> (24 - 8 * i));
				ntp.send(new DatagramPacket(buffer, buffer.length, query.getSocketAddress()));
			} catch (IOException closed) {
				return;
			}
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The site's data, live: changes are seen by the next call. */
	public synchronized JsonObject data() {
		return data;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File file = new File(args.length > 1 ? args[1] : "stubs/server/site.json");
		new StandInServer(port, file).start();
		System.out.println("stand-in server on http://localhost:" + port + "/ with " + file);
	}

	private synchronized void save() throws IOException {
		Files.write(dataFile.toPath(), gson.toJson(data).getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void handle(HttpExchange ex) throws Exception {
		String[] seg = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
		String host = seg[0], rest = ex.getRequestURI().getPath().replaceAll("^/+[^/]*/?", "").replaceAll("/+$", "");
		Map<String, String> query = params(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String method = ex.getRequestMethod();
		JsonObject user = data.getAsJsonObject("user");
		switch (host) {
			case "api":
			case "api.site.example": {
				String path = rest.replaceAll("^(test/)?[^/]+/?", "");
				boolean authorized = isToken(ex, "short");
				String device = String.valueOf(ex.getRequestHeaders().getFirst("X-Device-Id"));
				JsonObject devices = obj(data, "devices"), dev = obj(devices, device);
				if (method.equals("POST")) {
					JsonElement sent = body.length == 0 ? null : new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
					if (path.equals("user/pushsettings") || path.equals("mychaynspush")) {
						if (!authorized) { send(ex, 401, "text/plain", "unauthorized"); return; }
						user.add(path.equals("mychaynspush") ? "myChaynsPush" : "pushSettings", sent);
					} else if (path.equals("device/pushsettings")) {
						dev.add("pushSettings", sent);
					} else if (path.equals("device/token")) {
						dev.add("token", sent.getAsJsonObject().get("token"));
					} else { send(ex, 404, "text/plain", "unknown"); return; }
					save();
					send(ex, 201, "application/json", "{\"success\":true}");
					return;
				}
				JsonElement answer;
				if (path.equals("tapps")) answer = data.get("tapps");
				else if (path.startsWith("tapps/")) answer = findTapp(data.getAsJsonArray("tapps"), Integer.parseInt(path.substring(6)));
				else if (path.equals("suffixes")) answer = data.get("suffixes");
				else if (path.startsWith("suffixes/")) answer = filter(data.getAsJsonArray("suffixes"), "tappId", path.substring(9));
				else if (path.equals("settings/location")) answer = data.get("locationSettings");
				else if (path.equals("settings/device")) answer = dev.has("pushSettings") ? withPush(data.getAsJsonObject("deviceSettings"), dev.get("pushSettings")) : data.get("deviceSettings");
				else if (path.equals("resources")) answer = data.get("resources");
				else if (path.equals("user") || path.equals("mychaynspush")) {
					if (!authorized) { send(ex, 401, "text/plain", "unauthorized"); return; }
					answer = path.equals("user") ? user : user.get("myChaynsPush");
				} else { send(ex, 404, "text/plain", "unknown"); return; }
				JsonObject resp = new JsonObject();
				resp.addProperty("success", true);
				resp.add("data", answer);
				resp.addProperty("timestamp", data.get("timestamp").getAsInt());
				send(ex, 200, "application/json", resp.toString());
				return;
			}
			case "auth.login-service.example": {
				String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
				JsonObject req = body.length == 0 ? new JsonObject() : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				String token = null;
				if (rest.equals("v1/token")) {	// alias and hashed password, or a provider's access token: a web token
					if (req.has("accessToken") ? providerToken(user, str(req, "provider"), str(req, "accessToken")) : passwordOk(user, str(req, "alias"), str(req, "password"), true))
						token = issue("short", user);
				} else if (rest.equals("v2/token/renew")) {
					if (isToken(ex, "long")) token = issue("long", user);
				} else if (rest.equals("v2/token")) {
					int type = req.has("tokenType") ? req.get("tokenType").getAsInt() : 0;
					String provider = ex.getRequestHeaders().getFirst("X-Authorization-Provider");
					if (type == 4 && auth.startsWith("Basic ")) {
						String[] ap = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
						if (ap.length == 2 && passwordOk(user, ap[0], ap[1], req.has("hash") && req.get("hash").getAsBoolean())) token = issue("long", user);
					} else if (type == 4 && auth.startsWith("Bearer ")) {
						String t = auth.substring(7);
						if (provider == null ? "short".equals(tokens.get(t)) || "long".equals(tokens.get(t)) : providerToken(user, provider, t)) token = issue("long", user);
					} else if (type == 1 && (isToken(ex, "long") || isToken(ex, "short"))) token = issue("short", user);
					else if (type == 5 && isToken(ex, "short")) token = issue("id", user);
				}
				if (token == null) { send(ex, 401, "text/plain", "unauthorized"); return; }
				ex.getResponseHeaders().add("Cache-Control", "max-age=3600");
				send(ex, 200, "application/json", "{\"token\":\"" + token + "\"}");
				return;
			}
			case "accounts.example": {
				if (!isToken(ex, "short")) { send(ex, 401, "text/plain", "unauthorized"); return; }
				JsonObject resp = new JsonObject();
				for (JsonElement a : data.getAsJsonArray("accounts")) {
					JsonObject acc = a.getAsJsonObject();
					String personId = query.get("rfid") == null && query.get("personId") == null ? str(user, "personId") : query.get("personId");	// none named: the signed-in user's own
					if ((query.get("rfid") != null && query.get("rfid").equals(str(acc, "rfid"))) || (personId != null && personId.equals(str(acc, "personId"))))
						resp.add("data", acc);
				}
				resp.addProperty("success", resp.has("data"));
				send(ex, 200, "application/json", resp.toString());
				return;
			}
			case "secure.example":
			case "orders.example": {
				String call = rest.substring(rest.lastIndexOf('/') + 1);
				JsonObject req = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				JsonObject resp = new JsonObject(), status = new JsonObject();
				status.addProperty("StatusCode", 0);
				if (call.equals("GetLocationTicker") || call.equals("GetSlitteData")) {
					JsonObject ticker = new JsonObject();
					ticker.add("DBVersion", data.get("dbVersion"));
					ticker.add("Items", data.get("news"));
					resp.add("LocationTicker", ticker);
					if (call.equals("GetSlitteData")) {
						JsonObject albums = new JsonObject();
						albums.add("TimeStamp", data.get("timestamp"));
						albums.addProperty("SortingColumn", "CreatedTime");
						albums.add("DBVersion", data.get("dbVersion"));
						albums.add("Items", data.get("albums"));
						resp.add("LocationAlbums", albums);
						resp.add("DBVersion", data.get("dbVersion"));
					}
				} else if (call.equals("GetLocationBeacons")) {
					resp.add("Beacons", data.get("beacons"));
				} else if (call.equals("DeleteLocationTicker")) {
					JsonArray news = data.getAsJsonArray("news");
					boolean found = false;
					for (int i = news.size() - 1; i >= 0; i--)
						if (news.get(i).getAsJsonObject().get("ID").getAsLong() == req.get("TickerID").getAsLong()) { news.remove(i); found = true; }
					status.addProperty("StatusCode", found ? 0 : 1);
					save();
				} else if (call.equals("SponsoredCheckIn")) {
					status = data.getAsJsonObject("checkIn");
				} else if (call.equals("SendTestpush") || call.equals("TestpushFeedback")) {
					obj(data, "received").add(call, req);
					save();
				} else { send(ex, 404, "text/plain", "unknown"); return; }
				resp.add("ResponseStatus", status);
				send(ex, 200, "application/json", resp.toString());
				return;
			}
			case "versioncheck.example": {
				Map<String, String> form = params(new String(body, StandardCharsets.UTF_8));
				JsonObject vc = data.getAsJsonObject("versionCheck");
				int version = Integer.parseInt(form.getOrDefault("vintern", "0"));
				String answer = version < vc.get("stopBelow").getAsInt() ? "RESULT=STOP\r\nTEXT=" + str(vc, "stopText")
						: version < vc.get("warnBelow").getAsInt() ? "RESULT=WARNING\r\nTEXT=" + str(vc, "warningText") : "RESULT=OK";
				send(ex, 200, "text/plain", answer);
				return;
			}
			case "api.vendor.example": {	// repeated actions of Flic buttons
				JsonObject buttons = obj(data, "flicButtons");
				JsonObject req = body.length == 0 ? new JsonObject() : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				if (method.equals("DELETE")) {
					buttons.remove(rest.substring(rest.lastIndexOf('/') + 1));
					save();
					send(ex, 200, "application/json", "{}");
				} else if (rest.endsWith("execute")) {
					if (!buttons.has(str(req, "identifier"))) { send(ex, 404, "application/json", "[]"); return; }
					obj(data, "received").add("flicExecute", req);
					save();
					send(ex, 200, "application/json", "[]");
				} else {
					JsonArray actions = buttons.has(str(req, "identifier")) ? buttons.getAsJsonArray(str(req, "identifier")) : new JsonArray();
					actions.add(req);
					buttons.add(str(req, "identifier"), actions);
					save();
					send(ex, 200, "application/json", actions.toString());
				}
				return;
			}
			case "logservice": {	// the log sdk's batches of entries
				String sent = new String("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding")) ? readAll(new GZIPInputStream(new ByteArrayInputStream(body))) : body, StandardCharsets.UTF_8);
				JsonArray log = obj(data, "received").has("log") ? data.getAsJsonObject("received").getAsJsonArray("log") : new JsonArray();
				log.addAll(new JsonParser().parse(sent).getAsJsonObject().getAsJsonArray("entries"));
				obj(data, "received").add("log", log);
				save();
				send(ex, 200, "application/json", "{}");
				return;
			}
			case "upload.example":
				if (method.equals("POST")) {	// multipart: the file part is kept, its address answered
					String name = UUID.randomUUID() + ".jpg";
					File file = new File(dataFile.getParentFile(), "files/upload.example/" + name);
					file.getParentFile().mkdirs();
					Files.write(file.toPath(), filePart(body, ex.getRequestHeaders().getFirst("Content-Type")));
					send(ex, 200, "text/plain", "http://localhost:" + getPort() + "/upload.example/" + name);
					return;
				}
			default: {	// files of the data folder (images, apks, webview resources), else a page of the site
				File file = new File(dataFile.getParentFile(), "files/" + host + "/" + rest);
				if (method.equals("POST")) {	// a tapp's callback (push button, location fix): kept as received
					JsonArray got = obj(data, "received").has(host + "/" + rest) ? data.getAsJsonObject("received").getAsJsonArray(host + "/" + rest) : new JsonArray();
					got.add(new JsonParser().parse(new String(body, StandardCharsets.UTF_8)));
					obj(data, "received").add(host + "/" + rest, got);
					save();
					send(ex, 200, "application/json", "{}");
				} else if (file.isFile() && !rest.contains("..")) {
					ex.getResponseHeaders().set("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.Instant.ofEpochMilli(file.lastModified()).atZone(java.time.ZoneOffset.UTC)));
					send(ex, 200, rest.endsWith(".png") ? "image/png" : rest.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", Files.readAllBytes(file.toPath()));
				} else if (data.getAsJsonArray("pageHosts").contains(new JsonParser().parse('"' + host + '"'))) {
					send(ex, 200, "text/html", "<html><head><title>" + str(data.getAsJsonObject("locationSettings"), "locationName") + "</title></head><body>" + rest + "</body></html>");
				} else {
					send(ex, 404, "text/plain", "not found");
				}
			}
		}
	}

	private boolean passwordOk(JsonObject user, String alias, String password, boolean hashed) throws Exception {
		if (alias == null || !alias.equalsIgnoreCase(str(user, "alias")) || password == null) return false;
		return password.equals(hashed ? md5("Hurz" + str(user, "password") + "!") : str(user, "password"));
	}

	private boolean providerToken(JsonObject user, String provider, String token) {
		return token != null && token.equals(str(obj(user, "providerTokens"), provider));
	}

	private boolean isToken(HttpExchange ex, String kind) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		return auth != null && auth.startsWith("Bearer ") && kind.equals(tokens.get(auth.substring(7)));
	}

	private String issue(String kind, JsonObject user) {
		JsonObject claims = new JsonObject();
		for (String k : new String[]{"firstName", "lastName", "personId", "tobitUserId"}) claims.add(k, user.get(k));
		claims.addProperty("kind", kind);
		claims.addProperty("jti", UUID.randomUUID().toString());
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		String token = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".standin";
		tokens.put(token, kind);
		return token;
	}

	private static JsonElement findTapp(JsonArray tapps, int id) {
		JsonArray found = new JsonArray();
		for (JsonElement t : tapps) {
			if (t.getAsJsonObject().get("id").getAsInt() == id) found.add(t);
			else if (t.getAsJsonObject().has("tapps")) found.addAll(findTapp(t.getAsJsonObject().getAsJsonArray("tapps"), id).getAsJsonArray());
		}
		return found;
	}

	private static JsonArray filter(JsonArray items, String key, String value) {
		JsonArray found = new JsonArray();
		for (JsonElement e : items) if (value.equals(str(e.getAsJsonObject(), key))) found.add(e);
		return found;
	}

	private static JsonObject withPush(JsonObject settings, JsonElement push) {
		JsonObject copy = settings.deepCopy();
		copy.add("pushSettings", push);
		return copy;
	}

	private static JsonObject obj(JsonObject parent, String key) {
		if (!parent.has(key) || !parent.get(key).isJsonObject()) parent.add(key, new JsonObject());
		return parent.getAsJsonObject(key);
	}

	private static String str(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private static Map<String, String> params(String raw) throws IOException {
		Map<String, String> map = new HashMap<>();
		if (raw != null && !raw.isEmpty())
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		return map;
	}

	/** The content of the multipart part that carries a filename. */
	private static byte[] filePart(byte[] body, String contentType) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : text.split(boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head > 0 && part.substring(0, head).contains("filename=")) {
				String content = part.substring(head + 4);
				return content.substring(0, Math.max(0, content.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return body;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
		ex.sendResponseHeaders(code, head ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (!head) os.write(bytes);
		}
	}
}
