/*
 * Stand-in for Yelp's v2 search API (http://api.yelp.com/v2/search), which is gone and not
 * reachable here. A small HTTP server on 127.0.0.1 that answers GET /v2/search from the made-up
 * salons in salons.json beside it, and serves a plain placeholder for their image URLs. A run
 * points the app at it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so it
 * receives the app's absolute request URLs.
 */
package com.yelp.v2;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YelpSearchServer implements HttpHandler {
	private static final double EARTH_RADIUS_METERS = 6371000;
	private final HttpServer mServer;
	private final JSONArray mSalons;
	private final byte[] mPlaceholder;

	private YelpSearchServer(int port) throws IOException, JSONException {
		mSalons = new JSONArray(new String(read("salons.json"), StandardCharsets.UTF_8));
		mPlaceholder = read("placeholder.png");
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	/** Starts the server; port 0 takes a free one. */
	public static YelpSearchServer start(int port) throws IOException, JSONException {
		return new YelpSearchServer(port);
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/v2/search") && exchange.getRequestMethod().equals("GET"))
				search(exchange);
			else if (path.endsWith(".png"))
				send(exchange, 200, "image/png", mPlaceholder);
			else
				sendError(exchange, 404, "NOT_FOUND", "Unknown path " + path);
		} catch (JSONException e) {
			sendError(exchange, 500, "INTERNAL_ERROR", e.getMessage());
		} finally {
			exchange.close();
		}
	}

	private void search(HttpExchange exchange) throws IOException, JSONException {
		Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		// Any Authorization header starting with "OAuth " or any oauth_ parameter passes. Unlike
		// Yelp, neither the signature nor the keys are checked.
		boolean signed = auth != null && auth.startsWith("OAuth ");
		for (String name : params.keySet())
			signed |= name.startsWith("oauth_");
		if (!signed) {
			sendError(exchange, 400, "MISSING_PARAMETER", "The request is not OAuth signed");
			return;
		}
		String ll = params.get("ll"), location = params.get("location");
		String term = params.containsKey("term") ? params.get("term").trim().toLowerCase(Locale.US) : "";
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (ll != null && !ll.isEmpty()) {
			String[] parts = ll.split(",");
			double lat = Double.parseDouble(parts[0]), lon = Double.parseDouble(parts[1]);
			double radius = params.containsKey("radius_filter") ? Double.parseDouble(params.get("radius_filter")) : 40000;
			final Map<JSONObject, Double> distances = new HashMap<JSONObject, Double>();
			for (int i = 0; i < mSalons.length(); i++) {
				JSONObject salon = mSalons.getJSONObject(i);
				JSONObject l = salon.getJSONObject("location");
				double d = distance(lat, lon, l.getDouble("latitude"), l.getDouble("longitude"));
				if (d <= radius && matchesTerm(salon, term)) {
					distances.put(salon, d);
					found.add(salon);
				}
			}
			// Results near a point are always sorted by distance, nearest first, whatever sort is
			// asked for. Yelp v2 orders by best match unless sort selects distance.
			found.sort((a, b) -> Double.compare(distances.get(a), distances.get(b)));
		} else if (location != null && !location.trim().isEmpty()) {
			// Unlike Yelp, which geocodes the location, this matches it case-insensitively as
			// whole words in the display address, so "portland" finds addresses in Portland, OR.
			Pattern place = Pattern.compile("\\b" + Pattern.quote(location.trim()) + "\\b", Pattern.CASE_INSENSITIVE);
			for (int i = 0; i < mSalons.length(); i++) {
				JSONObject salon = mSalons.getJSONObject(i);
				String address = salon.getJSONObject("location").getJSONArray("display_address").join(" ");
				if (place.matcher(address.replace("\"", "")).find() && matchesTerm(salon, term))
					found.add(salon);
			}
		} else {
			sendError(exchange, 400, "MISSING_PARAMETER", "One of ll or location is required");
			return;
		}
		// All matches are returned in one answer, with limit and offset ignored, unlike Yelp,
		// which pages its results.
		JSONObject answer = new JSONObject().put("total", found.size()).put("businesses", new JSONArray(found));
		send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static boolean matchesTerm(JSONObject salon, String term) throws JSONException {
		if (term.isEmpty() || salon.getString("name").toLowerCase(Locale.US).contains(term))
			return true;
		JSONArray categories = salon.getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			if (categories.getJSONArray(i).join(" ").toLowerCase(Locale.US).contains(term))
				return true;
		}
		return false;
	}

	/** Great-circle distance in meters. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a));
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void sendError(HttpExchange exchange, int status, String id, String text) throws IOException {
		try {
			JSONObject error = new JSONObject().put("error", new JSONObject().put("id", id).put("text", text));
			send(exchange, status, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] read(String name) throws IOException {
		try (InputStream in = YelpSearchServer.class.getResourceAsStream(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
