package com.renmeno.util;

import java.util.HexFormat;

/**
 * byte 배열과 16진수 문자열 사이의 변환에 사용된다.
 */
public class Hex {

	/** Lower-case hex digits, two per byte. */
	public static String encode(byte[] data) {
		return HexFormat.of().formatHex(data);
	}

	/** Reads two hex digits per byte; an odd length or a non-hex digit throws IllegalArgumentException. */
	public static byte[] decode(String data) {
		return HexFormat.of().parseHex(data);
	}
}
