/*
 * Bookmarks a dictionary word off the main thread, then tells the user the outcome in a toast.
 * doInBackground runs the bookmark-database check and then saves into "bookmarks", and
 * onPostExecute maps the returned code to a message.
 */
package com.eltefen.englishurdu.learnenglish.appdict.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.model.UrduDictionaryWord;

//call this class to bookmark
public class TaskBookmark extends AsyncTask<Void, Void, Integer> {

    private Context context;
    private UrduDictionaryWord dictionaryWord;

    public TaskBookmark(Context context, UrduDictionaryWord dictionaryWord) {
        this.dictionaryWord = dictionaryWord;
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // The check runs before the save within the same background call.
        DictionaryLocalDataSource.getInstance(context).checkBKDatabase(context);
        return DictionaryLocalDataSource.getInstance(context).saveBookmarks(context, "bookmarks", dictionaryWord);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Code 0 means an error, 1 means the word was already bookmarked, and any other value
        // counts as a new bookmark.
        if (result == 0) {
            Toast.makeText(context, "Error occured", Toast.LENGTH_SHORT).show();
        } else if (result == 1) {
            Toast.makeText(context, "Already Bookmarked", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Bookmarked", Toast.LENGTH_SHORT).show();
        }
    }
}
