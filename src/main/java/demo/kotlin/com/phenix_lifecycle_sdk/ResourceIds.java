/*
 * Holds the int resource ID of the app-name string in uninstantiable classes.
 */
package demo.kotlin.com.phenix_lifecycle_sdk;

public final class ResourceIds {
  private ResourceIds() {
  }

  public static final class StringIds {
    public static final int app_name = 2131689501;

    private StringIds() {
    }
  }
}
