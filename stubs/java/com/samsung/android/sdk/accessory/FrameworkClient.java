// Stand-in for the accessory SDK's client of the accessory framework service (an SDK internal). There
// is no framework service here: this in-process framework keeps the peers a test registers, binds the
// channels of a connection to its peer and ends sessions.
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class FrameworkClient {

    static final String ACTION_CONNECTION_IND = "android.accessory.service.action.ACCESSORY_SERVICE_CONNECTION_IND";
    static final String EXTRA_PROVIDER_KEY = "android.accessory.device.extra.ServiceProviderKey";
    static final String EXTRA_CONSUMER_KEY = "android.accessory.device.extra.ServiceConsumerKey";
    static final String EXTRA_PEER_ID = "android.accessory.device.extra.PeerAgentId";

    private static final FrameworkClient INSTANCE = new FrameworkClient();

    private final List<SAPeerAgent> peers = new CopyOnWriteArrayList<SAPeerAgent>();
    private final AtomicInteger sessions = new AtomicInteger();
    private final Config config = new Config();

    /** Transport framing of this framework: none. */
    static final class Config {
        int getPrefixSize() {
            return 0;
        }

        int getSuffixSize() {
            return 0;
        }
    }

    static FrameworkClient getInstance() {
        return INSTANCE;
    }

    Config getConfig() {
        return config;
    }

    /** Makes a peer agent (a test's watch side) reachable for agents on this device. */
    public static void addPeer(SAPeerAgent peer) {
        INSTANCE.peers.add(peer);
    }

    public static void removePeer(SAPeerAgent peer) {
        INSTANCE.peers.remove(peer);
    }

    /**
     * The peer asks for a service connection: the framework's indication broadcast goes to the
     * app, whose ServiceConnectionIndicationBroadcastReceiver starts the agent registered for the key.
     */
    public static void indicateConnection(Context context, SAPeerAgent peer, String providerKey) {
        addPeer(peer);
        Intent intent = new Intent(ACTION_CONNECTION_IND);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_PROVIDER_KEY, providerKey);
        intent.putExtra(EXTRA_CONSUMER_KEY, peer.getPeerId());
        intent.putExtra(EXTRA_PEER_ID, peer.getPeerId());
        context.sendBroadcast(intent);
    }

    List<SAPeerAgent> getPeers() {
        return new ArrayList<SAPeerAgent>(peers);
    }

    SAPeerAgent findPeer(String peerId) {
        for (SAPeerAgent peer : peers) {
            if (peer.getPeerId().equals(peerId)) {
                return peer;
            }
        }
        return null;
    }

    /**
     * Answers a peer's connection request. An accepted one binds the channels to the peer and
     * returns the session id; a refused one returns null.
     */
    String sendServiceConnectionResponse(SAAdapter adapter, SAPeerAgent peer, String consumerKey,
            String providerKey, boolean accepted, List<String> channelNames, List<ResultReceiver> channelReceivers,
            ResultReceiver connectionReceiver) {
        if (!accepted || peer == null || !peers.contains(peer)) {
            return null;
        }
        return bind(peer, channelReceivers, connectionReceiver);
    }

    /**
     * Asks a peer for a service connection; the session id (null when the peer is gone) goes to the
     * callback.
     */
    boolean requestServiceConnection(SAAdapter adapter, String accessoryId, String providerKey, String peerId,
            List<String> channelNames, List<ResultReceiver> channelReceivers, ResultReceiver connectionReceiver,
            SAAdapter.ConnectionResultCallback callback) {
        SAPeerAgent peer = findPeer(peerId);
        callback.onResult(peer == null ? null : bind(peer, channelReceivers, connectionReceiver));
        return peer != null;
    }

    private String bind(SAPeerAgent peer, List<ResultReceiver> channelReceivers, ResultReceiver connectionReceiver) {
        for (ResultReceiver receiver : channelReceivers) {
            if (receiver instanceof ServiceChannelManager.ChannelReceiver) {
                peer.bindChannel(((ServiceChannelManager.ChannelReceiver) receiver).channel);
            }
        }
        if (connectionReceiver instanceof ServiceConnectionManager.ConnectionReceiver) {
            peer.bindConnection(((ServiceConnectionManager.ConnectionReceiver) connectionReceiver).connection);
        }
        return "session-" + sessions.incrementAndGet();
    }

    /** Ends a session the agent closed: the peer lets go of it and the agent hears it is disconnected. */
    void closeSession(SAServiceConnection connection) {
        for (SAPeerAgent peer : peers) {
            peer.unbindConnection(connection);
        }
        connection.getCallback().onDisconnected();
    }

    /** Packets are not pooled here. */
    void recycle(byte[] packet) {
    }
}
