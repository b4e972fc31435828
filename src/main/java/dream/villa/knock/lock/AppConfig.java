/*
 * Compile-time build constants: debug switch off, application package id, build type, flavor,
 * numeric version code and display version name.
 */
package dream.villa.knock.lock;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "dream.villa.knock.lock";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "universal";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.5";
}
