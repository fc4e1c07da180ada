/*
 * Encrypts or decrypts a whole file with AES, using the bytes of a password string as the raw key.
 * Both public methods pass a cipher mode to one shared transform, which reads the input file into
 * memory, runs a single doFinal and writes the result to the output file. Any crypto or I/O
 * failure is reported as false rather than thrown.
 */
package isoft.matrix.gallery.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesFileCipher {

    private static boolean transform(int type, String password, File inputFile, File outputFile) {
        try {
            // AES needs a 16, 24 or 32 byte key, so a 16-character ASCII password gives a 128-bit
            // key. A 10-character one makes init throw InvalidKeyException, and the call returns
            // false.
            SecretKeySpec skeySpec = new SecretKeySpec(password.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(type, skeySpec);

            FileInputStream inputStream = new FileInputStream(inputFile);
            // The whole file is held in one array sized from its length, and doFinal below
            // processes it in one pass.
            byte[] inputBytes = new byte[(int) inputFile.length()];
            inputStream.read(inputBytes);

            byte[] outputBytes = cipher.doFinal(inputBytes);

            FileOutputStream outputStream = new FileOutputStream(outputFile);
            outputStream.write(outputBytes);

            inputStream.close();
            outputStream.close();

        } catch (IOException | InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException ex) {
            return false;
        }
        return true;
    }

    public static boolean encrypt(String key, File inputFile, File outputFile) {
        return transform(Cipher.ENCRYPT_MODE, key, inputFile, outputFile);
    }

    public static boolean decrypt(String key, File inputFile, File outputFile) {
        return transform(Cipher.DECRYPT_MODE, key, inputFile, outputFile);
    }
}
