/*
 * Wraps javax.crypto AES encryption and decryption. Each call builds a transformation string from
 * the chosen block mode and padding, creates a fresh Cipher and runs it over the whole input in
 * one doFinal. ECB is initialised without an IV; every other mode uses the given iv. Any
 * GeneralSecurityException is logged and rethrown as an unchecked IllegalStateException.
 */
package app.ble.master;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public enum Algorithm {
        AES, AESWrap, ARCFOUR, Blowfish, CCM, DES, DESede, DESedeWrap, ECIES, GCM, RC2, RC4, RC5, RSA
    }

    public enum BlockMode {
        NONE, CBC, CFB, CTR, CTS, ECB, OFB, PCBC;

    }

    public enum Padding {
        NoPadding,
        ISO10126Padding,
        PKCS1Padding,
        PKCS5Padding,
        SSL3Padding
    }

    /**
     * Holds 16 bytes of 0xFF. getFillIv returns this shared array itself rather than a copy, so
     * callers must not modify it.
     */
    private static byte[] fillIv;

    private static Logger getLogger() {
        return LoggerFactory.getLogger(AesCipher.class);
    }

    static {
        fillIv = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF
        };
    }

    /**
     * Uses NoPadding, so with a block mode such as CBC or ECB the input length must be a multiple
     * of 16 bytes. Otherwise doFinal fails and an IllegalStateException is thrown.
     */
    public static byte[] encrypt(byte[] input, byte[] key, byte[] iv, BlockMode bm) {
        return encryptWithPadding(input, key, iv, bm, Padding.NoPadding);
    }

    public static byte[] encryptWithPadding(byte[] input, byte[] key, byte[] iv, BlockMode bm, Padding pm) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, Algorithm.AES.toString());
            // Enum names form the transformation: CBC with PKCS5Padding gives
            // "AES/CBC/PKCS5Padding". The key length (16, 24 or 32 bytes) selects the AES key
            // size.
            Cipher cipher = Cipher.getInstance(String.format("%1$s/%2$s/%3$s", Algorithm.AES, bm, pm));
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, bm == BlockMode.ECB ? null : new IvParameterSpec(iv));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            getLogger().error("Error encrypting AES 128", e);
            throw new IllegalStateException(e);
        }
    }

    public static byte[] getFillIv() {
        return fillIv;
    }

    /**
     * Mirrors encryptWithPadding in DECRYPT_MODE. The mode, padding and iv must match those used
     * to encrypt.
     */
    public static byte[] decryptWithPadding(byte[] input, byte[] key, byte[] iv, BlockMode bm, Padding pm) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, Algorithm.AES.toString());
            Cipher cipher = Cipher.getInstance(String.format("%1$s/%2$s/%3$s", Algorithm.AES, bm, pm));
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, bm == BlockMode.ECB ? null : new IvParameterSpec(iv));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            getLogger().error("Error decrypting AES 128", e);
            throw new IllegalStateException(e);
        }
    }
}
