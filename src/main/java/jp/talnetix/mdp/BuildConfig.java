/**
 * Automatically generated file. DO NOT MODIFY
 */
package jp.talnetix.mdp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "jp.talnetix.mdp";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.1.1";
  // Field from build type: debug
  public static final boolean USE_MINI_IF_TEST = false;
}
