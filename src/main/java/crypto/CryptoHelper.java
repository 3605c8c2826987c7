/*
 * Encrypts and decrypts strings with AES-256-GCM under one key per install. forContext loads that
 * key from private preferences, or generates and stores it on first use. encrypt and decrypt both
 * build their cipher through cipher(), with a 128-bit tag and optional associated data. Decrypting
 * needs the same key and the same associated data that were used to encrypt.
 */
package crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a key made once per install and kept in the app's preferences. A cipher text is
 * Base64 of the 12-byte IV followed by the encrypted bytes.
 */
public class CryptoHelper {

    private static final String PREFS_NAME = "crypto_helper";
    private static final String KEY_NAME = "aes_key";
    private static final int IV_LENGTH = 12;

    private final SecretKey key;

    private CryptoHelper(SecretKey key) {
        this.key = key;
    }

    public static CryptoHelper forContext(Context context) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_NAME, null);
        // Only the first call on an install creates a key; later calls and later instances reuse
        // the stored one, so earlier cipher texts stay readable while the preference is kept.
        if (stored == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            // commit writes synchronously, so the key is on disk before anything encrypted with it
            // is returned.
            prefs.edit().putString(KEY_NAME, stored).commit();
        }
        return new CryptoHelper(new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES"));
    }

    /**
     * associatedData, when not null, is authenticated with the value and must be given again to
     * decrypt.
     */
    public String encrypt(String value, String associatedData) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV on every call, since GCM must not reuse an IV under the same key.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, iv, associatedData);
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // The output is 12 IV bytes, then the plaintext bytes, then a 16-byte tag; for example
        // "abc" gives 12+3+16 = 31 bytes, which is 44 Base64 characters.
        return Base64.encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array(), Base64.NO_WRAP);
    }

    public String decrypt(String value, String associatedData) throws Exception {
        byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
        // The first 12 bytes are the IV. doFinal reads the rest and throws if the tag fails to
        // verify, for example under another key or other associated data.
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(bytes, IV_LENGTH), associatedData);
        return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode, byte[] iv, String associatedData) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, key, new GCMParameterSpec(128, iv));
        if (associatedData != null) {
            cipher.updateAAD(associatedData.getBytes(StandardCharsets.UTF_8));
        }
        return cipher;
    }
}
