/*
 * Turns a 20-byte value into a 20-byte result through five SEEDEngine encryptions driven by the
 * inherited words H1 to H5. The input is read as five 4-byte words C, each XORed with its H word
 * to give X. Each of five rounds uses a rotation of C as the key and encrypts a block built from
 * X. The round outputs are then cross-combined into five output words. The helpers supple and
 * toOriginbyteArray, and the H words, come from RNGbasedSymm.
 */
package com.renmeno.tmaxssl.tcrypto.impl;

import com.renmeno.util.Hex;

import java.math.BigInteger;

public class RNGbasedSEED extends RNGbasedSymm 
{
	public String getGFuncAlgorithmName() 
	{
		return "SEED";
	}

	/**
	 * val must hold at least 20 bytes; C[i] is the unsigned big-endian value of bytes 4i to 4i+3.
	 */
	public byte[] GfuncAction(byte[] val) 
	{
		BigInteger t1 = new BigInteger(1, Hex.decode(Integer.toHexString(H1)));
		BigInteger t2 = new BigInteger(1, Hex.decode(Integer.toHexString(H2)));
		BigInteger t3 = new BigInteger(1, Hex.decode(Integer.toHexString(H3)));
		BigInteger t4 = new BigInteger(1, Hex.decode(Integer.toHexString(H4)));
		BigInteger t5 = new BigInteger(1, Hex.decode(Integer.toHexString(H5)));
		
		byte[][] c= new byte[5][4];
		
		for(int i=0;i<5;i++)
			for(int j=0;j<4;j++)
		  		c[i][j]=val[4*i+j];
				
		
		BigInteger C[] = {new BigInteger(1, c[0]),
						  new BigInteger(1, c[1]),
				  		  new BigInteger(1, c[2]),
		  				  new BigInteger(1, c[3]),
		  				  new BigInteger(1, c[4])};   //byte[5][4] -> BigInteger[5]
		
		BigInteger X[] = {t1.xor(C[0]),
						  t2.xor(C[1]),
				  		  t3.xor(C[2]),
		  				  t4.xor(C[3]),
		  				  t5.xor(C[4])};
		
		BigInteger Y[][]= new BigInteger[5][4];
		
		// For round i the key words are C at i+4, i+3, i+2 and i+1 mod 5, and the data is X[i],
		// X[i+1]^X[i+3], X[i]^X[i+2]^X[i+3] and X[i]^X[i+1]^X[i+2]^X[i+4]. Example: for i=2 the
		// key is C1, C0, C4, C3.
		for(int i=0;i<5;i++)
		{
			//C_modulo5
			BigInteger b1=C[((i)+4 ) % 5 ];
			BigInteger b2=C[((i)+3 ) % 5 ];
			BigInteger b3=C[((i)+2 ) % 5 ];
			BigInteger b4=C[((i)+1 ) % 5 ];
			
			//X_modulo5
			BigInteger a1= X[ i % 5 ] ;
			BigInteger a2= X[((i)+1 ) % 5 ].xor(X[((i)+3 ) % 5 ]) ;
			BigInteger a3= X[ i % 5 ].xor(X[((i)+2 ) % 5 ]).xor(X[((i)+3 ) % 5 ]) ;
			BigInteger a4= X[i % 5 ].xor(X[((i)+1 ) % 5 ]).xor(X[((i)+2 ) % 5]).xor(X[((i)+4 ) % 5 ]) ;
			
			byte[][] btemp= new byte[4][4];
			byte[][] atemp= new byte[4][4];
			
			//convert BigInteger type to byte[4][4]
			
			btemp[0]=supple(toOriginbyteArray(b1.toByteArray()),4);
			btemp[1]=supple(toOriginbyteArray(b2.toByteArray()),4);
			btemp[2]=supple(toOriginbyteArray(b3.toByteArray()),4);
			btemp[3]=supple(toOriginbyteArray(b4.toByteArray()),4);
			atemp[0]=supple(toOriginbyteArray(a1.toByteArray()),4);
			atemp[1]=supple(toOriginbyteArray(a2.toByteArray()),4);
			atemp[2]=supple(toOriginbyteArray(a3.toByteArray()),4);
			atemp[3]=supple(toOriginbyteArray(a4.toByteArray()),4);
			  
			byte[] B1= new byte[16];  // key  
			byte[] A= new byte[16];  // data

			for(int j=0;j<4;j++)
				for(int k=0;k<4;k++)
				{
					A[4*j+k]=atemp[j][k];
					B1[4*j+k]=btemp[j][k];
				}

			byte[] ytemp = new byte[16];

			// Each round needs its own key, so each round creates and initializes its own engine,
			// with a null IV.
			SEEDEngine seed= new SEEDEngine();
			seed.init(true, B1, null);

			try 
			{
				// If encryption throws, the trace is printed and the round goes on with ytemp as
				// it was left. The caller still receives 20 bytes and no exception.
				seed.processBlock(A, 0, ytemp, 0);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}

			byte[] y1= new byte[4];
			byte[] y2= new byte[4];
			byte[] y3= new byte[4];
			byte[] y4= new byte[4];
			
			y1[0]= ytemp[0];
			y1[1]=ytemp[1];
			y1[2]=ytemp[2];
			y1[3]=ytemp[3];
			
			y2[0]= ytemp[4];
			y2[1]=ytemp[5];
			y2[2]=ytemp[6];
			y2[3]=ytemp[7];
			
			y3[0]= ytemp[8];
			y3[1]=ytemp[9];
			y3[2]=ytemp[10];
			y3[3]=ytemp[11];
			
			y4[0]= ytemp[12];
			y4[1]=ytemp[13];
			y4[2]=ytemp[14];
			y4[3]=ytemp[15];
			
			Y[i][0]=new BigInteger(1, y1);
			Y[i][1]=new BigInteger(1, y2);
			Y[i][2]=new BigInteger(1, y3);
			Y[i][3]=new BigInteger(1, y4);
		}
		
		BigInteger[] Z=new BigInteger[5];
		
		// Z[i] combines Y[i][0], Y[i][1] and Y[i+1][0] with column words from the other rounds
		// (indices mod 5). Example: for i=1, Y[2][1], Y[3][2], Y[4][3] and Y[0][2] are added.
		for(int i=0;i<5;i++)
			Z[i]=Y[i][0].xor(Y[(i+1)%5][1]) .xor( Y[(i+2)%5][2]).xor( Y[(i+3)%5][3] ).xor(Y[(i+4)%5][2] )
			.xor(  Y[i][1] ).xor(Y[(i+1)%5][0]);
		
		byte[][] ztemp={supple(toOriginbyteArray(Z[0].toByteArray()),4),  //convert BigInteger type to byte[4][4]
						supple(toOriginbyteArray(Z[1].toByteArray()),4),
						supple(toOriginbyteArray(Z[2].toByteArray()),4),
						supple(toOriginbyteArray(Z[3].toByteArray()),4),
						supple(toOriginbyteArray(Z[4].toByteArray()),4),
			             };
		
		// Word j of Z lands in bytes 4j to 4j+3.
		byte[] result=new byte[20];  // BigInteger -> byte[20]
		
		for(int j=0;j<5;j++)
			for(int k=0;k<4;k++)
				result[4*j+k]=ztemp[j][k];
		
		return result;
	}

}
