package com.evvavik.alqalam.ui.modules.activities.reader;

/**
 * Reports when a background task of the reader starts and when it has finished.
 */
public interface TaskStatusListener {
    void onTaskStarted();

    void onTaskCompleted();
}
