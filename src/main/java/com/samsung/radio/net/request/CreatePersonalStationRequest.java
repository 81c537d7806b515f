package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.model.Station;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Creates a personal station from an artist seed, or from a track seed when seedType is "02"; all
 * parameters travel in the URL and the body stays empty.
 */
public class CreatePersonalStationRequest extends BodyRequest<Station> {

    private static final String TAG = CreatePersonalStationRequest.class.getSimpleName();

    private int apiId = 207;
    
    // seed type provider
    private String providerType;
    
    private String seedType;

    // seed artist id
    private String artistId;
    // seed 시 선택된 artist name
    private String artistName;

    // seed attribute - trackID
    private String trackId;
    // seed 시 선택된 track name
    private String trackTitle;
    
    // 0: Non adult, 1: Adult
    private String adultYn;
    
    // 0: Explicit off, 1: Explicit on
    private String explicit;

    /**
     * Instantiates a new creates the personal station request.
     *
     * @param apiType the caller's id, passed back unchanged on callbacks
     * @param targetId the id of this request
     * @param cb the cb
     * @param providerType the provider type
     * @param seedType the seed type
     * @param artistId the artist id
     * @param artistName the artist name
     * @param trackId the track id
     * @param trackTitle the track title
     * @param adultYn the adult flag
     * @param explicit the explicit setting
     */
    public CreatePersonalStationRequest(int apiType, int targetId, ApiListener cb, String providerType,
            String seedType, String artistId,
            String artistName, String trackId, String trackTitle, String adultYn, String explicit) {
        super(apiType, targetId, cb);
        // A null or empty provider falls back to the provider name from the feature settings.
        if (providerType == null || providerType.isEmpty()) {
            this.providerType = MusicRadioFeature.getInstance().getProviderName();
        } else {
            this.providerType = providerType;
        }
        this.seedType = seedType;
        this.artistId = artistId;
        this.artistName = artistName;
        this.trackId = trackId;
        this.trackTitle = trackTitle;
        
        this.adultYn = adultYn;
        
        this.explicit = explicit;
    }

    public CreatePersonalStationRequest(int apiType, int targetId, ApiListener cb, String providerType,
            String seedType, String artistId,
            String artistName, String trackId, String trackTitle) {
    	
        // Without a logged-in user the adult flag defaults to "0" (non adult); explicit comes from
        // the current settings value.
        this(apiType, targetId, cb, providerType, 
        		seedType, artistId, artistName, trackId, trackTitle, 
        		(SamsungLogin.getInstance().getUserInfo() != null)
        		? SamsungLogin.getInstance().getUserInfo().getAccountGrade()
        	    : "0"
        	    , String.valueOf(SettingsFragment.getExplicitSetting())
        );
    }
        
    @Override
    public int getRequestCode() {
        return apiId;
    }

    @Override
    protected String[] getUrlAndBody() {
        String urlAndBody[] = new String[2];

        // myStation/method/createPersonalStation?
        String encodedArtistName = artistName;
        // If encoding fails, for example on a null name, the raw value is kept, and a null name is
        // appended as "null".
        try {
            encodedArtistName = URLEncoder.encode(artistName, "UTF-8");
        } catch (Exception ex) {
        }
        String encodeTrackName = trackTitle;
        try {
            encodeTrackName = URLEncoder.encode(trackTitle, "UTF-8");
        } catch (Exception ex) {
        }

        StringBuffer sb = new StringBuffer();
        // Yields "myStation/method/createPersonalStation?" followed by the common parameters.
        sb.append("myStation").append("/").append("method").append("/").append(getApiName())
                .append("?");
        appendCommonParams(sb, true);
        // seed type provider
        sb.append("&").append("providerType").append("=").append(providerType);
        // seed type
        sb.append("&").append("seedType").append("=").append(seedType);

        // seed artist id
        sb.append("&").append("artistId").append("=").append(artistId);
        // seed 시 선택된 artist name
        sb.append("&").append("artistName").append("=").append(encodedArtistName);

        // seed type ==> 02
        if (seedType.equals("02")) {
            // seed attribute - trackID
            sb.append("&").append("trackId").append("=").append(trackId);
            // seed 시 선택된 track name
            sb.append("&").append("trackTitle").append("=").append(encodeTrackName);
        }
        
        // 0: Non adult, 1: Adult
        sb.append("&").append("adultYn").append("=").append(adultYn);
        
        // 0: Explicit off, 1: Explicit on
        sb.append("&").append("explicit").append("=").append(explicit);
        

        urlAndBody[0] = sb.toString();
        // The body is empty; the server reads everything from the query string.
        urlAndBody[1] = "";
        return urlAndBody;
    }

    @Override
    protected String getApiName() {
        return "createPersonalStation";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                reader.skipValue();
            } else if (name.equals("resultCode")) {
                resultCode = reader.nextInt();
            } else if (name.equals("resultMsg")) {
                resultMessage = reader.nextString();
            }else if (name.equals("station")) {
            	result = Station.fromJson(reader);

            	// For stations that are not type 01, tracks and track id are cleared so no seed
            	// track is carried over from the response.
            	if(result instanceof Station && ((Station)result).isType01() == false) {
            		((Station)result).setTracks((ArrayList)null);
            		((Station)result).setTrackId(null);
            	}
            } else {
                reader.skipValue();
            }
        }
    }
}
