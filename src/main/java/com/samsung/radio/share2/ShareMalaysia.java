/*
 * Produces Malaysian share text and a list of share target packages, with no dialog support.
 * getLayoutId gives 0, bindViews does nothing, and getHandler and createAction both give null, so
 * the runAction inherited from the base never calls a provider. buildShareText chooses an English
 * template with Malaysian hashtags by target id and fills it with the truncated station name only.
 */
package com.samsung.radio.share2;

import android.os.Handler;
import android.view.View;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.share3.ShareData;
import com.samsung.radio.share3.ShareProvider;
import com.samsung.radio.util.ToastHelper;

public class ShareMalaysia extends BaseShare{

    private final String stationTemplate        = "Lovin’ %1$s Station on #TunelyApp. Check it out! #TunelyMY #YourMusicYourWay #NowPlaying ";
    private final String profileTemplate        = "Lovin’ %1$s on @tunelyapp. Check it out! #TunelyMY #TunelyApp ";
    private final String stationTemplateAlt     = "Lovin’ %1$s Station on #TunelyApp. Check it out! #TunelyMY #YourMusicYourWay #NowPlaying ";
    private final String stationTemplateCopy    = "Lovin’ %1$s Station on #TunelyApp. Check it out! #TunelyMY #YourMusicYourWay #NowPlaying ";

    /**
     * Without a constructor that takes the dialog host and share data, both inherited fields
     * remain null. buildShareText is unaffected, since the data arrives as its parameter.
     */
    public ShareMalaysia() {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void bindViews(View rootView) {
        // No view to bind
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public ShareProvider createAction(int id) {
        return null;
    }

    /**
     * Station limits come from buildTruncatedParts: 27 for id 1001, 50 for id 1004 and 75 for
     * other ids. For example, a 60-character name shared under id 1004 becomes 47 characters plus
     * three dots. Any share type other than 0 to 3 returns an empty string.
     */
    @Override
    public String buildShareText(int id, ShareData content) {
        String[] truncatedParts = buildTruncatedParts(id, content);
        int type = content.getShareType();

        StringBuffer txtBuf = new StringBuffer();

        // Id 1001 gets the @-mention template. Ids 1004, 1006 and every other id get station
        // templates whose text is identical.
        switch (id) {
            case 1001:
                switch(type) {
        				case 0:
        				case 1:
        				case 2:
        				case 3:
        					txtBuf.append(String.format(profileTemplate, truncatedParts[2]));
        					break;
    				}
            	break;

            case 1006:
                switch(type) {
    				case 0:
    				case 1:
    				case 2:
    				case 3:
        			txtBuf.append(String.format(stationTemplate, truncatedParts[2]));
        			break;
    			}
        		break;

            case 1004:
                switch(type) {
				case 0:
				case 1:
				case 2:
				case 3:
	    			txtBuf.append(String.format(stationTemplateCopy, truncatedParts[2]));
	    			break;
			}
        		break;

            default:
                switch(type) {
				case 0:
				case 1:
				case 2:
				case 3:
    			txtBuf.append(String.format(stationTemplate, truncatedParts[2]));
    			break;
			}
        		break;
        }
        return txtBuf.toString();
    }

    @Override
    public String shortenUrl(String originalUrl) {
        return com.samsung.radio.util.UrlShortener.shorten(originalUrl);
    }

	/**
	 * Returns three package names: Instagram first if it can handle image/jpeg, else the email
	 * composer on tablets or the messaging app on phones, then Facebook and Twitter.
	 */
	@Override
	public String[] getShareTargets() {
		String shareTargets[];

		if (ToastHelper.isPackageHandlingType("com.instagram.android", "image/jpeg")) {
			shareTargets = new String[] {"com.instagram.android", "com.facebook.katana", "com.twitter.android"};
		}
		else if (MusicRadioFeature.getInstance().isTablet()) {
			shareTargets = new String[] {"com.samsung.android.email.composer", "com.facebook.katana", "com.twitter.android"};
		}
		else {
			shareTargets = new String[] {"com.android.mms", "com.facebook.katana", "com.twitter.android"};
		}

		return shareTargets;
	}
}
