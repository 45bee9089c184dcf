package com.renmeno.tmaxssl.tcrypto.impl;

public class CBCBlockCipher implements BlockCipher {
    
    private int blockSize;
    private BlockCipher cipher = null;

    private byte[] iv;
    private boolean encrypting;
    private byte[] feedback;		// the current feedback in cbc mode
    private byte[] nextFeedback;	// the backup of most recently encrypted block in cbc mode

    public CBCBlockCipher(BlockCipher cipher) {
	this.cipher = cipher;
	this.blockSize = cipher.getBlockSize();
	this.iv = new byte[blockSize];
	feedback = new byte[blockSize];
	nextFeedback = new byte[blockSize];
    }

    public BlockCipher getCipher(){
	return cipher;
    }

    @Override
    public void init(boolean isEncrypt, byte[] key, byte[] iv) throws IllegalArgumentException {
	this.encrypting = isEncrypt;
	// a null IV keeps the one already set (zeros at first)
	if(iv != null) System.arraycopy(iv, 0, this.iv, 0, iv.length);
	reset();

	cipher.init(isEncrypt, key, iv);
    }

    @Override
    public String getAlgorithmName() {
	return cipher.getAlgorithmName() + "/CBC";
    }

    @Override
    public int getBlockSize() {
	return cipher.getBlockSize();
    }

    @Override
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws Exception {
	if(encrypting)	return encryptBlock(in, inOff, out, outOff);
	else		return decryptBlock(in, inOff, out, outOff);
    }

    @Override
    public void reset() {
	System.arraycopy(iv, 0, feedback, 0, iv.length);
	cipher.reset();
    }

    private int encryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws Exception {
	// feedback = XOR(feedback, input block)
	if((inOff + blockSize) > in.length) throw new Exception("FATAL ERROR:input buffer too short"); 
	for(int i = 0; i < blockSize; i++)	feedback[i] ^= in[inOff + i];

	// output = cipher(feedback) && feedback = output
	int length = cipher.processBlock(feedback, 0, out, outOff);
	System.arraycopy(out, outOff, feedback, 0, feedback.length);

	return length;
    } 

    private int decryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws Exception {
	// nextFeedback = inputBlock
	if((inOff + blockSize) > in.length) throw new Exception("FATAL ERROR:input buffer too short");
	System.arraycopy(in, inOff, nextFeedback, 0, blockSize);

	// output = cipher(input block)
	int length = cipher.processBlock(in, inOff, out, outOff);
	
	// output = XOR(output, feedback)
	for(int i = 0; i < blockSize; i++)	out[outOff + i] ^= feedback[i];

	// transfer the value of nextFeedback to feedback without copying
	byte[] temp = feedback;
	feedback = nextFeedback;
	nextFeedback = temp;

	return length;
    }
}
