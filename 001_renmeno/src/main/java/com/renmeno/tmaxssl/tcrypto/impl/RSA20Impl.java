/*
 * Performs raw RSA encryption, decryption, signing and verification on BigInteger arithmetic, with
 * PKCS#1 v1.5 or OAEP-style padding chosen by the padding type given to getInstance_. Public
 * operations use modPow directly. Private operations use either CRT or, when the timingdefence
 * property is not turned off, a blinded exponentiation with the private exponent. endEncryption
 * and endDecryption normalise BigInteger byte arrays to block widths. A single digest instance is
 * shared by signing, verification and the mask generator, and each of them resets it before use.
 */
package com.renmeno.tmaxssl.tcrypto.impl;

import com.renmeno.tmaxssl.tcrypto.AsymmCipherImpl;
import com.renmeno.tmaxssl.tcrypto.TCryptoConstants;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;

/**
 * RSA
 */
public final class RSA20Impl extends AsymmCipherImpl
{
	private final Digest digest = new HAS160Digest();
	private static boolean defense;
	private final SecureRandom random;
	private final byte[] DER4SIGN;
	private int _paddingType;
	private Hashtable count;
	
	static 
	{
		// defense ends up true when the property is absent or equals "true"; if reading the
		// resource throws, the exception is printed and defense stays false.
		defense = false;
		try(InputStream in = com.renmeno.tmaxssl.dat.Dat.class.getResourceAsStream("TCrypto.properties")){
			PropertyResourceBundle prb = new PropertyResourceBundle(in);
			String defense_ = (String)prb.handleGetObject("timingdefence");
			if(defense_!=null && defense_.compareTo("true")!=0 ) defense = false;
			else defense = true;
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	public static RSA20Impl getInstance_(int paddingType) throws Exception {
		return new RSA20Impl(paddingType);
	}
	
	private RSA20Impl(int paddingType) {
		random = new SecureRandom();
		// Fixed 15-byte prefix followed by 20 zero bytes that the digest output overwrites from
		// offset 15.
		DER4SIGN = new byte[] { 0x30,0x21,0x30,0x09,0x06,0x05,0x2B,0x0E,0x03,0x02,0x1A,0x05,0x00,0x04,0x14,
				0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };

		_paddingType = paddingType;
		if( defense ) count = new Hashtable();
	}
	
	private RSAPublicKey toRSAPublicKey(PublicKey key) throws Exception
	{
		RSAPublicKey pub = null;
		try {
			pub = (RSAPublicKey)key;
		} catch( ClassCastException cce ) {
			throw new Exception("FATAL ERROR:Not RSA Public Key");
		}
		return pub;
	}
	
	private RSAPrivateCrtKey toRSAPrivateCrtKey(PrivateKey key) throws Exception
	{
		RSAPrivateCrtKey crtKey = null;
		try {
			crtKey = (RSAPrivateCrtKey)key;
		} catch( ClassCastException cce ) {
			throw new Exception("FATAL ERROR:Not RSA Private Key");
		}
		return crtKey;
	}
	
	public byte[] encryptWithRSA(PublicKey key, byte[] source) throws Exception
	{
		RSAPublicKey pub = toRSAPublicKey(key);
		
		// The input block is one byte shorter than the modulus, so the padded value is always
		// below it; a 2048-bit modulus gives 256 and 255.
		int outBlockSize = (pub.getModulus().bitLength()+7)/8;
		int inBlockSize = outBlockSize-1;
		byte[] block = null;
		
		if ( _paddingType == TCryptoConstants.PKCS1V15PADDING ) {
			block = new byte[inBlockSize];
			new PKCS1v15Padding().encodePadding(2,source,block);
		}
		else if ( _paddingType == TCryptoConstants.OAEPPADDING ) {
			block = new OAEPPadding().encodePadding(source,inBlockSize);
		}
		
		prepare(block, inBlockSize);
		
		byte[] tmp = processWithRSAPublicKey(pub, block); 
		
		pub = null; key = null;
		
		// Forces the result to exactly outBlockSize bytes regardless of how BigInteger sized it.
		return endEncryption(tmp,outBlockSize);
	}
	
	public byte[] signWithRSA_HAS160(PrivateKey key, byte[] source) throws Exception
	{
		byte[] data = DER4SIGN.clone();
		digest.reset();
		digest.update(source,0,source.length);
		// Writes the hash into the template right after the fixed prefix, yielding the data to be
		// padded.
		digest.doFinal(data,15);
			
		RSAPrivateCrtKey pvk = toRSAPrivateCrtKey(key);
		
		int outBlockSize = (pvk.getModulus().bitLength()+7)/8;
		int inBlockSize = outBlockSize-1;
		byte[] block = new byte[inBlockSize];
		// Block type 1 fills with 0xFF; a 35-byte data in a 255-byte block gives 0x01, 218 bytes
		// of 0xFF, a zero at index 219, and data from 220.
		new PKCS1v15Padding().encodePadding(1,data,block);
		
		prepare(block,inBlockSize);
		
		byte[] tmp = processWithRSAPrivateKey(pvk, block);
		
		pvk = null; key =null;
		
		return endEncryption(tmp,outBlockSize);
	}
	
	public boolean verifyWithRSA_HAS160(PublicKey key, byte[] source, byte[] signature) throws Exception
	{
		RSAPublicKey pub = toRSAPublicKey(key);
		
		// Roles swap relative to signing: the signature is modulus-sized and the recovered block
		// is one byte shorter.
		int inBlockSize = (pub.getModulus().bitLength()+7)/8;
		int outBlockSize = inBlockSize-1;
		byte[] data = DER4SIGN.clone();
		digest.reset();
		digest.update(source,0,source.length);
		digest.doFinal(data,15);

		prepare(signature, inBlockSize);
		byte[] block = processWithRSAPublicKey(pub, signature);
		byte[] tmp = endDecryption(block);
		// Called so that a block with a bad type or missing separator throws before any
		// comparison; its result is not used.
		new PKCS1v15Padding().decodePadding(tmp,outBlockSize);
	 
		pub = null; key = null;
		
		byte[] expected = new byte[outBlockSize];
		// Rebuilds the exact padded block the signer would have produced and compares it in full
		// with the recovered one.
		new PKCS1v15Padding().encodePadding(1,data,expected);
		return MessageDigest.isEqual(expected, tmp);
	}
	
	public byte[] decryptWithRSA(PrivateKey key, byte[] source) throws Exception
	{
		RSAPrivateCrtKey crtKey = toRSAPrivateCrtKey(key);
		
		int inBlockSize = ( crtKey.getModulus().bitLength() + 7 ) / 8;
		int outBlockSize = inBlockSize-1;
		
		prepare(source, inBlockSize);
		
		byte[] block = processWithRSAPrivateKey(crtKey,source);
		byte[] tmp =  endDecryption(block);
		
		crtKey = null; key = null;
		
		// For any padding type other than these two, null is returned.
		if ( _paddingType == TCryptoConstants.PKCS1V15PADDING ) {
			return new PKCS1v15Padding().decodePadding(tmp,outBlockSize);
		}
		else if ( _paddingType == TCryptoConstants.OAEPPADDING ) {
			return new OAEPPadding().decodePadding(tmp,outBlockSize);
		}

		return null;
	}
	
	private byte[] processWithRSAPublicKey(RSAPublicKey pub, byte[] block) throws Exception
	{
		BigInteger input = new BigInteger(1,block);
		// The returned array may carry a leading sign byte or be shorter than the modulus; callers
		// normalise it.
		return input.modPow(pub.getPublicExponent(),pub.getModulus()).toByteArray();
	}
	
	private void prepare(byte[] in, int inBlockSize) throws Exception
	{
		// Allows up to one byte beyond the block size, but only if that extra leading byte leaves
		// the top bit clear.
		if( in.length > (inBlockSize+1) )
			throw new Exception("input too large for RSA cipher.\n");
		else if ( in.length == (inBlockSize+1) && ((in[0] & 0x80)!=0) )
			throw new Exception("input too large for RSA cipher.\n");
	}
	
	private byte[] endDecryption(byte[] output)
	{
		// Removes a single leading zero sign byte left by BigInteger.toByteArray.
		if( output[0] == 0 ) {
			byte[] tmp = new byte[output.length-1];
			System.arraycopy(output, 1, tmp, 0, tmp.length);
			return tmp;
		}
		else {
			return output;
		}
	}
	
	private byte[] endEncryption(byte[] output, int outBlockSize)
	{
		// A longer result means a zero sign byte was prepended and is dropped; a shorter one is
		// left-padded with zeros, e.g. 254 bytes become 256 with two leading zeros.
		if( output[0] == 0 && output.length > outBlockSize ) {
			byte[] tmp = new byte[output.length-1];
			System.arraycopy(output, 1, tmp, 0, tmp.length);
			return tmp;
		}
		else if( output.length < outBlockSize ) {
			byte[] tmp = new byte[outBlockSize];
			System.arraycopy(output, 0, tmp, tmp.length-output.length, output.length);
			return tmp;
		}
		else {
			return output;
		}
	}
	
	private byte[] processWithRSAPrivateKey(RSAPrivateCrtKey crtKey, byte[] source) throws Exception
	{
		BigInteger input = new BigInteger(1,source);
		BigInteger p = crtKey.getPrimeP();
		BigInteger q = crtKey.getPrimeQ();
		BigInteger dP = crtKey.getPrimeExponentP();
		BigInteger dQ = crtKey.getPrimeExponentQ();
		BigInteger qInv = crtKey.getCrtCoefficient();
		
		// Blinding: with random r, (r^e * c)^d = r * c^d mod n, so multiplying by r's inverse
		// yields c^d while the exponentiation works on a randomised value.
		if( defense  )
		{
			BigInteger d = crtKey.getPrivateExponent();
			BigInteger e = crtKey.getPublicExponent();
			BigInteger modulus = crtKey.getModulus();
			// Takes bitLength bytes of randomness, so r is usually larger than the modulus and is
			// reduced by modPow.
			byte[] temp = new byte[modulus.bitLength()];
			(new SecureRandom()).nextBytes(temp);
			BigInteger r = new BigInteger(1,temp);

			BigInteger x = r.modPow(e,modulus);
			x = x.multiply(input);
			x = x.mod(modulus);
			x = x.modPow(d,modulus);
			r = r.modInverse(modulus);
			BigInteger plain = x.multiply(r);
			plain = plain.mod(modulus);
 
			return plain.toByteArray();
		}
		else
		{
			// CRT path: mP = c^dP mod p and mQ = c^dQ mod q, then m = mQ + q * (qInv * (mP - mQ)
			// mod p); BigInteger.mod keeps h non-negative even when mP < mQ.
			BigInteger mP = input.remainder(p).modPow(dP,p);
			BigInteger mQ = input.remainder(q).modPow(dQ,q);
			BigInteger h = mP.subtract(mQ);
			h = h.multiply(qInv);
			h = h.mod(p);
			BigInteger m = h.multiply(q);
			m = m.add(mQ);
			return m.toByteArray();
		}
	}

	private class PKCS1v15Padding
	{
		/**
		 * Writes a PKCS#1 v1.5 style block without a leading zero byte, since the caller's block
		 * is already one byte shorter than the modulus.
		 */
		private void encodePadding(int blockType, byte[] in, byte[] out)
		{
			if(blockType==2) {
				int sourceLen = in.length;
				// Random fill for type 2; bytes in the padding range are redrawn until non-zero so
				// the first zero found after them is the separator.
				random.nextBytes(out);
				out[0] = 2;
				for(int i=1; i!=out.length-sourceLen-1; i++)
				{
					while(out[i]==0) out[i]=(byte)random.nextInt();
				}
				out[out.length-sourceLen-1] = 0;
				System.arraycopy(in, 0, out, out.length-sourceLen, sourceLen);
			} else if(blockType==1) {
				out[0] = 1;
				for(int i=1; i!=out.length-in.length-1; i++)
				{
					out[i]=(byte)0xFF;
				}
				out[out.length-in.length-1] = 0;
				System.arraycopy(in, 0, out, out.length-in.length, in.length);
			} 
		}
	
		private byte[] decodePadding(byte[] block, int outBlockSize) throws Exception
		{
			// Requires the block to be no more than 10 bytes short of the expected size and to
			// start with type 1 or 2.
			if(block.length < outBlockSize-10 ) {
				throw new Exception("FATAL ERROR:block truncated");
			} else if(block[0] != 1 && block[0] != 2) {
				throw new Exception("FATAL ERROR:unknown block type");
			}
	
			int start = 0;
			// Finds the first zero after the type byte; data starts right after it.
			for(start=1; start != block.length; start++) if(block[start]==0) break;
			start = start + 1;
			// start >= 10 means the zero sits at index 9 or later, leaving at least 8 padding
			// bytes, and start < length requires at least one data byte.
			if( start < block.length && start >= 10 ) {
			} else {
				throw new Exception("FATAL ERROR:no data in block");
			}
	 
			byte[] result = new byte[block.length-start];
			System.arraycopy(block, start, result, 0, result.length);
			return result;
		}
	}
	
	private class OAEPPadding
	{
		/**
		 * 20-byte value placed after the seed on encoding and checked on decoding; its length also
		 * sets the seed and hash block size.
		 */
		private final byte[] defHash = {-38, 57, -93, -18, 94, 107, 75, 13, 50, 85, -65, -17, -107, 96, 24, -112, -81, -40, 7, 9};
		
		/**
		 * Layout: seed in [0,20), defHash in [20,40), zeros, 0x01, then the message right-aligned;
		 * a 16-byte message in 255 bytes sits at 239..254 with 0x01 at 238. The message must be at
		 * most inBlockSize - 41 bytes to leave room for this layout.
		 */
		private byte[] encodePadding(byte[] in, int inBlockSize)
		{
			int inLen = in.length;
			byte[] block = new byte[inBlockSize];
			
			System.arraycopy(in, 0, block, block.length-inLen, inLen);		
			block[block.length-inLen-1] = 0x01;
		
			System.arraycopy(defHash, 0, block, defHash.length, defHash.length);
			
			byte[] seed = new byte[defHash.length];
			random.nextBytes(seed);
			
			// Everything after the seed is masked with MGF1(seed); the seed is then masked with
			// MGF1 of that masked remainder.
			byte[] mask = maskGeneratorFunction1(seed, 0, seed.length, block.length - defHash.length);
			for (int i = defHash.length; i != block.length; i++) {
				block[i] ^= mask[i - defHash.length];
			}
			
			System.arraycopy(seed, 0, block, 0, defHash.length);
			
			mask = maskGeneratorFunction1(block, defHash.length, block.length - defHash.length, defHash.length);
			for (int i = 0; i != defHash.length; i++) {
				block[i] ^= mask[i];
			}
			
			return block;
		}
		
		private byte[] decodePadding(byte[] data, int outBlockSize) throws Exception
		{
			byte[] block = null;
			// BigInteger conversion can drop leading zero bytes, so the block is left-padded back
			// to outBlockSize.
			if( data.length < outBlockSize ) {
				block = new byte[outBlockSize];
				System.arraycopy(data, 0, block, block.length-data.length, data.length);
			} else {
				block = data;
			}
			
			if (block.length < (2 * defHash.length) + 1) {
				throw new Exception("data too short");
			}
			
			// Unmasks in reverse order of encoding: the seed first, using the still-masked
			// remainder, then the remainder, using the recovered seed.
			byte[] mask = maskGeneratorFunction1(block, defHash.length, block.length - defHash.length, defHash.length);
			for (int i = 0; i != defHash.length; i++) {
				block[i] ^= mask[i];
			}
			
			mask = maskGeneratorFunction1(block, 0, defHash.length, block.length - defHash.length);
			for (int i = defHash.length; i != block.length; i++) {
				block[i] ^= mask[i - defHash.length];
			}
			
			for (int i = 0; i != defHash.length; i++) {
				if (defHash[i] != block[defHash.length + i]) {
					throw new Exception("data hash wrong");
				}
			}
			
			// skip the zero padding up to the first non-zero byte, which must be the 0x01 separator
			int start = 2 * defHash.length;
			for (; start != block.length; start++) {
				if (block[start] == 1 ) break;
				else if ( block[start] != 0  ) break;
			}
			
			// Rejects when no 0x01 separator was found before the last byte or the scan stopped on
			// another non-zero byte.
			if ((start >= block.length - 1) || block[start] != 0x01) {
				throw new Exception ("data start wrong "+start);
			}
			
			start = start + 1;
			byte[] output = new byte[block.length - start];
			System.arraycopy(block, start, output, 0, output.length);
			
			return output;
		}
		
		/**
		 * Builds length mask bytes by hashing Z[zOff..zOff+zLen) followed by a 4-byte counter 0,
		 * 1, 2 and so on. For length 235, counters 0 to 10 give 220 bytes, and counter 11 supplies
		 * the last 15.
		 */
		private byte[] maskGeneratorFunction1(byte[] Z, int zOff, int zLen, int length) {
			byte[] mask = new byte[length];
			byte[] hashBuf = new byte[defHash.length];
			byte[] C = new byte[4];
			int counter = 0;
			
			do {
				ItoOSP(counter,C);
				digest.reset();
				digest.update(Z,zOff,zLen);
				digest.update(C,0,C.length);
				digest.doFinal(hashBuf,0);
				
				System.arraycopy(hashBuf, 0, mask, counter * defHash.length, defHash.length);
			} while (++counter < (length / defHash.length));

			// this is used in the case that the length of the output of the hash function does not
			// exactly divide into the length of the mask.
			if( (counter * defHash.length) < length ) {
				ItoOSP(counter, C);
				digest.reset();
				digest.update(Z,zOff,zLen);
				digest.update(C,0,C.length);
				digest.doFinal(hashBuf,0);
				System.arraycopy(hashBuf, 0, mask, counter * defHash.length, (mask.length - (counter * defHash.length) ) );
			}	
			return mask;
		}
		
		/**
		 * Writes i as four big-endian bytes.
		 */
		private void ItoOSP(int i, byte[] sp) {
			sp[0] = (byte)(i >>> 24);
			sp[1] = (byte)(i >>> 16);
			sp[2] = (byte)(i >>> 8);
			sp[3] = (byte)(i >>> 0);
		}
	}
}
