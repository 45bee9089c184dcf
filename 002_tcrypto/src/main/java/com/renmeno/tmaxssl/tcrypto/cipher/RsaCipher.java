/*
 * Performs RSA encryption and decryption with PKCS#1 v1.5 or OAEP padding, chosen once by the
 * constructor's mode, plus SHA-1 signing and verifying with block type 1 padding. Each public
 * method casts the key, takes k = modulus length in bytes, and builds or reads a padded block of k
 * - 1 bytes, which keeps the value below the modulus. It raises that block to a power with
 * BigInteger and trims or left-pads the result back to k bytes. One SHA-1 digest and one
 * SecureRandom are shared by signing, verifying, MGF1 and all padding, so the digest is reset
 * before every use.
 */
package com.renmeno.tmaxssl.tcrypto.cipher;

import com.renmeno.tmaxssl.tcrypto.AsymmCipherImpl;
import com.renmeno.tmaxssl.tcrypto.TCryptoConstants;

import java.math.BigInteger;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

public class RsaCipher extends AsymmCipherImpl {

    /**
     * If SHA1 cannot be obtained, the initializer prints the error and this stays null.
     */
    public MessageDigest sha1;
    /**
     * Supplies type 2 padding bytes, OAEP seeds and the blinding factor r.
     */
    private final SecureRandom random = new SecureRandom();

    // DER DigestInfo header for SHA-1; the digest fills the last 20 bytes
    private final byte[] digestInfoPrefix = {
        0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    /**
     * Matched against TCryptoConstants.PKCS1V15PADDING or OAEPPADDING; for any other value
     * decryptWithRSA returns null.
     */
    private int mode;

    {
	try {
	    sha1 = MessageDigest.getInstance("SHA1");
	} catch (NoSuchAlgorithmException e) {
	    e.printStackTrace();
	}
    }

    public RsaCipher(int mode) {
	this.mode = mode;
    }

    /**
     * Turns a failed cast into a checked Exception so callers see a single error type.
     */
    private RSAPublicKey toRsaPublicKey(PublicKey publicKey) throws Exception{
	RSAPublicKey rsaKey = null;
	
	try {
		rsaKey = (RSAPublicKey) publicKey;
	}catch(ClassCastException e) {
		throw new Exception("FATAL ERROR:Not RSA Public Key");
	}
	
	return rsaKey;
    }

    private RSAPrivateCrtKey toRsaPrivateKey(PrivateKey privateKey) throws Exception{
	RSAPrivateCrtKey crtKey = null;
	try {
		crtKey = (RSAPrivateCrtKey) privateKey;
	}catch(ClassCastException e) {
		throw new Exception("FATAL ERROR:Not RSA Private Key");
	}
	
	return crtKey;
    }

    /**
     * With a 2048-bit modulus, outputBlockSize is 256 and the padded block is 255 bytes, so the
     * integer stays below n.
     */
    public byte[] encryptWithRSA(PublicKey key, byte[] input) throws Exception	{
	RSAPublicKey rsaKey = toRsaPublicKey(key);
	int bitLength = rsaKey.getModulus().bitLength();
	int outputBlockSize = (bitLength + 7) / 8;
	int inputBlockSize = outputBlockSize - 1;
	byte[] inputBlock = null;
	
	if(mode == TCryptoConstants.PKCS1V15PADDING){
	    inputBlock = new byte[inputBlockSize];
	    new Pkcs1Padding().pad(2, input, inputBlock);
	}else if(mode == TCryptoConstants.OAEPPADDING){
	    inputBlock = new OaepPadding().oaepEncode(input, inputBlockSize);
	}
	
	checkInputSize(inputBlock, inputBlockSize);
	byte[] output = rsaPublicOperation(rsaKey, inputBlock);
	// The result of toByteArray may have an extra sign byte or be shorter than k, so it is
	// normalised to exactly outputBlockSize bytes.
	return padToLength(output, outputBlockSize);    
    }

    public byte[] signWithRSA_SHA1(PrivateKey key, byte[] input) throws Exception{
	byte[] signStruct = digestInfoPrefix.clone();

	sha1.reset();
	sha1.update(input, 0, input.length);
	
	try {
		// Writes the 20-byte digest at offset 15, right after the DigestInfo header.
		sha1.digest(signStruct, 15, 20);
	} catch (DigestException e) {
	    e.printStackTrace();
	}

	RSAPrivateCrtKey rsaKey = toRsaPrivateKey(key);
	int bitLength = rsaKey.getModulus().bitLength();
	int outputBlockSize = (bitLength + 7) / 8;
	int inputBlockSize = outputBlockSize - 1;
	byte[] inputBlock = new byte[inputBlockSize];

	// Type 1 padding gives 0x01, a run of 0xFF, 0x00, then the 35-byte struct.
	new Pkcs1Padding().pad(1, signStruct, inputBlock);

	checkInputSize(inputBlock, inputBlockSize);

	byte[] output= rsaPrivateCrtOperation(rsaKey, inputBlock);
	return padToLength(output, outputBlockSize);
    }

    /**
     * Rather than trusting the parsed contents, rebuilds the whole expected padded block from a
     * fresh hash and compares it with the recovered one.
     */
    public boolean verifyWithRSA_SHA1(PublicKey key, byte[] message, byte[] sign) throws Exception{
	RSAPublicKey rsaKey = toRsaPublicKey(key);
	int bitLength = rsaKey.getModulus().bitLength();
	int outputBlockSize = (bitLength + 7) / 8;
	int inputBlockSize = outputBlockSize - 1;
	byte[] hash = new byte[20];

	sha1.reset();
	sha1.update(message, 0, message.length);

	try {
		sha1.digest(hash, 0, 20);
	} catch (DigestException e) {
	    e.printStackTrace();
	}

	// A signature may be k bytes, or k + 1 when its first byte is a zero sign byte.
	checkInputSize(sign, outputBlockSize);
	byte[] output = stripLeadingZero(rsaPublicOperation(rsaKey, sign));
	byte[] signStruct = new Pkcs1Padding().unpad(output, inputBlockSize);

	// The struct must be 35 bytes, a 15-byte header plus a 20-byte digest; other lengths fail at
	// once.
	if(hash.length != (signStruct.length - 15))	return false;

	byte[] expectedStruct = digestInfoPrefix.clone();
	System.arraycopy(hash, 0, expectedStruct, 15, hash.length);
	byte[] expectedBlock = new byte[inputBlockSize];
	new Pkcs1Padding().pad(1, expectedStruct, expectedBlock);

	// MessageDigest.isEqual returns false for different lengths and compares the bytes without
	// stopping early.
	return MessageDigest.isEqual(output, expectedBlock);
    }	

    public byte[] decryptWithRSA(PrivateKey key, byte[] input) throws Exception {
	RSAPrivateCrtKey rsaKey = toRsaPrivateKey(key);
	int bitLength = rsaKey.getModulus().bitLength();
	int outputBlockSize = (bitLength + 7) / 8;
	int inputBlockSize = outputBlockSize - 1;

	checkInputSize(input, outputBlockSize);
	// Drops one leading zero byte, so unpad sees the block-type byte at index 0.
	byte[] output = stripLeadingZero(rsaPrivateCrtOperation(rsaKey, input));

	if(mode == TCryptoConstants.PKCS1V15PADDING)	return new Pkcs1Padding().unpad(output, inputBlockSize);
	else if(mode == TCryptoConstants.OAEPPADDING)	return new OaepPadding().oaepDecode(output, inputBlockSize);

	return null;
    }

    private byte[] rsaPublicOperation(RSAPublicKey key, byte[] input)	throws Exception {
	// Signum 1 reads the input as unsigned, which computes input^e mod n.
	return new BigInteger(1, input).modPow(key.getPublicExponent(), key.getModulus()).toByteArray();
    }

    /**
     * Accepts up to blockSize bytes, or blockSize + 1 only when the top bit of the first byte is
     * clear, as with a zero sign byte; for blockSize 256, a 257-byte array starting 0x80 is
     * rejected.
     */
    private void checkInputSize(byte[] input, int blockSize) throws Exception {
	if(input.length > (blockSize + 1))	throw new Exception("input too large for RSA cipher.\n");
	else if(input.length == (blockSize + 1) && (input[0] & 0x80) != 0)	throw new Exception("input too large for RSA cipher.\n");

    }

    /**
     * Removes exactly one leading zero byte if present; other arrays are returned as they are.
     */
    private byte[] stripLeadingZero(byte[] output){
	if(output[0] == 0){
	    byte[] block = new byte[output.length - 1];
	    System.arraycopy(output, 1, block, 0, block.length);
	    return block;
	}

	return output;
    }

    /**
     * For k = 256: a 257-byte result beginning with 0 loses that byte, and a 254-byte result gains
     * two zero bytes in front.
     */
    private byte[] padToLength(byte[] output, int outputSize){
	if((output[0] == 0) && (output.length > outputSize)){
	    byte[] block = new byte[output.length - 1];
	    System.arraycopy(output, 1, block, 0, block.length);
	    return block;
	}else if(output.length < outputSize){
	    byte[] block = new byte[outputSize];
	    System.arraycopy(output, 0, block, (block.length - output.length), output.length);
	    return block;
	}
	return output;
    }

    private byte[] rsaPrivateCrtOperation(RSAPrivateCrtKey key, byte[] input) throws Exception {
	// the input is blinded by a random r^e and the result unblinded by r^-1, so the time taken
	// does not follow the input
	BigInteger _n = key.getModulus();
	// Has n.bitLength() - 1 bits, so r < n; modInverse below throws ArithmeticException if r has
	// no inverse mod n.
	BigInteger _r = new BigInteger(_n.bitLength() - 1, random);
	BigInteger _input = new BigInteger(1, input).multiply(_r.modPow(key.getPublicExponent(), _n)).mod(_n);
	BigInteger _p, _q, _pExp, _qExp, _crtCoeff;

	_p = key.getPrimeP();
	_q = key.getPrimeQ();
	_pExp = key.getPrimeExponentP();
	_qExp = key.getPrimeExponentQ();
	_crtCoeff = key.getCrtCoefficient();

	// CRT halves: mP = c^dP mod p and mQ = c^dQ mod q, using the blinded input c.
	BigInteger _mP = _input.remainder(_p).modPow(_pExp, _p);
	BigInteger _mQ = _input.remainder(_q).modPow(_qExp, _q);
	// mod(p) keeps h non-negative even when mP < mQ; then m = h*q + mQ, and multiplying by r^-1
	// removes the blinding.
	BigInteger _h = _mP.subtract(_mQ).multiply(_crtCoeff).mod(_p);
	BigInteger _m = _h.multiply(_q).add(_mQ).multiply(_r.modInverse(_n)).mod(_n);

	return _m.toByteArray();
    }

    private class Pkcs1Padding {
	/**
	 * Example for type 2 with a 255-byte block and 48 input bytes: indices 1 to 205 are nonzero
	 * random, index 206 is 0x00, and the data fills 207 to 254.
	 */
	private void pad(int blockType, byte[] input, byte[] block){
	    if(blockType == 2){
		int padding = input.length;

		random.nextBytes(block);

		block[0] = 0x02;
		for (int i = 1; i != block.length - padding - 1; i++){
		    // A zero here would be read as the separator by unpad, so the byte is redrawn until it
		    // is nonzero.
		    while(block[i] == 0){
			block[i] = (byte)random.nextInt();
		    }
		}
		block[block.length - padding - 1] = 0x00;
		System.arraycopy(input, 0, block, block.length - padding, padding);
	    }else if(blockType == 1){
		block[0] = 0x01;
		for (int i = 1; i != block.length - input.length - 1; i++){
		    block[i] = (byte)0xFF;
		}
		block[block.length - input.length - 1] = 0x00;
		System.arraycopy(input, 0, block, block.length - input.length, input.length);
	    }
	}
	/**
	 * Expects the block without its leading zero: a type byte (1 or 2), padding, a 0x00 separator,
	 * then data.
	 */
	private byte[] unpad(byte[] block, int len) throws Exception{
	    if(block.length < len - 10) throw new Exception("FATAL ERROR:block truncated");

	    if((block[0] != 1) && (block[0] != 2)) throw new Exception("FATAL ERROR:unknown block type");

	    int start = 0;
	    for(start = 1; start != block.length; start++){
		if(block[start] == 0x00)	break;
	    }
	    start++;
	    // start < 10 means the separator came before index 9, so fewer than eight padding bytes;
	    // no separator leaves start at length + 1.
	    if((start >= block.length) || (start < 10)) throw new Exception("FATAL ERROR:no data in block");

	    byte[] output = new byte[block.length - start];
	    System.arraycopy(block, start, output, 0, output.length);
	    return output;
	}
    }

    /**
     * Builds a k-byte block: seed at bytes 0 to 19, then DB = the 20-byte lHash, zeros, 0x01 and
     * the message. DB is masked with MGF1(seed), and the seed with MGF1(masked DB).
     */
    private class OaepPadding {
	/**
	 * Fixed value placed at bytes 20 to 39 of every encoded block and checked byte for byte on
	 * decode.
	 */
	private final byte lHash[] = {
	    (byte) 0xda, (byte) 0x39, (byte) 0xa3, (byte) 0xee, (byte) 0x5e, 
	    (byte) 0x6b, (byte) 0x4b, (byte) 0x0d, (byte) 0x32, (byte) 0x55, 
	    (byte) 0xbf, (byte) 0xef, (byte) 0x95, (byte) 0x60, (byte) 0x18, 
	    (byte) 0x90, (byte) 0xaf, (byte) 0xd8, (byte) 0x07, (byte) 0x09
	};
	private byte[] oaepEncode(byte[] input, int k){
	    byte[] em = null;
	    byte[] seed = null;
	    byte[] maskedDB = null;
	    byte[] maskedSeed = null;

	    em = new byte[k];
	    // The message is right-aligned; the bytes between lHash and the 0x01 stay zero from
	    // allocation.
	    System.arraycopy(input, 0, em, em.length - input.length, input.length);
	    em[em.length - input.length - 1] = (byte) 0x01;
	    // lHash.length is used as the destination offset, placing the table at bytes 20 to 39.
	    System.arraycopy(lHash, 0, em, lHash.length, lHash.length);

	    seed = new byte[lHash.length];
	    random.nextBytes(seed);
	    maskedDB = mgf1(seed, 0, seed.length, em.length - lHash.length);
	    for(int i = lHash.length; i != em.length; i++){
		em[i] ^= maskedDB[i - lHash.length];
	    }

	    // The seed goes in only after DB is masked, because its mask is derived from masked DB.
	    System.arraycopy(seed, 0, em, 0, lHash.length);
	    maskedSeed = mgf1(em, lHash.length, em.length - lHash.length, lHash.length);
	    for(int i = 0; i != lHash.length; i++)	    em[i] ^= maskedSeed[i];

	    return em;
	}
	private byte[] oaepDecode(byte[] output, int k) throws Exception{
	    byte[] em = null;

	    // The decrypted integer may have fewer than k bytes, so it is left-padded with zeros.
	    if(output.length < k){
		em = new byte[k];
		System.arraycopy(output, 0, em, (em.length - output.length), output.length);
	    }else em = output;

	    // Needs at least 41 bytes: seed, lHash and the 0x01 marker.
	    if(em.length < 2 * lHash.length + 1){
		throw new Exception("data too short");
	    }

	    // Reverses the encoding order: the seed is unmasked first, since DB's mask depends on the
	    // recovered seed.
	    byte[] maskedSeed = mgf1(em, lHash.length, em.length - lHash.length, lHash.length);

	    for(int i = 0; i != lHash.length; i++){
		em[i] ^= maskedSeed[i];
	    }

	    byte[] maskedDB = mgf1(em, 0, lHash.length, em.length - lHash.length);

	    for(int i = lHash.length; i != em.length; i++){
		em[i] ^= maskedDB[i - lHash.length];
	    }

	    for(int i = 0; i != lHash.length; i++){
		if(lHash[i] != em[lHash.length + i]) throw new Exception("data hash wrong");
	    }

	    // Skips zero bytes after lHash up to the 0x01 marker; any other byte is an error.
	    int start = 2 * lHash.length;
	    while (start != em.length){
	    	if(em[start] == 1) break;
	    	if(em[start] != 0) throw new Exception(("data start wrong " + start));
	    	start++;
	    }

	    // A 0x01 in the last byte, which would leave an empty message, is also rejected.
	    if((start >= em.length - 1) || (em[start] != 1)) throw new Exception("data start wrong " + start);
	    start++;

	    byte[] output1 = new byte[em.length - start];
	    System.arraycopy(em, start, output1, 0, output1.length);
	    return output1;
	}
	/**
	 * Concatenates SHA-1(input[start, start+length) || 4-byte counter) for counter 0, 1 and up,
	 * truncated to vectorSize. For vectorSize 235, the loop writes 11 full blocks (220 bytes),
	 * then counter 11 fills the last 15.
	 */
	private byte[]	mgf1(byte[] input, int start, int length, int vectorSize){
	    byte[] output = new byte[vectorSize];
	    byte[] intValue = new byte[4];
	    byte[] tempData = new byte[lHash.length];
	    int counter = 0;

	    do{
		intToOctets(counter, intValue);

		sha1.reset();
		sha1.update(input, start, length);
		sha1.update(intValue, 0, intValue.length);

		try {
			sha1.digest(tempData, 0, 20);
		} catch (DigestException e) {
		    e.printStackTrace();
		}

		System.arraycopy(tempData, 0, output, counter * lHash.length, lHash.length);
		counter++;
	    }while(counter < (output.length / lHash.length));

	    if(counter * lHash.length < output.length){
		intToOctets(counter, intValue);

		sha1.reset();
		sha1.update(input, start, length);
		sha1.update(intValue, 0, intValue.length);

		try {
			sha1.digest(tempData, 0, 20);
		} catch (DigestException e) {
		    e.printStackTrace();
		}
		System.arraycopy(tempData, 0, output, counter * lHash.length, output.length - counter * lHash.length);
	    }
	    return output;
	}
	/**
	 * Big-endian, so counter 1 becomes 00 00 00 01.
	 */
	private void intToOctets(int num, byte[] buf){
	    buf[0] = (byte) (num >>> 24);
	    buf[1] = (byte) (num >>> 16);
	    buf[2] = (byte) (num >>> 8);
	    buf[3] = (byte) (num >>> 0);
	}
    }
}
