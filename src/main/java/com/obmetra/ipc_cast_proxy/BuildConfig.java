package com.obmetra.ipc_cast_proxy;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
