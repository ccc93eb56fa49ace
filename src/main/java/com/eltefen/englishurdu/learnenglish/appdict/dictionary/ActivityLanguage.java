/*
 * Lets the user pick a translation language from a list and stores the choice in preferences as
 * either the source or the target language index. onCreate binds the views. setData then reads the
 * title and starting index from the launching intent and fills the adapter. setClickListener makes
 * the title's two drawables act as close and confirm buttons. When the title contains "From", an
 * "Auto" row sits at position 0, so the index is shifted up by one on the way in and shifted back
 * on confirm, where "Auto" is saved as -1. Row taps change only the pending selection, and nothing
 * is saved until the confirm drawable is touched.
 */
package com.eltefen.englishurdu.learnenglish.appdict.dictionary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterLanguageTranslator;
import com.eltefen.englishurdu.learnenglish.appdict.utils.BaseActivity;
import com.eltefen.englishurdu.learnenglish.appdict.utils.Constants;
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper;

import java.util.List;

public class ActivityLanguage extends BaseActivity implements AdapterLanguageTranslator.AdapterDictionaryListener {

    private Context context;
    private TextView tvTitle, tvSelected;
    private RecyclerView rvLanguage;
    private AdapterLanguageTranslator adapter;
    private List<String> listLanguages;
    /**
     * Position in listLanguages of the current choice, counting the "Auto" row when it is present;
     * -1 means no specific language and shows the first row.
     */
    private int selectedIndex = 0;
    /**
     * Holds the starting value of selectedIndex, which is compared on confirm so that preferences
     * and the result are written only when the user changed the choice.
     */
    private int selectedIndexTemp = 0;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        context = this;

        initUI();
        setData();
        setClickListener();
    }

    private void initUI() {
        tvTitle = findViewById(R.id.tv_language_title);
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_meaning_back),
                null,
                AppCompatResources.getDrawable(context, R.drawable.ic_check),
                null);
        tvSelected = findViewById(R.id.tv_language_selected);
        rvLanguage = findViewById(R.id.rv_language);
        rvLanguage.setLayoutManager(new LinearLayoutManager(context));
        rvLanguage.setHasFixedSize(true);
    }

    private void setData() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("TITLE");
            tvTitle.setText(title);
            selectedIndex = intent.getIntExtra("INDEX", 0);
            // The source list gets an extra "Auto" entry at the top, so shift the index by one
            if (title.contains("From") && selectedIndex >= 0)
                selectedIndex = selectedIndex + 1;
        }

        selectedIndexTemp = selectedIndex;

        listLanguages = Constants.getList();
        if (title.contains("From"))
            listLanguages.add(0, "Auto");

        // Example for a "From" screen: a stored -1 stays -1 and shows "Auto", while a stored 2
        // becomes 3 and shows the language at index 2 of Constants.getList.
        tvSelected.setText(selectedIndex == -1 ? listLanguages.get(0) : listLanguages.get(selectedIndex));

        adapter = new AdapterLanguageTranslator(context, listLanguages, selectedIndex);
        adapter.setOnItemCLickListener(this);
        rvLanguage.smoothScrollToPosition(selectedIndex != -1 ? selectedIndex : 0);
        rvLanguage.setAdapter(adapter);
    }

    private void setClickListener() {

        // Left drawable closes the screen, right drawable saves the selection and closes
        tvTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int[] location = new int[2];
                tvTitle.getLocationOnScreen(location);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A touch at or left of the total left padding, which includes the back
                    // drawable, closes the screen without saving.
                    if (event.getRawX() <= location[0] + tvTitle.getTotalPaddingLeft()) {
                        finish();
                        return true;
                    } else if (event.getRawX() >= (tvTitle.getRight() - tvTitle.getTotalPaddingRight())) {
                        // An unchanged choice closes without calling setResult, so the caller does
                        // not get RESULT_OK.
                        if (selectedIndexTemp != selectedIndex) {
                            if (title.contains("From")) {
                                // Undoes the "Auto" shift: list position 3 is saved as 2, and
                                // position 0 ("Auto") is saved as -1.
                                if (selectedIndex > 0)
                                    selectedIndex = selectedIndex - 1;
                                else
                                    selectedIndex = -1;
                                PreferenceHelper.getInstance().save(context, "indexSrcLang", selectedIndex);
                            } else
                                PreferenceHelper.getInstance().save(context, "indexTgtLang", selectedIndex);
                            setResult(RESULT_OK);
                        }
                        finish();
                        return true;
                    }
                }
                // Touches outside both drawables, and any event other than a down press, are not
                // consumed.
                return false;
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        try {
            // Only the pending choice and its label change here; saving waits for the confirm
            // drawable.
            selectedIndex = position;
            tvSelected.setText(listLanguages.get(position));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemLongClick(int position) {

    }
}
