/*
 * Base for requests whose payload is a single URL. getResult rebuilds the string
 * prefix/apiName?params on every call from getPathPrefix, getApiName and the subclass's
 * appendParams. A null prefix drops the leading segment and slash, giving apiName?params.
 */
package com.samsung.radio.net.request;

import com.samsung.radio.net.request2.ApiListener;

public abstract class QueryRequest<SuccessResult> extends BaseApiRequest<Object> {
    public QueryRequest(int apiType, int targetId, ApiListener target) {
        super(apiType, targetId, target);
    }

    @Override
    public Object getResult() {
        return buildUrl();
    }

    /**
     * Example: prefix "basic" and api "notices" give "basic/notices?" before appendParams runs.
     * The first parameter it writes must therefore not start with "&".
     */
    private String buildUrl() {
        StringBuffer urlBuffer = new StringBuffer();
        if (getPathPrefix() == null) {
            urlBuffer.append(getApiName()).append("?");
        } else {
            urlBuffer.append(getPathPrefix()).append("/").append(getApiName())
                    .append("?");
        }
        appendParams(urlBuffer);

        return urlBuffer.toString();
    }

    protected abstract void appendParams(StringBuffer urlBuffer);

    /**
     * @return "radio" or other top domain
     */
    protected abstract String getPathPrefix();

    @Override
    public int getHttpMethod() {
        return 2;
    }
}
