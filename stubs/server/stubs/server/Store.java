/*
 * Loads a JSON seed file (path from the backend.seed system property, else SEED) into memory,
 * indexes its practices and their questionnaires, tagging each questionnaire with its practice's
 * id, and only then registers the routes, because several handlers read the seed. Each route pairs
 * an HTTP method and path pattern with a handler; routes added through open get the true flag and
 * the rest, added through on, get false, and many of those handlers work from the signed-in
 * caller. Handlers share the maps of users, patients, user-to-patient links, messages,
 * pre-admissions, consents and attachments, and one counter, nextId, gives ids for users,
 * patients, messages, addresses and consents. Failed checks throw Failure with an HTTP status and
 * a user-facing message. E-mails, SMS, pushes and one-time PINs are appended to the outbox array,
 * which GET /stub/outbox returns.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubs.server.Backend.Call;
import stubs.server.Backend.Failure;
import stubs.server.Backend.Handler;
import stubs.server.Backend.Raw;
import stubs.server.Backend.Route;

/**
 * The in-memory store of the REST backend stand-in (see Backend), filled at start from seed.json
 * (practices, look-up lists, suburbs, version settings), and the routes that work on it: those of
 * io.swagger.client.api and the stand-in's own (/stub/...). Records are JSON trees in the shapes
 * the client's models read; dates are dd-MM-yyyy.
 */
class Store
{
	static final String SEED = "stubs/server/stubs/server/seed.json";
	static final Map<String, String> INBOX_TYPES = new HashMap<>();
	final ObjectMapper json = Backend.JSON;
	final List<Route> routes = new ArrayList<>();
	final SecureRandom random = new SecureRandom();
	final JsonNode seed;
	final Map<Long, ObjectNode> users = new LinkedHashMap<>();
	final Map<Long, ObjectNode> practices = new LinkedHashMap<>();
	final Map<Long, ObjectNode> questionnaires = new LinkedHashMap<>();
	final Map<Long, ObjectNode> patients = new LinkedHashMap<>();
	final Map<Long, ObjectNode> messages = new LinkedHashMap<>();
	final Map<Long, ObjectNode> preadmissions = new LinkedHashMap<>();
	final Map<Long, ObjectNode> consents = new LinkedHashMap<>();
	final Map<String, ObjectNode> attachments = new LinkedHashMap<>();
	final Map<Long, Set<Long>> patientsOfUser = new HashMap<>();
	final Map<Long, byte[]> avatars = new HashMap<>();
	final Map<String, ArrayNode> answers = new HashMap<>();
	final Map<String, Long> tokens = new HashMap<>();
	final Map<String, Long> resetTokens = new HashMap<>();
	final Map<String, Long> verificationTokens = new HashMap<>();
	final Map<String, String> pins = new HashMap<>();
	final List<ObjectNode> devices = new ArrayList<>();
	final ArrayNode outbox;
	long lastId = 1000;

	static
	{
		INBOX_TYPES.put("invite", "PATIENT_INVITE");
		INBOX_TYPES.put("message", "PATIENT_QUESTIONNAIRE");
		INBOX_TYPES.put("preadmission", "PATIENT_PREADMISSION");
		INBOX_TYPES.put("message_html", "MESSAGE");
		INBOX_TYPES.put("survey", "SURVEY");
	}

	Store() throws IOException
	{
		seed = json.readTree(new File(System.getProperty("backend.seed", SEED)));
		outbox = json.createArrayNode();
		for (JsonNode practice : seed.path("practices"))
		{
			practices.put(practice.path("id").asLong(), (ObjectNode) practice);
			for (JsonNode questionnaire : practice.path("questionnaires"))
			{
				questionnaires.put(questionnaire.path("id").asLong(), ((ObjectNode) questionnaire).put("practiceId", practice.path("id").asLong()));
			}
		}
		accountRoutes();
		lookupRoutes();
		patientRoutes();
		inviteRoutes();
		practiceRoutes();
	}

	void on(String method, String path, Handler handler)
	{
		routes.add(new Route(method, path, false, handler));
	}

	void open(String method, String path, Handler handler)
	{
		routes.add(new Route(method, path, true, handler));
	}

	// RegistrationApi, SecurityApi, PatientApi.processResetWithOtp, VersionApi, NotificationApi

	void accountRoutes()
	{
		open("POST", "/registration", call -> register(call.json()));
		on("PUT", "/user", call -> updateUser(call.user, call.json()));
		on("PUT", "/user/{userId}", call ->
		{
			updateUser(own(call), call.json());
			return null;
		});
		open("GET", "/security/token/{token}", call -> signedIn(userOfToken(call.text(1)), call.text(1)));
		open("POST", "/security/authenticate", call ->
		{
			JsonNode body = call.json();
			ObjectNode user = userByName(text(body, "username"));
			check(user != null && user.path("password").asText().equals(text(body, "password")), 401, "The username or password is incorrect.");
			return signedIn(user, null);
		});
		open("POST", "/security/authenticate/pin", call ->
		{
			JsonNode body = call.json();
			ObjectNode user = userByName(text(body, "username"));
			check(user != null && text(body, "pin").equals(pins.get("user:" + user.path("id"))), 401, "The PIN is incorrect or was used already.");
			pins.remove("user:" + user.path("id"));
			return signedIn(user, null);
		});
		open("POST", "/security/reset/request", call ->
		{
			String username = text(call.json(), "username");
			ObjectNode user = userByName(username);
			check(user != null, 404, "There is no account with the username " + username + ".");
			issuePin("user:" + user.path("id"), user.path("cellularNumber").asText(), "Your LogBox one-time PIN to reset your password is %s.");
			String token = UUID.randomUUID().toString();
			resetTokens.put(token, user.path("id").asLong());
			send("email", user.path("email").asText(), "Reset your LogBox password", "Reset your password in the app with this code: " + token).put("token", token);
			return null;
		});
		open("POST", "/security/reset/process", call ->
		{
			JsonNode body = call.json();
			Long userId = resetTokens.get(text(body, "token"));
			check(userId != null, 400, "This reset code is not valid any more. Please ask for a new one.");
			setPassword(users.get(userId), text(body, "password"));
			resetTokens.remove(text(body, "token"));
			return null;
		});
		open("POST", "/security/reset/otp", call ->
		{
			JsonNode body = call.json();
			ObjectNode user = userByName(text(body, "username"));
			check(user != null && text(body, "otp").equals(pins.get("user:" + user.path("id"))), 400, "Incorrect One Time Pin.");
			setPassword(user, text(body, "password"));
			pins.remove("user:" + user.path("id"));
			return null;
		});
		open("POST", "/security/username/reminder", call ->
		{
			String email = text(call.json(), "email");
			ObjectNode user = userByEmail(email);
			check(user != null, 404, "There is no account with the e-mail address " + email + ".");
			send("email", user.path("email").asText(), "Your LogBox username", "Your LogBox username is " + user.path("username").asText() + ".");
			return null;
		});
		open("POST", "/version", call ->
		{
			JsonNode body = call.json();
			check(body.path("appBuildNumber").isInt(), 400, "The app did not send its build number.");
			JsonNode settings = seed.path("version");
			int build = body.path("appBuildNumber").asInt();
			int latest = Integer.getInteger("backend.latestBuild", settings.path("latestBuild").asInt());
			int minimum = Integer.getInteger("backend.minimumBuild", settings.path("minimumBuild").asInt());
			return json.createObjectNode().put("shouldUpdate", build < latest).put("forceUpdate", build < minimum)
					.put("toVersionName", settings.path("latestVersionName").asText()).put("toBuildNumber", latest);
		});
		open("POST", "/contactus", call ->
		{
			JsonNode body = call.json();
			check(!text(body, "from").isEmpty() && !text(body, "htmlText").isEmpty(), 400, "Please give your e-mail address and a message.");
			send("contact-us", "support", text(body, "subject"), text(body, "htmlText")).put("from", text(body, "from"));
			return null;
		});
		on("POST", "/devices", call ->
		{
			JsonNode body = call.json();
			check(body.path("userId").asLong() == call.userId(), 403, "A device can only be registered for your own account.");
			check(!text(body, "playerId").isEmpty(), 400, "The device has no notification id.");
			devices.removeIf(device -> device.path("playerId").asText().equals(text(body, "playerId")));
			ObjectNode device = json.createObjectNode().put("playerId", text(body, "playerId")).put("userId", call.userId());
			devices.add(device);
			return device;
		});
		on("GET", "/user/{userId}/devices", call -> device(own(call), call.query.get("playerId"), false));
		on("DELETE", "/user/{userId}/devices", call -> device(own(call), call.query.get("playerId"), true));
	}

	ObjectNode register(JsonNode body)
	{
		String email = text(body, "emailAddress");
		String cellphone = text(body, "cellularNumber");
		checkEmail(email);
		check(cellphone.replaceAll("\\D", "").length() >= 10, 400, "Please give a valid cellphone number.");
		check(userByEmail(email) == null, 409, "There is already an account with the e-mail address " + email + ".");
		ObjectNode invite = text(body, "inviteCode").isEmpty() ? null : messageByCode(text(body, "inviteCode"));
		String name = email.substring(0, email.indexOf('@')).toLowerCase().replaceAll("[^a-z0-9._-]", "");
		String username = name;
		for (int number = 2; userByName(username) != null; number++)
		{
			username = name + number;
		}
		long id = nextId();
		ObjectNode user = json.createObjectNode().put("id", id).put("username", username).put("email", email).put("cellularNumber", cellphone)
				.put("type", text(body, "type").isEmpty() ? "PATIENT" : text(body, "type")).put("syncContent", 3);
		user.putArray("addresses");
		setPassword(user, text(body, "password"));
		users.put(id, user);
		if (invite != null)
		{
			JsonNode person = invite.hasNonNull("patientId") ? patients.get(invite.path("patientId").asLong()).path("person") : invite.path("to");
			user.put("firstname", text(person, "firstname")).put("lastname", text(person, "lastname"));
			invite.put("invitedUserId", id);
			if (invite.hasNonNull("patientId"))
			{
				link(id, invite.path("patientId").asLong());
			}
		}
		return userView(user);
	}

	ObjectNode updateUser(ObjectNode user, JsonNode body)
	{
		check(!body.hasNonNull("id") || body.path("id").asLong() == user.path("id").asLong(), 403, "You can only change your own account.");
		String username = text(body, "username");
		if (!username.isEmpty() && !username.equalsIgnoreCase(user.path("username").asText()))
		{
			check(userByName(username) == null, 409, "The username " + username + " is taken. Please choose another.");
			user.put("username", username);
		}
		String email = text(body, "email");
		if (!email.isEmpty() && !email.equalsIgnoreCase(user.path("email").asText()))
		{
			checkEmail(email);
			check(userByEmail(email) == null, 409, "There is already an account with the e-mail address " + email + ".");
			user.put("email", email);
		}
		if (!text(body, "password").isEmpty())
		{
			setPassword(user, text(body, "password"));
		}
		for (String field : new String[]{"cellularNumber", "firstname", "lastname", "syncContent"})
		{
			if (body.hasNonNull(field))
			{
				user.set(field, body.get(field));
			}
		}
		return userView(user);
	}

	void setPassword(ObjectNode user, String password)
	{
		check(password.length() >= 8 && password.matches(".*[0-9].*") && password.matches(".*[A-Za-z].*"), 400,
				"A password needs at least 8 characters, with letters and digits.");
		user.put("password", password);
	}

	void checkEmail(String email)
	{
		check(email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), 400, "Please give a valid e-mail address.");
	}

	ObjectNode signedIn(ObjectNode user, String token)
	{
		check(user != null, 401, "Please log in again: your session has ended.");
		if (token == null)
		{
			token = UUID.randomUUID().toString();
			tokens.put(token, user.path("id").asLong());
		}
		return userView(user).put("token", token);
	}

	ObjectNode userView(ObjectNode user)
	{
		ObjectNode view = user.deepCopy();
		view.remove("password");
		ArrayNode list = view.putArray("patients");
		for (long patientId : patientsOf(user.path("id").asLong()))
		{
			list.add(patientView(patients.get(patientId)));
		}
		return view;
	}

	ObjectNode device(ObjectNode user, String playerId, boolean remove)
	{
		for (ObjectNode device : devices)
		{
			if (device.path("userId").asLong() == user.path("id").asLong() && device.path("playerId").asText().equals(playerId))
			{
				if (remove)
				{
					devices.remove(device);
				}
				return device;
			}
		}
		// looking up a device that is not registered answers nothing, which the app reads as "not registered"
		if (!remove)
		{
			return null;
		}
		throw new Failure(404, "This device does not get notifications for your account.");
	}

	// LookupApi, AddressBookApi

	void lookupRoutes()
	{
		on("GET", "/lookup/countries", call -> seed.path("countries"));
		on("GET", "/lookup/titles", call -> seed.path("titles"));
		on("GET", "/lookup/relationships", call -> seed.path("relationships"));
		on("GET", "/lookup/employmentstatuses", call -> seed.path("employmentStatuses"));
		on("GET", "/lookup/disciplines", call -> seed.path("disciplines"));
		on("GET", "/lookup/disciplines/{id}/specialities", call -> byId(seed.path("disciplines"), call.id(1), "discipline").path("specialities"));
		on("GET", "/lookup/usertypes/{id}/roles", call -> byId(seed.path("userTypes"), call.id(1), "user type").path("roles"));
		open("GET", "/lookup/termsandconditions", call -> json.createObjectNode().put("content", seed.path("appTerms").asText()).put("mimeType", "text/html"));
		open("GET", "/views/registration/terms-and-conditions.html", call -> new Raw("text/html; charset=utf-8", seed.path("appTerms").asText().getBytes(StandardCharsets.UTF_8)));
		on("GET", "/user/{userId}/addresses", call -> own(call).path("addresses"));
		on("POST", "/user/{userId}/addresses", call -> saveAddress(own(call), json.createObjectNode().put("id", nextId()), call.json()));
		on("PUT", "/user/{userId}/addresses/{addressId}", call -> saveAddress(own(call), byId(own(call).path("addresses"), call.id(2), "address"), call.json()));
		on("DELETE", "/user/{userId}/addresses/{addressId}", call ->
		{
			for (Iterator<JsonNode> addresses = own(call).path("addresses").elements(); addresses.hasNext(); )
			{
				if (addresses.next().path("id").asLong() == call.id(2))
				{
					addresses.remove();
					return null;
				}
			}
			throw new Failure(404, "There is no such address in your address book.");
		});
		on("GET", "/suburbs", call ->
		{
			String query = call.query.getOrDefault("query", "").trim().toLowerCase();
			check(query.length() >= 3, 400, "Please type at least 3 letters of the suburb.");
			ArrayNode found = json.createArrayNode();
			for (JsonNode suburb : seed.path("suburbs"))
			{
				if (suburb.path("suburb").asText().toLowerCase().contains(query) || suburb.path("area").asText().toLowerCase().contains(query)
						|| suburb.path("streetCode").asText().startsWith(query))
				{
					found.add(suburb);
				}
			}
			return found;
		});
	}

	ObjectNode saveAddress(ObjectNode user, ObjectNode address, JsonNode body)
	{
		check(!text(body, "line1").isEmpty() && !text(body, "city").isEmpty() && !text(body, "postalCode").isEmpty(), 400,
				"An address needs its first line, a city and a postal code.");
		for (String field : new String[]{"line1", "line2", "suburb", "city", "postalCode"})
		{
			address.put(field, text(body, field));
		}
		if (byIdOrNull(user.path("addresses"), address.path("id").asLong()) == null)
		{
			((ArrayNode) user.path("addresses")).add(address);
		}
		return address;
	}

	// PatientApi (patients, verification, one-time PINs, questionnaire answers), PatientImageApi, attachments

	void patientRoutes()
	{
		on("POST", "/patient", call ->
		{
			JsonNode body = call.json();
			String idNumber = text(body.path("person"), "idNumber");
			check(idNumber.isEmpty() || matching(idNumber, "", "", "").isEmpty(), 409,
					"A patient with the ID number " + idNumber + " is already registered. Please link to that patient instead.");
			ObjectNode patient = json.createObjectNode().put("id", nextId());
			ObjectNode view = savePatient(patient, body);
			link(call.userId(), patient.path("id").asLong());
			return view;
		});
		on("POST", "/patient/identify", call ->
		{
			JsonNode person = call.json().path("person");
			check(!matching(text(person, "idNumber"), text(person, "firstname"), text(person, "lastname"), text(person, "dob")).isEmpty(), 404,
					"No patient matches these details.");
			return null;
		});
		on("GET", "/patient/public", call ->
		{
			Map<String, String> query = call.query;
			String idNumber = query.getOrDefault("id", "");
			check(!idNumber.isEmpty() || query.containsKey("firstname") && query.containsKey("lastname") && query.containsKey("dob"), 400,
					"Please give an ID number, or the first name, last name and date of birth.");
			ArrayNode found = json.createArrayNode();
			for (ObjectNode patient : matching(idNumber, query.getOrDefault("firstname", ""), query.getOrDefault("lastname", ""), query.getOrDefault("dob", "")))
			{
				JsonNode person = patient.path("person");
				if (!patientsOf(call.userId()).contains(patient.path("id").asLong()))
				{
					found.addObject().put("id", patient.path("id").asLong()).put("firstname", text(person, "firstname")).put("lastname", text(person, "lastname"))
							.put("dob", text(person, "dob")).put("maskedItem", mask(text(person, "idNumber"), 2, 2)).put("avatarUrl", patient.path("avatarUrl").asText());
				}
			}
			return found;
		});
		on("PUT", "/patient/{id}", call -> savePatient(linked(call, call.id(1)), call.json()));
		on("GET", "/patient/{id}", call -> patientView(linked(call, call.id(1))));
		on("GET", "/patient/{id}/minimal", call ->
		{
			JsonNode person = patient(call.id(1)).path("person");
			return json.createObjectNode().put("id", call.id(1)).put("firstname", text(person, "firstname")).put("lastname", text(person, "lastname"));
		});
		on("GET", "/patient/{id}/verification", call ->
		{
			ArrayNode questions = json.createArrayNode();
			for (Map.Entry<Long, String[]> question : verification(patient(call.id(1))).entrySet())
			{
				questions.addObject().put("id", question.getKey()).put("question", question.getValue()[0]);
			}
			check(questions.size() > 0, 409, "This patient's record holds nothing to ask about. Please use a one-time PIN.");
			return questions;
		});
		on("POST", "/patient/{id}/verification", call ->
		{
			checkAnswers(patient(call.id(1)), call.json());
			String token = UUID.randomUUID().toString();
			verificationTokens.put(token, call.id(1));
			return json.createObjectNode().put("token", token);
		});
		on("POST", "/user/{userId}/patients", call ->
		{
			own(call);
			Long patientId = verificationTokens.remove(text(call.json(), "token"));
			check(patientId != null, 400, "This verification is not valid any more. Please answer the questions again.");
			link(call.userId(), patientId);
			return null;
		});
		on("POST", "/patient/link", call ->
		{
			JsonNode consent = call.json();
			long patientId = consent.path("patientId").asLong();
			ObjectNode patient = patient(patientId);
			if (!text(consent, "otp").isEmpty())
			{
				check(text(consent, "otp").equals(pins.remove("link:" + call.userId() + ":" + patientId)), 400, "Incorrect One Time Pin.");
			}
			else
			{
				checkAnswers(patient, consent.path("answers"));
			}
			link(call.userId(), patientId);
			return null;
		});
		on("GET", "/patient/{id}/otp", call ->
		{
			ArrayNode destinations = json.createArrayNode();
			for (String[] contact : contacts(patient(call.id(1))))
			{
				int at = contact[2].indexOf('@');
				destinations.addObject().put("id", Long.parseLong(contact[0])).put("contactType", contact[1])
						.put("maskedContactInfo", at > 0 ? mask(contact[2], 1, contact[2].length() - at) : mask(contact[2], 0, 3));
			}
			check(destinations.size() > 0, 409, "This patient's record has no phone number or e-mail address to send a PIN to.");
			return destinations;
		});
		on("POST", "/patient/{id}/otp/{optionId}", call ->
		{
			for (String[] contact : contacts(patient(call.id(1))))
			{
				if (contact[0].equals(String.valueOf(call.id(2))))
				{
					issuePin("link:" + call.userId() + ":" + call.id(1), contact[2], "Your LogBox one-time PIN to link a patient to your account is %s.");
					return null;
				}
			}
			throw new Failure(404, "There is no such contact option for this patient.");
		});
		on("GET", "/user/{userId}/patients", call ->
		{
			ArrayNode list = json.createArrayNode();
			for (long patientId : patientsOf(own(call).path("id").asLong()))
			{
				list.add(patientView(patients.get(patientId)));
			}
			return list;
		});
		on("DELETE", "/user/{userId}/patients/{patientId}", call ->
		{
			own(call);
			linked(call, call.id(2));
			patientsOf(call.userId()).remove(call.id(2));
			return null;
		});
		on("POST", "/patient/{patientId}/practice/{practiceId}/questionnaire/{questionnaireId}/answers", call ->
		{
			linked(call, call.id(1));
			ObjectNode questionnaire = questionnaire(call.id(3));
			check(questionnaire.path("practiceId").asLong() == call.id(2), 404, "This practice has no such questionnaire.");
			saveAnswers(call.id(1), questionnaire, call.json());
			return null;
		});
		on("GET", "/user/{userId}/patients/{patientId}/questionnaires/{itemId}", call ->
		{
			own(call);
			linked(call, call.id(2));
			ObjectNode item = messages.get(call.id(3));
			long questionnaireId = item != null && item.has("questionnaireId") ? item.path("questionnaireId").asLong() : call.id(3);
			ObjectNode result = json.createObjectNode();
			result.set("questionnaire", questionnaire(questionnaireId));
			result.set("answers", answers.getOrDefault(call.id(2) + ":" + questionnaireId, json.createArrayNode()));
			return result;
		});
		on("POST", "/patient/{id}/avatar", call ->
		{
			linked(call, call.id(1));
			avatars.put(call.id(1), multipart(call).get("file"));
			return null;
		});
		on("GET", "/patient/{id}/avatar", call ->
		{
			byte[] image = avatars.get(patient(call.id(1)).path("id").asLong());
			if (image != null)
			{
				return new Raw(image[0] == (byte) 0x89 ? "image/png" : "image/jpeg", image);
			}
			BufferedImage colour = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB(call.id(1) * 0.618034f % 1, 0.45f, 0.85f);
			for (int x = 0; x < 64; x++)
			{
				for (int y = 0; y < 64; y++)
				{
					colour.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(colour, "png", png);
			return new Raw("image/png", png.toByteArray());
		});
		on("POST", "/patient/{id}/attachments", call -> attach(call, multipart(call).get("practiceId")));
		on("POST", "/patient/{id}/attachments/practice/{practiceId}", call -> attach(call, call.text(2).getBytes(StandardCharsets.UTF_8)));
		on("DELETE", "/patient/{id}/attachments/{uuid}", call ->
		{
			linked(call, call.id(1));
			ObjectNode attachment = attachments.get(call.text(2));
			check(attachment != null && attachment.path("patientId").asLong() == call.id(1), 404, "This patient has no such attachment.");
			attachments.remove(call.text(2));
			return null;
		});
		on("GET", "/attachments", call ->
		{
			ArrayNode list = json.createArrayNode();
			for (ObjectNode attachment : attachments.values())
			{
				if (patientsOf(call.userId()).contains(attachment.path("patientId").asLong())
						&& (!call.query.containsKey("type") || call.query.get("type").equals(attachment.path("type").asText())))
				{
					list.add(attachment);
				}
			}
			return list;
		});
		on("POST", "/attachments/link", call ->
		{
			JsonNode body = call.json();
			ObjectNode consent = consents.get(body.path("consentId").asLong());
			check(consent != null && consent.path("patientId").asLong() == body.path("patientId").asLong(), 404, "There is no such consent for this patient.");
			linked(call, consent.path("patientId").asLong());
			for (JsonNode uuid : body.path("uuids"))
			{
				ObjectNode attachment = attachments.get(uuid.asText());
				check(attachment != null && attachment.path("patientId").asLong() == consent.path("patientId").asLong(), 404, "There is no attachment " + uuid.asText() + " of this patient.");
				((ArrayNode) attachment.path("practiceIds")).add(consent.path("practiceId").asLong());
			}
			return null;
		});
	}

	/** Keeps the sent record's fields over the stored ones; avatarData (Base64) becomes the patient's avatar. */
	ObjectNode savePatient(ObjectNode patient, JsonNode body)
	{
		JsonNode person = body.path("person");
		check(!text(person, "firstname").isEmpty() && !text(person, "lastname").isEmpty(), 400, "A patient needs a first name and a last name.");
		long id = patient.path("id").asLong();
		patient.setAll((ObjectNode) body);
		patient.put("id", id).put("avatarUrl", Backend.BASE + "/patient/" + id + "/avatar").remove(Arrays.asList("complete", "message"));
		patients.put(id, patient);
		if (!text(patient, "avatarData").isEmpty())
		{
			avatars.put(id, Base64.getMimeDecoder().decode(patient.remove("avatarData").asText()));
		}
		return patientView(patient);
	}

	ObjectNode patientView(ObjectNode patient)
	{
		JsonNode person = patient.path("person");
		boolean identified = !text(person, "idNumber").isEmpty() || !text(person, "passportNumber").isEmpty() || "UNKNOWN".equals(text(person, "identityType"));
		boolean complete = identified && filled(person, "firstname", "lastname", "initials", "dob", "gender") && filled(person.path("title"), "name")
				&& filled(person.path("employmentStatus"), "name", "mnemonic") && text(patient.path("cellPhone"), "number").replaceAll("\\D", "").length() >= 10
				&& filled(patient.path("residentialAddress"), "line1", "city", "postalCode");
		return patient.deepCopy().put("complete", complete);
	}

	/** Patients with this ID number, or with these names and date of birth (names ignoring case). */
	List<ObjectNode> matching(String idNumber, String firstname, String lastname, String dob)
	{
		List<ObjectNode> found = new ArrayList<>();
		for (ObjectNode patient : patients.values())
		{
			JsonNode person = patient.path("person");
			if (!idNumber.isEmpty() && idNumber.equals(text(person, "idNumber")) || !dob.isEmpty() && dob.equals(text(person, "dob"))
					&& !firstname.isEmpty() && firstname.equalsIgnoreCase(text(person, "firstname")) && !lastname.isEmpty() && lastname.equalsIgnoreCase(text(person, "lastname")))
			{
				found.add(patient);
			}
		}
		return found;
	}

	/** Verification questions from the patient's own record, by id: the question and its answer. */
	Map<Long, String[]> verification(ObjectNode patient)
	{
		JsonNode person = patient.path("person");
		String name = text(person, "firstname");
		String cellphone = text(patient.path("cellPhone"), "number").replaceAll("\\D", "");
		String[][] all = {
				{"What is " + name + "'s date of birth (dd-mm-yyyy)?", text(person, "dob")},
				{"What are the last four digits of " + name + "'s cellphone number?", cellphone.length() < 4 ? "" : cellphone.substring(cellphone.length() - 4)},
				{"What is the postal code of " + name + "'s home address?", text(patient.path("residentialAddress"), "postalCode")},
				{"What is " + name + "'s medical aid membership number?", text(patient.path("medicalAid"), "membershipNumber")}};
		Map<Long, String[]> questions = new LinkedHashMap<>();
		for (int index = 0; index < all.length; index++)
		{
			if (!all[index][1].isEmpty())
			{
				questions.put(index + 1L, all[index]);
			}
		}
		return questions;
	}

	void checkAnswers(ObjectNode patient, JsonNode given)
	{
		Map<Long, String[]> questions = verification(patient);
		int right = 0;
		for (JsonNode answer : given)
		{
			String[] question = questions.get(answer.path("questionId").asLong());
			if (question != null && question[1].replaceAll("\\s", "").equalsIgnoreCase(text(answer, "answer").replaceAll("\\s", "")))
			{
				right++;
			}
		}
		check(right > 0 && right == questions.size(), 400, "The answers do not match the patient's record.");
	}

	/** Where a one-time PIN for this patient can go: id, type and the number or address. */
	List<String[]> contacts(ObjectNode patient)
	{
		List<String[]> contacts = new ArrayList<>();
		String[][] fields = {{"cellPhone", "CELL"}, {"homePhone", "HOME"}, {"workPhone", "WORK"}};
		for (int index = 0; index < fields.length; index++)
		{
			String number = text(patient.path(fields[index][0]), "number");
			if (!number.isEmpty())
			{
				contacts.add(new String[]{String.valueOf(index + 1), fields[index][1], number});
			}
		}
		if (!text(patient.path("email"), "address").isEmpty())
		{
			contacts.add(new String[]{"4", "EMAIL", text(patient.path("email"), "address")});
		}
		return contacts;
	}

	void saveAnswers(long patientId, ObjectNode questionnaire, JsonNode given)
	{
		Map<Long, String> byQuestion = new HashMap<>();
		for (JsonNode answer : given)
		{
			byQuestion.put(answer.path("questionId").asLong(answer.path("question").path("id").asLong()), text(answer, "answer"));
		}
		ArrayNode saved = json.createArrayNode();
		for (JsonNode question : questionnaire.path("questions"))
		{
			String answer = byQuestion.getOrDefault(question.path("id").asLong(), "");
			check(!answer.isEmpty() || !question.path("compulsory").asBoolean(), 400,
					"Please answer question " + question.path("number").asInt() + ": " + question.path("question").asText());
			if (!answer.isEmpty())
			{
				saved.addObject().put("questionId", question.path("id").asLong()).put("answer", answer);
			}
		}
		answers.put(patientId + ":" + questionnaire.path("id").asLong(), saved);
		for (ObjectNode message : messages.values())
		{
			if (message.path("patientId").asLong() == patientId && message.path("questionnaireId").asLong() == questionnaire.path("id").asLong())
			{
				message.put("status", "ACCEPTED");
			}
		}
	}

	ObjectNode attach(Call call, byte[] practice) throws IOException
	{
		linked(call, call.id(1));
		Map<String, byte[]> parts = multipart(call);
		check(parts.containsKey("file"), 400, "The upload holds no file.");
		ObjectNode attachment = json.createObjectNode().put("uuid", UUID.randomUUID().toString()).put("patientId", call.id(1))
				.put("type", parts.containsKey("type") ? new String(parts.get("type"), StandardCharsets.UTF_8) : "")
				.put("timestamp", parts.containsKey("timestamp") ? new String(parts.get("timestamp"), StandardCharsets.UTF_8) : "")
				.put("content", Base64.getEncoder().encodeToString(parts.get("file")));
		ArrayNode practiceIds = attachment.putArray("practiceIds");
		if (practice != null)
		{
			practiceIds.add(practiceByCode(new String(practice, StandardCharsets.UTF_8)).path("id").asLong());
		}
		attachments.put(attachment.path("uuid").asText(), attachment);
		return attachment;
	}

	// PatientApi and PracticeApi: invites, inbox, consent

	void inviteRoutes()
	{
		open("GET", "/invites/code/{code}", call ->
		{
			ObjectNode message = messageByCode(call.text(1));
			ObjectNode invited = invitedUser(message);
			if (invited == null && call.user != null)
			{
				message.put("invitedUserId", call.userId());
				invited = call.user;
			}
			return json.createObjectNode().put("patientInviteId", message.path("id").asLong()).put("inviteCode", message.path("inviteCode").asText())
					.put("practiceId", message.path("practiceId").asLong()).put("requestingUserId", message.path("requestingUserId").asLong())
					.put("preAdmissionId", message.path("preAdmissionId").asInt()).put("patientId", message.hasNonNull("patientId") ? message.path("patientId").asLong() : null)
					.put("invitedUserId", invited == null ? null : invited.path("id").asLong())
					.put("patientInviteType", (message.hasNonNull("patientId") ? "EXISTING_PATIENT" : "NEW_PATIENT") + (invited == null ? "_NEW_USER" : "_EXISTING_USER"));
		});
		on("GET", "/user/{userId}/inbox", call -> inbox(call, true, null, true));
		on("GET", "/user/{userId}/inbox/archive", call -> inbox(call, false, null, true));
		on("GET", "/user/{userId}/invites", call -> inbox(call, true, "invite", false));
		on("GET", "/user/{userId}/invites/archive", call -> inbox(call, false, "invite", false));
		on("GET", "/user/{userId}/inbox/questionnaires", call ->
		{
			ArrayNode list = json.createArrayNode();
			for (JsonNode message : inbox(call, true, "message", false))
			{
				list.addObject().put("questionnaireName", text(message, "questionnaireName")).put("patientName", text(message, "patient"))
						.put("practiceName", text(message, "practiceName")).put("created", text(message, "created"));
			}
			return list;
		});
		on("GET", "/user/{userId}/invites/{inviteId}", call -> messageView(visibleMessage(call, 2)));
		// An answered invite may be answered again: the app accepts an invite and then accepts it once more
		// with the referrer, and offers accept and reject on the archived (answered) invites.
		on("POST", "/user/{userId}/invites/{inviteId}/accept", call ->
		{
			ObjectNode invite = visibleMessage(call, 2);
			ObjectNode patient = linked(call, call.query.containsKey("patientId") ? Long.parseLong(call.query.get("patientId")) : invite.path("patientId").asLong());
			if (call.json().path("referrer").hasNonNull("name"))
			{
				patient.set("referrer", call.json().path("referrer"));
			}
			return accept(invite, patient, call.userId());
		});
		on("POST", "/user/{userId}/invites/{inviteId}/reject", call ->
		{
			visibleMessage(call, 2).put("status", "REJECTED");
			return null;
		});
		on("GET", "/patient/{id}/invites/screening", call -> messageView(screeningInvite(call)));
		on("POST", "/patient/{id}/practice", call -> accept(pending(screeningInvite(call)), linked(call, call.id(1)), call.userId()));
		on("POST", "/practice/code/{code}/invite", call ->
		{
			check(call.query.containsKey("patientId"), 400, "Please choose a patient.");
			ObjectNode patient = linked(call, Long.parseLong(call.query.get("patientId")));
			ObjectNode invite = invite(practiceByCode(call.text(1)), patient).put("invitedUserId", call.userId()).put("requestingUserId", call.userId());
			return json.createObjectNode().put("inviteId", invite.path("id").asLong());
		});
		on("GET", "/practice/{id}/consent", call ->
		{
			check(String.valueOf(call.userId()).equals(call.query.get("userId")), 403, "This belongs to another account.");
			practice(call.id(1));
			ArrayNode list = json.createArrayNode();
			for (ObjectNode consent : consents.values())
			{
				if (consent.path("practiceId").asLong() == call.id(1) && patientsOf(call.userId()).contains(consent.path("patientId").asLong()))
				{
					list.addObject().put("patientId", consent.path("patientId").asInt());
				}
			}
			return list;
		});
	}

	/** The messages the caller sees: pending ones or answered ones, of one type or all, as InboxItems or as PatientInviteDTOs; newest first. */
	ArrayNode inbox(Call call, boolean pending, String type, boolean items)
	{
		own(call);
		ArrayNode list = json.createArrayNode();
		for (ObjectNode message : messages.values())
		{
			if (sees(call.userId(), message) && "PENDING".equals(message.path("status").asText()) == pending && (type == null || type.equals(text(message, "messageType"))))
			{
				ObjectNode item = messageView(message);
				if (items)
				{
					ObjectNode inboxItem = json.createObjectNode().put("type", INBOX_TYPES.get(text(message, "messageType"))).put("date", text(message, "created"));
					item = (ObjectNode) inboxItem.set("message", item);
				}
				list.insert(0, item);
			}
		}
		return list;
	}

	ObjectNode accept(ObjectNode invite, ObjectNode patient, long userId)
	{
		forPatient(invite, patient).put("status", "ACCEPTED").put("invitedUserId", userId);
		consent(patient.path("id").asLong(), invite.path("practiceId").asLong());
		return messageView(invite);
	}

	ObjectNode screeningInvite(Call call)
	{
		linked(call, call.id(1));
		ObjectNode found = null;
		for (ObjectNode message : messages.values())
		{
			if ("invite".equals(text(message, "messageType")) && message.path("patientId").asLong() == call.id(1) && "PENDING".equals(text(message, "status")))
			{
				found = message;
			}
		}
		check(found != null, 404, "This patient has no open invite.");
		return found;
	}

	ObjectNode visibleMessage(Call call, int group)
	{
		own(call);
		ObjectNode message = messages.get(call.id(group));
		check(message != null && sees(call.userId(), message), 404, "There is no such invite in your inbox.");
		return message;
	}

	ObjectNode pending(ObjectNode message)
	{
		check("PENDING".equals(text(message, "status")), 409, "This invite was answered already.");
		return message;
	}

	boolean sees(long userId, ObjectNode message)
	{
		ObjectNode invited = invitedUser(message);
		return invited != null && invited.path("id").asLong() == userId || message.hasNonNull("patientId") && patientsOf(userId).contains(message.path("patientId").asLong());
	}

	/** The account the message is for: as set, else one that has the patient, else one with the invited person's e-mail or cellphone. */
	ObjectNode invitedUser(ObjectNode message)
	{
		if (message.hasNonNull("invitedUserId"))
		{
			return users.get(message.path("invitedUserId").asLong());
		}
		String cellphone = text(message.path("to"), "cellphone").replaceAll("\\D", "");
		for (ObjectNode user : users.values())
		{
			if (message.hasNonNull("patientId") && patientsOf(user.path("id").asLong()).contains(message.path("patientId").asLong())
					|| !text(message.path("to"), "email").isEmpty() && text(message.path("to"), "email").equalsIgnoreCase(text(user, "email"))
					|| !cellphone.isEmpty() && cellphone.equals(text(user, "cellularNumber").replaceAll("\\D", "")))
			{
				return user;
			}
		}
		return null;
	}

	ObjectNode messageView(ObjectNode message)
	{
		ObjectNode view = message.deepCopy();
		view.remove("to");
		for (JsonNode questionnaire : view.path("questionnaires"))
		{
			((ObjectNode) questionnaire).put("complete", answers.containsKey(message.path("patientId").asText() + ":" + questionnaire.path("id").asText()));
		}
		return view;
	}

	// PracticeApi, PreadmissionApi, and the practice side (/stub/...)

	void practiceRoutes()
	{
		on("GET", "/practice/public/{code}", call -> practiceView(practiceByCode(call.text(1))));
		on("GET", "/practice/{id}/terms", call ->
		{
			ObjectNode practice = practice(call.id(1));
			check(practice.hasNonNull("terms"), 404, practice.path("name").asText() + " has no terms and conditions.");
			return json.createObjectNode().put("content", practice.path("terms").asText()).put("mimeType", "text/html");
		});
		on("GET", "/pdfterms/practice/{id}", call ->
		{
			ObjectNode practice = practice(call.id(1));
			check(practice.hasNonNull("terms"), 404, practice.path("name").asText() + " has no terms and conditions.");
			return new Raw("application/pdf", pdf(practice.path("terms").asText()));
		});
		on("GET", "/practice/{id}/conditions", call ->
		{
			ObjectNode patient = call.query.containsKey("patientId") ? linked(call, Long.parseLong(call.query.get("patientId"))) : json.createObjectNode();
			Set<String> given = new LinkedHashSet<>();
			for (ObjectNode attachment : attachments.values())
			{
				for (JsonNode practiceId : attachment.path("practiceIds"))
				{
					if (attachment.path("patientId").asLong() == patient.path("id").asLong() && practiceId.asLong() == call.id(1))
					{
						given.add(text(attachment, "type"));
					}
				}
			}
			boolean medicalAid = text(patient, "funderType").isEmpty() || "MEDICALAID".equals(text(patient, "funderType"));
			ArrayNode list = json.createArrayNode();
			for (JsonNode condition : practice(call.id(1)).path("conditions"))
			{
				if (!given.contains(text(condition, "name")) && (medicalAid || !text(condition, "name").startsWith("MED")))
				{
					list.add(condition);
				}
			}
			return list;
		});
		open("POST", "/practice/{id}/invite", call ->
		{
			check(String.valueOf(call.id(1)).equals(call.headers.getFirst("PRACTICE_ID")), 403, "Only the practice itself can invite its patients.");
			JsonNode body = call.json();
			ObjectNode patient = body.hasNonNull("patientId") ? patient(body.path("patientId").asLong())
					: matching(text(body, "idNumber"), text(body, "firstname"), text(body, "lastname"), text(body, "dob")).stream().findFirst().orElse(null);
			ObjectNode invite = invite(practice(call.id(1)), patient);
			invite.set("to", body);
			if (patient == null)
			{
				String name = (text(body, "firstname") + " " + text(body, "lastname")).trim();
				check(!name.isEmpty() && !text(body, "cellphone").isEmpty(), 400, "Please give the patient's name and cellphone number, or a patientId.");
				invite.put("patient", name).put("patientName", name).put("patientDOB", text(body, "dob")).put("createNewPatient", true);
			}
			return notify(invite, patient == null ? text(body, "cellphone") : text(patient.path("cellPhone"), "number"));
		});
		on("GET", "/preadmission/{id}", call -> preadmission(call));
		on("POST", "/preadmission", call ->
		{
			JsonNode body = call.json();
			ObjectNode preadmission = preadmission(call, body.path("preAdmissionId").asLong());
			check(body.path("patientId").asLong() == preadmission.path("patient").path("id").asLong(), 400, "This pre-admission is for another patient.");
			check(!"DECLINED".equals(text(preadmission, "preAdmissionStatus")), 409, "This pre-admission was declined.");
			Map<String, ArrayNode> given = new HashMap<>();
			for (JsonNode answer : body.path("questionnaireAnswers"))
			{
				given.computeIfAbsent(body.path("patientId").asLong() + ":" + answer.path("questionnaireId").asLong(), key -> json.createArrayNode()).add(answer);
			}
			answers.putAll(given);
			answered(preadmission, "SUBMITTED", "ACCEPTED").put("medicalAidAuthorisationNumber", text(body, "medicalAidAuthorisationNumber"));
			return preadmission;
		});
		on("GET", "/preadmission/{id}/questionnaires", call -> practice(preadmission(call).path("hospitalPractice").path("id").asLong()).path("questionnaires"));
		on("POST", "/preadmission/{id}/decline", call ->
		{
			answered(preadmission(call), "DECLINED", "REJECTED");
			return null;
		});
		open("GET", "/stub/outbox", call -> outbox);
		open("POST", "/stub/practice/{id}/preadmission", call ->
		{
			ObjectNode practice = practice(call.id(1));
			JsonNode body = call.json();
			ObjectNode patient = patient(body.path("patientId").asLong());
			ObjectNode hospital = practice(body.path("hospitalPracticeId").asLong(call.id(1)));
			ObjectNode message = message("preadmission", hospital, patient, "Pre-admission at " + text(hospital, "name"),
					"Please complete your pre-admission for " + text(body, "admissionDate") + ".");
			long id = message.path("id").asLong();
			message.put("preAdmissionId", id).put("admittingPractice", text(practice, "name")).put("hospitalPractice", true);
			ObjectNode preadmission = json.createObjectNode().put("id", id).put("preAdmissionNumber", "PA" + id).put("preAdmissionStatus", "PENDING")
					.put("admissionDate", text(body, "admissionDate")).put("admissionTime", text(body, "admissionTime")).put("procedureDate", text(body, "procedureDate"))
					.put("procedureInvolved", !text(body, "procedureDescription").isEmpty()).put("procedureDescription", text(body, "procedureDescription"))
					.put("specialInstructions", text(body, "specialInstructions")).put("admissionCreateDate", today()).put("capturedByHospital", false)
					.put("hospitalConsentId", consent(patient.path("id").asLong(), hospital.path("id").asLong()).path("id").asLong());
			preadmission.putObject("patient").put("id", patient.path("id").asLong()).put("firstname", text(patient.path("person"), "firstname"))
					.put("lastname", text(patient.path("person"), "lastname"));
			ObjectNode doctor = preadmission.putObject("admittingDoctor").setAll((ObjectNode) practice.path("ownerUser"));
			doctor.remove("addresses");
			preadmission.set("admittingPractice", practiceView(practice));
			preadmission.set("hospitalPractice", practiceView(hospital));
			preadmission.set("hospital", hospital.has("hospital") ? hospital.get("hospital") : json.createObjectNode().put("id", hospital.path("id").asLong()).put("name", text(hospital, "name")));
			ArrayNode additional = preadmission.putArray("additionalConsent");
			for (JsonNode other : body.path("additionalConsentPracticeIds"))
			{
				additional.addObject().put("practiceId", other.asInt()).put("message", "I accept the terms of " + text(practice(other.asLong()), "name")).put("consented", false);
			}
			preadmissions.put(id, preadmission);
			notify(message, text(patient.path("cellPhone"), "number"));
			return preadmission;
		});
		open("POST", "/stub/practice/{id}/questionnaire", call ->
		{
			JsonNode body = call.json();
			ObjectNode patient = patient(body.path("patientId").asLong());
			ObjectNode questionnaire = questionnaire(body.path("questionnaireId").asLong());
			check(questionnaire.path("practiceId").asLong() == call.id(1), 404, "This practice has no such questionnaire.");
			ObjectNode message = message("message", practice(call.id(1)), patient, "Please fill in: " + text(questionnaire, "name"), "");
			message.put("questionnaireId", questionnaire.path("id").asLong()).put("questionnaireName", text(questionnaire, "name"));
			((ArrayNode) message.path("questionnaires")).addObject().put("id", questionnaire.path("id").asLong()).put("name", text(questionnaire, "name"));
			return notify(message, text(patient.path("cellPhone"), "number"));
		});
		open("POST", "/stub/practice/{id}/message", call ->
		{
			JsonNode body = call.json();
			check(!text(body, "subject").isEmpty() && !text(body, "body").isEmpty(), 400, "A message needs a subject and a body.");
			ObjectNode patient = patient(body.path("patientId").asLong());
			return notify(message("message_html", practice(call.id(1)), patient, text(body, "subject"), text(body, "body")), text(patient.path("cellPhone"), "number"));
		});
		open("POST", "/stub/practice/{id}/survey", call ->
		{
			JsonNode body = call.json();
			check(!text(body, "subject").isEmpty(), 400, "A survey needs a subject.");
			ObjectNode patient = patient(body.path("patientId").asLong());
			ObjectNode survey = message("survey", practice(call.id(1)), patient, text(body, "subject"), "");
			survey.put("body", "http://" + call.headers.getFirst("Host") + Backend.BASE + "/stub/survey/" + survey.path("id").asLong());
			return notify(survey, text(patient.path("cellPhone"), "number"));
		});
		on("GET", "/stub/survey/{id}", call ->
		{
			ObjectNode survey = messages.get(call.id(1));
			check(survey != null && "survey".equals(text(survey, "messageType")) && sees(call.userId(), survey), 404, "There is no such survey for you.");
			return new Raw("text/html; charset=utf-8", seed.path("surveyForm").asText().getBytes(StandardCharsets.UTF_8));
		});
	}

	ObjectNode preadmission(Call call)
	{
		return preadmission(call, call.id(1));
	}

	ObjectNode preadmission(Call call, long id)
	{
		ObjectNode preadmission = preadmissions.get(id);
		check(preadmission != null && patientsOf(call.userId()).contains(preadmission.path("patient").path("id").asLong()), 404, "There is no such pre-admission for your patients.");
		return preadmission;
	}

	ObjectNode answered(ObjectNode preadmission, String status, String messageStatus)
	{
		for (ObjectNode message : messages.values())
		{
			if (message.path("preAdmissionId").asLong() == preadmission.path("id").asLong())
			{
				message.put("status", messageStatus);
			}
		}
		return preadmission.put("preAdmissionStatus", status);
	}

	ObjectNode invite(ObjectNode practice, ObjectNode patient)
	{
		ObjectNode invite = message("invite", practice, patient, "Invitation from " + text(practice, "name"),
				text(practice, "name") + " invites you to share your details with the practice.");
		for (JsonNode questionnaire : practice.path("questionnaires"))
		{
			((ArrayNode) invite.path("questionnaires")).addObject().put("id", questionnaire.path("id").asLong()).put("name", text(questionnaire, "name"));
		}
		return invite;
	}

	ObjectNode message(String type, ObjectNode practice, ObjectNode patient, String subject, String body)
	{
		String code;
		do
		{
			code = String.format("%06X", random.nextInt(0x1000000));
		}
		while (messageOrNull(code) != null);
		long id = nextId();
		ObjectNode message = json.createObjectNode().put("id", id).put("messageType", type).put("inviteCode", code).put("status", "PENDING")
				.put("created", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date())).put("subject", subject).put("body", body)
				.put("practiceId", practice.path("id").asLong()).put("practiceName", text(practice, "name")).put("practiceNumber", text(practice, "practiceNumber"))
				.put("requestingUserId", practice.path("ownerUser").path("id").asLong());
		message.set("practice", practiceView(practice));
		message.putArray("questionnaires");
		messages.put(id, message);
		return patient == null ? message : forPatient(message, patient);
	}

	ObjectNode forPatient(ObjectNode message, ObjectNode patient)
	{
		JsonNode person = patient.path("person");
		String name = (text(person, "firstname") + " " + text(person, "lastname")).trim();
		return message.put("patientId", patient.path("id").asLong()).put("patient", name).put("patientName", name).put("patientDOB", text(person, "dob"))
				.put("createNewPatient", false);
	}

	/** Sends the message's invite code by SMS to the number, and as a push to the devices of those who see it. */
	ObjectNode notify(ObjectNode message, String cellphone)
	{
		String text = text(message, "practiceName") + ": " + text(message, "subject") + ". Open it in the LogBox app with the invite code " + text(message, "inviteCode") + ".";
		List<ObjectNode> sent = new ArrayList<>();
		if (!cellphone.isEmpty())
		{
			sent.add(send("sms", cellphone, null, text));
		}
		for (ObjectNode device : devices)
		{
			if (sees(device.path("userId").asLong(), message))
			{
				sent.add(send("push", text(device, "playerId"), text(message, "subject"), text));
			}
		}
		for (ObjectNode entry : sent)
		{
			entry.put("inviteCode", text(message, "inviteCode")).put("preAdmissionId", message.path("preAdmissionId").asInt());
		}
		return messageView(message);
	}

	ObjectNode consent(long patientId, long practiceId)
	{
		long id = nextId();
		ObjectNode consent = json.createObjectNode().put("id", id).put("patientId", patientId).put("practiceId", practiceId).put("created", today());
		consents.put(id, consent);
		return consent;
	}

	ObjectNode practiceView(ObjectNode practice)
	{
		ObjectNode view = practice.deepCopy();
		view.remove(Arrays.asList("terms", "conditions", "questionnaires", "scanCode"));
		return view.put("configured", true).put("termsAndConditions", practice.hasNonNull("terms")).put("logo", false).put("letterhead", false);
	}

	/** A one-page PDF of the terms' text in lines of at most 90 characters, written by hand: catalog, pages, page, content stream, font, cross-reference table. */
	static byte[] pdf(String html)
	{
		StringBuilder content = new StringBuilder("BT /F1 11 Tf 14 TL 56 800 Td");
		for (String line : html.replaceAll("</(p|h\\d)>", "\n").replaceAll("<[^>]+>", "").replaceAll("(.{1,90})(\\s+|$)", "$1\n").split("\n"))
		{
			content.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
		}
		content.append(" ET");
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder table = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int index = 0; index < objects.length; index++)
		{
			table.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(index + 1).append(" 0 obj\n").append(objects[index]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(table).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** The parts of a multipart/form-data body by name. */
	static Map<String, byte[]> multipart(Call call)
	{
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(call.headers.getFirst("Content-Type")));
		check(boundary.find(), 400, "Please send the file as a multipart form.");
		Map<String, byte[]> parts = new HashMap<>();
		for (String part : new String(call.body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary.group(1))))
		{
			int start = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (start > 0 && name.find() && name.start() < start)
			{
				parts.put(name.group(1), part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}

	// finding things, ids, PINs, the outbox

	long nextId()
	{
		return ++lastId;
	}

	static String today()
	{
		return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
	}

	static String text(JsonNode node, String field)
	{
		JsonNode value = node.path(field);
		return value.isValueNode() && !value.isNull() ? value.asText().trim() : "";
	}

	static boolean filled(JsonNode node, String... fields)
	{
		for (String field : fields)
		{
			if (text(node, field).isEmpty())
			{
				return false;
			}
		}
		return true;
	}

	/** The value with all but its first and last characters as stars. */
	static String mask(String value, int first, int last)
	{
		StringBuilder masked = new StringBuilder(value);
		for (int index = first; index < value.length() - last; index++)
		{
			masked.setCharAt(index, '*');
		}
		return masked.toString();
	}

	static void check(boolean condition, int status, String message)
	{
		if (!condition)
		{
			throw new Failure(status, message);
		}
	}

	ObjectNode userOfToken(String token)
	{
		return token == null || !tokens.containsKey(token) ? null : users.get(tokens.get(token));
	}

	ObjectNode userByName(String username)
	{
		for (ObjectNode user : users.values())
		{
			if (text(user, "username").equalsIgnoreCase(username))
			{
				return user;
			}
		}
		return null;
	}

	ObjectNode userByEmail(String email)
	{
		for (ObjectNode user : users.values())
		{
			if (text(user, "email").equalsIgnoreCase(email))
			{
				return user;
			}
		}
		return null;
	}

	/** The caller, after checking that the route's {userId} is the caller's own. */
	ObjectNode own(Call call)
	{
		check(call.id(1) == call.userId(), 403, "This belongs to another account.");
		return call.user;
	}

	Set<Long> patientsOf(long userId)
	{
		return patientsOfUser.computeIfAbsent(userId, key -> new LinkedHashSet<>());
	}

	void link(long userId, long patientId)
	{
		patientsOf(userId).add(patientId);
	}

	ObjectNode patient(long id)
	{
		check(patients.containsKey(id), 404, "There is no patient " + id + ".");
		return patients.get(id);
	}

	/** A patient of the caller's account. */
	ObjectNode linked(Call call, long id)
	{
		check(patientsOf(call.userId()).contains(id), 404, "There is no patient " + id + " on your account.");
		return patients.get(id);
	}

	ObjectNode practice(long id)
	{
		check(practices.containsKey(id), 404, "There is no practice " + id + ".");
		return practices.get(id);
	}

	/** A practice by its scan code, practice number or id. */
	ObjectNode practiceByCode(String code)
	{
		for (ObjectNode practice : practices.values())
		{
			if (code.trim().equalsIgnoreCase(text(practice, "scanCode")) || code.trim().equals(text(practice, "practiceNumber")) || code.trim().equals(text(practice, "id")))
			{
				return practice;
			}
		}
		throw new Failure(404, "There is no practice with the code " + code + ".");
	}

	ObjectNode questionnaire(long id)
	{
		check(questionnaires.containsKey(id), 404, "There is no questionnaire " + id + ".");
		return questionnaires.get(id);
	}

	ObjectNode messageOrNull(String code)
	{
		for (ObjectNode message : messages.values())
		{
			if (text(message, "inviteCode").equalsIgnoreCase(code.trim()))
			{
				return message;
			}
		}
		return null;
	}

	ObjectNode messageByCode(String code)
	{
		ObjectNode message = messageOrNull(code);
		check(message != null, 404, "The invite code " + code + " is not valid.");
		return message;
	}

	static ObjectNode byIdOrNull(JsonNode list, long id)
	{
		for (JsonNode item : list)
		{
			if (item.path("id").asLong() == id)
			{
				return (ObjectNode) item;
			}
		}
		return null;
	}

	static ObjectNode byId(JsonNode list, long id, String what)
	{
		ObjectNode item = byIdOrNull(list, id);
		check(item != null, 404, "There is no " + what + " " + id + ".");
		return item;
	}

	ObjectNode send(String kind, String to, String subject, String text)
	{
		return outbox.addObject().put("kind", kind).put("to", to).put("subject", subject).put("text", text)
				.put("sent", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
	}

	void issuePin(String key, String to, String text)
	{
		String pin = String.format("%05d", random.nextInt(100000));
		pins.put(key, pin);
		send(to.contains("@") ? "email" : "sms", to, null, String.format(text, pin)).put("pin", pin);
	}

	String lastPin(String to)
	{
		for (int index = outbox.size() - 1; index >= 0; index--)
		{
			if (outbox.get(index).has("pin") && text(outbox.get(index), "to").equals(to))
			{
				return text(outbox.get(index), "pin");
			}
		}
		return null;
	}
}
