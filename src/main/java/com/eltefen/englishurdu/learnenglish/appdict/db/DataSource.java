/*
 * Declares the local dictionary work: copying bundled database files to the phone with a
 * completion callback, checking a file path, looking up words, meanings, cognates, synonyms,
 * antonyms and thesaurus entries, loading vocabulary and sentence headings and their data, and
 * keeping notes, bookmarks and recent words. FragmentLearn gets the implementation and runs a copy
 * before loading headings.
 */
package com.eltefen.englishurdu.learnenglish.appdict.db;

import android.content.Context;

import com.eltefen.englishurdu.learnenglish.appdict.model.ModelAntonym;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelSentences;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelSynonym;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelThesaurus;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelVocabulary;
import com.eltefen.englishurdu.learnenglish.appdict.model.NoteModel;
import com.eltefen.englishurdu.learnenglish.appdict.model.UrduDictionaryWord;

import java.util.ArrayList;
import java.util.List;

/**
 * The local data operations over the SQLite files that DictionaryLocalDataSource implements.
 */
public interface DataSource {

    /**
     * Told whether a copy of bundled databases to the phone finished.
     */
    interface OnCopiedCallback {
        /**
         * The only callback shown, in FragmentLearn, ignores this flag.
         */
        void isCopied(boolean isCopied);
    }

    void copyDataBaseToPhone(Context context, OnCopiedCallback callback);

    void copyVocabularyDBToPhone(Context context, OnCopiedCallback callback);

    void copySentenceDBToPhone(Context context, OnCopiedCallback callback);

    void copyBKTransDBToPhone(Context context, OnCopiedCallback callback);

    void copyNoteDBToPhone(Context context, OnCopiedCallback callback);

    boolean checkDataBase(String dbPath);

    List<Text> loadWords(Context context, String word);

    String getMeaning(Context context, String query);

    /**
     * Unlike getMeaning, the caller names the table, the word column and the database file.
     */
    String getCognate(Context context, String query, String TABLE_NAME, String DB_COLUMN_WORD, String dbFileName);

    List<ModelSynonym> getSynonym(Context context, String query);

    List<ModelAntonym> getAntonym(Context context, String query);

    List<ModelThesaurus> getThesaurus(Context context, String query);

    /**
     * FragmentLearn shows the first five of these plus a "See more" tile.
     */
    List<ModelVocabulary> loadVocabularyHeadings(Context context);

    /**
     * Keyed by an int id, while loadSentenceData takes a String id.
     */
    List<ModelVocabulary> loadVocabularyData(Context context, int id);

    /**
     * FragmentLearn shows this whole list, with no extra tile.
     */
    List<ModelSentences> loadSentenceHeadings(Context context);

    List<ModelSentences> loadSentenceData(Context context, String id);

    boolean checkBKDatabase(Context context);

    void saveNote(Context context, String word, String meaning);

    /**
     * The note reads and deletes take a database path, while saveNote takes a Context.
     */
    String getNote(String word, String dbPath);

    ArrayList<NoteModel> getNotes(String dbPath);

    void deleteNote(String dbPath, ArrayList<String> mWordList);

    int saveBookmarks(Context context, String db, UrduDictionaryWord bn);

    List<UrduDictionaryWord> getRecent(Context context, String db);

    int saveRecentWord(Context context, Text bn, String db);
}
