/*
 * Produces random bytes from a SEED- or ARIA-based RNGEngine, which is given a fresh 20-byte seed
 * and key from SecureRandom on every draw. compute(byte[]) also runs a continuous test: each
 * output is compared with the one kept from the previous call, and an exact repeat throws. The
 * public factory needs a ModuleStarter and multiplies its state by RNGCode once. KATest runs the
 * ARIA-based engine on fixed vectors from prb and compares the output with the expected result.
 */
package com.renmeno.tmaxssl.tcrypto;

import com.renmeno.tmaxssl.tcrypto.impl.RNGEngine;
import com.renmeno.tmaxssl.tcrypto.impl.RNGbasedARIA;
import com.renmeno.tmaxssl.tcrypto.impl.RNGbasedSEED;
import com.renmeno.util.Hex;

import java.security.SecureRandom;

/**
 * Random Number Generator Class
 * Auto-aware Module Starter로부터 발행 후 사용
 * @see CryptoModule
 *
 */

public final class RandomNumberGenerator extends CryptoModule {

	private RNGEngine g ;
	/**
	 * The last output returned, kept only for the repeat comparison in compute.
	 */
	private byte[] previousOut = null ;

	private RandomNumberGenerator ( RNGEngine g, int Gspec) throws Exception {
		this.g = g ;
	}

	private RandomNumberGenerator ( ModuleStarter ms, RNGEngine g, int Gspec) throws Exception {
		this.g = g ;
	}

	public static RandomNumberGenerator getInstance (  ModuleStarter ms, int Gspec) throws Exception {

		RNGEngine rng = null ;

		if(Gspec == TCryptoConstants.SEED) {
			rng = new RNGbasedSEED() ;
		}
		else if(Gspec == TCryptoConstants.ARIA128) {
			rng = new RNGbasedARIA() ;
		}
		else throw new Exception("Unsupported Algorithm..") ;

		// Multiplies only if RNGCode isn't already a factor, so repeated factories never make the
		// state divisible by 25, which moduleState would report as an error.
		if(ms.getState()%ModuleStarter.RNGCode != 0) ms.setState(ModuleStarter.RNGCode) ;

		return new RandomNumberGenerator( ms, rng, Gspec) ;
	}

	static RandomNumberGenerator getInstance ( int Gspec) throws Exception {

		RNGEngine rng = null ;

		if(Gspec == TCryptoConstants.SEED) {
			rng = new RNGbasedSEED() ;
		}
		else if(Gspec == TCryptoConstants.ARIA128) {
			rng = new RNGbasedARIA() ;
		}


		return new RandomNumberGenerator( rng, Gspec) ;
	}

	/**
	 * Errors from the engine are printed, not thrown, so out is left in whatever state the engine
	 * reached. Setting the parameters to null only clears the local references.
	 */
	void compute(byte[] out, byte[] SEED, byte[] XKEY) {

		try{
			g.compute(out,SEED,XKEY) ;
			SEED = null ;
			XKEY = null ;
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * On the first call, two draws are made and compared, and the second is returned. After that,
	 * one draw is returned and compared with the previous output. If the lengths differ, no
	 * comparison is made. A zero-length out on the first call leaves the flag true, because the
	 * loop never runs, so it throws. A repeat throws without updating previousOut.
	 */
	public void compute(byte[] out) throws Exception {
		byte[] temp = new byte[out.length] ;
		generate(temp) ;

		//이전 출력값과 비교하기 위해서..
		boolean duplicateflag = true ;


		if(previousOut == null || previousOut.length == 0) // 맨처음 요청..
		{
			previousOut = new byte[out.length] ;	// 이전 출력값 저장을 위한 세팅
			System.arraycopy(temp,0,previousOut,0,temp.length);

			generate(out) ;

			if(out.length == previousOut.length)
			{
				for (int i = 0, n =out.length; i < n; i++)
				{
					if (out[i] != previousOut[i])
					{
						duplicateflag = false ;
						break ;
					}
				}
			}else{duplicateflag = false ;}
		}
		else{
			System.arraycopy(temp,0,out,0,temp.length);

			if(out.length == previousOut.length)
			{
				for (int i = 0, n =out.length; i < n; i++)
				{
					if (out[i] != previousOut[i])
					{
						duplicateflag = false ;
						break ;
					}
				}
			}else{duplicateflag = false ;}
		}

		if(duplicateflag == true)
		{
			throw new Exception("연속적 난수발생기 시험 실패") ;
		}
		else{
			previousOut = new byte[out.length] ;
			System.arraycopy(out,0,previousOut,0,out.length);
		}
	}


	private void generate(byte[] temp) throws Exception {


		 SecureRandom sr = new SecureRandom();
		 byte[] SEED = new byte[20] ;
		 byte[] XKEY = new byte[20] ;

		 sr.nextBytes(SEED);
		 sr.nextBytes(XKEY);

		 g.compute(temp,SEED,XKEY) ;
		 SEED = null ;
		 XKEY = null ;
	}//end generate()

	/**
	 * out is fixed at 20 bytes, so a known answer of any other decoded length fails.
	 */
	public static boolean KATest() {

		if(!dataInit()) return false ;

		String KAT_seed = null ;
		String KAT_key = null ;
		String KAT_result = null ;


		boolean result = false ;

		KAT_seed = (String)prb.handleGetObject("RNGbasedARIASEED");
		KAT_key = (String)prb.handleGetObject("RNGbasedARIAKEY");
		KAT_result = (String)prb.handleGetObject("RNGARIAResult");

		RNGEngine rng = new RNGbasedARIA() ;

		byte[] seed = Hex.decode(KAT_seed);
		byte[] key = Hex.decode(KAT_key);
		byte[] knownAnswer = Hex.decode(KAT_result);
		byte[] out=new byte[20];

		try{
			rng.compute(out,seed,key);
		}catch (Exception e) { e.printStackTrace(); return false ;}

		if(ModuleStarter.debug ) {
			System.out.println("\nRandomNumberGeneratorBasedARIA") ;
			System.out.println("------------------------ Test Vector ------------------------") ;
			System.out.println(" SEED = " + Hex.encode(seed)) ;
			System.out.println( " Key = " + Hex.encode(key)) ;
			System.out.println( " Known Answer = " + Hex.encode(knownAnswer)) ;
			System.out.println( " Test Result = " + Hex.encode(out)) ;
		}

		int i = 0 ;
		if(out.length != knownAnswer.length) return false ;
		for(i=0; i<out.length; i++)
		{
			if(out[i] != knownAnswer[i]){
				return false ;
			}
		}

		result = true ;
		return result ;
	}

}
