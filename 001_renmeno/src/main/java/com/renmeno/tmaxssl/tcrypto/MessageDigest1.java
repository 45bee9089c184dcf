/*
 * Computes HAS160 digests or keyed TmaxHMac values through a single wrapped Digest picked by
 * getInstance. Each compute call resets the digest, feeds the whole input, and finishes into 20
 * bytes, so calls do not carry state into one another. KATest checks fixed HAS160 and HMac vectors
 * from the known answer test bundle and fails on the first mismatch.
 */
package com.renmeno.tmaxssl.tcrypto;

import com.renmeno.tmaxssl.tcrypto.impl.Digest;
import com.renmeno.tmaxssl.tcrypto.impl.HAS160Digest;
import com.renmeno.util.Hex;

/**
 * 본 Class는 HAS160 및 Hmac 을 생성하는 encryptor 이다.
 */
public final class MessageDigest1 extends CryptoModule {
    /**
     * This one digest serves every compute call on the instance, so its reset, update, and doFinal
     * steps must run without interleaving.
     */
    private Digest digest;

    /**
     * Wraps the given digest.
    */
    private MessageDigest1( ModuleStarter ms, Digest digest) throws Exception {
        this.digest = digest;
    }

    /** mdSpec 42 selects HAS160, 43 selects HMac. */
    public static MessageDigest1 getInstance (ModuleStarter ms, int mdSpec ) throws Exception {
        Digest digest = null;
        if ( mdSpec == TCryptoConstants.HAS160 ) {
            digest = new HAS160Digest();
        }
        else if ( mdSpec == TCryptoConstants.HMac ) {
            // Every HMac instance built here uses this same fixed hex key.
            String SourceKey = "d1de45090bfdc09fd33db6b4725ee64e294f9cf9";

            digest = new TmaxHMac( Hex.decode(SourceKey) );
        }
        else throw new Exception();
        
        // State is multiplied with MDCode only if that factor is absent, marking digest use once.
        if (ms.getState() % ModuleStarter.MDCode != 0)
            ms.setState(ModuleStarter.MDCode);

        return new MessageDigest1(ms, digest);
    }
    
    public byte[] compute( byte[] source ) {
        // Resetting first discards any partial input left by an earlier call.
        digest.reset();
        digest.update( source,0, source.length );
        // The buffer is 20 bytes, the same length the known answer test compares.
        byte[] out = new byte[20];
        digest.doFinal(out, 0 );
        return out;
    }
    
    /**
     * out must have room for the full digest starting at outOff.
     */
    public void compute( byte[] source, byte[] out, int outOff) {
        digest.reset();
        digest.update( source, 0, source.length);
        digest.doFinal(out, outOff);
    }
    
    public static boolean KATest() {
        if (!CryptoModule.dataInit()) return false;
        String KAT_message=null, KAT_result=null;
        Digest digest = null;
        boolean result = false;

        // Pass 0 tests HAS160 and pass 1 tests HMac, so true means both vectors matched.
        for ( int count = 0; count < 2; count++) {
            if ( count == 0 ) {
                KAT_message   = (String)prb.handleGetObject("HAS160Message");
                KAT_result    = (String)prb.handleGetObject("HAS160Result");
                digest = new HAS160Digest();
            }
            else {
                KAT_message   = (String)prb.handleGetObject("HMacMessage");
                KAT_result    = (String)prb.handleGetObject("HMacResult");
                // The test uses its own fixed key, not the one getInstance uses, so it checks the
                // TmaxHMac computation rather than that production key.
                String SourceKey = "360546a692594fbbfc5ad3ddca918504e5da200b";
                
                digest = new TmaxHMac( Hex.decode(SourceKey) );
            }
        
            byte[] message = Hex.decode(KAT_message);
            byte[] knownAnswer = Hex.decode( KAT_result );

            byte[] out = new byte[20];    
        
            digest.reset();
            digest.update(message, 0, message.length);
            digest.doFinal(out, 0);
            
            if ( ModuleStarter.debug ) {
                StringBuffer sb = new StringBuffer();
                sb.append("\n");
                if ( count == 0 ) sb.append("HAS160");
                else sb.append("HMac");
                     System.out.println(sb.toString());
                System.out.println("------------------------ Test Vector ------------------------");
                System.out.println(" Message = "        + Hex.encode(message));
                System.out.println(" Known Answer = "   + Hex.encode(knownAnswer));
                System.out.println(" Test Result = "    + Hex.encode(out));
            }
            
            // A known answer that is not 20 bytes long fails before any byte is compared.
            if ( out.length != knownAnswer.length ) return false;

            for ( int i = 0; i < out.length; i++) {
                if( out[i] != knownAnswer[i] ) return false;
            }
            // This is set after each passing vector; a failure in either pass has already returned
            // false.
            result = true;
        }
        return result;
    }
}
