/*
 * Lets the user type a voucher code on a drawer screen and registers it through the music radio
 * service. The OK button stays disabled while the field is empty, input is cut to
 * MAX_VOUCHER_LENGTH characters, and the soft keyboard follows the field's focus. A click sends
 * the code with mMusicRadioServiceHelper and logs an analytics click whose id depends on whether
 * the screen was opened from Settings. The service answers through the callback exposed by
 * getServiceResult. On success that callback toasts, forces a login refresh and closes the drawer;
 * on failure it shows a message chosen from the error code.
 */
package com.samsung.radio.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

public class InputVoucherCodeFragment extends SpawnableDrawerFragment implements ServiceConnection {
	private final String LOG_TAG = "InputVoucherCodeFragment";
	public static final String FRAGMENT_FROM = "FROM";
	private TextView mButtonText;
	private View mButton;
	private EditText mEdit;
	private boolean mIsFromSettings; // if this is true, that means this
									 // fragment is from Settings menu.
									 // If not, this fragment is from
									 // GoPremiumFragment
	private Handler mMainHandler;

	/**
	 * Longest code kept in the field; afterTextChanged trims anything beyond it.
	 */
	private static final int MAX_VOUCHER_LENGTH = 256;

	public static final String FRAGMENT_TAG = "INPUT_VOUCHER_CODE_FRAGMENT";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.debug(LOG_TAG, "onCreate", getTag());
		// Handler on the main looper, used to post the delayed soft-keyboard request.
		// getActivity() must already be non-null when this runs.
		mMainHandler = new Handler(getActivity().getMainLooper());
		mIsFromSettings = false; // default is user's premium purchasing from
								 // GoPremiumView

		/**
		 * check if this fragment is from Settings menu
		 */
		Bundle args = getArguments();
		// Only the value "SETTINGS_FRAGMENT_TAG" sets the Settings flag. Missing arguments, a
		// missing key or any other value leave it false.
		if (args != null) {
			String from = args.getString(FRAGMENT_FROM);
			Logger.debug(LOG_TAG, "onCreate", "This fragment is from " + from);

			if ("SETTINGS_FRAGMENT_TAG".equals(from)) {
				// This fragment is from Settings menu
				mIsFromSettings = true;
			} else if ("GO_PREMIUM_FRAGMENT".equals(from)) {
				// This fragment is from GoPremiumFragment
				mIsFromSettings = false;
			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (container == null) {
			/**
			 * If container is null, the framework does not try to attach my view
			 * to it, so we don't have to process following steps.
			 */
			return null;
		}

		Logger.debug(LOG_TAG, "onCreateView", "onCreateView container: " + container);

		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.mr_fragment_input_voucher_code, container, false);

		TextView voucherMainText = (TextView)root.findViewById(R.id.mr_drawer_title);
		voucherMainText.setText(String.format(MusicRadioApp.getAppContext().getString(
				R.string.mr_register_voucher_code), MusicRadioApp.getAppContext().getString(
				MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name))));

		mButton = root.findViewById(R.id.ok_button);
		mButtonText = (TextView)root.findViewById(R.id.ok_button_text);
		mEdit = (EditText)root.findViewById(R.id.et_input_voucher);

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is sent exactly as typed, without trimming. The outcome arrives later
				// through mMusicServiceResult, not as a result of this call.
				mMusicRadioServiceHelper.registerVoucherCode(mMusicServiceAppID, mEdit.getText().toString());

				// log the click
				if (mIsFromSettings) {
					// Both branches log under the same first id and differ only in the second one,
					// which varies with the entry point recorded in mIsFromSettings.
					AnalyticsLogger.getInstance(MusicRadioApp.getAppContext().getApplicationContext()).logClickEvent("4061",
							"2179", null);
				} else {
					AnalyticsLogger.getInstance(MusicRadioApp.getAppContext().getApplicationContext()).logClickEvent("4061",
							"2180", null);
				}
			}
		});
		// The field starts empty, so the button starts disabled and only onTextChanged can enable
		// it.
		enableVoucherButton(false);

		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				Logger.debug(LOG_TAG, "onTextChanged ", s.length() + ", " + start + ", " + count + " , " + before);

				// Length alone decides. Any non-empty text, even a single space, enables the
				// button, and clearing the field disables it again.
				if (s.length() > 0) {
					enableVoucherButton(true);
				} else if (s.length() == 0) {
					enableVoucherButton(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				Context context = MusicRadioApp.getAppContext().getApplicationContext();
				// At or past the limit a toast is shown and everything from index
				// MAX_VOUCHER_LENGTH onward is deleted. Pasting 300 characters leaves the first
				// 256, while typing exactly 256 shows the toast but deletes nothing.
				if (s.toString().length() >= MAX_VOUCHER_LENGTH && context != null) {
					ToastHelper.makeCustomToast(
							context,
							String.format(
									context.getString(R.string.mr_up_to_characters_available), MAX_VOUCHER_LENGTH),
									Toast.LENGTH_SHORT);
					s.delete(MAX_VOUCHER_LENGTH, s.length());
				}
			}
		});

		// Keeps the keyboard in step with focus: gaining focus requests it and losing focus hides
		// it.
		mEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Logger.debug(LOG_TAG, "onFocusChange", "");
				if (hasFocus) {
					showKeypad(true);
				} else {
					showKeypad(false);
				}
			}
		});

		Logger.debug(LOG_TAG, "onCreateView", "");
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.debug(LOG_TAG, "onActivityCreated", "");
	}

	@Override
	public void onResume() {

		super.onResume();
		// mEdit is null when onCreateView returned early for a null container, so focus and the
		// keyboard are requested only when the view exists.
		if (mEdit != null) {
			Logger.debug(LOG_TAG, "onResume", "");
			mEdit.requestFocus();
			showKeypad(true);
		}
	}

	/**
	 * Showing is posted 200 ms later on the main handler, while hiding happens at once using the
	 * field's window token.
	 */
	private void showKeypad(boolean show)
	{
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		Logger.debug(LOG_TAG, "showKeypad", "show : " + show);

		if (imm != null) {
			if (show) {
				mMainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been detached during the delay, so the runnable
						// re-checks getActivity() before using it.
						if (getActivity() == null) {
							return;
						}
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
					}
				}, 200);
			} else {
				imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
			}
		}
	}

	private void enableVoucherButton(boolean isEnable)
	{
		// Clickable and enabled are always set together. Only the label's alpha changes as the
		// visual cue: 1.0 when enabled and 0.35 when disabled.
		mButton.setClickable(isEnable);
		if (isEnable) {
			mButtonText.setAlpha(1.0f);
		} else {
			mButtonText.setAlpha(0.35f);
		}
		mButton.setEnabled(isEnable);
	}

	/**
	 * Receives service results for this screen and is exposed to the superclass through
	 * getServiceResult.
	 */
	private IMusicRadioRemoteServiceCallback mMusicServiceResult = new IMusicRadioRemoteServiceCallback.Stub() {

		@Override
		public void onMusicServiceResult(int appID, int reqType, Intent serviceResponse)
		{
			if (null == serviceResponse) {
				Logger.error(LOG_TAG, "mMusicServiceResult", "Intent is empty");
				return;
			}
			// When the extra is missing, responseType defaults to 1, so such a reply takes the
			// error path.
			int responseType = serviceResponse.getIntExtra("responseType", 1);
			Logger.debug(LOG_TAG, "mMusicServiceResult", "reqType : " + reqType);

			switch (reqType) {

			// register voucher code
			case 905: {

				// This branch requires the host activity to be MusicRadioMainActivity, because the
				// cast below throws ClassCastException for any other host.
				if (responseType == 0) {
					// show toast message; purchase result
					Logger.info(
							LOG_TAG,
							"mMusicServiceResult",
							getResources().getString(R.string.mr_voucher_code_registered)
							);
					ToastHelper.makeCustomToast(
							InputVoucherCodeFragment.this.getActivity(), getResources().getString(
									R.string.mr_voucher_code_registered), Toast.LENGTH_LONG);

					// Refresh for user's state
					mMusicRadioServiceHelper.requestForceLogin();

					((MusicRadioMainActivity)getActivity()).setDrawerOpen(false);
				} else if (responseType == 1) {
					// A missing error code reads as -1, which matches no case in
					// handlingVoucherError and yields the generic server-error message. Response
					// types other than 0 and 1 do nothing.
					int errorCode = serviceResponse
							.getIntExtra(
									"responseClientError",
									-1);
					// handle server error
					handlingVoucherError(errorCode);
				}

			}
			break;
			default: {
				Logger.error(LOG_TAG, "onServiceResult", "unexpect req type : " + reqType);
				break;
			}
			}
		}
	};

	@Override
	protected IMusicRadioRemoteServiceCallback getServiceResult() {
		return mMusicServiceResult;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		super.onServiceConnected(name, service);

		Logger.info(LOG_TAG, "onServiceConnected", "component - " + name);
		// Only connections to MusicRadioService or MusicRadioRemoteClient are checked, and the
		// check only logs when the inherited helper is still null.
		if (name != null
				&& (name.getClassName().equals(MusicRadioService.class.getName()) || name.getClassName().equals(
						MusicRadioRemoteClient.class.getName()))) {

			if (mMusicRadioServiceHelper == null) {
				Logger.error(LOG_TAG, "onServiceConnected", "mMusicRadioServiceHelper is null");
			}

		}

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Logger.debug(LOG_TAG, "onServiceDisconnected", "");

	}
	/**
	 * Starts with the generic try-later message and replaces it for codes 6001 to 6006, each
	 * mapped to its own string. For example, 6003 shows the invalid-code message, while any other
	 * code such as -1 keeps the generic one; a toast is shown in every case.
	 */
	private void handlingVoucherError(int errorCode)
	{
		String errMsg = getResources().getString(R.string.mr_server_error_try_later);
		Logger.debug(LOG_TAG, "handlingVoucherError", "errorCode : " + errorCode);
		switch (errorCode) {
		case 6005:
			errMsg = getResources().getString(R.string.mr_voucher_code_expired);
			break;
		case 6004:
			errMsg = getResources().getString(R.string.mr_voucher_code_already_registered);
			break;
		case 6001:
			errMsg = getResources().getString(R.string.mr_already_purchased);
			break;
		case 6006:
			errMsg = getResources().getString(R.string.mr_voucher_code_unsupported_device);
			break;
		case 6002:
			errMsg = getResources().getString(R.string.mr_voucher_code_unsupported_country);
			break;
		case 6003:
			errMsg = getResources().getString(R.string.mr_invalid_voucher_code);
			break;
		default:
			break;
		}
		ToastHelper.makeCustomToast(InputVoucherCodeFragment.this.getActivity(), errMsg, Toast.LENGTH_LONG);
	}


}
