// Stand-in for the app's back end, which can't be had here: a small HTTP server on
// 127.0.0.1:80 (the app's host names point there through stubs/hosts) that answers the
// app's index.php calls from the data in stubs/backend.json and serves stubs/static/.
// What the app changes (registrations, claimed coupons, captchas) is kept in memory
// until it stops. Tests and the start command start it before the app and stop it after.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend implements HttpHandler {
	private static final int PAGE_SIZE = 10;
	private static final String JSON = "application/json; charset=utf-8";
	private static final File STUBS = new File(System.getProperty("stubs.dir", "stubs"));
	private static HttpServer server;

	private final JSONObject data;
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Set<String> courtesyTaken = new HashSet<String>();
	private final List<String> requests = new ArrayList<String>();
	private final Random random = new SecureRandom();

	private Backend() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(new File(STUBS, "backend.json").toPath()),
				StandardCharsets.UTF_8));
	}

	/** Starts a back end with the data file's state, on 127.0.0.1:80. */
	public static synchronized Backend start() throws IOException, JSONException {
		stop();
		Backend backend = new Backend();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.createContext("/", backend);
		server.start();
		return backend;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The SMS code last sent to this phone, as its owner would read it. */
	public synchronized String captcha(String phone) {
		return captchas.get(phone);
	}

	/** The address of each request answered so far, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The back end's data as it stands, to read or to change before the app asks. */
	public JSONObject data() {
		return data;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		requests.add(ex.getRequestURI().toString());
		try {
			if (path.startsWith("/static/") && !path.endsWith("/index.php")) {
				File file = new File(STUBS, path.substring(1));
				send(ex, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0],
						"application/octet-stream");
				return;
			}
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			Object answer = answer(q);
			send(ex, answer == null ? 404 : 200,
					answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8), JSON);
		} catch (JSONException e) {
			send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8), JSON);
		}
	}

	private Object answer(Map<String, String> q) throws JSONException {
		if ("checkNewestVersion".equals(q.get("action"))) {
			return new JSONArray().put(copy(data.getJSONObject("version")).put("id", 1));
		}
		String route = q.get("m") + "/" + q.get("a");
		switch (route) {
		case "user/captcha": {
			String code = String.format("%06d", random.nextInt(1000000));
			captchas.put(q.get("UserPhone"), code);
			return array(new JSONObject().put("Result", "3000").put("Captcha", code));
		}
		case "user/register":
			return array(register(q.get("UserNum"), q.get("UserPassword")));
		case "user/login": {
			JSONObject user = find("UserPhone", q.get("UserPhone"));
			if (user == null || !user.getString("UserPassword").equals(q.get("UserPassword"))) {
				return array(new JSONObject().put("Result", "1001"));
			}
			return array(pick(user, "Id", "UserNickName", "UserHeadImg", "UserSex", "UserAge", "UserFitnessProject",
					"UserSynopsis", "IMSDKUserId", "IMSDKPassWord", "UserPhone").put("Result", "1000"));
		}
		case "user/user": {
			JSONObject user = find("UserPhone", q.get("UserNum"));
			return user == null ? new JSONArray() : array(pick(user, "UserHeadImg", "UserNickName", "UserCoach",
					"UserGoldNum", "UserCardNum", "UserSynopsis"));
		}
		case "activity/activity":
			return activities(find("Id", q.get("UserId")), q.get("PageNo"));
		case "combo/cate": {
			JSONArray packages = page(data.getJSONObject("packages").getJSONArray("list"), q.get("PageNo"), PAGE_SIZE);
			return array(new JSONObject().put("T_Directions", data.getJSONObject("packages").getString("T_Directions"))
					.put("T_PackageArray", packages));
		}
		case "combo/combo":
			return page(list(find("Id", q.get("UserId")), "cards"), q.get("PageNo"), PAGE_SIZE);
		case "combo/year":
			return page(list(find("Id", q.get("UserId")), "yearcards"), q.get("PageNo"), PAGE_SIZE);
		case "message/index":
			return page(newestFirst(list(find("Id", q.get("UserId")), "messages")), q.get("PageNo"),
					number(q.get("PageSize")));
		case "index/usercourtesy":
			return new JSONObject().put("result", courtesy(find("Id", q.get("user_id"))));
		case "index/getCourtesyInfo":
			return courtesyInfo(find("UserPhone", q.get("userPhone")), q.get("status"), q.get("PageNo"));
		case "footbusiness/business": {
			JSONObject user = find("Id", q.get("user_id"));
			return array(new JSONObject().put("shanghu", user == null ? 0 : user.getInt("shanghu"))
					.put("foot_id", user == null ? 0 : user.getInt("foot_id")));
		}
		case "tag/tel":
			return new JSONObject().put("tel", data.getString("tel"));
		default:
			return null;
		}
	}

	private JSONObject register(String phone, String password) throws JSONException {
		if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
			return new JSONObject().put("Result", "2002");
		}
		if (find("UserPhone", phone) != null) {
			return new JSONObject().put("Result", "2001");
		}
		JSONArray users = data.getJSONArray("users");
		int id = 1;
		for (int i = 0; i < users.length(); i++) {
			id = Math.max(id, users.getJSONObject(i).getInt("Id") + 1);
		}
		String imPassword = String.format("im%08d", random.nextInt(100000000));
		JSONObject user = new JSONObject().put("Id", String.valueOf(id)).put("UserPhone", phone)
				.put("UserPassword", password).put("IMSDKUserId", "im" + id)
				.put("IMSDKPassWord", Base64.getEncoder().encodeToString(imPassword.getBytes(StandardCharsets.UTF_8)))
				.put("UserCoach", "0").put("UserGoldNum", "0").put("UserCardNum", "0").put("shanghu", 0).put("foot_id", 0);
		for (String key : new String[] { "UserNickName", "UserHeadImg", "UserSex", "UserAge", "UserFitnessProject",
				"UserSynopsis" }) {
			user.put(key, "");
		}
		users.put(user);
		return pick(user, "IMSDKUserId", "IMSDKPassWord").put("Result", "2000");
	}

	private JSONArray activities(JSONObject user, String pageNo) throws JSONException {
		JSONArray joined = list(user, "joined");
		JSONArray page = page(data.getJSONArray("activities"), pageNo, PAGE_SIZE);
		JSONArray answer = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			JSONObject activity = copy(page.getJSONObject(i));
			String isJoin = "0";
			for (int j = 0; j < joined.length(); j++) {
				if (joined.getString(j).equals(activity.getString("Activity_Id"))) {
					isJoin = "1";
				}
			}
			answer.put(activity.put("IS_Join", isJoin));
		}
		return answer;
	}

	// 1000: the coupon is now the user's; 1002: taken before; 1001: no such user
	private int courtesy(JSONObject user) throws JSONException {
		if (user == null) {
			return 1001;
		}
		if (!courtesyTaken.add(user.getString("Id"))) {
			return 1002;
		}
		JSONObject courtesy = data.getJSONObject("courtesy");
		long endTime = System.currentTimeMillis() / 1000 + courtesy.getLong("days") * 86400;
		list(user, "coupons").put(new JSONObject().put("price", courtesy.getString("price"))
				.put("endTime", endTime).put("status", "1"));
		return 1000;
	}

	private JSONObject courtesyInfo(JSONObject user, String status, String pageNo) throws JSONException {
		JSONArray coupons = list(user, "coupons");
		JSONArray matching = new JSONArray();
		for (int i = 0; i < coupons.length(); i++) {
			if (coupons.getJSONObject(i).getString("status").equals(status)) {
				matching.put(pick(coupons.getJSONObject(i), "price", "endTime"));
			}
		}
		JSONArray page = page(matching, pageNo, PAGE_SIZE);
		return page.length() == 0 ? new JSONObject().put("Result", "1001")
				: new JSONObject().put("Result", "1000").put("Data", page);
	}

	private static JSONArray newestFirst(JSONArray messages) throws JSONException {
		List<JSONObject> sorted = new ArrayList<JSONObject>();
		for (int i = 0; i < messages.length(); i++) {
			sorted.add(messages.getJSONObject(i));
		}
		sorted.sort(Comparator.comparingInt((JSONObject m) -> number(m.optString("Msg_Id"))).reversed());
		return new JSONArray(sorted);
	}

	private JSONObject find(String key, String value) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString(key).equals(value)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONArray list(JSONObject user, String key) throws JSONException {
		if (user == null) {
			return new JSONArray();
		}
		if (!user.has(key)) {
			user.put(key, new JSONArray());
		}
		return user.getJSONArray(key);
	}

	// Page numbers count from 1; a page before the first or past the last is empty.
	private static JSONArray page(JSONArray all, String pageNo, int size) throws JSONException {
		JSONArray page = new JSONArray();
		int from = (number(pageNo) - 1) * size;
		for (int i = from; from >= 0 && i < Math.min(from + size, all.length()); i++) {
			page.put(all.get(i));
		}
		return page;
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject picked = new JSONObject();
		for (String key : keys) {
			picked.put(key, from.get(key));
		}
		return picked;
	}

	private static JSONObject copy(JSONObject from) throws JSONException {
		return new JSONObject(from.toString());
	}

	private static JSONArray array(JSONObject item) {
		return new JSONArray().put(item);
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
