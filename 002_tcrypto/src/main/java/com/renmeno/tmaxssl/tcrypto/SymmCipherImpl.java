/*
 * Wraps a padded block cipher chosen by an algorithm code and encrypts or decrypts a whole message
 * with it. getInstance maps each code from TCryptoConstants to a cipher and a key length. compute
 * either takes a raw key and IV, or first derives both from a password by repeated hashing. It
 * then initialises the cipher, feeds the whole message and finishes it. Each instance holds one
 * cipher object that every call re-initialises, so calls on one instance share its state.
 */
package com.renmeno.tmaxssl.tcrypto;

import com.renmeno.tmaxssl.tcrypto.a.a;
import com.renmeno.tmaxssl.tcrypto.a.b;
import com.renmeno.tmaxssl.tcrypto.a.d;
import com.renmeno.tmaxssl.tcrypto.a.PaddedBlockCipher;
import com.renmeno.tmaxssl.tcrypto.a.f;
import com.renmeno.tmaxssl.tcrypto.a.g;
import com.renmeno.tmaxssl.tcrypto.a.h;
import com.renmeno.tmaxssl.tcrypto.a.j;

import java.security.MessageDigest;


public class SymmCipherImpl {
	/**
	 * Key length in bytes, used to size the key derived in the password form of compute.
	 */
	private int keysize;
    private PaddedBlockCipher cipher;
	private SymmCipherImpl(PaddedBlockCipher padbcipher, int keysize) {
		cipher = padbcipher;
		this.keysize = keysize;
	}
       
	/**
	 * Plain codes use the engine directly and CBC codes wrap it in j. For example, AES256CBC
	 * starts at 16 and adds 8 at the AES256CBC and AES192CBC cases, giving a 32-byte key. The
	 * RC2_40 codes set 5 outright, and unknown codes throw.
	 */
	public static SymmCipherImpl getInstance(int algorithm) throws Exception {
		PaddedBlockCipher pcipher = null;
		int keysize = 16;
		// larger key sizes fall through, adding 8 bytes per step
 		switch (algorithm) {
			case TCryptoConstants.TDES192 :
				keysize += 8;
			case TCryptoConstants.TDES128 :
				pcipher = new PaddedBlockCipher(new g());
                break;
            case TCryptoConstants.SEED:
                pcipher = new PaddedBlockCipher(new d());
                break;
   			case TCryptoConstants.AES256:
                keysize += 8;
   			case TCryptoConstants.AES192:
                keysize += 8;
   			case TCryptoConstants.AES128:
                pcipher = new PaddedBlockCipher(new f());
                break;
    		case TCryptoConstants.RC2_40:
    			keysize = 5;
    			pcipher = new PaddedBlockCipher(new a());
                break;
    		case TCryptoConstants.ARIA256 :
				keysize += 8;
			case TCryptoConstants.ARIA192 :
				keysize += 8;
			case TCryptoConstants.ARIA128 :
				pcipher = new PaddedBlockCipher(new b());
                break;
			case TCryptoConstants.TDES192CBC :
				keysize += 8;
			case TCryptoConstants.TDES128CBC :
                pcipher = new PaddedBlockCipher(new j(new g()));
                break;
            case TCryptoConstants.SEEDCBC:
            	pcipher = new PaddedBlockCipher(new j(new d()));
                break;
   			case TCryptoConstants.AES256CBC:
                keysize += 8;
   			case TCryptoConstants.AES192CBC:
                keysize += 8;
   			case TCryptoConstants.AES128CBC:
            	pcipher = new PaddedBlockCipher(new j(new f()));
                break;
    		case TCryptoConstants.RC2_40CBC:
    			keysize = 5;
            	pcipher = new PaddedBlockCipher(new j(new a()));
                break;
    		case TCryptoConstants.ARIA256CBC :
				keysize += 8;
			case TCryptoConstants.ARIA192CBC :
				keysize += 8;
			case TCryptoConstants.ARIA128CBC :
            	pcipher = new PaddedBlockCipher(new j(new b()));
                break;
			default :
				throw new Exception("FATAL ERROR:Invalid Symmetric Algorithm or Parameter");
		}
		return new SymmCipherImpl(pcipher, keysize);
	}

	public int getBlockSize() {
		return cipher.getBlockSize();
	}

	public int getKeySize() {
		return keysize;
	}

	/**
	 * Hashes the password into a key and then an IV. With a 20-byte digest and a 32-byte key, the
	 * key is the hash plus the first 12 bytes of its rehash, and the IV is the hash of that
	 * rehash's last 8 bytes.
	 */
	public byte[] compute(boolean flag, byte[] password, byte[] message) throws Exception {
		MessageDigest sha = h.do_;
		byte[] key = new byte[keysize];
		byte[] iv = null;

		// derive key and IV from the password by chained hashing; a password longer than the key
		// gives the key its first bytes and the IV the hash of the rest
		if(password.length <= key.length) {
			sha.reset();
			sha.update(password,0,password.length);
			byte[] bkey = sha.digest();
			if(bkey.length <= key.length) {
				sha.reset();
				sha.update(bkey,0,bkey.length);
				byte[] biv = sha.digest();
				System.arraycopy(bkey,0,key,0,bkey.length);
				// Needs keysize to be no larger than twice the digest length, or this copy reads
				// past the end of biv.
				System.arraycopy(biv,0,key,bkey.length,keysize-bkey.length);
				sha.reset();
				sha.update(biv,key.length-bkey.length,bkey.length+biv.length-key.length);
				iv = sha.digest();
			} else {
				System.arraycopy(bkey,0,key,0,key.length);
				sha.reset();
				sha.update(bkey,key.length,bkey.length-key.length);
				iv = sha.digest();
			}
		} else {
			System.arraycopy(password,0,key,0,key.length);
			sha.reset();
			sha.update(password,key.length,password.length-key.length);
			iv = sha.digest();
		}
		// Cuts the IV to one block, so the digest must be at least one block long.
		byte[] temp = new byte[cipher.getBlockSize()];
		System.arraycopy(iv,0,temp,0,temp.length);
		iv = temp;
		return compute(flag, key, iv, message);
	}

	/**
	 * Passes flag unchanged to cipher.init. The output buffer is sized by getOutputSize, filled by
	 * processBytes and then by doFinal at the running count, and trimmed to the bytes actually
	 * written.
	 */
	public byte[] compute(boolean flag, byte[] key, byte[] iv, byte[] message)
			throws Exception {
		int count;
		byte[] data;

		cipher.init(flag, key, iv);

		data = new byte[cipher.getOutputSize(message.length)]; 
			count = cipher.processBytes(message, 0, message.length, data, 0);
		count += cipher.doFinal(data, count);

		byte[] temp = new byte[count];
		System.arraycopy(data, 0, temp, 0, count);
		return temp;
	}

}
