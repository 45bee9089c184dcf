package com.renmeno.tmaxssl.tcrypto.a;

public class PaddedBlockCipher
{
    static final Pkcs7Padding padding = new Pkcs7Padding();
	protected byte[]        buffer;
	protected int           bufOff;
	protected boolean       forEncryption;
	protected i engine;
	protected boolean       keepLast;

	public PaddedBlockCipher(i decryptor)
	{
		this.engine = decryptor;
		buffer = new byte[decryptor.do_()];
		bufOff = 0;
	}

	public void init(
		boolean             forEncryption,
		byte[]              key,
		byte[]              iv) throws IllegalArgumentException
	{
		this.forEncryption = forEncryption;
		
		reset();

		engine.a(forEncryption, key, iv);
	}

	public int getOutputSize(
		int len)
	{
		int total       = len + bufOff;
		int leftOver    = total % buffer.length;

		if (leftOver == 0)
		{
			if (forEncryption)
				return total + buffer.length;
			else
				return total;
		}
		return total - leftOver + buffer.length;
	}

	public int getUpdateOutputSize(
		int len)
	{
		int total       = len + bufOff;
		int leftOver    = total % buffer.length;

		if (leftOver == 0)
			return total - buffer.length;
		else
			return total - leftOver;
	}

	public int processByte(
		byte        in,
		byte[]      out,
		int         outOff)
		throws Exception
	{
		int resultLen = 0;

		if (bufOff == buffer.length)
		{
			resultLen = engine.a(buffer, 0, out, outOff);
			bufOff = 0;
		}

		buffer[bufOff++] = in;

		return resultLen;
	}
	public int getBlockSize() {
		return engine.do_();
	}

	public void reset()
	{
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = 0;

		bufOff = 0;
		engine.a();
	}

	public int processBytes(
		byte[]      in,
		int         inOff,
		int         len,
		byte[]      out,
		int         outOff)
		throws Exception
	{
		if (len < 0)
			throw new IllegalArgumentException("Can't have a negative input length!");
		int blockSize = getBlockSize();
		int length = getUpdateOutputSize(len);
		
		if (length > 0)
		{
			if ((outOff + length) > out.length)
			{
				throw new Exception
				 ("FATAL ERROR:output buffer too short");
			}
		}

		int resultLen = 0;
		int gapLen = buffer.length - bufOff;

		if (len > gapLen)
		{
			System.arraycopy(in, inOff, buffer, bufOff, gapLen);

			resultLen += engine.a(buffer, 0, out, outOff);
			bufOff = 0;
			len -= gapLen;
			inOff += gapLen;

			// the last full block stays buffered for doFinal
			while (len > buffer.length)
			{
				resultLen += engine.a(in, inOff, out, outOff + resultLen);

				len -= blockSize;
				inOff += blockSize;
			}
		}

		System.arraycopy(in, inOff, buffer, bufOff, len);

		bufOff += len;

		return resultLen;
	}

	public int doFinal(
		byte[]      out,
		int         outOff)
		throws Exception
	{
		int blockSize = engine.do_();
		int resultLen = 0;

        if (forEncryption)
        {
            if (bufOff == blockSize)
            {
                if ((outOff + (2 * blockSize)) > out.length)
               		throw new Exception("FATAL ERROR:output buffer too short");

                resultLen = engine.a(buffer, 0, out, outOff);
                bufOff = 0;
            }

            padding.addPadding(buffer, bufOff);

            resultLen += engine.a(buffer, 0, out, outOff + resultLen);
        }
        else
        {
	        if (bufOff == blockSize)
	        {
	            resultLen = engine.a(buffer, 0, buffer, 0);
	            bufOff = 0;
            } else {
            	throw new Exception("FATAL ERROR:last block incomplete in decryption");
            }
            resultLen -= padding.padCount(buffer);
            System.arraycopy(buffer, 0, out, outOff, resultLen);
        }

		reset();

		return resultLen;
	}
}
