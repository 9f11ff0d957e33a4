/*
 * Stand-in for the tax registry's VAT number lookup (the SOAP service "RgWsPublic", method
 * rgWsPublicAfmMethod) that the new-customer form calls. Not part of the app: a small in-process
 * server for the tests, where the real service cannot be had.
 */
package stubtaxis;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers a POST of the SOAP envelope with the registry's answer for the VAT number of
 * ns:afmCalledFor, as the service does: env:Envelope / env:Body / m:rgWsPublicAfmMethodResponse with
 * RgWsPublicBasicRt_out (the firm's fields, m:-prefixed), arrayOfRgWsPublicFirmActRt_out (its
 * activities) and pErrorRec_out (m:errorDescr, m:errorCode; filled for an unknown number).
 * The firms it knows are added by the tests; each request body is kept for them to read.
 */
public final class TaxisStubServer {

	private static HttpServer sServer;
	private static final Map<String, Map<String, String>> sFirms = new LinkedHashMap<>();
	private static final Map<String, List<String[]>> sActivities = new LinkedHashMap<>();
	private static final List<String> sRequests = Collections.synchronizedList(new ArrayList<>());

	private TaxisStubServer() {
	}

	/** Starts the server on a free loopback port, knowing no firm. */
	public static synchronized void start() throws IOException {
		stop();
		sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		sServer.createContext("/", TaxisStubServer::handle);
		sServer.start();
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
		sFirms.clear();
		sActivities.clear();
		sRequests.clear();
	}

	/** The address of the service, for the url of the form's taxis tag. */
	public static String getUrl() {
		return "http://127.0.0.1:" + sServer.getAddress().getPort() + "/RgWsPublic";
	}

	/** A firm the registry knows: its fields (e.g. onomasia, postalAddress) and its activities. */
	public static void addFirm(String afm, Map<String, String> fields, List<String[]> activities) {
		sFirms.put(afm, fields);
		sActivities.put(afm, activities);
	}

	/** The request bodies received, oldest first. */
	public static List<String> getRequests() {
		return new ArrayList<>(sRequests);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		sRequests.add(request);
		Matcher matcher = Pattern.compile("<ns:afmCalledFor>([^<]*)</ns:afmCalledFor>").matcher(request);
		String afm = matcher.find() ? matcher.group(1).trim() : "";

		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"")
				.append(" xmlns:m=\"http://gr/gsis/rgwspublic/RgWsPublic.wsdl\"><env:Header/><env:Body>")
				.append("<m:rgWsPublicAfmMethodResponse><RgWsPublicBasicRt_out>");
		Map<String, String> firm = sFirms.get(afm);
		if (firm != null) {
			body.append("<m:afm>").append(afm).append("</m:afm>");
			for (Map.Entry<String, String> field : firm.entrySet()) {
				body.append("<m:").append(field.getKey()).append('>').append(escape(field.getValue()))
						.append("</m:").append(field.getKey()).append('>');
			}
		}
		body.append("</RgWsPublicBasicRt_out><arrayOfRgWsPublicFirmActRt_out>");
		if (firm != null) {
			for (String[] activity : sActivities.get(afm)) {
				body.append("<m:RgWsPublicFirmActRtUser><m:firmActCode>").append(escape(activity[0]))
						.append("</m:firmActCode><m:firmActDescr>").append(escape(activity[1]))
						.append("</m:firmActDescr></m:RgWsPublicFirmActRtUser>");
			}
		}
		body.append("</arrayOfRgWsPublicFirmActRt_out><pCallSeqId_out>1</pCallSeqId_out><pErrorRec_out>");
		if (firm == null) {
			body.append("<m:errorDescr>No firm has the VAT number ").append(escape(afm))
					.append("</m:errorDescr><m:errorCode>RG_WS_PUBLIC_AFM_CALLED_BY_NOT_FOUND</m:errorCode>");
		} else {
			body.append("<m:errorDescr/><m:errorCode/>");
		}
		body.append("</pErrorRec_out></m:rgWsPublicAfmMethodResponse></env:Body></env:Envelope>");

		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
