package com.seldara.android;

/**
 * An error reported by the SDK, such as the offer wall's loss of connectivity.
 */
public final class Error {

  private final String message;

  private Error(String message) {
    this.message = message;
  }

  public static Error withMessage(String message) {
    return new Error(message);
  }

  public String getMessage() {
    return message;
  }
}
