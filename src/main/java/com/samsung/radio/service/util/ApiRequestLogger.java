/*
 * Appends one line per request to server_api_request.log in the app's private files directory,
 * opening the file in append mode and closing it on every call. Each line holds a millisecond
 * timestamp, the request URL, its query string while logQueryString is set, and the request's byte
 * size.
 */
package com.samsung.radio.service.util;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class ApiRequestLogger {
    private boolean logQueryString = true;

    BufferedWriter writer;
    private final String logFilePath;

    public ApiRequestLogger(Context context) {
        logFilePath = context.getFilesDir().getAbsolutePath();
    }

    /**
     * Accepts a String URL, or a String array whose first element is the URL; for other types only
     * the timestamp and size 0 are logged. For "/api/list?page=2" the line ends
     * "[API]/api/list?page=2 [size]16 bytes".
     */
    public void logRequest(Object request) {
        try {
            writer = new BufferedWriter(new FileWriter(logFilePath + "/server_api_request.log",
                    true));
            long logTime = System.currentTimeMillis();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss.SSS");

            writer.write(format.format(logTime) + " ");

            String urlString = null;
            String queryString = null;
            String queryArray[] = null;
            int logSize = 0;

            if (request instanceof String) {
                String[] array = ((String) request).split("\\?");
                // Sizes use the platform default charset. For an array, the first two elements are
                // summed, so element 1 counts toward the size but is not written.
                logSize = ((String) request).getBytes().length;
                if (array.length >= 2) {
                    urlString = array[0];
                    queryString = array[1];
                } else {
                    urlString = (String) request;
                }
            } else if (request instanceof String[]) {
                String[] requestarray = (String[]) request;
                logSize = requestarray[0].getBytes().length;
                if (requestarray.length >= 2) {
                    logSize += requestarray[1].getBytes().length;
                }
                queryArray = requestarray[0].split("\\?");
                if (queryArray.length >= 2) {
                    urlString = queryArray[0];
                    queryString = queryArray[1];
                } else {
                    urlString = queryArray[0];
                }
            }

            if (urlString != null) {
                writer.write("[API]" + urlString);
            }
            if (logQueryString) {
                if (queryString != null) {
                    writer.write("?" + queryString);
                }
            }
            writer.write(" [size]" + logSize + " bytes");
            writer.newLine();
        } catch (IOException e) {
            // Write failures are printed and not rethrown, so the caller's request continues.
            e.printStackTrace();
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

}
