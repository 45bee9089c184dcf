package com.renmeno.tmaxssl.tcrypto;

public class AuthorityViolateException extends java.lang.Exception {
    
    /** Creates new AuthorityViolateException without detail message */
    public AuthorityViolateException() {
        // This constructor prints its message to standard out instead of storing it, so getMessage
        // returns null.
        System.out.println("Administrator만이 사용할 수 있습니다.");
    }


    /**
     * Constructs an <code>AuthorityViolateException</code> with the specified detail message.
     * @param msg the detail message
     */
    public AuthorityViolateException( String msg) {
        super(msg);
    }
    
    /**
     * Constructs an <code>AuthorityViolateException</code> with the specified detail message
     * and the exception which is a cause of this exception.
    */
    public AuthorityViolateException(java.lang.String msg, java.lang.Throwable ex) {
        super( msg, ex);
    }
    
    /**
     * Constructs an <code>AuthorityViolateException</code> with the specified exception which is a cause of this exception.
     * @param ex an exception which is a cause of this exception
    */
    public AuthorityViolateException(java.lang.Throwable ex) {
        super( ex );
    }
}
