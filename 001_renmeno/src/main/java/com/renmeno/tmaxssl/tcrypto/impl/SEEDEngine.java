/*
 * SEED block cipher under the module's BlockCipher contract. Bouncy Castle's SEEDEngine does the block
 * work; init takes a 16 byte key, and the IV is left to the mode (CBCBlockCipher).
 */
package com.renmeno.tmaxssl.tcrypto.impl;

import org.bouncycastle.crypto.params.KeyParameter;

public class SEEDEngine extends org.bouncycastle.crypto.engines.SEEDEngine implements BlockCipher
{
	public void init(boolean forEncryption, byte[] userKey, byte[] IV)
	{
		init(forEncryption, new KeyParameter(userKey));
	}
}
