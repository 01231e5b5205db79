/*
 * Holds language codes and treats only English, French and Russian as left-to-right. Any other
 * code, including null, counts as right-to-left.
 */
package my.smart.reader.logic;

public class Locale {
    public static final String persianLocale = "fa";
    public static final String arabicLocale = "ar";
    public static final String englishLocale = "en";
    public static final String frenchLocale = "fr";
    public static final String russianLocale = "ru";

    public static boolean isLTR(String currentLanguage){
        return   englishLocale.equals(currentLanguage) || frenchLocale.equals(currentLanguage) || russianLocale.equals(currentLanguage);
    }
}
