/*
 * Stateless checks and formatters. The three validators match precompiled patterns,
 * isValiadPassword scans characters, and toStringSize scales by 1024. The date helpers share
 * UTC_PATTERN and read it either in the device zone or, through utcFormat, in UTC. Every date call
 * builds a new SimpleDateFormat, so no formatter instance is ever shared between threads.
 */
package com.jd.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Input checks, sizes and the "yyyy-MM-dd HH:mm:ss" UTC time strings the server keeps.
 */
public class StringUtil
{
    private static final String UTC_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * \w covers ASCII letters, digits and underscore, and the last label needs at least two
     * letters, so text ending in @ or with no dot after the @ fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    // an optional "+" and 7 to 15 digits, as PhoneUtil.getPhoneNumber gives them
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d{7,15}$");

    // letters, digits and the printable ASCII symbols; no spaces
    private static final Pattern PASSWORD_CHARS = Pattern.compile("^[\\x21-\\x7E]+$");

    private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

    public static boolean isEmail(String str)
    {
        return str != null && EMAIL.matcher(str).matches();
    }

    public static boolean isPhoneNumber(String str)
    {
        return str != null && PHONE.matcher(str).matches();
    }

    public static boolean isPassword(String str)
    {
        return str != null && PASSWORD_CHARS.matcher(str).matches();
    }

    /**
     * A password must hold at least one letter and at least one digit.
     */
    public static boolean isValiadPassword(String str)
    {
        // Only ASCII letters and digits are counted; symbols are allowed but ignored, and length
        // is not checked. "password1" passes, while "password" and "12345678" fail; a null str
        // throws NullPointerException.
        boolean letter = false;
        boolean digit = false;
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
            {
                letter = true;
            }
            else if (c >= '0' && c <= '9')
            {
                digit = true;
            }
        }
        return letter && digit;
    }

    /**
     * E.g. 512 gives "512 B", 1536 gives "1.5 KB".
     */
    public static String toStringSize(long size)
    {
        double value = size;
        int unit = 0;
        // Stops at TB, so 2^50 bytes gives "1024 TB"; negative sizes skip the loop and stay in B.
        while (value >= 1024 && unit < SIZE_UNITS.length - 1)
        {
            value /= 1024;
            unit++;
        }
        String number = String.format(Locale.US, "%.2f", value);
        // Strips trailing zeros and a bare dot: 1536 bytes gives "1.50" and then "1.5", and 1024
        // gives "1.00" and then "1". Rounding comes first, so 1048575 gives "1024.00" and so "1024
        // KB".
        number = number.replaceAll("\\.?0+$", "");
        return number + " " + SIZE_UNITS[unit];
    }

    public static String date2Str(long time, String pattern)
    {
        // Uses the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    public static String localDate2Str(long time)
    {
        // Same layout as the UTC strings but in the device zone: in a UTC+8 zone time 0 shows
        // 08:00:00 here, while localDate2utc shows 00:00:00.
        return date2Str(time, UTC_PATTERN);
    }

    public static String localDate2utc(long time)
    {
        return utcFormat().format(new Date(time));
    }

    /**
     * The UTC string shown in the device's date and time format; a string that does not parse is
     * returned as it is.
     */
    public static String utc2LocalDate(Context context, String utcStr)
    {
        try
        {
            // A null or malformed utcStr throws inside the try, so the catch returns it unchanged,
            // which is null for null.
            Date date = utcFormat().parse(utcStr);
            return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
                    + android.text.format.DateFormat.getTimeFormat(context).format(date);
        }
        catch (Exception e)
        {
            return utcStr;
        }
    }

    /**
     * True when the UTC string names the same second as the local time in milliseconds.
     */
    public static boolean utcIsLocalsDate(String utcStr, long time)
    {
        try
        {
            // Both sides are cut to whole seconds because the string holds no milliseconds: the
            // string for second 1 matches every time from 1000 to 1999.
            return utcFormat().parse(utcStr).getTime() / 1000 == time / 1000;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private static SimpleDateFormat utcFormat()
    {
        SimpleDateFormat format = new SimpleDateFormat(UTC_PATTERN, Locale.US);
        // Set per instance, so other SimpleDateFormat objects keep the device zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
