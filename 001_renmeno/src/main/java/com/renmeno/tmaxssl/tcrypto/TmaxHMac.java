/*
 * Computes an HMAC over a MessageDigest, SHA1 unless another is passed in, behind the module's
 * Digest interface. init must run before update or doFinal, because it builds both pads from the
 * key and primes the digest with the inner pad, and the constructors without a key skip that step.
 * update feeds message bytes straight into the digest. doFinal closes the inner hash, hashes opad
 * followed by that result, and then calls reset, which refills the digest with ipad so the same
 * key serves the next message.
 */
package com.renmeno.tmaxssl.tcrypto;

import com.renmeno.tmaxssl.tcrypto.impl.Digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TmaxHMac implements Digest {

	   /**
	    * Pad length; 64 is the SHA1 block size, and a key may be at most this long before it is
	    * hashed.
	    */
	   private static final int BLOCK_SIZE = 64;
	   private static final byte IPAD = (byte)0x36;
	   private static final byte OPAD = (byte)0x5C;

	   private MessageDigest digest;
	   private int macSize;
	   private byte[] ipad;
	   private byte[] opad;

	   public TmaxHMac() throws NoSuchAlgorithmException{
		  this(MessageDigest.getInstance("SHA1"));
	   }

	   /**
	    * SHA1 HMac keyed with key; SHA1 is always present in the JDK, so its absence is an error.
	    */
	   public TmaxHMac(byte[] key){
		  this(sha1());
		  init(key);
	   }

	   private static MessageDigest sha1(){
		  try {
			  return MessageDigest.getInstance("SHA1");
		  } catch (NoSuchAlgorithmException e) {
			  throw new IllegalStateException(e);
		  }
	   }

	   public TmaxHMac(MessageDigest baseDigest){
		   macSize = baseDigest.getDigestLength();
		   ipad = new byte[BLOCK_SIZE];
		   opad = new byte[BLOCK_SIZE];
		   digest = baseDigest;
	   }

	   public MessageDigest getUnderlyingDigest(){
		  return digest;
	   }

	   public void init(byte[] key){
			digest.reset();
			// keys longer than a block are hashed first
			if (key.length > BLOCK_SIZE){
				digest.update(key, 0, key.length);
				try {
					digest.digest(ipad, 0, ipad.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// digest.digest wrote macSize bytes (20 for SHA1) into ipad, so bytes 20 to 63 are
				// cleared here.
				for(int i = macSize; i < ipad.length; i++)
					ipad[i] = 0;
			}else{
				// A key of at most 64 bytes is used as it stands and zero filled; a null key fails
				// on key.length.
				System.arraycopy(key, 0, ipad, 0, key.length);
				for(int i = key.length; i < ipad.length; i++)
					ipad[i] = 0;
			}
		    // opad starts as a copy of the padded key, so the two loops below turn the arrays into
		    // key XOR 0x36 and key XOR 0x5C.
		    opad = new byte[ipad.length];
			System.arraycopy(ipad, 0, opad, 0, ipad.length);

			for (int i = 0; i < ipad.length; i++)
				ipad[i] ^= IPAD;
			for (int i = 0; i < opad.length; i++)
				opad[i] ^= OPAD;

			digest.update(ipad, 0, ipad.length);
	   }

	   public int getMacSize(){
		   return macSize;
	   }

	   public String getAlgorithmName(){
		   return digest.getAlgorithm() + "/HMAC";
	   }

	   public int getDigestSize(){
		   return macSize;
	   }

	   public void update(byte in){
		   digest.update(in);
	   }

	   public void update(byte[] in, int inOff, int len){
		   digest.update(in, inOff, len);
	   }

	   public int doFinal(byte[] out, int outOff){
		   byte[] tmpBuf = new byte[macSize];
		   int len=0;
		try {
			   // Ends the inner hash H(ipad || message) into tmpBuf; digest() also resets the
			   // digest, so the outer hash starts clean.
			   digest.digest(tmpBuf, 0, tmpBuf.length);
			   digest.update(opad, 0, opad.length);
			   digest.update(tmpBuf, 0, tmpBuf.length);
			   // Returns macSize, or 0 when a digest call threw.
			   len = digest.digest( out, outOff, macSize );
		} catch (Exception e) {
			e.printStackTrace();
		}
         reset();
         return len;
	   }

	   public void reset(){
		   digest.reset();
		   digest.update(ipad, 0, ipad.length);
	   }
}
