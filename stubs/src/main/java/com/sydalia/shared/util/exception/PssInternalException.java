package com.sydalia.shared.util.exception;

/**
 * Replacement (stubs/) for the maker's shared checked exception.
 */
public class PssInternalException extends Exception {

    public PssInternalException(String message) {
        super(message);
    }
}
