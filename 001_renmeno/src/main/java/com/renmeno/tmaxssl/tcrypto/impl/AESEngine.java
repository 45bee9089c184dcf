/*
 * AES block cipher under the module's BlockCipher contract. Bouncy Castle's AESEngine does the block
 * work; init takes a 16, 24 or 32 byte key, and the IV is left to the mode (CBCBlockCipher).
 */
package com.renmeno.tmaxssl.tcrypto.impl;

import org.bouncycastle.crypto.params.KeyParameter;

public class AESEngine extends org.bouncycastle.crypto.engines.AESEngine implements BlockCipher
{
	public void init(boolean forEncryption, byte[] userKey, byte[] IV)
	{
		init(forEncryption, new KeyParameter(userKey));
	}
}
