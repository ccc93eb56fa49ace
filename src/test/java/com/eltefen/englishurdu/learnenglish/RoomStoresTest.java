/*
 * Checks that the app's Room stores keep their rows when reopened: a bookmark made on the meaning
 * screen and deleted from the bookmark list, speech rows filtered by language pair, a quiz
 * notification, and the bundled rows shown by the MoreData screen. Each database class holds its
 * singleton in a static field named "instance". resetDatabases closes and clears all four before
 * and after every test. reopen clears one of them in the middle of a test, so the next getInstance
 * builds a new object from the file on disk and the reads that follow prove the rows were written.
 * The view helpers find, idle, layout and waitFor come from PersonalizeTabTest.
 */
package com.eltefen.englishurdu.learnenglish;

import static com.eltefen.englishurdu.learnenglish.PersonalizeTabTest.find;
import static com.eltefen.englishurdu.learnenglish.PersonalizeTabTest.idle;
import static com.eltefen.englishurdu.learnenglish.PersonalizeTabTest.layout;
import static com.eltefen.englishurdu.learnenglish.PersonalizeTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;

import com.eltefen.englishurdu.learnenglish.appdict.db.AppDatabaseNoti;
import com.eltefen.englishurdu.learnenglish.appdict.db.AppDatabaseText;
import com.eltefen.englishurdu.learnenglish.appdict.db.AppDatabaseVoice;
import com.eltefen.englishurdu.learnenglish.appdict.db.Noti;
import com.eltefen.englishurdu.learnenglish.appdict.db.Text;
import com.eltefen.englishurdu.learnenglish.appdict.db.TextDao;
import com.eltefen.englishurdu.learnenglish.appdict.db.Voice;
import com.eltefen.englishurdu.learnenglish.appdict.db.VoicesDao;
import com.eltefen.englishurdu.learnenglish.appdict.db.more.AppDatabaseMore;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityMeaning;
import com.eltefen.englishurdu.learnenglish.appdict.learn.MoreData;
import com.eltefen.englishurdu.learnenglish.appdict.personalize.ActivityMyBookmarks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** Issue 4: the Room stores texts.db, voices.db, noti.db and the bundled "more" database. */
@RunWith(RobolectricTestRunner.class)
public class RoomStoresTest {

    /**
     * The Robolectric application, whose files directory the database singletons are opened
     * against; it changes for each test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Drops (and closes) the app's database singletons: each test has its own files directory. */
    @Before
    @After
    public void resetDatabases() throws Exception {
        // These are the four Room stores isolated per test; a store left out of this list would
        // carry its open instance into the next test.
        for (Class<?> type : new Class<?>[]{AppDatabaseText.class, AppDatabaseVoice.class,
                AppDatabaseNoti.class, AppDatabaseMore.class}) {
            reopen(type);
        }
    }

    /**
     * Reads the private static singleton by reflection; if a class names its field differently,
     * getDeclaredField throws NoSuchFieldException and setup fails.
     */
    private static void reopen(Class<?> type) throws Exception {
        Field f = type.getDeclaredField("instance");
        f.setAccessible(true);
        // get(null) because the field is static; closing before clearing releases the connection,
        // so the next getInstance opens the file afresh.
        RoomDatabase db = (RoomDatabase) f.get(null);
        if (db != null) db.close();
        f.set(null, null);
    }

    @Test
    public void bookmarkSavedOnMeaningScreenIsListedAndGoneAfterDeleteThere() {
        Text word = new Text();
        word.setSearchedText("apple");
        word.setMeaning("seb");
        ActivityMeaning meaning = Robolectric.buildActivity(ActivityMeaning.class,
                new Intent(ctx, ActivityMeaning.class).putExtra("word", word)).setup().get();
        View star = meaning.findViewById(R.id.img_meaning_bookmark);
        // A click before the star is enabled would not save anything, so the test polls until the
        // screen has enabled it.
        waitFor(star::isEnabled);
        star.performClick();
        TextDao dao = AppDatabaseText.Companion.getInstance(ctx).textDao();
        // The save runs off the main thread, so the DAO is polled until a row for "apple" with
        // type "word" exists.
        waitFor(() -> dao.getWord("apple", "word") != null);

        ActivityMyBookmarks list = Robolectric.buildActivity(ActivityMyBookmarks.class).setup().get();
        // The list only becomes visible once the bookmarks have loaded.
        waitFor(() -> list.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);
        assertEquals("seb", dao.getWord("apple", "word").getMeaning());
        // find returns the text view showing "apple"; its parent is the row that takes the long
        // click.
        View row = (View) find(layout(list), "apple").getParent();
        // The long click puts the list into selection mode; the row is then looked up again rather
        // than reusing the old reference, so the checkbox comes from the view now laid out.
        row.performLongClick();
        row = (View) find(layout(list), "apple").getParent();
        row.findViewById(R.id.cbSel).performClick();
        list.findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After idling the main looper, polls until the store is empty; the empty-state label must
        // then be visible.
        waitFor(() -> dao.getAll().isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvNoBookmark).getVisibility());
    }

    @Test
    public void speechRowsComeBackAfterReopenByLanguagePair() throws Exception {
        VoicesDao dao = AppDatabaseVoice.Companion.getInstance(ctx).voicesDao();
        // Rows 1 and 2 form the en/ur pair in both directions; the third has a null user and the
        // unrelated pair es/en.
        dao.insertVoice(voice(1, "hello", "salam", "en", "ur"));
        dao.insertVoice(voice(2, "shukriya", "thank you", "ur", "en"));
        dao.insertVoice(voice(null, "hola", "hello", "es", "en"));
        // Dropping the singleton means every read below comes from the file, not from the object
        // that did the inserts.
        reopen(AppDatabaseVoice.class);

        dao = AppDatabaseVoice.Companion.getInstance(ctx).voicesDao();
        // The en/ur query returns both directions, the en to ur row (user 1) first and the ur to
        // en row (user 2) second, as the asserts check.
        List<Voice> pair = dao.gelSelectedVoices("en", "ur");
        assertEquals(2, pair.size());
        assertEquals(Integer.valueOf(1), pair.get(0).getUser());
        assertEquals("salam", pair.get(0).getMean());
        assertEquals(Integer.valueOf(2), pair.get(1).getUser());
        assertEquals("ur", pair.get(1).getSource());
        // A null user survives the round trip through the store.
        assertNull(dao.gelSelectedVoices("es", "en").get(0).getUser());

        Voice stored = pair.get(0);
        stored.setMean("salaam");
        dao.insertVoice(stored); // the same id replaces the row
        assertEquals("salaam", dao.gelSelectedVoices("en", "ur").get(0).getMean());
        // Three rows in total shows the re-insert with id 1 did not add a fourth.
        assertEquals(3, dao.gelAllVoices().size());

        // Deleting by the en/ur pair removes both directions and leaves only the es/en row.
        dao.delAllVoices("en", "ur");
        assertEquals(1, dao.gelAllVoices().size());
    }

    @Test
    public void notificationStoredInNotiDbIsReadBackAfterReopen() throws Exception {
        // No id is set, so the store assigns one; it is checked as positive after the reopen.
        Noti noti = new Noti();
        noti.setType("quiz");
        noti.setDate("2024-05-01");
        noti.setQuizWord("apple");
        noti.setCorrectAnswer("seb");
        noti.setImageUrl("http://127.0.0.1/a.png");
        AppDatabaseNoti.Companion.getInstance(ctx).notiDao().insertNotification(noti);
        reopen(AppDatabaseNoti.class);

        List<Noti> stored = AppDatabaseNoti.Companion.getInstance(ctx).notiDao().gelAllNotifications();
        assertEquals(1, stored.size());
        Noti back = stored.get(0);
        assertTrue(back.getNotiId() > 0);
        assertEquals("apple", back.getQuizWord());
        assertEquals("seb", back.getCorrectAnswer());
        assertEquals("http://127.0.0.1/a.png", back.getImageUrl());
        // opened was never set, so it reads back false.
        assertFalse(back.isOpened());
        // Filtering by type "quiz" finds the single stored row.
        assertEquals(1, AppDatabaseNoti.Companion.getInstance(ctx).notiDao().gelSelectedNotifications("quiz").size());
    }

    @Test
    public void moreDataListsTheBundledRows() {
        // CATEGORY_TYPE "0" chooses which bundled category is listed; SENTENCE_HEADING is shown as
        // the screen's heading.
        MoreData screen = Robolectric.buildActivity(MoreData.class, new Intent(ctx, MoreData.class)
                .putExtra("CATEGORY_TYPE", "0").putExtra("SENTENCE_HEADING", "Daily")).setup().get();
        View root = layout(screen);
        // The bundled "more" database holds eight rows for this category.
        assertEquals(8, ((RecyclerView) screen.findViewById(R.id.rv_sentence_data)).getAdapter().getItemCount());
        assertNotNull(find(root, "Thank you"));
        assertNotNull(find(root, "شکریہ"));
        assertNotNull(find(root, "Daily"));
    }

    /**
     * Builds an unsaved Voice; a non-null user acts as its id, so inserting with the same user
     * replaces the row.
     */
    private static Voice voice(Integer user, String word, String mean, String source, String target) {
        Voice v = new Voice();
        v.setUser(user);
        v.setWord(word);
        v.setMean(mean);
        v.setSource(source);
        v.setTarget(target);
        return v;
    }
}
