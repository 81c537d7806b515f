/*
 * Immutable pair of page and event ids; BigDataLogger keeps one as the last logged page.
 */
package com.samsung.radio.submitlog.bigdata;

public class PageInfo {
    public final String pageId;
    public final String eventId;
    PageInfo(String pageId, String eventId) {
        this.pageId = pageId;
        this.eventId = eventId;
    }
}
