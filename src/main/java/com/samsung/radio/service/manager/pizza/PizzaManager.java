/*
 * Lazily creates one PizzaManager whose initialize only touches ManagerRegistry, so that the
 * registry's managers exist from application start.
 */
package com.samsung.radio.service.manager.pizza;

import com.samsung.radio.service.manager.ManagerRegistry;
import com.samsung.radio.util.Logger;

/**
 * Starts the managers of this package when the application starts: they are created once, in
 * ManagerRegistry, and register their listeners there.
 */
public class PizzaManager {

    private static final String TAG = PizzaManager.class.getSimpleName();

    /**
     * Created on the first getInstance call; the method is synchronized so concurrent first calls
     * can't make two.
     */
    private static PizzaManager instance = null;

    private PizzaManager() {
    }

    public static synchronized PizzaManager getInstance() {
        if (instance == null) {
            instance = new PizzaManager();
        }
        return instance;
    }

    /**
     * Holds no state or guard of its own, so a second call only logs again.
     */
    public void initialize() {
        // The first use of ManagerRegistry creates the song, station, sync, download, playlist and
        // offline station managers.
        Logger.info(TAG, "initialize", "station manager - " + ManagerRegistry.getStationManager());
    }
}
