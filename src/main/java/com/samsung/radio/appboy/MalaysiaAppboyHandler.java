/*
 * Appboy handler for Malaysia on top of AppboyController, adding only the country's API key and
 * Appboy key. Each key is the production one when getEnvironment returns "prod" and the test one
 * otherwise; the synchronized getInstance keeps a single instance per process.
 */
package com.samsung.radio.appboy;

public class MalaysiaAppboyHandler extends AppboyController {

    private static MalaysiaAppboyHandler instance;

    private MalaysiaAppboyHandler() {

    }

    synchronized public static MalaysiaAppboyHandler getInstance() {
        if (instance == null) {
            instance = new MalaysiaAppboyHandler();
            return instance;
        }

        return instance;

    }

    @Override
    public String getApiKey() {
        return "prod".equals(getEnvironment()) ? "MY_PROD_API_KEY" : "MY_TEST_API_KEY";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.samsung.radio.appboy.AppboyController#getAppboyKey()
     */
    @Override
    protected String getAppboyKey() {
        return "prod".equals(getEnvironment()) ? "MY_PROD_APPBOY_KEY" : "MY_TEST_APPBOY_KEY";
    }

}
