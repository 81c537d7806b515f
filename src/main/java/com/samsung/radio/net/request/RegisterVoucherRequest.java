/*
 * Submits a voucher code to the order service. getUrlAndBody builds order/method/registerVoucher
 * with the common parameters and the encoded voucher code, and pairs it with an empty body.
 * parseResponse keeps the server's message and code, and the code also serves as the Integer
 * result.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;

public class RegisterVoucherRequest extends BodyRequest<Integer> {
    private static final String TAG = RegisterVoucherRequest.class.getSimpleName();
    private int requestCode = 905;
    private String voucherCode;

    public RegisterVoucherRequest(int apiType, int targetId, ApiListener listener, String code) {
        super(apiType, targetId, listener);
        this.voucherCode = code;
    }

    @Override
    protected String[] getUrlAndBody() {
        StringBuffer buffer = new StringBuffer();

        // getApiName already contains the method/ segment, so only the order prefix is written
        // here.
        buffer.append("order").append("/").append(getApiName()).append("?");
        appendCommonParams(buffer, true);

        // The code goes through urlEncode so that reserved characters in it cannot split or
        // corrupt the query.
        buffer.append("&").append("voucherCode").append("=")
              .append(urlEncode(voucherCode));

        return new String[] {buffer.toString(), ""};
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("id")) {
                reader.skipValue();

            } else if (name.equals("resultMsg")) {
                // result message
                resultMessage = reader.nextString();

            } else if (name.equals("resultCode")) {
                // result code
                resultCode = reader.nextInt();
                // result is assigned only here, so a reply without resultCode leaves it unset.
                result = resultCode;

            } else {
                reader.skipValue();
            }
        }
    }

    @Override
    protected String getApiName() {
        return "method/registerVoucher";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }
}
