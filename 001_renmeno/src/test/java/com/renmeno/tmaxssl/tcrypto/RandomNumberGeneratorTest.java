/*
 * Tests RandomNumberGenerator: its known-answer check, that outputs do not repeat within and
 * across calls, and that an unknown spec is refused.
 */
package com.renmeno.tmaxssl.tcrypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class RandomNumberGeneratorTest {

	@Test
	public void knownAnswerTestPassesWithTheShippedVector() {
		assertTrue(RandomNumberGenerator.KATest());
	}

	@Test
	public void consecutiveOutputsDiffer() throws Exception {
		RandomNumberGenerator rng = RandomNumberGenerator.getInstance(ModuleStarter.getInstance(), TCryptoConstants.SEED);
		byte[] first = new byte[16];
		byte[] second = new byte[16];
		rng.compute(first);
		rng.compute(second);
		// Two 16-byte draws from one instance must differ.
		assertFalse(Arrays.equals(first, second));
	}

	@Test
	public void longOutputsDoNotRepeatTheirFirst160Bits() throws Exception {
		for (int spec : new int[] {TCryptoConstants.SEED, TCryptoConstants.ARIA128}) {
			byte[] out = new byte[40];
			RandomNumberGenerator.getInstance(ModuleStarter.getInstance(), spec).compute(out);
			// For both SEED and ARIA128, bytes 0 to 19 of a 40-byte output must differ from bytes
			// 20 to 39.
			assertFalse("generator " + spec, Arrays.equals(Arrays.copyOf(out, 20), Arrays.copyOfRange(out, 20, 40)));
		}
	}

	@Test
	public void otherSpecIsRefused() {
		// Spec 7 must be refused.
		assertThrows(Exception.class, () -> RandomNumberGenerator.getInstance(ModuleStarter.getInstance(), 7));
	}
}
