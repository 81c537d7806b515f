package com.samsung.radio.feature.country;

/**
 * Callback for a change of country, given the new country code and shop id.
 */
public interface CountryListener {
    public void onCountryChanged(String countryCode, String shopId);
}
