package com.samsung.radio.fragment.mystation.editstation;

import android.widget.ArrayAdapter;

import com.samsung.radio.model.Seed;

/**
 * Base class for edit search callback interface
 *
 */
public interface IEditSearchLoaderCallback
{
	/**
	 * Sort the seed list adapter
	 * @param adapter - the adapter to be sorted
	 */
	public void sortSeedListAdapter(final ArrayAdapter<Seed> adapter);

	/**
	 * Clear the search txt edit text
	 */
	public void clearSearchTxt();

	/**
	 * Get the seed adapter for the search adapter
	 * @return - the arrayapdater that holds the seed values
	 */
	public ArrayAdapter<Seed> getSeedListAdapter();

	/**
	 * Show components needed when searching for an artist
	 * @param shouldFocus - flag define whether the search button should get focus
	 * @param init - flag define is the function is called for initialization or not
	 */
	public void showArtistSearchComponents(final boolean shouldFocus, final boolean init);

}
