/*
 * Lazily created singleton that turns outside requests into work on the main thread.
 * dispatchCommand maps a command string to a PlaybackService action and starts the service at
 * once. addStation, addToPlaylist and createStation each fill DeepLinkParams, wrap a DeepLinkTask
 * in a TaskRunnable and post it with a 500 ms delay, so a newer request of the same kind inside
 * that window cancels the older one. Task messages reach messageListener, which delays toasts in
 * the same way. The context from the latest call is kept in one field and read both by the toast
 * runnables and by startServiceCommand, so each call replaces the context seen by earlier pending
 * work.
 */
package com.samsung.radio.deeplink;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.util.ArrayList;

public class DeepLinkDispatcher {
    /**
     * Static handler bound to the main looper and created once, in the first constructor call, so
     * every posted task and toast runs on the main thread whatever thread called in.
     */
    private static Handler mainHandler;
    private static DeepLinkDispatcher instance;
    /**
     * Each field holds the latest runnable posted for one command code (90100, 90500, 90300), so
     * postTask can remove a still-pending one before posting its replacement.
     */
    private TaskRunnable stationTask, addTask, createTask;
    /**
     * Read only when a delayed toast fires or a service command starts, so by then it may hold the
     * context of a newer call than the one that queued the work.
     */
    private Context context;
    /**
     * Latest toast runnable, kept so the next message can remove it if it has not run yet.
     */
    private Runnable pendingToast;

    private DeepLinkDispatcher() {
        if (mainHandler == null) {
            mainHandler = new Handler(android.os.Looper.getMainLooper());
        }
    }

    /**
     * Passed to every DeepLinkTask; each message cancels any toast still waiting and posts a new
     * one 500 ms later, so messages close together collapse to the last. For example, messages at
     * 0 ms and 200 ms show only the second, at about 700 ms.
     */
    private DeepLinkTask.Listener messageListener = new DeepLinkTask.Listener() {

        @Override
        public void showMessage(final String message) {
            if (pendingToast != null) {
                mainHandler.removeCallbacks(pendingToast);
            }

            pendingToast = new Runnable() {

                @Override
                public void run() {
                    // Checked when the toast runs, because the field is read then and not when the
                    // toast was queued.
                    if (context != null) {
                        ToastHelper.showToast(context, message, Toast.LENGTH_SHORT);
                    }
                }
            };
            mainHandler.postDelayed(pendingToast, 500);
        }

        @Override
        public void showMessage(final int resId) {
            if (pendingToast != null) {
                mainHandler.removeCallbacks(pendingToast);
            }

            pendingToast = new Runnable() {

                @Override
                public void run() {
                    if (context != null) {
                        ToastHelper.showToast(context, resId, Toast.LENGTH_SHORT);
                    }
                }
            };
            mainHandler.postDelayed(pendingToast, 500);
        }
    };

    /**
     * Creates the single instance on first call; later calls return the same object with its
     * pending tasks and stored context.
     */
    public static DeepLinkDispatcher getInstance() {
        if (instance == null) {
            instance = new DeepLinkDispatcher();
        }
        return instance;
    }

    /**
     * A null or empty command returns before the context is stored, so it leaves the previous
     * context in place.
     */
    public void dispatchCommand(Context context, String command) {
        if (TextUtils.isEmpty(command)) {
            return;
        }
        this.context = context;
        handleCommand(command);
    }

    /**
     * Wraps a task so an exception from execute is printed and swallowed instead of escaping from
     * the main handler's callback.
     */
    private static class TaskRunnable implements Runnable {
        private DeepLinkTask task;

        private TaskRunnable(DeepLinkTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                task.execute();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing is queued without a station ID or a context.
     */
    public void addStation(Context context, String stationId, String trackId) {
        if (TextUtils.isEmpty(stationId)) {
            return;
        }
        if (context == null) {
            return;
        }
        this.context = context;

        DeepLinkHandler.DeepLinkParams params = new DeepLinkHandler.DeepLinkParams();
        // The station and track IDs travel to the task in the artistId and title fields of the
        // params.
        params.artistId = stationId;
        params.title = trackId;

        DeepLinkTask task = new DeepLinkTask(context, messageListener);
        task.setCommand(90100);
        task.setDeepLinkInfo(params);

        // Posting under code 90100 replaces any add-station task still inside its 500 ms delay.
        postTask(90100, new TaskRunnable(task));
    }

    public void addToPlaylist(Context context, String stationId, String trackId, boolean isPlayCommand) {
        if (TextUtils.isEmpty(stationId)) {
            return;
        }
        if (context == null) {
            return;
        }

        this.context = context;

        DeepLinkHandler.DeepLinkParams params = new DeepLinkHandler.DeepLinkParams();
        // The station ID goes into artistId; the task reads it from there for command 90500.
        params.artistId = stationId;
        params.title = trackId;
        // Host and isPlay start as a plain add, and isPlayCommand switches both together to
        // "addplay" and true, so the two fields always agree.
        params.host = "add";
        params.isPlay = false;
        if (isPlayCommand) {
            params.host = "addplay";
            params.isPlay = true;
        }

        DeepLinkTask task = new DeepLinkTask(context, messageListener);
        task.setCommand(90500);
        task.setDeepLinkInfo(params);

        postTask(90500, new TaskRunnable(task));
    }

    /**
     * Nothing is checked here: each argument is copied into the params as given, with artistId in
     * link, artistName in message, trackName in title and providerName in type.
     */
    public void createStation(Context context, String artistName, String artistId, String trackId, String trackName, String providerName, String origin,
            ArrayList<DeepLinkHandler.StationSeed> seedList, boolean isPlayCommand) {

        this.context = context;

        DeepLinkHandler.DeepLinkParams deepLinkParams = new DeepLinkHandler.DeepLinkParams();
        deepLinkParams.host = "create";
        deepLinkParams.isPlay = false;
        if (isPlayCommand) {
            deepLinkParams.host = "createplay";
            deepLinkParams.isPlay = true;
        }

        deepLinkParams.link = artistId;
        deepLinkParams.message = artistName;
        deepLinkParams.trackId = trackId;
        deepLinkParams.title = trackName;
        deepLinkParams.type = providerName;
        deepLinkParams.origin = origin;
        // Only a non-empty list is copied, and clone gives the params a shallow copy, so later
        // adds or removes on the caller's list do not change the queued request. A null or empty
        // list leaves seedList unset.
        if (seedList != null && seedList.size() > 0) {
            deepLinkParams.seedList = (ArrayList<DeepLinkHandler.StationSeed>) seedList.clone();
        }

        DeepLinkTask task = new DeepLinkTask(context, messageListener);
        task.setCommand(90300);
        task.setDeepLinkInfo(deepLinkParams);

        postTask(90300, new TaskRunnable(task));
    }

    /**
     * Starts PlaybackService with the given action through the stored context, which
     * dispatchCommand sets just before handleCommand runs.
     */
    private void startServiceCommand(String intentCommand) {
        Logger.info("MusicRadioBehindDeepLink", "startServiceCommand", "intentCommand: " + intentCommand);
        final Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction(intentCommand);
        context.startService(intent);
    }

    private void handleCommand(String command) {
        // Maps an external command to a playback service action.
        if (!TextUtils.isEmpty(command)) {
            // Matching ignores case, and a command not in this chain does nothing. SKIP maps to
            // the NEXT action.
            if (command.equalsIgnoreCase("com.samsung.radio.COMMAND_PLAY")) {
                startServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PLAY");
            } else if (command.equalsIgnoreCase("com.samsung.radio.COMMAND_PAUSE")) {
                startServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PAUSE");
            } else if (command.equalsIgnoreCase("com.samsung.radio.COMMAND_SKIP")) {
                startServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT");
            } else if (command.equalsIgnoreCase("com.samsung.radio.COMMAND_PREVIOUS")) {
                startServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PREV");
            } else if (command.equalsIgnoreCase("com.samsung.radio.PREVIOUS_STATION")) {
                startServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PREV_STATION");
            } else if (command.equalsIgnoreCase("com.samsung.radio.NEXT_STATION")) {
                startServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT_STATION");
            } else if (command.equalsIgnoreCase("com.samsung.radio.PREVIOUS_GENRE")) {
                startServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PREV_GENRE");
            } else if (command.equalsIgnoreCase("com.samsung.radio.NEXT_GENRE")) {
                startServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT_GENRE");
            }
        }
    }

    /**
     * Each known code has its own slot, so codes are delayed independently. An add-station and a
     * create-station request posted together both run, while two create requests within 500 ms
     * leave only the second. Any other code is only logged and its task never runs.
     */
    private void postTask(int taskCode, TaskRunnable task) {
        if (task == null) {
            return;
        }

        if (taskCode == 90100) {
            if (stationTask != null) {
                mainHandler.removeCallbacks(stationTask);
            }
            stationTask = task;
            mainHandler.postDelayed(stationTask, 500);
        } else if (taskCode == 90500) {
            if (addTask != null) {
                mainHandler.removeCallbacks(addTask);
            }
            addTask = task;
            mainHandler.postDelayed(addTask, 500);
        } else if (taskCode == 90300) {
            if (createTask != null) {
                mainHandler.removeCallbacks(createTask);
            }
            createTask = task;
            mainHandler.postDelayed(createTask, 500);
        } else {
            Logger.debug("MusicRadioBehindDeepLink", "postTask", "Not Defined Task");
        }
    }

}
