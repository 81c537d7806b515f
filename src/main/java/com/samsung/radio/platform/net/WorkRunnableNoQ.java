/*
 * Runs exactly one work item without consulting HttpManager's pending queue. run calls the private
 * doWork declared here, which checks connectivity. dispatch then opens the connection, copies the
 * headers, writes any POST body, reads the response and hands it to the callback. Exceptions
 * raised before the callback runs are routed to handleHttpResponseException, while an exception
 * thrown by handleHttpResponse is only logged.
 */
package com.samsung.radio.platform.net;

import com.samsung.radio.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Worker that processes only its own work item, without looking at the pending queue.
 */
class WorkRunnableNoQ extends WorkRunnable {

    private static final String TAG = WorkRunnableNoQ.class.getSimpleName();

    /**
     * Constructs a runnable for the specified work
     * 
     * @param work work to process
     */
    public WorkRunnableNoQ(WorkItem work) {
        super(work);
    }

    /**
     * Override the run method to avoid looking at queues.
     */
    @Override
    public void run() {

        Logger.info(TAG, "run", "start work loop on thread " + Thread.currentThread().getId());

        // Do the work
        if (mCurrentWorkItem != null) {
            // WorkRunnable.doWork is private, so this call binds to the doWork declared in this
            // class, not the base one. A null item does nothing.
            doWork(mCurrentWorkItem);
        }

        Logger.info(TAG, "run", "stop work loop on thread " + Thread.currentThread().getId());
    }

    /**
     * Actual work done on the thread, calls the HttpResponseCallback on completion or to report
     * exceptions.
     * 
     * @param work WorkItem to be processed.
     */
    private void doWork(WorkItem work) {

        try {
            checkDataConnection();
            // Failures from the connectivity check, or from anywhere in dispatch outside the
            // callback, reach the callback as handleHttpResponseException. That includes the
            // IOException that getInputStream throws for error statuses.
            dispatch(work);

        } catch (Exception exception) {
            if (work != null && work.responseCallback != null) {
                work.responseCallback.handleHttpResponseException(exception, work.request);
            }
        }
    }

    private void dispatch(WorkItem work) throws IOException {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        HttpRequest request = work.request;

        urlConnection = (HttpURLConnection)request.getUrl().openConnection();
        Map<String, String> headers = request.getHeaders();
        if (headers != null && headers.size() > 0) {
            Set<Entry<String, String>> entrySet = headers.entrySet();
            for (Entry<String, String> e : entrySet) {
                urlConnection.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        // Only HttpPostRequest gets a body here: the raw post data first, then whatever the
        // post-data callback appends to the same stream.
        if (request instanceof HttpPostRequest) {
            HttpPostRequest postRequest = (HttpPostRequest)request;
            urlConnection.setDoOutput(true);

            OutputStream outputStream = urlConnection.getOutputStream();
            byte[] postData = postRequest.getPostData();
            if (postData != null && postData.length > 0) {
                outputStream.write(postData);
            }
            HttpPostDataRequestCallback postDataCallback = postRequest.getPostDataRequestCallback();
            if (postDataCallback != null) {
                postDataCallback.sendHttpPostData(outputStream, request);
            }
        }

        int responseCode = urlConnection.getResponseCode();

        // Any status other than 200 is only logged and reading continues; for 400 and above,
        // getInputStream then throws into the catch in doWork.
        if (responseCode != HttpURLConnection.HTTP_OK) {

            StringBuilder loggingStringBuilder = new StringBuilder("Thread ");
            loggingStringBuilder.append(Thread.currentThread().getId());
            loggingStringBuilder.append(". ");
            loggingStringBuilder.append("rsp code - ");
            loggingStringBuilder.append(responseCode);
            Logger.info(TAG, "dispatch", loggingStringBuilder.toString());
        }

        inputStream = urlConnection.getInputStream();

        // trigger callback if specified
        if (work.responseCallback != null) {
            // Errors thrown by the callback itself are logged and not reported back through
            // handleHttpResponseException.
            try {
                work.responseCallback.handleHttpResponse(inputStream, urlConnection.getResponseCode(),
                        urlConnection.getHeaderFields(), request);
            } catch (Exception exception) {
                Logger.warn(TAG, "dispatch", "Exception while calling handleHttpResponse()"
                        + exception);
            }
        }
    }

}
