/*
 * Premium event sent with type 1000 that appends OfflineMode and Option to the base fields. A null
 * sender is logged and skipped.
 */
package com.samsung.radio.submitlog.bigdata;

import com.samsung.radio.submitlog.bigdata.send.BigDataLogManager;
import com.samsung.radio.util.Logger;

public class PremiumEvent extends AbstractBigDataEvent {
    protected final String key;

    PremiumEvent(String key, String pageId, String eventId) {
        super(pageId, eventId);
        this.key = key;
    }

    @Override
    protected void doSend(BigDataLogManager sender) {
        if (sender == null) {
            Logger.debug("BigDataPremiumEvent", "send", "Send Class is not absent");
            return;
        }

        String payload = buildPayload();
        sender.logEvent(1000, pageId, eventId, payload, key, params);
    }

    private String buildPayload() {
        StringBuilder builder = new StringBuilder();
        appendFields(builder);
        return builder.toString();
    }

    /**
     * Adds two fields after the ten base fields. For example, when there is no Option param, the
     * payload ends in a separator.
     */
    @Override
    protected void appendFields(StringBuilder builder) {
        super.appendFields(builder);
        builder.append("\u00b6");
        builder.append(getParam("OfflineMode"));
        builder.append("\u00b6");
        builder.append(getParam("Option"));
    }
}
