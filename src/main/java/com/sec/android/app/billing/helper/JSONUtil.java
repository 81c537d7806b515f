/*
 * Converts objects to JSON by reflection and blanks selected keys in JSON text for printing.
 * toJSONString wraps valueOf, which walks the object's own declared fields. It keeps strings as
 * values, turns object arrays into JSON arrays and recurses into every other non-null value.
 * makeJsonDataToPrint works on JSON text with regular expressions, not on objects.
 */
package com.sec.android.app.billing.helper;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    public static String toJSONString(Object object) {
        // Stays null when valueOf throws, for example on a null argument, because object.getClass
        // fails. The stack trace is printed and null is returned instead of an exception.
        String result = null;
        try {
            result = valueOf(object).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static JSONObject valueOf(Object object) throws IllegalAccessException, JSONException {
        JSONObject list = new JSONObject();

        Class cls = object.getClass();
        // Only fields declared on this class are seen, not inherited ones. setAccessible lets
        // private fields such as platformCode be read.
        Field[] fields = cls.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            String name = field.getName();
            Object value = field.get(object);
            // CREATOR is skipped by name, and null fields are left out, so they produce no key
            // rather than a JSON null.
            if(name.equals("CREATOR") || value == null)
                continue;

            if(value instanceof String) {
                list.put(name, value);
                continue;
            } else if (value instanceof Object[]) {
                Object[] objs = (Object[]) field.get(object);

                if (objs == null)
                    continue;

                JSONArray array = new JSONArray();
                for (int i = 0; i < objs.length; i++) {
                    // String elements are added directly, null elements are dropped, and any other
                    // element becomes a nested object. As a result, the JSON array can be shorter
                    // than the Java array.
                    if (objs[i] instanceof String) {
                        array.put(objs[i]);
                    } else {
                        if (objs[i] == null)
                            continue;

                        JSONObject each = valueOf(objs[i]);
                        array.put(each);
                    }
                }
                list.put(name, array);
                continue;
            }
            list.put(name, valueOf(value));
        }

        return list;
    }

    /* Strips sensitive fields from the given JSON string so it can be printed */
    public static String makeJsonDataToPrint(String jsonData){
        // jsonData must not be null. Each pattern matches the quoted key, optional whitespace, a
        // colon and a quoted value, stopping lazily at the first quote followed by "},", by "," or
        // by another quote. The whole matched pair is replaced with nothing.
        return jsonData.replaceAll("\"msisdn\"\\s*:\\s*\".*?(?=\"\\},|\",|\")\"", "")
                .replaceAll("\"deviceUID\"\\s*:\\s*\".*?(?=\"\\},|\",|\")\"", "")
                .replaceAll("\"userEmail\"\\s*:\\s*\".*?(?=\"\\},|\",|\")\"","")
                .replaceAll("\"appServiceID\"\\s*:\\s*\".*?(?=\"\\},|\",|\")\"","")
                .replaceAll("\"authAppID\"\\s*:\\s*\".*?(?=\"\\},|\",|\")\"","")
                .replaceAll("\"accessToken\"\\s*:\\s*\".*?(?=\"\\},|\",|\")\"","")
                .replaceAll("\"mnc\"\\s*:\\s*\".*?(?=\"\\},|\",|\")\"","")
                .replaceAll("\"mcc\"\\s*:\\s*\".*?(?=\"\\},|\",|\")\"","");
    }
}
