/*
 * Checks that opening a pay session sends a 128-byte body that does not contain the order text o1,
 * that the session reports -1 and that no activity starts.
 */
package com.fentenix.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.fentenix.Cashier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SdkMainBegsessionTest {
	@Test
	public void payOpensAnEncryptedSessionAndEndsUnpaid() throws Exception {
		Cashier cashier = new Cashier(null);
		StandInServer.Request session = cashier.server.requests("pay-gateway.example/v4/pricing").get(0);
		assertEquals(128, session.body.length);
		// ISO-8859-1 maps each byte to one char, so every byte of the body is searched for the
		// text.
		assertFalse(new String(session.body, "ISO-8859-1").contains("o1"));
		assertEquals(-1, (int) cashier.results.get(0));
		assertNull(shadowOf(cashier.game).getNextStartedActivity());
	}
}
