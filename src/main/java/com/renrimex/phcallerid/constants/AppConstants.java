/*
 * Holds preference keys, stored values and default asset URIs that are shared through
 * PreferenceStore lookups.
 */
package com.renrimex.phcallerid.constants;

public final class AppConstants {

    /**
     * These two are stored as values under a phone-number key, not used as keys; "UnBlockNumber"
     * is also the default that means unblocked.
     */
    public static String blockNumberKey = "BlockNumber";
    public static String unblockNumberKey = "UnBlockNumber";
    public static String vibrateKey = "isVibrate";
    public static String flashKey = "isFlash";
    public static String answerKey = "answer";
    public static String rejectKey = "reject";
    public static String checkKey = "check";

    /**
     * The default for answerKey; CallScreenAdapter compares it with each cell's asset URI to mark
     * the selected cell.
     */
    public static String answerImageUrl = "file:///android_asset/answer_image/a_answer.png";
    public static String rejectImageUrl = "file:///android_asset/reject_image/a_reject.png";
    public static String mainServiceKey = "mainService";
    public static String selectedVideoKey = "selectedVideo";
    public static String flashStateKey = "flashState";
    public static String callIdleKey = "callIdle";

}
