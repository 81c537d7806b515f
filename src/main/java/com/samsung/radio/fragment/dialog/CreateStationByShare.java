/*
 * Offers to create a station from shared content and takes its callbacks from the deep-link
 * handler singleton. The listener is read once when the dialog is built. It supplies the station
 * name for the message and receives the cancel and create clicks. With no listener, the dialog
 * shows a generic message and both buttons only close it.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.deeplink.DeepLinkHandler;

public class CreateStationByShare extends YesNoDialog {
	/**
	 * Implemented on the deep-link side; getStationName fills the single format argument of the
	 * message.
	 */
	public interface ICreateStationByShare {
		void onDialogCancelClick();
		void onDialogCreateStationClick();
		String getStationName();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);

		// Read once at creation, so a listener set on the handler later is not seen by this dialog
		// instance.
		final ICreateStationByShare mICreateStation = DeepLinkHandler.getInstance().getCreateStationListener();

		//Title
		getTitle().setText(R.string.share_dialog_title_create_station);

		//Message
		final TextView msgTV = getMessage();
		if (mICreateStation != null) {
			msgTV.setText(String.format(getActivity().getApplicationContext().
					getString(R.string.share_dialog_body_create_station), mICreateStation.getStationName()));
		} else {
			// Fallback when no listener is available, so no station name is shown.
			msgTV.setText(R.string.mr_add_to_my_stations_menu_item);
		}

		//Buttons
		Button negativeBtn = getNegativeButton();
		negativeBtn.setText(R.string.mr_negative_button);
		negativeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mICreateStation != null) {
					mICreateStation.onDialogCancelClick();
				}
				// The callback runs before cancel, so the listener sees the click first.
				dialog.cancel();
			}
		});


		Button positiveBtn = getPositiveButton();
		positiveBtn.setText(R.string.mr_empty_my_stations_dialog_positive_button);
		positiveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mICreateStation != null) {
					// Create is reported before the dismiss below, the same order as the cancel
					// path.
					mICreateStation.onDialogCreateStationClick();
				}

				dialog.dismiss();
			}
		});

		return dialog;
	}
}
