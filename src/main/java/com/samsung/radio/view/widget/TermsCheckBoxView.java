/*
 * Renders one terms entry from an ApiResult as a checkbox with a title and an optional link, and
 * reports each check change to a single listener. The result's code is used as the string resource
 * id for the title. Its message, when not null, is the URL opened when the title is tapped.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.ApiResult;
import com.samsung.radio.util.ToastHelper;

public class TermsCheckBoxView extends RelativeLayout {

    private CheckBox checkBox = null;
    private OnCheckBoxStateListener listener = null;
    private ApiResult terms = null;

    public TermsCheckBoxView(final Context context, ApiResult terms) {

        super(context);

        // With null terms nothing is inflated and the view stays empty.
        if (terms != null) {

            this.terms = terms;

            View childView = View.inflate(context, R.layout.mr_terms_textview_layout, null);
            addView(childView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            checkBox = (CheckBox) childView.findViewById(R.id.mr_checkbox);
            // The CheckBox has already toggled itself when onClick fires, so the listener receives
            // the new state.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        boolean checked = checkBox.isChecked();
                        listener.onCheckboxStateChanged(checked);
                    }
                }
            });

            LinearLayout checkboxContainer = (LinearLayout) childView
                    .findViewById(R.id.mr_checkbox_container);
            // Taps on the surrounding row toggle the box by hand before reporting. Both paths
            // therefore give the listener the value after the toggle.
            checkboxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                    if (listener != null) {
                        boolean checked = checkBox.isChecked();
                        listener.onCheckboxStateChanged(checked);
                    }
                }
            });

            TextView textView = (TextView) childView.findViewById(R.id.mr_textview);

            int titleTextResource = this.terms.getCode();

            // Only this title takes a format argument, filled with the app name resource chosen by
            // the feature mapping. Any other code is set as plain resource text.
            if (titleTextResource == R.string.mr_terms_conditions_receive_updates_and_message_from_milk) {

                CharSequence termsTitle = String.format(
                        getResources().getString(titleTextResource),
                        getResources().getString(
                                MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name)));

                textView.setText(termsTitle);
            } else {
                textView.setText(titleTextResource);
            }

            String url = this.terms.getMessage();

            if (url != null) {
                // The title is underlined only when a URL exists. The message is read again when
                // the title is tapped.
                textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastHelper.openInBrowser(context, TermsCheckBoxView.this.terms.getMessage());

                    }
                });
            }
        }
    }


    public void setOnCheckBoxStateListener(OnCheckBoxStateListener listener) {
        this.listener = listener;
    }

    public void setCheckState(boolean state) {
        this.checkBox.setChecked(state);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public interface OnCheckBoxStateListener {
        void onCheckboxStateChanged(boolean isChecked);
    }

    public ApiResult getTerms() {
        return this.terms;
    }
}
