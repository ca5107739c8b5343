/*
 * Tells whether a string is an optional leading plus sign followed by one or more digits,
 * returning false for null or blank input.
 */
package com.bravano.vvportal.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneValidator {

    private static final String REGEX_PHONE = "^\\+{0,1}[0-9]\\d*";

    public static boolean isPhoneNumber(String str) {
        return matchesRegex(REGEX_PHONE,str);
    }

    private static boolean matchesRegex(String regex, String str) {
        boolean value = false;

        if (str == null || str.trim().equals(""))
            value = false;
        else {
            // matches() tests the whole untrimmed string, so " 123" returns false.
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(str);
            value = m.matches();
        }

        return value;
    }

}
