/*
 * Runs HTTP work items on a worker thread. run loops over the given item and whatever
 * HttpManager.processPendingWorkQueue hands back, and doWork carries one item through a
 * connectivity check, optional OTA routing, header and cookie setup, a JSON POST or multipart
 * upload body, and delivery of the response to the item's callback. Cancellation of the request is
 * re-checked between steps, and a cancelled request ends without any callback. Once doWork enters
 * its main try block, it always finishes by disconnecting, tearing down routing and calling
 * HttpManager.removeWorkInProgress. A static MockConnection can replace the response stream for
 * every worker.
 */
package com.samsung.radio.platform.net;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.model.EventRecord;
import com.samsung.radio.net.exception.MobileNetworkConnectException;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.util.FileUtils;
import com.samsung.radio.util.Logger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Worker that processes a work item on its thread and then continues with the pending work
 * handed out by HttpManager.
 */
public class WorkRunnable implements Runnable {

    private static final String TAG = WorkRunnable.class.getSimpleName();

    /**
     * Process-wide hook read by createInputStream; while it is null, responses are read from the
     * real connection.
     */
    private static MockConnection sMockConnection = null;

    /**
     * Supplies the response body stream in place of HttpURLConnection.getInputStream, given the
     * connection that was opened.
     */
    public interface MockConnection {
        InputStream getInputStream(HttpURLConnection response);
    }

    /**
     * explicit connection timeout value in milliseconds
     */
    private final int TIMEOUT_VALUE = 20000;

    /**
     * work for which this runnable was created
     */
    protected WorkItem mCurrentWorkItem = null;

    /**
     * Constructs a runnable for the specified work
     * 
     * @param work work to process
     */
    public WorkRunnable(WorkItem work) {
        // Null is accepted; run then exits at once without doing any work.
        mCurrentWorkItem = work;
    }

    /**
     * Processes the given work item, then keeps processing the pending items handed out by
     * HttpManager until none is left.
     */
    @Override
    public void run() {
        // One builder is reused across iterations and emptied with setLength(0) after each debug
        // message.
        StringBuilder loggingStringBuilder = new StringBuilder();

        Logger.info(TAG, "run", "start work loop on thread " + Thread.currentThread().getId());

        // loop processing the current items
        while (mCurrentWorkItem != null) {
            try {
                // debug report
                if (Logger.getLevel() == 3) {
                    loggingStringBuilder.append("New work in thread ");
                    loggingStringBuilder.append(Thread.currentThread().getId());
                    loggingStringBuilder.append(mCurrentWorkItem.isSynchronous ? " sync" : " Async");
                    Logger.debug(TAG, "run", loggingStringBuilder.toString());
                    loggingStringBuilder.setLength(0);
                }

                // doWork handles its own request failures, so exceptions caught below escape from
                // outside its main try, such as a throwing handleHttpResponseException or its
                // cleanup. The finally always asks HttpManager for the next item, so a failing
                // item does not stop the loop; a null return ends it.
                doWork(mCurrentWorkItem);
            } catch (Exception exception) {
                Logger.warn(TAG, "run", "Exception in HttpResponseCallback.handleHttpResponseException() ?"
                        + exception);
            } finally {
                // get the next work item from the pending queue
                mCurrentWorkItem = HttpManager.processPendingWorkQueue(mCurrentWorkItem);
            }
        } // while

        Logger.info(TAG, "run", "stop work loop on thread " + Thread.currentThread().getId());
    }

    /**
     * Actual work done on the thread, calls the HttpResponseCallback on completion or to report
     * exceptions.
     * 
     * @param work WorkItem to be processed.
     */
    private void doWork(WorkItem work) {
        InputStream httpInputStream = null;
        HttpURLConnection urlConnection = null;

        // A null item is ignored with no cleanup, because the try whose finally calls
        // removeWorkInProgress has not been entered yet.
        if (null == work) {
            return;
        }

        if (Logger.getLevel() == 4) {
            StringBuilder loggingStringBuilder = new StringBuilder("Thread ");
            loggingStringBuilder.append(Thread.currentThread().getId());
            loggingStringBuilder.append(" doWork ");
            loggingStringBuilder.append(getString(work));
            Logger.verbose(TAG, "doWork", loggingStringBuilder.toString());
        }

        MobileDataRouter mobileDataRouter = null;
        HttpRequest request = null;
        try {
            // The running thread and, below, the open connection are recorded on the work item so
            // they are reachable through it while the request runs; the finally clears the
            // connection again.
            work.thread = Thread.currentThread();

            request = work.request;
            // The cancelled flag is re-read here, before the response is read and before the
            // callback. Each cancelled exit returns without calling the callback, while the
            // finally still disconnects and removes the work in progress.
            if (null == request || request.isCancelled()) {
                StringBuilder loggingStringBuilder = new StringBuilder("Thread ");
                loggingStringBuilder.append(Thread.currentThread().getId());
                loggingStringBuilder.append(". ");
                loggingStringBuilder.append("req null or cancelled.");
                Logger.error(TAG, "doWork", loggingStringBuilder.toString());
                return;
            }
            URL url = request.getUrl();

            if (null == url || request.isCancelled()) {
                StringBuilder loggingStringBuilder = new StringBuilder("Thread ");
                loggingStringBuilder.append(Thread.currentThread().getId());
                loggingStringBuilder.append(". ");
                loggingStringBuilder.append("url null or cancelled.");
                Logger.error(TAG, "doWork", loggingStringBuilder.toString());
                return;
            }

            // check the data connection before a new connection is opened
            checkDataConnection();

            // Routing is set up only for OTA requests and only for the URL's host. Any
            // connectivity exception from the check above is thrown before a connection or router
            // exists, so it reaches the callback through the catch with nothing to undo.
            if (request.getUseOta()) {
                mobileDataRouter = new MobileDataRouter(MusicRadioApp.getAppContext()
                        .getApplicationContext());
                mobileDataRouter.setUseOta(true);
                mobileDataRouter.routeOta(url.getHost());
            }

            Logger.info(TAG, "doWork", "Thread " + Thread.currentThread().getId()
                    + ". try to open connection");

            urlConnection = (HttpURLConnection)url.openConnection();
            // Connect and read are each bounded by 20000 ms, so a stalled server surfaces as a
            // timeout exception that is passed to handleHttpResponseException.
            urlConnection.setConnectTimeout(TIMEOUT_VALUE);
            urlConnection.setReadTimeout(TIMEOUT_VALUE);
            work.connection = urlConnection;

            Logger.info(TAG, "doWork", "Thread " + Thread.currentThread().getId() + ". opened");

            Map<String, String> headers = request.getHeaders();
            // Headers are applied first, so when the request also has cookies, a header named
            // Cookie is replaced by the cookie line built below.
            if (headers != null && headers.size() > 0) {
                Set<Entry<String, String>> entrySet = headers.entrySet();
                for (Entry<String, String> e : entrySet) {
                    urlConnection.setRequestProperty(e.getKey(), e.getValue());
                }
            }

            Map<String, String> cookies = request.getCookies();
            if (cookies != null && cookies.size() > 0) {
                // Cookies are joined into one header value separated by "; ". For example, {sid=1,
                // lang=en} gives "sid=1; lang=en", in the map's iteration order.
                StringBuffer cookieValue = new StringBuffer();
                boolean firstEntry = true;
                for (Entry<String, String> entry : cookies.entrySet()) {
                    if (!firstEntry) {
                        cookieValue.append("; ");
                    }
                    String key = entry.getKey();
                    String value = entry.getValue();
                    cookieValue.append(key).append('=').append(value);
                    firstEntry = false;
                }
                urlConnection.setRequestProperty(HEADER_COOKIE, cookieValue.toString());
            }

            // Only POST and multipart requests write a body; any other request goes out with the
            // connection's default GET. Both handlers print and swallow errors raised while
            // writing, so a failed body write still goes on to read the response.
            if (request instanceof HttpPostRequest) {
                handlePostRequest(urlConnection, (HttpPostRequest)request);
            } else if (request instanceof HttpMultipartRequest) {
                handleMultipartRequest(urlConnection, (HttpMultipartRequest)request);
            }

            if (request.isCancelled()) {
                StringBuilder loggingStringBuilder = new StringBuilder("Thread ");
                loggingStringBuilder.append(Thread.currentThread().getId());
                loggingStringBuilder.append(". ");
                loggingStringBuilder.append("CANCEL before open input stream");
                Logger.info(TAG, "doWork", loggingStringBuilder.toString());
                return;
            }

            Logger.info(TAG, "doWork", "Thread " + Thread.currentThread().getId()
                    + ". try to open input stream");

            // getResponseCode sends the request if it has not been sent yet and blocks until the
            // status line arrives.
            int responseCode = urlConnection.getResponseCode();

            // A status of 400 or above is logged and reported through
            // RadioApiClient.sendServerErrorLog. Paths containing serverErrLog are skipped, so a
            // failing error-report request does not trigger yet another report.
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {

                StringBuilder loggingStringBuilder = new StringBuilder("Thread ");
                loggingStringBuilder.append(Thread.currentThread().getId());
                loggingStringBuilder.append(". ");
                loggingStringBuilder.append("rsp code - ");
                loggingStringBuilder.append(responseCode);
                Logger.info(TAG, "doWork", loggingStringBuilder.toString());

                if (!url.getPath().contains("serverErrLog")) {
                    RadioApiClient.getInstance().sendServerErrorLog(0, null,
                            new EventRecord(url.getPath(), "responseCode : " + responseCode, null));
                }
            }

            // For status 400 and above, HttpURLConnection.getInputStream throws an IOException, so
            // such responses normally reach handleHttpResponseException rather than
            // handleHttpResponse. A mock installed through setMockConnection bypasses that
            // behaviour.
            httpInputStream = createInputStream(urlConnection);

            Logger.info(TAG, "doWork", "Thread " + Thread.currentThread().getId() + ". stream opened");

            // The inner finally closes the stream on every exit, including the cancelled return
            // and a throwing callback, before the outer catch and finally run.
            try {
                // trigger callback if specified
                if (work.responseCallback != null) {
                    if (request.isCancelled()) {
                        StringBuilder loggingStringBuilder = new StringBuilder("Thread ");
                        loggingStringBuilder.append(Thread.currentThread().getId());
                        loggingStringBuilder.append(" doWork CANCEL AFTER getInputStream response");
                        Logger.verbose(TAG, "doWork", "request cancelled!!");
                        Logger.verbose(TAG, "doWork", loggingStringBuilder.toString());
                        return;
                    }

                    Logger.verbose(TAG, "doWork", "Thread " + Thread.currentThread().getId()
                            + " doWork BEFORE handleHttpResponse");
                    // The status is read from the connection again; HttpURLConnection returns the
                    // value cached by the earlier call.
                    work.responseCallback.handleHttpResponse(
                            httpInputStream, urlConnection.getResponseCode(),
                            urlConnection.getHeaderFields(), request);

                    Logger.verbose(TAG, "doWork", "Thread " + Thread.currentThread().getId()
                            + " doWork AFTER handleHttpResponse");
                } else {
                    Logger.warn(TAG, "doWork", "work.responseCallback is null!!!");
                }
            } finally {
                Logger.verbose(TAG, "doWork", "Thread " + Thread.currentThread().getId()
                        + " doWork FINALLY clause");
                if (httpInputStream != null) {
                    httpInputStream.close();
                }
            }

        } catch (Exception exception) {
            // Every failure from the main block is logged first. The callback hears of it only
            // when the request has not already been cancelled.
            Logger.logException(TAG, "doWork", "Thread " + Thread.currentThread().getId(), exception);

            if (work != null) {
                // avoid handling the exception when the request was already cancelled
                if (work.request != null && work.request.isCancelled()) {
                    StringBuilder loggingStringBuilder = new StringBuilder("Thread ");
                    loggingStringBuilder.append(Thread.currentThread().getId());
                    loggingStringBuilder
                            .append(" exception ignored because request was already cancelled for URL ");
                    loggingStringBuilder.append(work.request.getUrl().toString());
                    Logger.verbose(TAG, "doWork", loggingStringBuilder.toString()
                            + exception);
                    return;
                }
                // trigger callback if specified
                else if (work.responseCallback != null) {
                    Logger.verbose(TAG, "doWork", "Thread " + Thread.currentThread().getId()
                            + " doWork BEFORE handleHttpResponseException " + getClassString(exception));
                    work.responseCallback.handleHttpResponseException(exception, work.request);
                    Logger.verbose(TAG, "dowork", "Thread " + Thread.currentThread().getId()
                            + "doWork AFTER handleHttpResponseException");
                }
            }

        } finally {
            try {
                // The nested try/finally runs removeWorkInProgress even if disconnect or router
                // teardown throws, so the item is always removed from HttpManager's work in
                // progress.
                if (urlConnection != null) {

                    urlConnection.disconnect();
                    work.connection = null;
                }

                if (null != mobileDataRouter) {
                    // OTA use is switched off before the router is destroyed, undoing the setup
                    // above in reverse order.
                    mobileDataRouter.setUseOta(false);
                    mobileDataRouter.destroy();
                }
            } finally {
                HttpManager.removeWorkInProgress(work);
            }
        }
    }

    private static final String HEADER_COOKIE = "Cookie";

    /**
     * Writes the JSON body: the raw post data first, then anything the post-data callback writes
     * to the same stream. A failure in getOutputStream propagates to doWork. Later errors are
     * printed and swallowed, and the finally flushes and closes the stream on every exit,
     * including the cancelled returns, so the body is finished before getResponseCode runs.
     */
    private void handlePostRequest(HttpURLConnection urlConnection, HttpPostRequest postRequest)
            throws IOException {
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Content-Type", "application/json");
        OutputStream outputStream = urlConnection.getOutputStream();
        if (postRequest.isCancelled()) {
            StringBuilder loggingStringBuilder = new StringBuilder("Thread ");
            loggingStringBuilder.append(Thread.currentThread().getId());
            loggingStringBuilder.append(" doWork CANCEL HttpPostRequest START");
            Logger.verbose(TAG, "doWork", loggingStringBuilder.toString());
            return;
        }

        try {
            byte[] postData = postRequest.getPostData();
            if (postData != null && postData.length > 0) {
                if (postRequest.isCancelled()) {
                    StringBuilder loggingStringBuilder = new StringBuilder("Thread ");
                    loggingStringBuilder.append(Thread.currentThread().getId());
                    loggingStringBuilder
                            .append(" doWork CANCEL HttpPostRequest BEFORE write postData");
                    Logger.verbose(TAG, "doWork", loggingStringBuilder.toString());
                    return;
                }
                outputStream.write(postData);
            }
            HttpPostDataRequestCallback postDataCallback = postRequest.getPostDataRequestCallback();
            if (postDataCallback != null) {
                if (postRequest.isCancelled()) {
                    StringBuilder loggingStringBuilder = new StringBuilder("Thread ");
                    loggingStringBuilder.append(Thread.currentThread().getId());
                    loggingStringBuilder
                            .append(" doWork CANCEL HttpPostRequest BEFORE sendHttpPostData");
                    Logger.verbose(TAG, "doWork", loggingStringBuilder.toString());
                    return;
                }
                postDataCallback.sendHttpPostData(outputStream, postRequest);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        }
    }

    /**
     * Writes a single part named logFile from the request's file path and then closes the form.
     * For a file logs/a.log the body is "--*****" CRLF, the Content-Disposition line with
     * filename="a.log", an empty line, the file bytes, CRLF, then "--*****--" CRLF. Without a
     * path, only the opening boundary and the closing lines are sent. Read and write errors are
     * printed and swallowed.
     */
    private void handleMultipartRequest(HttpURLConnection urlConnection,
            HttpMultipartRequest HttpMultipartRequest) throws IOException {
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        int bytesRead;
        int bufferSize = 1024;
        byte[] buffer = new byte[1024];

        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                + boundary);

        DataOutputStream dataOutputStream = new DataOutputStream(
                urlConnection.getOutputStream());

        FileInputStream fileInputStream = null;
        try {
            dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);

            String filePath = HttpMultipartRequest.getFilePath();
            if (filePath != null && !filePath.isEmpty()) {
                File file = new File(filePath);
                fileInputStream = new FileInputStream(file);
                String subHeader = "Content-Disposition: form-data; name=\"logFile\";filename=\""
                        + file.getName() + "\"" + lineEnd;
                dataOutputStream.writeBytes(subHeader);
                dataOutputStream.writeBytes(lineEnd);

                // read file and write it into form...
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                // read returns -1 at end of file, so the loop copies chunks of up to 1024 bytes
                // until no more data comes back.
                while (bytesRead > 0) {
                    dataOutputStream.write(buffer, 0, bytesRead);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
            }

            // send multipart form data necesssary after file data...
            dataOutputStream.writeBytes(lineEnd);
            dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fileInputStream);
            // Closing the DataOutputStream also closes the connection's output stream, which
            // completes the body before the response is read.
            if (dataOutputStream != null) {
                dataOutputStream.flush();
                dataOutputStream.close();
            }
        }
    }

    /**
     * Null-safe toString for log messages; null gives "<NULL>".
     */
    private static String getString(Object obj) {
        return getString(obj, "<NULL>");
    }

    private static String getString(Object obj, String def) {
        if (null != obj) {
            return obj.toString();
        } else {
            return def;
        }
    }

    /**
     * Null-safe simple class name for log messages; null gives "<NULL>".
     */
    private static String getClassString(Object obj) {
        return getClassString(obj, "<NULL>");
    }

    private static String getClassString(Object obj, String def) {
        if (null != obj) {
            return obj.getClass().getSimpleName();
        } else {
            return def;
        }
    }

    /**
     * All responses in doWork are read through this method, so setMockConnection can substitute
     * the stream. Because the field is static, one mock applies to every worker.
     */
    public static InputStream createInputStream(HttpURLConnection urlConnection) throws IOException {
        if (sMockConnection != null) {
            return sMockConnection.getInputStream(urlConnection);
        }
        return urlConnection.getInputStream();
    }

    /**
     * Throws ConnectException when no network is available, and MobileNetworkConnectException when
     * MusicRadioApp.isMobileDataBlocked() returns true.
     */
    protected static void checkDataConnection() throws ConnectException {
        // Network availability is tested before the mobile-data block, so with no network at all a
        // plain ConnectException is thrown.
        if (!com.samsung.radio.platform.device.NetworkUtils.isNetworkAvailable()) {
            throw new ConnectException();
        } else if (MusicRadioApp.isMobileDataBlocked()) {
            throw new MobileNetworkConnectException("Mobile data network error");
        }
    }

    /**
     * Passing null restores reading from the real connection.
     */
    public static void setMockConnection(MockConnection mockConnection) {
        sMockConnection = mockConnection;
    }

}
