/*
 * Wraps the SEED, AES and ARIA block engines in a padded buffered cipher and offers one-shot
 * encrypt and decrypt over whole byte arrays. The factory maps an algorithm code to an engine, an
 * optional CBC wrapper and a key length. It also builds a second cipher, kept in cipher_ka, whose
 * NoPadding argument is always true. Each encrypt or decrypt call copies the caller's key and IV
 * into fields, runs compute, then calls reset to clear them, so a key and IV must be given on
 * every call. A static known-answer test checks ARIA in ECB and CBC modes against vectors read
 * from inherited resource data.
 */
package com.renmeno.tmaxssl.tcrypto;

import com.renmeno.tmaxssl.tcrypto.impl.AESEngine;
import com.renmeno.tmaxssl.tcrypto.impl.CBCBlockCipher;
import com.renmeno.tmaxssl.tcrypto.impl.PaddedBufferedBlockCipher;
import com.renmeno.tmaxssl.tcrypto.impl.SEEDEngine;
import com.renmeno.tmaxssl.tcrypto.impl.TmaxARIAEngine;
import com.renmeno.util.Hex;

public final class SymmCipherImpl extends CryptoModule{

	private PaddedBufferedBlockCipher cipher; // real cipher algorithm
	private PaddedBufferedBlockCipher cipher_ka; // KAT cipher algorithm

	/* padding 여부 저장 */
	private boolean NoPadding = false;

	/* 모듈 스타터 저장 */
	private ModuleStarter modulestarter;

	private boolean isSetKey = false;
	private boolean ecb_ = false;

	/**
	 * Key length in bytes: 16, 24 or 32. CipherCreator sets it from the algorithm code.
	 */
	private int keysize_;

	/**
	 * Private copy of the caller's key. It is set at the start of encrypt or decrypt and set to
	 * null by reset.
	 */
	private byte[] key;

	/**
	 * Private copy of the IV. It stays null when the caller passes none.
	 */
	private byte[] iv;

	private SymmCipherImpl(PaddedBufferedBlockCipher cipher){
		this.cipher = cipher;
	}


	private SymmCipherImpl(ModuleStarter ms, PaddedBufferedBlockCipher cipher, PaddedBufferedBlockCipher cipher_ka, boolean NoPadding, int cipherspec, int keysize, boolean ecb)throws Exception{
		modulestarter = ms;

		this.NoPadding = NoPadding;

		this.cipher      = cipher;
		this.cipher_ka  = cipher_ka;
		this.keysize_ = keysize;
		this.ecb_ = ecb;
	}


	/**
	 * @param cipherspec - SEED : SEED-CBC/NOPADDING
	 * AES128 : AES128ECB/NOPADDING
	 * AES128CBC : AES128CBC/NOPADDING
	 * ARIA128 : ARIA128ECB/NOPADDING
	 * ARIA128CBC : ARIA128CBC/NOPADDING
	 */
	public static SymmCipherImpl getInstance(ModuleStarter ms, int cipherspec)throws Exception{
		return CipherCreator(ms, cipherspec, true);
	}

	/**
	 * @param cipherspec - SEED : SEED-CBC
	 * AES128 : AES128ECB
	 * AES128CBC : AES128CBC
	 * ARIA128 : ARIA128ECB
	 * ARIA128CBC : ARIA128CBC
	 * @param NoPadding padding 방식은 이 값에 따라 결정됨
	 */
	public static SymmCipherImpl getInstance(ModuleStarter ms, int cipherspec, boolean NoPadding)throws Exception{
		return CipherCreator(ms, cipherspec, NoPadding);
	}
	/**
	 * @param cipherspec - SEED : SEED-CBC
	 * AES128 : AES128ECB
	 * AES128CBC : AES128CBC
	 * ARIA128 : ARIA128ECB
	 * ARIA128CBC : ARIA128CBC
	 */
	private static SymmCipherImpl CipherCreator(ModuleStarter ms, int cipherspec, boolean NoPadding) throws Exception{
		// Sets the module starter's state to the symmetric cipher code unless the current state is
		// already a multiple of that code.
		if(ms.getState() % ModuleStarter.SymmCipherCode != 0) ms.setState(ModuleStarter.SymmCipherCode);

		PaddedBufferedBlockCipher cipher = null;
		PaddedBufferedBlockCipher cipher_ka = null;
		// Starts at the 128-bit size. The 192 and 256 cases fall through and add 8 at each step,
		// so AES256 ends at 16+8+8 = 32 bytes and AES192 at 24.
		int keysize = 16; /* key size */
		boolean ecb = false; /* ECB 모드 여부 저장 */

		switch(cipherspec){
		// SEED is built only in CBC mode and keeps the 16-byte key size.
		case TCryptoConstants.SEED :
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SEEDEngine()), NoPadding);
			cipher_ka = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SEEDEngine()), true);
			break;
		case TCryptoConstants.AES256 : keysize += 8;
		case TCryptoConstants.AES192 : keysize += 8;
		case TCryptoConstants.AES128 :
			// The bare engine has no CBC wrapper, which is why ecb is set to true for these cases.
			cipher = new PaddedBufferedBlockCipher(new AESEngine(), NoPadding);
			cipher_ka = new PaddedBufferedBlockCipher(new AESEngine(), true);
			ecb = true;
			break;
		case TCryptoConstants.AES256CBC : keysize += 8;
		case TCryptoConstants.AES192CBC : keysize += 8;
		case TCryptoConstants.AES128CBC :
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()), NoPadding);
			cipher_ka = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()), true);
			break;
		case TCryptoConstants.ARIA256 : keysize += 8;
		case TCryptoConstants.ARIA192 : keysize += 8;
		case TCryptoConstants.ARIA128 :
			cipher = new PaddedBufferedBlockCipher(new TmaxARIAEngine(), NoPadding);
			cipher_ka = new PaddedBufferedBlockCipher(new TmaxARIAEngine(), true);
			ecb = true;
			break;
		case TCryptoConstants.ARIA256CBC : keysize += 8;
		case TCryptoConstants.ARIA192CBC : keysize += 8;
		case TCryptoConstants.ARIA128CBC :
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new TmaxARIAEngine()), NoPadding);
			cipher_ka = new PaddedBufferedBlockCipher(new CBCBlockCipher(new TmaxARIAEngine()), true);
			break;
		// Codes not listed, such as the padding and hash constants, are rejected before any cipher
		// is built.
		default : throw new Exception("FATAL ERROR:Invalid Symmetric Algorithm or Parameter");
		}
		return new SymmCipherImpl(ms, cipher, cipher_ka, NoPadding, cipherspec, keysize, ecb);
	}

	/**
	 * 이 인스턴스의 알고리즘 키 길이(바이트)를 반환함.
	 */
	public int getKeySize(){
		return keysize_;
	}

	/**
	 * Encrption 또는 Decryption 수행하는 함수
	 */
	private byte[] compute(boolean doEncryption, byte[] source) throws Exception
	{
		// Initialises the cipher again on every call from the current key and iv fields, so both
		// must be set before compute runs.
		cipher.init(doEncryption, key, iv);
		// getOutputSize gives an upper bound, so tmp can be longer than what is actually written.
		byte[] tmp = new byte[cipher.getOutputSize(source.length)];
		int len = cipher.processBytes(source,0,source.length,tmp,0);

		// doFinal writes the remaining buffered bytes starting at offset len, right after what
		// processBytes wrote.
		len += cipher.doFinal(tmp, len);

		byte[] out = new byte[len];

		// Copies only the written bytes, so the unused tail of tmp is never returned.
		System.arraycopy(tmp, 0, out, 0, len);
		return out;
	}


	/**
	 * Encrypt-only twin of compute that takes the cipher, key and IV as arguments, so the static
	 * self test can run without an instance.
	 */
	private static byte[] test(PaddedBufferedBlockCipher cipher, byte[] key, byte[] iv, byte[] source) throws Exception
	{
		cipher.init(true, key, iv);
		byte[] tmp = new byte[cipher.getOutputSize(source.length)];
		int len = cipher.processBytes(source,0,source.length,tmp,0);

		len += cipher.doFinal(tmp, len);

		byte[] out = new byte[len];

		System.arraycopy(tmp, 0, out, 0, len);
		return out;
	}
	/**
	 * 암호화, 복호화 진행 후에 전역 변수 초기화
	 */
	private void reset(){

		cipher.reset();
		// Setting iv to null matters because encrypt and decrypt only overwrite iv when an IV is
		// passed, so a later call without one can't pick up this one.
		key = iv = null;

	}

	/**
	 * Decryption 수행하고 바이트 배열 반환
	 * 아래 컨스터럭터는 레퍼런스 Key 변수와 실제 블럭의 Key 변수가 공유되지 않도록 재생성함.
	 */
	public byte[] decrypt(byte [] Key, byte []IV, byte[] source) throws Exception
	{
		// A null Key throws NullPointerException here, before any field changes.
		key = new byte[ Key.length ];
		System.arraycopy( Key, 0, key, 0, key.length);
		   if (IV != null){
			iv = new byte[ IV.length ];
			System.arraycopy( IV, 0, iv, 0, IV.length);
		   }
		// If compute throws, the exception propagates and the reset below is not reached.
		byte[] out = compute(false, source);

  		// Debug output shows the key only by its length, never its bytes, and prints the IV in
  		// hex.
  		if(ModuleStarter.debug){
  			System.out.println("before reset");
  			if(key == null) System.out.println("Key = " + key);
  			else System.out.println("Key = <" + key.length + " bytes>");
  			if(iv == null) System.out.println("IV = " + iv);
  			else System.out.println("IV = " + Hex.encode(iv));
  		}

		reset();	// 다음 암,복호화 위해 기존에 사용한 값 초기화 (key, iv 등..)
  		if(ModuleStarter.debug){
  			System.out.println("after reset");
  			if(key == null) System.out.println("Key = " + key);
  			else System.out.println("Key = <" + key.length + " bytes>");
  			if(iv == null) System.out.println("IV = " + iv);
  			else System.out.println("IV = " + Hex.encode(iv));
  		}
		return out;
	}


	/**
	 * Works like decrypt, but any failure, including a null Key, is rethrown as a
	 * RuntimeException. Here reset runs in finally, so key and iv are cleared whether compute
	 * succeeds or fails.
	 */
	public byte[] encrypt(byte [] Key, byte [] IV, byte [] source) {
		byte[] out=null;
		try {
			key = new byte[ Key.length ];
			System.arraycopy( Key, 0, key, 0, key.length);
			   if (IV != null){
				iv = new byte[ IV.length ];
				System.arraycopy( IV, 0, iv, 0, IV.length);
			   }
			out = compute(true, source);
		} catch( Exception ex ){
			throw new RuntimeException(ex.getMessage(), ex);
		} finally{
	  		if( ModuleStarter.debug ){
	  			System.out.println( "before reset" );
	  			if( key == null )
	  				System.out.println( "Key = " + key );
	  			else
	  				System.out.println( "Key = <" + key.length + " bytes>" );
	  			if( iv == null )
	  				System.out.println( "IV = " + iv );
	  			else
	  				System.out.println( "IV = " + Hex.encode( iv ) );
	  		}

			reset();	// 다음 암,복호화 위해 기존에 사용한 값 초기화 (key, iv 등..)

	  		if( ModuleStarter.debug ){
	  			System.out.println( "after reset" );
	  			if( key == null )
	  				System.out.println( "Key = " + key );
	  			else
	  				System.out.println( "Key = <" + key.length + " bytes>" );

	  			if( iv == null )
	  				System.out.println( "IV = " + iv );
	  			else
	  				System.out.println( "IV = " + Hex.encode( iv ) );
	  		}
		}

		return out;
	}

	/**
	 * ARIA128/192/256 ECB, CBC Known Answer Test
	 */
	public static boolean KATest(){
		// Returns false straight away when dataInit reports failure.
		if(!dataInit()) return false;

		String KAT_message = null;

		String KAT_key = null;

		String KAT_iv = null;

		String KAT_result = null;

		boolean result = false;

		String length_;
		// Raised by 64 before each use, so each mode runs 128, 192 and 256. For example, the first
		// lookup is ARIAKey128.
		int length=64;

		PaddedBufferedBlockCipher cipher = null;
		boolean CBCmode = false;

		while(true){
			length+=64;
			length_ = String.valueOf(length);

			// CBC vectors use the same resource names with a CBC suffix, for example
			// ARIAMessage192CBC.
			if(CBCmode){
				KAT_message = (String)prb.handleGetObject("ARIAMessage" + length_ + "CBC");

				KAT_key = (String)prb.handleGetObject("ARIAKey" + length_ + "CBC");

				KAT_result = (String)prb.handleGetObject("ARIAResult" + length_ + "CBC");

				KAT_iv = (String)prb.handleGetObject("ARIAIV" + length_ + "CBC");
			}
			else{
				KAT_message = (String)prb.handleGetObject("ARIAMessage" + length_);

				KAT_key = (String)prb.handleGetObject("ARIAKey" + length_);

				KAT_result = (String)prb.handleGetObject("ARIAResult" + length_);

				KAT_iv = (String)prb.handleGetObject("ARIAIV" + length_);
			}

			byte[] message = Hex.decode(KAT_message);
			byte[] key = Hex.decode(KAT_key);
			byte[] knownAnswer = Hex.decode(KAT_result);
			byte[] iv=null;

	        // The IV entry is optional. Vectors without one leave iv null.
	        if (KAT_iv != null){
	            iv = Hex.decode(KAT_iv);
	        }

			byte[] out = null;

			try{
				// One cipher object serves all three lengths of a mode, because test initialises
				// it again with each key.
				if(cipher == null){
					if(CBCmode)
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new TmaxARIAEngine()), true);
					else
						cipher = new PaddedBufferedBlockCipher(new TmaxARIAEngine(), true);
				}
				out = test(cipher, key, iv, message);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			if(ModuleStarter.debug){

				StringBuffer sb = new StringBuffer();
				sb.append("\nARIA");
				sb.append(length);
				if(CBCmode)
					sb.append("CBC");
				else
					sb.append("ECB");
				System.out.println(sb.toString());

				System.out.println("------------------------ Test Vector ------------------------");
				System.out.println(" Message = " + Hex.encode(message));
				System.out.println(" key = " + Hex.encode(key));
				if (iv != null){
				System.out.println(" iv = " + Hex.encode(iv));
				}
				System.out.println(" Known Answer = " + Hex.encode(knownAnswer));
				System.out.println(" Test Result = " + Hex.encode(out));
			}

			// Any difference in size or in a single byte ends the whole test with false.
			if(out.length != knownAnswer.length)
				return false;
			boolean flag = true;
			for(int i=0; i<out.length; i++)
			{
				if(out[i]!=knownAnswer[i]){
					flag = false;
					break;
				}
			}

			if(!flag)
				return false;
			else
				result =true;

			// After CBC 256, all six vectors have passed.
			if(CBCmode && length==256)
				break;

			// At the end of ECB, switches to CBC and drops the ECB cipher so a CBC one is built.
			// It also sets length back to 64 so the next pass uses 128.
			if(length == 256){
				CBCmode = true;
				cipher = null;
				length = 64;
			}
		}

		return result;
	}
}
