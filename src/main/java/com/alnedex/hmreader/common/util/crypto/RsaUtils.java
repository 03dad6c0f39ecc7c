package com.alnedex.hmreader.common.util.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a public key (X.509, Base64): opens what the server signed with its private key.
 */
public class RsaUtils {

    /**
     * @param data      Base64 of the encrypted bytes
     * @param publicKey Base64 of the X.509 public key
     * @return the decrypted text (UTF-8), or null when it can't be decrypted
     */
    public static String decryptByPublicKey(String data, String publicKey) {
        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
            // RSA decrypts whole blocks of the key's size: a 1024-bit key gives 128-byte blocks,
            // so 256 bytes of input are two blocks.
            int block = ((RSAPublicKey) key).getModulus().bitLength() / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < encrypted.length; offset += block) {
                out.write(cipher.doFinal(encrypted, offset, Math.min(block, encrypted.length - offset)));
            }
            // The blocks' plaintexts are joined before decoding, so a character split across two
            // blocks still decodes.
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            // Any failure (bad Base64, a wrong key or bad padding) gives null without logging.
            return null;
        }
    }
}
