/*
 * Shows the exp_activity_page_codifica layout in a LocalizedActivity, with no further setup or
 * behavior here.
 */
package com.talbeto.bfffriendshiptest;

import android.os.Bundle;

import app.core.LocalizedActivity;

public class expPageCodificaActivity extends LocalizedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exp_activity_page_codifica);
    }

}
