/*
 * Appboy handler for Korea, built on AppboyController; it only supplies the country's two keys,
 * each picking the production key when getEnvironment returns "prod" and the test key for any
 * other environment. getInstance is synchronized so one instance exists per process.
 */
package com.samsung.radio.appboy;

public class KoreaAppboyHandler extends AppboyController {

    private static KoreaAppboyHandler instance;

    private KoreaAppboyHandler() {

    }

    synchronized public static KoreaAppboyHandler getInstance() {
        if (instance == null) {
            instance = new KoreaAppboyHandler();
            return instance;
        }

        return instance;

    }

    @Override
    public String getApiKey() {
        return "prod".equals(getEnvironment()) ? "KR_PROD_API_KEY"
                : "KR_TEST_API_KEY";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.samsung.radio.appboy.AppboyController#getAppboyKey()
     */
    @Override
    protected String getAppboyKey() {
        return "prod".equals(getEnvironment()) ? "KR_PROD_APPBOY_KEY"
                : "KR_TEST_APPBOY_KEY";
    }

}
