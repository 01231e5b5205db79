package com.artifex.mupdfdemo.database;

/**
 * Base of the rows the viewer keeps in its database.
 */
public abstract class BaseModel {
    protected long id;

    /**
     * The row id, 0 for a model not yet stored.
     */
    public long getId() {
        return id;
    }
}
