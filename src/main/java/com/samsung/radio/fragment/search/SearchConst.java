package com.samsung.radio.fragment.search;

/**
 * Shared message codes, bundle keys, intent actions and limits for the search screens.
 */
public interface SearchConst {

    /** UI Dialog Message Codes **/
    /** When refresh error response came **/
    public static final int SEARCH_UI_UPDATE_NO_RESULT = -1000;

    /** Message for simply clear cover view **/
    public static final int SEARCH_UI_UPDATE_CLEAR_MESSAGE = -1100;

    /** When searching error (server or service unavailable) **/
    public static final int SEARCH_UI_UPDATE_SERVER_ERR_MESSAGE = -1200;

    /** To use in show loading case **/
    public static final int SEARCH_UI_UPDATE_SHOW_LOADING = -1300;

    /** To use in hide loading case **/
    public static final int SEARCH_UI_UPDATE_HIDE_LOADING = -1400;

    /** To use with touch event of tab: all, artist, song, station **/
    public static final int SEARCH_UI_UPDATE_TOUCH_TAB = -1500;

    /** Search type to decide whether show count of category or not. **/
    public static final boolean SEARCH_COUNT_CATEGORY = true;

    /*
     * Bundle passing key name
     */
    public static final String SEARCH_TERM_KEY = "SEARCH_TERM_KEY";

    /**
     * Bundle keys use the constant's own name as the value, so each key stays unique within a
     * bundle.
     */
    public static final String SEARCH_TYPE = "SEARCH_TYPE";

    public static final String ARTIST_SEED_KEY = "ARTIST_SEED_KEY";

    public static final String SONG_SEED_KEY = "SONG_SEED_KEY";

    public static final String STATION_ID_KEY = "STATION_ID_KEY";

    public static final String STATION_SEED_KEY = "STATION_SEED_KEY";

    public static final String SEED_KEY = "SEED_KEY";

    public static final String UPDATE_STATION_KEY = "UPDATE_STATION_KEY";

    public static final String RESTORE_SEARCH_BOX_BLINKING = "RESTORE_SEARCH_BOX_BLINKING";

    public static final String RESTORE_SEARCH_WORDS = "RESTORE_SEARCH_WORDS";

    public static final String RESTORE_KEYPAD_VISIBILITY = "RESTORE_KEYPAD_VISIBILITY";

    public static final String RESTORE_TAB_SELECTED = "RESTORE_TAB_SELECTED";

    public static final String RESTORE_TAB_VISIBILITY = "RESTORE_TAB_VISIBILITY";

    public static final String RESTORE_SEARCH_RESULT_LIST = "RESTORE_SEARCH_RESULT_LIST";

    public static final String RESTORE_SEARCH_ICON_ENABLE = "RESTORE_SEARCH_ICON_ENABLE";

    /**
     * Intent action for showing the add-to-playlist popup.
     */
    public static String SEARCH_INTENT_POPUP_ADD_PLAYLIST = "com.samsung.radio.fragment.search.showplaylist";

    /**
     * Intent action for adding to the stack playlist.
     */
    public static String SEARCH_INTENT_ADD_STACK_PLAYLIST = "com.samsung.radio.fragment.search.addstackplaylist";

    /** call autocomplete start after typing designated length of query **/
    public static final int SEARCH_AUTOCOMPLETE_LAUNCH_THRESHOLD = 2;
    public static final int SEARCH_MAX_WORD = 100;

    /** search filter mode for requesting search result **/
    public static final int SEARCH_FILTER_ARTIST = 2;
    public static final int SEARCH_FILTER_TRACK = 4;
    public static final int SEARCH_FILTER_STATION = 8;

    public enum SearchResultType {
        ALL,
        ARTIST,
        SONG,
        STATION,
    }

}
