/*
 * Deserializes JSON from a Gson JsonReader into the given class, using a new Gson each call.
 */
package com.jd.util;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

public class JsonUtil
{

    public static Object parseJSON(JsonReader reader, Class clazz)
    {
        return new Gson().fromJson(reader, clazz);
    }
}
