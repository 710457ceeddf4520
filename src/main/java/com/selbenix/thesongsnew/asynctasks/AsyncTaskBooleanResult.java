/*
 * Carries a Boolean outcome; AsyncTaskCheckDonation posts one on the bus when its checks end.
 */
package com.selbenix.thesongsnew.asynctasks;

public class AsyncTaskBooleanResult {
    private Boolean result;

    public AsyncTaskBooleanResult(Boolean result) {
        this.result = result;
    }

    public Boolean getResult() {
        return result;
    }
}
