/*
 * Implements a position-dependent XOR: byte n of a file is XORed with byte n mod 32 of a 32-byte
 * key built from the device id, track, station and app name. Encryption and decryption keep
 * separate running positions that start at zero and only grow, so an instance must handle a file
 * from its first byte and in order. AdvancedXorInputStream decrypts as it reads and moves the
 * decrypt position forward on skip, which keeps the key aligned with the file offset.
 */
package com.samsung.radio.service.crypto;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AdvancedXorCrypto extends BaseCrypto
{
    private static final String TAG = AdvancedXorCrypto.class.getSimpleName();
    private byte[] key = null;

    /**
     * encrypt uses readPos, while decrypt and advance use writePos; neither is ever reset.
     */
    private int readPos = 0;
    private int writePos = 0;

    public AdvancedXorCrypto(String name)
    {
        key = expandKey(name.getBytes());
    }

    public AdvancedXorCrypto(String stationId, String trackId, String appName)
    {
        // Only the first 32 bytes of the combined string reach the key, because expandKey ignores
        // the rest.
        this(MusicRadioApp.getUniqueId() + trackId + stationId + appName);
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.radio.service.crypto.BaseCrypto#expandKey(byte[])
     */
    @Override
    public byte[] expandKey(byte[] input)
    {
        // Copies up to 32 input bytes and fills any remaining slot with its own index, so a
        // 20-byte input gives slots 20 to 31 the values 20 to 31.
        byte bigKey[] = new byte[32];

        for (int i = 0; i < 32; i++)
        {
            if (i < input.length)
            {
                bigKey[i] = input[i];
            }
            else
            {
                bigKey[i] = (byte) i;
            }
        }

        return bigKey;
    }

    /* (non-Javadoc)
     * @see com.samsung.radio.service.crypto.BaseCrypto#openInputStream(java.lang.String)
     */
    @Override
    public InputStream openInputStream(String path)
    {
        // Returns null when the file cannot be opened, after printing the stack trace.
        AdvancedXorInputStream in = null;

        try
        {
            in = new AdvancedXorInputStream(path, this);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        return in;
    }

    public static class AdvancedXorInputStream extends FileInputStream
    {
        private AdvancedXorCrypto crypto = null;

        AdvancedXorInputStream(String path, AdvancedXorCrypto crypto)
                throws FileNotFoundException
        {
            super(path);

            this.crypto = crypto;
        }

        @Override
        public int read(byte[] buffer, int offset, int byteCount) throws IOException
        {
            // At end of file count is -1 and the buffer is left as it was.
            int count = super.read(buffer, offset, byteCount);

            Logger.info(TAG, "read", "offset - " + offset + ", byteCount - " + byteCount);

            if (count > 0)
            {
                // decrypt always works from index 0, so the bytes are copied out from the caller's
                // offset, decrypted, and copied back.
                byte[] plain = new byte[count];
                System.arraycopy(buffer, offset, plain, 0, count);
                crypto.decrypt(plain, plain, count);
                System.arraycopy(plain, 0, buffer, offset, count);
            }

            return count;
        }

        @Override
        public long skip(long byteCount) throws IOException
        {
            long count = super.skip(byteCount);
            // Moves the decrypt position by the number of bytes actually skipped, so the next read
            // uses the key bytes for its true file offset; after skipping 35 bytes from the start,
            // the next byte uses key[3].
            crypto.advance(count);
            Logger.info(TAG, "skip", "bytes count - " + count);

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
            // srcOffset shifts only the source index, and output always starts at destBuf[0].
            destBuf[i] = xorByte(srcBuf[srcOffset + i], readPos++);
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
            destBuf[i] = xorByte(srcBuf[i], writePos++);
        }

        return bytesRead;
    }

    protected void advance(long count)
    {
        writePos += count;
    }

    public byte xorByte(byte inputByte, int index)
    {
        // An int position past Integer.MAX_VALUE becomes negative and gives a negative remainder;
        // such a position is clamped to key[0] and an error is logged.
        int pos = index % 32;

        if (pos < 0)
        {
            pos = 0;
            Logger.error(TAG, "xor", "index is under 0");
        }

        byte cryptByte = (byte) (inputByte ^ key[pos]);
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
        return CryptoFactory.Algorithm.ADVANCED_XOR;
    }
}
