/*
 * Checked failure carrying only a message, which FilterStart reports with its command name.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.FilterStarter;

public class PrintException extends Exception {
  public PrintException(String msg) {
    super(msg);
  }
}
