/*
 * Holds one Otto Bus, shared by every caller of getInstance.
 */
package com.selbenix.thesongsnew.asynctasks;

import com.squareup.otto.Bus;

public class AsyncTaskBus {

    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

}
