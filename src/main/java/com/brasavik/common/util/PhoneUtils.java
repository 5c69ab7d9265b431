/*
 * Checks phone numbers and email addresses against fixed patterns; isMobileNumber is another name
 * for isValidPhone, and null input gives false.
 */
package com.brasavik.common.util;

import java.util.regex.Pattern;

public class PhoneUtils {
    /**
     * Matches 11 digits: a 1, then 3 to 9, then nine more, so a second digit of 0, 1 or 2 fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * 11位手机号
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isMobileNumber(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isEmailAddress(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
