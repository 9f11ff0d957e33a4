/*
 * Stand-in for the OpenWeatherMap forecast service (GET <base>/forecast?lat=&lon=&appid=&units=), which
 * the app's weather menu asks through RestClientWeather at the address of its configuration. Not part of
 * the app: a small loopback server for running the app and its tests here. It answers every forecast
 * request with stubs/weather/forecast.json, a 401 when the key is not the one it was started with, and
 * keeps the requests it received.
 */
package stubweather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeatherStubServer {

	/** The path of the service; the app's weather URL setting is http://127.0.0.1:<port>/data/2.5/ */
	public static final String SERVICE_PATH = "/data/2.5/";

	private static WeatherStubServer sServer;

	private final HttpServer mHttpServer;
	private final byte[] mForecast;
	private final String mApiKey;
	private final List<Map<String, String>> mRequests = new ArrayList<>();

	private WeatherStubServer(int port, String apiKey, File home) throws IOException {
		mForecast = Files.readAllBytes(new File(home, "forecast.json").toPath());
		mApiKey = apiKey;
		mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mHttpServer.createContext(SERVICE_PATH, this::handle);
		mHttpServer.start();
	}

	/** Starts the server on the port (0 = a free one) for the key, with the data of stubs/weather. */
	public static synchronized void start(int port, String apiKey) throws IOException {
		stop();
		sServer = new WeatherStubServer(port, apiKey, new File("stubs/weather"));
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.mHttpServer.stop(0);
			sServer = null;
		}
	}

	/** The base URL of the forecast service, e.g. http://127.0.0.1:8081/data/2.5/ */
	public static String getUrl() {
		return "http://127.0.0.1:" + sServer.mHttpServer.getAddress().getPort() + SERVICE_PATH;
	}

	/** The requests received so far: their path ("path") and query parameters. */
	public static List<Map<String, String>> getRequests() {
		synchronized (sServer.mRequests) {
			return new ArrayList<>(sServer.mRequests);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		Map<String, String> request = new LinkedHashMap<>();
		request.put("path", uri.getPath());
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				request.put(name, value);
			}
		}
		synchronized (mRequests) {
			mRequests.add(request);
		}

		int status;
		byte[] body;
		if (!uri.getPath().equals(SERVICE_PATH + "forecast")) {
			status = 404;
			body = "{\"cod\":\"404\",\"message\":\"Internal error\"}".getBytes(StandardCharsets.UTF_8);
		} else if (!mApiKey.equals(request.get("appid"))) {
			status = 401;
			body = "{\"cod\":401,\"message\":\"Invalid API key.\"}".getBytes(StandardCharsets.UTF_8);
		} else if (request.get("lat") == null || request.get("lon") == null) {
			status = 400;
			body = "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}".getBytes(StandardCharsets.UTF_8);
		} else {
			status = 200;
			body = mForecast;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		String key = args.length > 1 ? args[1] : "demo-weather-key";
		start(port, key);
		System.out.println("Stand-in weather service on " + getUrl() + " (key " + key + ")");
	}
}
