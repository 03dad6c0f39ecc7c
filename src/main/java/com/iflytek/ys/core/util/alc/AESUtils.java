package com.iflytek.ys.core.util.alc;

import com.iflytek.ys.core.util.alc.base64.Base64Utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密工具类
 * 
 * @see Base64Utils
 */
public class AESUtils {

  private static final String AES = "AES";
  // 指定填充方式
  private static final String ECB_PKCS7_PADDING = "AES/ECB/PKCS7Padding";
  private static final String CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";

  /**
   * AES 加密
   * 
   * @param datas
   * @param keyStr
   *          base64编码的AES密钥
   * @return 加密结果
   */
  public static byte[] encryptECBPKCS7(byte[] datas, String keyStr) throws Exception {
    // The Base64-decoded key must be 16, 24 or 32 bytes for AES, or cipher init throws.
    byte[] keyValue = Base64Utils.decode(keyStr);
    return encryptECBPKCS7(datas, keyValue);
  }

  /**
   * AES解密
   * 
   * @param datas
   * @param keyStr
   *          base64编码的AES密钥
   * @return
   */
  public static byte[] decryptECBPKCS7(byte[] datas, String keyStr) throws Exception {
    byte[] keyValue = Base64Utils.decode(keyStr);
    return decryptECBPKCS7(datas, keyValue);
  }

  /**
   * AES 加密
   * 
   * @param datas
   * @param keyStr
   *          base64编码的AES密钥
   * @return 加密结果
   */
  public static byte[] encryptCBCPKCS5(byte[] datas, String keyStr) throws Exception {
    byte[] keyValue = Base64Utils.decode(keyStr);
    return encryptCBCPKCS5(datas, keyValue);
  }

  /**
   * AES解密
   * 
   * @param datas
   * @param keyStr
   *          base64编码的AES密钥
   * @return
   */
  public static byte[] decryptCBCPKCS5(byte[] datas, String keyStr) throws Exception {
    byte[] keyValue = Base64Utils.decode(keyStr);
    return decryptCBCPKCS5(datas, keyValue);
  }

  /**
   * AES 加密 采用AES/CBC/PKCS5Padding
   * 
   * @param datas
   * @param keyValue
   *          二进制AES密钥
   * @return 加密结果
   */
  public static byte[] encryptCBCPKCS5(byte[] datas, byte[] keyValue) throws Exception {
    return doCipherCBCPKCS5(datas, keyValue, Cipher.ENCRYPT_MODE);
  }

  /**
   * AES 解密 采用AES/CBC/PKCS5Padding
   * 
   * @param datas
   * @param keyValue
   * @return
   */
  public static byte[] decryptCBCPKCS5(byte[] datas, byte[] keyValue) throws Exception {
    return doCipherCBCPKCS5(datas, keyValue, Cipher.DECRYPT_MODE);
  }

  /**
   * AES 加密/解密 采用AES/CBC/PKCS5Padding，IV为全零
   * 
   * @param datas
   * @param keyValue
   * @param mode
   *          Cipher 模式
   * @return
   * @throws Exception
   */
  private static byte[] doCipherCBCPKCS5(byte[] datas, byte[] keyValue, int mode) throws Exception {
    SecretKey secretKey = new SecretKeySpec(keyValue, AES);
    Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
    // The IV is one block of zero bytes (16 for AES) on every call, so data decrypts only with
    // this same method and key.
    IvParameterSpec ivSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
    cipher.init(mode, secretKey, ivSpec);
    return cipher.doFinal(datas);
  }

  /**
   * AES 加密
   * 
   * @param datas
   *          待加密数据
   * @param keyValue
   *          二进制AES密钥
   * @return 加密结果
   */
  public static byte[] encryptECBPKCS7(byte[] datas, byte[] keyValue) throws Exception {
    return doCipherECBPKCS7(datas, keyValue, Cipher.ENCRYPT_MODE);
  }

  /**
   * AES 解密
   * 
   * @param datas
   * @param keyValue
   * @return
   */
  public static byte[] decryptECBPKCS7(byte[] datas, byte[] keyValue) throws Exception {
    return doCipherECBPKCS7(datas, keyValue, Cipher.DECRYPT_MODE);
  }

  /**
   * AES 加密/解密 采用AES/ECB/PKCS7Padding
   * 
   * @param datas
   * @param keyValue
   * @param mode
   *          Cipher 模式
   * @return
   */
  private static byte[] doCipherECBPKCS7(byte[] datas, byte[] keyValue, int mode) throws Exception {
    Key k = new SecretKeySpec(keyValue, AES);
    // The "BC" provider is named explicitly, and getInstance throws if it is not registered. For
    // 16-byte AES blocks, PKCS7 and PKCS5 padding produce the same bytes.
    Cipher c = Cipher.getInstance(ECB_PKCS7_PADDING, "BC");
    c.init(mode, k);
    return c.doFinal(datas);
  }

  /**
   * 产生base64编码的256bit密钥
   * 
   * @param keyStr
   *          产生密钥的字符串
   * @return
   * @throws Exception
   */
  public static String generateKeyOf256Bit(String keyStr) throws Exception {
    // Null or empty input is rejected before any bytes are derived.
    if (null == keyStr || keyStr.length() < 1) {
      throw new IllegalArgumentException("generate key error!");
    }
    // The key is always 32 bytes. UTF-8 bytes are copied from the start, cut after 32, and
    // zero-filled below that. Example: "abc" gives 3 bytes followed by 29 zeros, and a 40-byte
    // string keeps only its first 32.
    byte[] key = new byte[32];
    byte[] tmp = keyStr.getBytes("UTF-8");
    int size = tmp.length < key.length ? tmp.length : key.length;
    for (int i = 0; i < size; i++) {
      key[i] = tmp[i];
    }
    // Base64 of 32 bytes, so the result can be passed straight to the String overloads as a
    // 256-bit key.
    return Base64Utils.encode(key);
  }

}
