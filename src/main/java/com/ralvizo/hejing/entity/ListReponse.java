package com.ralvizo.hejing.entity;

import com.google.gson.JsonElement;

/**
 * A paged list answer. result stays raw JSON, so its toString() is the JSON text of the list.
 */
public class ListReponse {
    private int cursor;
    private JsonElement result;

    public int getCursor() {
        return cursor;
    }

    public JsonElement getResult() {
        return result;
    }
}
