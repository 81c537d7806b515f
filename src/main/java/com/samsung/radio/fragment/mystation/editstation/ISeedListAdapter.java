package com.samsung.radio.fragment.mystation.editstation;

import com.samsung.radio.model.Seed;

/**
 * Interface for sssm list adapter to decouple the remove artist data from
 * the edit search fragment view
 *
 */
public interface ISeedListAdapter {
    /**
     * Method call by Remove Button onClick listener to update appropriate data of view after remove seed
     * @param seed seed need to be updated after remove
     */
    public void removeArtistSeed(Seed seed);

    /**
     * Get the resource id used to for the item view, item used
     * for getView() function
     * @return resource id
     */
    public int getListItemRemoveBtnResID();
}
