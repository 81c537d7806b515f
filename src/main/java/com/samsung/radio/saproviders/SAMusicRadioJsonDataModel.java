/*
 * Defines the JSON messages exchanged with the watch as nested classes. Request classes take the
 * received text in parse and read it through the inherited read and mandatory helpers. They keep
 * the values as plain fields, so parse has to run before any getter is read. Answer and indication
 * classes take their values through constructors or setters and build their JSON in toJson, adding
 * fields to the object BaseMessage makes for the id passed to its constructor. getMessageId lets a
 * caller read the id first to choose the class, and the private helpers turn collections into JSON
 * arrays.
 */
package com.samsung.radio.saproviders;

import com.samsung.radio.model.AudioQuality;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.SAPStatusData;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.StationGroup;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.saproviders.SAMusicRadioRequestMessage.MandatoryFieldNotFoundException;
import com.samsung.radio.saproviders.json.JsonConverter;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON messages between the radio and the watch. Every message carries its id in "msgId":
 * requests from the watch end in "-req", answers in "-rsp", and messages the radio sends on its
 * own in "-ind".
 */
public class SAMusicRadioJsonDataModel {

    /** Version of this message protocol, compared with the interface version of the radio. */
    public static final double protocolVersion = 1.4;

    /**
     * Parses the whole string only to read msgId, and throws JSONException when the text is not a
     * JSON object or has no msgId.
     */
    public static String getMessageId(String data) throws JSONException {
        return new JSONObject(data).getString("msgId");
    }

    /**
     * A null collection gives an empty array, never JSON null, so the key is always present in the
     * message.
     */
    private static JSONArray stationsToJson(Collection<Station> stations) throws JSONException {
        JSONArray array = new JSONArray();
        if (stations != null) {
            for (Station station : stations) {
                array.put(JsonConverter.stationToJson(station));
            }
        }
        return array;
    }

    private static JSONArray playlistsToJson(Collection<Playlist> playlists) throws JSONException {
        JSONArray array = new JSONArray();
        if (playlists != null) {
            for (Playlist playlist : playlists) {
                array.put(JsonConverter.playlistToJson(playlist));
            }
        }
        return array;
    }

    /**
     * Strings are put as they are; the same null-collection rule applies as in the array helpers
     * above.
     */
    private static JSONArray stringsToJson(Collection<String> values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String value : values) {
                array.put(value);
            }
        }
        return array;
    }

    // ---------------------------------------------------------------- requests from the watch

    public static class StartupRequest extends SAMusicRadioRequestMessage {
        private String modelName;
        private String platformVersion;
        private String appId;
        private String appVersion;

        /**
         * Every field is optional; an absent key leaves the field null instead of throwing.
         */
        public void parse(String data) throws JSONException {
            JSONObject json = read(data);
            modelName = json.optString("modelName", null);
            platformVersion = json.optString("platformVersion", null);
            appId = json.optString("appId", null);
            appVersion = json.optString("appVersion", null);
        }

        public String getModelName() {
            return modelName;
        }

        public String getPlatformVersion() {
            return platformVersion;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppVersion() {
            return appVersion;
        }
    }

    /**
     * Watch request naming a station and a track; both ids are optional and null when absent.
     */
    public static class AlbumArtRequest extends SAMusicRadioRequestMessage {
        private String stationId;
        private String trackId;

        public void parse(String data) throws JSONException {
            JSONObject json = read(data);
            stationId = json.optString("stationId", null);
            trackId = json.optString("trackId", null);
        }

        public String getStationId() {
            return stationId;
        }

        public String getTrackId() {
            return trackId;
        }
    }

    /**
     * A missing favorite key reads as false, so it cannot be told apart from an explicit false.
     */
    public static class FavoriteRequest extends SAMusicRadioRequestMessage {
        private boolean favorite;
        private String stationId;
        private String trackId;

        public void parse(String data) throws JSONException {
            JSONObject json = read(data);
            favorite = json.optBoolean("favorite", false);
            stationId = json.optString("stationId", null);
            trackId = json.optString("trackId", null);
        }

        public boolean getFavorite() {
            return favorite;
        }

        public String getStationId() {
            return stationId;
        }

        public String getTrackId() {
            return trackId;
        }
    }

    public static class VolumeRequest extends SAMusicRadioRequestMessage {
        private int volume;

        public void parse(String data) throws JSONException {
            // Volume is required: getInt throws JSONException when the key is missing or not a
            // number.
            volume = read(data).getInt("volume");
        }

        public int getVolume() {
            return volume;
        }
    }

    public static class RemoteControlRequest extends SAMusicRadioRequestMessage {
        private String stationId;
        private String trackId;
        private String playState;
        private boolean myStation;
        private String stationSubType;
        private String stationType;

        /**
         * playState is read first through mandatory, so when it is missing the method throws
         * before any other field is set; the rest default to null or false.
         */
        public void parse(String data) throws JSONException, MandatoryFieldNotFoundException {
            JSONObject json = read(data);
            playState = mandatory(json, "playState");
            stationId = json.optString("stationId", null);
            trackId = json.optString("trackId", null);
            // The wire key is isMyStation.
            myStation = json.optBoolean("isMyStation", false);
            stationSubType = json.optString("stationSubType", null);
            stationType = json.optString("stationType", null);
        }

        public String getStationId() {
            return stationId;
        }

        public String getTrackId() {
            return trackId;
        }

        public String getPlayState() {
            return playState;
        }

        public boolean isMyStation() {
            return myStation;
        }

        public String getStationSubType() {
            return stationSubType;
        }

        public String getStationType() {
            return stationType;
        }

        @Override
        public String toString() {
            // stationSubType is not part of this text.
            return playState + ", station - " + stationId + ", track - " + trackId + ", type - " + stationType
                    + ", my station - " + myStation;
        }
    }

    public static class ClosePopupRequest extends SAMusicRadioRequestMessage {
        private int errorNo;

        public void parse(String data) throws JSONException, MandatoryFieldNotFoundException {
            // mandatory yields a string here that must be decimal: "3" gives 3, while text such as
            // "x" makes parseInt throw NumberFormatException, which is unchecked and not declared.
            errorNo = Integer.parseInt(mandatory(read(data), "errorNo"));
        }

        public int getErrorNo() {
            return errorNo;
        }
    }

    // ---------------------------------------------------------------- answers to the watch

    public static class StartupResponse extends BaseMessage {
        private int resultCode;
        private String token;
        /**
         * These two default to "0" and so are always sent; the other unset strings stay null.
         */
        private String testYn = "0";
        private String subscriptionUser = "0";
        private String mcc;
        private String mnc;
        private String countryCode;
        private String roaming;
        private String serverUrl;
        private AudioQuality[] audioQualities;
        private boolean offlineMode;

        public StartupResponse() {
            super("startup-rsp");
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setTestYn(String testYn) {
            this.testYn = testYn;
        }

        public void setSubscriptionUser(String subscriptionUser) {
            this.subscriptionUser = subscriptionUser;
        }

        public void setMcc(String mcc) {
            this.mcc = mcc;
        }

        public void setMnc(String mnc) {
            this.mnc = mnc;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setRoaming(String roaming) {
            this.roaming = roaming;
        }

        public void setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
        }

        public void setAudioQualities(AudioQuality[] audioQualities) {
            this.audioQualities = audioQualities;
        }

        public void setOfflineMode(boolean offlineMode) {
            this.offlineMode = offlineMode;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            // Always sent; it is 0 when setResultCode was never called.
            json.put("resultCode", resultCode);
            // org.json's put removes a key when given null, so an unset token, mcc, mnc, country
            // code, roaming or server URL is left out of the message.
            json.put("token", token);
            json.put("testYn", testYn);
            json.put("subscriptionUser", subscriptionUser);
            json.put("mcc", mcc);
            json.put("mnc", mnc);
            json.put("countryCode", countryCode);
            json.put("roaming", roaming);
            json.put("serverUrl", serverUrl);
            // There is no audioQualities key at all when none were set; an empty array is sent as
            // an empty list.
            if (audioQualities != null) {
                JSONArray qualities = new JSONArray();
                for (AudioQuality quality : audioQualities) {
                    JSONObject q = new JSONObject();
                    // Each quality becomes an object with bitrate and label, in array order.
                    q.put("bitrate", quality.getBitrate());
                    q.put("label", quality.getLabel());
                    qualities.put(q);
                }
                json.put("audioQualities", qualities);
            }
            // Sent as a JSON boolean, false unless it was set.
            json.put("offlineMode", offlineMode);
            return json;
        }
    }

    public static class AccountResponse extends BaseMessage {
        private String token;

        public AccountResponse() {
            super("account-rsp");
        }

        public void setToken(String token) {
            this.token = token;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            // put returns the same object, so calls chain; a null token leaves the key out.
            return super.toJson().put("token", token);
        }
    }

    public static class PrefetchResponse extends BaseMessage {
        private final Collection<StationGroup> genres;
        private final SAPStatusData status;
        private final Collection<Station> myStations;
        private final Collection<Playlist> playlists;
        private final Collection<String> visibleGenres;
        private final Collection<Station> downloadedStations;

        /**
         * Stores the collection references as given, so changes made to them before toJson runs
         * appear in the output.
         */
        public PrefetchResponse(Collection<StationGroup> genres, SAPStatusData status, Collection<Station> myStations,
                Collection<Playlist> playlists, Collection<String> visibleGenres, Collection<Station> downloadedStations) {
            super("prefetch-rsp");
            this.genres = genres;
            this.status = status;
            this.myStations = myStations;
            this.playlists = playlists;
            this.visibleGenres = visibleGenres;
            this.downloadedStations = downloadedStations;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            JSONArray genreArray = new JSONArray();
            // A null genre collection gives an empty array, like the other list helpers.
            if (genres != null) {
                for (StationGroup genre : genres) {
                    genreArray.put(JsonConverter.genreToJson(genre));
                }
            }
            json.put("genres", genreArray);
            // A null status is put as null, which removes the key, so unlike the lists the status
            // may be absent.
            json.put("status", status == null ? null : JsonConverter.statusToJson(status));
            json.put("myStations", stationsToJson(myStations));
            json.put("playlists", playlistsToJson(playlists));
            json.put("visibleGenres", stringsToJson(visibleGenres));
            json.put("downloadedStations", stationsToJson(downloadedStations));
            return json;
        }
    }

    public static class AlbumArtResponse extends BaseMessage {
        private final String stationId;
        private final String trackId;
        private String albumArt;

        /**
         * The ids are fixed here, and the image data is added later through setAlbumArt.
         */
        public AlbumArtResponse(String stationId, String trackId) {
            super("albumart-rsp");
            this.stationId = stationId;
            this.trackId = trackId;
        }

        public void setAlbumArt(String albumArt) {
            this.albumArt = albumArt;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            // Without setAlbumArt, the null put drops the albumArt key.
            return super.toJson().put("stationId", stationId).put("trackId", trackId).put("albumArt", albumArt);
        }
    }

    // ---------------------------------------------------------------- indications to the watch

    public static class SupportedFeatureMessage extends BaseMessage {
        private final UserInfo user;

        public SupportedFeatureMessage(UserInfo user) {
            super("supported-feature-ind");
            this.user = user;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            // user must be non-null; the subscription is sent as the string "1" or "0", the same
            // form StartupResponse uses.
            json.put("subscriptionUser", user.isSubscribed() ? "1" : "0");
            json.put("serviceType", user.getServiceType());
            json.put("accountGrade", user.getAccountGrade());
            return json;
        }
    }

    /**
     * Tells the watch whether the network is available, as a JSON boolean.
     */
    public static class NetworkMessage extends BaseMessage {
        private final boolean available;

        public NetworkMessage(boolean available) {
            super("network-ind");
            this.available = available;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            return super.toJson().put("available", available);
        }
    }

    /**
     * Reports the volume as a plain int, with no range check here.
     */
    public static class VolumeMessage extends BaseMessage {
        private final int volume;

        public VolumeMessage(int volume) {
            super("volume-ind");
            this.volume = volume;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            return super.toJson().put("volume", volume);
        }
    }

    /**
     * Overrides no toJson, so it sends exactly what BaseMessage builds for its id.
     */
    public static class ExitMessage extends BaseMessage {
        public ExitMessage() {
            super("exit-ind");
        }
    }

    /**
     * Error report sent by the radio; ClosePopupMessage below carries the same errorNo field under
     * a different id.
     */
    public static class ErrorReportMessage extends BaseMessage {
        private final int errorNo;

        public ErrorReportMessage(int errorNo) {
            super("error-report-ind");
            this.errorNo = errorNo;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            return super.toJson().put("errorNo", errorNo);
        }
    }

    /**
     * Counterpart to ClosePopupRequest, sent from the radio with the number as a JSON int.
     */
    public static class ClosePopupMessage extends BaseMessage {
        private final int errorNo;

        public ClosePopupMessage(int errorNo) {
            super("close-popup-ind");
            this.errorNo = errorNo;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            return super.toJson().put("errorNo", errorNo);
        }
    }

    public static class StationDeleteMessage extends BaseMessage {
        private final String genreId;
        private final String stationId;

        public StationDeleteMessage(String genreId, String stationId) {
            super("station-delete-ind");
            this.genreId = genreId;
            this.stationId = stationId;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            // A null genre id or station id leaves that key out.
            return super.toJson().put("genreId", genreId).put("stationId", stationId);
        }
    }

    /**
     * Like ExitMessage, only what BaseMessage builds for the id is sent.
     */
    public static class DormancyTimerMessage extends BaseMessage {
        public DormancyTimerMessage() {
            super("dormancy-timer-ind");
        }
    }

    public static class GenreVisibilityMessage extends BaseMessage {
        private final Collection<String> visibleGenres;

        public GenreVisibilityMessage(Collection<String> visibleGenres) {
            super("genre-visibility-ind");
            this.visibleGenres = visibleGenres;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            // A null collection is sent as an empty visibleGenres array.
            return super.toJson().put("visibleGenres", stringsToJson(visibleGenres));
        }
    }

    public static class StationChangeMessage extends BaseMessage {
        private final Collection<Station> stations;

        public StationChangeMessage(Collection<Station> stations) {
            super("station-change-ind");
            this.stations = stations;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            // Sent under the key myStations, the same key PrefetchResponse uses for the user's
            // stations.
            return super.toJson().put("myStations", stationsToJson(stations));
        }
    }

    public static class PlaylistChangeMessage extends BaseMessage {
        private final Collection<Playlist> playlists;

        public PlaylistChangeMessage(Collection<Playlist> playlists) {
            super("playlist-change-ind");
            this.playlists = playlists;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            // A null collection is sent as an empty playlists array.
            return super.toJson().put("playlists", playlistsToJson(playlists));
        }
    }

    /**
     * Carries only its id, as ExitMessage does.
     */
    public static class SignoutMessage extends BaseMessage {
        public SignoutMessage() {
            super("signout-ind");
        }
    }

    public static class StatusMessage extends BaseMessage {
        private final SAPStatusData status;

        public StatusMessage(SAPStatusData status) {
            super("status-ind");
            this.status = status;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            // Always writes the status object that JsonConverter builds.
            return super.toJson().put("status", JsonConverter.statusToJson(status));
        }
    }

    public static class UpdateStatusMessage extends BaseMessage {
        private final int resultCode;

        public UpdateStatusMessage(int resultCode) {
            super("update-status-ind");
            this.resultCode = resultCode;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            // Carries only the result code, as an int.
            return super.toJson().put("resultCode", resultCode);
        }
    }

    /** Offline mode and downloaded stations; the message id is the action given ("mode-change-ind"). */
    public static class DownloadedStationsMessage extends BaseMessage {
        /**
         * A string here, unlike the boolean offlineMode of StartupResponse.
         */
        private final String offlineMode;
        private final Collection<Station> stations;

        public DownloadedStationsMessage(String action, String offlineMode, Collection<Station> stations) {
            super(action);
            this.offlineMode = offlineMode;
            this.stations = stations;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            // A null offlineMode drops its key through the null put.
            JSONObject json = super.toJson().put("offlineMode", offlineMode);
            // With a null collection, the downloadedStations key is left out entirely, whereas
            // other messages send an empty array.
            if (stations != null) {
                json.put("downloadedStations", stationsToJson(stations));
            }
            return json;
        }
    }
}
