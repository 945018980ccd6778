/*
 * Sends messages to the Android log at error level under the tag Display.
 */
package display;

import android.util.Log;

public final class AppLogger {
  public static void error(String message) {
    Log.e("Display", message);
  }
}
