/*
 * Encrypts and decrypts strings with DES using a key derived from a string, and converts between
 * text and space-separated hex. encryption and decryption both build their Cipher from
 * generateKey. encryption returns Base64 text through Base64Utils, and decryption decodes Base64
 * with android.util.Base64 before decrypting. hexStr2Bytes and str2HexStr are standalone helpers
 * that share only the mChars digit table.
 */
package com.iflytek.lab.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil{

    private static final String DES_ALGORITHM = "DES";

    public static final String DES_KEY = "YOUR_DES_KEY";

    /**
     * Hex digits indexed by a 4-bit value; str2HexStr looks up each nibble here.
     */
    private static final char mChars[] = "0123456789ABCDEF".toCharArray();

    private final static String TAG = "DESUtil";
    /**
     * DES加密
     */
    public static String encryption(String content, String key) throws Exception {
        Cipher cipher = null;
        try {
            // A bare "DES" transformation leaves the mode and padding to the provider's default.
            cipher = Cipher.getInstance(DES_ALGORITHM); // 创建密码器
            /** ENCRYPT_MODE 加密模式 DECRYPT_MODE ： 解密模式 */
            cipher.init(Cipher.ENCRYPT_MODE, generateKey(key));
        } catch (Throwable t) {
            Logging.e(TAG, "encryption error",t);
        }
        try {
            // Plain-text bytes come from the platform default charset, and the cipher output is
            // returned as Base64 text.
            byte[] result = cipher.doFinal(content.getBytes()); // 加密
            content = Base64Utils.encode(result);
        } catch (IllegalBlockSizeException e) {
            throw new Exception("IllegalBlockSizeException", e);
        } catch (BadPaddingException e) {
            throw new Exception("BadPaddingException", e);
        }
        return content;
    }

    /**
     * Reverses encryption: it decodes the Base64 input, decrypts it with a key from the same key
     * string, and reads the plaintext bytes as UTF-8. Setup failures are rethrown wrapped with the
     * exception type's name.
     */
    public static String decryption(String cryptData,String key) throws Exception {

        Cipher cipher = null;

        try {
            cipher = Cipher.getInstance(DES_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE,generateKey(key));
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("NoSuchAlgorithmException", e);
        } catch (NoSuchPaddingException e) {
            throw new Exception("NoSuchPaddingException", e);
        } catch (InvalidKeyException e) {
            throw new Exception("InvalidKeyException",e);
        }

        try {
            byte[] result = cipher.doFinal(Base64.decode(cryptData, Base64.DEFAULT));
            return new String(result,"utf-8");
        } catch (Exception e) {
            // Every failure here, including a bad Base64 input or a wrong key, is rethrown under
            // this same message, with the real cause attached.
            throw new Exception("IllegalBlockSizeException",e);
        }
    }

    /**
     * Spaces are removed and input is upper-cased before parsing: "0a 1f" becomes "0A1F" and
     * yields two bytes, 0x0A and 0x1F. An odd trailing character is ignored, and a non-hex pair
     * throws NumberFormatException.
     */
    public static byte[] hexStr2Bytes(String src) {
        String hex = src.trim().replace(" ", "").toUpperCase(Locale.US);
        int len = hex.length() / 2;

        byte[] bytes = new byte[len];
        int value = 0, i = 0;

        int start; // 两位一组，表示一个字节,
        while (i < len) {
            start = i * 2;

            // Parses the two characters as one hex value in the range 0 to 255, which the cast
            // stores as a signed byte.
            value = Integer.decode("0x" + hex.substring(start, start + 1) + hex.substring(start + 1, start + 2));
            value &= 0xFF;

            bytes[i] = (byte) value;
            i++;
        }

        return bytes;
    }

    /**
     * 生成密钥
     * @param keyStr 密钥字符串
     * @return 加密密钥key
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     */
    private static SecretKey generateKey(String keyStr) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(DES_ALGORITHM);
        // DESKeySpec uses the first 8 bytes of the key string's bytes, and a key shorter than 8
        // bytes raises InvalidKeyException.
        DESKeySpec deskeySpec = new DESKeySpec(keyStr.getBytes());
        factory.generateSecret(deskeySpec);
        return factory.generateSecret(deskeySpec);
    }

    public static String str2HexStr(String str){
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two hex digits followed by a space, and the final trim removes the
        // last space: "AB" gives "41 42". Masking with 0x0f0 keeps negative bytes in the range 0
        // to 15.
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(mChars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(mChars[bit]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }

}
