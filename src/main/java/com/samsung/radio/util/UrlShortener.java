/*
 * Shortens a URL by POSTing it as a url=<URL-encoded> form field to a web shortening service and
 * reading the "tinyurl" field from the JSON reply. The call blocks for up to 20 s to connect and
 * 20 s to read, so it must run off the UI thread. It returns null when the connection, I/O or JSON
 * parsing fails.
 */
package com.samsung.radio.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlShortener {

    private final static String TAG = UrlShortener.class.getSimpleName();

    public static String shorten(String longUrl) {
        String url = "http://dwz.cn/create.php";
        String result = null;

        try {
            URL obj = new URL(url);
            URLConnection conn = obj.openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            // A null URL is not encoded, so the body becomes "url=null".
            String data = "url=" + (longUrl != null ? URLEncoder.encode(longUrl, "UTF-8") : longUrl);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();
            
            Logger.info(TAG, "shorten ", longUrl);
            
            // Reading the input stream sends the written body and waits for the response.
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = rd.readLine()) != null) {
              sb.append(line+"\n");
            }
            JSONObject jObject = new JSONObject(sb.toString());
            // getString throws JSONException when the field is missing, which leaves the result
            // null; the reader is then left unclosed.
            result = jObject.getString("tinyurl");
            rd.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        Logger.info(TAG, "shorten", " result is " + result);
        return result;
    }

}
