/*
 * Feeds timed lyric lines into a list view and highlights the line being sung. The adapter keeps
 * the lyric list, one text size and unit for all rows, and a current index. getView draws each row
 * with that size and dims every row except the current one. Callers move the highlight with
 * advance and ask getNextTimeMillis when the following line starts, so the two together step
 * playback through the list.
 */
package com.samsung.radio.synclyric;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.samsung.radio.cn.R;

import java.util.ArrayList;

public class SyncLyricAdapter extends ArrayAdapter {

    private static final String TAG = SyncLyricAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<SyncLyricInfo> lyrics = new ArrayList<SyncLyricInfo>();
    private float textSize;
    /**
     * Starts at 0, which TextView.setTextSize reads as pixels (TypedValue.COMPLEX_UNIT_PX), until
     * setTextSize supplies another unit.
     */
    private int textSizeUnit;

    private int currentIndex;

    private static class ViewHolder {
        TextView textView;
    }

    @Override
    public Object getItem(int position) {
        SyncLyricInfo item = getLyricInfo(position);
        return item;
    }

    public SyncLyricAdapter(Context context, int resource, ArrayList<SyncLyricInfo> lyrics, float textSize, int currentIndex) {
        super(context, resource, lyrics);
        this.context = context;
        this.lyrics = lyrics;
        this.textSizeUnit = 0;
        this.textSize = textSize;
        this.currentIndex = currentIndex;
    }

    public void setTextSize(int unit, float textSize) {
        this.textSizeUnit = unit;
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Only moves the index, with no upper bound here; rows change alpha the next time getView
     * runs, and getNextTimeMillis returns 0 once the index reaches the last line.
     */
    public void advance() {
        currentIndex++;
    }

    public long getNextTimeMillis() {
        if (currentIndex + 1 >= lyrics.size()) {
            return 0;
        }
        SyncLyricInfo info = lyrics.get(currentIndex + 1);
        return info.getTimeMillis();
    }

    @Override
    public int getCount() {
        return lyrics.size();
    }

    public SyncLyricInfo getLyricInfo(int position) {
        return lyrics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        SyncLyricInfo info = getLyricInfo(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mr_sync_lyric_item, null);

            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mr_track_sync_lyrics);

            // Keeps the TextView under its id key as well; the holder goes in the plain tag that
            // the else branch reads back.
            convertView.setTag(R.id.mr_track_sync_lyrics, convertView.findViewById(R.id.mr_track_sync_lyrics));

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText(info.getText());
        holder.textView.setTextSize(textSizeUnit, textSize);
        // The current line is drawn fully opaque and every other line at 0.4 alpha.
        if (currentIndex == position) {
            holder.textView.setAlpha(1);
        } else {
            holder.textView.setAlpha(0.4f);
        }
        return convertView;
    }

}
