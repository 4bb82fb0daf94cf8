/*
 * Drives the asynchronous registration and security wrappers against a running server, one call at
 * a time. Each call hands its BaseResult to m_results::add, and next() blocks the test thread
 * until that result arrives. The order matters: registering yields the username, which the two
 * authentication calls then use, first with the right password and then with a wrong one.
 */
package dotslash.unified_demographics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dotslash.unified_demographics.api.RegistrationAsyncApi;
import dotslash.unified_demographics.api.SecurityAsyncApi;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.results.CallState;

import io.swagger.client.model.Credentials;
import io.swagger.client.model.CustomUser;
import io.swagger.client.model.Registration;
import io.swagger.client.model.User;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The REST client through the first commit's wrappers, against the backend stand-in. */
public class ClientTest extends AppTestCase
{
	/**
	 * Capacity one: each call's result must be taken with next() before the next call is made,
	 * because add throws IllegalStateException on a full queue.
	 */
	private final BlockingQueue<BaseResult> m_results = new ArrayBlockingQueue<>(1);

	private BaseResult next() throws InterruptedException
	{
		// Gives null after 20 seconds with no result, so a callback that never fires fails on the
		// dereference that follows instead of hanging the test.
		return m_results.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void newAccountRegistersAndAuthenticatesToAToken() throws Exception
	{
		Registration registration = new Registration();
		registration.setEmailAddress("client-test@example.com");
		registration.setCellularNumber("0831234567");
		registration.setPassword("secret123");
		registration.setType("PATIENT");
		new RegistrationAsyncApi().registerAsync(m_results::add, registration);
		BaseResult registered = next();
		assertTrue(registered.callSuccessful("register"));
		// The server picks the username, so it is read from the register result's data before
		// logging in.
		String username = ((User) registered.data).getUsername();

		Credentials credentials = new Credentials();
		credentials.setUsername(username);
		credentials.setPassword("secret123");
		new SecurityAsyncApi().authenticateAsync(m_results::add, credentials);
		BaseResult authenticated = next();
		assertTrue(authenticated.callSuccessful("authenticate"));
		assertFalse(((CustomUser) authenticated.data).getToken().isEmpty());

		// The same credentials with only the password changed, so the refusal can come from the
		// password alone.
		credentials.setPassword("wrong1234");
		new SecurityAsyncApi().authenticateAsync(m_results::add, credentials);
		BaseResult refused = next();
		assertEquals(CallState.Failure, refused.state);
		assertEquals("The username or password is incorrect.", refused.errorMessage);
	}
}
