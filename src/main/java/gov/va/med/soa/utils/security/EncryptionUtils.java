package gov.va.med.soa.utils.security;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts credentials so that only their encrypted form is written to the logs.
 */
public final class EncryptionUtils
{
    private static final byte[] _KEY = "caip-credential-mask-key".getBytes();

    private EncryptionUtils()
    {
    }

    /**
     * Encrypts a text with triple DES under the key held in this class.
     * @param clearText the text to encrypt
     * @return String -- the encrypted text, Base64 encoded
     */
    public static String encrypt3DES(String clearText) throws Exception
    {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(_KEY, "DESede"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(clearText.getBytes("UTF-8")));
    }
}
