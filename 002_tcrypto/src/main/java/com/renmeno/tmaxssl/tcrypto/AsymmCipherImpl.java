/*
 * Declares RSA public-key encryption, private-key decryption, and SHA-1 signing and verification,
 * with getInstance as the factory.
 */
package com.renmeno.tmaxssl.tcrypto;

import com.renmeno.tmaxssl.tcrypto.a.h;

import java.security.PrivateKey;
import java.security.PublicKey;


public abstract class AsymmCipherImpl {

    protected AsymmCipherImpl() {


    }

    /**
     * Always returns a new h built with the given code; no check on the code happens here.
     */
    public static AsymmCipherImpl getInstance(int algorithm) {
    	
        return new h(algorithm);
    }


    public abstract byte[] encryptWithRSA(PublicKey key, byte[] minus) throws Exception;

    public abstract byte[] decryptWithRSA(PrivateKey key, byte[] input) throws Exception;

    public abstract byte[] signWithRSA_SHA1(PrivateKey key, byte[] minus) throws Exception;

    public abstract boolean verifyWithRSA_SHA1(PublicKey key, byte[] input, byte[] output) throws Exception;
}
