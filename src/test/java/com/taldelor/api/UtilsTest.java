/*
 * Checks that Utils.jsonToSession chooses the chat target class from the type field, 0 for a user
 * with id and name, 1 for a room and 5 for a group, and returns null when type is missing.
 */
package com.taldelor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Test
	public void jsonToSessionGivesTargetByType() throws Exception {
		TaldelorChatTarget user = Utils.jsonToSession(new JSONObject("{\"type\":0,\"id\":7,\"name\":\"ann\"}"));
		assertTrue(user instanceof TaldelorUser);
		assertEquals(7, user.Id);
		assertEquals("ann", user.name);
		assertTrue(Utils.jsonToSession(new JSONObject("{\"type\":1,\"id\":8}")) instanceof TaldelorRoom);
		assertTrue(Utils.jsonToSession(new JSONObject("{\"type\":5,\"id\":9}")) instanceof TaldelorGroup);
		assertNull(Utils.jsonToSession(new JSONObject("{\"id\":9}")));
	}
}
