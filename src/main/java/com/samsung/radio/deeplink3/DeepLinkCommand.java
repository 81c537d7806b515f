package com.samsung.radio.deeplink3;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.deeplink.DeepLinkUtils;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.fragment.dialog.CreateStationByShare;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.service.player.PlaybackClient;

/**
 *  Deep Link Command
 */
abstract public class DeepLinkCommand implements MusicRadioConstants {
    /** Caller's Request Code */
    protected int requestCode;
    protected FragmentManager fragmentManager;
    /** Deep Link Origin String */
    protected String origin;
    /** Deep Link Result Handler */
    protected Handler handler = null;
    /** Music Radio Service */
    protected MusicRadioRemoteClient musicService = null;
    /** Music Radio Service Callback API */
    protected PlaybackClient playbackClient = null;
    /** Context */
    protected Context context;
    
    protected RadioDialFragment dialogFragment;
    
    /**
     * Constructor
     * @param handler
     */
    protected DeepLinkCommand(Handler handler, Context context, Uri uri) {
        // -2 marks that no request code has been set yet; setRequestCode replaces it before
        // service calls carry it back through onResult.
        this.requestCode = -2;
        // The origin query value is read once here; the other query values are read by subclasses
        // from the same Uri.
        this.origin = DeepLinkUtils.getDeepLinkCmd("origin", uri);
        this.context = context;
        this.handler = handler;
    }    
    
    /**
     * Set Fragment Manager For Dialog
     * @param fragmentManager
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Set Services
     * @param service
     * @param playbackClient
     */
    public void setServices(MusicRadioRemoteClient service, PlaybackClient playbackClient) {
        musicService = service;
        this.playbackClient = playbackClient;
    }

    /**
     * Set Request Code
     * @param requestCode
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
    
    /**
     * Matching ignores case, so "PLAY" or "AddPlay" also count; a null or empty action is never a
     * play action.
     */
    protected boolean isPlayAction(String action) {
        return !TextUtils.isEmpty(action) && (action.equalsIgnoreCase("play") || action.equalsIgnoreCase("addplay") || action.equalsIgnoreCase("createplay"));
    }
    
    /**
     * Does nothing by default; subclasses that keep state between runs can override it.
     */
    public void reset() {
        
    }
    
    /** 명령어 유효성 체크 */
    abstract public boolean isValid();
    
    /** 종료 여부 체크 */
    abstract public boolean shouldFinish();
    
    /**
     * 명령어 처리
     * @param dialog 
     */
    abstract public void execute(RadioDialFragment dialog);
    
    /**
     * Music Radio Service Response
     */
    abstract public void onResult(int requestCode, int resultCode, Intent data);
    
    /** 진행상태 중지 */
    public void hideProgress() {
        // Stays null until execute stores the dialog, so calling this before execute does nothing.
        if (dialogFragment != null) {
            dialogFragment.hideBufferingProgress();
        }
    }
    
    /**
     * Null by default, meaning the command shows no share dialog; only commands that open one
     * override it.
     */
    public CreateStationByShare.ICreateStationByShare getShareCallback() {
        return null;
    }
    
    /**
     * Handle Message Process
     * @param msg
     */
    abstract public boolean handleMessage(Message msg);
    
    /** Get Log Tag for Debugging */
    abstract protected String getLogTag();
}
