/*
 * Encrypts text with RSA under a fixed embedded public key and returns Base64. encryptRsa encrypts
 * one string as a single PKCS#1 v1.5 block. encryptInBlocks cuts longer input into 32-character
 * pieces, encrypts each piece on its own, joins the Base64 results and removes newlines. A piece
 * that fails to encrypt is printed and left out of the output.
 */
package app.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class RsaUtils {

    // 修改自己的公钥。
    public static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC57TJWQJc+vSp+Lq5ctZIhT3tZ" +
            "AWJMsgHLexnPUkix6ci52M9lIKglwthipBlExFs8TN/1eY6Y56oJce+AMlIakVEg" +
            "+UZJ1kHFRDwzJdpG/Lb8hi61fknkhROu6sB3xcG9jUWpWTLRl3KTAd4AGiEgPdDS" +
            "3bdA+oFr6lygvj9SlQIDAQAB";

    public static String encryptRsa(String sendData) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The text becomes bytes in the platform default charset. With PKCS#1 padding these bytes
        // must fit within the key size minus 11, or doFinal throws IllegalBlockSizeException.
        byte[] sendByte = sendData.getBytes();
        byte[] encodeByte = Base64.decode(publicKey, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodeByte);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encodedByte = cipher.doFinal(sendByte);
        String encodeString = Base64.encodeToString(encodedByte, Base64.DEFAULT);

        return encodeString;
    }

    /** 加密块值结果 */
    public static String encryptInBlocks(String value)
    {
        String blockValue = "";
        float total = value.length(); //输入值总长度
        // Example: 70 characters give count 2.1875 and icount 2, so passes 0 and 1 take characters
        // 0–31 and 32–63, and the last pass takes 64–69. For 64 characters count is exactly 2.0,
        // so the last pass adds nothing.
        float count = total / 32;  //几块加密
        int icount = (int) count;
        for(int i = 0; i < icount + 1; i ++)
        {
            if (i == icount)
            {
                if (count > icount)
                {
                    String cutString = value.substring(i * 32, (int) total);
                    try
                    {
                        blockValue = blockValue + encryptRsa(cutString);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                String cutString = value.substring(i * 32, (i + 1) * 32);
                try
                {
                    blockValue = blockValue + encryptRsa(cutString);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Base64 DEFAULT output from encryptRsa carries line breaks, so they are removed here to
        // give one continuous string.
        blockValue = blockValue.replace("\n", "");
        return blockValue;
    }
}
