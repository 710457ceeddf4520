/*
 * Carries an integer progress value; AsyncTaskDownloadNotes posts the current song number in one.
 */
package com.selbenix.thesongsnew.asynctasks;

public class AsyncTaskProgressEvent {
    private Integer progress;

    public AsyncTaskProgressEvent(Integer progress) {
        this.progress = progress;
    }

    public Integer getProgress() {
        return progress;
    }
}
