package com.sydalia.shared.util.ui;

/**
 * Plain stand-in (stubs/) for the agent control service's messages: one text.
 */
public class UiMessages {

    private final String text;

    public UiMessages(String text) {
        this.text = text;
    }

    public String getText(UiLanguage language, boolean withDetails) {
        return text;
    }
}
