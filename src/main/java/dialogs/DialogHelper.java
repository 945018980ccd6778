package dialogs;

import android.app.AlertDialog;
import android.content.Context;

/** Builds the app's plain message dialogs (a title, a text and an OK button). */
public class DialogHelper {

    public static AlertDialog buildDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
