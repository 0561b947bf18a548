/*
 * Static helpers that share one hex encoder: the two hash methods feed MessageDigest output to
 * toHex, and randomPassword draws from the letter and digit tables with SecureRandom. No state is
 * kept between calls, because each call makes its own digest or random source.
 */
package com.jd.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Hex digests (MD5 of strings, SHA-512 of files) and random passwords.
 */
public class EncryptUtil
{
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static final String LETTERS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";

    private static final String DIGITS = "23456789";

    private static final int RANDOM_PASSWORD_LENGTH = 8;

    public static String getStringMD5(String str)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Every Java platform must support MD5 and UTF-8, so the catches only turn checked
            // exceptions into unchecked ones; a null str throws NullPointerException. The result
            // is always 32 hex characters.
            return toHex(md.digest(str.getBytes("UTF-8")));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The file's SHA-512 as 128 hex characters, read in blocks so large files fit in memory.
     */
    public static String getLargeFileSha512String(File file) throws IOException, NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        // Opened before the try, so a missing file throws FileNotFoundException with nothing left
        // to close.
        InputStream in = new FileInputStream(file);
        try
        {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                // Only the bytes actually read are hashed, so a short last block adds nothing
                // stray; an empty file still gives a full-length digest.
                md.update(buffer, 0, read);
            }
        }
        finally
        {
            in.close();
        }
        return toHex(md.digest());
    }

    /**
     * Eight letters and digits, without look-alikes such as 0/O or 1/l.
     */
    public static String randomPassword()
    {
        SecureRandom random = new SecureRandom();
        char[] pwd = new char[RANDOM_PASSWORD_LENGTH];
        for (int i = 0; i < pwd.length; i++)
        {
            pwd[i] = LETTERS.charAt(random.nextInt(LETTERS.length()));
        }
        // one place takes a digit, so StringUtil.isValiadPassword accepts it
        pwd[random.nextInt(pwd.length)] = DIGITS.charAt(random.nextInt(DIGITS.length()));
        return new String(pwd);
    }

    private static String toHex(byte[] bytes)
    {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking after the shift drops the sign bits of negative bytes: 0xA7 is -89, -89 >> 4
            // is -6, and -6 & 0x0f is 10, which gives 'a'; the low nibble 7 gives '7', so the pair
            // is "a7".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
