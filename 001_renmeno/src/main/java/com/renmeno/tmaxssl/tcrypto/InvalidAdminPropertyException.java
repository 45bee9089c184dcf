package com.renmeno.tmaxssl.tcrypto;

public class InvalidAdminPropertyException extends java.lang.Exception {
    
    /** Creates new InvalidAdminPropertyException without detail message */
    public InvalidAdminPropertyException() {
        // Prints to standard out; the exception itself carries no message.
        System.out.println("유효한 Masterkey가 아닙니다.");
    }
    
    /**
     * Constructs an <code>InvalidAdminPropertyException</code> with the specified detail message.
     *
     * @param msg the detail message
     */
    public InvalidAdminPropertyException(String msg) {
        super( msg );
    }
    public InvalidAdminPropertyException(java.lang.String msg, java.lang.Throwable ex) {
        super( msg, ex );
    }
    
    public InvalidAdminPropertyException(java.lang.Throwable ex) {
        super( ex );
    }
}
