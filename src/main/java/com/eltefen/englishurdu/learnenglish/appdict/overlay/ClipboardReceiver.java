/*
 * Starts the overlay service through HelperService when this broadcast arrives, but only if the
 * stored "copyToTranslate" preference is on (it defaults to off) and ClipBoardForegroundService is
 * not already running, so repeated broadcasts never start a second copy.
 */
package com.eltefen.englishurdu.learnenglish.appdict.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltefen.englishurdu.learnenglish.appdict.utils.HelperService;
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper;

public class ClipboardReceiver extends BroadcastReceiver {

  @Override
  public void onReceive( Context context, Intent intent )
  {
    boolean checkCopyText = PreferenceHelper.getInstance().getBoolean(context, "copyToTranslate", false);
    if(checkCopyText && !HelperService.isMyServiceRunning(ClipBoardForegroundService.class,context))
      HelperService.startOverlayService(context);
  }


}
