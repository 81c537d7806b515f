package com.samsung.radio.submitlog.bigdata;

import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.submitlog.bigdata.send.BigDataLogManager;

import java.util.HashMap;

/**
 * 빅데이터 이벤트 클래스 빅데이터 Event 클래스들은 가변 인자형식의 이벤트 파라미터를 위해 HashMap을 가지고 있으며, 이벤트 마다
 * 필요한 필드들이 포함되어 있는 구조임.
 */

public abstract class AbstractBigDataEvent implements BigDataEvent {
    /**
     * Log tag shared by subclasses; this class itself never logs.
     */
    protected static final String TAG = AbstractBigDataEvent.class.getSimpleName();

    /**
     * Keys added later overwrite earlier ones; a subclass reads them only through getParam.
     */
    protected HashMap<String, String> params; // 해당 이벤트에 대한 가변인자 Map
    protected final String pageId; // 현재 PageView Id
    protected final String eventId; // 현재 Event Id

    AbstractBigDataEvent(String pageId, String eventId) {
        this.params = new HashMap<String, String>();
        this.pageId = pageId;
        this.eventId = eventId;
    }

    /**
     * 해당 이벤트에 대한 가변인자형식의 key/value 값을 추가한다.
     */
    @Override
    public void addParams(HashMap<String, String> appendParams) {
        if (appendParams != null) {
            // A null map adds nothing; duplicate keys keep the last value.
            this.params.putAll(appendParams);
        }
    }

    /**
     * 빅데이터 로깅한다.
     */
    @Override
    public void send(BigDataLogManager sender) {
        try {
            // Any exception from building or sending the payload is swallowed, so a logging
            // failure never reaches the caller.
            doSend(sender);
        } catch (Exception e) {

        }
    }

    /**
     * 각 이벤트마다 빅데이터 로깅한다.
     */
    protected abstract void doSend(BigDataLogManager sender);

    /**
     * 파라미터가 없을때 빈("") 값을 반환한다.
     */
    protected String getParam(Object name) {
        String result = "";
        // A missing key or a null key yields "" rather than null, so the payload never contains
        // the text "null".
        String param = this.params.get(name);
        if (param != null) {
            result = param;
        }
        return result;
    }

    /**
     * payload에 들어갈 데이터를 생성한다.
     */
    protected void appendFields(StringBuilder builder) {
        String isNoti = "n";
        // Only a setting of exactly 31 counts as notifications on; any other value logs "n".
        if (SettingsFragment.getNotiSetting() == SettingsFragment.SETTING_NOTIFICATIONS_ON) {
            isNoti = "y";
        }
        // Field order is the payload format: ten fields joined by the pilcrow separator, with no
        // trailing separator. Subclasses append more fields after this, each preceded by its own
        // separator.
        builder.append(getParam("DUID"));
        builder.append("\u00b6");
        builder.append(getParam("WT.os"));
        builder.append("\u00b6");
        builder.append(getParam("WT.av"));
        builder.append("\u00b6");
        builder.append(getParam("WT.ct"));
        builder.append("\u00b6");
        builder.append(getParam("MCC"));
        builder.append("\u00b6");
        builder.append(getParam("MNC"));
        builder.append("\u00b6");
        builder.append(getParam("ServerCountryCode"));
        builder.append("\u00b6");
        builder.append(isNoti);
        builder.append("\u00b6");
        builder.append(getParam("SubscriptionUser"));
        builder.append("\u00b6");
        builder.append(getParam("SamsungAccount"));
    }
}
