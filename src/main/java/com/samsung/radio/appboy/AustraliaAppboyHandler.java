/*
 * Singleton subclass that supplies the AU keys; both keys follow getEnvironment, so debuggable
 * builds get the test key.
 */
package com.samsung.radio.appboy;

/**
 * Appboy handler for the AU country feature; selected by AppboyManager.
 */
public class AustraliaAppboyHandler extends AppboyController {

    private static AustraliaAppboyHandler instance;

    private AustraliaAppboyHandler() {

    }

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    synchronized public static AustraliaAppboyHandler getInstance() {
        if (instance == null) {
            instance = new AustraliaAppboyHandler();
            return instance;
        }

        return instance;

    }

    @Override
    public String getApiKey() {
        // Only the exact string "prod" selects production keys; null or any other value selects
        // test keys.
        return "prod".equals(getEnvironment()) ? "AU_PROD_API_KEY" : "AU_TEST_API_KEY";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.samsung.radio.appboy.AppboyController#getAppboyKey()
     */
    @Override
    protected String getAppboyKey() {
        // Same rule as getApiKey: only "prod" selects the production key.
        return "prod".equals(getEnvironment()) ? "AU_PROD_APPBOY_KEY" : "AU_TEST_APPBOY_KEY";
    }

}
