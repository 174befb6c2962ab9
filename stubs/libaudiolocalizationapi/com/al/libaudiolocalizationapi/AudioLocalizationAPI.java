// Stand-in for com.al.libaudiolocalizationapi.AudioLocalizationAPI (native audio matcher): no matching is done here;
// decrypt does the real AES/CBC work.
package com.al.libaudiolocalizationapi;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AudioLocalizationAPI {
    private static String appDataPath;

    public static void setAppDataPath(String path) {
        appDataPath = path;
    }

    /** The fingerprint format is the native library's own, so no rate is read: result is left as it is. */
    public static void getSamplingRate(String fingerprintPath, SamplingRateResult result) {
    }

    /** Without the native matcher nothing is ever matched: result is left as the caller reset it and 0 is returned. */
    public static int sync(String fingerprintPath, String recordingPath, long startTime, long recordTime, long strictness,
            AudioLocalizationResult result) {
        return 0;
    }

    /** Decrypts inPath (AES/CBC/PKCS5Padding, key and IV as ISO-8859-1 bytes) into outPath; on failure no outPath is left. */
    public static void decrypt(String inPath, String outPath, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.ISO_8859_1), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.ISO_8859_1)));
            try (InputStream in = new FileInputStream(inPath); OutputStream out = new FileOutputStream(outPath)) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) != -1) {
                    byte[] plain = cipher.update(buf, 0, n);
                    if (plain != null) out.write(plain);
                }
                out.write(cipher.doFinal());
            }
        } catch (Exception e) {
            Log.e("AudioLocalizationAPI", "decrypt failed: " + e);
            new File(outPath).delete();
        }
    }
}
