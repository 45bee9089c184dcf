/*
 * Abstract RSA base class that offers encryption, decryption, and HAS160-based sign and verify
 * operations. getInstance accepts only PKCS#1 v1.5 or OAEP padding, records RSA use in the shared
 * ModuleStarter state, and returns an instance from RSA20Impl. KATest loads RSA key components
 * from the known answer test bundle, builds a public and private key, signs a test message, and
 * reports whether that signature verifies.
 */
package com.renmeno.tmaxssl.tcrypto;

import com.renmeno.tmaxssl.tcrypto.impl.RSA20Impl;
import com.renmeno.util.Hex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * this class implements RSA.
 */
public abstract class AsymmCipherImpl extends CryptoModule{
    /**
     * Protected, so instances come only from subclasses such as the one the factory returns.
     */
    protected AsymmCipherImpl() {
    }
       
    /** Returns an RSA implementation for padding type 15 or 20. */
    public static AsymmCipherImpl getInstance(ModuleStarter ms, int paddingType) throws Exception {
        // Any other padding value throws a plain Exception with no message.
        if (paddingType != TCryptoConstants.PKCS1V15PADDING && paddingType != TCryptoConstants.OAEPPADDING) {
            throw new Exception();
        }
        // State is kept as a product of marker values; multiplying in AsymmCipherCode records RSA
        // use only when not already recorded.
        if (ms.getState() % ModuleStarter.AsymmCipherCode != 0) {
            ms.setState(ModuleStarter.AsymmCipherCode);
        }

        return RSA20Impl.getInstance_(paddingType);
    }
    
    /**
     * RSA 암호의 경우는 가변길이 입력 메세지를 받기 때문에 입력 byte[]의 길이를 받을 필요가 없다. 
     * 단, 메세지의 길이 체크는 사용자가 해야 한다.
     *
     * @param publicKey 
     * @param data 입력 메세지
     *
     * @return 암호문
     *
     * @throws Exception
     */
    public abstract byte[] encryptWithRSA(PublicKey publicKey, byte[] data) throws Exception;
    
    public abstract byte[] decryptWithRSA(PrivateKey privateKey, byte[] data) throws Exception;
    
    public abstract byte[] signWithRSA_HAS160(PrivateKey privateKey, byte[] data) throws Exception;
    
    /**
     * In KATest, digest receives the signature produced by signWithRSA_HAS160 over the same data.
     */
    public abstract boolean verifyWithRSA_HAS160(PublicKey publicKey, byte[] data, byte[] digest) throws Exception;
    
    public static boolean KATest() {
        // Known Answer Test for OAEP Mode
        if (!CryptoModule.dataInit()) return false;
        // The test message is stored as hex under signText and decoded to bytes before signing.
        String KAT_message = (String)prb.handleGetObject("signText");
        byte[] message = Hex.decode(KAT_message);
        String e = (String)prb.handleGetObject("e");
        String n = (String)prb.handleGetObject("n");
        
        String P = (String)prb.handleGetObject("P");
        String Q = (String)prb.handleGetObject("Q");
        
        String d = (String)prb.handleGetObject("d");

        String primeExponentP = (String)prb.handleGetObject("primeExponentP");
        String primeExponentQ = (String)prb.handleGetObject("primeExponentQ");
        String crtCoefficient = (String)prb.handleGetObject("crtCoefficient");
        // e is read as decimal and every other component as hex. A missing bundle key gives null
        // here, and the BigInteger constructor then throws outside the try block instead of
        // returning false.
        BigInteger e_ = new BigInteger( e, 10);
        BigInteger n_ = new BigInteger( n, 16);
        BigInteger P_ = new BigInteger( P, 16);
        BigInteger Q_ = new BigInteger( Q, 16);
        BigInteger d_ = new BigInteger( d, 16);
        BigInteger primeExponentP_ = new BigInteger( primeExponentP, 16);
        BigInteger primeExponentQ_ = new BigInteger( primeExponentQ, 16);
        BigInteger crtCoefficient_ = new BigInteger( crtCoefficient, 16);
        RSAPrivateKeySpec rsaprivatekeyspec = new RSAPrivateCrtKeySpec( n_, e_, d_, P_, Q_, primeExponentP_, primeExponentQ_, crtCoefficient_ );
        RSAPublicKeySpec rsapublickeyspec = new RSAPublicKeySpec( n_, e_);
        
        try {
            KeyFactory rsakeyfactory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = rsakeyfactory.generatePrivate(rsaprivatekeyspec);
            PublicKey publickey = rsakeyfactory.generatePublic(rsapublickeyspec);

            // The instance is taken straight from RSA20Impl, so running the test does not change
            // ModuleStarter state.
            AsymmCipherImpl asymm = RSA20Impl.getInstance_(TCryptoConstants.OAEPPADDING);
                        
            byte[] sign = asymm.signWithRSA_HAS160( privateKey, message );
            
            if( ModuleStarter.debug ) {
                System.out.println("\nRSA OAEP 서명 검증 Test");
                System.out.println("------------------------ Test Vector ------------------------");
                System.out.println(" 사용된 공개키  " + Hex.encode(publickey.getEncoded()));
                System.out.println(" 사용된 개인키 " + Hex.encode(privateKey.getEncoded()));
                System.out.println(" 서명에 사용될 평문 " + KAT_message);
                System.out.println(" 서명 결과  = " + Hex.encode(sign));
            }
            // Passes only if verifying with the matching public key accepts the signature just
            // made.
            return asymm.verifyWithRSA_HAS160( publickey, message, sign);
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
            return false;
        }
    }
}
