/*
 * Tests the RSA wrapper AsymmCipherImpl with one 2048-bit JDK key pair. The tests cover the
 * built-in known-answer check, round trips in both padding types, agreement with javax.crypto
 * PKCS#1 v1.5 in both directions, HAS160 signatures, instances running in two threads, and refusal
 * of an unknown padding code.
 */
package com.renmeno.tmaxssl.tcrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;

public class AsymmCipherImplTest {

	private static final byte[] MESSAGE = "RSA test message".getBytes(StandardCharsets.UTF_8);

	private static KeyPair keys;

	/**
	 * Runs once per class, so every test shares these keys.
	 */
	@BeforeClass
	public static void generateKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
	}

	@Test
	public void knownAnswerTestPassesWithTheShippedKey() {
		assertTrue(AsymmCipherImpl.KATest());
	}

	@Test
	public void bothPaddingsRoundTrip() throws Exception {
		for (int padding : new int[] {TCryptoConstants.PKCS1V15PADDING, TCryptoConstants.OAEPPADDING}) {
			AsymmCipherImpl rsa = AsymmCipherImpl.getInstance(ModuleStarter.getInstance(), padding);
			byte[] enc = rsa.encryptWithRSA(keys.getPublic(), MESSAGE);
			assertArrayEquals(MESSAGE, rsa.decryptWithRSA(keys.getPrivate(), enc));
		}
	}

	@Test
	public void pkcs1v15WorksBothWaysWithJavaxCrypto() throws Exception {
		AsymmCipherImpl rsa = AsymmCipherImpl.getInstance(ModuleStarter.getInstance(), TCryptoConstants.PKCS1V15PADDING);
		Cipher jce = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		jce.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		// Each direction uses the other library for the opposite operation, so a mismatch in
		// padding format fails the test.
		assertArrayEquals(MESSAGE, jce.doFinal(rsa.encryptWithRSA(keys.getPublic(), MESSAGE)));

		jce.init(Cipher.ENCRYPT_MODE, keys.getPublic());
		assertArrayEquals(MESSAGE, rsa.decryptWithRSA(keys.getPrivate(), jce.doFinal(MESSAGE)));
	}

	@Test
	public void signatureVerifiesOnlyForTheSignedText() throws Exception {
		AsymmCipherImpl rsa = AsymmCipherImpl.getInstance(ModuleStarter.getInstance(), TCryptoConstants.PKCS1V15PADDING);
		byte[] sign = rsa.signWithRSA_HAS160(keys.getPrivate(), MESSAGE);
		assertTrue(rsa.verifyWithRSA_HAS160(keys.getPublic(), MESSAGE, sign));
		// The same signature must fail once the text changes.
		assertFalse(rsa.verifyWithRSA_HAS160(keys.getPublic(), "another message".getBytes(StandardCharsets.UTF_8), sign));
	}

	@Test
	public void instancesInTwoThreadsDoNotShareDigestState() throws Exception {
		// 64 KiB of zeros spans many digest blocks, so the two threads' hashing overlaps in time.
		byte[] text = new byte[1 << 16];
		byte[] sign = AsymmCipherImpl.getInstance(ModuleStarter.getInstance(), TCryptoConstants.PKCS1V15PADDING).signWithRSA_HAS160(keys.getPrivate(), text);
		// Each task builds its own instance and verifies 200 times. A digest shared between
		// instances would mix the two streams, and some verify would return false.
		Callable<Boolean> verifyMany = () -> {
			AsymmCipherImpl rsa = AsymmCipherImpl.getInstance(ModuleStarter.getInstance(), TCryptoConstants.PKCS1V15PADDING);
			for (int i = 0; i < 200; i++)
				if (!rsa.verifyWithRSA_HAS160(keys.getPublic(), text, sign)) return false;
			return true;
		};
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			// invokeAll waits for both tasks; get rethrows any exception a task raised.
			for (Future<Boolean> result : pool.invokeAll(Arrays.asList(verifyMany, verifyMany)))
				assertTrue(result.get());
		} finally {
			pool.shutdown();
		}
	}

	@Test
	public void otherPaddingTypeIsRefused() {
		// getInstance must throw for padding code 16.
		assertThrows(Exception.class, () -> AsymmCipherImpl.getInstance(ModuleStarter.getInstance(), 16));
	}
}
