/*
 * Hosts the app's three bottom-navigation tabs as fragments in one container, switching tabs by
 * showing one fragment and hiding the other two instead of replacing them, so each tab keeps its
 * own state. Both the launch intent and later intents pass through setDefault, which picks the
 * starting tab from intent extras. The activity also keeps the system navigation bar hidden, calls
 * HelperService.startOverlayService when the copyToTranslate preference is on and
 * ClipBoardForegroundService is not running, and stops that service on destroy. Back returns to
 * the dictionary tab before it leaves the activity.
 */
package com.eltefen.englishurdu.learnenglish.appdict.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.bottom_nav.FragmentDictionary;
import com.eltefen.englishurdu.learnenglish.appdict.bottom_nav.FragmentLearn;
import com.eltefen.englishurdu.learnenglish.appdict.bottom_nav.FragmentPersonalizeNew;
import com.eltefen.englishurdu.learnenglish.appdict.overlay.ClipBoardForegroundService;
import com.eltefen.englishurdu.learnenglish.appdict.utils.BaseActivity;
import com.eltefen.englishurdu.learnenglish.appdict.utils.BlockAppChecked;
import com.eltefen.englishurdu.learnenglish.appdict.utils.HelperService;
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends BaseActivity {
    private FragmentDictionary fragmentDictionary = null;
    private FragmentLearn fragmentLearn = null;
    /**
     * The field has the same name as its class. Where a type is expected, as in instanceof and
     * casts, the name resolves to the class. Where a value is expected, it resolves to this field.
     */
    private FragmentPersonalizeNew FragmentPersonalizeNew = null;
    private BottomNavigationView bottomNavigationView;
    /**
     * Set to this activity in onCreate. It is used for preferences, service checks and intents.
     */
    private Context context;
    /**
     * Guards onWindowFocusChanged so the global layout listener is registered only once per
     * activity instance.
     */
    private boolean layoutListenerAdded = false;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // hasExtra checks only that the key is present, so a fromMain extra with any value keeps
        // the current tab. Every other new intent is routed through setDefault, as the launch
        // intent is.
        if (!intent.hasExtra("fromMain")) {
            setDefault(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        hideNavBar();

        new BlockAppChecked(getApplicationContext()).check();

        // Fragments are created on a first start. With a saved state, the fragments restored in
        // the container are taken back, and a tab never added before is created.
        if (savedInstanceState == null) {
            fragmentDictionary = new FragmentDictionary();
            fragmentLearn = new FragmentLearn();
            FragmentPersonalizeNew = new FragmentPersonalizeNew();
        } else {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof FragmentDictionary) fragmentDictionary = (FragmentDictionary) f;
                if (f instanceof FragmentLearn) fragmentLearn = (FragmentLearn) f;
                if (f instanceof FragmentPersonalizeNew) FragmentPersonalizeNew = (FragmentPersonalizeNew) f;
            }
            if (fragmentDictionary == null) fragmentDictionary = new FragmentDictionary();
            if (fragmentLearn == null) fragmentLearn = new FragmentLearn();
            if (FragmentPersonalizeNew == null) FragmentPersonalizeNew = new FragmentPersonalizeNew();
        }

        // The running check avoids asking HelperService to start the overlay a second time when
        // the activity is created again while ClipBoardForegroundService is still alive.
        if (PreferenceHelper.getInstance().getBoolean(context, "copyToTranslate",false))
        {
            if (!HelperService.isMyServiceRunning(ClipBoardForegroundService.class,context)) {
                HelperService.startOverlayService(context);
            }
        }

        bottomNavigationView = findViewById(R.id.bottom_navigation);

        // The icons are set by position, so the menu must hold at least three items in the order
        // dictionary, learn, personalize to match the action ids used below.
        bottomNavigationView.getMenu().getItem(0).setIcon(R.drawable.selector_bottomnav_dictionary);
        bottomNavigationView.getMenu().getItem(1).setIcon(R.drawable.selector_bottomnav_learn);
        bottomNavigationView.getMenu().getItem(2).setIcon(R.drawable.selector_bottomnav_personalize);


        // Each case compares the bar's currently selected id with the tapped id. A tap on the tab
        // already shown therefore runs no fragment transaction.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_dictionary:
                    if (bottomNavigationView.getMenu().findItem(bottomNavigationView.getSelectedItemId()).getItemId()
                            != item.getItemId()) {
                        displayFragment(fragmentDictionary, fragmentLearn, FragmentPersonalizeNew, false);
                    }
                    break;
                case R.id.action_learn:
                    if (bottomNavigationView.getMenu().findItem(bottomNavigationView.getSelectedItemId()).getItemId()
                            != item.getItemId()) {
                        displayFragment(fragmentLearn, fragmentDictionary, FragmentPersonalizeNew, false);
                    }
                    break;
                case R.id.action_personalize:
                    if (bottomNavigationView.getMenu().findItem(bottomNavigationView.getSelectedItemId()).getItemId()
                            != item.getItemId()){
                        displayFragment(FragmentPersonalizeNew, fragmentDictionary, fragmentLearn, true);

                    }
                    break;
            }
            // Returning true lets the bar mark the tapped item as selected in every case,
            // including when no transaction ran.
            return true;
        });

        // A restored state keeps the tab that was shown, and the bar restores its own selection.
        if (savedInstanceState == null)
            setDefault(getIntent());



    }


    public void showNav() {
        bottomNavigationView.setVisibility(View.VISIBLE);
    }

    public void hideNav() {
        // GONE, unlike INVISIBLE, also removes the bar from layout.
        bottomNavigationView.setVisibility(View.GONE);
    }

    /**
     * setSelectedItemId changes the selection only when it differs from the current one, and that
     * change runs the listener, which displays the tab. The bar starts on dictionary, so selecting
     * personalize from a fresh start shows that tab.
     */
    private void setDefault(Intent intent)
    {
        if (intent.hasExtra("FROM_OVERLAY"))
        {
            // The extra is reset to false after use, so handling the same intent again does not
            // switch tabs a second time. If the key is present with the value false, this call
            // neither selects nor displays anything.
            if (intent.getBooleanExtra("FROM_OVERLAY", false)) {
                intent.putExtra("FROM_OVERLAY", false);
                bottomNavigationView.setSelectedItemId(R.id.action_personalize);
            }
        }else if (intent.getBooleanExtra("IS_OVERLAY_REQ",false)){
            intent.putExtra("IS_OVERLAY_REQ", false);
            // The flag is stored in preferences before the personalize tab opens, so it is already
            // saved when that tab's code runs.
            PreferenceHelper.getInstance().save(context, "IS_OVERLAY_REQ",true);
            bottomNavigationView.setSelectedItemId(R.id.action_personalize);
        }
        else {
            // The dictionary fragment is displayed directly here instead of through
            // setSelectedItemId, because the bar may already have dictionary selected, and then no
            // listener would fire.
            displayFragment(fragmentDictionary, fragmentLearn, FragmentPersonalizeNew, false);
            // The bar follows the tab shown, without running the listener again.
            bottomNavigationView.getMenu().findItem(R.id.action_dictionary).setChecked(true);
        }
    }

    /**
     * A fragment is added to the container the first time it is shown and only shown after that.
     * Only fragments that are already added get hidden, since a tab never opened has nothing to
     * hide. All three steps go into one transaction, so the switch is applied together.
     */
    protected void displayFragment(Fragment showFragment, Fragment hideFragment1, Fragment hideFragment2, boolean isLtoR) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        try {
            if (showFragment.isAdded()) {
                transaction.show(showFragment);
            } else {
                transaction.add(R.id.fragment_container_main, showFragment);
            }

            if (hideFragment1.isAdded())
                transaction.hide(hideFragment1);

            if (hideFragment2.isAdded())
                transaction.hide(hideFragment2);


            transaction.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(context, MainActivity.class));
            finishAffinity();
        }
    }

    private void hideNavBar() {
        // IMMERSIVE_STICKY lets a swipe reveal the bars for a moment before they hide again. The
        // LAYOUT_ flags lay the content out as if the bars were absent, so it does not jump when
        // they come and go.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The layout listener is added on the first focus change only; it lasts as long as the
        // window.
        if (layoutListenerAdded)
            return;
        layoutListenerAdded = true;
        // Runs on every layout pass of the window, for example when the soft keyboard opens or
        // closes.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = getWindow().getDecorView().getRootView().getHeight();

            // Re-hide the navigation bar only while the soft keyboard is not shown
            int keypadHeight = screenHeight - r.bottom;
            // Example: with a root height of 2000 px, the threshold is 300 px. A visible frame
            // bottom of 1200 gives 800, so the keyboard is taken as shown and the bar is left
            // alone. A bottom of 2000 gives 0, so the bar is hidden again.
            if (keypadHeight < screenHeight * 0.15) {
                hideNavBar();
            }

        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A null intent is replaced by an empty Intent. Any exception thrown while launching, such
        // as ActivityNotFoundException, is caught and dropped, so the caller gets no result and no
        // error.
        if(intent == null) {
            intent = new Intent();
        }
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }



    @Override
    public void onBackPressed(){
        // Selecting dictionary runs the navigation listener, which shows that tab. Only Back
        // pressed while dictionary is already selected reaches the default behaviour.
        if (bottomNavigationView.getSelectedItemId() != R.id.action_dictionary) {
            bottomNavigationView.setSelectedItemId(R.id.action_dictionary);

        } else {
            super.onBackPressed();

        }
    }

    @Override
    protected void onDestroy() {
        // The stop mirrors the start in onCreate. It happens only when the preference is on and
        // the service is found running.
        if (PreferenceHelper.getInstance().getBoolean(context,"copyToTranslate",false)) {
            if (HelperService.isMyServiceRunning(ClipBoardForegroundService.class,context))
            {
                Intent myService = new Intent(context, ClipBoardForegroundService.class);
                stopService(myService);
            }
        }
        super.onDestroy();
    }

}
