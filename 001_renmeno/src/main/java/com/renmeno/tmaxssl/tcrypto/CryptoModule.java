package com.renmeno.tmaxssl.tcrypto;

import com.renmeno.tmaxssl.dat.Dat;

import java.io.InputStream;
import java.util.PropertyResourceBundle;

public abstract class CryptoModule {
    protected static PropertyResourceBundle prb = null;

    /** Loads the known answer test data from the KATEST.sample resource; false if it can't be read. */
    static boolean dataInit(){
        try ( InputStream in = Dat.class.getResourceAsStream("KATEST.sample") ) {
            // Load errors are printed and fail the known answer test that asked for the data.
            prb = new PropertyResourceBundle( in );
            return true;
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
            return false;
        }
    }
}
