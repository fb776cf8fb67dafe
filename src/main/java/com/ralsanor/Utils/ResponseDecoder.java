package com.ralsanor.Utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's payload encoding, used by the app and by the server alike: text is encrypted with
 * AES/CBC/PKCS5Padding under the app's fixed key and IV, and the cipher bytes travel as Base64.
 * encode/encrypt turn plain text into that form; decode/decodeResponse/decodeXml/decrypt undo it.
 * A failure (for example text that is not Base64 or not a whole number of cipher blocks) is thrown
 * as a RuntimeException; every caller catches it.
 */
public class ResponseDecoder {

    private static final byte[] KEY = "R4ls@n0rAepsK3y!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "Aeps!v1nit#2019X".getBytes(StandardCharsets.UTF_8);

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    public String encode(String plain) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String encrypt(String plain) {
        return encode(plain);
    }

    public static String decode(String encoded) {
        try {
            byte[] in = Base64.getMimeDecoder().decode(encoded.trim());
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String decodeResponse(String encoded) {
        return decode(encoded);
    }

    public String decodeXml(String encoded) {
        return decode(encoded);
    }

    public String decrypt(String encoded) {
        return decode(encoded);
    }
}
