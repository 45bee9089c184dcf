package com.renmeno.tmaxssl.tcrypto;

import java.io.InputStream;
import java.util.PropertyResourceBundle;

public abstract class CryptoModule {
    protected static PropertyResourceBundle prb = null;
    static Class datClass;

    /** Loads the known answer test data from the KATEST.sample resource; false if it can't be read. */
    static boolean dataInit(){
        try ( InputStream in = (datClass == null ? (datClass = classForName("com.renmeno.tmaxssl.dat.Dat")) : datClass).getResourceAsStream("KATEST.sample") ) {
            // datClass is resolved lazily once and then reused; load errors are printed and fail
            // the known answer test that asked for the data.
            prb = new PropertyResourceBundle( in );
            return true;
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
            return false;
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
