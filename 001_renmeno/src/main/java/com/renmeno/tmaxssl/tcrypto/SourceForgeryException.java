package com.renmeno.tmaxssl.tcrypto;

/**
* 무결성 검증에서 변조되었음을 판정하고 보내는 예외 객체.
 */

public class SourceForgeryException extends Exception {

	/**
	 * Constructs a <code>SourceForgeryException</code> with no detail
	 * message.
	 */
	public SourceForgeryException() {

		System.out.println("무결성 검증에 실패하였습니다.");
		System.out.println("배포 당시와 변경된 부분이 존재합니다.");
	}

	/**
	 * Constructs a <code>SourceForgeryException</code> with the specified
	 * detail message.
	 *
	 * @param s the detail message.
	 */
	public SourceForgeryException(String s) {
		super(s);
	}

	/**
	 * Constructs a <code>SourceForgeryException</code> with the specified
	 * detail message and cause.
	 */
	public SourceForgeryException(String s, Throwable cause) {
		super(s, cause);
	}

	/**
	 * Constructs a <code>SourceForgeryException</code> with a specified
	 * cause but a <code>null</code> detail message.
	 */
	public SourceForgeryException(Throwable cause) {
		super(cause);
	}
}
