package com.renmeno.tmaxssl.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TmaxSimpleSymmetricCryptoTest {

	@Test
	public void ariaRoundTripsWithPadding() throws Exception {
		byte[] message = "hello world".getBytes(StandardCharsets.UTF_8);
		for (int algorithm : new int[] {51, 53}) {
			String hex = new TmaxSimpleSymmetricCrypto(algorithm, true).encrypt(message);
			assertTrue(hex, hex.startsWith(Integer.toHexString(algorithm)));
			assertArrayEquals(message, new TmaxSimpleSymmetricCrypto(true).decrypt(hex));
		}
	}

	@Test
	public void wholeBlockRoundTripsWithoutPadding() throws Exception {
		byte[] message = "sixteen bytes!!!".getBytes(StandardCharsets.UTF_8);
		String hex = new TmaxSimpleSymmetricCrypto(51, false).encrypt(message);
		assertEquals(2 * (2 + 16), hex.length());
		assertArrayEquals(message, new TmaxSimpleSymmetricCrypto(false).decrypt(hex));
	}

	@Test
	public void badInputIsRefused() throws Exception {
		assertThrows(UnsupportedOperationException.class, () -> new TmaxSimpleSymmetricCrypto(38, true));
		assertThrows(IllegalArgumentException.class, () -> new TmaxSimpleSymmetricCrypto(51, true).encrypt(null));
		RuntimeException e = assertThrows(RuntimeException.class, () -> new TmaxSimpleSymmetricCrypto(true).decrypt("33"));
		assertEquals("not enough data length", e.getMessage());
	}
}
