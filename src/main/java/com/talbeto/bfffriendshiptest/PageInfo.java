/*
 * Shows an info screen with four pages (info, thanks, release notes and feedback) in a ViewPager
 * fed by SectionsPagerAdapter, mirrored as action bar tabs, plus menu actions that open social
 * pages, the store listing or an email draft. onCreate stores the activity in the static
 * currentActivity before building the tabs, because getPageTitle and the feedback email code read
 * strings and system services through that field. Tab clicks move the pager and page swipes select
 * the matching tab, so the two stay in step. The feedback page and sendEmailSupport both build a
 * mailto intent to SplashScreen.supportEmail, with diagnostic details appended to the body.
 */
package com.talbeto.bfffriendshiptest;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import app.core.LocalizedActivity;
import app.core.PrefsHelper;
import app.data.AppUtils;

public class PageInfo extends LocalizedActivity implements ActionBar.TabListener {

    SectionsPagerAdapter pagerAdapter;
    ViewPager            pager;

    /**
     * Static handle to the most recently created PageInfo; the adapter's titles and the static
     * fragments use it as their Context, so it must be set before any tab is built.
     */
    public static Context currentActivity;

    /**
     * Opens SplashScreen.facebookUrl with ACTION_VIEW in whatever app handles it; the View
     * argument is never read.
     */
    public void VaiAFacebook(View v) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(SplashScreen.facebookUrl));
        startActivity(browse);
    }

    /**
     * Same as VaiAFacebook but with SplashScreen.twitterUrl.
     */
    public void VaiATwitter(View v) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(SplashScreen.twitterUrl));
        startActivity(browse);
    }

    /**
     * Tries the store app first through a market: URI built from this package name; NO_HISTORY
     * keeps that store screen out of the back stack once the user leaves it.
     */
    public void Votami(View v) {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(goToMarket.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No activity handles market: links, so the same listing is opened as a web page
            // instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Tab positions match pager positions one to one, since both come from the same adapter
        // index.
        this.pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * Supplies four fixed pages; getItem and getPageTitle use the same positions 0 to 3, and
     * getCount keeps the pager inside that range.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page,
            // with the page number as its lone argument.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Fragments receive 1-based section numbers, so position 0 stores 1 in the
                    // section_number argument.
                    fragment = InfoFragment.newInstance(position + 1);
                    break;
                case 1:
                    fragment = ThanksFragment.newInstance(position + 1);
                    break;
                case 2:
                    fragment = NewsFragment.newInstance(position + 1);
                    break;
                case 3:
                    fragment = FeedbackFragment.newInstance(position + 1);
                    break;
            }
            // Any position outside 0 to 3 leaves fragment null; the count of 4 keeps the pager
            // from asking for one.
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        /**
         * Reads strings through currentActivity, so it depends on onCreate having set that field;
         * titles are upper-cased with the default locale, and a position outside 0 to 3 gives
         * null.
         */
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return currentActivity.getString(R.string.lblEtichettaPaginaInfo_Informazioni).toUpperCase(l);
                case 1:
                    return currentActivity.getString(R.string.lblEtichettaPaginaInfo_Ringraziamenti).toUpperCase(l);
                case 2:
                    return currentActivity.getString(R.string.lblEtichettaPaginaInfo_Release).toUpperCase(l);
                case 3:
                    return currentActivity.getString(R.string.PivotPage_Info_Feedback_Titolo).toUpperCase(l);
            }
            return null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_info);

        // Must come before the tab loop below, which calls getPageTitle and so reads
        // currentActivity.
        currentActivity = this;

        final ActionBar actionBar = getSupportActionBar();
        // Tab navigation mode is what lets the tabs added at the end of onCreate appear in the
        // bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeChiaro)));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeScuro)));

        // Wraps the title in a white font tag; Html.fromHtml turns it into styled text for the
        // bar.
        String etichetta = "<font color=\"#FFFFFF\">" + getString(R.string.lblEtichettaPaginaInfo_Informazioni) + "</font>";
        actionBar.setTitle(Html.fromHtml(etichetta));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_barra_new);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        this.pager = findViewById(R.id.pager);

        this.pager.setAdapter(pagerAdapter);
        // Keeps the selected tab in step when the user swipes pages; onTabSelected covers the
        // other direction.
        this.pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });
        // One tab per adapter page, in the same order, each reporting back to this activity's
        // onTabSelected.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab()
                    .setText(pagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }
    }


    // A fragment containing a simple view.
    public static class InfoFragment extends Fragment {
        /**
         * Stores the 1-based section number in the arguments bundle, which the fragment system
         * keeps when it re-creates the fragment.
         */
        public static InfoFragment newInstance(int sectionNumber) {
            InfoFragment fragment = new InfoFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public void setupVersionText(View root){
            TextView vCode = root.findViewById(R.id.lblVersione);
            // The version label is a fixed literal, the same one written into the email subjects
            // below.
            vCode.setText("2.0.4");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflates without attaching because the fragment system adds the returned view to the
            // container itself.
            View rootView = inflater.inflate(R.layout.fragment_info_informazioni, container, false);

            setupVersionText(rootView);
            return rootView;
        }
    }

    // A fragment containing a simple view.
    public static class ThanksFragment extends Fragment {
        public static ThanksFragment newInstance(int sectionNumber) {
            ThanksFragment fragment = new ThanksFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }


        public void setupView(View root){

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_info_ringraziamenti, container, false);
            setupView(rootView);
            return rootView;
        }
    }

    // A fragment containing a simple view.
    public static class NewsFragment extends Fragment {
        public static NewsFragment newInstance(int sectionNumber) {
            NewsFragment fragment = new NewsFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public void setupView(View root){}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_info_novita, container, false);
            setupView(rootView);
            return rootView;
        }
    }

    // A fragment containing a simple view.
    public static class FeedbackFragment extends Fragment {
        public static FeedbackFragment newInstance(int sectionNumber) {
            FeedbackFragment fragment = new FeedbackFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Each of the three buttons sends a feedback email with its own description and category,
         * read through MainActivity.activityContext rather than this fragment's context.
         */
        public void setupButtons(View root){
            Button bttnBugs = root.findViewById(R.id.bttnBug);
            bttnBugs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendFeedbackEmail(MainActivity.activityContext.getString(R.string.PivotPage_Info_Feedback_Bugs_desc), MainActivity.activityContext.getString(R.string.PivotPage_Info_Feedback_Bugs));
                }
            });

            Button bttnNuvaFeature = root.findViewById(R.id.bttnNewFeature);
            bttnNuvaFeature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendFeedbackEmail(MainActivity.activityContext.getString(R.string.PivotPage_Info_Feedback_Funzionalita_desc), MainActivity.activityContext.getString(R.string.PivotPage_Info_Feedback_Funzionalita));
                }
            });

            Button bttnLocalization = root.findViewById(R.id.bttnLocalization);
            bttnLocalization.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendFeedbackEmail(MainActivity.activityContext.getString(R.string.PivotPage_Info_Feedback_Traduzione_desc), MainActivity.activityContext.getString(R.string.PivotPage_Info_Feedback_Traduzione));
                }
            });
        }

        /**
         * Subject is category, app name and version, so a category X gives "X <app name> - 2.0.4";
         * the body is desc, then blank lines and a bracketed block with language, device locale,
         * model and device name.
         */
        public void sendFeedbackEmail(String desc, String problema){
            String title = problema + " " + getString(R.string.NomeDroide) +  " - 2.0.4";//string subject
            desc = desc + "\n\n\n\n\n" + currentActivity.getString(R.string.Messaggio_Condivisione_Risposta) + " [Version: 2.0.4 Culture: " +  SplashScreen.language +" Culture OR: "+ SplashScreen.deviceLocale +" Device ID: " + AppUtils.getDeviceModel(currentActivity) + " Phone: " + AppUtils.getDeviceName() + " ]";//string body

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps; the recipient
            // comes from EXTRA_EMAIL.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{SplashScreen.supportEmail});
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, desc);

            // If no email app can take the intent, resolveActivity gives null and the tap does
            // nothing, so startActivity never throws ActivityNotFoundException here.
            if (intent.resolveActivity(currentActivity.getPackageManager()) != null) {
                startActivity(intent);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_info_feedback, container, false);
            setupButtons(rootView);
            return rootView;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_page_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled item returns true to mark the event consumed; anything else, including the
        // home-as-up button, goes to the superclass.
        int id = item.getItemId();

        if (id == R.id.action_facebook) {
            // Passes null because the handler never reads its View argument.
            VaiAFacebook(null);
            return true;
        }

        if (id == R.id.action_twitter) {
            VaiATwitter(null);
            return true;
        }

        if (id == R.id.action_votami) {
            Votami(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds the same kind of support email as sendFeedbackEmail, but with a fixed subject and no
     * message before the diagnostic block, which here also carries the stored Utente_Account value
     * read through PrefsHelper.
     */
    public void sendEmailSupport(View source) {
        String title = "Help Request " + getString(R.string.NomeDroide) + " - 2.0.4";//string subject
        String desc = "\n\n\n\n\n"+currentActivity.getString(R.string.Messaggio_Condivisione_Risposta)+" [Version: 2.0.4 Culture: "+ SplashScreen.language + " Culture OR: "+ SplashScreen.deviceLocale +" Device ID: " + AppUtils.getDeviceModel(currentActivity) + " Account: "+PrefsHelper.getOrSetString(currentActivity, "Utente_Account", "",false, "")+" Phone: " + AppUtils.getDeviceName() + " ]";//string body

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{SplashScreen.supportEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, desc);


        // Does nothing when no app can handle the mailto intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

}
