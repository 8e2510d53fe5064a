/*
 * Helpers for converting between bytes and Base64 text, and for AES in CBC mode with PKCS5
 * padding, where the same byte array serves as both key and IV. Because the IV must be 16 bytes,
 * only a 16-byte key gets through cipher setup. Both AES methods print the exception and return
 * null when setup or the cipher fails, for example on a wrong key length or bad padding during
 * decryption.
 */
package app.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtils {

    public static String encodeBase64(byte[] data) {
        // With DEFAULT, Base64 output contains line breaks, so the returned text can hold
        // newlines. The bytes become a String through the platform default charset.
        byte[] bytes = Base64.encode(data, Base64.DEFAULT);
        return new String(bytes);
    }

    public static byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static byte[] decryptAes(byte[] sendData, byte[] keyBy) {
        byte[] encryption = null;
        try {
            //秘钥
            SecretKeySpec key = new SecretKeySpec(keyBy, "AES");
            //向量
            IvParameterSpec iv = new IvParameterSpec(keyBy);
            //参数（1、加密算法，2、加密库）
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            //解密模式，按照秘钥和向量解密
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            encryption = cipher.doFinal(sendData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryption;
    }

    public static byte[] encryptAes(byte[] sendData, byte[] keyBy) {
        byte[] encryption = null;
        try {
            //秘钥
            SecretKeySpec key = new SecretKeySpec(keyBy, "AES");
            //向量
            IvParameterSpec iv = new IvParameterSpec(keyBy);
            //参数（1、加密算法，2、加密库）
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            //加密模式，按照秘钥和向量加密
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            encryption = cipher.doFinal(sendData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryption;
    }
}
