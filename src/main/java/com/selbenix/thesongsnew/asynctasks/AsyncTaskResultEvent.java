/*
 * Carries an integer result; both download tasks post one, using 1 and 0.
 */
package com.selbenix.thesongsnew.asynctasks;

public class AsyncTaskResultEvent {
    private Integer result;

    public AsyncTaskResultEvent(Integer result) {
        this.result = result;
    }

    public Integer getResult() {
        return result;
    }
}
