package cz.sellania.connectedcar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}
}
