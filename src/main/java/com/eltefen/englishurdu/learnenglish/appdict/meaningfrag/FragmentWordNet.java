/*
 * Looks up the word passed to setWord on a web page and shows the parsed senses in a TextView,
 * with buttons to copy or share them. The page address is the url_wordnet string resource with the
 * word appended. onViewCreated starts the Content AsyncTask. Its background step fetches and
 * parses the HTML with Jsoup into heading and numbered-list strings, and onPostExecute styles them
 * on the main thread and writes them into tvWordNet. The fragment's Context and ProgressDialog
 * fields are shared with that inner task.
 */
package com.eltefen.englishurdu.learnenglish.appdict.meaningfrag;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.eltefen.englishurdu.learnenglish.R;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class  FragmentWordNet  extends Fragment {
    /**
     * Stays null until setWord runs; while it is null or empty, onViewCreated starts no lookup.
     */
    private String word;

    private TextView tvWordNet;
    private AppCompatImageView imgCopy;
    private AppCompatImageView imgShare;

    /**
     * Taken in onCreate and reused by the click listeners and the background task for resources,
     * toasts and the dialog.
     */
    private Context context;

    /**
     * Content.onPreExecute assigns this only when the fragment is visible, so it can still be null
     * when onPostExecute checks it.
     */
    private ProgressDialog progressDialog;

    /**
     * Must be called before onViewCreated; a word set afterwards is not looked up until the view
     * is created again.
     */
    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = FragmentWordNet.this.getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment itself adds the returned view to container.
        View view = inflater.inflate(R.layout.fragment_word_net, container,false);


        tvWordNet = view.findViewById(R.id.tvWordNet);
        imgCopy = view.findViewById(R.id.imgCopy);
        imgShare = view.findViewById(R.id.imgShare);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String wordNetLink = context.getResources().getString(R.string.url_wordnet);

        if (!TextUtils.isEmpty(word)) {
            // The word is appended to the base string unchanged, with no URL encoding.
            String queryText = wordNetLink + word;
            // Runs the fetch off the main thread; the results reach tvWordNet in onPostExecute.
            new Content().execute(queryText);
        }

        imgCopy.setOnClickListener(v -> {
            // This checks the shown text rather than the hint, so nothing is copied before results
            // arrive or when only the "No results Found" hint is visible.
            if (!TextUtils.isEmpty(tvWordNet.getText())) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Translated Text", tvWordNet.getText().toString());

                // getSystemService can return null; in that case nothing is copied and no toast
                // appears.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
            }
        });

        imgShare.setOnClickListener(v -> {
            // Both the word, used for the upper-cased title line, and the shown text must be
            // present.
            if (!TextUtils.isEmpty(tvWordNet.getText()) && !TextUtils.isEmpty(word)) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "English Urdu Dictionary");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Text shared from (English Urdu Dictionary)\n\n" + word.toUpperCase() + "\n" + tvWordNet.getText().toString() + "\n\nView more\n" + "https://play.google.com/store/apps/details?id=com.eltefen.englishurdu.learnenglish" + "\n\n");
                startActivity(Intent.createChooser(sendIntent, "Sharing Option"));
            } else {
                Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * onPreExecute prepares the dialog and the two lists on the main thread, doInBackground fills
     * the lists, and onPostExecute reads them back on the main thread; the String result is always
     * null and unused.
     */
    private class Content extends AsyncTask<String, Void, String> {
        /**
         * Filled in the background and read only after it ends; index i of headingList is paired
         * with index i of contentList.
         */
        private List<String> headingList;
        private List<String> contentList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A dialog is created only while the fragment is visible; otherwise progressDialog
            // keeps any earlier value.
            if (FragmentWordNet.this.isVisible()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("Fetching Data");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            headingList = new ArrayList<>();
            contentList = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... params) {
            // Any network or parsing failure is printed and swallowed, and the lists keep whatever
            // was added before it, possibly nothing.
            try {
                Document document = Jsoup.connect(params[0]).get();

                // The text of each <font> element in the body, in document order, becomes one
                // heading.
                for (Element element : document.body().getElementsByTag("font")) {
                    headingList.add(element.text());
                }

                // Each <ol> becomes one block with its children numbered from 1; an <ol> with
                // children x and y gives "1. x\n2. y\n".
                Elements lists = document.body().getElementsByTag("ol");
                for (Element request : lists) {
                    StringBuilder builder = new StringBuilder();
                    for (int count = 0; count < request.childrenSize(); count++) {
                        builder.append((count+1) + ". " + request.children().get(count).text()).append("\n");
                    }

                    contentList.add(builder.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // With no headings and no blocks, whether from no matches or a failed fetch, only the
            // hint is set and any existing text stays.
            if (contentList.size() == 0 && headingList.size() == 0) {
                tvWordNet.setHint("No results Found");
            } else {
                // Heading i is paired with block i; blocks beyond the last heading are not shown.
                for (int i = 0; i< contentList.size() && i < headingList.size(); i++){

                    // Heading "Noun" with block "1. run\n" gives the entry "Noun\n1. run\n\n\n".
                    StringBuilder builder = new StringBuilder(headingList.get(i) + "\n" + contentList.get(i) + "\n\n");

                    // Put each "Antonyms:" entry on its own line
                    String antonymsStr =   builder.toString();
                    // Each piece is prefixed with a newline and the marker, then the first prefix
                    // is dropped, so every "Antonyms:" starts a new line. For example, "a
                    // Antonyms: b" splits into "a " and " b", is rebuilt as "\nAntonyms:a
                    // \nAntonyms: b", and ends as "a \nAntonyms: b".
                    String[]  splitStr = antonymsStr.split("Antonyms:");
                    if(splitStr.length>0){
                        StringBuilder stringBuilder = new StringBuilder();
                        for(String splitStrB:splitStr){
                            stringBuilder.append("\nAntonyms:").append(splitStrB);
                        }
                        antonymsStr = stringBuilder.toString();

                        antonymsStr = antonymsStr.replaceFirst("\nAntonyms:","");

                        builder = new StringBuilder(antonymsStr);
                    }

                    String antonymsStrTwo =   builder.toString();
                    // The same step runs for the singular "Antonym:", which never matches inside
                    // "Antonyms:" because of the s before the colon.
                    String[]  splitStrTwo = antonymsStrTwo.split("Antonym:");
                    if(splitStrTwo.length>0){
                        StringBuilder stringBuilder = new StringBuilder();
                        for(String splitStrDub:splitStrTwo){
                            stringBuilder.append("\nAntonym:").append(splitStrDub);
                        }
                        antonymsStrTwo = stringBuilder.toString();

                        antonymsStrTwo = antonymsStrTwo.replaceFirst("\nAntonym:","");

                        builder = new StringBuilder(antonymsStrTwo);
                    }

                    Spannable spannable = new SpannableString(builder.toString());
                    // The heading style spans from index 0 to the first space in the whole entry.
                    // For "Noun\n1. run" that space follows "1.", so the styled text is
                    // "Noun\n1.".
                    spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)), 0, builder.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new RelativeSizeSpan(1.3f), 0, builder.indexOf(" "), 0);

                    // Colours each "Antonyms:" in turn, searching again from one past the last
                    // match; the length 8 covers the word without its colon.
                    int indexAntOne = builder.indexOf("Antonyms:");
                    while (indexAntOne >= 0) {
                        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)), indexAntOne, indexAntOne + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        indexAntOne = builder.indexOf("Antonyms:", indexAntOne + 1);
                    }

                    // The length 7 likewise covers "Antonym" without its colon.
                    int indexAntTwo = builder.indexOf("Antonym:");
                    while (indexAntTwo >= 0) {
                        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)), indexAntTwo, indexAntTwo + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        indexAntTwo = builder.indexOf("Antonym:", indexAntTwo + 1);
                    }

                    // The first entry replaces any earlier text and later entries append, so each
                    // run shows only its own results.
                    if (i!=0){
                        tvWordNet.append(spannable);
                    }else {
                        tvWordNet.setText(spannable);
                    }
                }

            }

            // The dialog is dismissed only if the fragment is still visible and a dialog was
            // created.
            if (FragmentWordNet.this.isVisible() && progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
