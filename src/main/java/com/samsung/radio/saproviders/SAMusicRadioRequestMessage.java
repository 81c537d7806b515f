/*
 * Parses a request's JSON text and records its msgId. Subclasses then pull mandatory fields, and
 * the request is aborted with MandatoryFieldNotFoundException when one is absent.
 */
package com.samsung.radio.saproviders;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the messages the watch sends: each request reads its fields from the JSON text of the
 * message; a request without one of its mandatory fields is refused.
 */
public abstract class SAMusicRadioRequestMessage extends BaseMessage {

    /** A mandatory field of a request is missing. */
    public static class MandatoryFieldNotFoundException extends Exception {
        private static final long serialVersionUID = 1L;

        public MandatoryFieldNotFoundException(String field) {
            super("mandatory field not found: " + field);
        }
    }

    /**
     * Call before reading fields. It throws JSONException on malformed text, leaves messageId null
     * when msgId is absent, and returns the parsed object for the subclass.
     */
    protected JSONObject read(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        this.messageId = json.optString("msgId", null);
        return json;
    }

    /**
     * A missing key and an explicit JSON null both count as missing. Other values come back as
     * text, so a number 5 yields "5".
     */
    protected static String mandatory(JSONObject json, String key) throws MandatoryFieldNotFoundException {
        if (!json.has(key) || json.isNull(key)) {
            throw new MandatoryFieldNotFoundException(key);
        }
        return json.optString(key);
    }
}
