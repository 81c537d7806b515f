/*
 * Encrypts and decrypts with AES through the BouncyCastle provider named "BC", using a 16-byte key
 * derived from the track, station and app name that also serves as the CBC initialisation vector.
 * The constructor turns the IV on, which also selects AES/CBC/PKCS5Padding, so instances built
 * here always run padded CBC. encrypt and decrypt from BaseCrypto go through transform, which
 * builds and finishes a fresh Cipher on every call, so each call is one complete message.
 * openInputStream instead wraps the file in a CipherInputStream and decrypts it as one stream.
 * Failures are printed and come back as a 0 result or a null stream, not as exceptions.
 */
package com.samsung.radio.service.crypto;

import com.samsung.radio.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption/decryption using BouncyCastle provider
 */
public class AesCrypto extends BaseCrypto
{
    private static final String TAG = AesCrypto.class.getSimpleName();
    // 16-byte key, also used as the IV
    private final byte[] key;

    /**
     * Decides whether an IV is passed to the cipher, and through setUseIv whether the padded CBC
     * transformation is set.
     */
    private boolean useIv = false;

    /**
     * Construct with user-provided name
     *
     * @param key
     */
    public AesCrypto(String key)
    {
        // BaseCrypto.expandKey keeps the first 16 bytes of the string and pads shorter strings
        // with index values, giving a 128-bit key.
        this.key = expandKey(key.getBytes());
        setUseIv(true);
    }

    /**
     * Construct with user-provided name
     *
     * @param stationId
     * @param trackId
     */
    public AesCrypto(String stationId, String trackId, String appName)
    {
        // The key material is the track id, then the station id, then the app name.
        this(trackId + stationId + appName);
    }

    /*
     * Adds one AES block to the input size.
     *
     * @see com.samsung.radio.service.crypto.Crypto#getOutputSize(int)
     */
    @Override
    public int getOutputSize(int size)
    {
        // PKCS5 padding adds 1 to 16 bytes, so size plus 16 covers every case; 100 input bytes
        // encrypt to 112 and 112 bytes encrypt to 128, both within the bound.
        size = size + 16;

        return size;
    }

    /**
     * Backing cipher method
     *
     * @param srcBuf
     *            - Source input buffer
     * @param srcOffset
     *            - Offset into source buffer
     * @param desBuf
     *            - Destination output buffer
     * @param size
     *            - Size to be transformed
     * @param mode
     *            - Cipher mode
     *
     * @return number of bytes written, or 0 on failure
     */
    @Override
    public int transform(byte[] srcBuf, int srcOffset, byte[] desBuf, int size, int mode)
    {
        SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
        int result = 0;

        try
        {
            // A new Cipher is created and initialised on every call, so no chaining state carries
            // over from one call to the next.
            Cipher cipher = Cipher.getInstance(transformation, "BC");

            if (useIv)
            {
                cipher.init(mode, aesKey, new IvParameterSpec(key));
            }
            else
            {
                cipher.init(mode, aesKey);
            }

            // Output is written from desBuf[0] whatever srcOffset is. When encrypting, desBuf must
            // hold getOutputSize(size) bytes, otherwise a ShortBufferException is caught and the
            // result stays 0.
            result = cipher.doFinal(srcBuf, srcOffset, size, desBuf, 0);
        }
        catch (NoSuchAlgorithmException ex)
        {
            ex.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
        }
        catch (ShortBufferException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchProviderException e)
        {
            e.printStackTrace();
        }
        catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public void setUseIv(boolean isUse)
    {
        useIv = isUse;

        // Passing false leaves the transformation unchanged; only true selects padded CBC.
        if (useIv)
        {
            setTransformation("AES/CBC/PKCS5Padding");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.samsung.radio.service.crypto.Crypto#openInputStream(java. lang.String)
     */
    @Override
    public InputStream openInputStream(String path)
    {
        Cipher cipher = null;

        SecretKeySpec aesKey = new SecretKeySpec(key, "AES");

        try
        {
            // Setup exceptions are only printed, so execution goes on to open the file whatever
            // happens here.
            cipher = Cipher.getInstance(transformation, "BC");

            if (useIv)
            {
                cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(key));
            }
            else
            {
                cipher.init(Cipher.DECRYPT_MODE, aesKey);
            }

        }
        catch (NoSuchAlgorithmException ex)
        {
            ex.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchProviderException e)
        {
            e.printStackTrace();
        }
        catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }

        FileInputStream in = null;

        try
        {
            in = new FileInputStream(path);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        CipherInputStream cipherIn = null;

        // A missing file gives null instead of a stream, after both a stack trace and an error
        // log.
        if (null == in)
        {
            Logger.error(TAG, "getInputStream", "Input stream is null!!");
        }
        else
        {
            cipherIn = new CipherInputStream(in, cipher);
        }

        return cipherIn;
    }

    @Override
    public CryptoFactory.Algorithm getAlgorithm()
    {
        // AesNoPaddingCrypto reports the same value, so this value does not tell the two AES
        // classes apart.
        return CryptoFactory.Algorithm.AES;
    }
}
