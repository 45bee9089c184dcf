/*
 * Tests ModuleStarter: the sample output of main, the per-module state report, the jar integrity
 * check and the self-test's need for Admin.properties. The last two start the module in a fresh
 * class loader that sees test-written TCrypto.properties and Admin.properties. The outcome is read
 * as the simple name of the exception getInstance threw. certCode rebuilds the integrity code
 * independently, with CRC32, HAS160Digest, Bouncy Castle ARIA and the JDK's HmacSHA1.
 */
package com.renmeno.tmaxssl.tcrypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renmeno.tmaxssl.tcrypto.impl.HAS160Digest;
import com.renmeno.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModuleStarterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainEncryptsAndDecryptsTheSampleBlock() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// main prints to System.out, which is captured here and restored in finally.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			ModuleStarter.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String out = buf.toString("UTF-8");
		// Expects a 32-digit hex key line, then the result line with the fixed 32-character
		// sample; \R accepts any line break.
		assertTrue(out, out.matches("(?s)key = [0-9a-f]{32}\\R결과 : 12345678901234567890123456789012\\R"));
	}

	@Test
	public void moduleStateNamesEachIssuedModule() throws Exception {
		ModuleStarter ms = ModuleStarter.getInstance();
		SymmCipherImpl.getInstance(ms, TCryptoConstants.ARIA128);
		AsymmCipherImpl.getInstance(ms, TCryptoConstants.OAEPPADDING);
		RandomNumberGenerator.getInstance(ms, TCryptoConstants.ARIA128);
		MessageDigest1.getInstance(ms, TCryptoConstants.HAS160);
		SymmCipherImpl.getInstance(ms, TCryptoConstants.SEED);
		// There are five getInstance calls but four lines, one per kind in this order; the second
		// symmetric instance adds no line.
		assertEquals("대칭키 모드  정상 \n비대칭키 모드  정상 \n난수발생기 모드  정상 \n해쉬함수  모드  정상 \n", ms.moduleState());

		ms.setState(ModuleStarter.SymmCipherCode);
		// Only the symmetric line changes to an error after setState; the asymmetric line stays
		// normal.
		assertTrue(ms.moduleState().startsWith("대칭키 모드  에러 \n비대칭키 모드  정상"));
	}

	@Test
	public void jarCheckAcceptsOnlyTheJarsOwnCode() throws Exception {
		Path jar = tmp.getRoot().toPath().resolve("module.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			// B is written before A, and ModuleStarter.class is also in the jar.
			for (String name : new String[] {"com/x/B.class", "com/x/A.class", "com/x/ModuleStarter.class"}) {
				out.putNextEntry(new JarEntry(name));
				out.write(("contents of " + name).getBytes(StandardCharsets.UTF_8));
			}
		}
		// The accepted code covers only A and B in name order, so the check sorts the entries and
		// leaves ModuleStarter.class out.
		byte[] right = certCode("com/x/A.class", "com/x/B.class");
		byte[] wrong = right.clone();
		// Flips one bit in the last byte of the 20-byte HMAC-SHA1 code.
		wrong[19] ^= 1;
		String code = Hex.encode(right);
		// Backslashes become slashes because Properties.load treats a backslash as an escape.
		String settings = "usage=jar\nmode=release\nmoduletest=no\ntimingdefence=true\npath=" + jar.toString().replace('\\', '/');

		assertEquals("SourceForgeryException", startFailure(settings + "\ncode=" + Hex.encode(wrong), null));
		// A path to a jar that does not exist is reported as the same exception as a wrong code.
		assertEquals("SourceForgeryException", startFailure(settings.replace("module.jar", "missing.jar") + "\ncode=" + code, null));
		// null means getInstance returned normally.
		assertNull(startFailure(settings + "\ncode=" + code, null));
	}

	@Test
	public void selfTestNeedsAValidAdminProperties() throws Exception {
		String settings = "usage=applet\npath=\ncode=\nmode=debug\nmoduletest=yes\ntimingdefence=true\n";
		assertEquals("InvalidAdminPropertyException", startFailure(settings, null));
		// With moduletest=yes, startup fails both with no Admin.properties and with one holding
		// this checkValidationCode.
		assertEquals("InvalidAdminPropertyException", startFailure(settings, "checkValidationCode=00112233445566778899aabbccddeeff\n"));
	}

	/** The integrity code of the named entries of module.jar, worked out apart from makeCertCode. */
	private byte[] certCode(String... sortedNames) throws Exception {
		// CRC32 values are appended in decimal, and the joined digit string is then read as base
		// 16.
		StringBuilder crcs = new StringBuilder();
		for (String name : sortedNames) {
			CRC32 crc = new CRC32();
			crc.update(("contents of " + name).getBytes(StandardCharsets.UTF_8));
			crcs.append(crc.getValue());
		}
		// toByteArray may add a leading zero sign byte, and that byte is hashed too.
		byte[] source = new BigInteger(crcs.toString(), 16).toByteArray();
		HAS160Digest has160 = new HAS160Digest();
		has160.update(source, 0, source.length);
		byte[] hash = new byte[20];
		has160.doFinal(hash, 0);

		ARIAEngine aria = new ARIAEngine();
		aria.init(true, new KeyParameter(Hex.decode("c5846dfb903bf1a1c79d85f847164926")));
		byte[] guarded = new byte[16];
		// ARIA reads only the first 16 of the 20 hash bytes.
		aria.processBlock(hash, 0, guarded, 0);

		Mac mac = Mac.getInstance("HmacSHA1");
		// Same HMAC key as MessageDigest1Test, giving a 20-byte code.
		mac.init(new SecretKeySpec(Hex.decode("d1035009b25f649c75ec77df00b174aa67092d88"), "HmacSHA1"));
		return mac.doFinal(guarded);
	}

	/**
	 * Starts the module in a fresh class loader that finds the given TCrypto.properties (and
	 * Admin.properties, when not null) before the module's own; returns the simple name of what
	 * getInstance threw, or null.
	 */
	private String startFailure(String settings, String admin) throws Exception {
		Path dir = tmp.newFolder().toPath();
		Path dat = Files.createDirectories(dir.resolve("com/renmeno/tmaxssl/dat"));
		// ISO 8859-1 is the encoding Properties.load(InputStream) reads.
		Files.write(dat.resolve("TCrypto.properties"), settings.getBytes(StandardCharsets.ISO_8859_1));
		if (admin != null) Files.write(dat.resolve("Admin.properties"), admin.getBytes(StandardCharsets.ISO_8859_1));
		URL[] path = {dir.toUri().toURL(),
				ModuleStarter.class.getProtectionDomain().getCodeSource().getLocation(),
				ARIAEngine.class.getProtectionDomain().getCodeSource().getLocation()};
		// The platform loader as parent keeps the application class path out. The temp directory
		// comes first, so its properties shadow the module's own, and ModuleStarter initialises
		// afresh in this loader.
		try (URLClassLoader loader = new URLClassLoader(path, ClassLoader.getPlatformClassLoader())) {
			Class.forName(ModuleStarter.class.getName(), true, loader).getMethod("getInstance").invoke(null);
			return null;
		} catch (InvocationTargetException e) {
			// Reflection wraps what getInstance threw; its cause carries the name.
			return e.getCause().getClass().getSimpleName();
		}
	}
}
