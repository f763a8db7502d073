/*
 * Checks that encrypt with the false flag gives the same uppercase hex for the same text and
 * different hex for different text, and that it decrypts back; non-ASCII text also round-trips
 * with the true flag.
 */
package com.velteno.beetlebreaker.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CryptoTest {

	@Test
	public void encryptionIsDeterministicHexThatDecryptsBack() {
		String encrypted = Crypto.encrypt("level12", false);

		assertEquals(encrypted, Crypto.encrypt("level12", false));
		assertTrue(encrypted.matches("[0-9A-F]+"));
		assertNotEquals(encrypted, Crypto.encrypt("level13", false));
		assertEquals("level12", Crypto.decrypt(encrypted, false));
		assertEquals("Жук 0.70 ✓", Crypto.decrypt(Crypto.encrypt("Жук 0.70 ✓", true), true));
	}
}
