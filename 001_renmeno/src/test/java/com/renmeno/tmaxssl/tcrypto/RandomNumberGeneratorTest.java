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
		RandomNumberGenerator rng = RandomNumberGenerator.getInstance(ModuleStarter.getInstance(), 24);
		byte[] first = new byte[16];
		byte[] second = new byte[16];
		rng.compute(first);
		rng.compute(second);
		assertFalse(Arrays.equals(first, second));
	}

	@Test
	public void otherSpecIsRefused() {
		assertThrows(Exception.class, () -> RandomNumberGenerator.getInstance(ModuleStarter.getInstance(), 7));
	}
}
