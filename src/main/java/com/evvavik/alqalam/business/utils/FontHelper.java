/*
 * Lists the selectable reading fonts and picks which ones each language code offers. Each Type
 * constant pairs a name shown to the user with a font file path. getDefaultFont maps a language
 * code to one constant. getFontList puts that default first, then adds the extra fonts listed for
 * the same code. A code with no extras gives a list with only its default.
 */
package com.evvavik.alqalam.business.utils;

import java.util.ArrayList;
import java.util.List;

public class FontHelper {
    /**
     * Paths with a folder prefix such as "ar/" or "fa/" sit in a subfolder; the others have no
     * folder part.
     */
    public enum Type {
        /**
         * The fallback default for every language code other than ar, fa, en and fr.
         */
        VOLLKORN("Vollcron", "Vollkorn-Regular.otf"),
        /**
         * The default font for both ar and fa.
         */
        DUBAI("\u0627\u0644\u0627\u0641\u062a\u0631\u0627\u0636\u064a", "ar/Dubai-Regular.ttf"),
        NASKH("\u0627\u0644\u0646\u0633\u062e","UthmanN.otf"),
        TAHOMA("\u062a\u0627\u0647\u0648\u0645\u0627","tahoma.ttf"),
        Droid_Arabic("\u062f\u0631\u0648\u064a\u062f \u0627\u0644\u0639\u0631\u0628\u0649","ar/DroidKufi-Regular.ttf"),
        BIAN("\u0627\u0644\u0628\u064a\u0627\u0646","AraAlBayan.otf"),
        LOTUS("\u0627\u0644\u0644\u0648\u062a\u0633","golden_lotus.ttf"),

        /**
         * The default font for both en and fr.
         */
        LIERATA("Lierata", "literata-regular.otf"),

        GEORGIA("Georgia","en/georgia.ttf"),
        IOWAN_OLD("Iowan Roman","en/iowan-old-style.ttf"),
        PALATINO("Palatino", "en/pala.ttf"),
        ARIAL("Arial","en/arial.ttf"),
        VERDANA("Verdana","en/VerdanaPro-Regular.ttf"),

        FA_LOTUS("\u0644\u0648\u062a\u0633","fa/IRLotus.ttf"),
        FA_MITRA("\u0645\u064a\u062a\u0631\u0627","fa/IRMitra.ttf"),
        FA_NAZLI("\u0646\u0627\u0632\u0644\u064a","fa/IRNazli.ttf"),
        FA_YAKOUT("\u064a\u0627\u0642\u0648\u062a","fa/IRYakout.ttf"),
        FA_ZAR("\u0632\u0631","fa/IRZar.ttf"),
        FA_SANS("\u0633\u0627\u0646\u0633","fa/IRANSansMobile.ttf"),

        BOOK_ANTIQUA("Antiqua", "fr/ANTQUA.ttf"),
        CALIBRI("Calibri","fr/calibril.ttf"),

        /**
         * Offered in the lists for Id, en and fr.
         */
        SAN_FRANCISCO("San Francisco", "sf-ui-display-medium.otf"),


        /**
         * RU_MYRIAD and TR_MYRIAD point to the same MyriadPro-Regular.otf file under different
         * display names, so each language shows its own label.
         */
        RU_MYRIAD("\u0420\u0438\u0430\u0434 \u043b\u0438\u043d\u0438\u044f","MyriadPro-Regular.otf"),
        WARNOCK("\u0414\u0440\u0443\u0433\u0430\u044f \u043b\u0438\u043d\u0438\u044f","ru/WarnockPro-Regular.otf"),

        TR_MYRIAD("Riad hatt\u0131","MyriadPro-Regular.otf"),
        ARNO("Arno hatt\u0131","tr/ArnoPro-Regular.otf"),
        TR_TIMES("Times hatt\u0131","tr/TTimesb.ttf"),

        KALPURUSH("\u09b2\u09be\u0987\u09a8","bn/Kalpurush.ttf"),
        SUTONNY("SutonnyMJ","bn/SutonnyOMJ.ttf"),

        ASHI("Al Ashi", "ku/AL-ASHI.TTF"),
        ALI("Ali K Sahifa","ku/Ali-K-Sahifa-akurd.net.TTF"),

        /**
         * The file name contains a space, so the path must be used exactly as written.
         */
        MADING("Mading","nk/Mading Brush.otf"),

        CALIFORNIA_FB("California FB","de/CALIFB_0.TTF"),
        CALIFORNIA_FR("California FR","de/CALIFR_0.TTF"),

        HINDI("Kundli Hindi Normal", "hi/Hinn.ttf"),

        BOOKMAN("Bookman Old Style","lg/BOOKOS_0.TTF"),

        INDULEKHA("Indulekha Normal","ml/ML_TT_Indulekha_Normal.TTF"),

        CENTAUR("Centaur","pt/CENTAUR_0.TTF"),

        BAAMINI("Baamini Plain","ta/baamini.ttf"),

        GAUTAMI("Gautami","te/gautami_0.ttf"),
        GAUTAMI_BOLD("Gautami Bold","te/gautamib_0.ttf"),

        CORDIA("Cordia New","th/cordia_0.ttf");

        private String fileName;
        private String displayName;

        /**
         * The display name comes first and the file path second.
         */
        Type(String displayName, String fileName) {
            this.displayName = displayName;
            this.fileName = fileName;
        }

        /**
         * Returns the file path as given to the constructor, including any subfolder prefix.
         */
        public String getFileName() {
            return fileName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public static Type getDefaultFont(String currentSelectedLanguage) {
        // Switching on a String throws NullPointerException for a null code. The match is
        // case-sensitive.
        switch (currentSelectedLanguage){
            case "ar":
            case "fa": return  Type.DUBAI;
            case "en":
            case "fr":
                return Type.LIERATA;
            // Any unlisted code, including "Id", gets VOLLKORN as its default.
            default: return Type.VOLLKORN;
        }
    }

    public static List<Type> getFontList(String currentSelectedLanguage) {
        List<Type> list = new ArrayList<>();
        // The default is always first, so index 0 of the list is the language's default font.
        list.add(getDefaultFont(currentSelectedLanguage));

        // Example: "az" gives [VOLLKORN, PALATINO], "fa" gives DUBAI followed by the six FA_
        // fonts, and an unlisted code such as "xx" gives only [VOLLKORN].
        switch (currentSelectedLanguage){
            // This case only matches "Id" with a capital I; "id" adds nothing and keeps just
            // VOLLKORN.
            case "Id":
                list.add(Type.SAN_FRANCISCO);
                break;
            case "ar":
                list.add(Type.Droid_Arabic);
                list.add(Type.TAHOMA);
                list.add(Type.NASKH);
                list.add(Type.BIAN);
                list.add(Type.LOTUS);
                break;
            case "en":
                list.add(Type.GEORGIA);
                list.add(Type.IOWAN_OLD);
                list.add(Type.PALATINO);
                list.add(Type.ARIAL);
                list.add(Type.VERDANA);
                list.add(Type.SAN_FRANCISCO);
                break;
            case "fa":
                list.add(Type.FA_LOTUS);
                list.add(Type.FA_MITRA);
                list.add(Type.FA_NAZLI);
                list.add(Type.FA_SANS);
                list.add(Type.FA_YAKOUT);
                list.add(Type.FA_ZAR);
                break;

            case "fr":
                list.add(Type.BOOK_ANTIQUA);
                list.add(Type.CALIBRI);
                list.add(Type.SAN_FRANCISCO);
                break;
            // az and es both add PALATINO, which en also offers.
            case "az":
                list.add(Type.PALATINO);
                break;
            case "es":
                list.add(Type.PALATINO);
                break;
            case "tr":

                list.add(Type.TR_MYRIAD);
                list.add(Type.ARNO);
                list.add(Type.TR_TIMES);

                break;
            case "ru":
                list.add(Type.RU_MYRIAD);
                list.add(Type.WARNOCK);
                break;
            case "bn":
                list.add(Type.KALPURUSH);
                list.add(Type.SUTONNY);
                break;
            case "ku":
                list.add(Type.ASHI);
                list.add(Type.ALI);
                break;
            case "nk":
                list.add(Type.MADING);
                break;
            case "de":
                list.add(Type.CALIFORNIA_FB);
                list.add(Type.CALIFORNIA_FR);
                break;
            case "hi":
                list.add(Type.HINDI);
                break;
            case "lg":
                list.add(Type.BOOKMAN);
                break;
            case "ml":
                list.add(Type.INDULEKHA);
                break;
            case "pt":
                list.add(Type.CENTAUR);
                break;
            case "ta":
                list.add(Type.BAAMINI);
                break;
            case "te":
                list.add(Type.GAUTAMI);
                list.add(Type.GAUTAMI_BOLD);
                break;
            case "th":
                list.add(Type.CORDIA);
                break;
        }
        return list;
    }
}
