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

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public JsonElement getResult() {
        return result;
    }

    public void setResult(JsonElement result) {
        this.result = result;
    }
}
