/*
 * The Gson instance JsonUtils parses and writes with.
 */
package parser;

import com.google.gson.Gson;

import json.JsonDelegate;

public class GsonDelegate implements JsonDelegate {

    public static Gson gson = new Gson();
}
