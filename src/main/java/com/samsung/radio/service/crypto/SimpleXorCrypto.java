/*
 * XORs every byte with one fixed key byte, taken from index 10 of the 16-byte key expanded from
 * the track, station and app name. Since the same byte is used at every position, encryption and
 * decryption are the same operation and need no position state. The input stream can therefore
 * decode any read in place, and skipping needs no adjustment.
 */
package com.samsung.radio.service.crypto;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SimpleXorCrypto extends BaseCrypto
{

    private byte[] key = null;

    public SimpleXorCrypto(String name)
    {
        // Uses BaseCrypto's 16-byte expansion, but only key[10] is read afterwards, so a name
        // shorter than 11 bytes leaves the key byte at the pad value 10.
        key = expandKey(name.getBytes());
    }

    public SimpleXorCrypto(String stationId, String trackId, String appName)
    {
        this(trackId + stationId + appName);
    }

    /* (non-Javadoc)
     * @see com.samsung.radio.service.crypto.BaseCrypto#openInputStream(java.lang.String)
     */
    @Override
    public InputStream openInputStream(String path)
    {
        SimpleXorInputStream in = null;

        try
        {
            in = new SimpleXorInputStream(path, this);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        return in;
    }

    public static class SimpleXorInputStream extends FileInputStream
    {
        private SimpleXorCrypto crypto = null;

        SimpleXorInputStream(String path, SimpleXorCrypto crypto)
                throws FileNotFoundException
        {
            super(path);

            this.crypto = crypto;
        }

        @Override
        public int read(byte[] buffer, int offset, int byteCount) throws IOException
        {
            int count = super.read(buffer, offset, byteCount);
            // At end of file count is -1, so the loop runs zero times; otherwise only the bytes
            // just read, from offset up to offset + count, are transformed.
            for (int i = offset; i < offset + count; i++)
            {
                buffer[i] = crypto.xorByte(buffer[i]);
            }

            return count;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.radio.service.crypto.Crypto#encrypt(byte[], int, byte[], int)
     */
    @Override
    public int encrypt(byte[] srcBuf, int srcOffset, byte[] destBuf, int size)
    {
        for (int i = 0; i < size; i++)
        {

            // Output starts at destBuf[0] whatever srcOffset is.
            destBuf[i] = xorByte(srcBuf[srcOffset + i]);
        }
        return size;
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.radio.service.crypto.BaseCrypto#decrypt(byte[], byte[], int)
     */
    @Override
    public int decrypt(byte[] srcBuf, byte[] destBuf, int bytesRead)
    {
        // Read through all of the bytes
        for (int i = 0; i < bytesRead; i++)
        {
            destBuf[i] = xorByte(srcBuf[i]);

        }

        return bytesRead;
    }

    public byte xorByte(byte inputByte)
    {
        // XOR with the same byte twice gives back the input, since 0x41 ^ k ^ k equals 0x41, which
        // is why one method serves both directions.
        byte cryptByte = (byte) (inputByte ^ key[10]);
        return cryptByte;
    }

    @Override
    protected int transform(byte[] srcBuf, int srcOffset, byte[] desBuf, int length, int mode)
    {
        // Not used; the XOR is applied directly in encrypt and decrypt.

        return 0;
    }

    @Override
    public void setTransformation(String transform)
    {
        // No-op
    }

    @Override
    public CryptoFactory.Algorithm getAlgorithm()
    {
        return CryptoFactory.Algorithm.XOR;
    }
}
