package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the Branch link service (api.branch.io) that the real Branch SDK calls; the SDK only
 * speaks HTTPS, so this answers on https://127.0.0.1:{port}/ with the self-signed key kept beside it
 * in branch.p12 (made once with keytool, SAN ip:127.0.0.1).
 * It answers the SDK's session open (POST v1/install or v1/open) with the opened link's own query
 * parameters as the link data: a link ...?inviteCode=AB12&preAdmissionId=3 gives the app
 * {"inviteCode":"AB12","preAdmissionId":"3"}, and with the identity's own link, which v1/install
 * must carry. Every other v1/ call gets an empty JSON object.
 * The run's host part calls Branch.setAPIUrl("https://127.0.0.1:{port}/") and
 * HttpsURLConnection.setDefaultSSLSocketFactory(BranchLink.trustingContext().getSocketFactory()).
 * Backend.main starts it too (port: system property branch.port, else 8443); tests call start(port) and stop().
 */
public class BranchLink
{
	static final String KEY_STORE = "stubs/server/stubs/server/branch.p12";
	static final char[] PASSWORD = "stand-in".toCharArray();
	static HttpsServer server;

	public static synchronized void start(int port) throws Exception
	{
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore(), PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", BranchLink::answer);
		server.start();
	}

	public static synchronized void stop()
	{
		server.stop(0);
		server = null;
	}

	/** An SSLContext that trusts this stand-in's certificate. */
	public static SSLContext trustingContext() throws Exception
	{
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		return context;
	}

	static KeyStore keyStore() throws Exception
	{
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEY_STORE))
		{
			store.load(in, PASSWORD);
		}
		return store;
	}

	static void answer(HttpExchange exchange) throws java.io.IOException
	{
		ObjectMapper json = new ObjectMapper();
		ObjectNode answer = json.createObjectNode();
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/v1/install") || path.endsWith("/v1/open"))
		{
			JsonNode request = json.readTree(exchange.getRequestBody());
			String link = request.path("external_intent_uri").asText(request.path("android_app_link_url").asText(""));
			ObjectNode data = json.createObjectNode();
			String query = link.isEmpty() ? null : URI.create(link).getRawQuery();
			if (query != null)
			{
				for (String pair : query.split("&"))
				{
					String[] nameValue = pair.split("=", 2);
					data.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
				}
			}
			if (data.size() > 0)
			{
				data.put("+clicked_branch_link", true);
			}
			answer.put("session_id", "1").put("identity_id", "1").put("device_fingerprint_id", "1").put("data", data.toString())
					.put("link", "https://" + exchange.getRequestHeaders().getFirst("Host") + "/?%24identity_id=1");
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
