/*
 * Base for premium detail pages shown in the drawer, with getFragment choosing the concrete page
 * from the country feature. onAttach forwards to the subclass's attach hook. onCreateView inflates
 * the subclass layout, turns the loading indicator on and passes the view to createView, and
 * onDetach turns the indicator off. Server errors show a toast and unlock the drawer.
 */
package com.samsung.radio.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.country.KRFeature;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

/**
 * PremiumDetailPage
 *
 */
public abstract class PremiumDetailFragment extends SpawnableDrawerFragment {

    public static final String FRAGMENT_TAG = "GET_PREMIUM_FRAGMENT";

    public static final String ORDER_TYPE_SUB = "SUB";
    public static final String ORDER_TYPE_POS = "POS";

    protected final String LOG_TAG = PremiumDetailFragment.class.getSimpleName();

    /**
     * Instances come only from subclasses, such as the two that getFragment returns.
     */
    protected PremiumDetailFragment() {
    }

    /**
     * get PremiumDetailFragment
     *
     * @return PremiumDetailFragment
     */
    public static Fragment getFragment() {
        // The Korean country feature gets the product list page; any other country gets
        // GoPremiumFragment.
        if ( MusicRadioFeature.getInstance().getCountryFeature() instanceof KRFeature ) {
            return new ProductListFragment();
        } else {
            return new GoPremiumFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(LOG_TAG, "onCreate", getTag());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // Without a container nothing is inflated and the loading indicator is left untouched.
        if (container == null) {
            return null;
        }

        super.onCreateView(inflater, container, savedInstanceState);

        Logger.debug(LOG_TAG, "onCreateView", "onCreateView container: " + container);

        final View v = inflater.inflate(getLayout(), container, false);

        // Loading is shown before the subclass builds its content; onDetach turns it off.
        showLoading(true);

        final View view = createView(v, inflater);

        return view;
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        showLoading(false);
    }

    /**
     * create view
     *
     * @param view inflated layout view
     * @param inflater LayoutInflater
     * @return view
     */
    protected abstract View createView(View view, LayoutInflater inflater);

    /**
     * @return layout id
     */
    protected abstract int getLayout();

    /**
     * on attach
     *
     * @param activity attached activity
     */
    protected abstract void attach(Activity activity);

    /**
     * handle server error
     */
    protected void handleServerError(int error) {
        // Every error code gets the same long toast, and the drawer is unlocked.
        ToastHelper.showResourceToast(getActivity(), R.string.mr_server_error_try_later, Toast.LENGTH_LONG);
        ((MusicRadioMainActivity) getActivity()).setDrawerLockEnabled(false);
    }

    /**
     * To other Fragment
     *
     * @param move fragment to show
     * @param tag fragment tag
     */
    public void moveToOtherFragmentInDrawer(Fragment move, String tag) {
        // Delegates to the base drawer fragment's showFragmentInDrawer.
        showFragmentInDrawer(move, tag);
    }
}
