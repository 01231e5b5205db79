/*
 * Removes HTML markup from a text and wraps each match of the search word in a red font tag. When
 * the result is longer than 100 characters, it cuts out a window of up to 100 characters on each
 * side of the first match.
 */
package com.evvavik.alqalam.business.search;

import android.text.Html;
import android.text.SpannableString;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextReformat {

    public static CharSequence getSubStringColored(String searchWord, String total) {
        int searchFrom = 100;

        String text = String.valueOf(Html.fromHtml(total));
        // start is found in the plain text before any font tags are added, and is -1 when there is
        // no match; the window then runs from 0 to 99.
        int start = text.indexOf(searchWord);

        if (searchWord != null && !searchWord.equals("")) {
            // The search word is compiled as a regular expression, so characters such as '.' or
            // '(' work as regex syntax.
            Pattern pattern = Pattern.compile(searchWord);
            Matcher matcher = pattern.matcher(text);

            while (matcher.find()) {
                try {
                    text = (matcher.replaceAll("<font color='red'>" + matcher.group(0) + "</font>"));
                } catch (IllegalStateException ex) {
                    Log.d("Error : ", ex.getMessage());
                }
            }
        }
        SpannableString spannText = new SpannableString(text);
        CharSequence subSeq = spannText;
        // Long texts are cut to a window around the first match
        if (spannText.length() > searchFrom) {
            // Example: for a text of 500 characters with start 250, the window is 150 to 350. Near
            // the end, the upper bound is cut to the length minus one.
            subSeq = spannText.subSequence((start - searchFrom) >= 0 ? (start - searchFrom) : 0,
                    ((start + searchFrom) > text.length()) ? (text.length() - 1) : (start + searchFrom));
        }

        return subSeq;
    }
}
