package com.rennevan.autumn.main;

final class AlarmThread extends Thread{

    AlarmThread(MainMidlet midlet) {}

    public final void run(){
        // Starts the application at the time of the first favourite match
        try{
            // registerAlarm takes an absolute time in milliseconds; a value that is not a number
            // throws, and no alarm is registered.
            javax.microedition.io.PushRegistry.registerAlarm("com.rennevan.autumn.main.MainMidlet", Long.parseLong(AppContext.getInstance().getFavoriteMatches()));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
