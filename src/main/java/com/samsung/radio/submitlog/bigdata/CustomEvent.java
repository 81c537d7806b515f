/*
 * Custom big-data event whose payload is the shared base fields plus EntryPoint, OfflineMode and
 * TheFirstDate. It is sent with type 1000, page id 1000 and a null key.
 */
package com.samsung.radio.submitlog.bigdata;

import com.samsung.radio.submitlog.bigdata.send.BigDataLogManager;
import com.samsung.radio.util.Logger;

public class CustomEvent extends AbstractBigDataEvent {

    CustomEvent(String pageId, String eventId) {
        super(pageId, eventId);
    }

    /**
     * Only ids 0100 and 0101 are sent, compared ignoring case; any other id, and a null or empty
     * id, is dropped silently. Both ids build the same payload.
     */
    @Override
    protected void doSend(BigDataLogManager sender) {
        if (sender == null) {
            Logger.debug("BigDataCustomEvent", "send", "Send Class is not absent");
            return;
        }

        if (eventId != null && !eventId.isEmpty()) {
            if (eventId.equalsIgnoreCase("0100")) {
                String payload = buildPrimaryPayload();
                sender.logEvent(1000, "1000", eventId, payload, null, params);
            } else if (eventId.equalsIgnoreCase("0101")) {
                String payload = buildSecondaryPayload();
                sender.logEvent(1000, "1000", eventId, payload, null, params);
            }
        }
    }

    private String buildSecondaryPayload() {
        StringBuilder builder = new StringBuilder();
        appendFields(builder);
        return builder.toString();
    }

    private String buildPrimaryPayload() {
        StringBuilder builder = new StringBuilder();
        appendFields(builder);
        return builder.toString();

    }

    /**
     * An absent param appends an empty string, so the separators keep every field at a fixed
     * position. For example, a missing EntryPoint gives two pilcrows in a row.
     */
    @Override
    protected void appendFields(StringBuilder builder) {
        super.appendFields(builder);
        builder.append("\u00b6");
        builder.append(getParam("EntryPoint"));
        builder.append("\u00b6");
        builder.append(getParam("OfflineMode"));
        builder.append("\u00b6");
        builder.append(getParam("TheFirstDate"));
    }
}
