package com.eltefen.englishurdu.learnenglish.appdict.utils;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The common base class of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {
}
