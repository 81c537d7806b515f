/*
 * Pulls deep link parameters out of a Uri, decodes them, splits seed lists and maps share target
 * codes to labels. For the target keys (station, artist, track, title, message), getDeepLinkCmd
 * cuts the value from the raw URI text so it may contain '&', then URL-decodes it. Other keys go
 * through standard query parsing on a copy in which colons are swapped for '§'.
 */
package com.samsung.radio.deeplink;

import android.net.Uri;
import android.text.TextUtils;

import com.samsung.radio.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class DeepLinkUtils {

    private static final String TAG = DeepLinkUtils.class.getSimpleName();

    /**
     * Every ':' in the whole text, including the scheme separator, becomes '§'; getDeepLinkParam
     * turns '§' back into ':' in the value it returns.
     */
    private static Uri toSafeUri(Uri originUri) {
        return Uri.parse(originUri.toString().replaceAll(":", "\u00a7"));
    }

    /**
     * Retrieve parameter(key) from Uri to input the value in deep link command
     * 
     * @param key parameter of the deep link command
     * @param uri Uri to be parsed
     * @return value of key
     */
    public static String getDeepLinkParam(final String key, final Uri uri) {
        String retString = null;
        // Target keys go straight to raw extraction, before the null and empty checks below.
        if (isDeepLinkTarget(key)) {
            retString = getRawCommand(key, uri);
        } else {
            if (TextUtils.isEmpty(key) || (uri == null || uri.toString().isEmpty())) {
                return null;
            }

            Uri safeUri = toSafeUri(uri);

            // Only the first value is returned when a key repeats; for example, a=1&a=2 gives "1".
            List<String> valueList = safeUri.getQueryParameters(key);
            if (valueList == null || valueList.size() <= 0) {
                return null;
            } else {
                retString = valueList.get(0);
            }

            if (!TextUtils.isEmpty(retString)) {
                retString = retString.replaceAll("\u00a7", ":");
            }
        }
        return retString;
    }

    /**
     * Decodes %XX escapes as UTF-8 and turns '+' into a space. A null input passes through, and
     * malformed input such as a lone '%' is returned unchanged.
     */
    public static String decodeUrl(String url){
        // for comma, slash, semicolon
        try {
            return (url != null) ? URLDecoder.decode(url, "UTF-8") : url;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * Return URI parse of deep link command
     * 
     * @param type Command found on deep link uri
     * @param uri Uri to be parsed
     * @return uri parsed by the given deep link command
     */
    public static String getDeepLinkCmd(final String type, final Uri uri) {
        if (TextUtils.isEmpty(type)) {
            Logger.error(TAG,"getDeepLinkCmd","Taget Cmd is empty");
            return null;
        }
        String strCmd = getDeepLinkParam(type, uri);
        // Only raw-extracted values still hold escapes, because query parsing has already decoded
        // the others.
        if(isDeepLinkTarget(type)){
            strCmd = decodeUrl(strCmd);
        }

        return strCmd;

    }

    /**
     * This is a substring match, so any piece containing one of these names followed by '='
     * counts; for example, "mytitle=x" matches "title=".
     */
    private static boolean containsDeepLinkKey(String cmd){
        return (!TextUtils.isEmpty(cmd) && (
                        cmd.contains("stationid=") ||
                        cmd.contains("station=") ||
                        cmd.contains("artist=") ||
                        cmd.contains("artistid=") ||
                        cmd.contains("track=") ||
                        cmd.contains("trackid=") ||
                        cmd.contains("target=") ||
                        cmd.contains("targetid=") ||
                        cmd.contains("link=") ||
                        cmd.contains("period=") ||
                        cmd.contains("unit=") ||
                        cmd.contains("title=") ||
                        cmd.contains("message=") ||
                        cmd.contains("type=") ||
                        cmd.contains("seedlist=") ||
                        cmd.contains("origin=") ||
                        cmd.contains("country=")
                        ));
    }

    /**
     * Takes the text after the first "key=" and joins the '&'-separated pieces until it reaches a
     * later piece that holds another deep link key; empty pieces are dropped. For example, with
     * key station, "...?station=a&b&artist=c" gives the pieces a, b and artist=c, and the result
     * is "a&b". It returns null when "key=" is absent or found only at index 0.
     */
    private static String getRawCommand(final String key, final Uri uri) {
        String strCmd = null;
        String uriFullCmd = uri.toString();
        String Cmd = key + "=";
        String strRet = null;
        int Pos = 0;

        Pos = uriFullCmd.indexOf(Cmd, Pos);
        if (Pos > 0) {
            strRet = uriFullCmd.substring(Pos + Cmd.length(), uriFullCmd.length());

            if (!TextUtils.isEmpty(strRet)) {
                String[] params = strRet.split("&");
                if (params != null && params.length > 0) {
                    for (String param : params) {
                        if (!TextUtils.isEmpty(param)) {
                            if (!TextUtils.isEmpty(strCmd)) {
                                // the value ends where the next deep link key starts
                                if(containsDeepLinkKey(param)){
                                    break;
                                }
                                strCmd += "&" + param;
                            } else {
                                strCmd = param;
                            }
                        }
                    }
                }
            }
        }

        Logger.debug(TAG, "getRawCommand", "cmd("+key+") is "+ strCmd );

        return strCmd;

    }

    /**
     * The match is exact and case-sensitive, so "Station" takes the query-parsing path.
     */
    private static boolean isDeepLinkTarget(final String target) {
        return (!TextUtils.isEmpty(target) && 
                (TextUtils.equals(target, "station") ||
                TextUtils.equals(target, "artist") ||
                TextUtils.equals(target, "track") || 
                TextUtils.equals(target, "title")||
                TextUtils.equals(target, "message")));
    }

    public static ArrayList<DeepLinkHandler.StationSeed> parseSeeds(String seedList){
        ArrayList<DeepLinkHandler.StationSeed> retValues = new ArrayList<DeepLinkHandler.StationSeed>();
        if (seedList != null && !seedList.isEmpty() ){
            //@cid,seedtype,eg@cid,seedtype,eg@cid,seedtype,eg
            //ARn1d231,ART,Snow patrol
            String [] seedListString = seedList.split("@");
            for(int i = 0 ; i < seedListString.length ; i++){
                String [] seedInfo = seedListString[i].split(",");
                try{
                    DeepLinkHandler.StationSeed seed = new DeepLinkHandler.StationSeed();
                    seed.seedId = seedInfo[0];
                    seed.seedName = seedInfo[1];
                    seed.seedInfo = decodeUrl(seedInfo[2]);
                    retValues.add(seed);
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return retValues;
    }

    /**
     * Maps short share target codes, ignoring case, to display labels; a null, empty or unknown
     * code gives an empty string.
     */
    public static String getShareName(String target) {
        String retValue = "";
        if (TextUtils.isEmpty(target)) {
            retValue = "";
        } else if ("fb".equalsIgnoreCase(target)) {
            retValue = "FaceBook";
        } else if ("tw".equalsIgnoreCase(target)) {
            retValue = "Twitter";
        } else if ("kt".equalsIgnoreCase(target)) {
            retValue = "KakaoTalk";
        } else if ("ks".equalsIgnoreCase(target)) {
            retValue = "KakaoStory";
        } else if ("ln".equalsIgnoreCase(target)) {
            retValue = "LINE";
        } else if ("in".equalsIgnoreCase(target)) {
            retValue = "Instagram";
        } else if ("wcf".equalsIgnoreCase(target)) {
            retValue = "Wechat My friend";
        } else if ("wcm".equalsIgnoreCase(target)) {
            retValue = "Wechat Moment";
        } else if ("sv".equalsIgnoreCase(target)) {
            retValue = "Share via";
        } else if ("wb".equalsIgnoreCase(target)) {
            retValue = "Weibo";
        }
        return retValue;
    }
}
