/*
 * Callback contract with two hooks: one takes a request thread, the other a string.
 */
package com.rennevan.autumn.api;

import com.rennevan.autumn.net.RequestThread;

public interface Listener
{
    public void onEvent(RequestThread _req);
    public void onMessage(String _data);
}
