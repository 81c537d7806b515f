/*
 * Builds the tips page: an underlined link that reopens the tutorial, followed by three expandable
 * rows added in order to a LinearLayout inside a scroll view. Each row gets a listener that, when
 * the row expands, waits for the row's animation and then scrolls the page to the bottom so the
 * newly shown text is in view. The text of the middle row depends on whether station creation is
 * supported.
 */
package com.samsung.radio.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.view.widget.StoppableScrollView;
import com.samsung.radio.view.widget.ExpandableListRow;

import java.util.ArrayList;

public class TipsPageFragment extends Fragment {

    private final static String LOG_TAG = "TipsPageFragment";

    /**
     * Holds the rows added to the page, in display order.
     */
    private ArrayList<ExpandableListRow> expandableViews = new ArrayList<ExpandableListRow>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the container attaches the returned view.
        final View v = inflater.inflate(R.layout.mr_fragment_tips_page, container, false);

        if (!init(v)) {
        }

        return v;
    }

    /**
     * Returns false only for a null view; otherwise it fills the page and returns true. The layout
     * must contain the overview text, the contents LinearLayout and the scroll view, since their
     * lookups are used without null checks.
     */
    private boolean init(View v) {
        if (v == null) {
            return false;
        }

        TextView tips_overview = (TextView) v.findViewById(R.id.mr_tips_tips_overview);
        // Keeps the existing paint flags and adds underlining so the text reads as a link.
        tips_overview.setPaintFlags(tips_overview.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tips_overview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TermsAndTutorialActivity.class);
                // This extra makes TermsAndTutorialActivity show TutorialFragment with the splash
                // background.
                intent.putExtra(TermsAndTutorialActivity.KEY_INTENT_WHERE_FROM,
                        TermsAndTutorialActivity.EXTRA_ENTER_FROM_TIPS);
                startActivity(intent);
            }
        });

        LinearLayout content = (LinearLayout) v.findViewById(R.id.mr_tips_contents);
        StoppableScrollView scroll_view = (StoppableScrollView) v.findViewById(R.id.mr_tips_scrollview);

        // Each row takes a context, a title and the tip text shown when it is expanded.
        ExpandableListRow station_dial_row = new ExpandableListRow(getActivity()
                .getApplicationContext(), getActivity().getString(
                R.string.mr_tips_page_station_dial), getActivity().getString(
                R.string.mr_tips_page_station_dial_tip));

        station_dial_row.setOnStateChangedListener(new ExpandableListRow.StateChangedListener() {
            // The scroll view is held in a field of the listener for use by the delayed task.
            private final StoppableScrollView scrollView = scroll_view;

            @Override
            public void onStateChanged(boolean newState, int animationDuration) {
                // Collapsing (false) does nothing; only expanding scrolls.
                if (newState) {
                    /*
                     * If expanding, scroll the main container down once the animation is done
                     */
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, animationDuration);
                }
            }
        });
        expandableViews.add(station_dial_row);
        content.addView(station_dial_row);

        ExpandableListRow create_station_row = null;
        boolean isUserVarientSupported = MusicRadioFeature.getInstance().isFeatureSupported(
                RadioFeature.CreateStation);
        boolean isArtistSeedSupported = MusicRadioFeature.getInstance().isFeatureSupported(
                RadioFeature.CreateStationOnlyArtist);
        // Either creation feature is enough for the full tip; when neither is supported, the tip
        // for unsupported creation is used while the title stays the same.
        if (isUserVarientSupported || isArtistSeedSupported) {
            create_station_row = new ExpandableListRow(getActivity().getApplicationContext(),
                    getActivity().getString(R.string.mr_edit_station_menu_item),
                    getActivity().getString(R.string.mr_tips_page_customize_my_stations_tip));
        }
        else {
            create_station_row = new ExpandableListRow(getActivity().getApplicationContext(),
                    getActivity().getString(R.string.mr_edit_station_menu_item),
                    getActivity()
                            .getString(
                                    R.string.mr_tips_page_customize_my_stations_tip_not_support_create_station));
        }

        // Same scroll-on-expand behaviour as the first row.
        create_station_row.setOnStateChangedListener(new ExpandableListRow.StateChangedListener() {
            private final StoppableScrollView scrollView = scroll_view;

            @Override
            public void onStateChanged(boolean newState, int animationDuration) {
                if (newState) {
                    /*
                     * If expanding, scroll the main container down once the animation is done
                     */
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, animationDuration);
                }
            }
        });

        expandableViews.add(create_station_row);
        // Rows appear in the order they are added to content.
        content.addView(create_station_row);

        ExpandableListRow customise_dial_row = new ExpandableListRow(getActivity()
                .getApplicationContext(), getActivity().getString(
                R.string.mr_customize_dial_menu_item), getActivity().getString(
                R.string.mr_tips_page_customize_dial_tip));
        // The same listener logic again, as a separate instance for this row.
        customise_dial_row.setOnStateChangedListener(new ExpandableListRow.StateChangedListener() {
            private final StoppableScrollView scrollView = scroll_view;

            @Override
            public void onStateChanged(boolean newState, int animationDuration) {
                if (newState) {
                    /*
                     * If expanding, scroll the main container down once the animation is done
                     */
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, animationDuration);
                }
            }
        });
        expandableViews.add(customise_dial_row);
        content.addView(customise_dial_row);

        return true;
    }
}
