package com.evvavik.alqalam.data.persistor.database;

/**
 * Common parent of the tables that the web API also fills (Content, Category, CategoryLanguage,
 * News). It maps no column of its own.
 */
public abstract class BaseTable {
}
