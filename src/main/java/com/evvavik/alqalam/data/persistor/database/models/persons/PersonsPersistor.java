/*
 * Public entry for saving Person lists as one batch through Person.update, whose success flag is
 * dropped.
 */
package com.evvavik.alqalam.data.persistor.database.models.persons;

import java.util.List;

public class PersonsPersistor {

    public static void persist(List<Person> personList) {
        Person.update(personList);
    }
}
