/*
 * Base activity that wraps its base context with the stored forced language before attaching it,
 * and registers itself as the application's current activity when created.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.talbeto.bfffriendshiptest.MyApplication;

import androidx.appcompat.app.AppCompatActivity;

public abstract class LocalizedActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyStoredLanguage(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // riapplica lingua memorizzata
        LocaleHelper.applyStoredLanguage(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApplication) getApplication()).setCurrentActivity(this);
    }
}
