package uk.gov.pelvalin.hfa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uk.gov.pelvalin.hfa.app381prod";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "renRepairs381";
  public static final int VERSION_CODE = 35;
  public static final String VERSION_NAME = "3.2.0";
}
