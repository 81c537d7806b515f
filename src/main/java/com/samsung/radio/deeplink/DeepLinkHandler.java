package com.samsung.radio.deeplink;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.fragment.dialog.CreateStationByShare;
import com.samsung.radio.fragment.dialog.DeepLinkNotSupportCountry;
import com.samsung.radio.model.Station;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/** DeepLinkHandler.java
 *
 * Singleton class that receives the deep links (radio://) and the player commands.
 * It checks the host value and does the appropriate processing for each host,
 * either in the foreground (activity) or in the service.
 */
public class DeepLinkHandler {

    /* private variables */
    private static final String LOG_TAG = "MusicRadioDeepLink";

    /* target to which the deep link needs to go */
    private String target = null;

    /**
     * Host part of the URI, for example main or notice; it is checked against the same six hosts
     * in isDeepLinkUri and isValidHostAction.
     */
    private String host = null;

    /**
     * Value of the action query parameter; together with host it picks the branch in
     * processForegroundLink and processServiceCommand.
     */
    private String action = null;

    private String stationId = null;

    /**
     * Stored URL-decoded, so a value of Jazz%20Hits is held as Jazz Hits.
     */
    private String stationName = null;

    /**
     * Filled from the feature provider name rather than from the URI, and passed on only by the
     * service create actions.
     */
    private String featureValue = null;

    private String artistName = null;

    private String artistId = null;

    private String trackName = null;

    private String trackId = null;

    private String type = null;

    private String title = null;

    private String message = null;

    private String link = null;

    /**
     * Seed or menu target id; the foreground path prefers trackId over it, while the service path
     * prefers it over trackId.
     */
    private String targetId = null;

    /**
     * Appended to by parseSeedList and emptied only by reset, so seeds would pile up if two links
     * were parsed without a reset between them.
     */
    private ArrayList<StationSeed> seedList = new ArrayList<DeepLinkHandler.StationSeed>();

    /**
     * When present, a main link runs only if this matches the device country code, ignoring case.
     */
    private String country = null;

    private String origin = null;

    /* back ground */
    private Context context;

    /* foreground */
    private RadioDialFragment dialFragment;

    /**
     * Set only by the legacy activity path and cleared by reset, so it is usable only between
     * parsing a link and acting on it.
     */
    private FragmentManager fragmentManager;

    private static DeepLinkHandler instance = null;

    /**
     * Holds the create-station dialog while it is shown; both legacy listener callbacks set it
     * back to null.
     */
    private CreateStationByShare createStationDialog;


    /**
     * Chooses between the factory-based path and the legacy field-based path in handleDeepLink and
     * getCreateStationListener.
     */
    private boolean optimizedMode = true;

    /**
     * Last command built by DeepLinkFactory; it is kept even when the command did not run, because
     * getCreateStationListener asks it for the dialog listener.
     */
    private com.samsung.radio.deeplink2.DeepLinkHandler currentCommand;
    /**
     *
     * DeepLinkHandler default constructor.
     */
    private DeepLinkHandler() {

        // Starts with every parsed field empty; context stays null until init binds the service.
        reset();

        createStationDialog = null;

        context = null;

    } // end the DeepLinkHandler method

    public static DeepLinkHandler getInstance() {
        // The instance is built lazily on first use; release sets it back to null, so the next
        // call builds a fresh one.
        if (null == instance) {
            instance = new DeepLinkHandler();
        }
        return instance;
    }

    /**
     * initialize the deep link handler
     *
     * @param context
     */
    public void init(Context context) {
        // Only the first call binds the service; later calls do nothing until release sets context
        // back to null.
        if (this.context == null) {
            // The application context is kept so that holding it in a static singleton does not
            // keep an activity alive.
            this.context = context.getApplicationContext();

            /* Bind the service */
            DeepLinkManager.getInstance().bindService(this.context);
        }
    }

    /**
     * release the object
     */
    public void release() {
        /* Un Bind the service when the deeplink handler is not used */
        DeepLinkManager.getInstance().unbindService();
        reset();
        context = null;
        instance = null;
    }

    /* old handleDeepLink() function */
    private boolean handleLegacyDeepLink(Context context, Intent intent, RadioDialFragment dialFragment,
            FragmentManager fragmentManager) {
        boolean result = false;

        Logger.debug(LOG_TAG, "executeOptimizedCode", "Start Previous Working well Code");
        // Binds the service the first time only; see init.
        init(context);

        String intentAction = intent.getAction();

        Uri data = intent.getData();

        if (isDeepLinkUri(intentAction, data)) {

            // The URI hash code travels to the UI handler as the message's arg1.
            int uriHashCode = data.hashCode();

            this.fragmentManager = fragmentManager;

            // host and action are fields, and the Handler below reads them when its message
            // arrives, not now; if reset runs before then, processForegroundLink gets empty values
            // and returns early.
            host = data.getHost();

            action = getParam("action", data);

            Logger.debug(LOG_TAG, "handleDeepLink", "action ==> " + action);

            if (isValidHostAction(host, action)) {

                // Fills every other field from the query string; this must come after
                // isValidHostAction so that links which are rejected leave no parsed state behind.
                parseParams(action, data);
                this.context = context.getApplicationContext();

                // start looping / waiting until the load finished.
                new FragmentLoadWaiter(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        processForegroundLink(host, action, (RadioDialFragment) msg.obj);
                    }
                }, dialFragment, uriHashCode).start();

                // Clearing the data makes a second call with the same intent fail isDeepLinkUri,
                // so the link is not run twice.
                intent.setData(null);

                result = true;
            }
        }
        return result;
    }

    private boolean handleOptimizedDeepLink(Context context, Intent intent, RadioDialFragment dialFragment,
            FragmentManager fragmentManager) {
        boolean result = false;
        String intentAction = intent.getAction();
        Uri data = intent.getData();
        Logger.debug(LOG_TAG, "executeOptimizedCode", "Start Optimized Code");

        // The factory returns null when the URI does not map to any command; that case is only
        // logged.
        com.samsung.radio.deeplink2.DeepLinkHandler deepLinkHandler = DeepLinkFactory.createDeepLink(context, fragmentManager, data);

        if (null != deepLinkHandler) {
            currentCommand = deepLinkHandler;
            // The command is kept in currentCommand even when this check fails and the link is not
            // run.
            if (DeepLinkFactory.isDeepLink(currentCommand, intentAction, data) == true) {

                int uriHashCode = data.hashCode();

                // A command that is not ready to work is released and the method returns false,
                // leaving the intent data in place.
                if (currentCommand.isWorkReady() == false) {
                    Logger.debug(LOG_TAG, "executeOptimizedCode", currentCommand.toString() + " is not valid command");
                    currentCommand.release();
                } else {
                    // The command does its own waiting and processing with the dial fragment and
                    // the URI hash code.
                    currentCommand.startDeepLink(dialFragment, uriHashCode);

                    intent.setData(null);

                    result = true;
                }
            } else {
                Logger.debug(LOG_TAG, "executeOptimizedCode", "Deep Link(" + currentCommand.toString()
                        + ") is not executed");
            }
        } else {
            Logger.error(LOG_TAG, "executeOptimizedCode", "Not DeepLink");
        }

        return result;
    }

    /**
     * Handles a deep link intent received by an activity.
     *
     * @param context
     * @param intent
     * @param dialFragment
     * @param fragmentManager
     * @return true/false
     */
    public boolean handleDeepLink(Activity context, Intent intent, RadioDialFragment dialFragment,
            FragmentManager fragmentManager) {

        boolean result = false;

        // Both paths need the intent data and the dial fragment to act on, so a null for either
        // returns false at once.
        if ((intent == null) || (dialFragment == null)) {
            Logger.debug(LOG_TAG, "handleDeepLink", "Intent is Empty ");
            return result;
        }

        // optimizedMode starts as true, so the factory path runs unless the flag is changed.
        if (optimizedMode == true) {
            result = handleOptimizedDeepLink(context, intent, dialFragment, fragmentManager);
        } else {
            result = handleLegacyDeepLink(context, intent, dialFragment, fragmentManager);
        }

        return result;
    }

    /* this function gets the feature value */
    private String getFeatureValue() {

        /* getting the feature value */
        String featureValue = MusicRadioFeature.getInstance().getProviderName();

        return featureValue;

    } // end the getFeatureValue method

    /**
     * The action argument is not read here; every known parameter is parsed whatever the action,
     * and absent ones come back as whatever getParam returns for a missing key.
     */
    private void parseParams(String action, Uri data) {

        /* Setting all parameters from URL */
        stationId = getParam("stationid", data);

        stationName = getParam("station", data);

        // Names and free-text values are URL-decoded; ids, target, link and type are kept as they
        // came.
        stationName = decodeValue(stationName);

        target = getParam("target", data);

        featureValue = getFeatureValue();

        artistName = getParam("artist", data);

        artistName = decodeValue(artistName);

        artistId = getParam("artistid", data);

        trackName = getParam("track", data);

        trackName = decodeValue(trackName);

        trackId = getParam("trackid", data);

        targetId = getParam("targetid", data);

        title = getParam("title", data);

        title = decodeValue(title);

        message = getParam("message", data);

        message = decodeValue(message);

        link = getParam("link", data);

        type = getParam("type", data);

        // The seed list comes as one parameter and is split into StationSeed entries by
        // parseSeedList.
        String seedString = getParam("seedlist", data);

        parseSeedList(seedString);

        country = getParam("country", data);

        origin = getParam("origin", data);

    }

    /**
     * Returns the input unchanged when it is null or cannot be decoded, so a malformed escape such
     * as %G leaves the raw text in place instead of failing the parse.
     */
    private String decodeValue(String encodedString) {
        if (encodedString != null) {
            try {
                // URLDecoder also turns a plus sign into a space, so a+b becomes a b.
                encodedString = URLDecoder.decode(encodedString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return encodedString;
    }

    private void parseSeedList(String seedListKey) {

        // Seeds are separated by @ and the fields of each seed by commas, so 1,Rock,x@2,Pop,y
        // gives two seeds with ids 1 and 2.
        if ((seedListKey != null) && (!seedListKey.isEmpty())) {
            String[] list = seedListKey.split("@");

            for (int i = 0; i < list.length; i++) {
                // Only the first three comma fields are read; any extra ones are ignored.
                String[] seedParams = list[i].split(",");
                try {
                    StationSeed seed = new StationSeed();

                    // An entry with fewer than three fields throws ArrayIndexOutOfBoundsException
                    // on one of these reads and is skipped by the catch below; only complete
                    // entries are added.
                    seed.seedId = seedParams[0];
                    seed.seedName = seedParams[1];
                    seed.seedInfo = decodeValue(seedParams[2]);

                    seedList.add(seed);
                } catch (Exception ex) {
                    continue;
                }

            }
        }
    }

    private boolean isValidHostAction(String host, String action) {
        if ((host == null) || (host.isEmpty())) {
            Logger.debug(LOG_TAG, "handleDeepLink", "host is Empty ");
            return false;
        }

        if ((action == null) || (action.isEmpty())) {
            Logger.debug(LOG_TAG, "handleDeepLink", "action is Empty ");
            return false;
        }

        // The main host takes launch but not pause, while the service host further down takes
        // pause but not launch.
        if (host.equalsIgnoreCase("main")) {
            if (action.equalsIgnoreCase("play") || action.equalsIgnoreCase("launch")
                    || action.equalsIgnoreCase("add") || action.equalsIgnoreCase("addplay")
                    || action.equalsIgnoreCase("create") || action.equalsIgnoreCase("createplay")) {
                return true;
            }
        } else if (host.equalsIgnoreCase("notice")) {
            if (action.equalsIgnoreCase("update") || action.equalsIgnoreCase("emergency")
                    || action.equalsIgnoreCase("close") || action.equalsIgnoreCase("donotshow")
                    || action.equalsIgnoreCase("launch")) {
                return true;
            }
        } else if (host.equalsIgnoreCase("service")) {
            if (action.equalsIgnoreCase("play") || action.equalsIgnoreCase("pause")
                    || action.equalsIgnoreCase("add") || action.equalsIgnoreCase("addplay")
                    || action.equalsIgnoreCase("create") || action.equalsIgnoreCase("createplay")) {
                return true;
            }
        } else if (host.equalsIgnoreCase("app")) {
            if (action.equalsIgnoreCase("update")) {
                return true;
            }
        } else if (host.equalsIgnoreCase("announcement")) {
            if (action.equalsIgnoreCase("launch")) {
                return true;
            }
        } else if (host.equalsIgnoreCase("menu")) {
            if (action.equalsIgnoreCase("launch")) {
                return true;
            }
        } else {
            Logger.debug(LOG_TAG, "handleDeepLink", "Host => " + host + " action is not recognized => " + action);
        }

        return false;
    }

    /**
     * Recognises the eight player and station command actions, ignoring case; a null action gives
     * false.
     */
    private boolean isCommandAction(String intentAction) {
        boolean result = false;
        if (intentAction == null) {
            return result;
        }

        if (intentAction.equalsIgnoreCase("com.samsung.radio.COMMAND_PREVIOUS")
                || intentAction.equalsIgnoreCase("com.samsung.radio.COMMAND_PLAY")
                || intentAction.equalsIgnoreCase("com.samsung.radio.COMMAND_PAUSE")
                || intentAction.equalsIgnoreCase("com.samsung.radio.COMMAND_SKIP")
                || intentAction.equalsIgnoreCase("com.samsung.radio.PREVIOUS_STATION")
                || intentAction.equalsIgnoreCase("com.samsung.radio.NEXT_STATION")
                || intentAction.equalsIgnoreCase("com.samsung.radio.PREVIOUS_GENRE")
                || intentAction.equalsIgnoreCase("com.samsung.radio.NEXT_GENRE")) {
            result = true;
        }
        return result;
    }

    /**
     * Requires ACTION_VIEW, the radio scheme and one of the six known hosts, each checked ignoring
     * case; a null action, data, scheme or host gives false.
     */
    private boolean isDeepLinkUri(String intentAction, Uri data) {
        boolean result = false;

        if ((intentAction == null || !intentAction.equalsIgnoreCase(Intent.ACTION_VIEW)) || (data == null)
                || (data.getScheme() == null) || (!data.getScheme().equalsIgnoreCase("radio"))
                || (data.getHost() == null)) {
            return result;
        }

        if ((data.getHost().equalsIgnoreCase("main")) || (data.getHost().equalsIgnoreCase("notice"))
                || (data.getHost().equalsIgnoreCase("service")) || (data.getHost().equalsIgnoreCase("app"))
                || (data.getHost().equalsIgnoreCase("announcement")) || (data.getHost().equalsIgnoreCase("menu"))) {
            result = true;
        }
        return result;
    }

    /**
     * With optimizedMode on, returns the listener of the last command, or null if there is none.
     * Otherwise returns a listener that reads the singleton's parsed fields when it is called, so
     * those fields must not be reset while the dialog is showing.
     */
    public CreateStationByShare.ICreateStationByShare getCreateStationListener() {
        if (optimizedMode == true) {
            return (currentCommand != null) ? currentCommand.getCreateStationByShare() : null;
        } else {
            return new CreateStationByShare.ICreateStationByShare() {

                @Override
                public void onDialogCreateStationClick() {
                    // Only create and createplay build a station; the last boolean tells
                    // DeepLinkManager whether to play it too. Any other action just resets.
                    if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("create")) {
                        DeepLinkManager.getInstance().createStation(dialFragment, fragmentManager, stationId,
                                targetId, stationName, artistId, artistName, trackId, trackName, seedList, false,
                                origin);
                    } else if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("createplay")) {
                        DeepLinkManager.getInstance().createStation(dialFragment, fragmentManager, stationId,
                                targetId, stationName, artistId, artistName, trackId, trackName, seedList, true,
                                origin);
                    }
                    // This is where a create link's deferred reset happens, after the dialog is
                    // answered.
                    reset();
                    createStationDialog = null;
                }

                @Override
                public void onDialogCancelClick() {
                    reset();
                    createStationDialog = null;
                }

                @Override
                public String getStationName() {
                    String nameString = null;
                    // The station name wins when it is non-empty; otherwise a non-empty track name
                    // beats the artist name. For example, an empty station, artist A and track T
                    // give T. If all of them are empty, the artist name is returned even if it is
                    // null.
                    if ((stationName != null) && (!stationName.isEmpty())) {
                        nameString = stationName;
                    } else {
                        nameString = artistName;
                        if ((trackName != null) && (!trackName.isEmpty())) {
                            nameString = trackName;
                        }
                    }
                    return nameString;
                }
            };
        }
    }

    /**
     * Process DeepLink in Foreground Mode after the FragmentLoadWaiter finished the operation
     *
     * @param host
     * @param action
     * @param dialFragment
     */
    private void processForegroundLink(String host, String action, RadioDialFragment dialFragment) {
        Logger.debug(LOG_TAG, "processForeDeepLink", "Host(" + host + ") Action(" + action + ")");

        // host and action are read from fields when the message arrives, so they can be empty if a
        // reset ran in between.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(action)) {
            Logger.error(LOG_TAG, "processForeDeepLink", "Host or action is empty");
            return;
        }

        // While offline mode is on, every foreground link is dropped, and its fields are left as
        // parsed.
        if (OfflineManager.getInstance().isOfflineMode()) {
            Logger.error(LOG_TAG, "processForeDeepLink", "Offline mode is activated.. Block DeepLink cmd");
            return;
        }

        if (host.equalsIgnoreCase("main")) {
            // Only main links check the country; if it is absent or matches, the link runs.
            if (!TextUtils.isEmpty(country) && !(MusicRadioFeature.getInstance().getCountryCode().equalsIgnoreCase(
                    country))) {
                Logger.debug(LOG_TAG, "processForeDeepLink", "DeepLinkCountry is not Support (" + country + ")");
                (new DeepLinkNotSupportCountry()).show(fragmentManager, "");
            } else {
                String seedId = targetId;

                if (action.equalsIgnoreCase("play")) {
                    // The track id is preferred as the seed, with targetId as the fallback:
                    // trackid=T1 and targetid=X give T1, while an empty trackid gives X.
                    seedId = ((trackId == null) || (trackId.isEmpty())) ? targetId : trackId;
                    DeepLinkManager.getInstance().launchPlay(dialFragment, fragmentManager, stationId, seedId, true,
                            origin);
                    reset();
                } else if (action.equalsIgnoreCase("launch")) {
                    seedId = ((trackId == null) || (trackId.isEmpty())) ? targetId : trackId;
                    DeepLinkManager.getInstance().launchPlay(dialFragment, fragmentManager, stationId, seedId, false,
                            origin);
                    reset();
                } else if (action.equalsIgnoreCase("add")) {
                    seedId = ((trackId == null) || (trackId.isEmpty())) ? targetId : trackId;
                    DeepLinkManager.getInstance().addStation(dialFragment, fragmentManager, stationId, seedId, false,
                            origin);
                    reset();
                } else if (action.equalsIgnoreCase("addplay")) {
                    seedId = ((trackId == null) || (trackId.isEmpty())) ? targetId : trackId;
                    DeepLinkManager.getInstance().addStation(dialFragment, fragmentManager, stationId, seedId, true,
                            origin);
                    reset();
                } else if (action.equalsIgnoreCase("create") || action.equalsIgnoreCase("createplay")) {
                    // Create actions do nothing unless the CreateStation feature is on.
                    if (MusicRadioFeature.getInstance().isFeatureSupported(
                            MusicRadioFeature.RadioFeature.CreateStation)) {
                        // A non-zero manager status shows a busy toast instead of the dialog; the
                        // message is formatted with the number 1.
                        if (DeepLinkManager.getInstance().getStatus() != 0) {
                            ToastHelper.showToast(context, String.format(
                                    context.getString(R.string.mr_service_busy),
                                    1), Toast.LENGTH_SHORT);
                        } else {
                            // The fragment is kept so the dialog listener can create the station
                            // later. reset is not called here, because that listener still needs
                            // the parsed fields.
                            this.dialFragment = dialFragment;
                            createStationDialog = new CreateStationByShare();
                            createStationDialog.show(fragmentManager, null);
                        }
                    }
                }
            }
        } else if (host.equalsIgnoreCase("notice")) {
            if (action.equalsIgnoreCase("emergency")) {
                DeepLinkManager.getInstance().showEmergency(fragmentManager, title, message, type, target, link,
                        origin);
            } else if (action.equalsIgnoreCase("launch")) {
                DeepLinkManager.getInstance().openBrowserLink(target, link, origin);
            }
            // Notice actions other than emergency and launch, such as update, close or donotshow,
            // pass validation but only reset here.
            reset();
        } else if (host.equalsIgnoreCase("app")) {
            if (action.equalsIgnoreCase("update")) {
                DeepLinkManager.getInstance().showAppUpdate(fragmentManager, title, message, target, origin);
            }
            reset();
        } else if (host.equalsIgnoreCase("announcement")) {
            // An announcement is shown only when a target is given; the fields are reset either
            // way.
            if (action.equalsIgnoreCase("launch") && (!TextUtils.isEmpty(target))) {
                DeepLinkManager.getInstance().showAnnouncement(dialFragment, target, link, origin);
            }
            reset();
        } else if (host.equalsIgnoreCase("menu")) {
            if (action.equalsIgnoreCase("launch")) {
                DeepLinkManager.getInstance().openMenuLink(dialFragment, target, origin, targetId);
            }
            reset();
        }
    }

    /**
     * Clears the parsed link values, the seed list and fragmentManager. context, dialFragment,
     * createStationDialog and currentCommand are left as they are.
     */
    private void reset() {
        target = null;

        host = null;

        action = null;

        stationId = null;

        stationName = null;

        featureValue = null;

        artistName = null;

        artistId = null;

        trackName = null;

        trackId = null;

        targetId = null;

        type = null;
        title = null;
        message = null;
        link = null;
        fragmentManager = null;
        seedList.clear();
        country = null;
        origin = null;
    }

    /**
     * Getting the url parameter from Uri
     *
     * @param detail
     * @param data
     * @return
     */
    public String getParam(String detail, Uri data) {
        // Every query lookup goes through DeepLinkUtils, so the rules for missing or repeated keys
        // live there.
        return DeepLinkUtils.getDeepLinkParam(detail, data);
    }

    private void sendCommand(Context context, String command) {

        DeepLinkDispatcher.getInstance().dispatchCommand(context, command);

    } // end the sendCommand method

    private void processServiceCommand(Context context) {

        // An empty action returns before the reset at the end, leaving any parsed fields in place.
        if ((action == null) || (action.isEmpty())) {
            return;
        }

        DeepLinkDispatcher dispatcher = DeepLinkDispatcher.getInstance();

        if (action.equalsIgnoreCase("play")) {
            // play with no station id is a plain resume command; with one, it adds the station
            // using targetId, falling back to trackId, which is the reverse of the foreground
            // order.
            if (TextUtils.isEmpty(stationId)) {
                dispatcher.dispatchCommand(context, "com.samsung.radio.COMMAND_PLAY");
            } else {
                if (!TextUtils.isEmpty(targetId)) {
                    dispatcher.addStation(context, stationId, targetId);
                } else {
                    dispatcher.addStation(context, stationId, trackId);
                }
            }
        } else if (action.equalsIgnoreCase("pause")) {
            dispatcher.dispatchCommand(context, "com.samsung.radio.COMMAND_PAUSE");
        } else if (action.equalsIgnoreCase("create")) {
            // create and createplay need an artist id; without one nothing is sent, but the fields
            // are still reset.
            if (!TextUtils.isEmpty(artistId)) {
                dispatcher.createStation(context, artistName, artistId, trackId, trackName, featureValue, target,
                        seedList, false);
            }
        } else if (action.equalsIgnoreCase("createplay")) {
            if (!TextUtils.isEmpty(artistId)) {
                dispatcher.createStation(context, artistName, artistId, trackId, trackName, featureValue, target,
                        seedList, true);
            }
        } else if (action.equalsIgnoreCase("add")) {
            // add and addplay need a station id; the boolean passed to addToPlaylist tells whether
            // to play as well.
            if (!TextUtils.isEmpty(stationId)) {
                if (!TextUtils.isEmpty(targetId)) {
                    dispatcher.addToPlaylist(context, stationId, targetId, false);
                } else {
                    dispatcher.addToPlaylist(context, stationId, trackId, false);
                }
            }
        } else if (action.equalsIgnoreCase("addplay")) {
            if (!TextUtils.isEmpty(stationId)) {
                if (!TextUtils.isEmpty(targetId)) {
                    dispatcher.addToPlaylist(context, stationId, targetId, true);
                } else {
                    dispatcher.addToPlaylist(context, stationId, trackId, true);
                }
            }
        }
        // Runs after every branch, so each service link is handled once and leaves no state
        // behind.
        reset();

    } // end the processServiceCommand method

    /**
     * process foreground and background intent for service
     *
     * @param intent
     * @return
     */
    private boolean handleServiceDeepLink(Intent intent, Context context) {

        boolean result = false;

        String intentAction = intent.getAction();

        Uri data = intent.getData();

        if (isDeepLinkUri(intentAction, data)) {

            host = data.getHost();

            action = getParam("action", data);

            Logger.debug(LOG_TAG, "handleServiceDeepLink", "action ==> " + action);

            if (isValidHostAction(host, action)) {

                parseParams(action, data);
                processServiceCommand(context);

                // Clears the data so the same intent cannot be processed again; command actions
                // keep their intent unchanged.
                intent.setData(null);

                result = true;
            }
        } else if (isCommandAction(intentAction)) {
            sendCommand(context, intentAction);
            result = true;
        }

        return result;

    } // end the handleServiceDeepLink method

    /**
     * For Service Application Foreground and background
     *
     * @param intent
     * @return
     */
    public boolean handleServiceIntent(Context context, Intent intent) {

        boolean ret = false;

        if (intent == null) {
            Logger.debug(LOG_TAG, "handleServiceDeepLink", "Parameter has errors ");
            return ret;
        }

        // Until the terms preference is true, every service intent is swapped for a launch of the
        // main screen, and the incoming intent is not processed; true is still returned.
        if (!PreferencesHelper.getBoolean2("com.samsung.radio.service.terms_conditions_accepted", false)) {
            Intent dialogIntent = new Intent();
            dialogIntent.setData(Uri.parse("radio://main?action=launch"));
            dialogIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            dialogIntent.setAction(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a context
            // that is not an activity.
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(dialogIntent);
            ret = true;
        } else {
            ret = handleServiceDeepLink(intent, context);
        }

        return ret;

    } // end the handleServiceIntent method

    /**
     * Waits for the fragment to finish loading, then passes the deep link to the UI handler
     * instead of processing it directly.
     */
    private class FragmentLoadWaiter extends Thread {
        /**
         * 120 tries at 500 ms each gives the 60 second limit.
         */
        private int retriesLeft = 120;

        /**
         * Carries the URI hash code through to the message's arg1.
         */
        private int messageArg = 0;

        private Handler handler;

        private RadioDialFragment fragment;

        public FragmentLoadWaiter(Handler handler, RadioDialFragment fragment, int messageArg) {
            this.handler = handler;
            this.fragment = fragment;
            this.messageArg = messageArg;
        }

        @Override
        public void run() {
            /* Optimized for a maximum wait of 60 s */
            while (retriesLeft > 0 && !fragment.isLoadFinished()) {
                try {
                    // An interrupted sleep does not count down a try, so interrupts can stretch
                    // the wait past 60 seconds.
                    Thread.sleep(pollIntervalMs);
                    retriesLeft--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The message is sent only if tries remain, that is, if loading finished within the
            // limit; otherwise the link is dropped without calling the handler.
            if (retriesLeft > 0) {
                Message msg = new Message();
                msg.obj = fragment;
                msg.arg1 = messageArg;
                handler.sendMessage(msg);
            }
            // Zeroing the count stops this waiter from sending again if run were called a second
            // time.
            retriesLeft = 0;
        }
    } // end the FragmentLoadWaiter class

    /**
     * Holder for the parameters of a deep link.
     */
    public static final class DeepLinkParams {

        /* station id value */
        public String stationId;

        public String host;

        public String action;

        public String extra;

        /* target id value */
        public String targetId;

        /* station name */
        public String stationName;

        public ArrayList<StationSeed> seedList;

        public String seedString;

        public boolean isLaunch;

        public boolean isPlay;

        /* artist name */
        public String artistName;

        public String artistId;

        public String trackId;

        /* track name */
        public String trackName;

        /* type of the deep link */
        public String type;

        /* title */
        public String title;

        /* message */
        public String message;

        /* link */
        public String link;

        public Station station;

        /* deep link country */
        public String country;

        /* origin */
        public String origin;

        public int retryCount = 5;

        public FragmentManager fragmentManager;

    } // DeepLinkParams class

    /**
     * A single seed entry parsed from the seed list parameter.
     */
    public static class StationSeed {

        /**
         * Second comma field of a seed entry.
         */
        public String seedName;

        /**
         * First comma field of a seed entry.
         */
        public String seedId;

        /**
         * Third comma field of a seed entry, stored URL-decoded.
         */
        public String seedInfo;

    } // end the StationSeed class

    /* polling interval for loading data. */
    private int pollIntervalMs = 500;
}
