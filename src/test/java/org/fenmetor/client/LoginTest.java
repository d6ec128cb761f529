package org.fenmetor.client;

import static org.fenmetor.client.Phone.*;
import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One phone: the first login goes to the server, a later one is checked on the phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest
{
	@Test
	public void a_firstLoginIsCheckedByTheServer() throws Exception
	{
		startServer();
		start();
		connect();
		login("anna", "wrong");
		waitFor(() -> text().contains("Passwort ung\u00fcltig!"));
		assertTrue(current() instanceof LoginScreen);

		login("anna", "secret");
		waitFor(() -> current() instanceof MainScreen);
	}

	@Test
	public void b_laterLoginNeedsNoServer() throws Exception
	{
		FenmetorClient.getMIDlet().terminateSession();
		waitFor(() -> current() instanceof LoginScreen);
		// Binding port 0 and closing again yields a free port nobody listens on, so connect()
		// points the client at a dead address.
		try (ServerSocket closed = new ServerSocket(0))
		{
			port = closed.getLocalPort();
		}
		connect();
		login("anna", "secret");
		waitFor(() -> current() instanceof MainScreen);
	}
}
