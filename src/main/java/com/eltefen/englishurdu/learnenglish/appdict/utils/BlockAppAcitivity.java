package com.eltefen.englishurdu.learnenglish.appdict.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.eltefen.englishurdu.learnenglish.R;

/**
 * Opened by BlockAppChecked when native_ad's ad_blocked is "2": says the app is blocked and offers
 * the link in the "url" extra.
 */
public class BlockAppAcitivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_app);
        String url = getIntent().getStringExtra("url");

        Button btnOpen = findViewById(R.id.btn_block_app_open);
        btnOpen.setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Unable to open the link", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
