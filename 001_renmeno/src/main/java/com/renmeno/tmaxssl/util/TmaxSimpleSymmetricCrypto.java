package com.renmeno.tmaxssl.util;

import com.renmeno.tmaxssl.tcrypto.InvalidAdminPropertyException;
import com.renmeno.tmaxssl.tcrypto.ModuleStarter;
import com.renmeno.tmaxssl.tcrypto.SourceForgeryException;
import com.renmeno.tmaxssl.tcrypto.SymmCipherImpl;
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

    private final static String[] KEYS = new String[]{
       //key 몇 개 만듬
            "KEY_PLACEHOLDER_0",
            "KEY_PLACEHOLDER_1",
            "KEY_PLACEHOLDER_2",
            "KEY_PLACEHOLDER_3",
            "KEY_PLACEHOLDER_4",
            "KEY_PLACEHOLDER_5",
            "KEY_PLACEHOLDER_6",
            "KEY_PLACEHOLDER_7",
            "KEY_PLACEHOLDER_8",
            "KEY_PLACEHOLDER_9"
    };

    private int algorithm;
    private SymmCipherImpl symmCipher;
    private boolean isPadding;

    public TmaxSimpleSymmetricCrypto (boolean isPadding) {
        this.isPadding = isPadding;
    }

    public TmaxSimpleSymmetricCrypto(int algorithm, boolean isPadding) throws SourceForgeryException, InvalidAdminPropertyException, Exception {
        initialize (algorithm, isPadding);
    }

    private void initialize(int algorithm, boolean isPadding) throws SourceForgeryException,
            InvalidAdminPropertyException, Exception {

        if (algorithm != 51 && algorithm != 53) {
            throw new UnsupportedOperationException("supported aria");
        }

        this.algorithm = algorithm;
        this.isPadding = isPadding;

        ModuleStarter moduleStarter = ModuleStarter.getInstance();
        symmCipher = SymmCipherImpl.getInstance(moduleStarter, algorithm, isPadding);
    }

    public String encrypt(byte[] data) {

        if (data == null) {
            throw new IllegalArgumentException("input data is null");
        }

        int keyid = (int)(Math.random() * 10d);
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

        int algorithm = tmp[0];
        int keyid = tmp[1];

        byte[] encryptedData = new byte[tmp.length - 2];
        System.arraycopy(tmp, 2, encryptedData, 0, encryptedData.length);

        initialize(algorithm, isPadding); //generate cipher

        byte[] key = Hex.decode(KEYS[keyid]);
        byte[] buf = decrypt(encryptedData, key);


        return buf;


    }

    private byte[] encryptData(byte[] data, byte[] masterKey) {
        if (data == null) {
            throw new IllegalArgumentException("data is null");
        }
        if (symmCipher == null) {
            throw new RuntimeException("cipher object is not initialized");
        }

        byte[] key = null;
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
        if (masterKey.length > symmCipher.getKeySize()) {
            key = new byte[symmCipher.getKeySize()];
            System.arraycopy(masterKey, 0, key, 0, key.length);
        } else {
            key = masterKey;
        }
        return symmCipher.decrypt(key, null, encryptedData);
    }
}
