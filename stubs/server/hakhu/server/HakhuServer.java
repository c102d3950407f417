/*
 * Stands in for the app's own REST server (user/..., chat/..., mail/..., the pictures it serves),
 * which is not part of the repo and cannot be reached. It keeps every member, picture, message and
 * report in memory for as long as it runs, for runs and tests on this machine. It listens on
 * 127.0.0.1 only; the app's base URL is http://127.0.0.1:PORT/app/ (Ajax.REMOTE_URL).
 *
 * Start in-process with HakhuServer.start(port) (0 = a free port), or alone with main(): the port
 * is taken from the system property hakhu.port (default 8080).
 */
package hakhu.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HakhuServer {

	/** The contact params names, in the app's order; the same names are the keys of "contacts". */
	public static final String[] CONTACTS = { "facebook", "line", "twitter", "instagram", "skype",
			"whatsapp", "wechat", "msn", "phone", "website" };
	/** A member active within this time counts as online. */
	static final long ONLINE_MILLIS = 5 * 60 * 1000L;
	static final int SLOTS = 4;
	static final int DEFAULT_LIMIT = 20;

	static class Member {
		int id, province, viewer;
		String email, password, name, gender, birthday, status, detail, deviceId;
		final LinkedHashMap<String, String> contacts = new LinkedHashMap<String, String>();
		/** Picture id shown as profile picture (0 = none); the picture given at signup. */
		int thumbId, baseId;
		/** Picture id per photo slot 1..4 (index 0 unused; 0 = free). */
		final int[] slots = new int[SLOTS + 1];
		long lastActive;
		/** Set when messages to this member are read, cleared by the next conversation poll. */
		boolean readSincePoll;
	}

	static class Picture {
		int id, owner, order, version = 1;
		String preSaveTempId;
		byte[] data;
	}

	static class Msg {
		int id, from, to;
		String name, photo, text, date;
		boolean read;
	}

	static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		String str(String key) {
			return params.get(key);
		}

		int num(String key) {
			return (int) lng(key);
		}

		long lng(String key) {
			String v = params.get(key);
			if (v == null)
				return 0;
			try {
				return Long.parseLong(v.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		boolean has(String key) {
			return params.containsKey(key);
		}
	}

	static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final TreeMap<Integer, Member> members = new TreeMap<Integer, Member>();
	private final TreeMap<Integer, Picture> pictures = new TreeMap<Integer, Picture>();
	private final List<Msg> groupMsgs = new ArrayList<Msg>();
	private final List<Msg> privateMsgs = new ArrayList<Msg>();
	private final List<Map<String, Object>> reportList = new ArrayList<Map<String, Object>>();
	private int nextMember = 1, nextPicture = 1, nextMsg = 1;

	private HttpServer http;
	private ExecutorService executor;
	private int port;

	private HakhuServer() {
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port) and returns it running. */
	public static HakhuServer start(int port) throws IOException {
		final HakhuServer s = new HakhuServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::handle);
		s.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "hakhu-server");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.executor);
		s.http.start();
		s.port = s.http.getAddress().getPort();
		return s;
	}

	public static void main(String[] args) throws Exception {
		HakhuServer s = start(Integer.getInteger("hakhu.port", 8080));
		System.out.println(s.baseUrl());
		new CountDownLatch(1).await();
	}

	public int getPort() {
		return port;
	}

	/** The URL the app's Ajax.REMOTE_URL is set to: http://127.0.0.1:PORT/app/ */
	public String baseUrl() {
		return "http://127.0.0.1:" + port + "/app/";
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/* ---------------------------------------------------------------- read-only views for tests */

	/** The member stored under this email (case-insensitive) as a map, or null. */
	public synchronized Map<String, Object> member(String email) {
		Member m = byEmail(email);
		return m == null ? null : memberView(m);
	}

	/** The member stored under this id as a map, or null. */
	public synchronized Map<String, Object> member(int id) {
		Member m = members.get(id);
		return m == null ? null : memberView(m);
	}

	/** Every report: user_id, report_user_id, detail, date_format. */
	public synchronized List<Map<String, Object>> reports() {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : reportList)
			out.add(new LinkedHashMap<String, Object>(r));
		return out;
	}

	/** The group chat, oldest first: id, user_id, to_user_id, name, photo, message, date_format. */
	public synchronized List<Map<String, Object>> groupMessages() {
		return msgViews(groupMsgs);
	}

	/** Every private message, oldest first: as groupMessages() plus read. */
	public synchronized List<Map<String, Object>> privateMessages() {
		return msgViews(privateMsgs);
	}

	/** A copy of the bytes of a stored picture, or null. */
	public synchronized byte[] image(int pictureId) {
		Picture p = pictures.get(pictureId);
		return p == null ? null : p.data.clone();
	}

	private Map<String, Object> memberView(Member m) {
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("id", m.id);
		v.put("email", m.email);
		v.put("password", m.password);
		v.put("name", m.name);
		v.put("gender", m.gender);
		v.put("birthday", m.birthday);
		v.put("province", m.province);
		v.put("status", m.status);
		v.put("detail", m.detail);
		v.put("device_id", m.deviceId);
		v.put("contacts", new LinkedHashMap<String, String>(m.contacts));
		v.put("thumbnail", m.thumbId);
		Map<Integer, Integer> photos = new TreeMap<Integer, Integer>();
		for (int i = 1; i <= SLOTS; i++)
			if (m.slots[i] != 0)
				photos.put(i, m.slots[i]);
		v.put("photos", photos);
		v.put("viewer", m.viewer);
		v.put("online", isOnline(m));
		return v;
	}

	private List<Map<String, Object>> msgViews(List<Msg> list) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Msg m : list) {
			Map<String, Object> v = msgJson(m);
			if (m.to != 0)
				v.put("read", m.read);
			out.add(v);
		}
		return out;
	}

	/* ---------------------------------------------------------------- HTTP */

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getRawPath();
			Req req = parse(ex);
			if (path.startsWith("/app/")) {
				synchronized (this) {
					reply = route(path.substring(5), req);
				}
			} else {
				reply = null;
			}
			if (reply == null)
				reply = text(404, "not found");
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = text(500, "server error: " + e);
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		parseForm(ex.getRequestURI().getRawQuery(), req.params);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0) {
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				Matcher b = Pattern.compile("boundary=\"?([^\";,]+)\"?").matcher(type);
				if (b.find())
					parseMultipart(body, b.group(1).trim(), req);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), req.params);
			}
		}
		return req;
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

	static void parseMultipart(byte[] body, String boundary, Req req) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n')
				start += 2;
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int end = next;
			if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n')
				end -= 2;
			int headEnd = indexOf(body, blank, start);
			if (headEnd >= 0 && headEnd + 4 <= end) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
				Matcher n = NAME.matcher(head);
				if (n.find()) {
					if (FILENAME.matcher(head).find())
						req.files.put(n.group(1), data);
					else
						req.params.put(n.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private Reply json(Object o) {
		return new Reply(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply text(int status, String s) {
		return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			if (kv[i + 1] != null)
				m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private Reply ok() {
		return json(obj("success", 1));
	}

	private Reply refuse(String message) {
		return json(obj("success", 0, "message", message));
	}

	/** A refusal where the app expects a Thumbnails, which has no success field. */
	private static Reply badUpload(String message) {
		return text(400, message);
	}

	private Reply route(String path, Req req) {
		switch (path) {
		case "user/signup": return signup(req);
		case "user/signin": return signin(req);
		case "user/upload": return upload(req);
		case "user/photo_profile": return photoProfile(req);
		case "user/profile": return profile(req);
		case "user/get_user_new": return userList(req);
		case "user/get_user": return userDetail(req);
		case "user/start": return start(req);
		case "user/change_password": return changePassword(req);
		case "user/delete_account": return deleteAccount(req);
		case "user/get_online_chat": return onlineChat();
		case "chat/send_message": return sendMessage(req, false);
		case "chat/send_message_private": return sendMessage(req, true);
		case "chat/get_message": return groupMessage(req);
		case "chat/get_message_private":
			return req.num("to_user_id") > 0 ? privateMessage(req) : roomMessage(req);
		case "mail/report_user": return report(req);
		case "mail/forget_password": return forgetPassword(req);
		default:
			if (path.startsWith("image/"))
				return serveImage(path.substring(6));
			return null;
		}
	}

	/* ---------------------------------------------------------------- members */

	private Member byEmail(String email) {
		if (email == null)
			return null;
		for (Member m : members.values())
			if (m.email.equalsIgnoreCase(email.trim()))
				return m;
		return null;
	}

	private boolean isOnline(Member m) {
		return m.lastActive > 0 && System.currentTimeMillis() - m.lastActive <= ONLINE_MILLIS;
	}

	private void touch(Member m) {
		if (m != null)
			m.lastActive = System.currentTimeMillis();
	}

	static int age(String birthday) {
		if (birthday == null)
			return -1;
		try {
			return Period.between(LocalDate.parse(birthday.trim()), LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private void setContacts(Member m, Req req) {
		m.contacts.clear();
		for (String c : CONTACTS) {
			String v = req.str(c);
			if (v != null && !v.isEmpty())
				m.contacts.put(c, v);
		}
	}

	private Reply signup(Req req) {
		String email = req.str("email");
		if (email == null || email.trim().isEmpty() || req.str("password") == null)
			return refuse("Email and password are required.");
		if (byEmail(email) != null)
			return refuse("This email is already registered.");
		Member m = new Member();
		m.id = nextMember++;
		m.email = email.trim();
		m.password = req.str("password");
		m.name = req.str("name");
		m.gender = req.has("gender") ? req.str("gender") : "0";
		m.birthday = req.str("birthday");
		m.province = req.num("province");
		m.status = req.str("status");
		m.detail = req.str("detail");
		m.deviceId = req.str("device_id");
		setContacts(m, req);
		Picture pic = null;
		String temp = req.str("pre_save_temp_id");
		for (Picture p : pictures.values())
			if (p.owner == 0 && temp != null && temp.equals(p.preSaveTempId))
				pic = p;
		if (pic == null) {
			Picture p = pictures.get(req.num("uploadId"));
			if (p != null && p.owner == 0)
				pic = p;
		}
		if (pic != null) {
			pic.owner = m.id;
			pic.order = 0;
			m.thumbId = m.baseId = pic.id;
		}
		members.put(m.id, m);
		return json(obj("success", 1, "message", "Registered.", "id", m.id));
	}

	private Reply signin(Req req) {
		Member m = byEmail(req.str("email"));
		if (m == null || !m.password.equals(req.str("password")))
			return refuse("The email or the password is wrong.");
		touch(m);
		Map<String, Object> u = userJson(m, true, true);
		u.put("success", 1);
		return json(u);
	}

	private Reply profile(Req req) {
		Member m = members.get(req.num("user_id"));
		if (m == null)
			return refuse("Unknown member.");
		if (req.has("name"))
			m.name = req.str("name");
		if (req.has("gender"))
			m.gender = req.str("gender");
		if (req.has("birthday"))
			m.birthday = req.str("birthday");
		if (req.has("province"))
			m.province = req.num("province");
		if (req.has("status"))
			m.status = req.str("status");
		if (req.has("detail"))
			m.detail = req.str("detail");
		setContacts(m, req);
		return json(obj("success", 1, "message", "Profile updated."));
	}

	private Reply start(Req req) {
		Member m = members.get(req.num("user_id"));
		if (m == null)
			return refuse("Unknown member.");
		touch(m);
		return ok();
	}

	private Reply changePassword(Req req) {
		Member m = members.get(req.num("user_id"));
		if (m == null)
			return refuse("Unknown member.");
		if (!m.password.equals(req.str("current_password")))
			return refuse("The current password is wrong.");
		String pass = req.str("new_password");
		if (pass == null || pass.isEmpty())
			return refuse("The new password is empty.");
		m.password = pass;
		return json(obj("success", 1, "message", "Password changed."));
	}

	private Reply deleteAccount(Req req) {
		Member m = members.remove(req.num("user_id"));
		if (m == null)
			return refuse("Unknown member.");
		pictures.values().removeIf(p -> p.owner == m.id);
		return json(obj("success", 1, "message", "Account deleted."));
	}

	/** A member as the app's User JSON; full adds detail, photo and contacts, self adds email. */
	private Map<String, Object> userJson(Member m, boolean full, boolean self) {
		Map<String, Object> u = obj("id", m.id, "email", self ? m.email : null, "name", m.name,
				"gender", m.gender == null ? "0" : m.gender, "birthday", m.birthday, "province", m.province,
				"status", m.status);
		int age = age(m.birthday);
		if (age >= 0)
			u.put("age", age);
		Picture t = pictures.get(m.thumbId);
		if (t != null)
			u.put("thumbnail", thumbJson(t));
		if (full) {
			if (m.detail != null)
				u.put("detail", m.detail);
			Map<String, Object> photo = new LinkedHashMap<String, Object>();
			for (int i = 1; i <= SLOTS; i++) {
				Picture p = pictures.get(m.slots[i]);
				if (p != null)
					photo.put(String.valueOf(i), thumbJson(p));
			}
			u.put("photo", photo);
			u.put("contacts", new LinkedHashMap<String, String>(m.contacts));
		}
		u.put("viewer", m.viewer);
		u.put("online", isOnline(m) ? 1 : 0);
		return u;
	}

	private Reply users(List<Member> list, int total, int online, boolean full, int self) {
		List<Object> out = new ArrayList<Object>();
		for (Member m : list)
			out.add(userJson(m, full, m.id == self));
		return json(obj("success", 1, "user", out, "all_user", total, "online", online));
	}

	private Reply userList(Req req) {
		String name = req.str("name");
		String gender = req.str("gender");
		int province = req.num("province");
		boolean byAge = req.has("start_age") || req.has("end_age");
		int from = req.has("start_age") ? req.num("start_age") : 0;
		int to = req.has("end_age") ? req.num("end_age") : Integer.MAX_VALUE;
		List<Member> found = new ArrayList<Member>();
		int online = 0;
		for (Member m : members.values()) {
			if (name != null && !name.isEmpty()
					&& (m.name == null || !m.name.toLowerCase().contains(name.toLowerCase())))
				continue;
			if (gender != null && !gender.isEmpty() && !gender.equals(m.gender))
				continue;
			if (province > 0 && m.province != province)
				continue;
			int age = age(m.birthday);
			if (byAge && (age < 0 || age < from || age > to))
				continue;
			found.add(m);
			if (isOnline(m))
				online++;
		}
		if ("new".equals(req.str("type")))
			Collections.reverse(found);
		int limit = req.num("limit") > 0 ? req.num("limit") : DEFAULT_LIMIT;
		int offset = Math.max(0, req.num("offset"));
		// A page past the last member is refused; a first page with none is an empty list.
		if (offset > 0 && offset >= found.size())
			return refuse("No more members.");
		List<Member> page = found.subList(offset, Math.min(found.size(), offset + limit));
		return users(page, found.size(), online, false, 0);
	}

	private Reply userDetail(Req req) {
		int viewerId = req.num("user_id");
		Member m = members.get(req.num("id"));
		List<Member> list = new ArrayList<Member>();
		if (m != null) {
			if (viewerId != m.id)
				m.viewer++;
			list.add(m);
		}
		return users(list, list.size(), m != null && isOnline(m) ? 1 : 0, true, viewerId);
	}

	private Reply onlineChat() {
		List<Member> list = new ArrayList<Member>();
		for (Member m : members.values())
			if (isOnline(m))
				list.add(m);
		return users(list, list.size(), list.size(), false, 0);
	}

	/* ---------------------------------------------------------------- pictures */

	private String imageUrl(Picture p) {
		return baseUrl() + "image/" + p.id + "?v=" + p.version;
	}

	private Map<String, Object> thumbJson(Picture p) {
		String url = imageUrl(p);
		return obj("id", p.id, "recordId", p.owner, "order", p.order, "thumb", url, "fileImage", url,
				"preSaveTempId", p.preSaveTempId);
	}

	private Reply upload(Req req) {
		String action = req.has("action") ? req.str("action") : "upload";
		if ("delete".equals(action))
			return deletePicture(req.num("upload_id"));
		byte[] data = req.files.get("upload_file");
		if (data == null && !req.files.isEmpty())
			data = req.files.values().iterator().next();
		if (data == null || data.length == 0)
			return badUpload("No file in upload_file.");
		int memberId = req.num("id");
		Member m = members.get(memberId);
		if (memberId > 0 && m == null)
			return badUpload("Unknown member.");
		if ("update".equals(action)) {
			Picture p = pictures.get(req.num("upload_id"));
			if (p == null || (m != null && p.owner != m.id))
				return badUpload("Unknown picture.");
			p.data = data;
			p.version++;
			return json(thumbJson(p));
		}
		if (!"upload".equals(action))
			return badUpload("Unknown action.");
		Picture p = new Picture();
		p.data = data;
		if (m == null) {
			String temp = req.str("pre_save_temp_id");
			if (temp == null || temp.isEmpty())
				return badUpload("Neither id nor pre_save_temp_id.");
			p.preSaveTempId = temp;
		} else {
			int slot = 1;
			while (slot <= SLOTS && m.slots[slot] != 0)
				slot++;
			if (slot > SLOTS)
				return badUpload("All photo slots are full.");
			p.owner = m.id;
			p.order = slot;
		}
		p.id = nextPicture++;
		pictures.put(p.id, p);
		if (m != null)
			m.slots[p.order] = p.id;
		return json(thumbJson(p));
	}

	private Reply deletePicture(int id) {
		Picture p = pictures.remove(id);
		if (p == null)
			return refuse("Unknown picture.");
		Member m = members.get(p.owner);
		if (m != null) {
			for (int i = 1; i <= SLOTS; i++)
				if (m.slots[i] == id)
					m.slots[i] = 0;
			if (m.baseId == id)
				m.baseId = 0;
			if (m.thumbId == id)
				m.thumbId = m.baseId;
		}
		return json(obj("success", 1, "message", "Picture deleted."));
	}

	private Reply photoProfile(Req req) {
		Member m = members.get(req.num("user_id"));
		Picture p = pictures.get(req.num("photo_id"));
		if (m == null || p == null || p.owner != m.id)
			return refuse("Unknown picture.");
		m.thumbId = p.id;
		return json(obj("success", 1, "message", "Profile picture changed."));
	}

	private Reply serveImage(String idText) {
		Picture p;
		try {
			p = pictures.get(Integer.parseInt(idText));
		} catch (NumberFormatException e) {
			return null;
		}
		if (p == null)
			return null;
		byte[] d = p.data;
		String type = "application/octet-stream";
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G')
			type = "image/png";
		else if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8)
			type = "image/jpeg";
		else if (d.length > 2 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F')
			type = "image/gif";
		return new Reply(200, type, d);
	}

	/* ---------------------------------------------------------------- chat */

	private Map<String, Object> msgJson(Msg m) {
		return obj("id", m.id, "user_id", m.from, "to_user_id", m.to, "name", m.name, "photo", m.photo,
				"message", m.text, "date_format", m.date);
	}

	private List<Object> msgList(List<Msg> list) {
		List<Object> out = new ArrayList<Object>();
		for (Msg m : list)
			out.add(msgJson(m));
		return out;
	}

	private static int limit(Req req) {
		return req.num("limit") > 0 ? req.num("limit") : DEFAULT_LIMIT;
	}

	private Reply sendMessage(Req req, boolean isPrivate) {
		Member from = members.get(req.num("user_id"));
		if (from == null)
			return refuse("Unknown sender.");
		String text = req.str("message");
		if (text == null)
			return refuse("No message.");
		Member to = null;
		if (isPrivate) {
			to = members.get(req.num("to_user_id"));
			if (to == null)
				return refuse("Unknown recipient.");
		}
		touch(from);
		Msg m = new Msg();
		m.id = nextMsg++;
		m.from = from.id;
		m.to = to == null ? 0 : to.id;
		m.name = from.name;
		Picture t = pictures.get(from.thumbId);
		m.photo = t == null ? null : imageUrl(t);
		m.text = text;
		m.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		(isPrivate ? privateMsgs : groupMsgs).add(m);
		return json(obj("success", 1, "chat_id", m.id));
	}

	private Reply groupMessage(Req req) {
		touch(members.get(req.num("user_id")));
		int after = req.num("message_id");
		int limit = limit(req);
		List<Msg> out = new ArrayList<Msg>();
		if (after <= 0) {
			out.addAll(groupMsgs.subList(Math.max(0, groupMsgs.size() - limit), groupMsgs.size()));
		} else {
			for (Msg m : groupMsgs)
				if (m.id > after && out.size() < limit)
					out.add(m);
		}
		return json(obj("success", 1, "set_message", msgList(out), "unread", 0));
	}

	private Reply privateMessage(Req req) {
		int me = req.num("user_id"), other = req.num("to_user_id");
		Member self = members.get(me);
		touch(self);
		int after = req.num("message_id");
		int limit = limit(req);
		List<Msg> out = new ArrayList<Msg>();
		for (Msg m : privateMsgs)
			if (m.id > after && out.size() < limit
					&& ((m.from == me && m.to == other) || (m.from == other && m.to == me)))
				out.add(m);
		if (out.isEmpty())
			return json(obj("success", 0));
		for (Msg m : out)
			if (m.to == me && !m.read) {
				m.read = true;
				if (self != null)
					self.readSincePoll = true;
			}
		return json(obj("success", 1, "set_message", msgList(out), "unread", 0));
	}

	private Reply roomMessage(Req req) {
		int me = req.num("user_id");
		touch(members.get(me));
		long after = req.lng("last_msg_id");
		int limit = limit(req);
		long last = 0;
		// Conversations keyed by the other member, newest message first.
		Map<Integer, List<Msg>> rooms = new LinkedHashMap<Integer, List<Msg>>();
		for (int i = privateMsgs.size() - 1; i >= 0; i--) {
			Msg m = privateMsgs.get(i);
			if (m.from != me && m.to != me)
				continue;
			last = Math.max(last, m.id);
			int other = m.from == me ? m.to : m.from;
			List<Msg> room = rooms.get(other);
			if (room == null)
				rooms.put(other, room = new ArrayList<Msg>());
			room.add(m);
		}
		Member self = members.get(me);
		if (last <= after && (self == null || !self.readSincePoll))
			return json(obj("success", 0));
		if (self != null)
			self.readSincePoll = false;
		Map<String, Object> room = new LinkedHashMap<String, Object>();
		for (Map.Entry<Integer, List<Msg>> e : rooms.entrySet()) {
			int unread = 0;
			for (Msg m : e.getValue())
				if (m.to == me && !m.read)
					unread++;
			List<Msg> page = e.getValue().subList(0, Math.min(limit, e.getValue().size()));
			room.put(String.valueOf(e.getKey()), obj("success", 1, "set_message", msgList(page), "unread", unread));
		}
		return json(obj("success", 1, "room", room, "last_msg_id", last));
	}

	/* ---------------------------------------------------------------- mail */

	private Reply report(Req req) {
		reportList.add(obj("user_id", req.num("user_id"), "report_user_id", req.num("report_user_id"),
				"detail", req.str("detail"), "date_format", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		return text(200, "ok");
	}

	private Reply forgetPassword(Req req) {
		Member m = byEmail(req.str("email"));
		if (m == null)
			return text(200, "unknown email");
		String chars = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder pass = new StringBuilder();
		for (int i = 0; i < 8; i++)
			pass.append(chars.charAt(random.nextInt(chars.length())));
		m.password = pass.toString();
		System.out.println("mail to " + m.email + ": new password " + m.password);
		return text(200, "sent");
	}
}
