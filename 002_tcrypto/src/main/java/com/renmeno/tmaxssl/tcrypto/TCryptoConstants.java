/*
 * Holds the integer codes that select a symmetric cipher and mode, plus the RSA padding codes, and
 * turns algorithm names into codes.
 */
package com.renmeno.tmaxssl.tcrypto;


public class TCryptoConstants
{
	public static final int	TDES128 =0x15;
	public static final int TDES192 =0x16;
	public static final int SEED =0x18;
	public static final int AES128 =0x1a;
	public static final int AES192 =0x1b;
	public static final int AES256 =0x1c;
	public static final int RC2_40 =0x1e;
	public static final int TDES128CBC =0x1f;
	public static final int TDES192CBC =0x20;
	public static final int SEEDCBC =0x22;
	public static final int AES128CBC =0x24;
	public static final int AES192CBC =0x25;
	public static final int AES256CBC =0x26;
	public static final int RC2_40CBC =0x28;
	/**
	 * The ARIA codes start at 0x33 and, like the other cipher codes, are the values that
	 * SymmCipherImpl.getInstance switches on.
	 */
	public static final int ARIA128	= 0x33;
	public static final int ARIA192	= 0x34;
	public static final int ARIA256	= 0x35;
	public static final int ARIA128CBC =0x36;
	public static final int ARIA192CBC =0x37;
	public static final int ARIA256CBC =0x38;
	/**
	 * The padding codes are separate from the cipher codes, and parse returns none of them.
	 */
	public static final int PKCS1V15PADDING = 0x0f;
	public static final int OAEPPADDING = 0x14;
	public static final int DEFAULT_RSAPADDING = PKCS1V15PADDING;


	/**
	 * Matches the exact, case-sensitive name of each symmetric code and returns its constant. Any
	 * other name throws, and a null name fails at the first equals call with a
	 * NullPointerException.
	 */
	public static int parse(String alg) throws Exception
	{
		if(alg.equals("TDES128CBC")) return TDES128CBC;
		else if(alg.equals("TDES192CBC")) return TDES192CBC;
		else if(alg.equals("SEEDCBC")) return SEEDCBC;
		else if(alg.equals("AES128CBC")) return AES128CBC;
		else if(alg.equals("AES192CBC")) return AES192CBC;
		else if(alg.equals("AES256CBC")) return AES256CBC;
		else if(alg.equals("RC2_40CBC")) return RC2_40CBC;
		else if(alg.equals("TDES128")) return TDES128;
		else if(alg.equals("TDES192")) return TDES192;
		else if(alg.equals("SEED")) return SEED;
		else if(alg.equals("AES128")) return AES128;
		else if(alg.equals("AES192")) return AES192;
		else if(alg.equals("AES256")) return AES256;
		else if(alg.equals("RC2_40")) return RC2_40;
		else if(alg.equals("ARIA128CBC")) return ARIA128CBC;
		else if(alg.equals("ARIA192CBC")) return ARIA192CBC;
		else if(alg.equals("ARIA256CBC")) return ARIA256CBC;
		else if(alg.equals("ARIA128")) return ARIA128;
		else if(alg.equals("ARIA192")) return ARIA192;
		else if(alg.equals("ARIA256")) return ARIA256;
		else throw new Exception ("Unsupported Algorithm") ;
	}
	
}
