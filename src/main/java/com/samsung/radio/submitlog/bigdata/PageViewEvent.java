/*
 * Page-view event sent with type 3000. It carries the previous page id as its key and the base
 * fields plus OfflineMode as its payload.
 */
package com.samsung.radio.submitlog.bigdata;

import com.samsung.radio.submitlog.bigdata.send.BigDataLogManager;

public class PageViewEvent extends AbstractBigDataEvent {
    protected final String key;

    PageViewEvent(String key, String pageId, String eventId) {
        super(pageId, eventId);
        this.key = key;        
    }

    @Override
    protected void doSend(BigDataLogManager sender) {
        if (sender != null) {
            String payload = buildPayload();
            sender.logEvent(3000, pageId, eventId, payload, key, params);
        }
    }

    /**
     * OfflineMode is appended directly here rather than through an appendFields override.
     */
    private String buildPayload() {
        StringBuilder builder = new StringBuilder();
        appendFields(builder);
        builder.append("\u00b6");
        builder.append(getParam("OfflineMode"));
        return builder.toString();
    }
}
