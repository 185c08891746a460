/*
 * Marks a failure whose output was already printed, so FilterStart skips its failure report.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.FilterStarter;

public class DontPrintException extends Exception {
  public DontPrintException(String msg) {
    super(msg);
  }
}
