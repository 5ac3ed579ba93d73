/*
 * Builds upper-case initials, one per whitespace-separated word: " ann  lee " gives AL; an empty
 * or blank name throws.
 */
package com.rensano.android.customerApp.common.recyclerview;

public class StringUtils {

    public static String getGravatarString(String name) {
        StringBuilder initials = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            initials.append(Character.toUpperCase(word.charAt(0)));
        }
        return initials.toString();
    }
}
