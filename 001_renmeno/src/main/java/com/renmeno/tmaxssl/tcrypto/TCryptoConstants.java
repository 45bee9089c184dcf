/*
 * Integer codes for the symmetric algorithms, the RSA padding schemes and the hash functions, plus
 * parse, which turns an algorithm name into its code. The SEED, AES and ARIA codes are the ones
 * CipherCreator switches on.
 */
package com.renmeno.tmaxssl.tcrypto;

public class TCryptoConstants{
		public final static int SEED=24;
		public final static int AES128=26;
		public final static int AES192=27;
		public final static int AES256=28;
		public final static int AES128CBC=36;
		public final static int AES192CBC=37;
		public final static int AES256CBC=38;
	    public final static int ARIA128=51;
	    public final static int ARIA192=52;
	    public final static int ARIA256=53;
	    public final static int ARIA128CBC=54;
	    public final static int ARIA192CBC=55;
	    public final static int ARIA256CBC=56;
		public final static int PKCS1V15PADDING=15;
		public final static int OAEPPADDING=20;
		/**
		 * The default RSA padding is simply another name for PKCS1V15PADDING, with value 15.
		 */
		public final static int DEFAULT_RSAPADDING=PKCS1V15PADDING;
		public final static int SHA1=41;
		public final static int HAS160=42;
		public final static int HMac=43;

		/**
		 * Matching is exact and case-sensitive, and only the twelve AES and ARIA names are
		 * recognised. So SEED and the padding and hash codes can't be obtained from a string, and
		 * any other name throws.
		 */
		public static int parse(String alg) throws Exception{
			if(alg.equals("ARIA128CBC")){
				return ARIA128CBC;
			}else if(alg.equals("ARIA192CBC")){
				return ARIA192CBC;
			}else if(alg.equals("ARIA256CBC")){
				return ARIA256CBC;
			}else if(alg.equals("ARIA128")){
				return ARIA128;
			}else if(alg.equals("ARIA192")){
				return ARIA192;
			}else if(alg.equals("ARIA256")){
				return ARIA256;
			}else if(alg.equals("AES128")){
				return AES128;
			}else if(alg.equals("AES192")){
				return AES192;
			}else if(alg.equals("AES256")){
				return AES256;
			}else if(alg.equals("AES128CBC")){
				return AES128CBC;
			}else if(alg.equals("AES192CBC")){
				return AES192CBC;
			}else if(alg.equals("AES256CBC")){
				return AES256CBC;
			}
			throw new Exception("Unsupported Algorithm");
		}
	}
