package com.renmeno.tmaxssl.tcrypto;

import java.util.PropertyResourceBundle;

public abstract class CryptoModule {
    protected static PropertyResourceBundle prb = null;
    static Class datClass;

    /** Loads the known answer test data from the KATEST.sample resource. */
    static void dataInit(){
        try {
            // datClass is resolved lazily once and then reused; load errors are printed and leave
            // prb unchanged.
            prb = new PropertyResourceBundle( (datClass == null ? (datClass = classForName("com.renmeno.tmaxssl.dat.Dat")) : datClass).getResourceAsStream("KATEST.sample") );
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an Error, so callers' catch of Exception does not cover it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
