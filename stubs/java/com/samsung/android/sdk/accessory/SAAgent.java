// Stand-in for the accessory SDK's agent service (com.samsung.android.sdk.accessory.SAAgent): a
// Service that finds peer agents and holds service connections (sockets of the given class) to them,
// over the in-process framework of FrameworkClient.
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.content.Intent;
import android.util.Log;

import com.samsung.accessory.api.SAAdapter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class SAAgent extends Service {

    public static final int PEER_AGENT_FOUND = 0;
    public static final int FINDPEER_DEVICE_NOT_CONNECTED = 1793;
    public static final int CONNECTION_SUCCESS = 0;
    public static final int CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE = 1028;

    private final String name;
    private final Class<? extends SASocket> socketClass;
    private final SAAdapter adapter = new SAAdapter();
    private final List<SASocket> sockets = new ArrayList<SASocket>();

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
        this.name = name;
        this.socketClass = socketClass;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this agent for its provider key, where the connection indication looks it up.
        getSharedPreferences(ServiceClassLocator.PREFERENCES, 0).edit().putString(name, getClass().getName()).apply();
    }

    @Override
    public void onDestroy() {
        for (SASocket socket : new ArrayList<SASocket>(sockets)) {
            socket.close();
        }
        super.onDestroy();
    }

    /**
     * A connection indication from a peer is accepted here; other actions need nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && FrameworkClient.ACTION_CONNECTION_IND.equals(intent.getAction())) {
            SAPeerAgent peer = FrameworkClient.getInstance().findPeer(intent.getStringExtra(FrameworkClient.EXTRA_PEER_ID));
            if (peer == null) {
                onError(intent.getStringExtra(FrameworkClient.EXTRA_PEER_ID), CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE);
            } else {
                SASocket socket = newSocket();
                boolean accepted = socket != null && socket.startAcceptor(this, peer,
                        intent.getStringExtra(FrameworkClient.EXTRA_PROVIDER_KEY),
                        intent.getStringExtra(FrameworkClient.EXTRA_CONSUMER_KEY), true,
                        peer.getServiceDescription(), adapter);
                onConnectionResult(accepted, socket);
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Answers on the caller's thread before returning; the SDK answers later, through the
     * framework.
     */
    protected void findPeerAgents() {
        List<SAPeerAgent> peers = FrameworkClient.getInstance().getPeers();
        if (peers.isEmpty()) {
            onFindPeerAgentResponse(null, FINDPEER_DEVICE_NOT_CONNECTED);
        }
        for (SAPeerAgent peer : peers) {
            onFindPeerAgentResponse(peer, PEER_AGENT_FOUND);
        }
    }

    protected void requestServiceConnection(SAPeerAgent peer) {
        SASocket socket = newSocket();
        if (socket == null || !socket.startInitiator(this, name, peer, peer.getServiceDescription(), adapter)) {
            onError(peer.getPeerId(), CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE);
        }
    }

    protected abstract void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result);

    protected abstract void onServiceConnectionResponse(SASocket socket, int result);

    protected abstract void onError(String peerAgent, int errorCode);

    final void onConnectionResult(boolean connected, SASocket socket) {
        if (connected) {
            synchronized (sockets) {
                sockets.add(socket);
            }
            socket.markReady();
            onServiceConnectionResponse(socket, CONNECTION_SUCCESS);
        } else {
            onServiceConnectionResponse(null, CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE);
        }
    }

    final void removeSocket(SASocket socket) {
        synchronized (sockets) {
            sockets.remove(socket);
        }
    }

    /** The socket class may be an inner class of the agent, then it takes the agent. */
    private SASocket newSocket() {
        try {
            for (Constructor<?> constructor : socketClass.getDeclaredConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                constructor.setAccessible(true);
                if (params.length == 1 && params[0].isInstance(this)) {
                    return (SASocket) constructor.newInstance(this);
                } else if (params.length == 0) {
                    return (SASocket) constructor.newInstance();
                }
            }
        } catch (Exception e) {
            Log.e(name, "can't create socket " + socketClass.getName() + ": " + e);
        }
        return null;
    }
}
