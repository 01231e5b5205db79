/*
 * Public entry points for per-language person data. They forward to PersonLanguage's static
 * helpers and fix the role numbers used for the author and translator lists.
 */
package com.evvavik.alqalam.data.persistor.database.models.persons;

import java.util.List;

public class PersonLanguagePersistor {

    /**
     * The batch result is discarded, so callers cannot tell whether saving failed.
     */
    public static void persist(List<PersonLanguage> personLanguageList) {
        PersonLanguage.update(personLanguageList);
    }

    public static PersonLanguage getPersonLanguage(int personId, String selectedLanguage) {
        return PersonLanguage.getPersonLanguage(personId, selectedLanguage);
    }

    /**
     * Reduces the lookup to a name, giving an empty string when no person is found or the query
     * fails.
     */
    public static String getPersonLanguageName(int bookId, int wantedPersonRule, String selectedLanguage) {
        PersonLanguage personLanguage = PersonLanguage.getPersonLanguageByBookId(bookId, wantedPersonRule, selectedLanguage);
        return personLanguage == null ? "" : personLanguage.getName();
    }

    // person rule 1: author
    public static List<PersonLanguage> getAllAuthors(String selectedLanguage) {
        return PersonLanguage.getAllPersons(selectedLanguage, 1);
    }

    // person rule 2: translator
    public static List<PersonLanguage> getAllTranslators(String selectedLanguage) {
        return PersonLanguage.getAllPersons(selectedLanguage, 2);
    }
}
