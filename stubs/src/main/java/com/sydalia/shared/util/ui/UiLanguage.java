package com.sydalia.shared.util.ui;

/**
 * Plain stand-in (stubs/) for the agent control service's languages.
 */
public enum UiLanguage {
    DEFAULT
}
