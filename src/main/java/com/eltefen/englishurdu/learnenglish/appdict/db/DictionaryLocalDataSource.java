/*
 * Manages a set of SQLite files in the app's private files directory and reads and writes them for
 * the dictionary screens. Copy methods stream bundled raw resources into files such as
 * a_dictionary through z_dictionary, vocabulary, sentence, note, bookmarks and
 * bookmarks_translator. Check methods decide from file presence, and for some files a versioninfo
 * row, whether a copy is current. Each query method opens its database read-write through
 * openDataBase, runs one statement or a short series, and closes cursor and database before
 * returning, so no connection is held between calls. Failures are printed and turned into empty
 * results, status codes or a false callback rather than thrown to callers, and the synonym,
 * antonym, thesaurus and cognate lookups read files under the external files directory instead.
 */
package com.eltefen.englishurdu.learnenglish.appdict.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelAntonym;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelSentences;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelSynonym;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelThesaurus;
import com.eltefen.englishurdu.learnenglish.appdict.model.ModelVocabulary;
import com.eltefen.englishurdu.learnenglish.appdict.model.NoteModel;
import com.eltefen.englishurdu.learnenglish.appdict.model.UrduDictionaryWord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DictionaryLocalDataSource implements DataSource {

    private static final String TAG = DictionaryLocalDataSource.class.getSimpleName();
    /**
     * The single shared instance handed out by getInstance; it holds no other state, so every
     * method works only from its arguments.
     */
    private static DictionaryLocalDataSource INSTANCE;

    /**
     * The Context is not kept; each method receives its own Context or database path.
     */
    private DictionaryLocalDataSource(Context context) {
    }

    public static DictionaryLocalDataSource getInstance(Context context) {

        // Created lazily on the first call; later calls return the same object whatever Context
        // they pass.
        if (INSTANCE == null) {
            INSTANCE = new DictionaryLocalDataSource(context);
        }

        return INSTANCE;
    }

    /**
     * Open the specified database.
     */
    private SQLiteDatabase openDataBase(String dbPath) {
        // Opens without the create flag, so a path with no file makes the call throw; every caller
        // catches that and falls back to its empty default.
        return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Copies the bookmarks file and all 26 letter dictionaries, then reports to the callback on
     * the caller's thread: true when copyDataBases returns, false when it throws.
     */
    @Override
    public void copyDataBaseToPhone(Context context, OnCopiedCallback callback) {

        try {

            copyDataBases(context);
            callback.isCopied(true);
        } catch (Exception e) {
            e.printStackTrace();
            callback.isCopied(false);
        }
    }

    /**
     * Overwrites the private vocabulary file from the bundled resource and reports the outcome
     * through the callback; the existing file is replaced whether or not checkVocabularyDB found
     * it current.
     */
    @Override
    public void copyVocabularyDBToPhone(Context context, OnCopiedCallback callback) {
        try {

            copyVocabularyDB(context);
            callback.isCopied(true);
        } catch (Exception e) {
            e.printStackTrace();
            callback.isCopied(false);
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Same pattern as the vocabulary copy, for the sentence file that loadSentenceHeadings and
     * loadSentenceData read.
     */
    @Override
    public void copySentenceDBToPhone(Context context, OnCopiedCallback callback) {
        try {

            copySentenceDB(context);
            callback.isCopied(true);
        } catch (Exception e) {
            e.printStackTrace();
            callback.isCopied(false);
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * Writes a resource into the files directory under dbName. An IOException is printed and not
     * rethrown, so a caller's catch block never sees a failed write from this overload.
     */
    private void copyDataBase(Context context, InputStream bookmarks, String dbName) {
        String path = context.getFilesDir().getAbsolutePath() + "/";
        try {
            copyDataBase(bookmarks, path + dbName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Overwrites bookmarks_translator from the bundled resource, so whatever rows the old file
     * held are replaced by the bundled contents.
     */
    @Override
    public void copyBKTransDBToPhone(Context context, OnCopiedCallback callback) {
        try {

            copyBKTransDB(context);
            callback.isCopied(true);
        } catch (Exception e) {
            e.printStackTrace();
            callback.isCopied(false);
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Copies the note database through the Context overload of copyDataBase, which swallows
     * IOException, so the callback reports false only when opening the raw resource throws.
     */
    @Override
    public void copyNoteDBToPhone(Context context, OnCopiedCallback callback) {
        try {
            InputStream noteIs = context.getResources().openRawResource(R.raw.note);
            copyDataBase(context, noteIs, "note");
            callback.isCopied(true);
        } catch (Exception e) {
            e.printStackTrace();
            callback.isCopied(false);
        }
    }

    /**
     * Copy the bookmarks and the per-letter dictionary databases from the raw resources to the phone directory.
     */
    private void copyDataBases(Context context) throws IOException {

        InputStream bookmark = context.getResources().openRawResource(R.raw.bookmarks);
        String bookmarkOutputFileName = context.getFilesDir().getAbsolutePath() + "/";

        // Bookmarks are copied only when the file is absent, so rows already saved there survive a
        // re-copy, while every letter dictionary below is overwritten each time. checkBKDatabase
        // also creates the files directory when it is missing, before the first write.
        if (!checkBKDatabase(context)) {
            copyDataBase(context, bookmark, "bookmarks");
        }

        String dbName = "";
        InputStream pref_rawSource = null;

        // Walks the 26 lowercase letters. Each pass picks that letter's raw resource and a
        // one-letter name, e.g. 'c' gives R.raw.c_dictionary and, after the suffix, the file
        // c_dictionary that loadWords and getMeaning open for words starting with c.
        for (char chr = 'a'; chr <= 'z'; chr++) {
            switch (chr) {
                case 'a':
                    pref_rawSource = context.getResources().openRawResource(R.raw.a_dictionary);
                    dbName = "a";
                    break;
                case 'b':
                    pref_rawSource = context.getResources().openRawResource(R.raw.b_dictionary);
                    dbName = "b";
                    break;
                case 'c':
                    pref_rawSource = context.getResources().openRawResource(R.raw.c_dictionary);
                    dbName = "c";
                    break;
                case 'd':
                    pref_rawSource = context.getResources().openRawResource(R.raw.d_dictionary);
                    dbName = "d";
                    break;
                case 'e':
                    pref_rawSource = context.getResources().openRawResource(R.raw.e_dictionary);
                    dbName = "e";
                    break;
                case 'f':
                    pref_rawSource = context.getResources().openRawResource(R.raw.f_dictionary);
                    dbName = "f";
                    break;
                case 'g':
                    pref_rawSource = context.getResources().openRawResource(R.raw.g_dictionary);
                    dbName = "g";
                    break;
                case 'h':
                    pref_rawSource = context.getResources().openRawResource(R.raw.h_dictionary);
                    dbName = "h";
                    break;
                case 'i':
                    pref_rawSource = context.getResources().openRawResource(R.raw.i_dictionary);
                    dbName = "i";
                    break;
                case 'j':
                    pref_rawSource = context.getResources().openRawResource(R.raw.j_dictionary);
                    dbName = "j";
                    break;
                case 'k':
                    pref_rawSource = context.getResources().openRawResource(R.raw.k_dictionary);
                    dbName = "k";
                    break;
                case 'l':
                    pref_rawSource = context.getResources().openRawResource(R.raw.l_dictionary);
                    dbName = "l";
                    break;
                case 'm':
                    pref_rawSource = context.getResources().openRawResource(R.raw.m_dictionary);
                    dbName = "m";
                    break;
                case 'n':
                    pref_rawSource = context.getResources().openRawResource(R.raw.n_dictionary);
                    dbName = "n";
                    break;
                case 'o':
                    pref_rawSource = context.getResources().openRawResource(R.raw.o_dictionary);
                    dbName = "o";
                    break;
                case 'p':
                    pref_rawSource = context.getResources().openRawResource(R.raw.p_dictionary);
                    dbName = "p";
                    break;
                case 'q':
                    pref_rawSource = context.getResources().openRawResource(R.raw.q_dictionary);
                    dbName = "q";
                    break;
                case 'r':
                    pref_rawSource = context.getResources().openRawResource(R.raw.r_dictionary);
                    dbName = "r";
                    break;
                case 's':
                    pref_rawSource = context.getResources().openRawResource(R.raw.s_dictionary);
                    dbName = "s";
                    break;
                case 't':
                    pref_rawSource = context.getResources().openRawResource(R.raw.t_dictionary);
                    dbName = "t";
                    break;
                case 'u':
                    pref_rawSource = context.getResources().openRawResource(R.raw.u_dictionary);
                    dbName = "u";
                    break;
                case 'v':
                    pref_rawSource = context.getResources().openRawResource(R.raw.v_dictionary);
                    dbName = "v";
                    break;
                case 'w':
                    pref_rawSource = context.getResources().openRawResource(R.raw.w_dictionary);
                    dbName = "w";
                    break;
                case 'x':
                    pref_rawSource = context.getResources().openRawResource(R.raw.x_dictionary);
                    dbName = "x";
                    break;
                case 'y':
                    pref_rawSource = context.getResources().openRawResource(R.raw.y_dictionary);
                    dbName = "y";
                    break;
                case 'z':
                    pref_rawSource = context.getResources().openRawResource(R.raw.z_dictionary);
                    dbName = "z";
                    break;
            }

            // dbName is reassigned in every case before this line, so the suffix is appended
            // exactly once per letter.
            dbName += "_dictionary";

            String DB_NAME = bookmarkOutputFileName + dbName;

            // copyDataBase closes each letter's stream after copying. An IOException here escapes
            // the loop, leaves later letters uncopied, and copyDataBaseToPhone reports false.
            copyDataBase(pref_rawSource, DB_NAME);
        }
    }

    private void copyVocabularyDB(Context context) throws IOException {

        InputStream vocabulary = context.getResources().openRawResource(R.raw.vocabulary);
        String vocabularyOutputFileName = context.getFilesDir().getAbsolutePath() + "/";

        // The target file name is fixed; loadVocabularyHeadings, loadVocabularyData and
        // checkVocabularyDB all build the same path.
        copyDataBase(vocabulary, vocabularyOutputFileName + "vocabulary");
    }

    private void copyBKTransDB(Context context) throws IOException {

        InputStream db = context.getResources().openRawResource(R.raw.bookmarks_translator);
        String ouputFileName = context.getFilesDir().getAbsolutePath() + "/";

        copyDataBase(db, ouputFileName + "bookmarks_translator");
    }

    /**
     * Copy a database from InputStream to the phone directory.
     */
    private void copyDataBase(InputStream inputStream, String outputDataBaseName) throws IOException {

        // FileOutputStream truncates an existing file, so each copy replaces the old database
        // rather than appending to it.
        OutputStream os = new FileOutputStream(outputDataBaseName);
        byte[] buffer = new byte[1024];
        int lengthRead;

        // Reads in 1 KB chunks until read returns -1 at end of stream; a 2,500-byte resource is
        // written as 1024, 1024 and 452 bytes.
        while ((lengthRead = inputStream.read(buffer)) > 0) {
            os.write(buffer, 0, lengthRead);
        }

        // The input stream is closed here, so callers must not reuse it after this call.
        inputStream.close();

        os.flush();
        os.close();
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists with the expected version, false otherwise.
     */
    public boolean checkVocabularyDB(Context context) {

        String dbPath = context.getFilesDir().getAbsolutePath() + "/vocabulary";
        boolean isExist = false;
        try {
            isExist = new File(dbPath).exists();
            // A present file is kept only when its versioninfo row reads exactly "1.0.0" after
            // trimming; any other value returns false. Because checkVocabularyDBVersionInfo falls
            // back to "1.0.0" when the table cannot be read, such a file still counts as current.
            if (isExist) {
                //Previous version database should not be in use
                String curVersion = checkVocabularyDBVersionInfo(context);
                if (!curVersion.equals("1.0.0"))
                    return false;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Copy the sentence database from the raw resources to the phone directory.
     */
    private void copySentenceDB(Context context) throws IOException {

        InputStream vocabulary = context.getResources().openRawResource(R.raw.sentence);
        String output = context.getFilesDir().getAbsolutePath() + "/";

        copyDataBase(vocabulary, output + "sentence");
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists with the expected version, false otherwise.
     */
    public boolean checkSentenceDB(Context context) {

        String dbPath = context.getFilesDir().getAbsolutePath() + "/sentence";
        boolean isExist = false;
        try {
            isExist = new File(dbPath).exists();
            // Same rule as checkVocabularyDB: an unreadable versioninfo yields the "1.0.0"
            // fallback and counts as current, while a stored "1.0.1" or "2.0" returns false.
            if (isExist) {
                //Previous version database should not be in use
                String curVersion = checkSentenceDBVersionInfo(context);
                if (!curVersion.equals("1.0.0"))
                    return false;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Tests only that a file exists at dbPath, with no version check, so an empty file or one from
     * an older bundle still returns true.
     */
    @Override
    public boolean checkDataBase(String dbPath) {

        boolean isExist = false;
        try {
            isExist = new File(dbPath).exists();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Checks if a database exists for the Bookmarks in translator
     */
    public boolean checkBKTranslatorDataBase(Context context) {

        String dbPath = context.getFilesDir().getAbsolutePath() + "/bookmarks_translator";
        boolean isExist = false;
        try {
            isExist = new File(dbPath).exists();
            // Here the fallback of checkBKTranslatorDBVersionInfo is "1.0", so a file whose
            // versioninfo table is missing, empty or unreadable returns false, unlike the
            // vocabulary and sentence checks.
            if (isExist) {
                //Previous version database should not be in use
                String curVersion = checkBKTranslatorDBVersionInfo(context);
                if (!curVersion.equals("1.0.0"))
                    return false;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Reads the version column of the first versioninfo row and trims it; any failure while
     * opening or querying leaves the starting value, which here is "1.0".
     */
    private String checkBKTranslatorDBVersionInfo(Context context) {
        String version = "1.0";

        String dbPath = context.getFilesDir().getAbsolutePath() + "/bookmarks_translator";
        SQLiteDatabase checkDB = null;
        try {
            checkDB = openDataBase(dbPath);
            Cursor c = checkDB.rawQuery("SELECT * FROM versioninfo", null);

            if (c.moveToFirst()) {
                version = c.getString(c.getColumnIndexOrThrow("version"));
                version = version.trim();
            }
            if (!c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null && checkDB.isOpen())
                checkDB.close();
        }

        return version;
    }

    /**
     * Same read as the translator version, with "1.0.0" returned when the file cannot be opened or
     * versioninfo has no rows.
     */
    private String checkVocabularyDBVersionInfo(Context context) {
        String version = "1.0.0";

        String dbPath = context.getFilesDir().getAbsolutePath() + "/vocabulary";
        SQLiteDatabase checkDB = null;
        try {
            checkDB = openDataBase(dbPath);
            Cursor c = checkDB.rawQuery("SELECT * FROM versioninfo", null);

            if (c.moveToFirst()) {
                version = c.getString(c.getColumnIndexOrThrow("version"));
                version = version.trim();
            }
            if (!c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null && checkDB.isOpen())
                checkDB.close();
        }

        return version;
    }

    /**
     * Same read again for the sentence file, also falling back to "1.0.0".
     */
    private String checkSentenceDBVersionInfo(Context context) {
        String version = "1.0.0";

        String dbPath = context.getFilesDir().getAbsolutePath() + "/sentence";
        SQLiteDatabase checkDB = null;
        try {
            checkDB = openDataBase(dbPath);
            Cursor c = checkDB.rawQuery("SELECT * FROM versioninfo", null);

            if (c.moveToFirst()) {
                version = c.getString(c.getColumnIndexOrThrow("version"));
                version = version.trim();
            }
            if (!c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null && checkDB.isOpen())
                checkDB.close();
        }

        return version;
    }

    /**
     * Prefix search in the letter file chosen by the first character: "App" lowercases to 'a',
     * opens a_dictionary and queries table a_Group with word LIKE 'App%' ordered by word. SQLite
     * LIKE ignores ASCII case by default, so "apple" and "Application" both match.
     */
    @Override
    public List<Text> loadWords(Context context, String word) {

        List<Text> mWordList = new ArrayList<>();
        // An empty word returns the empty list before charAt(0) would throw.
        if (word.length() < 1)
            return mWordList;

        char startingChr = word.toLowerCase().charAt(0);
        // Words starting with a digit, a space or a non-Latin letter have no letter file, so they
        // also return the empty list.
        if (!(startingChr >= 'a' && startingChr <= 'z'))
            return mWordList;

        SQLiteDatabase checkDB = null;
        String dbPath = context.getFilesDir().getAbsolutePath() + File.separator + startingChr + "_dictionary";
        Log.d(TAG, "character " + startingChr + dbPath);

        try {
            checkDB = openDataBase(dbPath);
            String TABLE_NAME = startingChr + "_Group";
            String[] columns = new String[]{"word", "meaning"};
            String selection = "word" + " LIKE ?";
            String[] selectionArgs = new String[]{word + "%"};
            String groupBy = null;
            String having = null;
            String order_by = "word";
            Cursor c = checkDB.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, order_by);

            // Each row becomes a Text holding the stored word and its meaning, kept in the order
            // given by ORDER BY word.
            if (c != null && c.moveToFirst()) {
                do {

                    Text bnList = new Text();
                    String searchedTxt = c.getString(c.getColumnIndexOrThrow("word"));
                    String txtMeaning = c.getString(c.getColumnIndexOrThrow("meaning"));

                    bnList.setSearchedText(searchedTxt);
                    bnList.setMeaning(txtMeaning);
                    mWordList.add(bnList);

                } while (c.moveToNext());
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null && checkDB.isOpen())
                checkDB.close();
        }

        return mWordList;
    }

    /**
     * Exact lookup: the query is lowercased and trimmed before matching, e.g. "Apple " looks up
     * "apple" in a_Group of a_dictionary. The first-character test uses the untrimmed string, so "
     * apple" fails it and returns null.
     */
    @Override
    public String getMeaning(Context context, String query) {

        if (query.length() < 1)
            return null;

        char starting_chr = query.toLowerCase().charAt(0);
        if (!(starting_chr >= 'a' && starting_chr <= 'z'))
            return null;

        SQLiteDatabase checkDB = null;
        String dbPath = context.getFilesDir().getAbsolutePath() + File.separator + starting_chr + "_dictionary";
        Log.d(TAG, "character " + starting_chr + dbPath);

        String meaning = null;
        try {
            checkDB = openDataBase(dbPath);
            String TABLE_NAME = starting_chr + "_Group";
            String query_string = "select " + "meaning" + " from " + TABLE_NAME + " where " + "word" + " = ?";
            Cursor c = checkDB.rawQuery(query_string, new String[]{query.toLowerCase().trim()});

            if (c != null && c.moveToFirst()) {
                // The loop overwrites meaning on every row, so with duplicate rows the last one
                // returned wins; no matching row leaves null.
                do {
                    meaning = c.getString(c.getColumnIndexOrThrow("meaning"));
                } while (c.moveToNext());
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null && checkDB.isOpen()) {
                checkDB.close();
            }
        }
        return meaning;
    }

    /**
     * Builds a comma-separated list of other words that begin with query, read from dbFileName
     * under the external files directory. The table and column names come from the caller and are
     * placed directly into the SQL text.
     */
    @Override
    public String getCognate(Context context, String query, String TABLE_NAME, String DB_COLUMN_WORD, String dbFileName) {

        SQLiteDatabase checkDB = null;
        File f = new File(context.getExternalFilesDir(null), dbFileName);
        String dbPath = f.getAbsolutePath();
        Log.d("sns", "Path : " + dbPath);
        String cognate = "";
        try {
            checkDB = openDataBase(dbPath);
            String[] columns = new String[]{DB_COLUMN_WORD};
            // The three conditions keep words starting with the query but drop the query itself
            // and phrases that start with it and a space: for "run", "runner" stays while "run"
            // and "run away" are dropped.
            String selection = DB_COLUMN_WORD + " like ?" + " AND " + DB_COLUMN_WORD + " != ?" + " AND " + DB_COLUMN_WORD + " NOT like ?";
            String[] selectionArgs = new String[]{query + "%", query, query + " %"};
            String groupBy = null;
            String having = null;
            String order_by = null;
            Cursor c = checkDB.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, order_by);

            if (c != null && c.moveToFirst()) {
                do {
                    String txtCognate = c.getString(c.getColumnIndexOrThrow(DB_COLUMN_WORD));

                    // Entries containing "[" are skipped; continue inside a do-while still
                    // evaluates moveToNext, so the walk goes on to the next row.
                    if (txtCognate.contains("["))
                        continue;

                    // Every kept word is prefixed with a comma and four spaces, including the
                    // first.
                    cognate += ",    " + c.getString(c.getColumnIndexOrThrow(DB_COLUMN_WORD));

                } while (c.moveToNext());
            }
            // Removing the first separator gives e.g. "runner,    running"; with no kept rows the
            // result stays the empty string, never null.
            cognate = cognate.replaceFirst(",    ", "");

            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null && checkDB.isOpen()) {
                checkDB.close();
            }
        }

        return cognate;
    }

    /**
     * Reads .offline_models/synonyms under the external files directory; when that file is not
     * present, opening throws and the empty list is returned.
     */
    @Override
    public List<ModelSynonym> getSynonym(Context context, String query) {

        List<ModelSynonym> mSynonymList = new ArrayList<>();
        SQLiteDatabase synonymDB = null;
        File f = new File(context.getExternalFilesDir(null), ".offline_models/synonyms");
        String dbPath = f.getAbsolutePath();

        try {
            synonymDB = openDataBase(dbPath);
            String SYNONYM_TABLE = "synonyms";
            String SYNONYM_WORD = "word";
            String SYNONYM_TYPE = "type";
            String SYNONYM_VALUE = "synonym";
            String[] columns = new String[]{SYNONYM_WORD, SYNONYM_TYPE, SYNONYM_VALUE};
            // Matches the query exactly or with one trailing space, so a row stored as "happy " is
            // found for "happy".
            String selection = SYNONYM_WORD + " = ? OR " + SYNONYM_WORD + " = ?";
            String[] selectionArgs = new String[]{query, query + " "};
            String groupBy = null;
            String having = null;
            String order_by = null;
            Cursor c_synonym = synonymDB.query(SYNONYM_TABLE, columns, selection, selectionArgs, groupBy, having, order_by);
            if (c_synonym != null && c_synonym.moveToFirst()) {
                do {
                    // The regex matches a literal backslash followed by n, turning stored
                    // two-character escapes into real line breaks in the synonym text.
                    ModelSynonym mSynon = new ModelSynonym(c_synonym.getString(c_synonym.getColumnIndexOrThrow(SYNONYM_WORD)),
                            c_synonym.getString(c_synonym.getColumnIndexOrThrow(SYNONYM_TYPE)),
                            c_synonym.getString(c_synonym.getColumnIndexOrThrow(SYNONYM_VALUE)).replaceAll("\\\\n", "\n"));

                    mSynonymList.add(mSynon);
                } while (c_synonym.moveToNext());
            }
            if (c_synonym != null && !c_synonym.isClosed()) {
                c_synonym.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (synonymDB != null && synonymDB.isOpen()) {
                synonymDB.close();
            }
        }
        return mSynonymList;
    }

    /**
     * Reads antonym pairs from .offline_models/antonyms under the external files directory,
     * keeping each matched entry together with its antonym.
     */
    @Override
    public List<ModelAntonym> getAntonym(Context context, String query) {

        List<ModelAntonym> mAntonymList = new ArrayList<>();
        SQLiteDatabase synonymDB = null;
        File f = new File(context.getExternalFilesDir(null), ".offline_models/antonyms");
        String dbPath = f.getAbsolutePath();

        try {
            synonymDB = openDataBase(dbPath);
            String ANTONYMS_TABLE = "antonyms";
            String ANTONYMS_WORD = "word";
            String ANTONYMS_VALUE = "antonym";

            // Matches the word itself or any entry that starts with the word and a space: "cold"
            // finds "cold" and "cold blooded" but not "colder".
            String query_string = "select " + ANTONYMS_WORD + ", " + ANTONYMS_VALUE + " from " + ANTONYMS_TABLE + " where " + ANTONYMS_WORD + " like ? OR " + ANTONYMS_WORD + " = ?";
            Cursor c_antonyms = synonymDB.rawQuery(query_string, new String[]{query + " %", query});

            if (c_antonyms != null && c_antonyms.moveToFirst()) {
                do {
                    ModelAntonym mAnton = new ModelAntonym(c_antonyms.getString(c_antonyms.getColumnIndexOrThrow(ANTONYMS_WORD)),
                            c_antonyms.getString(c_antonyms.getColumnIndexOrThrow(ANTONYMS_VALUE)));

                    mAntonymList.add(mAnton);
                } while (c_antonyms.moveToNext());
            }
            if (c_antonyms != null && !c_antonyms.isClosed()) {
                c_antonyms.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (synonymDB != null && synonymDB.isOpen()) {
                synonymDB.close();
            }
        }
        return mAntonymList;
    }

    /**
     * Uses the same word-or-phrase match as getAntonym on .offline_models/thesaurus, but returns
     * only definition and example, so a result does not say which matched entry it came from.
     */
    @Override
    public List<ModelThesaurus> getThesaurus(Context context, String query) {

        List<ModelThesaurus> mThesaurusList = new ArrayList<>();
        SQLiteDatabase synonymDB = null;
        File f = new File(context.getExternalFilesDir(null), ".offline_models/thesaurus");
        String dbPath = f.getAbsolutePath();

        try {
            synonymDB = openDataBase(dbPath);
            String THESAURUS_TABLE = "thesaurus";
            String THESAURUS_WORD = "word";
            String THESAURUS_DEFINITION = "definition";
            String THESAURUS_EXAMPLE = "example";

            String query_string = "select " + THESAURUS_DEFINITION + ", " + THESAURUS_EXAMPLE + " from " + THESAURUS_TABLE + " where " +
                    THESAURUS_WORD + " like ? OR " + THESAURUS_WORD + " = ?";

            Cursor c_thesaurus = synonymDB.rawQuery(query_string, new String[]{query + " %", query});

            if (c_thesaurus != null && c_thesaurus.moveToFirst()) {
                do {
                    ModelThesaurus mThesakurus = new ModelThesaurus(c_thesaurus.getString(c_thesaurus.getColumnIndexOrThrow(THESAURUS_DEFINITION)),
                            c_thesaurus.getString(c_thesaurus.getColumnIndexOrThrow(THESAURUS_EXAMPLE)));

                    mThesaurusList.add(mThesakurus);
                } while (c_thesaurus.moveToNext());
            }
            if (c_thesaurus != null && !c_thesaurus.isClosed()) {
                c_thesaurus.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (synonymDB != null && synonymDB.isOpen()) {
                synonymDB.close();
            }
        }
        return mThesaurusList;
    }

    /**
     * Returns every row of vocabulary_heading in stored order; each data_type becomes the
     * heading's id, the value loadVocabularyData takes to fetch that heading's entries.
     */
    @Override
    public List<ModelVocabulary> loadVocabularyHeadings(Context context) {

        List<ModelVocabulary> mHeadingList = new ArrayList<>();
        String dbPath = context.getFilesDir().getAbsolutePath() + File.separator + "vocabulary";
        Log.d(TAG, "vocabulary = " + dbPath);

        SQLiteDatabase checkDB = null;
        try {
            checkDB = openDataBase(dbPath);

            String query = "select word, meaning, data_type from vocabulary_heading";
            Cursor c = checkDB.rawQuery(query, null);

            if (c != null && c.moveToFirst()) {
                do {
                    ModelVocabulary mHeading = new ModelVocabulary();
                    mHeading.setTitleEng(c.getString(c.getColumnIndexOrThrow("word")));
                    mHeading.setTitleUr(c.getString(c.getColumnIndexOrThrow("meaning")));
                    mHeading.setId(c.getInt(c.getColumnIndexOrThrow("data_type")));
                    mHeadingList.add(mHeading);
                } while (c.moveToNext());
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null && checkDB.isOpen()) {
                checkDB.close();
            }
        }

        return mHeadingList;
    }

    @Override
    public List<ModelVocabulary> loadVocabularyData(Context context, int id) {
        List<ModelVocabulary> mDataList = new ArrayList<>();
        String dbPath = context.getFilesDir().getAbsolutePath() + File.separator + "vocabulary";
        Log.d(TAG, "vocabulary = " + dbPath);

        SQLiteDatabase checkDB = null;
        try {
            checkDB = openDataBase(dbPath);

            // id is an int, so it needs no quoting: id 3 yields "data_type =3;". An id with no
            // rows gives an empty list.
            String query = "select word, meaning, data_type from vocabulary_data where data_type =" + id + ";";
            Cursor c = checkDB.rawQuery(query, null);

            if (c != null && c.moveToFirst()) {
                do {
                    ModelVocabulary mData = new ModelVocabulary();
                    mData.setTitleEng(c.getString(c.getColumnIndexOrThrow("word")));
                    mData.setTitleUr(c.getString(c.getColumnIndexOrThrow("meaning")));
                    mData.setId(c.getInt(c.getColumnIndexOrThrow("data_type")));
                    mDataList.add(mData);
                } while (c.moveToNext());
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null && checkDB.isOpen()) {
                checkDB.close();
            }
        }

        return mDataList;
    }


    /**
     * Same shape as loadVocabularyHeadings over sentence_heading; the id values feed
     * loadSentenceData.
     */
    @Override
    public List<ModelSentences> loadSentenceHeadings(Context context) {

        List<ModelSentences> mHeadingList = new ArrayList<>();
        String dbPath = context.getFilesDir().getAbsolutePath() + File.separator + "sentence";
        Log.d(TAG, "sentence = " + dbPath);

        SQLiteDatabase checkDB = null;
        try {
            checkDB = openDataBase(dbPath);

            String query = "select word, meaning, data_type from sentence_heading";
            Cursor c = checkDB.rawQuery(query, null);

            if (c != null && c.moveToFirst()) {
                do {
                    ModelSentences mHeading = new ModelSentences();
                    mHeading.setTitleEn(c.getString(c.getColumnIndexOrThrow("word")));
                    mHeading.setTitleUr(c.getString(c.getColumnIndexOrThrow("meaning")));
                    mHeading.setId(c.getInt(c.getColumnIndexOrThrow("data_type")));
                    mHeadingList.add(mHeading);
                } while (c.moveToNext());
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null && checkDB.isOpen()) {
                checkDB.close();
            }
        }

        return mHeadingList;
    }

    @Override
    public List<ModelSentences> loadSentenceData(Context context, String id) {
        List<ModelSentences> mSentenceList = new ArrayList<>();
        String dbPath = context.getFilesDir().getAbsolutePath() + "/sentence";

        SQLiteDatabase checkDB = null;
        try {
            checkDB = openDataBase(dbPath);
            // The id arrives as a String and is parsed first; a non-numeric id throws
            // NumberFormatException, which the catch below turns into an empty list. The returned
            // models carry no id.
            String query = "select word, meaning from sentence_data where data_type = " + Integer.parseInt(id);
            Cursor c = checkDB.rawQuery(query, null);

            if (c != null && c.moveToFirst()) {
                do {
                    ModelSentences mSentence = new ModelSentences();
                    String word = c.getString(c.getColumnIndexOrThrow("word"));
                    String urduWord = c.getString(c.getColumnIndexOrThrow("meaning"));
                    mSentence.setTitleEn(word);
                    mSentence.setTitleUr(urduWord);
                    mSentenceList.add(mSentence);
                } while (c.moveToNext());
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null && checkDB.isOpen()) {
                checkDB.close();
            }
        }

        return mSentenceList;
    }

    /**
     * Returns true when the bookmarks file exists. Otherwise it creates the missing parent
     * directory as a side effect and returns false, so a following copy can open its output file.
     */
    @Override
    public boolean checkBKDatabase(Context context) {
        String dbPath = context.getFilesDir().getAbsolutePath() + "/bookmarks";
        File file = new File(dbPath);
        if (file.exists()) {
            return true;
        }
        //Make sure the path directory exists.
        File path = file.getParentFile();
        if (path != null && !path.exists()) {
            // Make it, if it doesn't exit
            path.mkdirs();
        }
        return false;
    }

    @Override
    public void saveNote(Context context, String word, String meaning) {
        String NOTES_DB_NAME = "note";
        String dbPath = context.getFilesDir().getAbsolutePath() + "/" + NOTES_DB_NAME;
        SQLiteDatabase checkDB = null;

        try {
            checkDB = openDataBase(dbPath);
            ContentValues values = new ContentValues();
            values.put("word", word);
            values.put("meaning", meaning);
            // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint of the note table
            // replaces the old row instead of failing the insert.
            checkDB.insertWithOnConflict("note", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null && checkDB.isOpen()) {
                checkDB.close();
            }
        }
    }

    /**
     * Returns the meaning of the first row whose word equals the given one, or null when none
     * matches or the file cannot be opened.
     */
    @Override
    public String getNote(String word, String dbPath) {
        SQLiteDatabase checkDB = null;
        String meaning = null;
        try {
            checkDB = openDataBase(dbPath);
            String query_string = "select meaning from note where word = ?";
            Cursor c = checkDB.rawQuery(query_string, new String[]{word});

            if (c != null && c.moveToFirst()) {
                try {
                    // A failure reading the column is logged here so that the cursor is still
                    // closed below.
                    meaning = c.getString(c.getColumnIndexOrThrow("meaning"));
                } catch (Exception e) {
                    Log.e("getNote", "getNote " + e.toString());
                    e.printStackTrace();
                }
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null && checkDB.isOpen()) {
                checkDB.close();
            }
        }
        return meaning;
    }

    /**
     * Reads every note row in stored order; the file at dbPath must already exist, since
     * openDataBase does not create it.
     */
    @Override
    public ArrayList<NoteModel> getNotes(String dbPath) {
        SQLiteDatabase checkDB = null;
        ArrayList<NoteModel> mNoteList = new ArrayList<>();
        try {
            checkDB = openDataBase(dbPath);
            String query_string = "select * from note";
            Cursor c = checkDB.rawQuery(query_string, null);
            if (c != null && c.moveToFirst()) {
                do {
                    NoteModel mNote = new NoteModel(c.getString(c.getColumnIndexOrThrow("word")),
                            c.getString(c.getColumnIndexOrThrow("meaning")));
                    mNoteList.add(mNote);
                } while (c.moveToNext());
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null && checkDB.isOpen()) {
                checkDB.close();
            }
        }
        return mNoteList;
    }

    /**
     * Issues one delete per word on a single open connection. Words with no row are ignored, and
     * an exception stops the loop while deletions already made stay in place.
     */
    @Override
    public void deleteNote(String dbPath, ArrayList<String> mWordList) {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = openDataBase(dbPath);
            for (int i = 0; i < mWordList.size(); i++) {
                checkDB.delete("note", "word = ?", new String[]{mWordList.get(i)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null && checkDB.isOpen()) {
                checkDB.close();
            }
        }
    }

    /**
     * Deletes the given words from the recent table of the database at dbPath.
     */
    public void deleteRecent(String dbPath, ArrayList<String> mWordList) {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = openDataBase(dbPath);
            // Same per-word loop as deleteNote, against the recent table.
            for (int i = 0; i < mWordList.size(); i++) {
                checkDB.delete("recent", "word = ?", new String[]{mWordList.get(i)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null && checkDB.isOpen()) {
                checkDB.close();
            }
        }
    }

    /**
     * Returns 0 on failure, 1 when the word is already bookmarked and 2 after a successful insert.
     * The table name equals the file name, e.g. table bookmarks inside file bookmarks.
     */
    @Override
    public int saveBookmarks(Context context, String db, UrduDictionaryWord bn) {

        SQLiteDatabase checkDB = null;
        int state = 0;

        String path = context.getFilesDir().getAbsolutePath() + "/" + db;
        try {
            checkDB = openDataBase(path);
            // Single quotes are removed because the values are placed between quotes in the SQL
            // below; "don't" is stored and matched as "dont".
            String word = bn.getWord().replaceAll("'", "").trim();
            String meaning = bn.getMeaning().replaceAll("'", "").trim();
            boolean isTranslator = db.equals("bookmarks_translator");
            Cursor cursor;

            // Translator bookmarks count as duplicates only when both word and meaning match, so
            // one source text can be saved with several translations; the other table matches on
            // word alone, through LIKE, which ignores ASCII case.
            if (isTranslator)
                cursor = checkDB.rawQuery("SELECT * FROM " + db + " WHERE word = '" + word + "' AND meaning = '" + meaning + "';", null);
            else
                cursor = checkDB.rawQuery("SELECT * FROM " + db + " WHERE word LIKE '" + word + "';", null);

            if (cursor.moveToFirst()) {  //Text already exits in Bookmark table
                state = 1;  //already exits
            } else {
                // When the table already holds 100 or more rows, the first row of this unordered
                // query is removed before the insert, keeping the table at about that size.
                cursor = checkDB.rawQuery("SELECT  * FROM " + db, null);
                if (cursor.getCount() >= 100) {

                    deleteRecentBK(checkDB, cursor, db);
                }
                ContentValues values = new ContentValues();
                values.put("word", word);
                values.put("meaning", meaning);
                // Only the translator table gets src and tgt, taken from the bookmark's getSrc and
                // getTgt.
                if (db.equals("bookmarks_translator")) {
                    values.put("src", bn.getSrc());
                    values.put("tgt", bn.getTgt());
                }

                long status = checkDB.insert(db, null, values);
                // insert returns -1 when the row cannot be written, which leaves state at 0.
                if (status != -1)
                    state = 2;
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null && checkDB.isOpen()) {
                checkDB.close();
            }
        }

        return state;
    }

    /**
     * Reads the recent table of the given file, newest first by id DESC; the translator file also
     * supplies src and tgt. A missing file yields an empty list.
     */
    @Override
    public List<UrduDictionaryWord> getRecent(Context context, String db) {

        List<UrduDictionaryWord> list = new ArrayList<>();
        String dbPath = context.getFilesDir().getAbsolutePath() + File.separator + db;

        SQLiteDatabase bookmarkDB = null;
        try {
            bookmarkDB = openDataBase(dbPath);
            Cursor cursor;

            if (db.equals("bookmarks_translator")) {
                cursor = bookmarkDB.query(
                        "recent",
                        new String[]{"id", "word", "meaning", "src", "tgt"},
                        null,
                        null,
                        null,
                        null,
                        "id DESC"
                );
                if (cursor.moveToFirst()) {
                    do {
                        UrduDictionaryWord bk = new UrduDictionaryWord();
                        bk.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                        bk.setWord(cursor.getString(cursor.getColumnIndexOrThrow("word")));
                        bk.setMeaning(cursor.getString(cursor.getColumnIndexOrThrow("meaning")));
                        bk.setSrc(cursor.getString(cursor.getColumnIndexOrThrow("src")));
                        bk.setTgt(cursor.getString(cursor.getColumnIndexOrThrow("tgt")));
                        list.add(bk);
                    } while (cursor.moveToNext());
                }

            } else {
                cursor = bookmarkDB.query(
                        "recent",
                        new String[]{"id", "word", "meaning"},
                        null,
                        null,
                        null,
                        null,
                        "id DESC"
                );
                if (cursor.moveToFirst()) {
                    do {
                        UrduDictionaryWord bk = new UrduDictionaryWord();
                        bk.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                        bk.setWord(cursor.getString(cursor.getColumnIndexOrThrow("word")));
                        bk.setMeaning(cursor.getString(cursor.getColumnIndexOrThrow("meaning")));
                        list.add(bk);
                    } while (cursor.moveToNext());
                }
            }
            if (!cursor.isClosed())
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bookmarkDB != null && bookmarkDB.isOpen()) {
                bookmarkDB.close();
            }
        }

        return list;
    }

    /**
     * Keeps each word once in recent: an existing match is deleted and re-inserted, so it gets a
     * new, higher id and moves to the top of getRecent's id DESC order.
     */
    @Override
    public int saveRecentWord(Context context, Text bn, String db) {
        SQLiteDatabase checkDB = null;
        int state = 0;
        String path = context.getFilesDir().getAbsolutePath() + File.separator + db;
        try {
            checkDB = openDataBase(path);
            // The lookup below uses getSearchedText() unchanged, as insertRecentWord stores it.
            String word = bn.getSearchedText();

            Cursor cursor;
            // The translator file keys on word plus meaning; other files match on the word alone
            // with LIKE, which ignores ASCII case.
            if (db.equals("bookmarks_translator"))
                cursor = checkDB.rawQuery("SELECT * FROM recent WHERE word = ? AND meaning = ?", new String[]{word, String.valueOf(bn.getMeaning())});
            else
                cursor = checkDB.rawQuery("SELECT * FROM recent WHERE word LIKE ?", new String[]{word});

            // 0 when the word was stored, 2 when the insert failed
            state = 2;
            if (cursor.moveToFirst()) {  //Text already exits in Recent table

                // Deletes only the first matching row; the cursor still holds the matches while
                // the new row is inserted.
                deleteRecentWord(checkDB, cursor);

                long status = insertRecentWord(bn, checkDB, db);
                if (status != -1)
                    state = 0;
            } else {
                cursor = checkDB.rawQuery("SELECT * FROM recent", null);
                // With 50 or more rows, the first row returned by the unordered SELECT is dropped
                // before inserting, so a full table stays at 50 rows: 50 minus 1 plus 1.
                if (cursor.getCount() >= 50) {

                    deleteRecentWord(checkDB, cursor);
                }

                long status = insertRecentWord(bn, checkDB, db);
                if (status != -1)
                    state = 0;

            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one thrown by the insert helpers, reports failure.
            state = 2;
        } finally {
            if (checkDB != null && checkDB.isOpen()) {
                checkDB.close();
            }
        }

        return state;
    }

    /**
     * Deletes the row at the cursor's first position from the given bookmarks table, keyed by
     * bookmark_number.
     */
    private void deleteRecentBK(SQLiteDatabase db, Cursor cursor, String table) {

        // Nothing is deleted when the cursor is empty; saveBookmarks passes a cursor only once its
        // count has reached the limit.
        if (cursor.moveToFirst()) {
            String sID = cursor.getString(cursor.getColumnIndex("bookmark_number"));
            db.delete(table, "bookmark_number=?", new String[]{sID});
        }
    }

    /**
     * Removes the recent row under the cursor's first position by its id; the same helper serves
     * both the duplicate case and the full-table case of saveRecentWord.
     */
    private void deleteRecentWord(SQLiteDatabase db, Cursor cursor) {

        if (cursor.moveToFirst()) {
            String sID = cursor.getString(cursor.getColumnIndex("id"));
            db.delete("recent", "id=?", new String[]{sID});
        }
    }

    /**
     * src and tgt are added only for "bookmarks_translator". Returns the new row id or -1.
     */
    private long insertRecentWord(Text recent, SQLiteDatabase db, String dbName) {

        ContentValues values = new ContentValues();
        values.put("word", recent.getSearchedText());
        values.put("meaning", recent.getMeaning());
        // Rows for other files receive only word and meaning, matching the columns getRecent reads
        // from them.
        if (dbName.equals("bookmarks_translator")) {
            values.put("src", recent.getSource());
            values.put("tgt", recent.getTarget());
        }

        return db.insert("recent", null, values);
    }
}
