package com.artifex.mupdfdemo.converter;

/**
 * Converts between characters and the bare hex of their code points ("FEFB", no "0x"), as the
 * ligature table writes them.
 */
public class StringConverter {

    /**
     * "0644" gives "ل". The hex may be in either case.
     */
    public static String convertHexToString(String hex) {
        return new String(Character.toChars(Integer.parseInt(hex.trim(), 16)));
    }

    /**
     * "ل" gives "0644": four upper-case hex digits (more above U+FFFF) per code point.
     */
    public static String convertStringToHex(String text) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            hex.append(String.format("%04X", codePoint));
            i += Character.charCount(codePoint);
        }
        return hex.toString();
    }
}
