/*
 * Shares one binding to an Android service among many callers by counting them. bindService2
 * registers an optional listener, starts the service, binds on the first call and only counts
 * later ones; unbindService2 removes the listener and posts a message that decrements the count
 * 500 ms later, unbinding after the last. Connection changes reach subclasses through onBound and
 * onUnbound and every registered listener. The count changes under this object's lock, the
 * listener list under its own.
 */
package com.samsung.radio.service.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * [ 역할 ] 서비스들 Base 클래스로 서비스 content 클래스를 처리한다.
 *
 */

public abstract class BoundService {
    private volatile int connectionCount = 0;
    private IBinder binder = null;

    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(BoundService.this.getClass().getSimpleName(), "onServiceConnected", "connected");
            // Cached for bindService2, which hands it to callers that bind after the connection is
            // up.
            binder = service;
            synchronized (BoundService.this) {
                // A count at or below zero means every caller unbound before the connection
                // arrived; the binding is dropped at once, listeners are cleared and onBound is
                // skipped.
                if(connectionCount <= 0) {
                    getContext2().unbindService(this);
                    Logger.info(BoundService.this.getClass().getSimpleName(), "onServiceConnected", "already unbinded!");
                    release();
                    return;
                }
            }
            onBound(service);
            synchronized (listeners) {
                // Iterating a copy lets a listener add or remove listeners from its callback,
                // since the lock is reentrant on this thread, without a
                // ConcurrentModificationException.
                Iterator<ServiceConnection> listener = new ArrayList<ServiceConnection>(listeners).iterator();
                while(listener.hasNext()) {
                    listener.next().onServiceConnected(name, service);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(BoundService.this.getClass().getSimpleName(), "onServiceDisconnected", "disconnected");
            binder = null;

            synchronized (listeners) {
                Iterator<ServiceConnection> listener = new ArrayList<ServiceConnection>(listeners).iterator();
                while(listener.hasNext()) {
                    listener.next().onServiceDisconnected(name);
                }
            }
        }
    };

    /**
     * Handler() binds to the Looper of the thread constructing the subclass, which must have one;
     * messages run there.
     */
    private Handler unbindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            synchronized (BoundService.this) {
                Logger.info(BoundService.this.getClass().getSimpleName(), "handleMessage", "unbindService handler. connections - " + connectionCount);
                // One message arrives per unbindService2 call; with three bindings the first two
                // take the count to 2 and 1, and the third unbinds.
                if(connectionCount <= 1) {
                    connectionCount = 0;
                    binder = null;

                    onUnbound();

                    try {
                        getContext2().unbindService(serviceConnection);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    connectionCount--;
                }

                if(connectionCount <= 0) {
                    connectionCount = 0;
                    Logger.info(BoundService.this.getClass().getSimpleName(), "handleMessage", "unbound");
                }
            }
        }
    };

    private final ArrayList<ServiceConnection> listeners = new ArrayList<ServiceConnection>();

    protected BoundService() {
    }

    protected abstract Context getContext2();

    protected abstract void onBound(IBinder binder);

    public abstract boolean isBound();

    protected abstract Intent createBindIntent(Context context);

    protected abstract ComponentName getComponentName();

    protected abstract void onUnbound();

    /**
     * Returns true only when this call issued bindService and the system accepted it; later
     * callers get false though they are counted.
     */
    public boolean bindService2(ServiceConnection cb) {
        boolean retVal = false;

        synchronized (listeners) {
            if(cb != null) {
                listeners.add(cb);
            }
        }

        // A started service keeps running after the last unbind until it is stopped.
        getContext2().startService(createBindIntent(getContext2()));
        synchronized (this) {
            Logger.info(this.getClass().getSimpleName(), "bindService", "connections - " + connectionCount );

            if(connectionCount <= 0) {
                Logger.info(this.getClass().getSimpleName(), "bindService", "no bound service. try to binding");
                connectionCount = 1;
                retVal = getContext2().bindService(new Intent(createBindIntent(getContext2())), serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                connectionCount++;
                // Later callers are told at once only if the subclass reports bound; otherwise
                // they wait for onServiceConnected.
                if(isBound() && cb != null) {
                    cb.onServiceConnected(getComponentName(), binder);
                }
            }
        }
        return retVal;
    }

    public void unbindService2(ServiceConnection cb) {
        synchronized (this) {
            Logger.info(this.getClass().getSimpleName(), "unbindService", "connections - " + connectionCount);
        }

        synchronized (listeners) {
            if(cb != null) {
                listeners.remove(cb);
            }
        }

        // Since the decrement waits 500 ms, a bindService2 inside that window finds the count
        // still positive and reuses the connection.
        unbindHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Clears listeners only; the count and binder are untouched.
     */
    protected void release() {
        synchronized(listeners) {
            Logger.info(getClass().getSimpleName(), "release", "state listener cnt - " + listeners.size());
            listeners.clear();
        }
    }
}
