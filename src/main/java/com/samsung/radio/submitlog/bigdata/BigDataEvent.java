/*
 * Event contract: parameters are merged in by addParams, then send passes them to a log manager.
 */
package com.samsung.radio.submitlog.bigdata;

import com.samsung.radio.submitlog.bigdata.send.BigDataLogManager;

import java.util.HashMap;

public interface BigDataEvent {
    public void addParams(HashMap<String, String> params);
    public void send(BigDataLogManager sender);
}
