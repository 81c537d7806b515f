/*
 * Sets the contract every cache cipher follows: encrypt a buffer, open a file as a decrypting
 * stream, report output and streaming buffer sizes, and name the CryptoFactory.Algorithm the
 * instance implements.
 */
package com.samsung.radio.service.crypto;

import java.io.InputStream;

/**
 * Interface for cryptography
 */
public interface Crypto
{
    /**
     * Encrypts the given source buffer into the destination buffer and returns the number of
     * bytes written.
     *
     * @param srcBuf
     *            - Source input buffer
     * @param srcOffset
     *            - Offset into source buffer
     * @param desBuf
     *            - Destination output buffer
     * @param size
     *            - Size to be encrypted
     */
    public int encrypt(byte[] srcBuf, int srcOffset, byte[] desBuf, int size);

    /**
     * Returns an input stream that transparently decrypts a file stored encrypted at the given
     * path.
     *
     * @param path
     */
    public InputStream openInputStream(String path);

    /**
     * Predicts the output size to be given the input size
     *
     * @param inputSize
     */
    public int getOutputSize(int inputSize);

    /**
     * Returns the buffer size to be used for streaming data
     */
    public int getBufferSize();

    /**
     * Names the scheme an instance implements; BaseCrypto's default returns null.
     */
    public CryptoFactory.Algorithm getAlgorithm();
}
