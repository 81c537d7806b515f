package com.samsung.radio.fragment.history;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Row that starts a new day: it adds a day and month header to the station row layout.
 */
public class DateStationTrackHybridRow extends StationTrackHybridRow {

    public static final String LOG_TAG = "DateStationTrackHybridRow";
    public String day;
    public String monthId;

    DateStationTrackHybridRow(Activity activity, BaseAdapter baseAdapter) {
        super(activity, baseAdapter);
    }

    @Override
    public int getType() {
        return TYPE_DATE_HYBRID;
    }

    @Override
    public void initView(View view, int position) {
        super.initView(view, position);
        Calendar calendar = Calendar.getInstance();
        // The stored play date is converted to local time first, so the day shown matches the day
        // grouping in getItemViewType.
        calendar.setTimeInMillis(ToastHelper.getLocalTimeMillis(mPlayHistoryTrack.getPlayHistoryDate()));

        SimpleDateFormat dateFormat;
        Locale locale = mActivity.getResources().getConfiguration().locale;

        // Korean on API 15 only uses the full month name "MMMM"; every other case uses the short
        // "MMM".
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                && locale.getLanguage().equals("ko")) {
            Logger.debug(LOG_TAG, "initView", "Language Build.VERSION.SDK_INT: "
                    + Build.VERSION.SDK_INT);
            Logger.debug(LOG_TAG, "initView", "Language locale.getLanguage(): "
                    + locale.getLanguage());
            dateFormat = new SimpleDateFormat("MMMM", locale);
        } else {
            dateFormat = new SimpleDateFormat("MMM", locale);
            SimpleDateFormat localTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
            Logger.info(LOG_TAG, "initView",
                    "LocalTime: " + localTime.format(calendar.getTime()).toString());
        }

        // Upper-cased with the row's locale, so case rules for that language apply.
        monthId = dateFormat.format(calendar.getTime()).toUpperCase(locale);
        day = Integer.toString(calendar.get(Calendar.DATE));
        PlayHistoryHybridRowViewHolder holder = (PlayHistoryHybridRowViewHolder) this.holder;
        holder.dateDay.setText(day);
        holder.dateMonth.setText(monthId);

        // English reads day before month for accessibility, e.g. "5" + "MAR" gives "5MAR"; other
        // languages read month first.
        if (ToastHelper.getLanguageCode().equals(Locale.ENGLISH.getLanguage())
                || ToastHelper.getLanguageCode().equals(Locale.UK.getLanguage())
                || ToastHelper.getLanguageCode().equals(Locale.US.getLanguage())) {
            holder.dateLayout.setContentDescription(day + monthId);
        } else {
            holder.dateLayout.setContentDescription(monthId + day);
        }

        // Every date header but the first gets 13dp top padding and a divider to separate it from
        // the day above; the first row sits flush.
        if (position > 0) {
            DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
            int pt = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, metrics);
            view.setPadding(0, pt, 0, 0);
            holder.topDivider.setVisibility(View.VISIBLE);

        } else {
            view.setPadding(0, 0, 0, 0);
            holder.topDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public View makeView(LayoutInflater inflaterService) {
        // The super call must run first because it creates this.holder, which is cast and filled
        // in here.
        View newView = super.makeView(inflaterService);
        PlayHistoryHybridRowViewHolder holder = (PlayHistoryHybridRowViewHolder) this.holder;
        holder.dateDay = (TextView) newView.findViewById(R.id.mr_history_date_day);
        holder.dateMonth = (TextView) newView.findViewById(R.id.mr_history_date_month);
        holder.topDivider = newView.findViewById(R.id.mr_top_divider_line);
        holder.dateLayout = newView.findViewById(R.id.mr_history_date_layout);
        return newView;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.mr_drawer_history_hybrid_list_item;
    }

    @Override
    protected TrackRow.PlayHistorySongRowViewHolder createViewHolder() {
        // Overridden so that this.holder is the hybrid subtype the casts in initView and makeView
        // require.
        return new PlayHistoryHybridRowViewHolder();
    }

    private class PlayHistoryHybridRowViewHolder extends
            StationTrackHybridRow.PlayHistoryStationSongRowViewHolder {
        TextView dateMonth;
        TextView dateDay;
        View topDivider;
        View dateLayout;
    }

}
