package com.rennevan.autumn.main;

/**
 * Class: RegistryThread.
 *
 */
final class RegistryThread extends Thread {

    /**
     * Class constructor.
     */
    RegistryThread(MainMidlet midletRef) {
    }

    /**
     * Schedules the calendar alarm in the background.
     */
    public final void run() {

        AppController.getInstance().scheduleCalendarAlarm();
    }
}
