/*
 * Stand-in for the Appboy SDK (com.appboy, not served): only the members the app calls, doing plain
 * local work (no marketing server).
 */
package com.appboy.models;

public class MessageButton {
    private final String text;
    private final String uri;

    public MessageButton(String text, String uri) {
        this.text = text;
        this.uri = uri;
    }

    public String getText() {
        return text;
    }

    public String getUri() {
        return uri;
    }
}
