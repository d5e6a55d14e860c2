/*
 * Mutable holder for one FAQ item; the HTML is stored as text and is neither parsed nor checked
 * here.
 */
package com.ralvizo.hejing.entity;

/**
 * One entry of the FAQ list; content is HTML.
 */
public class Faq {
    private int id;
    private String title;
    private String content;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
