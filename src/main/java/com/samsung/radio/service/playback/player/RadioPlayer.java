/*
 * Drives an Android MediaPlayer through a local state machine held in the state field, which most
 * public calls check before touching the player and which changes only through setState, the one
 * place that reports state changes to the PlayerListener. prepare loads a local file synchronously
 * and sets PREPARED; play, pause, resume, seekTo and buffer then move between STARTED, PAUSED and
 * BUFFERING, while MediaPlayer callbacks set END on completion and, on error, report ERROR, reset
 * the player and go back to IDLE. The prepared flag tracks whether the MediaPlayer holds a
 * prepared source, apart from the state. release stops and frees the MediaPlayer on a new thread.
 */
package com.samsung.radio.service.playback.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemProperties;

import com.samsung.radio.service.playback.buffer.stream.StreamBuffer;
import com.samsung.radio.service.playback.chunk.ChunkReader;
import com.samsung.radio.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Performs playback and buffering of radio files. Wraps around {@link MediaPlayer}
 * 
 */
public class RadioPlayer implements IRadioPlayer {
    private static final String logTag = RadioPlayer.class.getSimpleName();

    /**
     * Starts at IDLE; once in ERROR, setState lets a notifying caller leave only for IDLE.
     */
    private State state = State.IDLE;
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public PlayerListener listener;
    /**
     * Stays false when reading the property throws.
     */
    private boolean useAwesomePlayer;

    /**
     * Kept for subclasses; this class only stores them.
     */
    protected ChunkReader source;
    protected StreamBuffer streamBuffer;

    /**
     * Once true it stays true until a playback error resets the player, so a later prepare() call
     * returns true without preparing again.
     */
    private boolean prepared = false;

    /**
     * Playback engine
     * 
     * @param context - The application Context
     * @param eventListener - A {@link PlayerListener} for state updation
     * @param source - {@link ChunkReader} that provides the sound chunks
     * @param streamBuffer - {@link StreamBuffer} for handling download stream
     */
    public RadioPlayer(Context context, PlayerListener eventListener, ChunkReader source,
            StreamBuffer streamBuffer) {
        this.listener = eventListener;
        this.source = source;
        this.streamBuffer = streamBuffer;

        try {
            // the flag is set when the property is turned off
            useAwesomePlayer =
                    !SystemProperties.getBoolean("persist.sys.media.use-awesome", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                Logger.debug(logTag, "OnCompletionListener",
                        "Mediaplayer state is complete");
                // play() accepts END, so a finished file can be started again.
                setState(State.END, true);
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                boolean result = false;
                Logger.debug(logTag, "OnErrorListener", "Mediaplayer state is Error: " + arg1);
                // ERROR is reported first, then reset clears the MediaPlayer and prepared goes
                // false, which lets the next prepare() load a source again.
                setState(State.ERROR, true);
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                    }
                    prepared = false;
                    setState(State.IDLE, true);
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener; if reset throws, the state stays ERROR and
                    // false is returned.
                    result = true;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });

        // The PREPARED state is set by prepare() itself, so this callback only logs.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {
                Logger.debug(logTag, "OnPreparedListener", "Mediaplayer state is prepared!");

            }
        });

        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer arg0) {
                Logger.debug(logTag, "OnSeekCompleteListener", "Mediaplayer state is Seek completed!");
            }
        });
    }

    /**
     * Pauses only from STARTED or BUFFERING. The MediaPlayer is paused only when a source is
     * prepared, but the state becomes PAUSED either way; notify false lets buffer() skip reporting
     * the in-between PAUSED. If pause throws, control falls through to the default branch and
     * false is returned.
     */
    public boolean pauseAndNotify(boolean notify) {
        Logger.debug(logTag, "pause", "pause is called");
        switch (state) {
            case STARTED:
            case BUFFERING:
                try {
                    if (prepared) {
                        mediaPlayer.pause();
                    }
                    setState(State.PAUSED, notify);
                    return true;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
        Logger.debug(logTag, "pause", "state failed - " + state);
        return false;
    }

    @Override
    public boolean pause() {
        return pauseAndNotify(true);
    }

    @Override
    public void play() {
        Logger.debug(logTag, "play", "play is called");
        switch (state) {
            case BUFFERING:
            case PREPARED:
            case END:

                try {
                    mediaPlayer.start();
                    setState(State.STARTED, true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
            default:
                Logger.debug(logTag, "play", "state failed - " + state);
                break;
        }
    }

    @Override
    public void seekTo(int positionMsec) {
        Logger.debug(logTag, "SeekTo", "SeekTo is called");
        switch (state) {
            case STARTED:
            case BUFFERING:
            case PREPARED:
            case END:
            case PAUSED:
                try {
                    // The duration is read only for the log line.
                    int duration = mediaPlayer.getDuration();
                    Logger.info(logTag, "seekTo", "duration - " + duration);
                    // Seeking does not change the state; its completion is only logged by the
                    // seek-complete listener.
                    mediaPlayer.seekTo(positionMsec);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
            default:
                Logger.debug(logTag, "SeekTo", "state failed - " + state);
                break;
        }
    }

    @Override
    public boolean resume() {
        Logger.debug(logTag, "resume", "resume is called");
        // Needs both an allowed state and a prepared source: after a pause with no prepared
        // source, resume returns false and the state stays PAUSED.
        switch (state) {
            case PREPARED:
            case PAUSED:
                try {
                    if (prepared) {
                        mediaPlayer.start();
                        setState(State.STARTED, true);
                        return true;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
        Logger.debug(logTag, "resume", "state failed - " + state);
        return false;
    }

    @Override
    public void release() {

        // The work runs on a new thread that reads state when it runs; stop is called only for
        // STARTED, BUFFERING or PAUSED, and release in every case. The state field is not changed,
        // so later calls on this object reach a released MediaPlayer.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.info(logTag, "releaseAsync", "start with "
                        + Thread.currentThread().getName());
                switch (state) {
                    case STARTED:
                    case BUFFERING:
                    case PAUSED:
                        try {
                            mediaPlayer.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                try {
                    mediaPlayer.release();
                    Logger.info(logTag, "releaseAsync", "done");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

        });
        Logger.debug(logTag, "releaseAsync", "release");
        t.start();
    }

    @Override
    public boolean prepare(String source, int outStartByte, int headerPadding, int sampleRate) {
        boolean result = false;
        // Only IDLE, PREPARED, BUFFERING and PAUSED allow a prepare; every other state returns
        // false. Example: after an error, onError leaves IDLE with prepared false, so the next
        // call runs prepareSource again and sets PREPARED on success.
        switch (state) {
            case PREPARED:
            case BUFFERING:
            case PAUSED:
            case IDLE:
                // After a success, later calls skip preparing and return the old result until an
                // error resets the player.
                if (!prepared) {
                    prepared = prepareSource(source, outStartByte, headerPadding, sampleRate);
                    if (prepared) {
                        setState(State.PREPARED, true);
                    }
                }
                result = prepared;
                break;
            default:
                Logger.debug(logTag, "prepare", "state failed - " + state);
                break;
        }
        return result;
    }

    /**
     * To prepare the mediaplayer. This is done sequentially.
     * 
     * @param source - the source path
     * @param outStartByte - the start byte
     * @param headerPadding - The header padding size
     * @param sampleRate - the sample rate of the source file
     * @return - true if prepare is successful, otherwise false
     */
    protected boolean prepareSource(String source, int outStartByte, int headerPadding,
            int sampleRate) {
        boolean result = false;
        FileInputStream fis = null;
        try {
            Logger.debug(logTag, "prepare", "start");

            // A missing file returns false without notifying the listener; only an IOException
            // reaches onPrepareFailed.
            File tempSongFile = new File(source);

            if (!tempSongFile.exists()) {
                Logger.debug(logTag, "prepare", "Song file is missing");
                result = false;
                return result;
            }
            fis = new FileInputStream(tempSongFile);
            // Apply source and prepare mediaplayer
            mediaPlayer.setDataSource(fis.getFD());
            fis.close();
            // Blocks until preparing ends; an IOException from here or from setDataSource is
            // passed to the listener by the catch below.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
            Logger.debug(logTag, "prepare", "looping and PREPARED");
            result = true;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            result = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            result = false;
        } catch (SecurityException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null)
                listener.onPrepareFailed(source);
            result = false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public void buffer() {
        // From STARTED, the player is paused with no PAUSED notification and BUFFERING is then
        // reported. From END or PAUSED, pauseAndNotify finds a state it does not handle and
        // returns false, so only BUFFERING is set. IDLE starts buffering before any prepare; every
        // other state is refused.
        switch (state) {
            case STARTED:
            case END:
            case PAUSED:
                pauseAndNotify(false);
                setState(State.BUFFERING, true);
                break;
            case IDLE:
                setState(State.BUFFERING, true);
                break;
            default:
                Logger.error(logTag, "buffering",
                        "currently player state is not started. so do not buffering");
                break;
        }
    }

    @Override
    public int getPosition() {
        int result = 0;
        // A position is read only in STARTED, BUFFERING or PAUSED, and any other state, a read
        // failure or a reading above 10,000,000 gives 0.
        switch (state) {
            case STARTED:
            case BUFFERING:
            case PAUSED:
                try {
                    result = mediaPlayer.getCurrentPosition();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    result = 0;
                }
                if (result > 10000000) {
                    result = 0;
                }
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    @Override
    public boolean isPlaying() {
        return (state == State.STARTED || state == State.BUFFERING);
    }

    /**
     * Set state in playback lifecycle
     * 
     * @param newState - The state to set
     * @param notifyListener - boolean to notify the listener
     * @return - true, if everything happens successfully, otherwise false
     */
    protected boolean setState(State newState, boolean notifyListener) {
        boolean result = false;
        // Asking for the current state again logs and returns false without notifying. In ERROR, a
        // notifying request for any state but IDLE is refused and the listener is told ERROR
        // again, while a non-notifying request still changes the state silently. Example: in
        // ERROR, setState(STARTED, true) reports ERROR and returns false, and setState(IDLE, true)
        // moves to IDLE and reports it.
        if (state != newState) {
            if (state == State.ERROR && newState != State.IDLE && notifyListener) {
                listener.onStateChanged(state);
            } else {
                state = newState;
                if (listener != null && notifyListener) {
                    listener.onStateChanged(state);
                }
                result = true;
            }
        } else {
            Logger.debug(logTag, "setState", "mState == newState. Please check state machine!!");
        }
        return result;
    }

    @Override
    public boolean isBuffering() {
        return state == State.BUFFERING;
    }

    @Override
    public void setLocked(boolean isLocked) {
        // no locking in the base player
    }

    /**
     * Get the flag derived from the persist.sys.media.use-awesome property
     * @return true, if the property is turned off, otherwise false
     */
    @Override
    public boolean isAwesomeEnabled() {
        return useAwesomePlayer;
    }
}
