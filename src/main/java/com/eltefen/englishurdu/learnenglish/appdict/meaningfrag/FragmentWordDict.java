/*
 * Loads a web dictionary page for the word with Jsoup, turns the children of its "forEmbed"
 * element into text blocks, and renders them into one TextView. Content's onPreExecute shows a
 * progress dialog if the fragment is visible. Its doInBackground fills contentList and returns the
 * positions of the heading blocks. onPostExecute styles those positions and appends the rest as
 * plain text. The copy and share buttons act on whatever text the TextView holds, and both show
 * "Empty" when there is nothing to act on. setWord must be called before onViewCreated, or no
 * request is made.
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
import android.util.Log;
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

public class FragmentWordDict extends Fragment {

    private Context context;
    private String word;
    private AppCompatImageView imgCopy;
    private AppCompatImageView imgShare;

    private TextView tvGoogleDict;
    /**
     * Created only when the fragment is visible at onPreExecute, so it may stay null;
     * onPostExecute checks for that before dismissing.
     */
    private ProgressDialog progressDialog;

    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_dict, container, false);
        tvGoogleDict = view.findViewById(R.id.tvWordDict);
        imgCopy = view.findViewById(R.id.imgCopy);
        imgShare = view.findViewById(R.id.imgShare);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request URL is the base string from resources with the word appended directly after
        // it.
        String url = context.getResources().getString(R.string.url_worddict);
        if (!TextUtils.isEmpty(word)) {
            url += word;
            // With an empty word no task runs, so the text view stays empty and both buttons show
            // "Empty".
            new FragmentWordDict.Content().execute(url);
        }
        imgCopy.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(tvGoogleDict.getText())) {
                // If the clipboard service is null, nothing is copied and no message is shown.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Translated Text", tvGoogleDict.getText().toString());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
            }
        });
        imgShare.setOnClickListener(v -> {
            // Sharing needs both the shown text and the word, because the shared text opens with
            // the word in upper case.
            if (TextUtils.isEmpty(tvGoogleDict.getText()) || TextUtils.isEmpty(word)) {
                Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
            } else {
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("text/plain");
                share_intent.putExtra(Intent.EXTRA_SUBJECT, "English Urdu Dictionary");
                share_intent.putExtra(Intent.EXTRA_TEXT,
                        "Text shared from (English Urdu Dictionary)\n\n" + word.toUpperCase() + "\n"
                                + tvGoogleDict.getText().toString()
                                + "\n\nView more\n"
                                + "https://play.google.com/store/apps/details?id=com.eltefen.englishurdu.learnenglish"
                                + "\n\n");
                startActivity(Intent.createChooser(share_intent, "Sharing Option"));

            }
        });
    }

    /**
     * Its result holds the positions in contentList of the blocks to be styled as headings.
     */
    private class Content extends AsyncTask<String, Void, ArrayList<Integer>> {

        /**
         * Set in onPreExecute, filled on the background thread, and read in onPostExecute.
         */
        private List<String> contentList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isVisible()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("Fetching Data");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            contentList = new ArrayList<>();
        }

        @Override
        protected ArrayList<Integer> doInBackground(String... strings) {
            // Returned even if parsing throws, together with whatever contentList gathered before
            // the exception.
            ArrayList<Integer> indexContentList = new ArrayList<>();

            try {

                Document document = Jsoup.connect(strings[0]).get();

                Elements document_select;
                Element body = document.body();
                Element divForEmbed = body.getElementById("forEmbed");

                // If the page has no "forEmbed" element, nothing is added, and onPostExecute shows
                // the "No results Found" hint.
                if (divForEmbed != null && divForEmbed.children() != null) {

                    Elements children = divForEmbed.children();

                    String strHeading;

                    Element data;
                    // blocks after the "Web Definitions" heading are read as numbered lists
                    boolean isSpeechTypeAvailable = false;
                    for (int m = 0; m < children.size(); m++) {
                        // The child at position 1 is always skipped, whatever it contains.
                        if (m == 1) {
                            continue;
                        }
                        data = children.get(m);
                        // Children whose text is empty are ignored, and the "Web Definitions"
                        // check below is skipped for them.
                        if (!TextUtils.isEmpty(data.text())) {
                            if (!isSpeechTypeAvailable) {
                                if (data.className().equalsIgnoreCase("std")) {
                                    // Each item under the block's first grandchild becomes one
                                    // numbered entry, cut at its first "-". For example, the
                                    // second item "run - move fast" gives "2. run ". The text of
                                    // each of its direct children is then added on its own
                                    // indented line.
                                    for (int i = 0; i < data.child(0).child(0).childrenSize(); i++) {
                                        StringBuilder item = new StringBuilder((i + 1) + ". "
                                                + data.child(0).child(0).child(i).text().substring(0,
                                                (data.child(0).child(0).child(i).text().contains("-")) ?
                                                        data.child(0).child(0).child(i).text().indexOf("-")
                                                                : data.child(0).child(0).child(i).text().length()));

                                        if (data.child(0).child(0).child(i).childrenSize() > 0) {
                                            for (int j = 0; j < data.child(0).child(0).child(i).childrenSize(); j++) {
                                                item.append("\n\t ");

                                                item.append(data.child(0).child(0).child(i).child(j).text());
                                            }
                                        }
                                        contentList.add(item.toString());
                                    }
                                } else {
                                    // Any other non-empty block counts as a heading, and its
                                    // position is recorded for styling.
                                    strHeading = data.text();
                                    contentList.add(strHeading);
                                    indexContentList.add(contentList.size() - 1);
                                }
                            } else {
                                // Takes the first element in this block that is the first child of
                                // its parent, and writes each of that element's children on a
                                // numbered line.
                                document_select = data.getElementsByIndexEquals(0);
                                Element parent = document_select.get(0);
                                StringBuilder temp = new StringBuilder();
                                for (int i = 0; i < parent.childrenSize(); i++) {
                                    temp.append((i + 1)).append(". ").append(parent.children().get(i).text()).append("\n");
                                }
                                contentList.add(temp.toString());
                            }
                            // The check runs after the block is stored, so the block containing
                            // "Web Definitions" is itself handled by the earlier branches, and
                            // only later blocks take the numbered-list path.
                            if (data.text().toLowerCase().contains("Web Definitions".toLowerCase())) {
                                isSpeechTypeAvailable = true;
                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("JsoupDoc", "getMessage: " + e.getMessage());
            }

            return indexContentList;
        }

        @Override
        protected void onPostExecute(ArrayList<Integer> list) {

            super.onPostExecute(list);

            // An empty contentList covers a failed fetch, a missing "forEmbed" element, and a page
            // where every child was skipped.
            if (contentList.size() == 0) {
                tvGoogleDict.setHint("No results Found");
            } else {

                // remove(int) drops the element at position 1, not the value 1. The second
                // recorded heading, if any, is therefore rendered unstyled.
                if (list.size() > 1)
                    list.remove(1);

                // The first entry is cut before its first "/", so "cat /kat/ noun" becomes "cat ".
                if (contentList.get(0).contains("/")) {
                    String temp = contentList.remove(0);
                    temp = temp.substring(0, temp.indexOf("/"));
                    contentList.add(0, temp);
                }

                // Each entry is followed by a blank line before it is added to the text view.
                for (int i = 0; i < contentList.size(); i++) {
                    StringBuilder text = new StringBuilder(contentList.get(i));
                    text.append("\n\n");

                    // Heading entries are drawn in the primary color, in bold, at 1.3 times the
                    // normal text size.
                    if (list.contains(i)) {
                        Spannable spannable = new SpannableString(text.toString());
                        spannable.setSpan(new ForegroundColorSpan(
                                        context.getResources().getColor(R.color.colorPrimary)), 0, text.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new RelativeSizeSpan(1.3f), 0, text.length(), 0);

                        // setText is used only when entry 0 is a heading, which replaces any
                        // earlier text; every other entry is appended.
                        if (i == 0) {
                            tvGoogleDict.setText(spannable);
                        } else {
                            tvGoogleDict.append(spannable);
                        }
                    } else {
                        tvGoogleDict.append(text.toString());
                    }
                }
            }
            // Dismisses the dialog only while the fragment is still visible and a dialog was
            // created.
            if (isVisible() && progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
