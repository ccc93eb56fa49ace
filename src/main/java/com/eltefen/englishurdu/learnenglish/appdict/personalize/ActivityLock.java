package com.eltefen.englishurdu.learnenglish.appdict.personalize;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.utils.BaseActivity;

/**
 * The screen of the lock-screen rows of the personalize tab: a toolbar with back.
 */
public class ActivityLock extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        Toolbar toolbarLock = findViewById(R.id.toolbarLock);
        toolbarLock.setNavigationOnClickListener(v -> finish());
    }
}
