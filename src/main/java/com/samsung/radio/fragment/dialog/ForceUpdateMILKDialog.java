/*
 * Update prompt that links to an app store. Its title and message come from setters that are
 * called before the dialog is created. onCreateDialog fills those views and then builds the store
 * chooser in a customized view. The popup type picks which store rows are visible: "1" for Samsung
 * Apps only, "2" for Google Play only, and anything else, including null, for every installed
 * store. When no matching store is installed, the title and message are replaced by a fixed
 * failure text. Tapping a store icon hides the dialog while the store screen is up, shows it again
 * when that screen goes away, and cancels it when the launch succeeds.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.util.AppMarketLauncher;
import com.samsung.radio.util.ToastHelper;

public class ForceUpdateMILKDialog extends OKDialog {

	private String mDialogTitle;
	private String mDialogMessage;
	/**
	 * A null type falls to the branch that shows every installed store.
	 */
	private String mDialogPopupType;
	
	private static final String LINK_ONLY_SAMSUNG_APP_STORE = "1";
	private static final String LINK_ONLY_GOOGLE_PLAY = "2";

	
	public ForceUpdateMILKDialog(){
		super();
	}
	
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
    	final Dialog mRet = super.onCreateDialog( savedInstanceState );
        // A touch outside the dialog does not close it.
        mRet.setCanceledOnTouchOutside(false);
		
        TextView title = getTitle();
        // The setters must be called before the dialog is created, because the title and message
        // are read only here.
        title.setText(mDialogTitle);
        
		TextView message = getMessage();
		message.setText(mDialogMessage);
        
        final Button mPosBtn = getPositiveButton();
        // The only button is labelled with the negative text and cancels the dialog.
        mPosBtn.setText(R.string.mr_negative_button);
        mPosBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
    		public void onClick( View v ) {
        		mRet.cancel();
        	}

        });	

        // This runs after the title and message are set, so showPopupNoAvailableStore can
        // overwrite them.
        setInitStore(mRet);
        

        return mRet;
    }
    
    /**
     * The third parameter hides the field of the same name: it chooses which store row this call
     * wires, and it is called once for each store.
     */
    private LinearLayout setInitStore (final Dialog mRet,ViewGroup customizedView, final String mDialogPopupType){
    	
    	// The app's own package name is what the store is asked to open.
    	final String packagename = getActivity().getApplicationContext().getPackageName();
    	
        LinearLayout infoList ;
        ImageView mStoreIcon;
        // "1" (compared ignoring case) selects the Samsung Apps views; any other value selects the
        // Google Play views.
        if(LINK_ONLY_SAMSUNG_APP_STORE.equalsIgnoreCase(mDialogPopupType)){
        	infoList = (LinearLayout) customizedView.findViewById( R.id.mr_link_samsung_apps_store );
        	mStoreIcon = (ImageView)customizedView.findViewById( R.id.mr_samsung_apps_icon);
        	mStoreIcon.setImageDrawable(ToastHelper.getSamsungAppsIcon(mCtx));
        }else{
        	infoList = (LinearLayout) customizedView.findViewById( R.id.mr_link_google_play );
        	mStoreIcon = (ImageView)customizedView.findViewById( R.id.mr_google_play_icon);
        	mStoreIcon.setImageDrawable(ToastHelper.getPlayStoreIcon(mCtx));
        	
        }
        
        mStoreIcon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

				// show this dialog again when store screen goes away
				OKDialog.OnDialogStateListener lstnr = new OKDialog.OnDialogStateListener() {
					@Override
					public void onDismissed() {
						mRet.show();
					}

					@Override
					public void onDisplayed() {
						mRet.hide();
					}
				};

		        // Both launchers get the state listener, so the dialog can hide and reappear
		        // around the store screen.
		        boolean result = false;
		        if(LINK_ONLY_SAMSUNG_APP_STORE.equalsIgnoreCase(mDialogPopupType)){
		        	result = AppMarketLauncher.launchSamsungApps( getActivity(), packagename, lstnr);
		        }else{
		        	// Google Play also receives a fixed referrer string that is already
		        	// URL-encoded.
		        	result = AppMarketLauncher.launchGooglePlay( getActivity(), packagename, lstnr,"utm_source%3Dmilk%26utm_medium%3Ddeeplink%26utm_content%3Dmusichub%253A%252F%252Fstreaming.example");
		        	
		        }
		        // A successful launch cancels the dialog, while a failed one leaves it open.
		        if(result == true){
		        	mRet.cancel();
		        }
            }
        });
        
        
        if(LINK_ONLY_SAMSUNG_APP_STORE.equalsIgnoreCase(mDialogPopupType)){
        	TextView appTitle = (TextView) customizedView.findViewById( R.id.mr_samsung_apps_app_name );
        	appTitle.setText(ToastHelper.getSamsungAppsLabel(mCtx));
        }else{
        	TextView appTitle = (TextView) customizedView.findViewById( R.id.mr_google_play_app_name );
        	appTitle.setText(ToastHelper.getPlayStoreLabel(mCtx));
        	
        }
        
    	// The store row is returned so the caller can change its visibility, and the caller checks
    	// it for null.
    	return infoList;
    	
    }
    
    private void setInitStore(final Dialog mRet){
    	
        // Both store rows live in this one customized view, which is taken from the base dialog.
        ViewGroup customizedView = getCustomizedView( R.layout.mr_app_chooser_dialog_customized_view );
        
        // Both rows are wired regardless of the type and then hidden, so only the rows made
        // visible below appear.
        LinearLayout infoListSamApps = setInitStore(mRet,customizedView, LINK_ONLY_SAMSUNG_APP_STORE);
        LinearLayout infoListGooglePlay = setInitStore(mRet,customizedView, LINK_ONLY_GOOGLE_PLAY);
        
        if(infoListGooglePlay!=null){
        	infoListGooglePlay.setVisibility(View.GONE);
        }
        if(infoListSamApps!=null){
        	infoListSamApps.setVisibility(View.GONE);
        }
        
        
        // From here on the field, not a parameter, decides visibility.
        if(LINK_ONLY_SAMSUNG_APP_STORE.equalsIgnoreCase(mDialogPopupType)){
        	if(ToastHelper.isSamsungAppsInstalled()){
        		if(infoListSamApps!=null){
            		infoListSamApps.setVisibility(View.VISIBLE);
            	}
        	}else{
        		showPopupNoAvailableStore();
        	}
        }else if(LINK_ONLY_GOOGLE_PLAY.equalsIgnoreCase(mDialogPopupType)){
        	if(ToastHelper.isPlayStoreInstalled()){
        		if(infoListGooglePlay!=null){
        			infoListGooglePlay.setVisibility(View.VISIBLE);
        		}
        	}else{
        		showPopupNoAvailableStore();
        	}
        }
        else{
        	// For any other type, each installed store is shown, and the failure text appears only
        	// when neither store is installed.
        	if(ToastHelper.isPlayStoreInstalled()){
    			if(infoListGooglePlay!=null){
            		infoListGooglePlay.setVisibility(View.VISIBLE);
            	}
            }
            if(ToastHelper.isSamsungAppsInstalled()){
            	if(infoListSamApps!=null){
            		infoListSamApps.setVisibility(View.VISIBLE);
            	}
            }   	  
            if(!ToastHelper.isPlayStoreInstalled() && !ToastHelper.isSamsungAppsInstalled()){
            	showPopupNoAvailableStore();
            }
        	
        }
    
        
    }
    
    /**
     * Overwrites the title and message set in onCreateDialog with fixed text that does not come
     * from string resources.
     */
    private void showPopupNoAvailableStore(){
    	
    	TextView title = getTitle();
        title.setText("MILK update Fail");
        
		TextView message = getMessage();
		message.setText("App should be updated But App Store is not available");
    	
    }
    
    public void setDialogTitle( String title ) {
        mDialogTitle = title;
    }

    public void setDialogMessage( String msg ) {
    	mDialogMessage = msg;
    }
    
    public void setDialogPopupType( String type ) {
    	mDialogPopupType = type;
    }
	
}
