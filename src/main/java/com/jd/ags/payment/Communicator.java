/*
 * Two string callbacks, one passing data and one reporting a selected action.
 */
package com.jd.ags.payment;

public interface Communicator {

    public void respond(String data);
    public void actionSelected(String action);
}
