/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks and formats the
 * 16-byte digest as 32 upper-case hex characters.
 */
package com.torvenix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtil {
    /**
     * The file's MD5 as upper-case hex.
     */
    public static String getFileMD5ToString(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the file; only count bytes are fed in, since the last
            // read may fill only part of the buffer.
            while ((count = in.read(buffer)) != -1) {
                md5.update(buffer, 0, count);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            // %02X pads each byte to two digits: 0x0A becomes 0A, and a negative byte prints as
            // its low eight bits, so -1 becomes FF.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
