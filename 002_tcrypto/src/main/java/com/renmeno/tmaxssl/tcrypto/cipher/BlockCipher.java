/*
 * Defines the block cipher contract: init picks direction, key and IV, then processBlock
 * transforms one block per call until reset.
 */
package com.renmeno.tmaxssl.tcrypto.cipher;

public interface BlockCipher {
    public void 	init(boolean isEncrypt, byte[] key, byte[] iv);
    public String	getAlgorithmName();
    public int		getBlockSize();
    public int 		processBlock (byte[] in, int inOff, byte[] out, int outOff) throws Exception;
    public void		reset();
}
