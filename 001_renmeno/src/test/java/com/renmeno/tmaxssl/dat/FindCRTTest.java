/*
 * Checks that Test.findCRT(p, q) returns the inverse of q modulo p, comparing it with
 * BigInteger.modInverse on pairs that need few and many Euclid steps. Each pair is coprime, so
 * modInverse exists.
 */
package com.renmeno.tmaxssl.dat;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

public class FindCRTTest {

	@org.junit.Test
	public void findCRTIsTheInverseOfQModP() {
		BigInteger fib1 = BigInteger.ONE, fib2 = BigInteger.ONE;
		// After 60 rounds fib2 is F(62) and fib1 is F(61). Neighbouring Fibonacci numbers make the
		// longest Euclid chain for their size.
		for (int i = 0; i < 60; i++) {
			BigInteger next = fib1.add(fib2);
			fib1 = fib2;
			fib2 = next;
		}
		BigInteger[][] cases = {
				{BigInteger.valueOf(11), BigInteger.valueOf(5)},	// one step
				{BigInteger.valueOf(17), BigInteger.valueOf(5)},	// two steps
				{fib2, fib1},	// Fibonacci neighbours: a chain of some sixty quotients
				{new BigInteger("f67ab80687ea8147001cf7930825023d0f20e7e3de9ac6d782c5b364731262fb01f749df8eff41ee72d1613b26d1880bd9da06d875743b3fc2e3853548e1d935", 16),
				 new BigInteger("d262bb62d5bb6abdd4973f6cd2818d5d9672a1d88c6c4e6aaf53e142bdb1c7a57c67b42a71edd6204db407f512818d26c1111d48434756d82861e5ec90b02505", 16)}};
		for (BigInteger[] c : cases) {
			assertEquals(c[0] + ", " + c[1], c[1].modInverse(c[0]), Test.findCRT(c[0], c[1]));
		}
	}
}
