/*
 * Checks three client helpers: MessageFormatter's indexed placeholders, SignHelper's MD5 digest
 * and RSA sign and verify pair, and the query-style toString of GetGameServerResult.
 */
package com.mh.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mh.client.result.GetGameServerResult;
import com.mh.client.util.MessageFormatter;
import com.mh.client.util.SignHelper;

import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

public class MhTest {
	@Test
	public void formatFillsIndexesAndKeepsMissingOnes() {
		// A placeholder with no matching argument stays as written, and an index may repeat or
		// appear out of order.
		assertEquals("a=x, b=y, c={2}", MessageFormatter.format("a={0}, b={1}, c={2}", "x", "y"));
		assertEquals("y-x-y", MessageFormatter.format("{1}-{0}-{1}", "x", "y"));
	}

	@Test
	public void signVerifiesWithMatchingKeyOnly() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", SignHelper.md5("abc"));
		// Keys are passed to SignHelper as Base64 of their encoded forms; verify must fail when
		// the signed text changes and when the public key comes from a different pair.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair pair = gen.generateKeyPair();
		KeyPair other = gen.generateKeyPair();
		String priv = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
		String pub = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
		String sign = SignHelper.sign("uid=1&server=2", priv);
		assertTrue(SignHelper.verify("uid=1&server=2", sign, pub));
		assertFalse(SignHelper.verify("uid=1&server=3", sign, pub));
		assertFalse(SignHelper.verify("uid=1&server=2", sign,
				Base64.getEncoder().encodeToString(other.getPublic().getEncoded())));
	}

	@Test
	public void gameServerResultToString() {
		GetGameServerResult r = new GetGameServerResult();
		r.setCheckLoginGameUrl("http://c");
		r.setGameServerIds("1,2");
		r.setGameServerNames("s1,s2");
		r.setGameLoginUrls("http://l");
		// Only the end is checked, because the string starts with fields that are not set here.
		assertTrue(r.toString().endsWith("&checkLoginGameUrl=http://c&gameServerIds=1,2&gameServerNames=s1,s2&gameLoginUrls=http://l"));
	}
}
