package com.tencent.tmgp.cclyk;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
