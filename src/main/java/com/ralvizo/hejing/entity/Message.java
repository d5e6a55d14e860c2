/*
 * Holds one pushed message's title and body text, exposed through getters only.
 */
package com.ralvizo.hejing.entity;

/**
 * One pushed message (user/pushs).
 */
public class Message {
    private String title;
    private String messageContent;

    public String getTitle() {
        return title;
    }

    public String getMessageContent() {
        return messageContent;
    }
}
