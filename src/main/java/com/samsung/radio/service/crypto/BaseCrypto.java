/*
 * Shared base for the ciphers. It stores the transformation name, derives a 16-byte key from any
 * bytes, and routes encrypt and decrypt through the abstract transform with the matching Cipher
 * mode. By default the output size equals the input size, the streaming buffer is 128 KiB, and
 * both the input stream and the algorithm are null, leaving subclasses to override what they
 * support.
 */
package com.samsung.radio.service.crypto;

import java.io.InputStream;

import javax.crypto.Cipher;

public abstract class BaseCrypto implements Crypto
{
    private static final String TAG = AesCrypto.class.getSimpleName();

    /**
     * The AES classes read this when creating a Cipher; it stays null until setTransformation is
     * called.
     */
    protected String transformation;

    /**
     * backing cipher method
     */
    protected abstract int transform(byte[] srcBuf, int srcOffset, byte[] desBuf, int size, int mode);

    public byte[] expandKey(byte[] aesKey)
    {
        // Copies up to 16 input bytes and fills the rest with each slot's index, so a 3-byte input
        // gives those bytes followed by 3, 4, up to 15; longer input is cut at 16.
        byte bigKey[] = new byte[16];

        for (int i = 0; i < 16; i++)
        {
            if (i < aesKey.length)
            {
                bigKey[i] = aesKey[i];
            }
            else
            {
                bigKey[i] = (byte) i;
            }
        }
        return bigKey;
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.radio.service.crypto.Crypto#getOutputSize(int)
     */
    @Override
    public int getOutputSize(int size)
    {
        return size;
    }

    /* (non-Javadoc)
     * @see com.samsung.radio.service.crypto.Crypto#getBufferSize()
     */
    @Override
    public int getBufferSize()
    {
        // 128 times 1024 is 131,072 bytes.
        return 1024 * 128;
    }

    public void setTransformation(String transformation)
    {
        this.transformation = transformation;
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.radio.service.crypto.Crypto#openInputStream(java.lang.String)
     */
    @Override
    public InputStream openInputStream(String path)
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.radio.service.crypto.Crypto#encrypt(byte[], int, byte[], int)
     */
    @Override
    public int encrypt(byte[] srcBuf, int srcOffset, byte[] desBuf, int size)
    {
        return transform(srcBuf, srcOffset, desBuf, size, Cipher.ENCRYPT_MODE);
    }

    /**
     * Decrypts size bytes of the source buffer into the destination buffer.
     */
    public int decrypt(byte[] srcBuf, byte[] desBuf, int size)
    {
        // Decryption always starts at srcBuf[0]; unlike encrypt, it takes no source offset.
        return transform(srcBuf, 0, desBuf, size, Cipher.DECRYPT_MODE);
    }

    @Override
    public CryptoFactory.Algorithm getAlgorithm()
    {
        return null;
    }
}
