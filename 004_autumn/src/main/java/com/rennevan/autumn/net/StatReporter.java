/*
 * Builds short query strings and sends each one on its own RequestThread. Every public method
 * writes "jc=" followed by one of the type codes below and appends its own name-value pairs. It
 * then passes the type code, the string and UiResources.startTime to a new thread, marks the
 * thread running and starts it. Methods that take a Listener first reset UiResources.startTime to
 * the current clock, register the listener as callback and hand it the thread through onEvent
 * before start. The others reuse whatever startTime was last stored and register no callback.
 * Several methods also read shared static state: the canvas size, LiveMatchesScreen.matchId and
 * the first value of UiResources.queryBuilder.
 */
package com.rennevan.autumn.net;

import com.rennevan.autumn.api.Listener;
import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.ui.LiveMatchesScreen;

public class StatReporter {

    /**
     * Type codes are used twice: written as the jc value and passed to RequestThread as its type.
     * StringBuffer has no append(byte), so the byte widens to int and prints in decimal;
     * TYPE_MI_LONG gives "jc=1". All nineteen codes in this class are distinct.
     */
    public static final byte TYPE_IF_RESOLUTION = 12;

    public static final byte TYPE_LONG_ONLY = 10;

    public static final byte TYPE_MI_ONLY = 3;

    public static final byte TYPE_MI_LONG = 1;

    public static final byte TYPE_MI_RESOLUTION = 11;

    public static final byte TYPE_MI_7 = 7;

    public static final byte TYPE_MI_TIME = 9;

    public static final byte TYPE_PID_MI_RES = 21;

    public static final byte TYPE_PLAIN_16 = 16;

    public static final byte TYPE_PLAIN_8 = 8;

    public static final byte TYPE_QI_ONLY = 24;

    public static final byte TYPE_QI_MI_UC_RES = 18;

    public static final byte TYPE_QI_UC_RES = 22;

    public static final byte TYPE_TABLE_NAME = 26;

    public static final byte TYPE_TIMEZONE = 2;

    public static final byte TYPE_TOUR_ID_15 = 15;

    public static final byte TYPE_TOUR_ID_17 = 17;

    public static final byte TYPE_UA_QI_MI = 19;

    public static final byte TYPE_USER_DETAILS = 29;

    /**
     * Sends code 1 with nMatchId as mi, so nMatchId 502 gives "jc=1&mi=502". startDelay is
     * assigned to the thread before start(), so the thread already holds it when it runs.
     */
    public static void sendMiAndLong(final Listener listener,
            final int nMatchId, final long startDelay) {
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(TYPE_MI_LONG);
        url.append("&mi=");
        url.append(nMatchId);
        // Reset before the thread is built, so this request and any later send without a listener
        // carry this moment as their start time.
        UiResources.startTime = System.currentTimeMillis();
        RequestThread t = new RequestThread(TYPE_MI_LONG, url.toString(),
                UiResources.startTime);
        t.startDelay = startDelay;
        t.setCallback(listener);
        // The listener receives the thread before start(), so it holds the handle before the
        // thread can run and call back.
        listener.onEvent(t);
        // running is set before start() because start() begins execution; a flag assigned
        // afterwards might not yet be true when the thread first checks it.
        t.running = true;
        t.start();
    }

    /**
     * Sends only the type code, "jc=10", plus a start delay, using the same listener order as
     * sendMiAndLong.
     */
    public static void sendLongValue(final Listener listener,
            final long startDelay) {
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(TYPE_LONG_ONLY);
        UiResources.startTime = System.currentTimeMillis();
        RequestThread t = new RequestThread(TYPE_LONG_ONLY, url.toString(),
                UiResources.startTime);
        t.startDelay = startDelay;
        t.setCallback(listener);
        listener.onEvent(t);
        t.running = true;
        t.start();
    }

    /**
     * Sends code 3 with mi, for example "jc=3&mi=502". startDelay is not assigned here, so the
     * thread keeps its own default for that field.
     */
    public static void sendMiCode(final Listener listener,
            final int nMatchId) {
        int nType = TYPE_MI_ONLY;
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(nType);

        url.append("&mi=");
        url.append(nMatchId);
        UiResources.startTime = System.currentTimeMillis();
        RequestThread t = new RequestThread(nType, url.toString(),
                UiResources.startTime);
        t.setCallback(listener);
        listener.onEvent(t);
        t.running = true;
        t.start();
    }

    /**
     * Sends code 9 (TYPE_MI_TIME) with mi, for example "jc=9&mi=502", with no start delay.
     */
    public static void sendMiOnly(final Listener listener,
            final int nMatchId) {
        int nType = TYPE_MI_TIME;
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(nType);
        url.append("&mi=");
        url.append(nMatchId);
        UiResources.startTime = System.currentTimeMillis();
        RequestThread t = new RequestThread(nType, url.toString(),
                UiResources.startTime);
        t.setCallback(listener);
        listener.onEvent(t);
        t.running = true;
        t.start();
    }

    /**
     * Sends code 7 with mi, for example "jc=7&mi=502", with no start delay.
     */
    public static void sendMiInfo(final Listener listener,
            final int nMatchId) {
        int nType = TYPE_MI_7;
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(nType);
        url.append("&mi=");
        url.append(nMatchId);
        UiResources.startTime = System.currentTimeMillis();
        RequestThread t = new RequestThread(nType, url.toString(),
                UiResources.startTime);
        t.setCallback(listener);
        listener.onEvent(t);
        t.running = true;
        t.start();
    }

    /**
     * Takes no listener and marks UiResources.loaded. startTime is not reset, so the thread
     * receives the value stored by the last send that had a listener, or the field's initial value
     * if none has run yet.
     */
    public static void sendMiWithResolution(int nMatchId) {
        UiResources.loaded = true;
        int nType = TYPE_IF_RESOLUTION;
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(nType);
        url.append("&mi=");
        url.append(nMatchId);
        url.append("&res=");
        // The res token is canvas width and height joined by an underscore, so a 240 by 320 canvas
        // gives "&res=240_320". gameCanvas must be set before this call, or the getWidth call
        // throws NullPointerException.
        StringBuffer size = new StringBuffer();
        size.append(UiResources.gameCanvas.getWidth());
        size.append("_");
        size.append(UiResources.gameCanvas.getHeight());
        url.append(size.toString());
        RequestThread t = new RequestThread(nType, url.toString(),
                UiResources.startTime);
        t.running = true;
        t.start();
    }

    /**
     * pid comes before mi, so nPid 7, nMatchId 502 and a 240 by 320 canvas give
     * "jc=21&pid=7&mi=502&res=240_320". Unlike the other resolution senders, this one takes a
     * listener and resets startTime.
     */
    public static void sendPidMiRes(final Listener listener, int nPid,
            int nMatchId) {
        int nType = TYPE_PID_MI_RES;
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(nType);
        url.append("&pid=");
        url.append(nPid);
        url.append("&mi=");
        url.append(nMatchId);
        url.append("&res=");
        StringBuffer size = new StringBuffer();
        size.append(UiResources.gameCanvas.getWidth());
        size.append("_");
        size.append(UiResources.gameCanvas.getHeight());
        url.append(size.toString());
        UiResources.startTime = System.currentTimeMillis();
        RequestThread t = new RequestThread(nType, url.toString(),
                UiResources.startTime);
        // Here running is set before the callback is registered and before onEvent. It still
        // precedes start(), which is the order that matters for the thread.
        t.running = true;
        t.setCallback(listener);
        listener.onEvent(t);
        t.start();
    }

    /**
     * Sends only "jc=16" and follows the usual listener order.
     */
    public static void sendPlainInfo(final Listener listener) {
        int nType = TYPE_PLAIN_16;
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(nType);
        UiResources.startTime = System.currentTimeMillis();
        RequestThread t = new RequestThread(nType, url.toString(),
                UiResources.startTime);
        t.setCallback(listener);
        listener.onEvent(t);
        t.running = true;
        t.start();
    }

    /**
     * Sends code 22. qi is the mType string and mi is LiveMatchesScreen.matchId rather than an
     * argument. uc is queryBuilder value 0 and res is the canvas size. mType is appended as given;
     * StringBuffer writes a null String as the text "null".
     */
    public static void sendQiUcRes(final String mType) {
        UiResources.loaded = true;
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(TYPE_QI_UC_RES);
        url.append("&qi=");
        url.append(mType);
        url.append("&mi=");
        url.append(LiveMatchesScreen.matchId);
        url.append("&uc=");
        url.append(UiResources.queryBuilder.getValue(0));
        url.append("&res=");
        StringBuffer size = new StringBuffer();
        size.append(UiResources.gameCanvas.getWidth());
        size.append("_");
        size.append(UiResources.gameCanvas.getHeight());
        url.append(size.toString());
        RequestThread t = new RequestThread(TYPE_QI_UC_RES, url.toString(),
                UiResources.startTime);
        t.running = true;
        t.start();
    }

    /**
     * Same fields and order as sendQiUcRes (qi, mi, uc, res) but with code 18.
     */
    public static void sendQueryInfo(final String mType) {
        UiResources.loaded = true;
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(TYPE_QI_MI_UC_RES);
        url.append("&qi=");
        url.append(mType);
        url.append("&mi=");
        url.append(LiveMatchesScreen.matchId);
        url.append("&uc=");
        url.append(UiResources.queryBuilder.getValue(0));
        url.append("&res=");
        StringBuffer size = new StringBuffer();
        size.append(UiResources.gameCanvas.getWidth());
        size.append("_");
        size.append(UiResources.gameCanvas.getHeight());
        url.append(size.toString());
        RequestThread t = new RequestThread(TYPE_QI_MI_UC_RES,
                url.toString(), UiResources.startTime);
        t.running = true;
        t.start();
    }

    /**
     * Same fields and order as sendQiUcRes but with code 24 (TYPE_QI_ONLY), even though uc and res
     * are still included.
     */
    public static void sendQueryInfoUc(final String mType) {
        UiResources.loaded = true;
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(TYPE_QI_ONLY);
        url.append("&qi=");
        url.append(mType);
        url.append("&mi=");
        url.append(LiveMatchesScreen.matchId);
        url.append("&uc=");
        url.append(UiResources.queryBuilder.getValue(0));
        url.append("&res=");
        StringBuffer size = new StringBuffer();
        size.append(UiResources.gameCanvas.getWidth());
        size.append("_");
        size.append(UiResources.gameCanvas.getHeight());
        url.append(size.toString());
        RequestThread t = new RequestThread(TYPE_QI_ONLY, url.toString(),
                UiResources.startTime);
        t.running = true;
        t.start();
    }

    /**
     * Same shape as sendMiWithResolution but with code 11. A match id of 502 on a 240 by 320
     * canvas gives "jc=11&mi=502&res=240_320".
     */
    public static void sendResolution(final int nMatchid) {
        UiResources.loaded = true;
        int nType = TYPE_MI_RESOLUTION;
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(nType);
        url.append("&mi=");
        url.append(nMatchid);
        url.append("&res=");
        StringBuffer size = new StringBuffer();
        size.append(UiResources.gameCanvas.getWidth());
        size.append("_");
        size.append(UiResources.gameCanvas.getHeight());
        url.append(size.toString());
        RequestThread t = new RequestThread(nType, url.toString(),
                UiResources.startTime);
        t.running = true;
        t.start();
    }

    /**
     * mi is written before tn. nTable is appended unchanged, so a null table name is sent as
     * "null".
     */
    public static void sendTableName(final Listener listener,
            final String nTable, final int nMatchId) {
        int nType = TYPE_TABLE_NAME;
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(nType);
        url.append("&mi=");
        url.append(nMatchId);
        url.append("&tn=");
        url.append(nTable);
        UiResources.startTime = System.currentTimeMillis();
        RequestThread t = new RequestThread(nType, url.toString(),
                UiResources.startTime);
        t.setCallback(listener);
        listener.onEvent(t);
        t.running = true;
        t.start();
    }

    /**
     * Sends only "jc=8" and follows the usual listener order.
     */
    public static void sendTimeInfo(final Listener listener) {
        int nType = TYPE_PLAIN_8;
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(nType);
        UiResources.startTime = System.currentTimeMillis();
        RequestThread t = new RequestThread(nType, url.toString(),
                UiResources.startTime);
        t.setCallback(listener);
        listener.onEvent(t);
        t.running = true;
        t.start();
    }

    /**
     * The tz value comes from UiResources.getTimeZoneId() and is appended as returned.
     */
    public static void sendTimezone(final Listener listener) {

        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(TYPE_TIMEZONE);

        url.append("&tz=");
        url.append(UiResources.getTimeZoneId());
        UiResources.startTime = System.currentTimeMillis();
        RequestThread t = new RequestThread(TYPE_TIMEZONE, url.toString(),
                UiResources.startTime);
        t.setCallback(listener);
        listener.onEvent(t);
        t.running = true;
        t.start();
    }

    /**
     * The matchId argument is written under the tourid key with code 17, so 33 gives
     * "jc=17&tourid=33".
     */
    public static void sendTourId(final Listener listener,
            final int matchId) {
        int nType = TYPE_TOUR_ID_17;
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(nType);
        url.append("&tourid=");
        url.append(matchId);
        UiResources.startTime = System.currentTimeMillis();
        RequestThread t = new RequestThread(nType, url.toString(),
                UiResources.startTime);
        t.setCallback(listener);
        listener.onEvent(t);
        t.running = true;
        t.start();
    }

    /**
     * Identical to sendTourId apart from the code, which is 15 here.
     */
    public static void sendTourIdVoid(final Listener listener,
            final int matchId) {
        int nType = TYPE_TOUR_ID_15;
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(nType);
        url.append("&tourid=");
        url.append(matchId);
        UiResources.startTime = System.currentTimeMillis();
        RequestThread t = new RequestThread(nType, url.toString(),
                UiResources.startTime);
        t.setCallback(listener);
        listener.onEvent(t);
        t.running = true;
        t.start();
    }

    /**
     * res comes first, then uc, ua, qi and mi. qid 4 with ua "a" gives "...&ua=a&qi=4&mi="
     * followed by LiveMatchesScreen.matchId. Unlike the query senders, this method does not set
     * UiResources.loaded. It also does not reset startTime.
     */
    public static void sendUserAction(final String ua, final int qid) {
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(TYPE_UA_QI_MI);
        url.append("&res=");
        StringBuffer size = new StringBuffer();
        size.append(UiResources.gameCanvas.getWidth());
        size.append("_");
        size.append(UiResources.gameCanvas.getHeight());
        url.append(size.toString());
        url.append("&uc=");
        url.append(UiResources.queryBuilder.getValue(0));
        url.append("&ua=");
        url.append(ua);
        url.append("&qi=");
        url.append(qid);
        url.append("&mi=");
        url.append(LiveMatchesScreen.matchId);
        RequestThread t = new RequestThread(TYPE_UA_QI_MI, url.toString(),
                UiResources.startTime);
        t.running = true;
        t.start();
    }

    /**
     * Builds the same prefix as sendUserAction, then adds un from unjc, no from note and email
     * from email, with mi last. Each string is appended as given, and a null argument appears as
     * "null". Like sendUserAction, it neither sets loaded nor resets startTime.
     */
    public static void sendUserDetails(final String ua, int qid,
            final String unjc, final String note, final String email) {
        StringBuffer url = new StringBuffer();
        url.append("jc=");
        url.append(TYPE_USER_DETAILS);
        url.append("&res=");
        StringBuffer size = new StringBuffer();
        size.append(UiResources.gameCanvas.getWidth());
        size.append("_");
        size.append(UiResources.gameCanvas.getHeight());
        url.append(size.toString());
        url.append("&uc=");
        url.append(UiResources.queryBuilder.getValue(0));
        url.append("&ua=");
        url.append(ua);
        url.append("&qi=");
        url.append(qid);
        url.append("&un=");
        url.append(unjc);
        url.append("&no=");
        url.append(note);
        url.append("&email=");
        url.append(email);
        url.append("&mi=");
        url.append(LiveMatchesScreen.matchId);
        RequestThread t = new RequestThread(TYPE_USER_DETAILS,
                url.toString(), UiResources.startTime);
        t.running = true;
        t.start();
    }

}
