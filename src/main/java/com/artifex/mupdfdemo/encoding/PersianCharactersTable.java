package com.artifex.mupdfdemo.encoding;

import android.content.Context;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The Persian and Arabic letters that search treats as one, with their presentation forms. A
 * query letter becomes a character class of every way a PDF may write it: ی matches ي, ی, ى and
 * the positional forms of the three (FEF1-FEF4, FBFC-FBFF, FEEF-FEF0, ...). It is a singleton,
 * created once by init.
 */
public class PersianCharactersTable {

    /**
     * A regex class of the marks that may stand between letters without changing the word:
     * harakat, Quranic marks and tatweel.
     */
    public static final String IGNORABLE_CHARACTERS = "[\\x{0610}-\\x{061A}\\x{0640}\\x{064B}-\\x{065F}\\x{0670}\\x{06D6}-\\x{06ED}]";

    private static final Pattern IGNORABLE_PATTERN = Pattern.compile(IGNORABLE_CHARACTERS);

    /**
     * Each string is one group of letters (or digits) that match each other.
     */
    private static final String[] LETTER_GROUPS = {
            "\u0627\u0623\u0625\u0622\u0671", // alef: ا أ إ آ ٱ
            "\u064A\u06CC\u0649",             // yeh: ي ی ى
            "\u0643\u06A9",                   // kaf: ك ک
            "\u0647\u0629\u06C0",             // heh: ه ة ۀ
            "\u0648\u0624",                   // waw: و ؤ
            "0\u0660\u06F0", "1\u0661\u06F1", "2\u0662\u06F2", "3\u0663\u06F3", "4\u0664\u06F4",
            "5\u0665\u06F5", "6\u0666\u06F6", "7\u0667\u06F7", "8\u0668\u06F8", "9\u0669\u06F9",
    };

    /**
     * The presentation-form blocks; those of their characters that stand for one letter are its
     * forms. Those that stand for several are ligatures (DFALigatureTable).
     */
    private static final char[][] PRESENTATION_FORM_RANGES = {{'\uFB50', '\uFDFF'}, {'\uFE70', '\uFEFF'}};

    private static PersianCharactersTable table;

    //key: letter -> the letters of its group (itself alone when it has none)
    private HashMap<Character, String> letterVariants;
    //key: letter -> the presentation forms of that very letter
    private HashMap<Character, String> presentationForms;

    public static void init(Context ctx) {
        if (table == null) {
            table = new PersianCharactersTable();
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static PersianCharactersTable instance() {
        return table;
    }

    private PersianCharactersTable() {
        letterVariants = new HashMap<>();
        for (String group : LETTER_GROUPS) {
            for (char letter : group.toCharArray()) {
                letterVariants.put(letter, group);
            }
        }

        HashMap<Character, StringBuilder> forms = new HashMap<>();
        for (char[] range : PRESENTATION_FORM_RANGES) {
            for (char form = range[0]; form <= range[1]; form++) {
                String letter = Normalizer.normalize(String.valueOf(form), Normalizer.Form.NFKC);
                if (letter.length() == 1 && letter.charAt(0) != form) {
                    if (!forms.containsKey(letter.charAt(0))) {
                        forms.put(letter.charAt(0), new StringBuilder());
                    }
                    forms.get(letter.charAt(0)).append(form);
                }
            }
        }

        presentationForms = new HashMap<>();
        for (Character letter : forms.keySet()) {
            presentationForms.put(letter, forms.get(letter).toString());
        }
    }

    /**
     * The letters that match ch, ch among them: "ك" gives "كک", "b" gives "b".
     */
    public String getLetterVariants(char ch) {
        String group = letterVariants.get(ch);
        return group != null ? group : String.valueOf(ch);
    }

    public boolean isIgnorable(char ch) {
        return IGNORABLE_PATTERN.matcher(String.valueOf(ch)).matches();
    }

    /**
     * A regex matching ch as any of its variant letters in any presentation form: "ك" gives a
     * class of ك, ک and FED9-FEDC, FB8E-FB91; a character with neither gives its escape alone.
     */
    public String getCharacterPattern(char ch) {
        String variants = getLetterVariants(ch);
        StringBuilder characters = new StringBuilder();
        for (char variant : variants.toCharArray()) {
            characters.append(variant);
            String forms = presentationForms.get(variant);
            if (forms != null) {
                characters.append(forms);
            }
        }

        if (characters.length() == 1) {
            return escape(ch);
        }

        StringBuilder pattern = new StringBuilder("[");
        for (char character : characters.toString().toCharArray()) {
            pattern.append(escape(character));
        }
        return pattern.append("]").toString();
    }

    private static String escape(char ch) {
        return String.format("\\x{%04X}", (int) ch);
    }
}
