/*
 * Reads two values from the "native_ad" preferences and, only when "ad_blocked" is exactly "2",
 * opens BlockAppAcitivity with the stored "ad_url" value as its "url" extra. Missing keys default
 * to "0", which launches nothing.
 */
package com.eltefen.englishurdu.learnenglish.appdict.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class BlockAppChecked {

    Context ctx;
    SharedPreferences pref;
    String appurl_text, appblock_text;

    public BlockAppChecked(Context ctx) {
        this.ctx = ctx;
    }

    public void check() {

        pref = ctx.getSharedPreferences("native_ad", Context.MODE_PRIVATE);

        appurl_text = pref.getString("ad_url", "0");

        appblock_text = pref.getString("ad_blocked", "0");

        Log.e("appurl",appblock_text);


        if (!appblock_text.equals("0")) {
            if (appblock_text.equals("2")) {
                Intent intent = new Intent(ctx, BlockAppAcitivity.class);
                // Starting an activity from a context that is not an activity requires the
                // new-task flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", appurl_text);
                ctx.startActivity(intent);
            }
        }
    }
}
