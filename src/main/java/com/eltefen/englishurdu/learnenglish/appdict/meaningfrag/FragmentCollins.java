/*
 * Shows dictionary entry text for a word, with buttons that copy the text to the clipboard or
 * share it with the word as a heading. Text supplied through setRes before the view is created is
 * shown as is. The inner Content task can instead fetch a page with Jsoup, parse its heading and
 * "hom" entries into lines, and write the result into the same view under a progress dialog. Copy
 * and share both read whatever tvCollins currently displays, so they act on either source.
 */
package com.eltefen.englishurdu.learnenglish.appdict.meaningfrag;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.eltefen.englishurdu.learnenglish.R;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FragmentCollins extends Fragment {
    private TextView tvCollins;
    private AppCompatImageView imgCopy, imgShare;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Starts empty, so the view shows nothing if setRes is never called before onViewCreated.
     */
    private String res = "";
    private String word;

    public FragmentCollins() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

        Log.e("dfd", "FragmentCollins");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_collins, container, false);
        tvCollins = v.findViewById(R.id.tvCollins);
        imgCopy = v.findViewById(R.id.imgCopy);
        imgShare = v.findViewById(R.id.imgShare);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The text is applied here rather than in onCreateView; setRes must therefore be called
        // before the view is created to have any effect.
        tvCollins.setText(res);
        imgCopy.setOnClickListener(v -> {
            // Copying an empty view gives an "Empty" toast instead of placing an empty clip.
            if (!TextUtils.isEmpty(tvCollins.getText())) {
                ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Translated Text", tvCollins.getText().toString());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
            }
        });
        imgShare.setOnClickListener(v -> {
            // Sharing needs both displayed text and a word, because the word is uppercased into
            // the shared message's heading.
            if (!TextUtils.isEmpty(tvCollins.getText()) && !TextUtils.isEmpty(word)) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "English Urdu Dictionary");
                String shareStr = "Text shared from (English Urdu Dictionary)\n" + "\n" + word.toUpperCase() + "\n" + tvCollins.getText().toString() + "\n" + "\n" + "View more" + "\n" + "https://play.google.com/store/apps/details?id=com.eltefen.englishurdu.learnenglish" + "\n" + "\n";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareStr);
                startActivity(Intent.createChooser(sendIntent,"Sharing Option"));
            } else {
                Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The Boolean passed in selects one of two parsing rules for the "hom" entries. The first
     * execute argument is the URL to fetch.
     */
    private class Content extends AsyncTask<String, Void, ArrayList<String>> {
        private Boolean isEn;

        public Content(Boolean isEn) {
            this.isEn = isEn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created before the background work starts and is dismissed in
            // onPostExecute on both success and failure.
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Fetching Data");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            ArrayList<String> add = new ArrayList<>();
            try {
                Document doc = Jsoup.connect(strings[0]).get();
                // The "mini_h2" element supplies the headword and pronunciation line, which
                // becomes the first output line.
                Elements eWord = doc.body().getElementsByClass("mini_h2");
                if (eWord.text().contains("]")) {
                    // Keeps text up to and including the first ']', turns the brackets into
                    // slashes and drops the spaces, so "cat [kæt] noun" becomes "cat/kæt/".
                    add.add(eWord.text().substring(0, eWord.text().indexOf(']') + 1).replace("[", "/").replace("]", "/").replace(" ", ""));
                } else if (eWord.text().contains(")")) {
                    // Same treatment for round brackets when there are no square ones, so "cat
                    // (kæt) noun" becomes "cat/kæt/".
                    add.add(eWord.text().substring(0, eWord.text().indexOf(')') + 1).replace("(", "/").replace(")", "/").replace(" ", ""));
                } else {
                    // Without brackets, the whole spaceless text is wrapped in slashes, and the
                    // raw text is also added as a second line.
                    add.add("/" + eWord.text().replace(" ", "") + "/");
                    add.add(eWord.text());
                }
                Elements hom = doc.body().getElementsByClass("hom");
                // A page with no "hom" entries yields null, which onPostExecute shows as the
                // no-results hint.
                if (hom != null && !hom.isEmpty()) {
                    if (isEn) {
                        int ind = 0;
                        for (Element e : hom) {
                            String text = e.text().trim();
                            String mix = "";
                            // Numbered entries are parsed only when both "1." and "2." appear; a
                            // single "1." falls to the uppercase split below.
                            if (text.contains("1.") && text.contains("2.")) {
                                // Splits on any single digit followed by a dot. Piece 0 is the
                                // header, and the rest are the senses with their numbers removed.
                                String[] predata = text.split("[0-9](\\.)");
                                // Zero-width split before each uppercase letter. For "run Verb ",
                                // it gives ["run ", "Verb "], which becomes "RUN \nVerb  ".
                                String[] data = predata[0].split("(?=\\p{Lu})");
                                for (int j = 0; j < data.length; j++) {
                                    if (j == 0) {
                                        mix = data[j].toUpperCase() + "\n";
                                    } else {
                                        mix += data[j] + " ";
                                    }
                                }
                                add.add(mix);
                                for (int j = 1; j < predata.length; j++) {
                                    // Puts the sense number back without its dot: " to move fast "
                                    // becomes "1 to move fast ".
                                    add.add(j + predata[j]);
                                }
                            } else {
                                // Unnumbered entries become one line per capitalised chunk, with
                                // only the first chunk uppercased.
                                String[] data = text.split("(?=\\p{Lu})");
                                if (data.length > 1) {
                                    for (int j = 0; j < data.length; j++) {
                                        if (j == 0) {
                                            add.add(data[j].toUpperCase());
                                        } else {
                                            add.add(data[j]);
                                        }
                                    }
                                } else {
                                    add.add(data[0]);
                                }
                            }
                            ind++;
                        }
                    } else {
                        int index = 0;
                        for (Element e : hom) {
                            // This branch splits on digit-dot without first checking for "1." and
                            // "2.", so any single numbered marker triggers sense parsing.
                            String[] predata = e.text().trim().split("[0-9](\\.)");
                            if (predata.length > 1) {
                                String[] data = predata[0].split("(?=\\p{Lu})");
                                String s = "";
                                for (int j = 0; j < data.length; j++) {
                                    if (j == 0) {
                                        s = data[j].toUpperCase() + "\n";
                                    } else {
                                        s += data[j] + " ";
                                    }
                                }
                                add.add(s);
                                for (int j = 1; j < predata.length; j++) {
                                    add.add(j + predata[j]);
                                }
                            } else {
                                // The lookbehind stops a split before the very first character.
                                // Every chunk here is uppercased, unlike in the other branch.
                                String[] data = predata[0].split("(?<=.)(?=\\p{Lu})");
                                if (data.length > 1) {
                                    for (String d : data) {
                                        add.add(d.toUpperCase());
                                    }
                                } else {
                                    add.add(data[0]);
                                }
                            }
                            index++;
                        }
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                // Any network or parsing failure returns null, so the user sees the hint rather
                // than a crash.
                return null;
            }
            return add;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);
            progressDialog.dismiss();
            if (strings != null && !strings.isEmpty()) {
                String s="";
                for (String st : strings) {
                    // Strips the two bullet characters and separates the lines with a blank line.
                    s += st.replace("⧫", "").replace("▪", "") + "\n\n";
                }
                tvCollins.setText(s);
            } else {
                // Sets a hint rather than text; it is visible only while the view holds no text.
                tvCollins.setHint("No results Found");
            }
        }
    }

    public void setRes(String res) {
        this.res = res;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
