/*
 * Tests SymmCipherImpl: its known-answer check, AES against javax.crypto in ECB and CBC, one SEED
 * block, ARIA256 CBC with and without padding, and refusal of an unknown spec. The three-argument
 * getInstance with false pads, matching PKCS5Padding; the two-argument form does not pad.
 */
package com.renmeno.tmaxssl.tcrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renmeno.util.Hex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class SymmCipherImplTest {

	private static final byte[] MESSAGE = "A message of a few blocks and a tail, for the ciphers.".getBytes(StandardCharsets.UTF_8);

	@Test
	public void knownAnswerTestPassesWithTheShippedVectors() {
		assertTrue(SymmCipherImpl.KATest());
	}

	@Test
	public void aesMatchesJavaxCryptoInEcbAndCbc() throws Exception {
		ModuleStarter ms = ModuleStarter.getInstance();
		byte[] key = Hex.decode("603deb1015ca71be2b73aef0857d77811f352c073b6108d72d9810a30914dff4");
		byte[] iv = Hex.decode("000102030405060708090a0b0c0d0e0f");

		Cipher ecb = Cipher.getInstance("AES/ECB/PKCS5Padding");
		ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		// A null IV is passed for ECB, which uses none.
		assertArrayEquals(ecb.doFinal(MESSAGE), SymmCipherImpl.getInstance(ms, TCryptoConstants.AES256, false).encrypt(key, null, MESSAGE));

		Cipher cbc = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The JDK side uses the first 16 key bytes to match AES128CBC, the same bytes as key128.
		cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
		byte[] key128 = Arrays.copyOf(key, 16);
		SymmCipherImpl aes = SymmCipherImpl.getInstance(ms, TCryptoConstants.AES128CBC, false);
		byte[] enc = aes.encrypt(key128, iv, MESSAGE);
		assertArrayEquals(cbc.doFinal(MESSAGE), enc);
		assertArrayEquals(MESSAGE, aes.decrypt(key128, iv, enc));
	}

	@Test
	public void seedWithoutPaddingGivesRfc4269Answer() throws Exception {
		SymmCipherImpl seed = SymmCipherImpl.getInstance(ModuleStarter.getInstance(), TCryptoConstants.SEED);
		byte[] enc = seed.encrypt(new byte[16], new byte[16], Hex.decode("000102030405060708090a0b0c0d0e0f"));
		// One aligned block without padding yields exactly one 16-byte block.
		assertEquals("5ebac6e0054e166819aff1cc6d346cdb", Hex.encode(enc));
	}

	@Test
	public void ariaCbcRoundTripsWithPaddingAndRefusesPartBlocksWithout() throws Exception {
		ModuleStarter ms = ModuleStarter.getInstance();
		byte[] key = Hex.decode("00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff");
		byte[] iv = Hex.decode("0f0e0d0c0b0a09080706050403020100");

		SymmCipherImpl padded = SymmCipherImpl.getInstance(ms, TCryptoConstants.ARIA256CBC, false);
		byte[] enc = padded.encrypt(key, iv, MESSAGE);
		// MESSAGE is 54 bytes, so 54 / 16 = 3 and (3 + 1) * 16 = 64 bytes after padding.
		assertEquals((MESSAGE.length / 16 + 1) * 16, enc.length);
		assertArrayEquals(MESSAGE, padded.decrypt(key, iv, enc));
		// ARIA256CBC reports a 32-byte key.
		assertEquals(32, padded.getKeySize());

		SymmCipherImpl unpadded = SymmCipherImpl.getInstance(ms, TCryptoConstants.ARIA256CBC);
		RuntimeException e = assertThrows(RuntimeException.class, () -> unpadded.encrypt(key, iv, MESSAGE));
		// The alignment error from PaddedBufferedBlockCipher.doFinal must reach the caller inside
		// a RuntimeException with its message intact.
		assertEquals("FATAL ERROR:data not block size aligned", e.getMessage());
		// 54 bytes is not a whole number of blocks, so decrypting without padding must fail.
		assertThrows(Exception.class, () -> unpadded.decrypt(key, iv, MESSAGE));
	}

	@Test
	public void unknownSpecIsRefused() {
		Exception e = assertThrows(Exception.class, () -> SymmCipherImpl.getInstance(ModuleStarter.getInstance(), 29));
		// Spec 29 is refused with this exact message.
		assertEquals("FATAL ERROR:Invalid Symmetric Algorithm or Parameter", e.getMessage());
	}
}
