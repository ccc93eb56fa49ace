/*
 * Saves a dictionary word to the recent-words store on a background thread by handing the word and
 * the target database name to the shared local data source; nothing is returned or reported back
 * to the caller.
 */
package com.eltefen.englishurdu.learnenglish.appdict.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.db.Text;

public class SaveRecentWord extends AsyncTask<Void, Void, Void> {

    private Context context;
    private Text dictionaryWord;
    private String DBName;

    public SaveRecentWord(Context context, Text dictionaryWord, String dbName) {
        this.dictionaryWord = dictionaryWord;
        this.context = context;
        this.DBName = dbName;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        DictionaryLocalDataSource.getInstance(context).saveRecentWord(context, dictionaryWord, DBName);
        return null;
    }
}
