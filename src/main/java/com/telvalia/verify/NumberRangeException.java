/*
 * NumberFormatException subtype that just passes its message to the parent.
 */
package com.telvalia.verify;

public class NumberRangeException extends NumberFormatException
{
  private static final long serialVersionUID = 1L;
  public NumberRangeException(String msg) {
    super(msg);
  }
}
