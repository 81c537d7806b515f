/*
 * Appboy handler for New Zealand that extends AppboyController and overrides just the two key
 * getters. Both return the production key only when getEnvironment equals "prod", and the test key
 * for any other value, including null; getInstance is synchronized, giving one shared instance.
 */
package com.samsung.radio.appboy;

public class NewZealandAppboyHandler extends AppboyController {

    private static NewZealandAppboyHandler instance;

    private NewZealandAppboyHandler() {

    }

    synchronized public static NewZealandAppboyHandler getInstance() {
        if (instance == null) {
            instance = new NewZealandAppboyHandler();
            return instance;
        }

        return instance;

    }

    @Override
    public String getApiKey() {
        return "prod".equals(getEnvironment()) ? "NZ_PROD_API_KEY"
                : "NZ_TEST_API_KEY";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.samsung.radio.appboy.AppboyController#getAppboyKey()
     */
    @Override
    protected String getAppboyKey() {
        return "prod".equals(getEnvironment()) ? "NZ_PROD_APPBOY_KEY"
                : "NZ_TEST_APPBOY_KEY";
    }
}
