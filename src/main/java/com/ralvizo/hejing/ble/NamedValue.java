package com.ralvizo.hejing.ble;

/**
 * Holds one string that is set once in the constructor and never changes; null is accepted.
 */
public class NamedValue {
      public final String value;

    public NamedValue(String value) {
        this.value = value;

    }
}
