/*
 * Holds one log record: a type fixed at construction, plus a level, category, action, label, two
 * untyped objects and a string-to-string context map, all set through setters. The context can be
 * flattened into one §-delimited string by serializeContext and rebuilt by parseContext, so the
 * two methods must keep the same format.
 */
package com.samsung.radio.submitlog;

import android.text.TextUtils;

import com.samsung.radio.util.Logger;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Pattern;

public class BigDataEntry {

    private int type;

    private int level;

    private String category;

    private String action;

    private Object extra;

    private HashMap<String, String> context;

    private String label;

    private Object payload;

    public BigDataEntry(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setLevel(int level) {

        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    public void setCategory(String category) {

        this.category = category;
    }

    public String getCategory() {
        // Returns "" for both null and empty, so this getter and the other text getters never hand
        // back null.
        return TextUtils.isEmpty(this.category) ? "" : this.category;
    }

    public void setAction(String action) {

        this.action = action;
    }

    public void ignoreAction(String action) {
        return;
    }

    public String getAction() {

        return TextUtils.isEmpty(this.action) ? "" : this.action;
    }

    public void setLabel(String label) {

        this.label = label;
    }

    public void ignoreLabel(String label) {
        return;
    }

    public String getLabel() {

        return TextUtils.isEmpty(this.label) ? "" : this.label;
    }

    public void setPayload(Object payload) {

        this.payload = payload;
    }

    public Object getPayload() {

        return this.payload;
    }

    public String getPayloadClassName() {
        return (this.payload == null ? "" : payload.getClass().getName());
    }

    public void setExtra(Object extra) {

        this.extra = extra;
    }

    public Object getExtra() {

        return this.extra;
    }

    public String getExtraClassName() {
        return (this.extra == null ? "" : extra.getClass().getName());
    }

    public void setContext(HashMap<String, String> context) {

        this.context = context;
    }

    public HashMap<String, String> getContext() {

        return this.context;
    }

    // context format: "\u00a7key\u00a7value\u00a7key\u00a7value\u00a7"
    public void parseContext(String serializedContext) {

        HashMap<String, String> transedHashContext = new HashMap<String, String>();
        // The string starts with §, so element 0 is empty and pairs begin at index 1; for
        // "§a§1§b§2§", split gives ["", "a", "1", "b", "2"] with the trailing empty dropped, which
        // yields a:1 and b:2, and a final key with no value is skipped.
        String[] elements = Pattern.compile("\u00a7").split(serializedContext);
        for (int i = 1; i + 2 <= elements.length; i += 2) {
            String key = elements[i];
            String value = elements[i + 1];
            Logger.debug("BigData", "transToHashcontext", key.trim() + " : " + value.trim());
            transedHashContext.put(key.trim(), value.trim());
        }
        // Replaces the whole map rather than merging into the existing one.
        this.context = transedHashContext;
    }

    public String serializeContext() {
        String serializedContext = "\u00a7";
        // The context must be set first, because a null map fails here; an empty map yields just
        // "§", and pair order follows HashMap iteration.
        Set<String> keys = this.context.keySet();
        for (String key : keys) {
            serializedContext += key;
            String value = this.context.get(key);
            // An empty value would leave "§k§§", and split drops that trailing empty along with
            // the key, so a space is written instead; parseContext trims it back to "".
            value = (TextUtils.isEmpty(value) ? " " : value);
            serializedContext += "\u00a7";
            serializedContext += value;
            serializedContext += "\u00a7";
        }
        Logger.debug("BigData", "transFromedHashContext", serializedContext);

        return serializedContext;

    }
}
