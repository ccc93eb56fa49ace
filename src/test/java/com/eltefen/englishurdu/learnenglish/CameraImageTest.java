/*
 * Robolectric tests of reading printed text and translating it to Urdu on three screens.
 * ImagePreview is given a drawn card and its translation popup and edit sheet are checked.
 * TranslateImage is checked to hand a picked or captured picture on to ImagePreview.
 * TranslateLive's analyser is fed synthetic camera frames. Tests that translate first call
 * urduModelOnDevice, which fakes a Wi-Fi connection and downloads the English and Urdu models.
 * Work that finishes on other threads is awaited with waitFor, which polls a condition and
 * advances the paused main looper between polls.
 */
package com.eltefen.englishurdu.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.eltefen.englishurdu.learnenglish.appdict.db.DataSource;
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.db.Text;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityMeaning;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ActivityTranslator;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.image.IconCropView;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.image.ImagePreview;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.image.TranslateImage;
import com.eltefen.englishurdu.learnenglish.appdict.dictionary.ocr.TranslateLive;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Issue 9: the camera screen (TranslateLive), its image mode (TranslateImage) and ImagePreview,
 * reading printed text with the recogniser and translating it to Urdu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CameraImageTest {

    /**
     * Set before each test and used for its shadow: permissions, connectivity, popups and the
     * cache and files directories.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    // ---- ImagePreview ----

    @Test
    public void imagePreviewReadsThePrintedTextAndShowsItsUrdu() throws Exception {
        // Without a network and the model, the screen takes the branch that only shows a toast, as
        // in withoutTheUrduModelOfflineTheUserIsAskedToConnect.
        urduModelOnDevice();
        ImagePreview preview = openPreview();

        preview.findViewById(R.id.translate).performClick();
        PopupWindow popup = waitForTranslation("اچھا صبح");

        // The edit button opens the bottom sheet, which holds the English text that was read, not
        // the Urdu.
        popup.getContentView().findViewById(R.id.imgEdit).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.bottomSheet).getVisibility());
        assertEquals("good morning", sheetText(preview));
    }

    @Test
    public void croppingToOneWordReadsJustThatWord() throws Exception {
        urduModelOnDevice();
        ImagePreview preview = openPreview();
        IconCropView crop = preview.findViewById(R.id.iconCropView);
        // The crop frame as IconCropView reports it; the drag below starts on its left edge at its
        // vertical centre.
        Rect box = crop.croppedView();
        // Drag the left edge of the crop frame to the right, past "good".
        int y = box.centerY();
        touch(crop, MotionEvent.ACTION_DOWN, box.left, y);
        // The pointer moves a full frame width, to x = box.right, and is lifted there; the test
        // then expects only "morning" to be read.
        touch(crop, MotionEvent.ACTION_MOVE, box.left + box.width(), y);
        touch(crop, MotionEvent.ACTION_UP, box.left + box.width(), y);

        preview.findViewById(R.id.translate).performClick();
        PopupWindow popup = waitForTranslation("صبح");
        popup.getContentView().findViewById(R.id.imgEdit).performClick();
        assertEquals("morning", sheetText(preview));
    }

    @Test
    public void editedTextInTheSheetIsTranslatedAgain() throws Exception {
        urduModelOnDevice();
        ImagePreview preview = openPreview();
        preview.findViewById(R.id.translate).performClick();
        PopupWindow popup = waitForTranslation("اچھا صبح");
        popup.getContentView().findViewById(R.id.imgEdit).performClick();

        ((EditText) preview.findViewById(R.id.etText)).setText("good night");
        // Done translates the edited sheet text again and must also hide the sheet, which the GONE
        // check confirms.
        preview.findViewById(R.id.imgDone).performClick();
        waitForTranslation("اچھا رات");
        assertEquals(View.GONE, preview.findViewById(R.id.bottomSheet).getVisibility());
    }

    @Test
    public void withoutTheUrduModelOfflineTheUserIsAskedToConnect() throws Exception {
        // With no active network the model cannot be downloaded, so the popup's text stays empty
        // and only the toast appears.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ImagePreview preview = openPreview();
        preview.findViewById(R.id.translate).performClick();
        waitFor(() -> "Please connect to internet for downloading model".equals(ShadowToast.getTextOfLatestToast()));
        TextView translated = popup().getContentView().findViewById(R.id.tvTranslated);
        assertEquals("", translated.getText().toString());
    }

    // ---- TranslateImage ----

    @Test
    public void imageModeHandsAPickedFileToImagePreview() throws Exception {
        // Granted first, because without the camera permission TranslateLive closes itself, as
        // withoutCameraPermissionTheLiveScreenCloses shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TranslateLive live = Robolectric.buildActivity(TranslateLive.class).setup().get();
        RadioGroup modes = live.findViewById(R.id.radioGroup);
        // Checking the image button starts TranslateImage and finishes the live screen, as the
        // next two checks confirm.
        modes.check(R.id.rbImage);
        Intent toImage = shadowOf(live).getNextStartedActivity();
        assertEquals(TranslateImage.class.getName(), toImage.getComponent().getClassName());
        assertTrue(live.isFinishing());

        TranslateImage image = Robolectric.buildActivity(TranslateImage.class, toImage).setup().get();
        image.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(image).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picked = picture("good morning");
        // Delivered as a gallery answer would be: a file Uri in the data of an OK result.
        shadowOf(image).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent toPreview = shadowOf(image).getNextStartedActivity();
        assertEquals(ImagePreview.class.getName(), toPreview.getComponent().getClassName());
        File handed = new File(toPreview.getStringExtra("path"));
        // Only the contents are compared, so ImagePreview may be given a copy at another path
        // rather than the picked file itself.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(handed.toPath())));
    }

    @Test
    public void aCameraPhotoIsWrittenToTheSharedFileAndOpened() throws Exception {
        TranslateImage image = Robolectric.buildActivity(TranslateImage.class).setup().get();
        image.findViewById(R.id.btnCamera).performClick();
        Intent capture = shadowOf(image).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo goes to a content Uri, so the camera app can write into the app's own file.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());

        // The data is null, as a camera app may return it; TranslateImage must rely on the file it
        // named in EXTRA_OUTPUT.
        shadowOf(image).receiveResult(capture, Activity.RESULT_OK, null);
        Intent toPreview = shadowOf(image).getNextStartedActivity();
        // The absolute path of the file behind the content Uri, under the cache directory.
        assertEquals(new File(app.getCacheDir(), "images/camera.jpg").getAbsolutePath(), toPreview.getStringExtra("path"));
        // A cancelled pick opens nothing.
        image.findViewById(R.id.btnGallery).performClick();
        shadowOf(image).receiveResult(shadowOf(image).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(image).getNextStartedActivity());
    }

    // ---- TranslateLive ----

    /**
     * CameraX cannot start on this host (no camera implementation in the build), so the provider
     * never reaches bindCameraUseCases by itself; it is handed the process camera provider as
     * initCamera would, and the analyser it sets up is given the frames the camera would give.
     */
    @Test
    public void liveAnalyserGivenAFrameWithAppleLeadsToItsMeaning() throws Exception {
        // Copies the bundled dictionary database so that the single word found in the frame has a
        // meaning to show.
        dictionaryCopied();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TranslateLive live = Robolectric.buildActivity(TranslateLive.class).setup().get();
        ImageAnalysis.Analyzer analyzer = bindCamera(live);

        // "book" lies above the scan window and must not be read.
        FakeFrame frame = new FakeFrame(uprightPicture("apple", "book"));
        // Called directly on the test thread; recognition finishes on another thread and its text
        // arrives through posted LiveData, hence the waitFor below.
        analyzer.analyze(frame.proxy);
        TextView source = live.findViewById(R.id.sourceText);
        waitFor(() -> source.getText().length() > 0);
        assertEquals("apple", source.getText().toString());
        // A single dictionary word shows its stored meaning without the translation model.
        assertEquals("سیب", ((TextView) live.findViewById(R.id.tvTranslated)).getText().toString());
        // TextAnalyzer closes the frame only when recognition completes, which may come after the
        // text is already shown.
        waitFor(() -> frame.closed);

        live.findViewById(R.id.tvSeeMore).performClick();
        Intent meaning = shadowOf(live).getNextStartedActivity();
        assertEquals(ActivityMeaning.class.getName(), meaning.getComponent().getClassName());
        // A single word opens ActivityMeaning with a Text under the extra "word".
        assertEquals("apple", ((Text) meaning.getSerializableExtra("word")).getSearchedText());
    }

    @Test
    public void liveAnalyserHandsAPhraseToTheTranslatorAndTranslatesIt() throws Exception {
        urduModelOnDevice();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TranslateLive live = Robolectric.buildActivity(TranslateLive.class).setup().get();
        bindCamera(live).analyze(new FakeFrame(uprightPicture("good morning", null)).proxy);
        TextView translated = live.findViewById(R.id.tvTranslated);
        waitFor(() -> translated.getText().length() > 0);
        assertEquals("اچھا صبح", translated.getText().toString());

        live.findViewById(R.id.tvSeeMore).performClick();
        Intent translator = shadowOf(live).getNextStartedActivity();
        assertEquals(ActivityTranslator.class.getName(), translator.getComponent().getClassName());
        // A phrase instead opens ActivityTranslator with the text under the extra "WORD".
        assertEquals("good morning", translator.getStringExtra("WORD"));
    }

    @Test
    public void liveAnalyserReadsNothingWhileTheScreenIsNotInFront() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<TranslateLive> controller = Robolectric.buildActivity(TranslateLive.class).setup();
        ImageAnalysis.Analyzer analyzer = bindCamera(controller.get());
        // Pausing and stopping drop the lifecycle below STARTED, so TextAnalyzer closes each frame
        // at once without reading it.
        controller.pause().stop();

        FakeFrame frame = new FakeFrame(uprightPicture("apple", null));
        analyzer.analyze(frame.proxy);
        // Checked without waitFor because that early close happens inside analyze itself.
        assertTrue(frame.closed);
        // Gives any posted work time to run, so the empty text below proves nothing was read.
        idle(500);
        assertEquals("", ((TextView) controller.get().findViewById(R.id.sourceText)).getText().toString());
    }

    @Test
    public void withoutCameraPermissionTheLiveScreenCloses() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        TranslateLive live = Robolectric.buildActivity(TranslateLive.class).setup().get();
        // The permission check runs on an executor and its quit event is posted, so the looper
        // must run before the screen is seen finishing.
        idle(500);
        assertTrue(live.isFinishing());
    }

    // ---- helpers ----

    private void urduModelOnDevice() {
        // A connected Wi-Fi network is needed because the downloads below require Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        DownloadConditions wifi = new DownloadConditions.Builder().requireWifi().build();
        // Both languages are downloaded because every translation in these tests goes from en to
        // ur.
        RemoteModelManager.getInstance().download(new TranslateRemoteModel.Builder("en").build(), wifi);
        RemoteModelManager.getInstance().download(new TranslateRemoteModel.Builder("ur").build(), wifi);
    }

    private void dictionaryCopied() {
        DictionaryLocalDataSource.getInstance(app).copyDataBaseToPhone(app, new DataSource.OnCopiedCallback() {
            @Override
            public void isCopied(boolean isCopied) {
                assertTrue(isCopied);
            }
        });
    }

    private ImagePreview openPreview() throws Exception {
        // Each call draws the card again and overwrites card.png in the files directory.
        Intent intent = new Intent(app, ImagePreview.class).putExtra("path", picture("good morning").getAbsolutePath());
        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, intent).setup().get();
        // Lets the screen load the picture before the test clicks anything.
        idle(200);
        return preview;
    }

    /**
     * A screen-sized photo of a white card with the two words printed across the middle of the
     * crop frame that ImagePreview starts with (60% of the width, from a quarter of the height
     * down 15% of it), "good" in its left third and the other word to the right of that.
     */
    private File picture(String words) throws Exception {
        int w = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
        int h = android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // Text 6% of the screen width high, with its baseline at 36% of the height, inside the
        // band from 25% to 40% that the crop frame starts on.
        paint.setTextSize(w * 0.06f);
        // Exactly two words are expected; with one word two[1] does not exist and the call throws.
        String[] two = words.split(" ");
        float y = h * 0.36f;
        canvas.drawText(two[0], w * 0.22f, y, paint);
        canvas.drawText(two[1], w * 0.44f, y, paint);
        File file = new File(app.getFilesDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private PopupWindow popup() {
        // Null until some popup has been shown.
        return shadowOf(app).getLatestPopupWindow();
    }

    /**
     * Polls until the latest popup exists and its translated text equals the given Urdu, then
     * returns that popup; waitFor fails the test after 20 seconds.
     */
    private PopupWindow waitForTranslation(String urdu) throws InterruptedException {
        waitFor(() -> popup() != null && urdu.equals(
                ((TextView) popup().getContentView().findViewById(R.id.tvTranslated)).getText().toString()));
        return popup();
    }

    private static String sheetText(Activity activity) {
        return ((EditText) activity.findViewById(R.id.etText)).getText().toString();
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same and metaState is 0; the event is recycled
        // after dispatch since obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Runs bindCameraUseCases with the process camera provider and returns the analyser it set.
     * The provider has no camera here, so its final bindToLifecycle fails inside CameraX, after
     * the analyser, the buttons and the text observer are set up.
     */
    private static ImageAnalysis.Analyzer bindCamera(TranslateLive live) throws Exception {
        // The process-wide provider that CameraX keeps in this private static field, reached by
        // reflection.
        Field instance = ProcessCameraProvider.class.getDeclaredField("sAppInstance");
        instance.setAccessible(true);
        Method bind = TranslateLive.class.getDeclaredMethod("bindCameraUseCases", ProcessCameraProvider.class);
        bind.setAccessible(true);
        try {
            bind.invoke(live, instance.get(null));
        } catch (InvocationTargetException e) {
            // Only a failure whose top frame lies in androidx.camera.lifecycle is ignored; any
            // other exception from bindCameraUseCases fails the test.
            if (!e.getCause().getStackTrace()[0].getClassName().startsWith("androidx.camera.lifecycle.")) throw e;
        }
        Field useCase = TranslateLive.class.getDeclaredField("analysisUseCase");
        useCase.setAccessible(true);
        // The analyser that TranslateLive passed to setAnalyzer, read from the private fields of
        // TranslateLive and ImageAnalysis.
        Field analyzer = ImageAnalysis.class.getDeclaredField("mSubscribedAnalyzer");
        analyzer.setAccessible(true);
        return (ImageAnalysis.Analyzer) analyzer.get(useCase.get(live));
    }

    /**
     * What a phone held upright sees: a 480x640 white card with the word in the middle and the
     * other word (if any) near the top.
     */
    private static Bitmap uprightPicture(String middle, String top) {
        // Portrait, 480 wide and 640 high, with text 48 pixels high centred at x = 240; the middle
        // word's baseline is at 340 and the top word's at 80.
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(middle, 240, 340, paint);
        if (top != null) canvas.drawText(top, 240, 80, paint);
        return bitmap;
    }

    /**
     * A YUV_420_888 camera frame as the back camera gives it: the sensor is landscape, so the
     * picture is turned a quarter counter-clockwise and the frame says 90 degrees.
     */
    private static final class FakeFrame {
        final ImageProxy proxy;
        volatile boolean closed;

        FakeFrame(Bitmap upright) {
            Matrix m = new Matrix();
            // Turning the upright picture by -90 degrees gives a 640 by 480 sensor picture, which
            // the reported rotation of 90 turns upright again.
            m.postRotate(-90);
            Bitmap sensor = Bitmap.createBitmap(upright, 0, 0, upright.getWidth(), upright.getHeight(), m, true);
            int w = sensor.getWidth(), h = sensor.getHeight();
            int[] argb = new int[w * h];
            sensor.getPixels(argb, 0, w, 0, 0, w, h);
            ByteBuffer y = ByteBuffer.allocate(w * h);
            for (int p : argb) {
                // Luma from red, green and blue with weights 299, 587 and 114 per thousand; white
                // gives 255 and black gives 0.
                y.put((byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000));
            }
            // Both chroma planes hold a quarter as many samples, 320 by 240 here, all 128, which
            // means no colour, so the frame decodes as grey levels.
            byte[] grey = new byte[(w / 2) * (h / 2)];
            java.util.Arrays.fill(grey, (byte) 128);
            Object[] planes = {plane(y, w, 1), plane(ByteBuffer.wrap(grey), w / 2, 1), plane(ByteBuffer.wrap(grey.clone()), w / 2, 1)};
            // Copies the planes into a real PlaneProxy array, since getPlanes must return that
            // type and an Object array cannot be cast to it.
            ImageProxy.PlaneProxy[] typed = java.util.Arrays.copyOf(planes, 3, ImageProxy.PlaneProxy[].class);
            ImageInfo info = (ImageInfo) Proxy.newProxyInstance(ImageInfo.class.getClassLoader(), new Class<?>[]{ImageInfo.class},
                    (o, method, args) -> method.getName().equals("getRotationDegrees") ? 90 : zero(method.getReturnType()));
            proxy = (ImageProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(), new Class<?>[]{ImageProxy.class},
                    (o, method, args) -> {
                        switch (method.getName()) {
                            case "getWidth": return w;
                            case "getHeight": return h;
                            case "getFormat": return ImageFormat.YUV_420_888;
                            case "getPlanes": return typed;
                            case "getImageInfo": return info;
                            case "getCropRect": return new Rect(0, 0, w, h);
                            // Sets the volatile flag, since close runs on the analyser's executor
                            // while waitFor reads the flag on the test thread.
                            case "close": closed = true; return null;
                            default: return zero(method.getReturnType());
                        }
                    });
        }

        private static ImageProxy.PlaneProxy plane(ByteBuffer buffer, int rowStride, int pixelStride) {
            // Rewound so each plane's buffer is read from the start after y was filled by put.
            buffer.rewind();
            return (ImageProxy.PlaneProxy) Proxy.newProxyInstance(ImageProxy.PlaneProxy.class.getClassLoader(),
                    new Class<?>[]{ImageProxy.PlaneProxy.class}, (o, method, args) -> {
                        switch (method.getName()) {
                            case "getBuffer": return buffer;
                            case "getRowStride": return rowStride;
                            case "getPixelStride": return pixelStride;
                            default: return zero(method.getReturnType());
                        }
                    });
        }

        /**
         * The answer for any proxied method not handled above: 0, 0L or false for those primitive
         * return types, and null for any other type.
         */
        private static Object zero(Class<?> type) {
            if (type == int.class) return 0;
            if (type == long.class) return 0L;
            if (type == boolean.class) return false;
            return null;
        }
    }

    static void idle(long millis) {
        // Robolectric's main looper is paused, so posted work runs only when the test advances its
        // clock like this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The condition is tested before any wait, so one that already holds returns at once;
     * otherwise each round sleeps 20 ms of real time for background threads and then runs 50 ms of
     * main-looper time, until the 20-second limit fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            Thread.sleep(20);
            idle(50);
        }
    }
}
