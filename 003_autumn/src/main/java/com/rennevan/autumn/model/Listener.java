/*
 * Callback interface used by Requests: onRequest receives each ServerRequestThread just before
 * that thread is started, and onResponse receives a String.
 */
package com.rennevan.autumn.model;

import com.rennevan.autumn.net.ServerRequestThread;

public interface Listener {

    public void onResponse(String info);

    public void onRequest(ServerRequestThread thread);
}
