/*
 * Share event sent with type 1000. Its payload extends the base fields with a platform code,
 * deep-link and track identifiers, four seed slots, the param named by the key, entry point,
 * offline mode and genre. The seed list comes from the caller and is read only when the payload is
 * built, inside send.
 */
package com.samsung.radio.submitlog.bigdata;

import com.samsung.radio.deeplink.DeepLinkHandler.StationSeed;
import com.samsung.radio.submitlog.bigdata.send.BigDataLogManager;
import com.samsung.radio.util.ToastHelper;

import java.util.ArrayList;

public class ShareEvent extends AbstractBigDataEvent {
    protected final String key;    
    protected ArrayList<StationSeed> shareInfos; 

    public ShareEvent(String key, String pageId, String eventId, ArrayList<StationSeed> shareInfos) {
        super(pageId, eventId);
        this.key = key;        
        this.shareInfos = shareInfos;
    }

    @Override
    protected void doSend(BigDataLogManager sender) {
        if (sender != null) {
            String payload = buildPayload();
            sender.logEvent(getCode(), pageId, eventId, payload, key, params);
        }
    }

    private int getCode() {
        return 1000;
    }
    

    private String buildPayload() {
        StringBuilder builder = new StringBuilder();
        appendFields(builder);        
        return builder.toString();
    }
    
    /**
     * Maps the SharePlatform param to a two-digit code, ignoring case. Any other name maps to 06,
     * including the empty string that getParam returns when the param is absent.
     */
    private String getPlatformCode(String platformName) {
        String code = "";
        if ("KakaoTalk".equalsIgnoreCase(platformName)) {
            code = "01";
        } else if ("Twitter".equalsIgnoreCase(platformName)) {
            code = "02";
        } else if ("LINE".equalsIgnoreCase(platformName)) {
            code = "03";
        } else if ("KakaoStory".equalsIgnoreCase(platformName)) {
            code = "04";
        } else if ("FaceBook".equalsIgnoreCase(platformName)) {
            code = "05";
        } else {
            code = "06";
        }
        return code;
    }


    @Override
    protected void appendFields(StringBuilder builder) {
        super.appendFields(builder);
        
        builder.append("\u00b6");
        builder.append(getPlatformCode(getParam("SharePlatform")));   // 공유 플렛폼 CODE
        
        builder.append("\u00b6");
        builder.append(getParam("ShareDeepLinkCMDAction"));      // DEEPLINK CMD code
        
        builder.append("\u00b6");
        builder.append(getParam("StationID"));            // StationID
        
        builder.append("\u00b6");
        // Identifier fields go through ToastHelper.truncate with a limit of 35, and the genre with
        // a limit of 20.
        builder.append(ToastHelper.truncate(getParam("ShareDeepLinkTargetID"),
                35));                         // Target Id
        
        builder.append("\u00b6");
        builder.append(ToastHelper.truncate(getParam("TrackArtistID"), 
                35));                       // 아티스트 정보
        
        builder.append("\u00b6");
        builder.append(ToastHelper.truncate(getParam("TrackID"), 
                35));                             // 곡정보
        
        // Always writes exactly four slots. An index past the end of the list, a null list or a
        // null seed throws, is caught and leaves that slot empty; for example, two seeds fill
        // slots one and two and leave three and four blank.
        for (int i = 0; i < 4; i++) {
            builder.append("\u00b6");
            try {
                StationSeed item = this.shareInfos.get(i);
                // Each seed is formatted as its id, an underscore and its name, then passed to
                // truncate with a limit of 38.
                String info = item.seedId + "_" + item.seedName;
                builder.append(ToastHelper.truncate(info, 38));                             // 시드정보
            } catch (Exception e) {
            }
        }
        
        builder.append("\u00b6");
        // Looks up the param whose name equals the key, which is the previous page id. The field
        // is empty when no param has that name, as with the empty key on the first page.
        builder.append(getParam(key));
        
        builder.append("\u00b6");
        builder.append(getParam("EntryPoint"));
        
        builder.append("\u00b6");
        builder.append(getParam("OfflineMode"));
        
        builder.append("\u00b6");
        builder.append(ToastHelper.truncate(getParam("GenreId"), 20));
    }    
}
