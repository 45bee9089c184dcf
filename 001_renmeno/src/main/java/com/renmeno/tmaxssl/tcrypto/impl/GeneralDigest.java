/*
 * Base of the module's block digests: it makes a subclass such as HAS160Digest a Digest, and its
 * copy constructor is the one a subclass's own copy constructor calls.
 */
package com.renmeno.tmaxssl.tcrypto.impl;

public abstract class GeneralDigest implements Digest
{
	protected GeneralDigest()
	{
	}

	protected GeneralDigest(GeneralDigest t)
	{
	}
}
