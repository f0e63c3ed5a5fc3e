/*
 * Builds query strings of the form jc=code&name=value for server requests and hands each one to a
 * new ServerRequestThread that is started at once. The methods that take a Listener first stamp
 * AppResources.startTime with the current time, attach the listener, pass it the thread through
 * onRequest and only then start the thread. Each method without a listener sets
 * AppResources.flagI, reuses whatever startTime already holds and, in most cases, adds
 * uploader.get(0), the selected match id and the canvas size. Values are appended as they are,
 * with nothing escaped, and every method sets running true before calling start().
 */
package com.rennevan.autumn.net;

import com.rennevan.autumn.model.Listener;

public class Requests {

    /**
     * Request codes sent as the jc value and passed to ServerRequestThread; each method uses one
     * fixed code, except sendLaunch and sendRegister, which choose among three.
     */
    public static final byte CODE_1 = 1;

    public static final byte CODE_30 = 30;

    public static final byte CODE_10 = 10;

    public static final byte CODE_12 = 12;

    public static final byte CODE_11 = 11;

    public static final byte CODE_9 = 9;
    public static final byte CODE_2 = 2;
    public static final byte CODE_8 = 8;
    public static final byte CODE_7 = 7;

    public static final byte CODE_15 = 15;
    public static final byte CODE_16 = 16;

    public static final byte CODE_3 = 3;
    /**
     * Written and then read within each sendLaunch or sendRegister call; because it is static, it
     * keeps the last chosen code between calls.
     */
    private static int lastCode = 0;

    public static final byte CODE_17 = 17;

    public static final byte CODE_26 = 26;
    public static final byte CODE_18 = 18;

    public static final byte CODE_21 = 21;
    public static final byte CODE_22 = 22;

    public static final byte CODE_19 = 19;
    public static final byte CODE_29 = 29;

    public static final byte CODE_32 = 32;
    public static final byte CODE_33 = 33;

    public static final byte CODE_34 = 34;
    public static final byte CODE_31 = 31;

    public static final byte CODE_24 = 24;

    /**
     * Sends a CODE_17 request with uc, mi and res. It attaches no listener and does not refresh
     * startTime, so the thread gets the timestamp of the most recent listener request.
     */
    public static void sendUMessage() {
        com.rennevan.autumn.main.AppResources.flagI = true;
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_17);
        buffer.append("&uc=");
        buffer.append(com.rennevan.autumn.main.AppResources.uploader.get(0));
        buffer.append("&mi=");
        buffer.append(com.rennevan.autumn.screen.LiveMatchesScreen.selectedMatchId);
        buffer.append("&res=");
        // The canvas size goes as width_height, so a 240 by 320 canvas gives res=240_320.
        buffer.append(com.rennevan.autumn.main.AppResources.screenCanvas.getWidth() + "_" + com.rennevan.autumn.main.AppResources.screenCanvas.getHeight());
        ServerRequestThread thread = new ServerRequestThread(CODE_17, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        thread.running = true;
        thread.start();
    }

    /**
     * The code is a byte, which widens to int, so append writes its digits: mi 5 gives the query
     * jc=7&mi=5.
     */
    public static void sendFullScorecard(Listener listener, int mi) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_7);
        buffer.append("&mi=");
        buffer.append(mi);
        // startTime is stamped before the thread is built, so the thread and the shared field hold
        // the same value; later requests without a listener reuse it.
        com.rennevan.autumn.main.AppResources.startTime = System.currentTimeMillis();
        ServerRequestThread t = new ServerRequestThread(CODE_7, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        // The listener is attached and then handed the thread before start(), so it already holds
        // the thread when the thread begins running.
        t.setListener(listener);
        listener.onRequest(t);
        t.running = true;
        t.start();
    }

    /**
     * Sends a query with only jc=16, following the same listener sequence as sendFullScorecard.
     */
    public static void sendTours(Listener listener) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_16);
        com.rennevan.autumn.main.AppResources.startTime = System.currentTimeMillis();
        ServerRequestThread t = new ServerRequestThread(CODE_16, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        t.setListener(listener);
        listener.onRequest(t);
        t.running = true;
        t.start();
    }

    /**
     * Same shape as sendFullScorecard but with CODE_9, so mi 12 gives jc=9&mi=12.
     */
    public static void sendFinishedScorecard(Listener listener, int mi) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_9);
        buffer.append("&mi=");
        buffer.append(mi);
        com.rennevan.autumn.main.AppResources.startTime = System.currentTimeMillis();
        ServerRequestThread t = new ServerRequestThread(CODE_9, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        t.setListener(listener);
        listener.onRequest(t);
        t.running = true;
        t.start();
    }

    /**
     * Requests an image for match mi at the current canvas size, without uc. flagA is set here as
     * well as flagI, after running but before start(), so it is already true when the thread
     * begins.
     */
    public static void sendAlertImage(int mi) {
        com.rennevan.autumn.main.AppResources.flagI = true;
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_12);
        buffer.append("&mi=");
        buffer.append(mi);
        buffer.append("&res=");
        buffer.append(com.rennevan.autumn.main.AppResources.screenCanvas.getWidth() + "_" + com.rennevan.autumn.main.AppResources.screenCanvas.getHeight());
        ServerRequestThread t = new ServerRequestThread(CODE_12, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        t.running = true;
        com.rennevan.autumn.main.AppResources.flagA = true;
        t.start();
    }

    /**
     * The code follows the canvas panelMode: 9 picks CODE_19, 8 picks CODE_31 and any other mode
     * CODE_34. Parameters then go in the order res, uc, ua, qi and mi, so panelMode 8 with qi 3
     * gives a query that starts jc=31&res= and contains &qi=3.
     */
    public static void sendLaunch(String ua, int qi) {
        com.rennevan.autumn.main.AppResources.flagI = true;
        StringBuffer buffer = new StringBuffer();
        if (com.rennevan.autumn.main.AppResources.screenCanvas.panelMode == 9) {
            lastCode = CODE_19;
        } else if (com.rennevan.autumn.main.AppResources.screenCanvas.panelMode == 8) {
            lastCode = CODE_31;
        } else {
            lastCode = CODE_34;
        }
        buffer.append("jc=");
        buffer.append(lastCode);
        buffer.append("&res=");
        buffer.append(com.rennevan.autumn.main.AppResources.screenCanvas.getWidth() + "_" + com.rennevan.autumn.main.AppResources.screenCanvas.getHeight());
        buffer.append("&uc=");
        buffer.append(com.rennevan.autumn.main.AppResources.uploader.get(0));
        buffer.append("&ua=");
        buffer.append(ua);
        buffer.append("&qi=");
        buffer.append(qi);
        ServerRequestThread thread = null;
        buffer.append("&mi=");
        buffer.append(com.rennevan.autumn.screen.LiveMatchesScreen.selectedMatchId);
        // lastCode is passed as the thread's code, so the thread receives the same value that went
        // into jc.
        thread = new ServerRequestThread(lastCode, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        thread.running = true;
        thread.start();
    }

    /**
     * panelMode 11 picks CODE_29, 15 picks CODE_32 and any other mode CODE_33. The layout is the
     * same as sendLaunch, with un, no and email inserted between qi and mi.
     */
    public static void sendRegister(String ua, int qi, String name, String phone, String email) {
        com.rennevan.autumn.main.AppResources.flagI = true;
        StringBuffer buffer = new StringBuffer();
        if (com.rennevan.autumn.main.AppResources.screenCanvas.panelMode == 11) {
            lastCode = CODE_29;
        } else if (com.rennevan.autumn.main.AppResources.screenCanvas.panelMode == 15) {
            lastCode = CODE_32;
        } else {
            lastCode = CODE_33;
        }
        buffer.append("jc=");
        buffer.append(lastCode);
        buffer.append("&res=");
        buffer.append(com.rennevan.autumn.main.AppResources.screenCanvas.getWidth() + "_" + com.rennevan.autumn.main.AppResources.screenCanvas.getHeight());
        buffer.append("&uc=");
        buffer.append(com.rennevan.autumn.main.AppResources.uploader.get(0));
        buffer.append("&ua=");
        buffer.append(ua);
        buffer.append("&qi=");
        buffer.append(qi);
        // name, phone and email are appended exactly as given; a null String appends the four
        // characters null.
        buffer.append("&un=");
        buffer.append(name);
        buffer.append("&no=");
        buffer.append(phone);
        buffer.append("&email=");
        buffer.append(email);
        ServerRequestThread thread = null;
        buffer.append("&mi=");
        buffer.append(com.rennevan.autumn.screen.LiveMatchesScreen.selectedMatchId);
        thread = new ServerRequestThread(lastCode, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        thread.running = true;
        thread.start();
    }

    /**
     * Sends tourid rather than mi, so id 4 gives jc=15&tourid=4; the listener sequence matches the
     * other listener requests.
     */
    public static void sendTour(Listener listener, int id) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_15);
        buffer.append("&tourid=");
        buffer.append(id);
        com.rennevan.autumn.main.AppResources.startTime = System.currentTimeMillis();
        ServerRequestThread t = new ServerRequestThread(CODE_15, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        t.setListener(listener);
        listener.onRequest(t);
        t.running = true;
        t.start();
    }

    /**
     * Sends a query with only jc=8, following the listener sequence.
     */
    public static void sendRecentMatches(Listener listener) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_8);
        com.rennevan.autumn.main.AppResources.startTime = System.currentTimeMillis();
        ServerRequestThread t = new ServerRequestThread(CODE_8, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        t.setListener(listener);
        listener.onRequest(t);
        t.running = true;
        t.start();
    }

    /**
     * Sends CODE_3 with a match id, so mi 7 gives jc=3&mi=7.
     */
    public static void sendGraph(Listener listener, int mi) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_3);
        buffer.append("&mi=");
        buffer.append(mi);
        com.rennevan.autumn.main.AppResources.startTime = System.currentTimeMillis();
        ServerRequestThread t = new ServerRequestThread(CODE_3, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        t.setListener(listener);
        listener.onRequest(t);
        t.running = true;
        t.start();
    }


    /**
     * The tz value is whatever AppResources.getTimeZoneId() returns, appended as it is.
     */
    public static void sendTimezone(Listener paramListener) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_2);
        buffer.append("&tz=");
        buffer.append(com.rennevan.autumn.main.AppResources.getTimeZoneId());
        com.rennevan.autumn.main.AppResources.startTime = System.currentTimeMillis();
        ServerRequestThread thread = new ServerRequestThread(CODE_2, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        thread.setListener(paramListener);
        paramListener.onRequest(thread);
        thread.running = true;
        thread.start();
    }

    /**
     * Sends match id then team name, so mi 2 with name A gives jc=26&mi=2&tn=A.
     */
    public static void sendSquad(Listener listener, String name, int mi) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_26);
        buffer.append("&mi=");
        buffer.append(mi);
        buffer.append("&tn=");
        buffer.append(name);
        com.rennevan.autumn.main.AppResources.startTime = System.currentTimeMillis();
        ServerRequestThread t = new ServerRequestThread(CODE_26, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        t.setListener(listener);
        listener.onRequest(t);
        t.running = true;
        t.start();
    }

    /**
     * Here qi is a String, unlike the int qi of sendLaunch and sendRegister. Parameters go in the
     * order qi, mi, uc and res; sendGAlert, sendQuiz and sendPoll use the same layout with codes
     * 30, 24 and 18.
     */
    public static void sendMessage(String qi) {
        com.rennevan.autumn.main.AppResources.flagI = true;
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_22);
        buffer.append("&qi=");
        buffer.append(qi);
        buffer.append("&mi=");
        buffer.append(com.rennevan.autumn.screen.LiveMatchesScreen.selectedMatchId);
        buffer.append("&uc=");
        buffer.append(com.rennevan.autumn.main.AppResources.uploader.get(0));
        buffer.append("&res=");
        buffer.append(com.rennevan.autumn.main.AppResources.screenCanvas.getWidth() + "_" + com.rennevan.autumn.main.AppResources.screenCanvas.getHeight());
        ServerRequestThread thread = new ServerRequestThread(CODE_22, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        thread.running = true;
        thread.start();
    }

    /**
     * Along with sendLiveMatches, one of only two methods that set startDelay, which is assigned
     * before start() so the thread has it from its first step.
     */
    public static void sendScorecard(Listener listener, int mi, long startDelay) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_1);
        buffer.append("&mi=");
        buffer.append(mi);
        com.rennevan.autumn.main.AppResources.startTime = System.currentTimeMillis();
        ServerRequestThread thread = new ServerRequestThread(CODE_1, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        thread.startDelay = startDelay;
        thread.setListener(listener);
        listener.onRequest(thread);
        thread.running = true;
        thread.start();
    }

    /**
     * Same layout as sendMessage under CODE_30, with qi passed as a String.
     */
    public static void sendGAlert(String qi) {
        com.rennevan.autumn.main.AppResources.flagI = true;
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_30);
        buffer.append("&qi=");
        buffer.append(qi);
        buffer.append("&mi=");
        buffer.append(com.rennevan.autumn.screen.LiveMatchesScreen.selectedMatchId);
        buffer.append("&uc=");
        buffer.append(com.rennevan.autumn.main.AppResources.uploader.get(0));
        buffer.append("&res=");
        buffer.append(com.rennevan.autumn.main.AppResources.screenCanvas.getWidth() + "_" + com.rennevan.autumn.main.AppResources.screenCanvas.getHeight());
        ServerRequestThread thread = new ServerRequestThread(CODE_30, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        thread.running = true;
        thread.start();
    }

    /**
     * Same layout as sendMessage under CODE_24; paramString is sent as qi.
     */
    public static void sendQuiz(String paramString) {
        com.rennevan.autumn.main.AppResources.flagI = true;
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_24);
        buffer.append("&qi=");
        buffer.append(paramString);
        buffer.append("&mi=");
        buffer.append(com.rennevan.autumn.screen.LiveMatchesScreen.selectedMatchId);
        buffer.append("&uc=");
        buffer.append(com.rennevan.autumn.main.AppResources.uploader.get(0));
        buffer.append("&res=");
        buffer.append(com.rennevan.autumn.main.AppResources.screenCanvas.getWidth() + "_" + com.rennevan.autumn.main.AppResources.screenCanvas.getHeight());
        ServerRequestThread serverRequestThread = new ServerRequestThread(CODE_24, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        serverRequestThread.running = true;
        serverRequestThread.start();
    }

    /**
     * Same layout as sendMessage under CODE_18.
     */
    public static void sendPoll(String qi) {
        com.rennevan.autumn.main.AppResources.flagI = true;
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_18);
        buffer.append("&qi=");
        buffer.append(qi);
        buffer.append("&mi=");
        buffer.append(com.rennevan.autumn.screen.LiveMatchesScreen.selectedMatchId);
        buffer.append("&uc=");
        buffer.append(com.rennevan.autumn.main.AppResources.uploader.get(0));
        buffer.append("&res=");
        buffer.append(com.rennevan.autumn.main.AppResources.screenCanvas.getWidth() + "_" + com.rennevan.autumn.main.AppResources.screenCanvas.getHeight());
        ServerRequestThread thread = new ServerRequestThread(CODE_18, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        thread.running = true;
        thread.start();
    }

    /**
     * Sends pid, mi and the canvas size. running is set before the listener is attached here,
     * which is still before start(), so the order the thread sees is unchanged.
     */
    public static void sendPlayerProfile(Listener listener, int pid, int mi) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_21);
        buffer.append("&pid=");
        buffer.append(pid);
        buffer.append("&mi=");
        buffer.append(mi);
        buffer.append("&res=");
        buffer.append(com.rennevan.autumn.main.AppResources.screenCanvas.getWidth() + "_" + com.rennevan.autumn.main.AppResources.screenCanvas.getHeight());
        com.rennevan.autumn.main.AppResources.startTime = System.currentTimeMillis();
        ServerRequestThread thread = new ServerRequestThread(CODE_21, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        thread.running = true;
        thread.setListener(listener);
        listener.onRequest(thread);
        thread.start();
    }

    /**
     * id is sent under the name mi, together with the canvas size and without uc, as in
     * sendAlertImage but with CODE_11 and without flagA.
     */
    public static void sendHeaderImage(int id) {
        com.rennevan.autumn.main.AppResources.flagI = true;
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_11);
        buffer.append("&mi=");
        buffer.append(id);
        buffer.append("&res=");
        buffer.append(com.rennevan.autumn.main.AppResources.screenCanvas.getWidth() + "_" + com.rennevan.autumn.main.AppResources.screenCanvas.getHeight());
        ServerRequestThread thread = new ServerRequestThread(CODE_11, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        thread.running = true;
        thread.start();
    }

    /**
     * Sends a query with only jc=10 and passes startDelay to the thread, as sendScorecard does,
     * before the listener sequence and start().
     */
    public static void sendLiveMatches(Listener listener, long startDelay) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=");
        buffer.append(CODE_10);

        com.rennevan.autumn.main.AppResources.startTime = System.currentTimeMillis();
        ServerRequestThread thread = new ServerRequestThread(CODE_10, buffer.toString(), com.rennevan.autumn.main.AppResources.startTime);
        thread.startDelay = startDelay;
        thread.setListener(listener);
        listener.onRequest(thread);
        thread.running = true;
        thread.start();
    }

}
