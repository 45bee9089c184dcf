/*
 * Tests TmaxSimpleSymmetricCrypto, which turns bytes into a hex string headed by the algorithm
 * code. Decrypt's constructor takes only the padding flag, so it must recover the algorithm from
 * that header.
 */
package com.renmeno.tmaxssl.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renmeno.tmaxssl.tcrypto.TCryptoConstants;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TmaxSimpleSymmetricCryptoTest {

	@Test
	public void ariaRoundTripsWithPadding() throws Exception {
		byte[] message = "hello world".getBytes(StandardCharsets.UTF_8);
		for (int algorithm : new int[] {TCryptoConstants.ARIA128, TCryptoConstants.ARIA256}) {
			String hex = new TmaxSimpleSymmetricCrypto(algorithm, true).encrypt(message);
			// The hex text begins with the algorithm code written in hex.
			assertTrue(hex, hex.startsWith(Integer.toHexString(algorithm)));
			assertArrayEquals(message, new TmaxSimpleSymmetricCrypto(true).decrypt(hex));
		}
	}

	@Test
	public void wholeBlockRoundTripsWithoutPadding() throws Exception {
		byte[] message = "sixteen bytes!!!".getBytes(StandardCharsets.UTF_8);
		String hex = new TmaxSimpleSymmetricCrypto(TCryptoConstants.ARIA128, false).encrypt(message);
		// 36 hex digits: 4 digits (two bytes) of header, then one 32-digit block with no pad
		// block.
		assertEquals(2 * (2 + 16), hex.length());
		assertArrayEquals(message, new TmaxSimpleSymmetricCrypto(false).decrypt(hex));
	}

	@Test
	public void badInputIsRefused() throws Exception {
		// AES256CBC is refused at construction, a null message on encrypt, and "33" on decrypt as
		// too short.
		assertThrows(UnsupportedOperationException.class, () -> new TmaxSimpleSymmetricCrypto(TCryptoConstants.AES256CBC, true));
		assertThrows(IllegalArgumentException.class, () -> new TmaxSimpleSymmetricCrypto(TCryptoConstants.ARIA128, true).encrypt(null));
		RuntimeException e = assertThrows(RuntimeException.class, () -> new TmaxSimpleSymmetricCrypto(true).decrypt("33"));
		assertEquals("not enough data length", e.getMessage());
	}
}
