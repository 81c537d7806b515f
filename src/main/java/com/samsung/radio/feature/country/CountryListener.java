package com.samsung.radio.feature.country;

/**
 * Callback for a change of country, given the previous and the new country.
 */
public interface CountryListener {
    public void onCountryChanged(String oldCountry, String newCountry);
}
