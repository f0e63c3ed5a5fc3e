package com.rennevan.autumn.storage;

import com.rennevan.autumn.network.RequestThread;

/**
 * A screen that takes a server reply: register gets the request thread before it starts,
 * onResponse the reply text.
 */
public interface MessageListener
{
    public void register(RequestThread thread);
    public void onResponse(String data);
}
