// Stand-in for the app's own web server (every *.example host it names): answers by path and query
// from data.json beside this file, keeping users, collections, comments, uploads and counters in
// memory. The app reaches it through the JVM's http.proxyHost/http.proxyPort (see start()).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves an HTTP API from JSON held in memory. handle gathers query, urlencoded or multipart
 * fields into one map, and route picks an answer by file extension, then by an /appinfo/ path,
 * then by c=info with m and type. A null answer becomes 404 and an exception becomes 500. handle
 * is synchronized, so the shared lists, maps and nextId change for one request at a time.
 */
public class StubServer implements HttpHandler {
	static final int PAGE = 4;
	static final int GROUP_PAGE = 10; // an uploaded group holds up to ten images: the detail asks for page 1 only
	static final String HOST = "http://www.comics.example";
	static final String MUSIC_HOST = "http://app.comicsound.example";

	private final JSONObject data;
	private final List<JSONObject> users = new ArrayList<JSONObject>(), news, groups, albums, tracks;
	private final Map<String, JSONObject> images = new HashMap<String, JSONObject>(); // image id -> image
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>(); // path -> stored file
	private int nextId = 10000;

	/** Starts the server once (later calls return the same port) and points the JVM's HTTP at it. */
	public static synchronized int start() throws Exception {
		// The port is kept in a system property, so a later call in the same JVM reuses the server
		// on its ephemeral loopback port instead of binding another.
		String running = System.getProperty("stubserver.port");
		if (running == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", new StubServer(new String(Files.readAllBytes(
					Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)));
			server.start();
			running = String.valueOf(server.getAddress().getPort());
			System.setProperty("stubserver.port", running);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", running);
		return Integer.parseInt(running);
	}

	StubServer(String json) throws Exception {
		data = new JSONObject(json);
		// Each user gets a fresh random key and an empty collect list, so keys differ from run to
		// run.
		for (JSONObject u : list(data.getJSONArray("users"))) {
			u.put("key", UUID.randomUUID().toString());
			u.put("collect", new JSONArray());
			users.add(u);
		}
		news = list(data.getJSONArray("news"));
		groups = list(data.getJSONArray("groups"));
		for (JSONObject g : groups) {
			// "copies": n adds n plain images (ids <group id>-1 ... -n)
			for (int i = 1; i <= g.optInt("copies"); i++)
				g.getJSONArray("images").put(new JSONObject().put("id", g.getString("id") + "-" + i).put("w", 300).put("h", 400)
						.put("praise", 0).put("down", 0).put("day", 0).put("week", 0).put("month", 0));
			for (JSONObject im : list(g.getJSONArray("images"))) {
				im.put("browse", im.getInt("month"));
				images.put(im.getString("id"), im);
			}
		}
		albums = list(data.getJSONArray("albums"));
		tracks = list(data.getJSONArray("tracks"));
		for (JSONObject a : albums)
			for (int i = 0; i < a.getJSONArray("tracks").length(); i++) {
				JSONObject t = byId(tracks, a.getJSONArray("tracks").getString(i));
				t.put("album", a.getString("name")).put("singer", a.getString("singer"));
			}
	}

	@Override
	public synchronized void handle(HttpExchange ex) {
		try {
			// Collapses repeated slashes, so "//upload/a.jpg" is looked up as "/upload/a.jpg".
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			Map<String, String> q = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			form(ex.getRequestURI().getRawQuery(), q);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(body, type.substring(type.indexOf("boundary=") + 9), q, files);
			else
				form(new String(body, StandardCharsets.UTF_8), q);
			Object out = route(path, q, files);
			byte[] bytes = out instanceof byte[] ? (byte[]) out : String.valueOf(out).getBytes(StandardCharsets.UTF_8);
			String ctype = path.matches(".*\\.(jpg|jpeg)") ? "image/jpeg" : path.endsWith(".png") ? "image/png"
					: path.endsWith(".mp3") ? "audio/mpeg" : "text/html; charset=utf-8";
			ex.getResponseHeaders().set("Content-Type", ctype);
			ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : bytes.length);
			if (out != null) {
				OutputStream os = ex.getResponseBody();
				os.write(bytes);
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		}
		ex.close();
	}

	private Object route(String path, Map<String, String> q, Map<String, byte[]> files) throws Exception {
		String p = path.toLowerCase();
		if (p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png"))
			return uploads.containsKey(path) ? uploads.get(path) : image(path);
		if (p.endsWith(".mp3") || p.endsWith(".apk"))
			return ("ID3" + path).getBytes(StandardCharsets.UTF_8);
		if (p.endsWith(".lrc"))
			return lyrics(byId(tracks, path.replaceAll(".*/|\\.lrc$", "")));
		String[] seg = path.split("/");
		if (path.startsWith("/appinfo/"))
			return appinfo(seg, q);
		// Anything that is not a file or an /appinfo/ path needs c=info, or it gets a 404.
		if (!"info".equals(q.get("c")))
			return null;
		String m = q.get("m"), type = q.get("type");
		if ("home".equals(m)) {
			JSONArray n = new JSONArray(), w = new JSONArray();
			for (JSONObject o : news.subList(0, Math.min(4, news.size())))
				n.put(new JSONObject().put("id", o.get("id")).put("title", o.get("title"))
						.put("browse", o.get("browse")).put("image", newsImage(o)));
			for (JSONObject g : kind("list").subList(0, Math.min(6, kind("list").size())))
				w.put(new JSONObject().put("id", g.get("id")).put("title", g.get("title")).put("image", groupImage(g)));
			return new JSONObject().put("news", n).put("wall", w);
		}
		if ("version".equals(m))
			return new JSONObject().put("version", data.optInt("version", 1)).put("url", HOST + "/download/mimimanga.apk");
		if ("banner".equals(m)) {
			JSONArray out = new JSONArray(), b = data.getJSONObject("banners").optJSONArray(type);
			for (int i = 0; b != null && i < b.length(); i++)
				out.put(new JSONObject().put("img", HOST + b.getString(i)));
			return out;
		}
		if ("news".equals(m)) {
			if (q.containsKey("id"))
				return newsDetail(byId(news, q.get("id")));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : news)
				rows.add(newsRow(o).put("release", o.get("release")).put("time", o.get("time")).put("browse", o.get("browse")));
			return paged(rows, q, PAGE);
		}
		if ("wallpaper".equals(m))
			return wallpaper(type, q);
		if ("search".equals(m))
			return search(type, q.get("keyword"));
		if ("member".equals(m))
			return member(type, q, files);
		return null;
	}

	// ---- wallpapers ----

	private Object wallpaper(String type, Map<String, String> q) throws Exception {
		if ("hot".equals(type)) {
			JSONObject out = new JSONObject();
			for (final String[] k : new String[][] { { "hot", "day" }, { "week", "week" }, { "month", "month" } }) {
				List<JSONObject> all = new ArrayList<JSONObject>(images.values());
				// Sorts by the counter in descending order; "hot" ranks by "day".
				Collections.sort(all, (a, b) -> b.optInt(k[1]) - a.optInt(k[1]));
				JSONArray a = new JSONArray();
				for (JSONObject im : all.subList(0, Math.min(12, all.size())))
					a.put(imageRow(im));
				out.put(k[0], a);
			}
			return out;
		}
		if ("detail".equals(type)) {
			JSONObject im = images.get(q.get("id"));
			if (im == null)
				return status(0);
			String item = q.get("item");
			// With no item, the browse, day, week and month counters each go up by one; with an
			// item, only that counter goes up.
			if (item == null)
				for (String k : new String[] { "browse", "day", "week", "month" })
					im.put(k, im.getInt(k) + 1);
			else
				im.put(item, im.optInt(item) + 1);
			return status(1);
		}
		if (q.containsKey("id")) {
			JSONObject g = byId(groups, q.get("id"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject im : g == null ? new ArrayList<JSONObject>() : list(g.getJSONArray("images")))
				rows.add(imageRow(im));
			return paged(rows, q, GROUP_PAGE);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : kind(type))
			rows.add(groupRow(g));
		return paged(rows, q, PAGE);
	}

	private List<JSONObject> kind(String type) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : groups)
			if (g.getString("type").equals(type))
				out.add(g);
		return out;
	}

	private JSONObject groupRow(JSONObject g) throws Exception {
		List<JSONObject> ims = list(g.getJSONArray("images"));
		int browse = 0, praise = 0, down = 0, collect = 0;
		for (JSONObject im : ims) {
			browse += im.getInt("browse");
			praise += im.getInt("praise");
			down += im.getInt("down");
			for (JSONObject u : users)
				collect += indexOf(u.getJSONArray("collect"), im.getString("id")) >= 0 ? 1 : 0;
		}
		JSONObject first = ims.isEmpty() ? null : ims.get(0);
		JSONObject o = new JSONObject().put("id", g.get("id")).put("title", g.get("title")).put("image", groupImage(g))
				.put("browse", browse).put("praise", praise).put("down", down).put("collect", collect)
				.put("num", ims.size()).put("time", g.get("time"))
				.put("image_w", first == null ? 300 : first.getInt("w")).put("image_h", first == null ? 400 : first.getInt("h"));
		JSONObject u = byId(users, g.optString("user"));
		if (u != null)
			o.put("user_img", u.getString("image")).put("nikename", u.getString("nikename"));
		return o;
	}

	private String groupImage(JSONObject g) throws Exception {
		JSONArray ims = g.getJSONArray("images");
		return ims.length() > 0 ? imageUrl(ims.getJSONObject(0)) : HOST + "/upload/wall/group" + g.getString("id") + ".jpg";
	}

	private String imageUrl(JSONObject im) {
		String path = im.optString("path");
		return HOST + (path.equals("") ? "/upload/wall/" + im.optString("id") + ".jpg" : path);
	}

	private JSONObject imageRow(JSONObject im) throws Exception {
		return new JSONObject().put("id", im.get("id")).put("img", imageUrl(im)).put("imgs", imageUrl(im));
	}

	// ---- news ----

	private String newsImage(JSONObject o) throws Exception {
		return HOST + "/upload/news/" + o.getString("id") + ".jpg";
	}

	private JSONObject newsRow(JSONObject o) throws Exception {
		return new JSONObject().put("id", o.get("id")).put("title", o.get("title")).put("image", newsImage(o))
				.put("describe", o.get("describe"));
	}

	private Object newsDetail(JSONObject o) throws Exception {
		if (o == null)
			return new JSONObject();
		JSONArray comments = new JSONArray();
		for (JSONObject c : list(o.getJSONArray("comments"))) {
			JSONObject u = byId(users, c.getString("user"));
			comments.put(new JSONObject().put("time", c.get("time")).put("content", c.get("content"))
					.put("nikename", u.getString("nikename")).put("img", u.getString("image")));
		}
		return new JSONObject().put("comment", comments).put("detail", new JSONObject().put("title", o.get("title"))
				.put("content", o.get("content")).put("release", o.get("release")).put("time", o.get("time")));
	}

	// ---- search and keywords ----

	private Object search(String type, String keyword) throws Exception {
		String k = keyword == null ? "" : keyword;
		if ("news".equals(type)) {
			JSONArray out = new JSONArray();
			for (JSONObject o : news)
				if (o.getString("title").contains(k) || o.getString("describe").contains(k) || o.getString("keyword").contains(k))
					out.put(newsRow(o));
			return out;
		}
		JSONArray dantu = new JSONArray(), tuzu = new JSONArray();
		for (JSONObject g : groups)
			if (g.getString("title").contains(k) || g.getString("tag").contains(k)) {
				tuzu.put(new JSONObject().put("id", g.get("id")).put("image", groupImage(g)).put("title", g.get("title"))
						.put("type", g.get("type")));
				for (JSONObject im : list(g.getJSONArray("images")))
					dantu.put(new JSONObject().put("id", im.get("id")).put("image", imageUrl(im)));
			}
		return new JSONObject().put("dantu", dantu).put("tuzu", tuzu);
	}

	private Object keywords() throws Exception {
		Set<String> n = new LinkedHashSet<String>(), w = new LinkedHashSet<String>(), mu = new LinkedHashSet<String>();
		for (JSONObject o : news)
			n.add(o.getString("keyword"));
		for (JSONObject g : groups)
			w.add(g.getString("tag"));
		for (JSONObject a : albums)
			mu.addAll(Arrays.asList(a.getString("keyword").split(",")));
		return new JSONObject().put("news", new JSONArray(n)).put("wallpaper_img", new JSONArray(w)).put("music", new JSONArray(mu));
	}

	// ---- members ----

	private Object member(String type, Map<String, String> q, Map<String, byte[]> files) throws Exception {
		if ("register".equals(type)) {
			if (byField(users, "mobile", q.get("mobile")) != null)
				return status(0);
			users.add(new JSONObject().put("id", String.valueOf(nextId++)).put("mobile", q.get("mobile"))
					.put("password", q.get("password")).put("nikename", "").put("image", "")
					.put("key", UUID.randomUUID().toString()).put("collect", new JSONArray()));
			return status(1);
		}
		if ("login".equals(type)) {
			JSONObject u = byField(users, "mobile", q.get("mobile"));
			if (u == null)
				return status(-1);
			if (!u.getString("password").equals(q.get("password")))
				return status(-2);
			return status(1).put("key", u.get("key")).put("nikename", u.get("nikename")).put("image", u.get("image"))
					.put("user_id", u.get("id"));
		}
		if ("upload".equals(type)) {
			String url = "/upload/wall/u" + (nextId++) + ".jpg";
			uploads.put(url, files.get("img"));
			return new JSONObject().put("url", url);
		}
		String id = q.containsKey("user_id") ? q.get("user_id") : q.containsKey("member_id") ? q.get("member_id") : q.get("id");
		JSONObject u = byId(users, id);
		if (u == null || !u.getString("key").equals(q.get("key")))
			return status(-1);
		if ("revise".equals(type)) {
			if (files.containsKey("img")) {
				// a new path for each picture: clients cache pictures by URL
				String url = "/upload/touxiang/" + u.getString("id") + "-" + (nextId++) + ".jpg";
				uploads.put(url, files.get("img"));
				u.put("image", url);
				return status(1).put("url", url);
			}
			JSONObject other = byField(users, "nikename", q.get("nikename"));
			if (other != null && other != u)
				return status(0);
			u.put("nikename", q.get("nikename"));
			return status(1);
		}
		if ("collect".equals(type)) {
			JSONArray c = u.getJSONArray("collect");
			if (q.containsKey("id")) {
				// A collected id is put first, so the list runs newest first. A duplicate or an
				// unknown image id gets status 0.
				if (indexOf(c, q.get("id")) >= 0 || !images.containsKey(q.get("id")))
					return status(0);
				JSONArray n = new JSONArray().put(q.get("id"));
				for (int i = 0; i < c.length(); i++)
					n.put(c.get(i));
				u.put("collect", n);
				return status(1);
			}
			if (q.containsKey("del_id")) {
				int i = indexOf(c, q.get("del_id"));
				if (i >= 0)
					c.remove(i);
				return status(i >= 0 ? 1 : 0);
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int i = 0; i < c.length(); i++)
				rows.add(imageRow(images.get(c.getString(i))));
			return paged(rows, q, PAGE);
		}
		if ("comment".equals(type)) {
			JSONObject o = byId(news, q.get("news_id"));
			if (o == null || q.get("content") == null || q.get("content").equals(""))
				return status(0);
			JSONArray n = new JSONArray().put(new JSONObject().put("user", u.get("id")).put("content", q.get("content"))
					.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			for (int i = 0; i < o.getJSONArray("comments").length(); i++)
				n.put(o.getJSONArray("comments").get(i));
			o.put("comments", n);
			return status(1);
		}
		if ("newest".equals(type)) {
			JSONObject g = new JSONObject().put("id", String.valueOf(nextId++)).put("type", "newest").put("user", u.get("id"))
					.put("title", q.get("title")).put("tag", q.get("title"))
					.put("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			JSONArray ims = new JSONArray();
			for (String path : q.get("image").split(",")) {
				JSONObject im = new JSONObject().put("id", String.valueOf(nextId++)).put("path", path).put("w", 300).put("h", 400);
				BufferedImage bi = uploads.containsKey(path) ? ImageIO.read(new ByteArrayInputStream(uploads.get(path))) : null;
				if (bi != null)
					im.put("w", bi.getWidth()).put("h", bi.getHeight());
				for (String k : new String[] { "browse", "praise", "down", "day", "week", "month" })
					im.put(k, 0);
				ims.put(im);
				images.put(im.getString("id"), im);
			}
			groups.add(0, g.put("images", ims));
			return status(1);
		}
		return null;
	}

	// ---- music ----

	private Object appinfo(String[] seg, Map<String, String> q) throws Exception {
		// seg: "", "appinfo", name, arg...
		String name = seg.length > 2 ? seg[2] : "";
		if (name.equals("news") && seg.length > 3) {
			JSONObject o = byId(news, seg[3]);
			if (o == null)
				return status(0);
			o.put("browse", o.getInt("browse") + 1);
			return status(1);
		}
		if (name.equals("keyword"))
			return keywords();
		if (name.equals("music_all")) {
			// Pages here start at 0, and numpage is the last page index: 9 tracks give 3 pages and
			// numpage 2.
			int page = Integer.parseInt(seg[3]), pages = (tracks.size() + PAGE - 1) / PAGE;
			JSONArray a = new JSONArray();
			for (JSONObject t : tracks.subList(Math.min(page * PAGE, tracks.size()), Math.min(page * PAGE + PAGE, tracks.size())))
				a.put(track(t, "lyrics1"));
			return new JSONObject().put("data", a).put("numpage", Math.max(0, pages - 1));
		}
		if (name.equals("music_rand")) {
			List<JSONObject> all = new ArrayList<JSONObject>(tracks);
			Collections.shuffle(all);
			JSONArray a = new JSONArray();
			for (JSONObject t : all.subList(0, Math.min(5, all.size())))
				a.put(track(t, "lyrics1"));
			return a;
		}
		if (name.equals("music_album")) {
			JSONArray a = new JSONArray();
			for (JSONObject al : albums)
				a.put(album(al));
			return new JSONObject().put("data", a);
		}
		if (name.equals("album_detail")) {
			JSONObject al = byId(albums, seg.length > 3 ? seg[3] : "");
			if (al == null)
				return new JSONObject();
			al.put("browse", al.getInt("browse") + 1);
			JSONArray a = new JSONArray();
			for (int i = 0; i < al.getJSONArray("tracks").length(); i++)
				a.put(track(byId(tracks, al.getJSONArray("tracks").getString(i)), "lyrics1"));
			return album(al).put("singer", al.get("singer")).put("createtime", al.getLong("createtime"))
					.put("keyword", al.get("keyword")).put("browse", al.get("browse")).put("gequ", a);
		}
		if (name.equals("search") && seg.length > 3 && seg[3].equals("music")) {
			String k = q.get("title") == null ? "" : q.get("title");
			JSONArray z = new JSONArray(), g = new JSONArray();
			for (JSONObject al : albums)
				if (al.getString("name").contains(k) || al.getString("keyword").contains(k))
					z.put(album(al));
			for (JSONObject t : tracks)
				if (t.getString("name").contains(k) || t.getString("singer").contains(k) || t.getString("album").contains(k))
					g.put(track(t, "lyric1"));
			return new JSONObject().put("zhuanji", z).put("gequ", g);
		}
		return null;
	}

	private JSONObject album(JSONObject al) throws Exception {
		return new JSONObject().put("id", al.get("id")).put("name", al.get("name"))
				.put("img", MUSIC_HOST + "/upload/album/" + al.getString("id") + ".jpg");
	}

	private JSONObject track(JSONObject t, String lyricKey) throws Exception {
		return new JSONObject().put("id", t.get("id")).put("name", t.get("name")).put("album", t.get("album"))
				.put("singer", t.get("singer")).put("time", t.get("time"))
				.put("file", "/upload/music/" + t.getString("id") + ".mp3")
				.put(lyricKey, MUSIC_HOST + "/upload/lrc/" + t.getString("id") + ".lrc");
	}

	private Object lyrics(JSONObject t) throws Exception {
		if (t == null)
			return null;
		StringBuilder sb = new StringBuilder();
		JSONArray lines = t.getJSONArray("lyrics");
		for (int i = 0; i < lines.length(); i++) {
			double s = lines.getJSONArray(i).getDouble(0);
			// 75.5 seconds is written as "[01:15.50]".
			sb.append(String.format(java.util.Locale.US, "[%02d:%05.2f]%s\n", (int) s / 60, s % 60, lines.getJSONArray(i).getString(1)));
		}
		return sb.toString();
	}

	// ---- helpers ----

	/** A plain solid-colour image, its colour taken from the path. */
	private static byte[] image(String path) throws Exception {
		BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[48 * 48];
		Arrays.fill(px, path.hashCode() & 0xFFFFFF);
		im.setRGB(0, 0, 48, 48, px, 0, 48);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(im, path.toLowerCase().endsWith(".png") ? "png" : "jpg", bos);
		return bos.toByteArray();
	}

	private static JSONObject paged(List<JSONObject> rows, Map<String, String> q, int size) throws Exception {
		// For example, page 2 of 9 rows with size 4 gives rows 4 to 7 and pageNum 3. A page of 0
		// or below gives the first rows, and a page past the end gives an empty list.
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
		int from = Math.min(Math.max(0, (page - 1) * size), rows.size());
		return new JSONObject().put("list", new JSONArray(rows.subList(from, Math.min(from + size, rows.size()))))
				.put("pageNum", Math.max(1, (rows.size() + size - 1) / size));
	}

	private static JSONObject status(int s) throws Exception {
		return new JSONObject().put("stutas", s);
	}

	private static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			out.add(a.getJSONObject(i));
		return out;
	}

	private static JSONObject byId(List<JSONObject> rows, String id) {
		return byField(rows, "id", id);
	}

	private static JSONObject byField(List<JSONObject> rows, String field, String value) {
		for (JSONObject o : rows)
			if (o.optString(field).equals(value))
				return o;
		return null;
	}

	private static int indexOf(JSONArray a, String id) throws Exception {
		for (int i = 0; i < a.length(); i++)
			if (a.getString(i).equals(id))
				return i;
		return -1;
	}

	private static byte[] readAll(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = is.read(buf)) > 0;)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static void form(String s, Map<String, String> q) throws Exception {
		if (s == null || s.equals(""))
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** multipart/form-data: text fields into q, file parts (those with a filename) into files. */
	private static void multipart(byte[] body, String boundary, Map<String, String> q, Map<String, byte[]> files) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("name=\"([^\"]*)\"(; filename=\")?");
		for (String part : all.split("--" + Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			Matcher mm = name.matcher(part.substring(0, head));
			if (!mm.find())
				continue;
			// Drops the CRLF before the next boundary; ISO-8859-1 turns each byte into one char
			// and back unchanged.
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (mm.group(2) != null)
				files.put(mm.group(1), value);
			else
				q.put(mm.group(1), new String(value, StandardCharsets.UTF_8));
		}
	}
}
