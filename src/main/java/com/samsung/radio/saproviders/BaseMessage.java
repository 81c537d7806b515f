/*
 * Base for outgoing messages: it holds a message id and serializes it into a JSON object under the
 * msgId key, which subclasses can extend with more fields.
 */
package com.samsung.radio.saproviders;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMessage {
    protected String messageId;

    public BaseMessage() {

    }
    public BaseMessage(String messageId) {
        this.messageId = messageId;
    }
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("msgId", this.messageId);
        return json;
    }
}
