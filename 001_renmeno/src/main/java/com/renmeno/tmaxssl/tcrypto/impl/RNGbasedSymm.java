/*
 * Fills out with pseudo-random bytes derived from a seed and a key. Each round feeds (key + seed)
 * mod 2^b into GfuncAction and folds the result back into the key. The round outputs are then
 * joined by summary and cut down to the requested number of bits. toOriginbyteArray and supple
 * turn BigInteger values into fixed-width unsigned byte arrays at each step.
 */
package com.renmeno.tmaxssl.tcrypto.impl;

import java.math.BigInteger;

public  abstract  class RNGbasedSymm implements RNGEngine{
	
	public static BigInteger Two = BigInteger.ONE.add(BigInteger.ONE);
	protected int H1 = 0x67452301;
	protected int H2 = 0xEFCDAB89;
	protected int H3 = 0x98BADCFE;
	protected int H4 = 0x10325476;
	protected int H5 = 0xC3D2E1F0;	

	/**
	 * Returns true when the arrays differ in length or in any byte, and false only when they are
	 * identical.
	 */
	private boolean seedkeycompare(byte[] seed, byte[] xkey){
	    if(seed.length != xkey.length) return true;
	    for(int i=0,n=seed.length; i<n; i++){
	        if(seed[i] != xkey[i]) return true;
	    }
	    return false;
	}
	
	public void compute(byte[] out, byte[] SEED1, byte[] XKEY) throws Exception{
        // 동일한 SEED1, XKEY를 사용하지 않도록 함.
        if(!seedkeycompare(SEED1,XKEY)) throw new Exception("동일한 SEED,KEY값이 사용되었습니다.");

		BigInteger SEED = new BigInteger(1,SEED1);
		// b is the key width in bits; every key value below is reduced mod 2^b, so it always fits
		// in XKEY.length bytes.
		int b = XKEY.length<<3; // byte to bit
		int byteCount = out.length;  //byte count
		int xlong = (byteCount<<3); 
		// Rounds up to whole 20-byte rounds; for a 32-byte out, xlong is 256, giving one full
		// round plus a remainder, so count is 2.
		int count = xlong/160;  // 160 is a keylength of Gfunction.
		if((xlong%160) != 0) count++;
		
		BigInteger bexponent = Two.pow(b);
		BigInteger Xexponent = Two.pow(xlong);
		BigInteger XKEY_ = new BigInteger(1,XKEY);
		
		BigInteger[] w = new BigInteger[count];
		for(int i=0; i<count; i++){
			BigInteger XVAL = XKEY_.add(SEED).mod(bexponent);			
			// XVAL is at most XKEY.length bytes; supple left-pads it to 20 bytes or keeps only its
			// first 20.
			byte[] xval = supple(toOriginbyteArray(XVAL.toByteArray()),20);
			byte[] xtemp = GfuncAction(xval);   			
			w[i] = new BigInteger(1,xtemp);   // Gfunction Method is used.
			XKEY_ = BigInteger.ONE.add(XKEY_).add(w[i]).mod(bexponent);   // XKEY = (1 + XKEY + w_i) mod 2^b
		}
		
		BigInteger x = summary(w);
		// Keeps only the low xlong bits; with count 2 the joined value has 40 bytes and the last
		// 32 survive.
		x = x.mod(Xexponent);
		// After the mod, x fits in out.length bytes, so supple only left-pads when high bytes are
		// zero.
		byte[] temp = supple(toOriginbyteArray(x.toByteArray()), out.length);
		for(int i=0; i<out.length; i++){
			out[i] = temp[i];
		}		
	}
	
	
	protected BigInteger summary(BigInteger[] set){

		int count = set.length;
		int resultcount = 0;
		byte[][] set1 = new byte[count][];
		for(int i=0; i<count; i++){
			set1[i] = supple(toOriginbyteArray(set[i].toByteArray()), 20);   // each G output is 160 bits
			resultcount += set1[i].length;			
		}
				
		byte[] result_ = new byte[resultcount];
		// Copies the padded round outputs back to back, moving to the next array j once index k
		// reaches its end.
		for(int i=0,j=0,k=0; i<resultcount; i++){			
			result_[i] = set1[j][k];
			k++;
			if(k == set1[j].length) {
				j++;
				k=0;
			}
		}
		
		BigInteger result = new BigInteger(1,result_);
		return result;
	}

	
	/**
	 * BigInteger.toByteArray can prepend one zero sign byte; it is dropped so only magnitude bytes
	 * remain.
	 */
	protected byte[] toOriginbyteArray(byte[] temp){		
		if(temp[0] != 0){
			return temp;
		} else {
			int length = temp.length-1;				
			byte[] origin = new byte[length];
			for(int i=0; i<length; i++){
				origin[i] = temp[i+1];
			}
			return origin;
		}		
	}
	
	/**
	 * Left-pads with zeros up to size, or truncates to the first size bytes when origin is longer.
	 */
	protected byte[] supple(byte[] origin, int size){
		
		int length =size-origin.length;
		if(length == 0) return origin;
		if(length > 0) {			
			byte[] result = new byte[size];
			for(int i=0; i<length; i++){
				result[i] = 0;
			}
			for(int i=length; i<size; i++) {
				result[i] = origin[i-length];
			}	
			return result;
		} else {
			byte[] result = new byte[size];
			for(int i=0; i<size; i++){
				result[i] = origin[i];
			}
			return result;
		}		
	}	
}
