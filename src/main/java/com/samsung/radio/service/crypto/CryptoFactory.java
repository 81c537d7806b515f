/*
 * Maps stored numeric algorithm codes to the Algorithm enum and builds the matching Crypto for a
 * track. createCrypto fills in a default app name, then chooses an implementation by algorithm.
 * For AES it picks padded or unpadded CBC depending on the playback buffer factory and the country
 * code, and INVALID gives null.
 */
package com.samsung.radio.service.crypto;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.service.playback.buffer.PlaybackBufferFactory;
import com.samsung.radio.util.Logger;

public class CryptoFactory
{
    private static final String TAG = CryptoFactory.class.getSimpleName();

    /**
     * Each constant carries the integer code returned by getType, and getAlgorithm turns a code
     * back into a constant.
     */
    public enum Algorithm
    {
        INVALID(-1),
        AES(1),
        XOR(2),
        ADVANCED_XOR(3)

        ;
        private final int mType;

        Algorithm(int type)
        {
            mType = type;
        }

        public int getType()
        {
            return mType;
        }

        public static Algorithm getAlgorithm(int algorithm)
        {
            Algorithm type;

            switch (algorithm)
            {
                case 1:
                    type = Algorithm.AES;
                    break;
                case 2:
                    type = Algorithm.XOR;
                    break;
                case 3:
                    type = Algorithm.ADVANCED_XOR;
                    break;
                default:
                    // Any code other than 1, 2 or 3 becomes INVALID, including -1 and 0, so
                    // unknown values never throw.
                    type = Algorithm.INVALID;
                    break;
            }

            return type;
        }
    }

    public static Crypto createCrypto(Algorithm algorithm, String stationId, String trackId,
            String appName)
    {
        Crypto crypto = null;

        if (appName == null)
        {
            // Without this default, string concatenation in the constructors would put the text
            // "null" into the key.
            appName = "MusicRadio";
        }

        switch (algorithm)
        {
            case AES:
                final String countryCode = MusicRadioFeature.getInstance().getCountryCode();
                // Unpadded AES when the playback buffer factory asks for it or the country is CN
                if (PlaybackBufferFactory.isPreviousPlayUnsupported() || countryCode.equalsIgnoreCase("CN"))
                {
                    crypto = new AesNoPaddingCrypto(stationId, trackId, appName);
                }
                else
                {
                    crypto = new AesCrypto(stationId, trackId, appName);
                }
                break;
            case XOR:
                crypto = new SimpleXorCrypto(stationId, trackId, appName);
                break;
            case ADVANCED_XOR:
                crypto = new AdvancedXorCrypto(stationId, trackId, appName);
                break;
            default:
                // INVALID ends up here and null is returned, so callers receive no cipher.
                Logger.info(TAG, "createCrypto", "algorithm is not defined.");
                break;
        }

        return crypto;
    }
}
