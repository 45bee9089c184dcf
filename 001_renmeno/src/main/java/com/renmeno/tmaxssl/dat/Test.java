/*
 * Computes an RSA CRT coefficient, the inverse of q modulo p, with an extended Euclidean
 * algorithm, and uses it to assemble an RSA private CRT key from fixed hex components. findCRT
 * keeps the quotients of each division step in X and the remainders in Y. These are static arrays
 * shared by every call and grown by EnsureCapacity. It then walks the quotients backwards to build
 * the Bezout coefficient. test runs findCRT on 11 and 5 and prints 9.
 */
package com.renmeno.tmaxssl.dat;

import com.renmeno.tmaxssl.tcrypto.ModuleStarter;
import com.renmeno.util.Hex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;

public class Test {
    public static BigInteger[] X = new BigInteger[10];
    public static BigInteger[] Y = new BigInteger[10];
    public Test () {
    }
    public static void main( String[] args ) {
    }
    
    public static void RSADecode() throws Exception {
        ModuleStarter.getInstance();
        String n = "ca8fba5a9b2e2b2180d15f3f78a9b1573df54ae7a32b6fda653c6c3d1de6ba5c7bb5d85d3d1c4dd206113698694986295d2d02d4c20df8f0566f7bbf59bed7e4434347b86c79402f576e46fed571439ac0611c6714e7249ccb76290036d56b20bca7ac2d8fb04660c218860fc80670781e1c4f692800c8500ae918e2353de709";
        String d = "c7392f56f7f323969304d9c22a61f3bad38452849a56196fda4be0450808aad8551017da344587407e992572277399d14b03ff19d4363bd5dd9d4e3f77fc1c86724d7ecfb6cc20a6a2e66edf2038876ae6f1b343c94a46af9bd093532f857e43e37e464f50952514a0d9d8f70379e1d5ef5f47abb94c803418e239fccbecbb51";
        String p = "f67ab80687ea8147001cf7930825023d0f20e7e3de9ac6d782c5b364731262fb01f749df8eff41ee72d1613b26d1880bd9da06d875743b3fc2e3853548e1d935";
        String q = "d262bb62d5bb6abdd4973f6cd2818d5d9672a1d88c6c4e6aaf53e142bdb1c7a57c67b42a71edd6204db407f512818d26c1111d48434756d82861e5ec90b02505";
        String e = "65537";
        
        BigInteger modulus = new BigInteger(n, 16);
        BigInteger publicExponent = new BigInteger(e, 10);
        
        BigInteger privateExponent = new BigInteger(d, 16);
        BigInteger primeP = new BigInteger(p, 16);
        BigInteger primeQ = new BigInteger(q, 16);
        
        // The CRT exponents are d mod (p-1) and d mod (q-1), as RSAPrivateCrtKeySpec expects.
        BigInteger primeExponentP = privateExponent.remainder(primeP.subtract(BigInteger.ONE));
        BigInteger primeExponentQ = privateExponent.remainder(primeQ.subtract(BigInteger.ONE));
        
        // findCRT(p, q) yields q⁻¹ mod p, the coefficient this key spec takes.
        BigInteger crtCoefficient = findCRT(primeP, primeQ);

        RSAPrivateKeySpec rsakeyspec = new RSAPrivateCrtKeySpec( modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient );
        KeyFactory rsakeyfactory = KeyFactory.getInstance("RSA");
        rsakeyfactory.generatePrivate(rsakeyspec);
        String enc = "02ad5ff1140655f53f0770a208f59bf3c1c604b4c9cfab6bf73531e4a99d6dcbb9bcf1567cfeea74126cc1a060152dd189669aab9a92687982a3b49125e773cbeb563a8bd14307568ba5900e596cfbd3ba88323a0a714954607d6d34342d31f894663bda7ada664991723ecefc858d6a647696aace4df4a64f59502835098221";
        Hex.decode(enc);
    }

    public static void test() {
        String a = "11";
        BigInteger p = new BigInteger( a, 10);
        String b = "5";
        BigInteger q = new BigInteger( b, 10);
        BigInteger result = findCRT(p, q);
        System.out.println( result.toString(10) );
    }

    /**
     * Works only when gcd(p, q) is 1. If a remainder becomes 0 before reaching 1, the next divide
     * throws ArithmeticException.
     */
    public static BigInteger findCRT( BigInteger p, BigInteger q) {
        X[0] = p.divide(q);
        Y[0] = p.remainder(q);
        if( Y[0].compareTo(BigInteger.ONE) == 0 ) {
            // If the first remainder is 1, then p = X0·q + 1, so q·(p−X0) ≡ 1 mod p. For 11 and 5,
            // X0 is 2 and the result is 9, since 5·9 = 45 = 4·11 + 1.
            return p.subtract(X[0]);
        }
        X[1] = q.divide(Y[0]);
        Y[1] = q.remainder(Y[0]);
        if( Y[1].compareTo(BigInteger.ONE) == 0 ) {
            // Example with p=7 and q=5: X0=1, Y0=2, X1=2, Y1=1, so the method returns 1+1·2 = 3,
            // and 5·3 = 15 ≡ 1 mod 7.
            return BigInteger.ONE.add( X[0].multiply(X[1]) );            
        }
        boolean flag = true;
        int i = 2;
        while( flag ) {
            EnsureCapacity( i );
            X[i] = Y[i-2].divide(Y[i-1]);
            Y[i] = Y[i-2].remainder(Y[i-1]);
            if( Y[i].compareTo( BigInteger.ONE) == 0 ) {
                 flag = false;
            }
            i++;
        }
        // The index goes back one step to the last quotient written, the one whose remainder was
        // 1.
        i--;
        BigInteger[] temp1 = new BigInteger[i+1];
        BigInteger[] temp2 = new BigInteger[i+1];
        temp1[i] = BigInteger.ONE;
        temp2[i] = X[i].negate();
        // The back-substitution keeps temp2[i] as the coefficient from step i onward. For p=13 and
        // q=5 the quotients are 2,1,1: temp2 runs −1, then 2, then −5, and the final value is 13−5
        // = 8, since 5·8 = 40 ≡ 1 mod 13.
        for( i = i-1; i >= 0; i--) {
            temp1[i] = temp2[i+1];
            temp2[i] = temp1[i+1].subtract( temp2[i+1].multiply(X[i]) );
        }
        BigInteger result = temp2[0];
        // A negative coefficient is shifted into range by adding p once.
        if( result.compareTo(BigInteger.ZERO) < 0 ) {
            result = p.add(result);
        }
        return result;
    }

    /**
     * Growth happens just before writing the last slot. At i=9 the length-10 arrays become length
     * 21 and the first 9 entries are copied, so the next growth comes at i=20.
     */
    public static void EnsureCapacity(int i) {
        if (i == X.length - 1) {
          BigInteger[] old = X;
          X = new BigInteger[ 2 * old.length + 1 ];
          System.arraycopy(old, 0, X, 0, i);
          old = Y;
          Y = new BigInteger[ 2 * old.length + 1 ];
          System.arraycopy(old, 0, Y, 0, i);
        }
    }
}
