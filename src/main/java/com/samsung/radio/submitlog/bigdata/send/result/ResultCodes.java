/*
 * Maps the integer result codes of the log-sending path to readable English messages; getMessage
 * is a plain lookup that keeps no state.
 */
package com.samsung.radio.submitlog.bigdata.send.result;

public class ResultCodes {

    public static String getMessage(int resultCode) {
        String message = "";
        // Codes 0 through -6 and -1000 have messages; any other code, positive ones included,
        // falls through and returns the empty string.
        switch (resultCode) {
            case -1:
                message = "Invalid parameter";
                break;
            case 0:
                message = "Success";
                break;
            case -4:
                message = "Permission error";
                break;
            case -2:
                message = "Service is unavailable";
                break;
            case -3:
                message = "Application is blocked";
                break;
            case -5:
                message = "Urgent logging is not allowed";
                break;
            case -6:
                message = "This app is not registered yet";
                break;
            case -1000:
                message = "Service is not connected";
                break;
        }

        return message;
    }
}
