// Stand-in for the accessory SDK's connection manager (an SDK internal): creates, names and closes
// service connections.
package com.samsung.android.sdk.accessory;

import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceChannel;
import com.samsung.accessory.api.SAServiceConnection;

import java.util.List;

/**
 * One shared instance builds connections from the given channels and ignores the adapter.
 * closeConnection does nothing for null and otherwise leaves the disconnect report to
 * FrameworkClient.
 */
final class ServiceConnectionManager {

    private static final ServiceConnectionManager INSTANCE = new ServiceConnectionManager();

    static ServiceConnectionManager getInstance() {
        return INSTANCE;
    }

    /** The receiver handed to the framework for a connection; it names the connection. */
    static final class ConnectionReceiver extends ResultReceiver {
        final SAServiceConnection connection;

        ConnectionReceiver(SAServiceConnection connection) {
            super(null);
            this.connection = connection;
        }
    }

    SAServiceConnection createConnection(SAAdapter adapter, List<SAServiceChannel> channels,
            SAServiceConnection.Callback callback) {
        return new SAServiceConnection(channels, callback);
    }

    ResultReceiver getResultReceiver(SAServiceConnection connection) {
        return new ConnectionReceiver(connection);
    }

    void setSessionId(SAServiceConnection connection, String sessionId) {
        connection.setSessionId(sessionId);
    }

    /** Ends the session at the framework, which reports the disconnection back. */
    void closeConnection(SAServiceConnection connection) {
        if (connection != null) {
            FrameworkClient.getInstance().closeSession(connection);
        }
    }
}
