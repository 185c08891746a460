/*
 * Checked exception that carries a message for the user about a web.xml or archive that cannot be
 * processed.
 */
package com.sydalia.ifweb.install.WebDescModifier;

/**
 * A web.xml or archive that cannot be processed as asked, with the reason for the user.
 */
public class ModifierException extends Exception {

	public ModifierException(String message) {
		super(message);
	}
}
