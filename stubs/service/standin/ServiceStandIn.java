/*
 * Runs a loopback HTTP server whose one context, ROOT, sends every request to handle, which serves
 * a fixed PNG for the image path and otherwise parses the url-encoded body with form and lets
 * answer reply by path, giving 404 when answer returns null and 500 with the exception text on any
 * throw. Country replies come from the JSON read once in the constructor, keyed by country name.
 * Each OTP is a six-digit number kept per mobile until it matches or MAX_WRONG_OTPS wrong tries;
 * the synchronized sendOtp and verifyOtp share that state. lastOtp takes the newest SMS's last
 * word, so it needs an earlier sendOtp for that number.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's REST service: a small HTTP server on loopback that answers the paths the
 * app posts to, computed from the request and from service-data.json beside this file. Feedback,
 * SMS (the OTPs, as a phone would get them) and mail are printed and kept in the lists below, with
 * each OTP request's form (mobNo, mailId).
 */
public class ServiceStandIn {

	static final String ROOT = "/app/rest/";
	public static final int MAX_WRONG_OTPS = 3;

	public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> outbox = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> otpRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** The SMS texts delivered to each mobile number, oldest first. */
	public final Map<String, List<String>> sms = Collections.synchronizedMap(new HashMap<String, List<String>>());

	private final Map<String, String> pendingOtps = new HashMap<String, String>();
	private final Map<String, Integer> wrongOtps = new HashMap<String, Integer>();
	private final SecureRandom random = new SecureRandom();
	private final JSONObject data;
	private final HttpServer server;

	public ServiceStandIn(int port) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File("stubs/service/service-data.json").toPath()), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(ROOT, this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://localhost:" + server.getAddress().getPort() + ROOT;
	}

	public void stop() {
		server.stop(0);
	}

	/** The OTP in the newest SMS to this number, as the user reads it off the phone. */
	public String lastOtp(String mobile) {
		List<String> texts = sms.get(mobile);
		String text = texts.get(texts.size() - 1);
		return text.substring(text.lastIndexOf(' ') + 1);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(ROOT.length());
		try {
			if (path.equals("images/alert.png")) {
				reply(exchange, 200, "image/png", Files.readAllBytes(new File("stubs/service/alert.png").toPath()));
				return;
			}
			String answer = answer(path, form(exchange.getRequestBody()));
			if (answer == null) {
				reply(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, 200, "text/html; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	String answer(String path, Map<String, String> form) throws Exception {
		String name = form.getOrDefault("name", "");
		switch (path) {
			case "country/GetCountriesByBid/": {
				JSONArray countries = new JSONArray();
				if ("2".equals(form.get("bid"))) {
					for (Iterator<String> it = data.keys(); it.hasNext();) {
						countries.put(new JSONObject().put("country_name", it.next()));
					}
				}
				return countries.toString();
			}
			case "dealerInfo/getDealerInfoByCountryName":
				return "<html><body>" + country(name, "dealers") + "</body></html>";
			case "emergencyContact/getEmergencyContactByCountryName": {
				JSONObject country = data.optJSONObject(name);
				return country == null ? "[]" : new JSONArray().put(country.getJSONObject("emergency")).toString();
			}
			case "notify/GetNotificationByCountry": {
				boolean alert = name.endsWith(" Alert");
				JSONArray messages = country(alert ? name.substring(0, name.length() - " Alert".length()) : name,
						alert ? "alerts" : "notifications");
				JSONArray notifications = new JSONArray();
				for (int i = 0; i < messages.length(); i++) {
					notifications.put(new JSONObject().put("message", messages.getString(i)).put("image_name", baseUrl() + "images/alert.png"));
				}
				return notifications.toString();
			}
			case "customerFeedback/createnew":
				System.out.println("[service] feedback " + form);
				feedback.add(form);
				return "Success";
			case "util/sendOTPNew":
				otpRequests.add(form);
				return sendOtp(form.getOrDefault("mobNo", "").trim());
			case "util/verifyOTP":
				return verifyOtp(form.getOrDefault("mobNo", "").trim(), form.getOrDefault("otp", "").trim()).toString();
			case "Email/sendEmailnew":
				if (form.getOrDefault("to", "").trim().isEmpty()) {
					return "Failure: no recipient";
				}
				System.out.println("[service] mail " + form);
				outbox.add(form);
				return "Success";
			default:
				return null;
		}
	}

	private JSONArray country(String name, String key) throws Exception {
		JSONObject country = data.optJSONObject(name);
		return country == null ? new JSONArray() : country.getJSONArray(key);
	}

	private synchronized String sendOtp(String mobile) {
		if (mobile.isEmpty()) {
			return "Failure: no mobile number";
		}
		String otp = String.valueOf(100000 + random.nextInt(900000));
		pendingOtps.put(mobile, otp);
		wrongOtps.put(mobile, 0);
		String text = "Your service booking OTP is " + otp;
		System.out.println("[service] SMS to " + mobile + ": " + text);
		sms.computeIfAbsent(mobile, m -> Collections.synchronizedList(new ArrayList<String>())).add(text);
		return "Success";
	}

	private synchronized JSONObject verifyOtp(String mobile, String otp) throws Exception {
		String pending = pendingOtps.get(mobile);
		if (pending == null) {
			return new JSONObject().put("msg", "OTP expired, please request a new one").put("error_code", "1");
		}
		if (pending.equals(otp)) {
			pendingOtps.remove(mobile);
			return new JSONObject().put("msg", "OTP verified successfully").put("error_code", "0");
		}
		int wrong = wrongOtps.get(mobile) + 1;
		wrongOtps.put(mobile, wrong);
		if (wrong >= MAX_WRONG_OTPS) {
			pendingOtps.remove(mobile);
		}
		return new JSONObject().put("msg", "Incorrect OTP").put("error_code", "2");
	}

	static Map<String, String> form(InputStream body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		body.transferTo(bytes);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : bytes.toString("ISO-8859-1").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
