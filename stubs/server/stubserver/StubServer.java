/*
 * Stand-in for the app's own backend server (hosts *.starapp.example), for tests and local runs.
 * The app reaches it through the JVM HTTPS proxy setting: the port it listens on takes CONNECT
 * tunnels to an HTTPS server whose self-signed key for *.starapp.example keytool makes once into
 * target/stubserver.p12; trust() makes a client JVM trust that key. Requests are routed by path
 * only, whatever the host. All state (users, tokens, signs, visits,
 * switches, invites, product tokens, locations) lives in memory and is computed from data.json;
 * reset() reloads the file and starts over. Replies are computed from the data and that state.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	public static JSONObject data;

	private static final String MEDIA = "https://media.starapp.example/";
	private static final String[] REGIONS = {"europe", "hktw", "japan", "mainland"};
	private static final Path KEYSTORE = Path.of("target", "stubserver.p12");
	private static final String PASS = "stubserver";
	private static HttpsServer server;
	private static int port;
	private static Map<Integer, User> users;
	private static Map<Integer, Map<Integer, Sign>> signs; // pid -> uid -> sign
	private static Map<Integer, String> productTokens;
	private static int nextUid, counter, signSeq;

	private static final class User {
		int uid, hasregist, visicount, funs, rcode, score, app;
		String token, imsi, nickname, rights, location;
		LocalDate registered;
		boolean invited;
	}

	private static final class Sign {
		int lovedays, seq;
		LocalDate day;
	}

	private record Reply(int code, String type, byte[] body) {}

	public static synchronized int start(int wanted) {
		if (server != null) return port;
		try {
			if (data == null) data = readData();
			if (users == null) initState();
			server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(tls(true)));
			server.createContext("/", StubServer::handle);
			server.setExecutor(Executors.newFixedThreadPool(4, StubServer::daemon));
			Thread starter = daemon(server::start); // the dispatcher thread inherits daemon status: do not keep a test JVM alive
			starter.start();
			starter.join();
			ServerSocket proxy = new ServerSocket(wanted, 50, InetAddress.getLoopbackAddress());
			daemon(() -> {
				try {
					while (true) {
						Socket client = proxy.accept();
						daemon(() -> tunnel(client)).start();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}).start();
			return port = proxy.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException("stub server failed to start", e);
		}
	}

	public static synchronized void reset() {
		try {
			data = readData();
			initState();
		} catch (Exception e) {
			throw new IllegalStateException("stub server failed to reload data", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		int p = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("stub server on 127.0.0.1:" + p);
		Thread.currentThread().join();
	}

	/** Makes this JVM's HTTPS connections trust the stub server's key. */
	public static void trust() {
		try {
			HttpsURLConnection.setDefaultSSLSocketFactory(tls(false).getSocketFactory());
		} catch (Exception e) {
			throw new IllegalStateException("stub server key unreadable", e);
		}
	}

	private static SSLContext tls(boolean server) throws Exception {
		if (!Files.exists(KEYSTORE)) {
			Files.createDirectories(KEYSTORE.getParent());
			Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=starapp.example",
					"-ext", "SAN=dns:*.starapp.example", "-storetype", "PKCS12", "-keystore", KEYSTORE.toString(),
					"-storepass", PASS).inheritIO().start();
			if (keytool.waitFor() != 0) throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(KEYSTORE)) {
			keys.load(in, PASS.toCharArray());
		}
		SSLContext context = SSLContext.getInstance("TLS");
		if (server) {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PASS.toCharArray());
			context.init(kmf.getKeyManagers(), null, null);
		} else {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keys);
			context.init(null, tmf.getTrustManagers(), null);
		}
		return context;
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stubserver");
		t.setDaemon(true);
		return t;
	}

	/** Answers a CONNECT and then copies bytes both ways between the client and the HTTPS server. */
	private static void tunnel(Socket client) {
		try (client; Socket back = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int b = in.read();
				if (b < 0) return;
				head.append((char) b);
			}
			OutputStream out = client.getOutputStream();
			if (!head.toString().startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			daemon(() -> {
				try {
					in.transferTo(back.getOutputStream());
					back.shutdownOutput();
				} catch (IOException e) {
					// the other direction closed both sockets
				}
			}).start();
			back.getInputStream().transferTo(out);
		} catch (IOException e) {
			// the client went away
		}
	}

	private static JSONObject readData() throws Exception {
		String file = System.getProperty("stubserver.data", "stubs/server/data.json");
		return new JSONObject(Files.readString(Path.of(file), StandardCharsets.UTF_8));
	}

	private static void initState() throws Exception {
		LocalDate today = LocalDate.now();
		users = new LinkedHashMap<>();
		signs = new HashMap<>();
		productTokens = new HashMap<>();
		nextUid = 20001;
		counter = 0;
		signSeq = 0;
		JSONArray us = data.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject o = us.getJSONObject(i);
			User u = new User();
			u.uid = o.getInt("uid");
			u.token = o.getString("token");
			u.imsi = o.getString("imsi");
			u.nickname = o.getString("nickname");
			u.hasregist = o.getInt("hasregist");
			u.visicount = o.getInt("visicount");
			u.funs = o.getInt("funs");
			u.rcode = o.getInt("rcode");
			u.rights = o.getString("rights");
			u.score = o.getInt("score");
			u.registered = today.minusDays(o.getInt("registeredDaysAgo"));
			users.put(u.uid, u);
		}
		JSONArray ss = data.getJSONArray("signs");
		for (int i = 0; i < ss.length(); i++) {
			JSONObject o = ss.getJSONObject(i);
			Sign s = new Sign();
			s.lovedays = o.getInt("lovedays");
			s.day = today.minusDays(o.getInt("daysAgo"));
			s.seq = ++signSeq;
			signs.computeIfAbsent(o.getInt("pid"), k -> new LinkedHashMap<>()).put(o.getInt("uid"), s);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try (ex) {
			Reply r;
			try {
				String path = ex.getRequestURI().getRawPath();
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				synchronized (StubServer.class) {
					r = route(path == null || path.isEmpty() ? "/" : path, q);
				}
			} catch (Exception e) {
				e.printStackTrace();
				r = new Reply(500, null, new byte[0]);
			}
			if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
			if (r.body.length > 0) try (OutputStream os = ex.getResponseBody()) {
				os.write(r.body);
			}
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String part : raw.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
			q.putIfAbsent(k, v);
		}
		return q;
	}

	private static Reply route(String path, Map<String, String> q) throws Exception {
		switch (path) {
		case "/user/createimsi": return createImsi(q);
		case "/user/info": return userInfo(q);
		case "/user/rights": {
			User u = auth(q);
			if (u == null) return err(401);
			return ok(new JSONObject().put("vitas", new JSONObject().put("uid", u.uid).put("rcode", u.rcode).put("rights", u.rights)));
		}
		case "/user/location": {
			User u = auth(q);
			if (u == null) return err(401);
			u.location = q.getOrDefault("location", "");
			return ok(new JSONObject());
		}
		case "/user/invite": return invite(q);
		case "/update/info": {
			JSONObject rel = data.getJSONObject("releases").optJSONObject(q.getOrDefault("version", ""));
			if (rel == null) return ok(new JSONObject().put("status", 0));
			return ok(new JSONObject().put("status", rel.optBoolean("forced") ? 3 : 2)
					.put("updateurl", "https://download.starapp.example/release/" + rel.getString("file"))
					.put("updatedesc", rel.getString("desc")).put("updateverison", rel.getString("ver")));
		}
		case "/star/info": {
			int pid = num(q.get("pid"));
			String tok = productTokens.get(pid);
			if (tok == null || !tok.equals(q.get("token"))) return err(401);
			return ok(new JSONObject().put("fans", fans(pid)));
		}
		case "/main/square": {
			if (auth(q) == null) return err(401);
			JSONObject m = data.getJSONObject("mainApp"), a = new JSONObject().put("sid", String.valueOf(m.get("sid")));
			for (String k : new String[] {"sinakey", "sinasecSecret", "weixinkey", "thirdAurl", "twKey", "twSecret", "fbKey"}) a.put(k, m.get(k));
			return ok(a);
		}
		case "/main/splash": {
			JSONObject s = data.getJSONObject("mainSplash");
			return ok(new JSONObject().put("initPageButton", s.get("initPageButton")).put("buildAppUrl", s.get("buildAppUrl")));
		}
		case "/main/applist": {
			JSONObject a = new JSONObject();
			for (String r : REGIONS) a.put(r, new JSONArray());
			JSONArray apps = data.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				JSONArray l = a.optJSONArray(app.optString("region"));
				if (l != null) l.put(new JSONObject().put("pid", app.get("pid")).put("sid", app.get("sid")).put("name", app.get("name"))
						.put("cover", app.get("cover")).put("icon", app.get("icon")));
			}
			return ok(a);
		}
		case "/app/splash": return appSplash(q);
		case "/app/switch": {
			User u = auth(q);
			if (u == null) return err(401);
			int to = num(q.get("toappid"));
			if (app(to) == null) return err(404);
			u.app = to;
			return ok(new JSONObject().put("appid", to));
		}
		case "/app/sign": return sign(q);
		case "/app/admins": {
			JSONObject app = app(num(q.get("appid")));
			if (app == null) return err(404);
			JSONArray ids = app.optJSONArray("admins"), list = new JSONArray();
			for (int i = 0; ids != null && i < ids.length(); i++) {
				User u = users.get(ids.getInt(i));
				if (u != null) list.put(new JSONObject().put("uid", u.uid).put("nickname", u.nickname).put("rcode", u.rcode));
			}
			return ok(new JSONObject().put("list", list));
		}
		case "/app/motion": {
			int pid = num(q.get("pid"));
			JSONObject app = app(pid);
			if (app == null) return err(404);
			JSONArray ms = app.optJSONArray("motions"), list = new JSONArray();
			for (int i = 0; ms != null && i < ms.length(); i++)
				list.put(new JSONObject().put("name", ms.getString(i)).put("url", MEDIA + "motion/" + pid + "/" + ms.getString(i)));
			return ok(new JSONObject().put("list", list));
		}
		case "/timeline/list": return timeline(q);
		case "/game/rank": return rankPage();
		case "/sign/resign": return resignPage(q);
		case "/find": {
			StringBuilder b = new StringBuilder("<ul>");
			JSONArray apps = data.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) b.append("<li>").append(esc(apps.getJSONObject(i).getString("name"))).append("</li>");
			return html("发现", b.append("</ul>").toString());
		}
		case "/group/create": return html("创建星粉团", "<form method=\"get\" action=\"/group/create\">"
				+ "<input type=\"text\" name=\"name\"><input type=\"submit\" value=\"创建\"></form>");
		default:
		}
		if (path.startsWith("/release/")) return release(path.substring("/release/".length()));
		String low = path.toLowerCase();
		if (low.endsWith(".png") || low.endsWith(".jpg") || low.endsWith(".jpeg") || low.endsWith(".gif")) return png(path);
		return new Reply(404, null, new byte[0]);
	}

	private static Reply createImsi(Map<String, String> q) throws Exception {
		String imsi = q.getOrDefault("imsi", "");
		if (imsi.isEmpty()) return err(400);
		User u = users.values().stream().filter(x -> imsi.equals(x.imsi)).findFirst().orElse(null);
		if (u == null) {
			u = new User();
			u.uid = nextUid++;
			u.imsi = imsi;
			u.nickname = "游客" + u.uid;
			u.rights = "";
			u.registered = LocalDate.now();
			users.put(u.uid, u);
		}
		u.token = "t" + u.uid + "-" + ++counter;
		return ok(new JSONObject().put("uid", String.valueOf(u.uid)).put("token", u.token).put("rcode", u.rcode)
				.put("rights", u.rights).put("hasregist", u.hasregist));
	}

	private static Reply userInfo(Map<String, String> q) throws Exception {
		String guid = q.getOrDefault("guid", "");
		User u = users.get(num(q.get("uid")));
		User requester = guid.isEmpty() ? u : users.get(num(guid));
		if (u == null || requester == null || !requester.token.equals(q.get("token"))) return err(401);
		if (!guid.isEmpty() && !guid.equals(q.get("uid"))) u.visicount++;
		int pid = num(q.get("appid"));
		Sign s = sign(pid, u.uid);
		boolean today = s != null && s.day.equals(LocalDate.now());
		return ok(new JSONObject().put("uid", u.uid).put("nickname", u.nickname).put("hasregist", u.hasregist)
				.put("visicount", u.visicount).put("funs", u.funs).put("score", u.score).put("rcode", u.rcode).put("rights", u.rights)
				.put("loved", today).put("lovedays", s == null ? 0 : s.lovedays).put("loverank", today ? rank(pid, s) : 0));
	}

	private static Reply invite(Map<String, String> q) throws Exception {
		User u = auth(q);
		if (u == null) return err(401);
		String iuid = q.getOrDefault("iuid", "");
		if (!iuid.matches("[0-9]+")) return err(400);
		User inviter = users.get(num(iuid));
		if (inviter == null) return err(401);
		if (inviter == u) return err(402);
		if (u.invited) return err(403);
		JSONObject inv = data.getJSONObject("invite");
		if (ChronoUnit.DAYS.between(u.registered, LocalDate.now()) > inv.getInt("expireDay")) return err(405);
		inviter.score += inv.getInt("inviteScore");
		u.score += inv.getInt("invitedScore");
		u.invited = true;
		return ok(new JSONObject().put("score", u.score));
	}

	private static Reply appSplash(Map<String, String> q) throws Exception {
		int pid = num(q.get("pid"));
		JSONObject app = app(pid);
		if (app == null) return err(404);
		String tok = "pt" + pid + "-" + ++counter;
		productTokens.put(pid, tok);
		JSONObject reply = new JSONObject().put("token", tok).put("language", app.get("language"));
		if (!app.has("splashIcon")) return ok(reply); // an app without splash resources gets no init
		JSONArray tabs = new JSONArray(), src = app.getJSONArray("tabs");
		for (int i = 0; i < src.length(); i++)
			tabs.put(new JSONObject().put("name", src.getJSONObject(i).get("name")).put("tagtype", src.getJSONObject(i).get("tagtype")));
		JSONObject init = new JSONObject().put("icon", MEDIA + app.getString("splashIcon"))
				.put("background", MEDIA + app.getString("background")).put("tabs", tabs);
		return ok(reply.put("init", "100".equals(q.get("imagetype")) ? new JSONArray().put(init) : init));
	}

	private static Reply sign(Map<String, String> q) throws Exception {
		User u = auth(q);
		if (u == null) return err(401);
		int pid = num(q.get("appid"));
		if (app(pid) == null) return err(404);
		LocalDate today = LocalDate.now();
		Sign s = sign(pid, u.uid);
		if (s != null && s.day.equals(today))
			return json(new JSONObject().put("status", 201).put("attachment", new JSONObject().put("lovedays", s.lovedays).put("loverank", rank(pid, s))));
		if (s == null) signs.computeIfAbsent(pid, k -> new LinkedHashMap<>()).put(u.uid, s = new Sign());
		s.lovedays++;
		s.day = today;
		s.seq = ++signSeq;
		return ok(new JSONObject().put("lovedays", s.lovedays).put("loverank", rank(pid, s)));
	}

	private static Reply timeline(Map<String, String> q) throws Exception {
		JSONArray src = data.getJSONObject("posts").optJSONArray(q.getOrDefault("appid", "") + "/" + q.getOrDefault("tag", ""));
		List<JSONObject> posts = new ArrayList<>();
		for (int i = 0; src != null && i < src.length(); i++) posts.add(src.getJSONObject(i));
		posts.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
		long lastid = Math.max(0, num(q.get("lastid")));
		int count = num(q.get("count"));
		if (count <= 0) count = 20;
		JSONArray list = new JSONArray();
		for (JSONObject p : posts) {
			if (list.length() >= count) break;
			if (lastid > 0 && p.getLong("id") >= lastid) continue;
			JSONArray sup = p.optJSONArray("supporters"), last = new JSONArray();
			for (int i = 0; sup != null && i < sup.length(); i++) last.put(new JSONObject().put("uid", sup.getInt(i)).put("nickname", nick(sup.getInt(i))));
			list.put(new JSONObject().put("id", String.valueOf(p.get("id"))).put("content", p.getString("text")).put("uid", p.getInt("uid"))
					.put("nickname", nick(p.getInt("uid"))).put("commentcount", p.optInt("comments")).put("upcount", p.optInt("ups"))
					.put("supportercount", last.length()).put("lastsupportusers", last));
		}
		return ok(new JSONObject().put("list", list));
	}

	private static Reply rankPage() throws Exception {
		JSONArray apps = data.getJSONArray("apps");
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < apps.length(); i++) l.add(apps.getJSONObject(i));
		l.sort((a, b) -> fans(b.optInt("pid")) - fans(a.optInt("pid")));
		StringBuilder b = new StringBuilder("<ol>");
		for (JSONObject a : l) b.append("<li>").append(esc(a.getString("name"))).append(" <span>").append(fans(a.getInt("pid"))).append("</span></li>");
		return html("排行榜", b.append("</ol>").toString());
	}

	private static Reply resignPage(Map<String, String> q) throws Exception {
		User u = auth(q);
		if (u == null) return html("补签", "<p>登录已失效</p>");
		Sign s = sign(num(q.get("appid")), u.uid);
		boolean today = s != null && s.day.equals(LocalDate.now());
		return html("补签", "<p>" + esc(u.nickname) + "</p><p>" + esc(q.getOrDefault("pname", "")) + " 爱心天数 <span>"
				+ (s == null ? 0 : s.lovedays) + "</span></p><p>" + (today ? "今日已签到" : "今日未签到") + "</p>");
	}

	private static Reply release(String file) throws Exception {
		JSONObject rels = data.getJSONObject("releases");
		for (var it = rels.keys(); it.hasNext();) {
			JSONObject r = rels.getJSONObject(it.next());
			if (!r.getString("file").equals(file)) continue;
			byte[] desc = r.getString("desc").getBytes(StandardCharsets.UTF_8), body = new byte[r.getInt("size")];
			for (int i = 0; i < body.length; i++) body[i] = desc[i % desc.length];
			return new Reply(200, "application/octet-stream", body);
		}
		return new Reply(404, null, new byte[0]);
	}

	private static Reply png(String path) throws IOException {
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		int rgb = path.hashCode() & 0xFFFFFF;
		for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Reply(200, "image/png", out.toByteArray());
	}

	private static User auth(Map<String, String> q) {
		User u = users.get(num(q.get("uid")));
		return u != null && u.token.equals(q.get("token")) ? u : null;
	}

	private static JSONObject app(int pid) throws Exception {
		JSONArray apps = data.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) if (apps.getJSONObject(i).getInt("pid") == pid) return apps.getJSONObject(i);
		return null;
	}

	private static Sign sign(int pid, int uid) {
		Map<Integer, Sign> m = signs.get(pid);
		return m == null ? null : m.get(uid);
	}

	private static int fans(int pid) {
		Map<Integer, Sign> m = signs.get(pid);
		return m == null ? 0 : m.size();
	}

	private static int rank(int pid, Sign s) {
		int r = 1;
		for (Sign o : signs.get(pid).values()) if (o != s && o.day.equals(s.day) && o.seq < s.seq) r++;
		return r;
	}

	private static String nick(int uid) {
		User u = users.get(uid);
		return u == null ? "" : u.nickname;
	}

	private static int num(String s) {
		return s != null && s.trim().matches("-?[0-9]{1,9}") ? Integer.parseInt(s.trim()) : -1;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Reply ok(JSONObject attachment) throws Exception {
		return json(new JSONObject().put("status", 200).put("attachment", attachment));
	}

	private static Reply err(int status) throws Exception {
		return json(new JSONObject().put("status", status));
	}

	private static Reply json(JSONObject o) {
		return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
		return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
