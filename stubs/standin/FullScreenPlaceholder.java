// Shared by the full-screen ad stand-ins (interstitial, rewarded, rewarded interstitial, app-open):
// shows a plain full-screen "Ad" placeholder, then on the main looper reports it shown, runs the
// reward (if any) and reports it dismissed.
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.FullScreenContentCallback;

public final class FullScreenPlaceholder {
    private FullScreenPlaceholder() {
    }

    public static void show(Activity activity, final FullScreenContentCallback callback, final Runnable reward) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(activity);
        text.setText("Ad");
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        dialog.setContentView(text);
        if (!activity.isFinishing()) dialog.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
                if (reward != null) reward.run();
                dialog.dismiss();
                if (callback != null) callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
