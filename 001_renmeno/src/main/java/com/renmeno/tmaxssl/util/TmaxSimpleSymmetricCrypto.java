/*
 * Encrypts and decrypts byte arrays with an ARIA cipher from SymmCipherImpl, picking one key from
 * a fixed hex table for each message. encrypt hex-encodes a two-byte header (algorithm, key index)
 * followed by the ciphertext. decrypt(String) reads that header, rebuilds the cipher for the
 * stored algorithm and decrypts with the same key. Only initialize sets symmCipher, so the
 * isPadding-only constructor needs a decrypt(String) call before the other methods work.
 */
package com.renmeno.tmaxssl.util;

import com.renmeno.tmaxssl.tcrypto.InvalidAdminPropertyException;
import com.renmeno.tmaxssl.tcrypto.ModuleStarter;
import com.renmeno.tmaxssl.tcrypto.SourceForgeryException;
import com.renmeno.tmaxssl.tcrypto.SymmCipherImpl;
import com.renmeno.tmaxssl.tcrypto.TCryptoConstants;
import com.renmeno.util.Hex;

/**
 * <pre>
 * 이 class 는 단순하게 대칭키암호화 / 복호화하기 위한 클래스 입니다.
 * Usage.
 * 1. 생성자로 아리아/sim 알고리즘,패딩여부
 * 2.  encrypt 함수에 byte[] 값 넣어서 리턴 받음. 헥사값으로 리턴합니다.
 * 3. 리턴받은 값은 decrypt 함수에 넣어주면됩니다.
 * </pre>
 */
public class TmaxSimpleSymmetricCrypto {

    /**
     * Each entry is 64 hex digits, decoding to 32 bytes; its array index is what goes into the
     * message header, so reordering or removing entries breaks decryption of existing output.
     */
    private final static String[] KEYS = new String[]{
       //key 몇 개 만듬
            "5cff6ba0fd5ef60b4199f87d3e0b043e2cb35020639831e9d7534c4a03457e58",
            "bbe01a1e3773f357304331eb2cfb4a9a62df85517bc3907b19c56b6dc9d1693a",
            "f82596c72afb6781715bb46cfdb5c11ae904c87872590570f8819baaeb9eb8d1",
            "bb925ed238d47adfa9d8ffb717f07a9536aab9eeb6d21f1a172f32c7f6928f2d",
            "3978e61653517fcb0c148be8eb163411122441718d10df904b4f524244dadeac",
            "f2b4d1e56306648c5f0ad9561f5496d77cb3a8f0bc2d719ffdf2677800763fcb",
            "6f0ec13228044eb4c4a2d3727f11aec2e1d0d73f75bdd8ae606f377d2b905911",
            "0e55355644b75905787ff2a0766ec630e06214f965d243e7795ab14b5938b67a",
            "c22b85b497bb5e63e7586753c7b0581a7471a8339a4f2871468c381daa9aa191",
            "12a065332854e41d7e12a2e052e4748cf47cd9c20dae320090058dca4c5a4445"
    };

    private int algorithm;
    private SymmCipherImpl symmCipher;
    private boolean isPadding;

    /**
     * Leaves algorithm at 0 and symmCipher null, so encrypt throws "cipher object is not
     * initialized" until initialize has run.
     */
    public TmaxSimpleSymmetricCrypto (boolean isPadding) {
        this.isPadding = isPadding;
    }

    public TmaxSimpleSymmetricCrypto(int algorithm, boolean isPadding) throws SourceForgeryException, InvalidAdminPropertyException, Exception {
        initialize (algorithm, isPadding);
    }

    private void initialize(int algorithm, boolean isPadding) throws SourceForgeryException,
            InvalidAdminPropertyException, Exception {

        // Only the two ARIA constants pass; any other value, including one read from a message
        // header, throws UnsupportedOperationException.
        if (algorithm != TCryptoConstants.ARIA128 && algorithm != TCryptoConstants.ARIA256) {
            throw new UnsupportedOperationException("supported aria");
        }

        this.algorithm = algorithm;
        this.isPadding = isPadding;

        ModuleStarter moduleStarter = ModuleStarter.getInstance();
        symmCipher = SymmCipherImpl.getInstance(moduleStarter, algorithm, !isPadding);
    }

    public String encrypt(byte[] data) {

        if (data == null) {
            throw new IllegalArgumentException("input data is null");
        }

        // Math.random() is in [0,1), so with ten keys keyid is 0 to 9 and fits in one byte.
        int keyid = (int)(Math.random() * KEYS.length);
        byte[] key = Hex.decode(KEYS[keyid]);
        byte[] out = encryptData(data, key);


        //내부 구조 algorithm(1) + keyid(1) + data
        //keyid : key table index , (주의)
        byte[] result = new byte[2 + out.length];
        result[0] = (byte) this.algorithm;
        result[1] = (byte) keyid;
        System.arraycopy(out, 0, result, 2, out.length);
        return Hex.encode(result);
    }

    public byte[] decrypt(String data) throws SourceForgeryException, InvalidAdminPropertyException, Exception {

        byte[] tmp = Hex.decode(data);

        if (tmp.length <  2) {
            throw new RuntimeException("not enough data length");
        }

        // Both header bytes are read as signed values; a byte of 0x80 or above gives a negative
        // keyid, which the check below rejects.
        int algorithm = tmp[0];
        int keyid = tmp[1];
        if (keyid < 0 || keyid >= KEYS.length) {
            throw new RuntimeException("invalid key index");
        }

        byte[] encryptedData = new byte[tmp.length - 2];
        System.arraycopy(tmp, 2, encryptedData, 0, encryptedData.length);

        // Rebuilds symmCipher for the algorithm found in the header, keeping this object's padding
        // flag; it replaces any cipher set earlier.
        initialize(algorithm, isPadding); //generate cipher

        byte[] key = Hex.decode(KEYS[keyid]);
        return decrypt(encryptedData, key);


    }

    private byte[] encryptData(byte[] data, byte[] masterKey) {
        if (data == null) {
            throw new IllegalArgumentException("data is null");
        }
        if (symmCipher == null) {
            throw new RuntimeException("cipher object is not initialized");
        }

        byte[] key = null;
        // Keys longer than the cipher's key size are cut to their leading bytes: with a 32-byte
        // table key and a key size of 16, bytes 0 to 15 are used. Shorter keys pass through
        // unchanged.
        if (masterKey.length > symmCipher.getKeySize()) {
            key = new byte[symmCipher.getKeySize()];
            System.arraycopy(masterKey, 0, key, 0, key.length);
        } else {
            key = masterKey;
        }
        return symmCipher.encrypt(key, null, data);
    }

    public byte[] decrypt(byte[] encryptedData, byte[] masterKey) throws Exception{
        if (encryptedData == null) {
            throw new IllegalArgumentException("encrypted data is null");
        }
        if (symmCipher == null) {
            throw new RuntimeException("cipher object is not initialized");
        }
        byte[] key = null;
        // Same truncation as encryptData, so a given table key yields the same cipher key in both
        // directions.
        if (masterKey.length > symmCipher.getKeySize()) {
            key = new byte[symmCipher.getKeySize()];
            System.arraycopy(masterKey, 0, key, 0, key.length);
        } else {
            key = masterKey;
        }
        return symmCipher.decrypt(key, null, encryptedData);
    }
}
