package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's REST backend, the server that io.swagger.client calls under
 * http://127.0.0.1:{port}/logboxrest_v2 (res/values/api.xml). It listens on 127.0.0.1 only; the
 * port is the argument, else the system property backend.port, else 8089. Its main also starts the
 * Branch link stand-in (BranchLink, port from branch.port, else 8443). Every route works on
 * the in-memory {@link Store}, filled at start from seed.json beside this file. Errors answer
 * non-2xx with {"message":"readable text"}; calls other than the open ones need the token that
 * authenticate gave, in the Authorization header.
 *
 * Routes of its own, under the same base path, for a run or a test acting as SMS gateway and as a practice
 * (no Authorization needed):
 *   GET  /stub/outbox                               what the server sent, oldest first: "sms" (one-time PINs in
 *                                                   "pin", invites with "inviteCode" and "preAdmissionId"), "email",
 *                                                   "push" (to a registered device's player id), and the
 *                                                   "contact-us" forms it received; in-process: lastPin(to), outbox()
 *   POST /practice/{practiceId}/invite              the client's PracticeApi.invitePatient, with the header
 *                                                   PRACTICE_ID: {practiceId}; body {"patientId"} for a known patient,
 *                                                   or {"firstname", "lastname", "cellphone", "idNumber", "dob",
 *                                                   "email"} for a person: an invite with its own invite code, by SMS
 *   POST /stub/practice/{practiceId}/preadmission   {"patientId", "hospitalPracticeId", "admissionDate", "admissionTime",
 *                                                   "procedureDate", "procedureDescription", "specialInstructions",
 *                                                   "additionalConsentPracticeIds": [..]}: a pre-admission, its id is
 *                                                   that of its inbox message
 *   POST /stub/practice/{practiceId}/questionnaire  {"patientId", "questionnaireId"}: a questionnaire to fill in
 *   POST /stub/practice/{practiceId}/message        {"patientId", "subject", "body"}: a message with an HTML body
 *   POST /stub/practice/{practiceId}/survey         {"patientId", "subject"}: a survey, its body the address of its form,
 *                                                   GET /stub/survey/{id} (seed.json's "surveyForm", for the user's token)
 * Each answers the message or pre-admission it made. Outside the base path, GET
 * /views/registration/terms-and-conditions.html is the registration terms page (seed.json's "appTerms").
 * Seeded practices: 1 (scan code RFP001, HTML terms), 2 (KSH002, a hospital, PDF terms), 3 (TBA003,
 * anaesthetists, PDF terms).
 * Settings (system properties): backend.port, backend.seed (the seed file), backend.latestBuild and
 * backend.minimumBuild (the version check; otherwise seed.json's "version").
 */
public class Backend
{
	public static final String BASE = "/logboxrest_v2";
	static final ObjectMapper JSON = new ObjectMapper();
	static HttpServer server;
	static Store store;

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8089")));
		BranchLink.start(Integer.getInteger("branch.port", 8443));
		System.out.println("REST backend stand-in on http://127.0.0.1:" + server.getAddress().getPort() + BASE
				+ ", Branch link stand-in on https://127.0.0.1:" + BranchLink.server.getAddress().getPort() + "/");
	}

	public static synchronized void start(int port) throws IOException
	{
		store = new Store();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(BASE + "/", Backend::serve);
		server.createContext("/views/", Backend::serve);
		server.start();
	}

	public static synchronized void stop()
	{
		server.stop(0);
		server = null;
	}

	/** The last one-time PIN sent to this phone number (or e-mail address), as an SMS gateway would deliver it; null if none. */
	public static synchronized String lastPin(String to)
	{
		return store.lastPin(to);
	}

	/** What the server sent and received so far (what GET /stub/outbox answers). */
	public static synchronized JsonNode outbox()
	{
		return store.outbox.deepCopy();
	}

	interface Handler
	{
		Object handle(Call call) throws Exception;
	}

	static class Route
	{
		final String method;
		final Pattern path;
		final boolean open;
		final Handler handler;

		Route(String method, String path, boolean open, Handler handler)
		{
			this.method = method;
			this.path = Pattern.compile(path.replaceAll("\\{\\w+\\}", "([^/]+)"));
			this.open = open;
			this.handler = handler;
		}
	}

	/** A request's parts: path parameters by position, query parameters by name, body, caller. */
	static class Call
	{
		final Matcher path;
		final Map<String, String> query = new HashMap<>();
		final byte[] body;
		final Headers headers;
		ObjectNode user;

		Call(Matcher path, String query, byte[] body, Headers headers) throws IOException
		{
			this.path = path;
			this.body = body;
			this.headers = headers;
			if (query != null)
			{
				for (String pair : query.split("&"))
				{
					String[] nameValue = pair.split("=", 2);
					this.query.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
				}
			}
		}

		String text(int group) throws IOException
		{
			return decode(path.group(group));
		}

		long id(int group)
		{
			try
			{
				return Long.parseLong(path.group(group));
			}
			catch (NumberFormatException e)
			{
				throw new Failure(400, "Not a valid id: " + path.group(group));
			}
		}

		JsonNode json() throws IOException
		{
			return body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
		}

		long userId()
		{
			return user.path("id").asLong();
		}
	}

	/** A failure the caller sees: the HTTP status and the readable text. */
	static class Failure extends RuntimeException
	{
		final int status;

		Failure(int status, String message)
		{
			super(message);
			this.status = status;
		}
	}

	/** A non-JSON answer (an image or a PDF). */
	static class Raw
	{
		final String contentType;
		final byte[] bytes;

		Raw(String contentType, byte[] bytes)
		{
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	static String decode(String text) throws IOException
	{
		return URLDecoder.decode(text, "UTF-8");
	}

	static void serve(HttpExchange exchange) throws IOException
	{
		int status = 200;
		Object answer;
		try
		{
			answer = route(exchange);
		}
		catch (Failure failure)
		{
			status = failure.status;
			answer = JSON.createObjectNode().put("message", failure.getMessage());
		}
		catch (Exception e)
		{
			status = e instanceof IOException ? 400 : 500;
			answer = JSON.createObjectNode().put("message", "The request could not be processed: " + e);
		}
		byte[] bytes = answer == null ? new byte[0] : answer instanceof Raw ? ((Raw) answer).bytes : JSON.writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", answer instanceof Raw ? ((Raw) answer).contentType : "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	static Object route(HttpExchange exchange) throws Exception
	{
		String path = exchange.getRequestURI().getRawPath().replaceFirst("^" + BASE, "");
		for (Route route : store.routes)
		{
			Matcher matcher = route.path.matcher(path);
			if (route.method.equals(exchange.getRequestMethod()) && matcher.matches())
			{
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try (InputStream in = exchange.getRequestBody())
				{
					byte[] buffer = new byte[8192];
					for (int read; (read = in.read(buffer)) > 0; )
					{
						body.write(buffer, 0, read);
					}
				}
				Call call = new Call(matcher, exchange.getRequestURI().getRawQuery(), body.toByteArray(), exchange.getRequestHeaders());
				synchronized (Backend.class)
				{
					call.user = store.userOfToken(exchange.getRequestHeaders().getFirst("Authorization"));
					if (call.user == null && !route.open)
					{
						throw new Failure(401, "Please log in again: your session has ended.");
					}
					return route.handler.handle(call);
				}
			}
		}
		throw new Failure(404, "There is no " + exchange.getRequestMethod() + " " + path + " on this server.");
	}
}
