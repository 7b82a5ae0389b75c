package com.elravo.fingertip;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
