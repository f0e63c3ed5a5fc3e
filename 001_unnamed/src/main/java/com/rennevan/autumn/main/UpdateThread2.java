package com.rennevan.autumn.main;

final class UpdateThread2 extends Thread{

    UpdateThread2(MainMidlet midlet) {}

    public final void run(){
        // Only touches the shared application context
        AppContext.getInstance();
    }
}
