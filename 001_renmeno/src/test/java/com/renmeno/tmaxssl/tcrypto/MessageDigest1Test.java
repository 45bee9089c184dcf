/*
 * Tests MessageDigest1: its own known-answer check, HAS160 against two published hashes, its HMac
 * spec against the JDK's HmacSHA1, and refusal of an unknown spec.
 */
package com.renmeno.tmaxssl.tcrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renmeno.util.Hex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class MessageDigest1Test {

	@Test
	public void knownAnswerTestPassesWithTheShippedVectors() {
		assertTrue(MessageDigest1.KATest());
	}

	@Test
	public void has160GivesThePublishedAnswers() throws Exception {
		MessageDigest1 has160 = MessageDigest1.getInstance(ModuleStarter.getInstance(), TCryptoConstants.HAS160);
		assertEquals("975e810488cf2a3d49838478124afce4b1c78804", Hex.encode(has160.compute("abc".getBytes(StandardCharsets.US_ASCII))));

		byte[] million = new byte[1000000];
		Arrays.fill(million, (byte) 'a');
		// A million 'a' bytes run the digest across many blocks.
		assertEquals("d6ad6f0608b878da9b87999c2525cc84f4c9f18d", Hex.encode(has160.compute(million)));
	}

	@Test
	public void hmacMatchesJavaxCryptoHmacSha1() throws Exception {
		// At 75 bytes the message is longer than one 64-byte block.
		byte[] message = "a message a little longer than one block of the sixty-four bytes SHA1 takes".getBytes(StandardCharsets.US_ASCII);
		Mac mac = Mac.getInstance("HmacSHA1");
		// The test expects MessageDigest1's HMac spec to use this same 20-byte key.
		mac.init(new SecretKeySpec(Hex.decode("d1035009b25f649c75ec77df00b174aa67092d88"), "HmacSHA1"));
		MessageDigest1 hmac = MessageDigest1.getInstance(ModuleStarter.getInstance(), TCryptoConstants.HMac);
		assertArrayEquals(mac.doFinal(message), hmac.compute(message));
		// A second compute on the same instance must give the same MAC, so state has to be reset
		// between calls.
		assertArrayEquals(mac.doFinal(message), hmac.compute(message));
	}

	@Test
	public void otherSpecIsRefused() {
		// Spec 44 must be refused.
		assertThrows(Exception.class, () -> MessageDigest1.getInstance(ModuleStarter.getInstance(), 44));
	}
}
