/*
 * Keeps one RSA key pair in the Android keystore under the alias "key" and uses it to wrap a
 * random AES key, which then encrypts and decrypts app strings. initKeyStore must run first: it
 * loads the keystore, creates the pair if absent, and through loadPrivateKey and initAesKey builds
 * the static AES ciphers. The wrapped AES key is kept in AppSettings as text produced by
 * encryptRsa and read back through decryptRsa. Failures are logged and the methods return their
 * input unchanged instead of throwing, including AES calls made before the ciphers exist.
 */
package com.taltalia.eye.publico.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;

import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class CryptoUtil {
    /**
     * Loaded "AndroidKeyStore" instance, null until initKeyStore succeeds; on API 28 and up the
     * RSA methods return their input unchanged while it is null.
     */
    private static KeyStore keyStore = null;
    /**
     * Set once in the static block; it decides whether RSA calls look the key up in keyStore on
     * each call (28 and up) or use the cached privateKeyEntry (below 28).
     */
    private static boolean isApi28OrAbove = false;
    /**
     * Entry for alias "key", cached by loadPrivateKey only below API 28.
     */
    private static KeyStore.PrivateKeyEntry privateKeyEntry = null;
    /**
     * Stateful ciphers shared by every caller, which is why encryptAes and decryptAes are
     * synchronized.
     */
    private static Cipher encryptCipher;
    private static Cipher backupEncryptCipher;
    private static Cipher decryptCipher;

    static {
        isApi28OrAbove = Build.VERSION.SDK_INT >= 28;
    }

    /**
     * Generates a pair only when the alias is missing, so repeated calls keep the existing key and
     * data already wrapped with it stays readable. It needs keyStore loaded; with keyStore null,
     * containsAlias throws and the error is only logged.
     */
    private static void createKeyPair(String keyName) {
        if (!"".equals(keyName)) {
            try {
                if (!keyStore.containsAlias(keyName)) {
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    // The certificate stays valid for 99 years from the moment of creation.
                    end.add(Calendar.YEAR, 99);
                    KeyPairGeneratorSpec spec = null;
                    if (Build.VERSION.SDK_INT >= 18) {
                        spec = new KeyPairGeneratorSpec.Builder(App.getInstance())
                                .setAlias(keyName)
                                .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                                .setSerialNumber(BigInteger.ONE)
                                .setStartDate(start.getTime())
                                .setEndDate(end.getTime())
                                .build();
                    }

                    // The generated pair is stored by the keystore under the spec's alias, so the
                    // return value of generateKeyPair is not kept.
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    // Below API 18 spec stays null and the generator is used without
                    // initialization.
                    if (Build.VERSION.SDK_INT >= 18) {
                        generator.initialize(spec);
                    }
                    generator.generateKeyPair();
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * Order matters: the keystore must be loaded before createKeyPair, and the pair must exist
     * before loadPrivateKey reads it and initAesKey wraps the AES key with it.
     */
    public static void initKeyStore(Context context) {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        // Below API 18 the key pair and AES setup are skipped entirely, so the AES ciphers stay
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            createKeyPair("key");
            loadPrivateKey(context,"key");
        }
    }

    /**
     * Reverses encryptRsa by Base64-decoding, decrypting with the private key and reading the
     * UTF-8 text. Empty input, a missing key or any failure returns the input unchanged, so a
     * caller cannot tell a failed decryption from plain text.
     */
    public static String decryptRsa(String inputString) {
        if (TextUtils.isEmpty(inputString)) {
            return inputString;
        }

        if (!isApi28OrAbove && privateKeyEntry==null) {
            return inputString;
        }

        if (isApi28OrAbove && keyStore==null) {
            return inputString;
        }

        String str = inputString;
        try {
            Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            if (isApi28OrAbove) {
                // On API 28 and up the private key is fetched by alias on each call, with no
                // password.
                output.init(Cipher.DECRYPT_MODE, keyStore.getKey("key", null));
            }
            else
            {
                output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
            }
            // RSA with PKCS1 padding handles a single block, so the input must come from one
            // encryptRsa call on short text; a 16-byte AES key in Base64 is 24 characters and
            // fits.
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(Base64Codec.decode(inputString)), output);
            // The decrypted length is not known ahead, so bytes are gathered in a list and then
            // copied into an array.
            ArrayList<Byte> bytes = new ArrayList<>();
            int nextByte;

            while ((nextByte = cipherInputStream.read()) != -1) {
                bytes.add((byte)nextByte);
            }
            byte[] decryptedBytes = new byte[bytes.size()];
            for(int i = 0; i < decryptedBytes.length; i++) {
                decryptedBytes[i] = bytes.get(i).byteValue();
            }
            // If anything above throws, str keeps inputString and that is returned.
            str = new String(decryptedBytes, 0, decryptedBytes.length, "utf-8");
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return str;
    }

    /**
     * UTF-8 bytes go through AES and come back as hex. Null or empty input gives "", and any
     * failure returns src unchanged.
     */
    public static synchronized String encryptAes(String src) throws NullPointerException {
        if (TextUtils.isEmpty(src)) return "";
        try {
            byte[] inputBytes = src.getBytes("utf-8");
            byte[] encryptedBytes = encryptCipher.doFinal(inputBytes);
            // With PKCS7 padding, "hello" (5 bytes) becomes one 16-byte block, that is 32 hex
            // characters; exactly 16 bytes gain a full padding block and give 64. The output
            // length is therefore always a multiple of 32, which decryptAes checks.
            return HexUtils.bytesToHex(encryptedBytes);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return src;
    }


    /**
     * Encrypts the UTF-8 text with the public key from the alias's certificate and returns Base64;
     * empty input, a missing key or a failure returns the input unchanged.
     */
    public static String encryptRsa(String inputString) {
        if (TextUtils.isEmpty(inputString)) {
            return inputString;
        }

        if (!isApi28OrAbove && privateKeyEntry==null) {
            return inputString;
        }

        if (isApi28OrAbove && keyStore==null) {
            return inputString;
        }

        byte[] bt = null;
        try {
            Cipher outputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            if (isApi28OrAbove) {
                outputCipher.init(Cipher.ENCRYPT_MODE, keyStore.getCertificate("key").getPublicKey());
            }
            else
            {
                outputCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, outputCipher);
            cipherOutputStream.write(inputString.getBytes("UTF-8"));
            // close() runs the cipher's final step; without it the RSA output would never reach
            // outputStream.
            cipherOutputStream.close();

            bt = outputStream.toByteArray();
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return inputString;
        }

        // Base64 lets the result be stored as text in AppSettings.
        return Base64Codec.encode(bt);
    }

    public static synchronized String decryptAes(String src) throws NullPointerException {
        if (TextUtils.isEmpty(src)) return "";
        // Rejects text that cannot be encryptAes output: a length of 48 gives 48 % 32 = 16 and is
        // returned unchanged, while 32 or 64 go on to decryption.
        if (src.length() % 32 != 0) {
            Logger.info("string size error : " + src.length());
            return src;
        }
        try {
            byte[] sourceBytes = HexUtils.hexToBytes(src);
            byte[] decryptedBytes = decryptCipher.doFinal(sourceBytes);
            return new String(decryptedBytes, "utf-8");
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return src;
    }

    /**
     * Caches the private key entry below API 28, then builds the AES ciphers; if reading the entry
     * throws, initAesKey is skipped and the ciphers stay null.
     */
    private static void loadPrivateKey(Context context,String KeyName){
        try {
            if (Build.VERSION.SDK_INT < 28) {
                // getEntry returns null for a missing alias, which leaves the RSA methods
                // returning their input on older devices.
                privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KeyName, null);
            }
            initAesKey(context);
        }catch (Exception e){
            Logger.error(e.getMessage());
        }
    }

    // The AES key is generated once, stored RSA-encrypted with the keystore key, and decrypted here to build the ciphers.
    private static void initAesKey(Context context){
        byte[] keyBytes;
        // A stored "0" or empty value counts as no key, so a new 16-byte key is generated and
        // saved wrapped with RSA.
        if (AppSettings.getInstance(context).getAesKey().equals("0") || TextUtils.isEmpty(AppSettings.getInstance().getAesKey())) {
            byte[] aesKey = generateAesKey();
            AppSettings.getInstance(context).setAesKey(encryptRsa(Base64Codec.encode(aesKey)));
        }
        // The key is always read back from settings, so a fresh key and an existing one follow the
        // same path. Both RSA methods return their input on failure, so a value saved as plain
        // Base64 still decodes to the same key bytes.
        keyBytes = Base64Codec.decode(decryptRsa(AppSettings.getInstance(App.getInstance()).getAesKey()));
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

        try {
            // All three ciphers share the same keySpec.
            encryptCipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec);

            backupEncryptCipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            backupEncryptCipher.init(Cipher.ENCRYPT_MODE, keySpec);

            decryptCipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, keySpec);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @SuppressLint("DeletedProvider")
    private static byte[] generateAesKey(){
        SecureRandom random;
        byte[] encoded = null;
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            // The SHA1PRNG source depends on API level: the default provider at 28 and up and
            // below 17, Sha1PrngProvider from 24 to 27, and the "Crypto" provider from 17 to 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                random = SecureRandom.getInstance("SHA1PRNG");
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                random = SecureRandom.getInstance("SHA1PRNG", new Sha1PrngProvider());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                random = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            } else {
                random = SecureRandom.getInstance("SHA1PRNG");
            }
            // 128 bits is 16 bytes, which is 24 characters once Base64-encoded.
            kgen.init(128, random);
            SecretKey key = kgen.generateKey();

            encoded = key.getEncoded();
        }catch (Exception e){
            Logger.error(e.getMessage());
        }
        return encoded;
    }

    // Registers the legacy Harmony SHA1PRNG implementation under the "Crypto" provider name.
    public static class Sha1PrngProvider extends Provider {
        public Sha1PrngProvider() {
            // Java's provider lookup instantiates the class named in the put below when SHA1PRNG
            // is requested from this provider, so that class must be present at runtime.
            super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
            put("SecureRandom.SHA1PRNG", "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }
}
