/*
 * Derives a user name and password from bytes sent by the car. The constructor XORs the first 16
 * bytes with a fixed mask and passes them, with the stored key, through AES/ECB/PKCS5Padding
 * decryption. It then splits the UTF-8 text on "::::::", and the getters return the two parts.
 */
package cz.sellania.mibcm.internal.module.protocol;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Key {
    // placeholder: 64 bytes of encrypted credentials
    private byte[] defaultKey = new byte[64];
    // placeholder: 16-byte mask applied to the data from the car
    private byte[] xorMask = new byte[16];
    private byte[] aesKey = null;
    private String user;
    private String password;

    public Key(byte[] dataFromCar) throws Exception {
        aesKey = defaultKey;
        byte[] dataFromCarDecode = new byte[16];
        // Only the first 16 bytes are used, so dataFromCar must hold at least 16, and anything
        // beyond that is ignored.
        for (int i = 0; i < 16; i++) {
            dataFromCarDecode[i] = (byte) (xorMask[i] ^ dataFromCar[i]);
        }
        String carAnswer = new String(decrypt(dataFromCarDecode, aesKey), "utf-8");
        // If the separator is missing, tmp has one element and reading tmp[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] tmp = carAnswer.split("::::::");
        user = tmp[0];
        password = tmp[1];
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted)
            throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }
}
