/*
 * Runs the crypto module's start-up checks and hands out the ModuleStarter token that the factory
 * methods take. The static initializer reads TCrypto.properties next to the Dat class and builds
 * the HAS160 and HMac digests before anything else, because doCheck needs both of them.
 * getInstance then runs the jar integrity check (doCheck and makeCertCode), and, when moduletest
 * is "yes", the known-answer tests and the Admin.properties validator check. Each instance carries
 * a state number that factories multiply by prime codes and that moduleState reads back.
 */
package com.renmeno.tmaxssl.tcrypto;

import com.renmeno.tmaxssl.tcrypto.impl.TmaxARIAEngine;
import com.renmeno.util.Hex;
import com.renmeno.util.JarEntryComparator;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Auto-aware Module Starter Class
 * 무결성검증, 자가시험을 통한 Cipher, MessageDigest, RandomNumberGenerator Factory
 * @see CryptoModule
 *
 */

public final class ModuleStarter {

	/**
	 * Primes, so that setState can record several modules in one product and moduleState can test
	 * each one by divisibility.
	 */
	public static final int SymmCipherCode = 2 ;
	public static final int AsymmCipherCode = 3 ;
	public static final int RNGCode = 5 ;
	public static final int MDCode = 7 ;

	private final static String MasterkeyEncoder = "afc442b9b9843bb6406efc85e05ceed4";
	private final static String Keyvalidator = "8065587f7544b25e8e97286e482d940a";
	private final static String SourceGuarder = "c5846dfb903bf1a1c79d85f847164926";

	/**
	 * Built once by the static initializer and shared by every makeCertCode call.
	 */
	private static MessageDigest1 HashCodeMaker = null;
	private static MessageDigest1 AuthenticCodeMaker = null;
	private static PropertyResourceBundle prb = null;

	/**
	 * The expected integrity code from the "code" property. If it is null, doCheck's Arrays.equals
	 * fails and no instance can be made unless usage is applet.
	 */
	private static byte[] checkCode = null;

	/**
	 * Debug Mode 설정: true일 경우 결과 및 실행과정 Trace 표시
	 */

	static boolean debug = false;

	public static final int SC  = 0 ;
	public static final int ASC = 2 ;
	public static final int HM  = 4 ;
	public static final int RNG = 8 ;

	/**
	 * Starts at 1, the empty product, so no module divides it until setState is called.
	 */
	private int state = 1 ;

	private ModuleStarter(){}

	/**
	 * The constructor is private, so a throwaway instance is built here only to satisfy
	 * MessageDigest1.getInstance.
	 */
	private static void makeCheckers() throws Exception {

		ModuleStarter ms = new ModuleStarter() ;

		HashCodeMaker = MessageDigest1.getInstance(ms, TCryptoConstants.HAS160) ;

		AuthenticCodeMaker = MessageDigest1.getInstance(ms, TCryptoConstants.HMac) ;
	}

	private final static String comparedValidator = "dd78bec8572ba7fbf432b0e35941851c";

	/**
	 * The steps run in a fixed order: the integrity check first, then the four self-tests, each of
	 * which throws at once so later ones don't run, then the admin validator. An instance is
	 * returned only when all of the enabled checks pass.
	 */
	public static synchronized ModuleStarter getInstance() throws SourceForgeryException,InvalidAdminPropertyException,Exception {

		if(doCheck())
		{
			String moduleTest = (String)prb.handleGetObject("moduletest");

			if(moduleTest !=null && moduleTest.compareTo("yes")==0)
			{
				if(!SymmCipherImpl.KATest()) {
					System.out.println("자가 시험 검증 실패") ;
					throw new Exception("대칭키 모듈 자가시험 검증 실패") ;
				}
				else {
					if(debug) System.out.println("대칭키 모듈 자가시험 검증 성공") ;
				}

				if(!MessageDigest1.KATest()) {
					System.out.println("자가 시험 검증 실패") ;
					throw new Exception("MessageDigest 모듈 자가시험 검증 실패") ;
				}
				else {
					if(debug)System.out.println("MessageDigest 모듈 자가시험 검증 성공") ;
				}

				if(!RandomNumberGenerator.KATest()) {
					System.out.println("자가 시험 검증 실패") ;
					throw new Exception("RandomNumberGenerator 모듈 자가시험 검증 실패") ;
				}
				else {
					if(debug)System.out.println("RandomNumberGenerator 모듈 자가시험 검증 성공") ;
				}

				if(!AsymmCipherImpl.KATest()){
					System.out.println("자가 시험 검증 실패") ;
					throw new Exception("비대칭키 모듈  자가 시험 검증 실패") ;
				}
				else {
					if(debug) System.out.println("비대칭키 모듈  자가시험 검증 성공") ;
				}

				PropertyResourceBundle admin = null ;

				try {
					// A missing Admin.properties gives a null stream, and the NullPointerException
					// from that is caught below and turned into InvalidAdminPropertyException.
					admin = new PropertyResourceBundle(((datClass==null)?(datClass = classForName("com.renmeno.tmaxssl.dat.Dat")):datClass).getResourceAsStream("Admin.properties"));
					String validator_ = (String)admin.handleGetObject("checkValidationCode");
					byte[] validator = Hex.decode(validator_);

					byte[] key = Hex.decode(Keyvalidator);

					TmaxARIAEngine aria = new TmaxARIAEngine() ;
					// Decrypt mode: the stored 16-byte validator is decrypted with the
					// Keyvalidator key, and the result must match comparedValidator byte for byte.
					aria.init(false, key, null) ;
					byte[] out = new byte[16] ;

					try{
						aria.processBlock(validator,0,out,0) ;
					}catch (Exception ex){
						ex.printStackTrace();
					}

					byte[] compare = Hex.decode(comparedValidator);
					if(out.length == compare.length)
					{
						for(int i = 0 ; i<out.length ; i++)
						{
							if(out[i] != compare[i])
							{
								throw new InvalidAdminPropertyException();
							}
						}
					}
				}catch (NullPointerException npex)
				{  npex.printStackTrace();
				   throw new InvalidAdminPropertyException(); }
				catch(IOException ioex)
				{  System.out.println("유효한 Admin.properties File이 필요합니다.");
				   throw new InvalidAdminPropertyException(); }
			}	// end of ModuleTest
			ModuleStarter ms = new ModuleStarter() ;

			return ms ;
		}
		else throw new SourceForgeryException() ;
	}

	int getState() {
		return this.state ;
	}

	/**
	 * A code that divides state marks that mode as used, and its square marks an error. For
	 * example, state 10 = 2×5 reports symmetric and RNG as normal, while 20 = 2×2×5 reports
	 * symmetric as an error.
	 */
	public String moduleState() {

		StringBuffer sb = new StringBuffer() ;

		if(state % SymmCipherCode == 0) {
			sb.append("대칭키 모드 ") ;
			if(state % (SymmCipherCode*SymmCipherCode) == 0) sb.append(" 에러 \n") ;
			else sb.append(" 정상 \n") ;
		}

		if(state % AsymmCipherCode == 0) {
			sb.append("비대칭키 모드 ") ;
			if(state % (AsymmCipherCode*AsymmCipherCode) == 0) sb.append(" 에러 \n") ;
			else sb.append(" 정상 \n") ;
		}

		if(state % RNGCode == 0) {
			sb.append("난수발생기 모드 ") ;
			if(state % (RNGCode*RNGCode) == 0) sb.append(" 에러 \n") ;
			else sb.append(" 정상 \n") ;
		}

		if(state % MDCode == 0) {
			sb.append("해쉬함수  모드 ") ;
			if(state % (MDCode*MDCode) == 0) sb.append(" 에러 \n") ;
			else sb.append(" 정상 \n") ;
		}

		return sb.toString() ;
	}

	/**
	 * Multiplies rather than assigns, so earlier codes are kept and a code given twice shows up as
	 * its square.
	 */
	void setState(int code){
		state = state * code ;
	}

	private static byte[] guardFree(byte[] guardedhash) throws Exception {
		TmaxARIAEngine aria = new TmaxARIAEngine() ;

		byte[] guardKey = Hex.decode(SourceGuarder) ;
		aria.init(false, guardKey, null) ;

		byte[] out = new byte[16] ;

		aria.processBlock(guardedhash,0,out,0) ;

		return out ;
	}


	/**
	 * Encrypts one 16-byte ARIA block under the SourceGuarder key. Only the first 16 bytes of the
	 * input are used, so a 20-byte HAS160 digest is cut down to 16. guardFree is the matching
	 * decryption.
	 */
	private static byte[] guard(byte[] guardedhash) {
		TmaxARIAEngine aria = new TmaxARIAEngine() ;

		byte[] guardKey = Hex.decode(SourceGuarder) ;
		aria.init(true, guardKey, null) ;

		byte[] out = new byte[16] ;

		try{
			aria.processBlock(guardedhash,0,out,0) ;
		}catch (Exception ex){
			ex.printStackTrace();
		}

		return out ;
	}


	private static boolean doCheck() throws Exception {

		String usage = (String)prb.handleGetObject("usage");
		// Applet use skips the jar check completely.
		if(usage != null && usage.compareTo("applet") == 0)
			return true ;

		Enumeration en ;
		List Entries = new ArrayList() ;
		JarFile jf ;
    	try {
			String path = (String)prb.handleGetObject("path");

    		// If the path property is missing or the jar can't be opened, the error is caught and
    		// false is returned, which getInstance turns into SourceForgeryException.
    		jf =  new JarFile(path);
    	}catch(Exception ex){
    		ex.printStackTrace();
    		return false ;
    	}

		en = jf.entries() ;
		while(en.hasMoreElements()){
			JarEntry je = (JarEntry)en.nextElement() ;

			JarEntryComparator jec = new JarEntryComparator(je);
			Entries.add(jec);
		}
		jf.close();
    	// Sorting gives the CRCs a fixed order, whatever order the entries are stored in the jar.
    	Collections.sort(Entries);

		byte[] CC = makeCertCode(Entries);

		byte[] CC_ = new byte[20] ;
		// Only the first 20 bytes of the computed code are compared, and a shorter code makes
		// arraycopy throw.
		System.arraycopy(CC,0,CC_,0,CC_.length);

		if (Arrays.equals(CC_,checkCode)) {
			System.out.println("무결성 검증 성공") ;
			return true ;
		}
		else return false ;

	}

    /**
     * Appends each included file's CRC as decimal digits and reads the whole string as one base-16
     * number. Its bytes are hashed with HAS160, the first block is ARIA-encrypted by guard, and
     * the result goes through HMac. If no file is included, the string is empty and BigInteger
     * throws.
     */
    private static byte[] makeCertCode(List entries) {
	  	StringBuffer sb = new StringBuffer() ;

		for(int i=0; i<entries.size();i++) {
			JarEntryComparator jec = (JarEntryComparator)entries.get(i) ;

			JarEntry je = jec.je ;

    		if(!je.isDirectory()) {
        		String name = je.getName() ;
				// These files are left out of the code, so they can change without breaking the
				// check. ModuleStarter.class holds the key constants, and the properties files
				// hold the expected code.
				if(name.endsWith("ModuleStarter.class") || name.endsWith("TCrypto.properties") ||name.endsWith("MANIFEST.MF") || name.endsWith("Admin.properties") || name.endsWith("KATEST.sample") || name.endsWith("xls")
			)
				{	continue ;
				}
    			String crc = Long.toString(je.getCrc()) ;

				sb.append(crc) ;
    		}
    	}

		String Origin = sb.toString() ;

		byte[] source = (new BigInteger(Origin, 16)).toByteArray() ;

    	byte[] temp = HashCodeMaker.compute(source);
    	byte[] result = AuthenticCodeMaker.compute(guard(temp));

		return result ;
    }

	/**
	 * Runs the full start-up sequence and only prints a failure instead of passing it to the
	 * caller.
	 */
	public static void KATest() {

		try{
			ModuleStarter.getInstance();
		}catch (Exception e) { e.printStackTrace();	}

	}

	public static void main(String[] args) {
		try{
			ModuleStarter ms = ModuleStarter.getInstance();
			SymmCipherImpl symm = SymmCipherImpl.getInstance(ms,TCryptoConstants.AES256CBC,false) ;

			String plain = "12345678901234567890123456789012";
			byte[] plain_ = Hex.decode(plain);

			byte[] key  = new byte[16];
			// Uses the package-private factory, which needs no ModuleStarter and records no state.
			RandomNumberGenerator.getInstance(TCryptoConstants.SEED).compute(key);

			if(key != null)
			{
				System.out.println("key = "+Hex.encode(key));
				byte[] enc = symm.encrypt(key,null, plain_);
				byte[] result = symm.decrypt(key,null, enc) ;
				System.out.println("결과 : "+Hex.encode(result));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}


	}
	static Class datClass;

	//---------
	static  {

		try(InputStream in = ((datClass==null)?(datClass = classForName("com.renmeno.tmaxssl.dat.Dat")):datClass).getResourceAsStream("TCrypto.properties")){
			// Settings that cannot be read, or digests that cannot be made, stop the class from
			// loading; a later failure (no code, no mode) is only printed and leaves checkCode null
			// or debug false.
			prb = new PropertyResourceBundle(in);

			makeCheckers();

			checkCode = Hex.decode((String)prb.handleGetObject("code"));

			debug = (((String)prb.handleGetObject("mode")).compareToIgnoreCase("debug") == 0);

		}catch (Exception ex) {
			ex.printStackTrace();
			if (prb == null || AuthenticCodeMaker == null) throw new ExceptionInInitializerError(ex);
		}
	}
	/**
	 * Turns a missing class into an Error, so it can be called inside field expressions and the
	 * static initializer without a checked exception.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
