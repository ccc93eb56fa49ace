/*
 * Builds three app dialogs (resetting font preferences, offering the offline translation model
 * download, and picking a text color) and produces span-styled text that marks a search term. Each
 * dialog is kept in a static field, so destroyDialog can dismiss whichever ones were created. The
 * reset and color dialogs report back through one static OnItemCLickListener, which has to be set
 * before their Apply buttons are tapped. Settings are read and written through PreferenceHelper
 * under the keys "fontSize", "fontColor" and "offlinePackage", and a helper also builds
 * pressed/activated selector drawables.
 */
package com.eltefen.englishurdu.learnenglish.appdict.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterColorPicker;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.TranslateViewModel;
import com.eltefen.englishurdu.learnenglish.appdict.interfaces.OnItemCLickListener;
import com.google.mlkit.nl.translate.Translator;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class SettingHelper {

    /**
     * Each dialog field holds only the latest instance its show method built. A second call
     * replaces the reference, so destroyDialog can then reach only that newest dialog.
     */
    private static Dialog dialogColorPicker;
    private static Dialog dialogClear;
    private static Dialog dialogShowDownload;
    private static OnItemCLickListener listener;
    /**
     * Selected color index shared by the picker's adapter callback and its Apply button. It is
     * reloaded from preferences on every showColorPicker call.
     */
    private static int mPosition;
    private static TranslateViewModel.Language source;
    private static TranslateViewModel.Language target;
    private static int indexSrc;
    private static int indexTgt;
    private static SettingHelperDismissListener listenerDismiss;

    /**
     * The null checks let this run before any show method has created its dialog.
     */
    public static void destroyDialog() {
        if (dialogClear != null)
            dialogClear.dismiss();
        if (dialogShowDownload != null)
            dialogShowDownload.dismiss();
        if (dialogColorPicker != null)
            dialogColorPicker.dismiss();
    }

    /**
     * Instance method over a static field, so callers need a SettingHelper object to read what the
     * static setter stored.
     */
    public SettingHelperDismissListener getListenerDismiss() {
        return listenerDismiss;
    }

    public static void setListenerDismiss(SettingHelperDismissListener listenerDismiss) {
        SettingHelper.listenerDismiss = listenerDismiss;
    }

    public static void showClear(Context context) {
        dialogClear = new Dialog(context);
        dialogClear.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialogClear.getWindow() != null) {
            dialogClear.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Touches outside the dialog do not dismiss it, so closing depends on the buttons below.
        dialogClear.setCanceledOnTouchOutside(false);
        dialogClear.setContentView(R.layout.dialog_reset_pref);
        TextView btnApply = dialogClear.findViewById(R.id.btn_row_clear_pref_apply);
        TextView btnCancel = dialogClear.findViewById(R.id.btn_row_clear_pref_cancel);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // With both keys removed, later reads fall back to their defaults, such as color
                // index 2 in showColorPicker.
                PreferenceHelper.getInstance().remove(context, "fontSize");
                PreferenceHelper.getInstance().remove(context, "fontColor");


                // -1 tells the listener a reset happened rather than a color choice. If
                // setOnItemCLickListener was never called, this returns null and the call throws.
                SettingHelper.getOnItemCLickListener().onItemClick(-1);


                dialogClear.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogClear.dismiss();
            }
        });
        dialogClear.show();
    }

    public static Spannable getHighlightedText(String text, String textToHighlight) {
        try {
            // Pattern.quote makes the term match literally. The -1 limit keeps empty leading and
            // trailing pieces, so n pieces always means n-1 matches. For "abcab" and "ab" this
            // gives ["", "c", ""].
            String[] words = text.split(Pattern.quote(textToHighlight), -1);
            Spannable mySpannable = new SpannableString(text);
            // Each match starts after the previous match's start plus the term length plus the
            // piece between them. For "abcab" this gives offsets [0, 0+2+1=3], so spans cover 0-2
            // and 3-5. With no match the array is empty and the text comes back unstyled.
            int[] indexesToHighlight = new int[words.length - 1];
            for (int i = 0; i < words.length - 1; i++) {
                if (i == 0) {
                    indexesToHighlight[i] = words[i].length();
                } else {
                    indexesToHighlight[i] = indexesToHighlight[i - 1] + textToHighlight.length() + words[i].length();
                }
            }
            for (int i : indexesToHighlight) {
                ForegroundColorSpan foregroundColorSpanYellow = new ForegroundColorSpan(
                        Color.RED);
                mySpannable.setSpan(foregroundColorSpanYellow, i, i
                                + textToHighlight.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return mySpannable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Uses the same offset arithmetic as getHighlightedText for each term, adding black and bold
     * spans. Spans from different terms are all kept even if they overlap, e.g. terms ["ab", "b"]
     * on "ab" mark 0-2 and 1-2.
     */
    public static Spannable getBoldText(String text, List<String> textToHighlights) {
        try {
            Spannable mySpannable = new SpannableString(text);
            for (String textToHighlight : textToHighlights) {
                String[] words = text.split(Pattern.quote(textToHighlight), -1);
                int[] indexesToHighlight = new int[words.length - 1];
                for (int i = 0; i < words.length - 1; i++) {
                    if (i == 0) {
                        indexesToHighlight[i] = words[i].length();
                    } else {
                        indexesToHighlight[i] = indexesToHighlight[i - 1] + textToHighlight.length() + words[i].length();
                    }
                }
                for (int i : indexesToHighlight) {
                    ForegroundColorSpan foregroundColorSpanYellow = new ForegroundColorSpan(
                            Color.BLACK);
                    mySpannable.setSpan(foregroundColorSpanYellow, i, i
                                    + textToHighlight.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mySpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i
                                    + textToHighlight.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            return mySpannable;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Styles only the first occurrence. If the term is absent, indexOf gives -1, setSpan throws on
     * the negative start, and the catch below returns null.
     */
    public static Spannable getBoldText(String text, String textToHighlights) {
        try {
            Spannable mySpannable = new SpannableString(text);

            ForegroundColorSpan foregroundColorSpanYellow = new ForegroundColorSpan(
                    Color.BLACK);
            mySpannable.setSpan(foregroundColorSpanYellow, text.indexOf(textToHighlights), text.indexOf(textToHighlights)
                            + textToHighlights.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mySpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), text.indexOf(textToHighlights), text.indexOf(textToHighlights)
                            + textToHighlights.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return mySpannable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public static void showDownload(Context context, Translator translators) {
        dialogShowDownload = new Dialog(context);
        dialogShowDownload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialogShowDownload.getWindow() != null) {
            dialogShowDownload.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialogShowDownload.setCanceledOnTouchOutside(false);
        dialogShowDownload.setContentView(R.layout.dialog_download_model);
        TextView btnDone = dialogShowDownload.findViewById(R.id.btn_download_model_done);
        AppCompatCheckBox checkBox = dialogShowDownload.findViewById(R.id.cb_download_model);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticked and online: the download starts and the dialog closes. Ticked and
                // offline: the box is cleared, a toast is shown and the dialog stays open.
                // Unticked: the flag is saved and the dialog closes.
                if (checkBox.isChecked()) {
                    if (NetworkUtil.isConnected(context)) {

                        // The returned Task is not observed, so this dialog does not report
                        // whether the download completes or fails.
                        translators.downloadModelIfNeeded();
                        dialogShowDownload.dismiss();
                    } else {
                        checkBox.setChecked(false);
                        Toast.makeText(context, "No internet connection, unable to download", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    PreferenceHelper.getInstance().save(context, "offlinePackage", true);
                    dialogShowDownload.dismiss();
                }
            }
        });
        // Runs on every dismissal, including after a download starts, so each way of closing the
        // dialog leaves "offlinePackage" set to true.
        dialogShowDownload.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PreferenceHelper.getInstance().save(context, "offlinePackage", true);
            }
        });
        dialogShowDownload.show();
    }

    public static void showColorPicker(Context context) {
        dialogColorPicker = new Dialog(context);
        dialogColorPicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialogColorPicker.getWindow() != null) {
            dialogColorPicker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialogColorPicker.setCanceledOnTouchOutside(false);
        dialogColorPicker.setContentView(R.layout.dialog_color_picker);

        ImageView imgPicker = dialogColorPicker.findViewById(R.id.img_picker_2);
        // The casts require the layout's background to be a LayerDrawable whose layer shape_id is
        // a GradientDrawable. Any other drawable makes these lines throw.
        LayerDrawable drawable = (LayerDrawable) imgPicker.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) drawable.findDrawableByLayerId(R.id.shape_id);
        // Preview and Apply start at the saved color index, or index 2 when none is saved.
        mPosition = PreferenceHelper.getInstance().getInt(context, "fontColor", 2);
        // getTextColor must return a string Color.parseColor accepts, such as "#RRGGBB". Otherwise
        // parseColor throws IllegalArgumentException.
        gradientDrawable.setColor(Color.parseColor(DictionaryUtils.getTextColor(context, mPosition)));

        // The adapter shows these codes in order, and each tapped position is passed back to
        // getTextColor as the same index.
        List<String> listCode = Arrays.asList(DictionaryUtils.getColorsCode(context));
        AdapterColorPicker adapterColorPicker = new AdapterColorPicker(context, listCode);

        TextView btnApply = dialogColorPicker.findViewById(R.id.btn_row_txt_color_apply);
        TextView btnCancel = dialogColorPicker.findViewById(R.id.btn_row_txt_color_cancel);


        RecyclerView rvColorPicker = dialogColorPicker.findViewById(R.id.recycler_view_instagram_color_picker);
        rvColorPicker.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvColorPicker.setItemAnimator(new DefaultItemAnimator());
        rvColorPicker.setAdapter(adapterColorPicker);

        // A tap only recolors the preview shape; nothing is saved until Apply.
        adapterColorPicker.setOnColorPickerListener(new AdapterColorPicker.OnColorPickerListener() {
            @Override
            public void onColorPickerClickListener(int position) {
                gradientDrawable.setColor(Color.parseColor(DictionaryUtils.getTextColor(context, position)));
                // Apply saves mPosition: the last tapped index, or the saved one before any tap.
                mPosition = position;
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves before notifying, so a listener that rereads "fontColor" sees the new
                // index.
                PreferenceHelper.getInstance().save(context, "fontColor", mPosition);
                SettingHelper.getOnItemCLickListener().onItemClick(mPosition);
                dialogColorPicker.dismiss();
            }
        });

        // Cancel leaves the saved "fontColor" unchanged, so a previewed color is dropped.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogColorPicker.dismiss();
            }
        });

        dialogColorPicker.show();
    }


    /**
     * Builds a selector drawable for button backgrounds: the active drawable when
     * pressed or activated, the normal drawable otherwise.
     */
    public static StateListDrawable getSelector(Drawable activeDrawable, Drawable normalDrawable) {

        // Initialize a new StateListDrawable
        StateListDrawable stateListDrawable = new StateListDrawable();

        // Add a new Selector
        stateListDrawable.addState(new int[]{
                android.R.attr.state_pressed}, activeDrawable);
        // StateListDrawable uses the first state set that matches, and the empty set matches any
        // state. That is why the default drawable has to be added last.
        stateListDrawable.addState(new int[]{
                android.R.attr.state_activated}, activeDrawable);
        // Add a new default Selector
        stateListDrawable.addState(new int[]{}, normalDrawable);

        return stateListDrawable;
    }

    /**
     * One static listener serves both the reset and color dialogs, and each setOnItemCLickListener
     * call replaces the previous one.
     */
    public static OnItemCLickListener getOnItemCLickListener() {
        return listener;
    }

    public static void setOnItemCLickListener(OnItemCLickListener listener) {
        SettingHelper.listener = listener;
    }

    /**
     * Callback type stored through setListenerDismiss; none of the dialogs built here invoke it.
     */
    public interface SettingHelperDismissListener {
        void onDismiss();
    }
}
