/*
 * Builds the terms dialog on top of YesNoDialog. One TermsCheckBoxView row per document is added
 * to the customizable area, and each row's change listener re-checks all rows to set Agree's
 * enabled state. Both buttons dismiss the dialog before telling the host's button listener. The
 * rows array is created before any listener can fire, so allChecked always sees both rows.
 */
package com.samsung.radio.fragment.dialog.terms;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.dialog.YesNoDialog;
import com.samsung.radio.model.ApiResult;
import com.samsung.radio.view.widget.TermsCheckBoxView;

/**
 * Terms and conditions shown on first start: one checkbox row per document (terms of service,
 * privacy policy; each label opens its page). Agree is enabled only when every row is checked;
 * the host learns the choice through its OnDialogBtnClickListener.
 */
public class TermsConditionsDialog extends YesNoDialog {

    /**
     * Set in onCreateDialog and read by allChecked, so allChecked must not be called before the
     * dialog is created.
     */
    private TermsCheckBoxView[] mRows;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back and outside taps cannot close it, so the dialog ends only through Agree or
        // Disagree, and the host always gets one of the two callbacks when a listener is set.
        setCancelable(false);

        getTitle().setText(R.string.mr_terms_conditions_title);
        getMessage().setText(R.string.mr_terms_conditions_message);

        final Button positiveBtn = getPositiveButton();
        MusicRadioFeature feature = MusicRadioFeature.getInstance();
        mRows = new TermsCheckBoxView[] {
                new TermsCheckBoxView(mCtx, ApiResult.create(R.string.mr_terms_conditions_terms,
                        feature.getTermsUrl(), null, true)),
                new TermsCheckBoxView(mCtx, ApiResult.create(R.string.mr_terms_conditions_privacy,
                        feature.getPrivacyPolicyUrl(), null, true))
        };
        ViewGroup container = getCustomizedView();
        for (TermsCheckBoxView row : mRows) {
            container.addView(row, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            row.setOnCheckBoxStateListener(new TermsCheckBoxView.OnCheckBoxStateListener() {
                @Override
                public void onCheckboxStateChanged(boolean isChecked) {
                    positiveBtn.setEnabled(allChecked());
                }
            });
        }

        positiveBtn.setText(R.string.mr_terms_conditions_agree);
        // Starts disabled because no row is checked yet; the row listeners are the only thing that
        // enables it.
        positiveBtn.setEnabled(false);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the host's callback runs with the dialog already closing;
                // with a null listener the tap just closes it.
                dialog.dismiss();
                if (getButtonClickListener() != null) {
                    getButtonClickListener().onPositiveButtonClicked();
                }
            }
        });

        Button negativeBtn = getNegativeButton();
        negativeBtn.setText(R.string.mr_terms_conditions_disagree);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (getButtonClickListener() != null) {
                    getButtonClickListener().onNegativeButtonClicked();
                }
            }
        });

        return dialog;
    }

    /**
     * True only when every row is checked; unchecking either row disables Agree again on the next
     * change event.
     */
    private boolean allChecked() {
        for (TermsCheckBoxView row : mRows) {
            if (!row.isChecked()) {
                return false;
            }
        }
        return true;
    }
}
