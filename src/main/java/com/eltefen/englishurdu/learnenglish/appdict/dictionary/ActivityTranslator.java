/*
 * Runs a text translation screen: the user types, dictates, shares in or selects text, and it is
 * translated either on-device with an ML Kit model (only for English and Urdu pairs whose Urdu
 * model is already downloaded) or through TranslateAPI, with a network check before the online
 * path. Incoming intents, the text watcher and the Go button feed the same flow, which records the
 * last word and language pair in mostRecentWord and combination, shows progress, and ends in
 * showTranslatedViews plus a background bookmark lookup that sets the exists flag. Speaking splits
 * text into parts, prepares one MediaPlayer per part in turn and chains them so they play back to
 * back. Interstitial ads are interleaved with icon and speak taps through a shared counter, and
 * the ad dismiss callback resumes a pending speak action or finishes the screen.
 */
package com.eltefen.englishurdu.learnenglish.appdict.dictionary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.eltefen.englishurdu.learnenglish.R;
import com.eltefen.englishurdu.learnenglish.appdict.activities.MainActivity;
import com.eltefen.englishurdu.learnenglish.appdict.db.AppDatabaseText;
import com.eltefen.englishurdu.learnenglish.appdict.db.DataSource;
import com.eltefen.englishurdu.learnenglish.appdict.db.DictionaryLocalDataSource;
import com.eltefen.englishurdu.learnenglish.appdict.db.Text;
import com.eltefen.englishurdu.learnenglish.appdict.db.TextDao;
import com.eltefen.englishurdu.learnenglish.appdict.utils.BlockAppChecked;
import com.eltefen.englishurdu.learnenglish.appdict.utils.MyApplication;
import com.eltefen.englishurdu.learnenglish.appdict.utils.NetworkUtil;
import com.eltefen.englishurdu.learnenglish.appdict.utils.PreferenceHelper;
import com.eltefen.englishurdu.learnenglish.appdict.utils.ScreenOverlayHelper;
import com.eltefen.englishurdu.learnenglish.appdict.utils.SettingHelper;
import com.eltefen.englishurdu.learnenglish.appdict.utils.TranslateAPI;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the click listener for the tappable controls registered in setClickListeners, and the
 * settings dismiss listener so closing settings reloads the language pair and may show the guide.
 */
public class ActivityTranslator extends AppCompatActivity implements View.OnClickListener, SettingHelper.SettingHelperDismissListener{
	private Context context;
	private Activity activity;// to get objects of this activity in showcase view

	/**
	 * ML Kit model manager, used only to ask whether the Urdu translation model is on the device
	 * before choosing on-device translation.
	 */
	private RemoteModelManager modelManager;

	//db
	private TextDao db;

	/**
	 * Index into the parallel language arrays loaded in setTranslatorData; -1 stands for automatic
	 * source detection. The starting value is overwritten from preferences before first use.
	 */
	private int srcLangIndex=20;
	private String srcLanguage;
	/**
	 * Target index into the same arrays; the code never sets it to -1, so it is used without a
	 * guard.
	 */
	private int tgtLangIndex=96;

	private String tgtLanguage;
	private int tempSelLanguage;
	/**
	 * Request code for the language picker; the source and target pickers share it, and
	 * onActivityResult rereads both indexes from preferences whichever one was picked.
	 */
	private final int REQ_LANGUAGE=1123;

	/**
	 * Built as source key plus target key, e.g. en and ur give enur; doTranslation compares it
	 * with the current pair to decide whether a new lookup is needed.
	 */
	private String combination; // combination of language pairs for model comparison
	/**
	 * Full entry from the speech language list matched by checkSTTAvailability, passed as the
	 * recognizer language; it keeps its last value when no entry matches, but the voice button is
	 * then disabled.
	 */
	private String speakCode;

	//data ui
	private List<String> listLanguage;
	/**
	 * Language codes, parallel to listLanguage by index, so one index gives both the display name
	 * and the code.
	 */
	private List<String> listLanguagekey;
	/**
	 * Speech recognizer language entries, each read as a code followed by a hyphen; only the part
	 * before the first hyphen is compared.
	 */
	private List<String> listAvailSpeech;
	/**
	 * Language codes that have text to speech; membership enables the speak icons.
	 */
	private List<String> listTTS;

	private Toolbar toolbar;

	//views
	private RelativeLayout rlLayer;
	private RelativeLayout rlProgress;
	private TextView tvSourceLang;
	private TextView tvTargetLang;
	private TextView tvSourceLangTitle;
	private TextView tvVoice;
	private TextView tvTranslatorGo;
	private EditText etSource;
	private AppCompatImageView imgToggleLanguage;
	private AppCompatImageView imgSpeakSrc;
	private AppCompatImageView imgSpeakTgt;
	private AppCompatImageView imgClear;
	private AppCompatImageView imgFullScreen;
	private AppCompatImageView imgShare;
	private AppCompatImageView imgCopy;
	private AppCompatImageView imgFav;
	private RelativeLayout rlTargetLayout;
	private RelativeLayout llSrc;
	private TextView tvTarget;
	private RelativeLayout rlParent;
	private NestedScrollView scrollView;
	private CardView cvNative;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 10;
	/**
	 * Toggled by the full screen icon; when set, both text fields are limited to eight lines,
	 * otherwise their max lines become their current line count.
	 */
	private boolean isFullScreen;


	// logic
	private String mostRecentWord;
	/**
	 * Suffix appended to shared translations; getSharedIntent strips it when the same text is
	 * shared back into this screen, so only the translation itself is re-translated.
	 */
	private String appLink;
	/**
	 * Set when launched by text selection; in that mode leaving the screen or dismissing an
	 * interstitial finishes it instead of returning a result.
	 */
	private boolean isprocessText;

	/**
	 * Pending speak action to run after an interstitial: 0 none, 1 source text, 2 target text. It
	 * is reset to 0 as soon as it is consumed.
	 */
	private int isSpeak=0;
	private InterstitialAd interstitialAdmob =null;
	/**
	 * Blocks overlapping speak sessions; set on a speak tap and cleared by stopPlayingMedia.
	 */
	private boolean isSpeaking=false;
	/**
	 * True for the launch intent, false after onNewIntent; decides whether a process-text exit
	 * also starts MainActivity.
	 */
	private boolean isNew=true;
	/**
	 * Whether the current source text is bookmarked; set by BookmarkExists or a save, cleared at
	 * the start of a new translation and by a delete, and read by the favourite icon to choose
	 * between save and delete.
	 */
	private boolean exists=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translator);

		context=this;
		activity=this;
		new BlockAppChecked(getApplicationContext()).check();
		modelManager = RemoteModelManager.getInstance();
		// Copies the bundled bookmark database to device storage on a background task, and only
		// when it is not already there.
		copyDatabaseToPhone();

		// Order matters: views must be found before setupUI walks them and setData fills them, and
		// the text watcher and language lists must be in place before the intents below put text
		// into the source field.
		initUI();
		setupUI(rlParent);//to hide keyboard
		setData();
		setViews();
		setClickListeners();
		// With the udRemoveAds preference true no ads are loaded, so interstitialAdmob stays null
		// and every ad trigger falls through to its action directly.
		if(!PreferenceHelper.getInstance().getBoolean(context,"udRemoveAds",false)){
			loadInterstitialAdmob();
			loadNativeAdvanceAdNew();
		}
		//checking intent
		getSharedIntent( getIntent().getParcelableExtra(Intent.EXTRA_INTENT));
		// Shared text arrives wrapped as a parcelable EXTRA_INTENT while the other launch modes
		// are read from the intent itself; both are checked so either kind can fill the source
		// field.
		getMyIntent(getIntent());

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance is no longer the launch instance, so a process-text exit will not
		// start MainActivity again; exists is cleared because the shown text is about to change.
		isNew=false;
		exists=false;
		getSharedIntent(intent.getParcelableExtra(Intent.EXTRA_INTENT));
		getMyIntent(intent);
	}
	//handling the intents this activity is started with
	private void getMyIntent(Intent intent){
		// The branches are exclusive and checked in this order, so an intent carrying both a
		// SOURCE/TARGET pair and WORD shows the stored pair.
		if(intent.hasExtra("TRANSLATOR_PRESSED")){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		}else if(intent.getStringExtra("SOURCE")!=null || intent.getStringExtra("TARGET")!=null){ //for translator
			// Setting the source text fires the text watcher before the stored target is written
			// directly below.
			etSource.setText(intent.getStringExtra("SOURCE"));
			tvTarget.setText(intent.getStringExtra("TARGET"));
			etSource.setSelection(etSource.getText().length());

			//for bookmark
			mostRecentWord=etSource.getText().toString().trim();
			// Rebuilds the pair the same way doTranslation does, so the bookmark lookup and
			// combination match the stored pair.
			srcLanguage = (srcLangIndex == -1) ? "auto" : listLanguagekey.get(srcLangIndex);
			tgtLanguage = listLanguagekey.get(tgtLangIndex);

			combination=srcLanguage+tgtLanguage;
			new BookmarkExists().execute(getMyText(mostRecentWord,tvTarget.getText().toString().trim(),srcLanguage,tgtLanguage));
			// Passing null keeps the target text just written and only reveals the result card and
			// scrolls to it.
			showTranslatedViews(null);
			
		}else if(intent.getStringExtra("WORD")!=null){
			etSource.setText(intent.getStringExtra("WORD"));
			etSource.setSelection(etSource.getText().length());
			doTranslation();

		}else  if (Intent.ACTION_PROCESS_TEXT.equalsIgnoreCase(intent.getAction())) { //handling the selected text
			// An empty or missing selection does nothing; below API 23 the flag is set but no text
			// is loaded.
			if (!TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT))){
				isprocessText=true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					etSource.setText(intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT));
					etSource.setSelection(etSource.getText().length());
					doTranslation();
				}
			}
		}
	}
	/**
	 * Runs after settings close; shows a two-step bubble tour over the swap icon and the voice
	 * button, but only while the voice button is visible, then records it as displayed under
	 * KEY_HOME_SCREEN. A missing resource just skips the tour.
	 */
	private void showGuide() {
		if (context != null) {
			if (tvVoice.getVisibility() == View.VISIBLE) {
				try {
					List<BubbleShowCaseBuilder> list = new ArrayList<>();
					BubbleShowCaseBuilder s1= ScreenOverlayHelper.getInstance().getShowCaseBuilder(getString(R.string.txt_guide_trans_lang_title),getString(R.string.txt_guide_trans_lang),activity,context.getResources().getColor(R.color.colorPrimary),imgToggleLanguage,"Switch_Trans");
					list.add(s1);
					BubbleShowCaseBuilder s2= ScreenOverlayHelper.getInstance().getShowCaseBuilder(getString(R.string.txt_guide_trans_speech_title),getString(R.string.txt_guide_trans_speech),activity,context.getResources().getColor(R.color.colorPrimary),tvVoice,"Speech_Trans");
					list.add(s2);
					ScreenOverlayHelper.getInstance().getSequence(list).show();
					ScreenOverlayHelper.getInstance().SET_SHOWCASE_DISPLAYED(context,"KEY_HOME_SCREEN",true);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
	//init the ui elements
	private void initUI(){
		toolbar=findViewById(R.id.toolbar_translator);
		Drawable drawable = AppCompatResources.getDrawable(getApplicationContext(),R.drawable.ic_more_vert);
		toolbar.setOverflowIcon(drawable);
		setSupportActionBar(toolbar);
		if(getSupportActionBar()!=null){
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		rlProgress=findViewById(R.id.rl_translator_progress);
		tvSourceLang=findViewById(R.id.tv_translator_srclang);
		tvTargetLang=findViewById(R.id.tv_translator_tgtlang);
		tvSourceLangTitle=findViewById(R.id.tv_translator_srclan);
		tvTarget=findViewById(R.id.tv_translator_targettxt);
		tvVoice=findViewById(R.id.tv_translator_voice);
		etSource=findViewById(R.id.et_translator_text);
		imgToggleLanguage=findViewById(R.id.img_translator_toggle);
		imgSpeakSrc=findViewById(R.id.img_translator_speaksrc);
		imgSpeakTgt=findViewById(R.id.img_translator_speaktgt);
		// SettingHelper.getSelector combines the filled and outlined speak drawables into one
		// icon; the speak flow later swaps in single drawables.
		imgSpeakSrc.setImageDrawable(SettingHelper.getSelector(AppCompatResources.getDrawable(context,R.drawable.ic_speak_bluefill_24), AppCompatResources.getDrawable(context,R.drawable.ic_speak_blue_24)));
		imgSpeakTgt.setImageDrawable(SettingHelper.getSelector(AppCompatResources.getDrawable(context,R.drawable.ic_speak_bluefill_24), AppCompatResources.getDrawable(context,R.drawable.ic_speak_blue_24)));
		imgClear=findViewById(R.id.img_translator_clear);
		tvTranslatorGo=findViewById(R.id.tvTranslatorGo);
		imgFullScreen=findViewById(R.id.img_translator_fulltgt);
		imgShare=findViewById(R.id.img_translator_sharetgt);
		imgCopy=findViewById(R.id.img_translator_copytgt);
		imgFav=findViewById(R.id.img_translator_favtgt);
		rlTargetLayout=findViewById(R.id.rl_translator_target);
		llSrc=findViewById(R.id.ll_translator_src);
		rlParent=findViewById(R.id.layout_translator_parent);
		rlLayer=findViewById(R.id.layout_translator_whole);
		scrollView=findViewById(R.id.sv_translator);
		cvNative=findViewById(R.id.adplaceholder_translate_text);


		// Below API 23 the icons get fixed pixel padding; the Go button uses pxFromDp so its
		// padding scales with screen density.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			imgSpeakSrc.setPadding(10,10,10,10);
			imgSpeakTgt.setPadding(10,20,0,0);
			imgToggleLanguage.setPadding(10,10,10,10);
			imgClear.setPadding(10,10,10,10);
			imgFullScreen.setPadding(10,10,10,10);
			imgShare.setPadding(10,10,10,10);
			imgCopy.setPadding(10,10,10,10);
			imgFav.setPadding(10,10,10,10);
			rlTargetLayout.setPadding(10,10,10,10);
			tvTranslatorGo.setPadding(pxFromDp(3),pxFromDp(3),pxFromDp(3),pxFromDp(3));
			llSrc.setPadding(10,5,10,5);

		}
		// Registers this activity so onDismiss runs when the settings dialog closes.
		SettingHelper.setListenerDismiss(this);//register listener to detect setting dismisal

	}
	/**
	 * Converts dp to whole pixels by truncation, e.g. 3 dp at density 2.75 is 8.25, giving 8 px.
	 */
	private int pxFromDp(float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}
	//focus or scroll down to the showed view
	private void focusOnView() {
		// Posted so it runs after layout, when the last child's bottom is known. diff is how far
		// that bottom plus the scroll view's own bottom lies below the visible bottom; e.g. 1500
		// plus 300, minus scrollY 200 and height 1000, scrolls 600 px down.
		try {
			scrollView.post(() -> {
				int bottom = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();
				bottom += scrollView.getBottom();
				int diff = bottom - (scrollView.getScrollY() + scrollView.getHeight());
				scrollView.smoothScrollBy(0, diff);
			});
		} catch (Exception e) {
		}
	}
	//show progress
	private void showProgress(){
		// rlLayer is shown with the progress view, and hideProgress hides both together.
		rlProgress.setVisibility(View.VISIBLE);
		rlLayer.setVisibility(View.VISIBLE);
	}
	//hide progress
	private void hideProgress(){
		rlProgress.setVisibility(View.GONE);
		rlLayer.setVisibility(View.GONE);
	}
	//set Data to the ui
	private void setData(){
		//for dictionary purpose
		db=AppDatabaseText.Companion.getInstance(context).textDao();

		 // Must equal the suffix added by the share action for getSharedIntent to strip it.
		 appLink="\n\nView more\nhttps://play.google.com/store/apps/details?id=com.eltefen.englishurdu.learnenglish\n\n";
		// Empty starting values make the first doTranslation differ from the last lookup, so it
		// runs.
		mostRecentWord="";
		combination="";
		setTranslatorData();

	}
	//getting languages pref and save them in their respected places
	private void setTranslatorData(){
		//initializing data
		srcLangIndex=20;
		// Defaults are set first so the preference reads fall back to them when nothing was saved.
		tgtLangIndex=96;
		//getting data from pref
		srcLangIndex= PreferenceHelper.getInstance().getInt(context,"indexSrcLang",srcLangIndex);
		tgtLangIndex=PreferenceHelper.getInstance().getInt(context,"indexTgtLang",tgtLangIndex);
		tempSelLanguage=tgtLangIndex;

		// These arrays must be loaded before the labels below index into them; each call reloads
		// them from resources.
		listLanguage= Arrays.asList(context.getResources().getStringArray(R.array.LanguageTrimmedValue));
		listLanguagekey=Arrays.asList(context.getResources().getStringArray(R.array.LanguageKey));
		listAvailSpeech=Arrays.asList(context.getResources().getStringArray(R.array.SpeechLangValue));
		listTTS=Arrays.asList(context.getResources().getStringArray(R.array.TTS));

		// An index of -1 shows Auto in place of a language name.
		tvSourceLang.setText((srcLangIndex == -1) ? "Auto" : listLanguage.get(srcLangIndex));
		tvTargetLang.setText(listLanguage.get(tgtLangIndex));

		// The title above the source field mirrors the source language label.
		tvSourceLangTitle.setText(tvSourceLang.getText().toString());
		checkTTSAvailability();
		//checking for speech to text
		checkSTTAvailability((srcLangIndex==-1)?"auto":listLanguagekey.get(srcLangIndex));

	}
	/**
	 * Enables a speak icon at full opacity when its language code is in the TTS list, otherwise
	 * disables it at 30% opacity. With automatic source detection the source icon is disabled,
	 * since no source language is known.
	 */
	private void checkTTSAvailability(){
		//tts for source
		if (srcLangIndex != -1 && listTTS.contains(listLanguagekey.get(srcLangIndex))) { //available
			imgSpeakSrc.setEnabled(true);
			imgSpeakSrc.setAlpha(1.0f);
		} else {
			imgSpeakSrc.setEnabled(false);
			imgSpeakSrc.setAlpha(0.3f);
		}
		if(listTTS.contains(listLanguagekey.get(tgtLangIndex))){ //available
			imgSpeakTgt.setEnabled(true);
			imgSpeakTgt.setAlpha(1.0f);
		}else{
			imgSpeakTgt.setEnabled(false);
			imgSpeakTgt.setAlpha(0.3f);
		}
	}
	private void setViews(){
		// Any edit that leaves text calls doViaModel, so English and Urdu pairs translate on each
		// keystroke when the model is present; emptying the field resets the screen.
		etSource.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {
				//hide views before typed completed
				if(!TextUtils.isEmpty(etSource.getText())){
					doViaModel();
				}else{
					showViewsWhenTypingFinished();
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

	}
	/**
	 * Resets to the empty state. Text is cleared only when not already empty, because setText
	 * fires the watcher again; with the guard, the watcher's empty branch comes back here once and
	 * stops.
	 */
	private void showViewsWhenTypingFinished(){
		if(!etSource.getText().toString().isEmpty()){
			etSource.setText("");
		}
		if(!tvTarget.getText().toString().isEmpty()){
			tvTarget.setText("");
		}
		rlTargetLayout.setVisibility(View.GONE);
		imgClear.setVisibility(View.INVISIBLE);
		imgSpeakSrc.setVisibility(View.INVISIBLE);
		tvVoice.setVisibility(View.VISIBLE);
		tvTranslatorGo.setVisibility(View.GONE);
	}private void doViaModel(){
		// Only an English to Urdu or Urdu to English pair with a known source qualifies; any other
		// pair shows the Go button and waits for a tap.
		if(srcLangIndex!=-1 && ((listLanguagekey.get(srcLangIndex).equalsIgnoreCase("en") && listLanguagekey.get(tgtLangIndex).equalsIgnoreCase("ur"))||(listLanguagekey.get(srcLangIndex).equalsIgnoreCase("ur") && listLanguagekey.get(tgtLangIndex).equalsIgnoreCase("en")))){
			// Both directions depend on the Urdu model, so that is the model checked; the answer
			// arrives asynchronously in this listener.
			modelManager.isModelDownloaded(new TranslateRemoteModel.Builder("ur").build()).addOnCompleteListener(task -> {
				// If the model is missing, typing only shows the Go button; doTranslation then
				// uses the online API.
				if(task.getResult()){
					exists=false;
					mostRecentWord=etSource.getText().toString().trim();
					//for model
					srcLanguage = listLanguagekey.get(srcLangIndex);
					tgtLanguage = listLanguagekey.get(tgtLangIndex);

					combination=srcLanguage+tgtLanguage;
					imgClear.setVisibility(View.VISIBLE);
					imgSpeakSrc.setVisibility(View.VISIBLE);

					try {
						// translateForTranslator returns a task whose result goes to
						// processTranslation; an exception thrown here falls back to the online
						// API when connected.
						TranslateHelper.setProgressText(context, tvTarget);
						TranslateHelper.translateForTranslator(context, mostRecentWord, new TranslateViewModel.Language(srcLanguage), new TranslateViewModel.Language(tgtLanguage))
								.addOnCompleteListener(processTranslation);
					}
					catch (Exception e){
						//fallback
						if (NetworkUtil.isConnected(context)) {//internet connection is there
							translateApi(mostRecentWord);
						}
						else {//no internet connection
							hideProgress();
							Toast.makeText(context,"No internet connection", Toast.LENGTH_SHORT).show();
						}
					}
				}else {
					hideViewsWhenTyping();
				}
			});
		}else{
			hideViewsWhenTyping();
		}

	}
	/**
	 * Typing state: result card hidden, clear and speak icons and the Go button shown, voice input
	 * hidden.
	 */
	private void hideViewsWhenTyping(){
		rlTargetLayout.setVisibility(View.GONE);
		imgClear.setVisibility(View.VISIBLE);
		imgSpeakSrc.setVisibility(View.VISIBLE);
		tvVoice.setVisibility(View.GONE);
		tvTranslatorGo.setVisibility(View.VISIBLE);
	}
	/**
	 * Shared completion handler for the on-device translations started in this class. Success
	 * wraps the result in TranslateViewModel.ResultOrError, starts the bookmark lookup and shows
	 * the text; failure retries through the online API when connected, else hides progress and
	 * shows a toast.
	 */
	final OnCompleteListener<String> processTranslation = new OnCompleteListener<String>() {
		@Override
		public void onComplete(Task<String> task) {
			if (task.isSuccessful()) {
				hideProgress();
				//showResultOrError
				String mResultOrError = new TranslateViewModel.ResultOrError(task.getResult(), null).result;
				//bookmark
				new BookmarkExists().execute(getMyText(mostRecentWord,mResultOrError,srcLanguage,tgtLanguage));
				showTranslatedViews(mResultOrError);

			}

			//modelUnavailable
			else{
				if (NetworkUtil.isConnected(context)) {//internet connection is there
					translateApi(mostRecentWord);
				}
				else {//no internet connection
					hideProgress();
					Toast.makeText(context,"No internet connection", Toast.LENGTH_SHORT).show();
				}

			}
		}
	};


	/**
	 * Apart from toolbar navigation, the controls use this class's onClick, which dispatches on
	 * view id.
	 */
	private void setClickListeners(){
		toolbar.setNavigationOnClickListener(view -> onBackPressed());
		imgClear.setOnClickListener(this);
		imgToggleLanguage.setOnClickListener(this);
		tvVoice.setOnClickListener(this);
		tvTranslatorGo.setOnClickListener(this);
		tvSourceLang.setOnClickListener(this);
		tvTargetLang.setOnClickListener(this);
		imgSpeakSrc.setOnClickListener(this);
		imgSpeakTgt.setOnClickListener(this);
		imgClear.setOnClickListener(this);
		imgFullScreen.setOnClickListener(this);
		imgShare.setOnClickListener(this);
		imgCopy.setOnClickListener(this);
		imgFav.setOnClickListener(this);
	}

	//getting shared option from other apps
	private void getSharedIntent(Intent intent){
		// Only a plain text ACTION_SEND fills the source field; setting the text fires the
		// watcher, so no explicit translate call is made here, unlike the WORD branch.
		if(intent!=null){
			if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null) {
				if (intent.getType().equals("text/plain")) {
					String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
					if (sharedText != null) {
						if(sharedText.contains(appLink)){
							// Keeps only the text before the app link, e.g. a translation shared
							// from this screen comes back without the suffix.
							sharedText=sharedText.substring(0,sharedText.indexOf(appLink)).trim();
						}
						etSource.setText(sharedText);
						etSource.setSelection(etSource.getText().length());

					} else {
						Toast.makeText(context, "Not text", Toast.LENGTH_SHORT).show();
					}
				}
			} else if(intent.getStringExtra("WORD")!=null){
				etSource.setText(intent.getStringExtra("WORD"));
				etSource.setSelection(etSource.getText().length());
				doTranslation();
			}
		}

	}

	/**
	 * Last row returned by BookmarkExists, or null when the text was not found.
	 */
	Text txtReceived=null;
	/**
	 * Builds an unsaved bookmark row. The type depends on whether the trimmed search text contains
	 * a space: good morning becomes sentence, hello becomes word; BookmarkExists looks rows up by
	 * text and this type.
	 */
	private Text getMyText(String searchedText,String meaning,String source,String target){
		Text bookmark=new Text();
		bookmark.setSearchedText(searchedText);
		bookmark.setMeaning(meaning);
		bookmark.setSource(source);
		bookmark.setTarget(target);
		//extra checking
		if (bookmark.getSearchedText().trim().contains(" ")) {
			bookmark.setType("sentence");
		} else {
			bookmark.setType("word");
		}
		return bookmark;
	}
	//checking if already exists in favourite list asynchronously
	private class BookmarkExists extends AsyncTask<Text,Void, Text>{


		@Override
		protected Text doInBackground(Text... texts) {
			// The lookup runs off the main thread; onPostExecute then updates the icon on the main
			// thread.
			return db.getWord(texts[0].getSearchedText(),texts[0].getType());
		}

		@Override
		protected void onPostExecute(Text bookmark) {
			super.onPostExecute(bookmark);
			txtReceived = bookmark;
			// Only a found row sets exists; a miss leaves exists unchanged and shows the empty
			// bookmark icon.
			if(txtReceived==null){
				imgFav.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_meaning_bookmark_unsel));
			}else {
				exists=true;
				imgFav.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_fav_fill_new));
			}
		}
	}
	//async task to insert into bookmarks
	private class BookmarkSave extends AsyncTask<Text,Void, Void> {


		@Override
		protected Void doInBackground(Text... wordsBK) {
			// The insert runs on a background thread; the caller updates exists and the icon at
			// once without waiting.
			db.insertBookmark(wordsBK[0]);
			return null;
		}
	}

	//async task to delete from bookmarks
	private class BookmarkDelete extends AsyncTask<Text,Void, Void> {


		@Override
		protected Void doInBackground(Text... wordsBD) {
			// Deletes by searched text and meaning, so the null source and target passed to
			// getMyText are not used here.
			db.deleteWord(wordsBD[0].getSearchedText(),wordsBD[0].getMeaning());
			return null;
		}
	}

	// setting  the language i.e source or target .. user choose
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQ_LANGUAGE) {//for language choosing returns indexlanguage
			if(resultCode==RESULT_OK){
				//load ads
				if(interstitialAdmob!=null){
					// A loaded interstitial is shown on each successful language pick, and the
					// app-open ad is suppressed while it is up; its dismiss callback turns that
					// back on.
					interstitialAdmob.show(this);
					if (MyApplication.getAppOpenManager() != null)
						MyApplication.getAppOpenManager().setDisplayAd(false);
				}
				
				//get default pref
				srcLangIndex=20;
				// The picker's choice is read back from preferences rather than from data, falling
				// back to the same defaults as setTranslatorData.
				tgtLangIndex=96;
				srcLangIndex= PreferenceHelper.getInstance().getInt(context,"indexSrcLang",srcLangIndex);
				tgtLangIndex=PreferenceHelper.getInstance().getInt(context,"indexTgtLang",tgtLangIndex);
				tempSelLanguage=tgtLangIndex;

				tvSourceLang.setText((srcLangIndex == -1) ? "Auto" : listLanguage.get(srcLangIndex));
				tvTargetLang.setText(listLanguage.get(tgtLangIndex));

				tvSourceLangTitle.setText(tvSourceLang.getText().toString());

				// The old result is hidden because it belongs to the previous pair.
				rlTargetLayout.setVisibility(View.GONE);
				checkSTTAvailability((srcLangIndex==-1)?"auto":listLanguagekey.get(srcLangIndex));
				checkTTSAvailability();
				if(!TextUtils.isEmpty(etSource.getText().toString())){
					// Unlike doViaModel, only English to Urdu triggers an automatic on-device
					// translation here; other pairs with text just show the Go button.
					if(srcLangIndex!=-1 && listLanguagekey.get(srcLangIndex).equalsIgnoreCase("en") && listLanguagekey.get(tgtLangIndex).equalsIgnoreCase("ur")) {
						modelManager.isModelDownloaded(new TranslateRemoteModel.Builder("ur").build()).addOnCompleteListener(new OnCompleteListener<Boolean>() {
							@Override
							public void onComplete(@NonNull Task<Boolean> task) {
								if(task.getResult()){
									exists=false;
									mostRecentWord=etSource.getText().toString().trim();

									//for model
									srcLanguage = listLanguagekey.get(srcLangIndex);
									tgtLanguage = listLanguagekey.get(tgtLangIndex);

									combination=srcLanguage+tgtLanguage;

									try {
										TranslateHelper.setProgressText(context, tvTarget);
										TranslateHelper.translateForTranslator(context, mostRecentWord, new TranslateViewModel.Language(srcLanguage), new TranslateViewModel.Language(tgtLanguage))
												.addOnCompleteListener(processTranslation);
									}
									catch (Exception e){
										//fallback
										if (NetworkUtil.isConnected(context)) {//internet connection is there
											translateApi(mostRecentWord);
										}
										else {//no internet connection
											hideProgress();
											Toast.makeText(context,"No internet connection", Toast.LENGTH_SHORT).show();
										}
									}

								}else{
									hideViewsWhenTyping();
								}
							}
						});

					}else {
						tvVoice.setVisibility(View.GONE);
						tvTranslatorGo.setVisibility(View.VISIBLE);
					}
				}else{
					tvVoice.setVisibility(View.GONE);
					tvTranslatorGo.setVisibility(View.VISIBLE);
				}
			}
		}
		else if(requestCode==VOICE_RECOGNITION_REQUEST_CODE){ //for speech to text
			if (resultCode == RESULT_OK ) {
				// Fill the source text with the first string the recognizer thought it could have heard
				if(data!=null) {
					ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if (matches != null) {
						// Clearing first fires the watcher's empty branch, resetting the views,
						// before the recognized text is set and the typing controls shown.
						etSource.setText("");
						// Only the recognizer's first candidate is used.
						setTextFromCamVoice(matches.get(0));
					}
				}else {
					etSource.setHint("no matches");
				}
			}
		}
	}

	//native ad new get
	private void loadNativeAdvanceAdNew(){
		// Video in native ads starts muted. When an ad arrives, its view replaces whatever the
		// placeholder card held and the card is made visible; on failure the card is left as it
		// was.
		VideoOptions videoOptions = new VideoOptions.Builder()
				.setStartMuted(true)
				.build();
		NativeAdOptions adOptions = new NativeAdOptions.Builder()
				.setVideoOptions(videoOptions)
				.build();

		AdLoader adLoader = new AdLoader.Builder(context, context.getResources().getString(R.string.native_admob_translator))
				.forNativeAd(unifiedNativeAd -> {
					if (context==null) {
						return;
					}
					NativeAdView adView = (NativeAdView) getLayoutInflater()
							.inflate(R.layout.native_advance_text, null);
					populateUnifiedNativeAdView(unifiedNativeAd, adView);
					cvNative.removeAllViews();
					cvNative.addView(adView);
					cvNative.setVisibility(View.VISIBLE);

				}).withAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();

					}

					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
						super.onAdFailedToLoad(adError);

					}
				})
				.withNativeAdOptions(adOptions)
				.build();
		adLoader.loadAd(new AdRequest.Builder().build());

	}
	//populating the native ads
	private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {

		// Views are registered with the ad view before they are filled, and setNativeAd is called
		// last, once the view is filled. A missing call to action is hidden but keeps its space;
		// the icon is shown only when the ad has one.
		adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
		adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
		adView.setIconView(adView.findViewById(R.id.ad_app_icon));
		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		if (nativeAd.getCallToAction() == null) {
			adView.getCallToActionView().setVisibility(View.INVISIBLE);
		} else {
			adView.getCallToActionView().setVisibility(View.VISIBLE);
			((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
		}
		if (nativeAd.getIcon() != null) {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}

		adView.setNativeAd(nativeAd);
	}
	/**
	 * Loads one interstitial into interstitialAdmob. The reference is dropped as soon as it shows,
	 * so it is shown once, and a new one is requested after dismissal; a failed load leaves the
	 * field as it was.
	 */
	public void loadInterstitialAdmob(){
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(context, getString(R.string.interstitial_admob_translate), adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
				super.onAdLoaded(interstitialAd);
				interstitialAdmob =interstitialAd;
				interstitialAdmob.setFullScreenContentCallback(new FullScreenContentCallback(){
					@Override
					public void onAdDismissedFullScreenContent() {
						// Called when fullscreen content is dismissed.
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
						if (MyApplication.getAppOpenManager() != null)
							MyApplication.getAppOpenManager().setDisplayAd(true);
						// In process-text mode the dismissal is the exit: MainActivity is opened
						// only for the launch instance, then the screen finishes.
						if(isprocessText){
							if(isNew){
								startActivity(new Intent(context,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("fromMain",true));
							}
							finish();
						}
						loadInterstitialAdmob();
						// Resumes the speak tap that triggered the ad: 1 speaks the source, 2 the
						// target; an empty field is skipped.
						if(isSpeak==1){
							isSpeak=0;
							if(!etSource.getText().toString().isEmpty()){
								srcLanguage=listLanguagekey.get(srcLangIndex);
								speakSentence(etSource.getText().toString(), srcLanguage,0);
							}
						}else if(isSpeak==2){
							isSpeak=0;
							if(!tvTarget.getText().toString().isEmpty()){
								tgtLanguage=listLanguagekey.get(tgtLangIndex);
								speakSentence(tvTarget.getText().toString(), tgtLanguage,1);
							}
						}
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						// Called when fullscreen content failed to show.


					}

					@Override
					public void onAdShowedFullScreenContent() {
						// Called when fullscreen content is shown.
						// Make sure to set your reference to null so you don't
						// show it a second time.
						interstitialAdmob =null;
					}
				});

			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
			}


		});
	}
	//showFullAd
	private void showInterstitialAd() {

		// Used only by speak taps. With an ad ready the speech waits for its dismiss callback;
		// without one the pending isSpeak action runs at once, so a missing ad does not block
		// speech.
		if (interstitialAdmob !=null) {
			interstitialAdmob .show(this);
			if (MyApplication.getAppOpenManager() != null)
				MyApplication.getAppOpenManager().setDisplayAd(false);
		} else {
			if(isSpeak==1){
				isSpeak=0;
				if(!etSource.getText().toString().isEmpty()){
					srcLanguage=listLanguagekey.get(srcLangIndex);
					speakSentence(etSource.getText().toString(), srcLanguage,0);
				}
			}else if(isSpeak==2){
				isSpeak=0;
				if(!tvTarget.getText().toString().isEmpty()){
					tgtLanguage=listLanguagekey.get(tgtLangIndex);
					speakSentence(tvTarget.getText().toString(), tgtLanguage,1);
				}
			}
		}


	}

	/**
	 * Shared tap counter for icon actions and speak taps; both add one per tap.
	 */
	private int counterIcons = 0;

	/**
	 * Shows an interstitial on the first tap and on each multiple of four: counts 1, 4, 8 and 12
	 * trigger, 2, 3 and 5 do not. Taps with no ad loaded still advance the counter.
	 */
	private void showIconsAd() {
		counterIcons++;
		if (counterIcons == 1 || counterIcons % 4 == 0) {
			if (interstitialAdmob !=null) {
				interstitialAdmob .show(this);
				if (MyApplication.getAppOpenManager() != null)
					MyApplication.getAppOpenManager().setDisplayAd(false);

			}
		}
	}


	//overrides click
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img_translator_fulltgt:
				showIconsAd();
				if(isFullScreen){
					isFullScreen=false;
					etSource.setMaxLines(etSource.getLineCount());
					tvTarget.setMaxLines(tvTarget.getLineCount());
				}else{
					isFullScreen=true;
					etSource.setMaxLines(8);
					tvTarget.setMaxLines(8);
				}
				break;
			case R.id.img_translator_sharetgt:
				showIconsAd();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The suffix added here must match appLink so text shared back in can be stripped.
				String shareBody = tvTarget.getText().toString()+"\n\nView more\nhttps://play.google.com/store/apps/details?id=com.eltefen.englishurdu.learnenglish\n\n";
				intent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(intent, "Sharing Option"));
				break;
			case R.id.img_translator_copytgt:
				showIconsAd();
				copyToClipboard();
				break;
			case R.id.img_translator_favtgt:
				showIconsAd();
				String searchedText=etSource.getText().toString().trim();
				String meaning=tvTarget.getText().toString().trim();
				// Saving is limited to 80 characters of trimmed source; an already saved entry is
				// toggled off by deleting rows matching the current text and meaning.
				if(!exists){
					if(searchedText.length()<=80){
						// An automatic source is stored as auto in place of a language code.
						new BookmarkSave().execute(getMyText(searchedText,meaning,(srcLangIndex==-1)?"auto":listLanguagekey.get(srcLangIndex),listLanguagekey.get(tgtLangIndex)));
						exists=true;
						imgFav.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_fav_fill_new));
					}else {
						Toast.makeText(context, "Long phrases can't be bookmarked", Toast.LENGTH_SHORT).show();
					}

				}else {
					exists=false;
					new BookmarkDelete().execute(getMyText(searchedText,meaning,null,null));
					imgFav.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_meaning_bookmark_unsel));
				}
				break;

			case R.id.img_translator_clear://showad
				showIconsAd();
				showViewsWhenTypingFinished();
				break;


			case R.id.img_translator_speaksrc:
				// Speech needs a connection because audio is fetched online. The counter rule
				// matches showIconsAd, but the action is parked in isSpeak so it can run after the
				// ad.
				if (NetworkUtil.isConnected(context)) {//internet connection is there
					//cut down ad counter
					if(!isSpeaking){
						showProgress();
						counterIcons++;
						isSpeaking=!isSpeaking;
						if(counterIcons==1|| counterIcons%4==0){
							isSpeak=1;
							showInterstitialAd();
						}else {

							if(!etSource.getText().toString().isEmpty()){
								srcLanguage=listLanguagekey.get(srcLangIndex);
								speakSentence(etSource.getText().toString(), srcLanguage,0);
							}
						}
					}
				}
				else {//no internet connection
					Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.img_translator_speaktgt:
				if (NetworkUtil.isConnected(context)) {//internet connection is there
					//cut down ad counter
					if(!isSpeaking){
						showProgress();
						counterIcons++;
						isSpeaking=!isSpeaking;
						if(counterIcons==1|| counterIcons%4==0){
							isSpeak=2;
							showInterstitialAd();
						}else {

							if(!tvTarget.getText().toString().isEmpty()){
								tgtLanguage=listLanguagekey.get(tgtLangIndex);
								speakSentence(tvTarget.getText().toString(), tgtLanguage,1);
							}
						}
					}
				}
				else {//no internet connection
					Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.img_translator_toggle://showad
				showIconsAd();
				// Swapping is skipped when the source is Auto, since Auto cannot be a target. The
				// swapped pair is saved so later launches keep it.
				if (srcLangIndex != -1) { //not -1
					int temp = tgtLangIndex;
					tgtLangIndex = srcLangIndex;
					srcLangIndex = temp;
					PreferenceHelper.getInstance().save(context,"indexSrcLang",srcLangIndex);
					PreferenceHelper.getInstance().save(context,"indexTgtLang",tgtLangIndex);

					tvSourceLang.setText(listLanguage.get(srcLangIndex));
					tvTargetLang.setText(listLanguage.get(tgtLangIndex));

					tvSourceLangTitle.setText(tvSourceLang.getText().toString());
					// The current translation becomes the new source text; setting it fires the
					// watcher, which re-translates English and Urdu pairs when the model is
					// present.
					if (!tvTarget.getText().toString().isEmpty()) {
						etSource.setText(tvTarget.getText().toString());
						etSource.setSelection(etSource.getText().length());
					}else{
						etSource.setText("");
					}

					//for voice
					checkSTTAvailability((srcLangIndex==-1)?"auto":listLanguagekey.get(srcLangIndex));

					checkTTSAvailability();

				}
				break;

			case R.id.tvTranslatorGo:
				doTranslation();
				break;
			case R.id.tv_translator_voice:
				// Voice input starts only when some activity can handle speech recognition;
				// speakCode carries the recognizer language.
				if (context.getPackageManager().queryIntentActivities( new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).size() != 0) {
					speechRecognition(speakCode);
				} else {
					Toast.makeText(context,R.string.speach_to_text_lib_not_available,Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.tv_translator_srclang:
				// Each picker gets a title and the current index; the result is handled under
				// REQ_LANGUAGE.
				Intent intentSrc=new Intent(context,ActivityLanguage.class);
				intentSrc.putExtra("TITLE","Translate From");
				intentSrc.putExtra("INDEX",srcLangIndex);
				startActivityForResult(intentSrc,REQ_LANGUAGE);

				break;
			case R.id.tv_translator_tgtlang:
				Intent intentTgt=new Intent(context,ActivityLanguage.class);
				intentTgt.putExtra("TITLE","Translate To");
				intentTgt.putExtra("INDEX",tgtLangIndex);
				startActivityForResult(intentTgt,REQ_LANGUAGE);
				break;
		}
	}

	/**
	 * Main translate entry for the Go button, WORD intents and selected text. Empty text does
	 * nothing and identical source and target indexes show a toast. A lookup runs only if the
	 * target is empty, the word or pair changed, or the result card is hidden, so tapping Go twice
	 * on the same text does not repeat the request.
	 */
	private void doTranslation(){
		if(!etSource.getText().toString().isEmpty()) {
			if(srcLangIndex!=tgtLangIndex){
				String currentWord=etSource.getText().toString().trim();
				String currentCombination=(srcLangIndex==-1)?"auto":listLanguagekey.get(srcLangIndex)+listLanguagekey.get(tgtLangIndex);
				//check if currently displayed word and language combination is equal to previous if yes than again same no need to run a quarry
				if (tvTarget.getText().toString().isEmpty() ||
						!currentWord.equals(mostRecentWord)||!currentCombination.equals(combination)||rlTargetLayout.getVisibility()==View.GONE){
					// State for the new lookup is set before any async work, because
					// processTranslation and translateApi read mostRecentWord, srcLanguage and
					// tgtLanguage when they finish.
					exists=false;
					showProgress();
					mostRecentWord=currentWord;
					combination=currentCombination;
					//for model
					srcLanguage = (srcLangIndex == -1) ? "auto" : listLanguagekey.get(srcLangIndex);
					tgtLanguage = listLanguagekey.get(tgtLangIndex);

					// English and Urdu pairs try the on-device model first; other pairs, including
					// Auto, go straight to the online API when connected.
					if(srcLangIndex!=-1 && ((listLanguagekey.get(srcLangIndex).equalsIgnoreCase("en") && listLanguagekey.get(tgtLangIndex).equalsIgnoreCase("ur"))||(listLanguagekey.get(srcLangIndex).equalsIgnoreCase("ur")&&listLanguagekey.get(tgtLangIndex).equalsIgnoreCase("en")))) {

						modelManager.isModelDownloaded(new TranslateRemoteModel.Builder("ur").build()).addOnCompleteListener(task -> {
							if (task.getResult()) {

								imgClear.setVisibility(View.VISIBLE);
								imgSpeakSrc.setVisibility(View.VISIBLE);

								try {
									TranslateHelper.setProgressText(context, tvTarget);
									TranslateHelper.translateForTranslator(context, mostRecentWord, new TranslateViewModel.Language(srcLanguage), new TranslateViewModel.Language(tgtLanguage))
											.addOnCompleteListener(processTranslation);
								}
								catch (Exception e){
									//fallback
									if (NetworkUtil.isConnected(context)) {//internet connection is there
										translateApi(mostRecentWord);
									}
									else {//no internet connection
										hideProgress();
										Toast.makeText(context,"No internet connection", Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								// Model not downloaded: online API if connected, otherwise
								// progress is hidden and a toast shown.
								if (NetworkUtil.isConnected(context)) {//internet connection is there
									translateApi(currentWord);
								}
								else {//no internet connection
									hideProgress();
									Toast.makeText(context,"No internet connection", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}else{
						if (NetworkUtil.isConnected(context)) {//internet connection is there
							translateApi(currentWord);
						}
						else {//no internet connection
							hideProgress();
							Toast.makeText(context,"No internet connection", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			else {
				Toast.makeText(context,"Source and target language can't be same",Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Player most recently created or currently playing; stopPlayingMedia releases it apart from
	 * the list.
	 */
	MediaPlayer mMPlayer;
	/**
	 * Number of parts for the current speech; the prepared callback compares mCounter with it to
	 * know when the last part is ready.
	 */
	int chunks=1;
	/**
	 * Splits the text into parts of about 100 characters, each fetched as a separate audio clip,
	 * then starts preparing them in order through recursive. Newlines become spaces first.
	 */
	public void speakSentence(String speakSentence,String lanCode,int forWhich) {
		speakSentence=speakSentence.replaceAll("\n"," ");
		List<String> playList = new ArrayList<>();
		// Players from a previous session are dropped so the new parts start at index 0.
		if (mPlayerList.size() > 0) {
			mPlayerList.clear();
		}
		//Breaking the sentence in parts of less than 100 characters for speaking
		if (speakSentence.length() > 100) {
			//deciding number of parts for the sentence
			try {
				//working fine for 2 digit i,e 10-99
				if(speakSentence.length()>1000)//hardcoded
					chunks = Integer.parseInt(String.valueOf(speakSentence.length()).substring(0, 2));
				else
					chunks = Integer.parseInt(String.valueOf(speakSentence.length()).substring(0, 1));
				// The part count comes from the leading digit of the length, or two digits above
				// 1000, plus one if the length exceeds that many hundreds. E.g. 250 gives 2, and
				// 250 > 200 makes 3; 1234 gives 12, and 1234 > 1200 makes 13.
				chunks = (speakSentence.length() > (chunks * 100)) ? chunks + 1 : chunks;//dealing chunks less than 100 characters

				// Start index in speakSentence of the next part.
				int lastspace = 0;
				int currentSpace;
				boolean cut;// no space to end the part at, e.g. in a language written without spaces
				for (int j = 0; j < chunks; j++) {
					if (j == 0) {
						// The first part ends at the last space within the first 99 characters, or
						// after 99 characters if there is none; a space cut point is skipped when
						// the next part starts.
						currentSpace = speakSentence.substring(lastspace, 99).lastIndexOf(" "); //space ending
						cut = currentSpace < 0;
						if (cut) currentSpace = 99;// the part ends after 99 characters
						playList.add(speakSentence.substring(0, currentSpace));//adding the sentence to mPlayList
						lastspace = cut ? currentSpace : currentSpace + 1;

					} else if (j == chunks - 1) {//last chunk
						// If more than 100 characters remain at the last part, one more part is
						// cut before the remainder is added as the final part.
						if ((speakSentence.length()-1) - lastspace > 100) {//THE CASE WHEN THERE ARE STILL 1 OR MORE PARTS LEFT TO BE SPLITTED
							currentSpace = speakSentence.substring(lastspace, lastspace + 99).lastIndexOf(" ", lastspace) + lastspace; //space ending
							cut = currentSpace < lastspace;
							if (cut) currentSpace = lastspace + 99;
							playList.add(speakSentence.substring(lastspace, currentSpace));//adding the sentence to mPlayList
							lastspace = cut ? currentSpace : currentSpace + 1;
						}

						playList.add(speakSentence.substring(lastspace, speakSentence.length()));//adding the sentence to mPlayList

					} else { // THE CASE when the middle chunks comes
						// Middle parts are cut from a 99-character window starting at lastspace,
						// with the found index shifted by lastspace into a position in the whole
						// text; with no space found the cut falls at lastspace plus 99.
						currentSpace = speakSentence.substring(lastspace, lastspace + 99).lastIndexOf(" ", lastspace) + lastspace; // next space ending
						cut = currentSpace < lastspace;
						if (cut) currentSpace = lastspace + 99;
						playList.add(speakSentence.substring(lastspace, currentSpace));//adding the sentence to mPlayList
						lastspace = cut ? currentSpace : currentSpace + 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {// not divided only one part of the sentence
			playList.add(speakSentence);
		}
		// The count of parts actually produced replaces the estimate, so if splitting throws
		// midway the parts already added are still spoken.
		chunks=playList.size();
		recursive(playList,lanCode,forWhich);
	}

	/**
	 * Index of the part being prepared; advanced by each prepared callback and reset to 0 when the
	 * last player finishes.
	 */
	int mCounter=0;
	/**
	 * Prepared players in part order; each is chained to the next with setNextMediaPlayer so
	 * playback moves on without another start call.
	 */
	private ArrayList<MediaPlayer> mPlayerList=new ArrayList<>();
	/**
	 * Prepares the part at mCounter asynchronously. Each prepared callback stores its player and,
	 * while parts remain, calls this method for the next; the last one chains the players, hides
	 * progress, starts the first and listens for the end of the last. So parts are prepared one
	 * after another, not in parallel.
	 */
	private void recursive(List<String> playList,String lanCode,int forWhich){
		// Each part is requested from the Google Translate speech endpoint with its text
		// URL-encoded and the language code as tl.
		String url = "https://translate.google.com/translate_tts?ie=UTF-8&q=" + Uri.encode(playList.get(mCounter)) + "&tl=" + lanCode + "&client=tw-ob";
		mMPlayer=new MediaPlayer();
		try {
			// adding more than one player to place one after the completion of other mPlayer
			mMPlayer.setDataSource(url);

			// Prepare async and start onPrepared
			mMPlayer.prepareAsync();
			mMPlayer.setLooping(false);
			mMPlayer.setOnErrorListener((mPlayer1, i, i1) -> {
				try {
					// On an error after at least one part was prepared, the prepared players are
					// chained and played, so the text up to the failed part is heard; an error on
					// the first part ends the session with the error toast.
					if (mCounter > 0) {
						for (int j = 0; j < mPlayerList.size() - 1; j++) {
							mPlayerList.get(j).setNextMediaPlayer(mPlayerList.get(j + 1));
						}

						hideProgress();
						if(forWhich==0)
							imgSpeakSrc.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_meaning_speak_sel));
						else
							imgSpeakTgt.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_meaning_speak_sel));


						mPlayerList.get(0).start();
						mPlayerList.get(mPlayerList.size() - 1).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mPlayer) {
								mMPlayer = mPlayer;
								stopPlayingMedia("Completed",forWhich);
								mCounter = 0;
							}
						});
					} else {
						stopPlayingMedia("Error",forWhich);
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
				return false;
			});
			mMPlayer.setOnPreparedListener(mediaPlayer -> {
				try {
					// With a single part chunks is 1, so mCounter 0 is already the last and
					// playback starts directly.
					if (mCounter == chunks - 1) { //checking for the last loop
						mPlayerList.add(mCounter, mediaPlayer);
					} else if (mCounter < chunks) {//adding and looping again
						mPlayerList.add(mCounter, mediaPlayer);
						mCounter++;
						recursive(playList,lanCode,forWhich);
						return;
					}
					//chain all created mPlayer in the list
					for (int i1 = 0; i1 < mPlayerList.size() - 1; i1++) {
						mPlayerList.get(i1).setNextMediaPlayer(mPlayerList.get(i1 +1));
					}
					hideProgress();
					if(forWhich==0)
					imgSpeakSrc.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_speak_bluefill_24));
					else
					imgSpeakTgt.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_speak_bluefill_24));

					// mMPlayer is pointed at the first player so a stop during playback releases
					// it; the completion listener later points it at the last.
					mMPlayer=mPlayerList.get(0);
					mMPlayer.start();
					mPlayerList.get(chunks - 1).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mPlayer) {
							mMPlayer = mPlayer;
							stopPlayingMedia("Completed",forWhich);
							mCounter = 0;
						}
					});
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			// A failure while setting up a player ends the session with the error toast.
			stopPlayingMedia("Error",forWhich);
		}
	}
	/**
	 * Ends a speak session: hides progress, releases and drops the player list, re-enables speak
	 * clicks through isSpeaking, resets the icon and releases the current player. An "Error" code
	 * also shows a toast.
	 */
	final void stopPlayingMedia(String actionCode,int forWhich){
		hideProgress();
		if (mPlayerList.size() > 0) {
			for (MediaPlayer player : mPlayerList)
				if (player != mMPlayer)// released below
					player.release();
			mPlayerList.clear();
		}
		if(actionCode.equals("Error"))
			Toast.makeText(context, "Try again later, failed to load audio.", Toast.LENGTH_SHORT).show();

		isSpeaking=false;
		if(forWhich==0)
		imgSpeakSrc.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_speak_blue_24));
		else
			imgSpeakTgt.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_speak_blue_24));
		//stop the Text to speak
		if(mMPlayer!=null) {
			mMPlayer.release();
		}
	}

	/**
	 * Runs the asset copy off the main thread; its callback only logs success.
	 */
	private class CopyDataBaseTask extends AsyncTask<Void, Void, Void> {
		DictionaryLocalDataSource dataSource;

		public CopyDataBaseTask(DictionaryLocalDataSource dataSource) {
			this.dataSource = dataSource;
		}

		@Override
		protected Void doInBackground(Void... voids) {

			dataSource.copyBKTransDBToPhone(context, new DataSource.OnCopiedCallback() {
				@Override
				public void isCopied(boolean status) {

					if (status) {

						Log.d("bdk","copied");
					}
				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}
	}
	//for copying the copied db from assets to local phone
	private void copyDatabaseToPhone() {
		DictionaryLocalDataSource dataSource = DictionaryLocalDataSource.getInstance(context);
		// The copy is skipped when the database already exists.
		if(!dataSource.checkBKTranslatorDataBase(context)){
			new CopyDataBaseTask(dataSource).execute();
		}

	}


	/**
	 * Enables the voice button when a speech entry's part before the first hyphen equals the code,
	 * taking the first such entry as speakCode; with no match the button is disabled at 30%
	 * opacity.
	 */
	private void checkSTTAvailability(String code){
		//for speech
		boolean avail=false;
		float alpha=0.3f;
		for(int i=0;i<listAvailSpeech.size();i++){
			String unformatted=listAvailSpeech.get(i);
			if(code.equals(unformatted.substring(0,unformatted.indexOf('-')))){
				avail=true;
				alpha=1.0f;
				speakCode=listAvailSpeech.get(i);
				break;
			}
		}

		tvVoice.setEnabled(avail);
		tvVoice.setAlpha(alpha);
	}
	/**
	 * Sets the recognized text and switches to the typing controls; by then the text watcher has
	 * already run for the new text.
	 */
	private void setTextFromCamVoice(String text) {
		etSource.setText(text);
		etSource.setSelection(etSource.getText().length());
		imgClear.setVisibility(View.VISIBLE);
		imgSpeakSrc.setVisibility(View.VISIBLE);
		tvVoice.setVisibility(View.GONE);
		tvTranslatorGo.setVisibility(View.VISIBLE);

	}
	/**
	 * Online fallback; reads the srcLanguage and tgtLanguage fields, so callers set them first,
	 * and an automatic source is passed as auto. Success follows the same path as
	 * processTranslation; failure writes failed into the result.
	 */
	private void translateApi(String stringToTranslate){
		new TranslateAPI(srcLanguage, tgtLanguage,stringToTranslate)
				.setTranslateListener(new TranslateAPI.TranslateListener() {
					@Override
					public void onSuccess(String translatedText) {
						//bookmark
						new BookmarkExists().execute(getMyText(mostRecentWord,translatedText,srcLanguage,tgtLanguage));
						showTranslatedViews(translatedText);
					}

					@Override
					public void onFailure(String ErrorText) {
						hideProgress();
						Toast.makeText(context,"Please try again later",Toast.LENGTH_SHORT).show();
						tvTarget.setText("failed");
					}
				});
	}

	/**
	 * Common end of the translation paths; null keeps the current target text.
	 */
	private void showTranslatedViews(String translatedText){
		hideProgress();
		rlTargetLayout.setVisibility(View.VISIBLE);
		if (translatedText != null) {
			tvTarget.setText(translatedText);
		}
		focusOnView();
	}

	private void speechRecognition(String searchLanguage){
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,getString(R.string.search_your_word));
		//used for search from different language
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, searchLanguage);
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	private void copyToClipboard(){
		// Nothing is copied and no toast shown when there is no translation.
		if(!tvTarget.getText().toString().isEmpty()){
			ClipboardManager clipboardManager=(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clipData=ClipData.newPlainText("Translated Text",tvTarget.getText().toString());
			if(clipboardManager!=null) {
				clipboardManager.setPrimaryClip(clipData);
				Toast.makeText(context,"Copied", Toast.LENGTH_SHORT).show();
			}
		}
	}
	//hide keyboard when touched outer of the view
	private void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if(inputMethodManager!=null) {
			if(view!=null)
		        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
		}
	}
	//setup
	@SuppressLint("ClickableViewAccessibility")
	private void setupUI(View view) {

		//Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof AppCompatEditText)) {

			// Gives each view other than an AppCompatEditText a touch listener that hides the
			// keyboard; returning false lets the touch reach the view's own handling.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(v);
					return false;
				}

			});
		}

		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			// Recurses through container children so the whole tree below the root gets the
			// listener.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}

	//layout size checker
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// These immersive flags hide the status and navigation bars while layout stays stable.
		final int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
						int screenHeight = getWindow().getDecorView().getRootView().getHeight();

						// r.bottom is the position above soft keypad or device button.
						// if keypad is shown, the r.bottom is smaller than that before.
						int keypadHeight = screenHeight - r.bottom;

						// E.g. screen 2000 with visible bottom 1900 gives 100, under 300, so the
						// flags are reapplied; an open keyboard with bottom 1200 gives 800 and
						// leaves them alone.
						if (keypadHeight < screenHeight * 0.15) {
							// 0.15 ratio is perhaps enough to determine keypad height.
							getWindow().getDecorView().setSystemUiVisibility(flags);
						}
					}
				});

	}

	@Override
	public void onBackPressed() {
		// Stops and releases the first player found playing, then stops looking.
		if(mPlayerList!=null)
		if(mPlayerList.size()>0){
			for (int i = 0; i < mPlayerList.size(); i++) {
				if(mPlayerList.get(i)!=null && mPlayerList.get(i).isPlaying()){
					mPlayerList.get(i).reset();
					mPlayerList.get(i).stop();
					mPlayerList.get(i).release();
					break;
				}
			}
		}
		// Process-text mode leaves through the interstitial when one is loaded, and its dismiss
		// callback finishes the screen; without an ad it exits directly, starting MainActivity
		// only for the launch instance. Otherwise RESULT_OK is returned to the caller.
		if(isprocessText){
			if(interstitialAdmob!=null){
				interstitialAdmob.show(this);
				if (MyApplication.getAppOpenManager() != null)
					MyApplication.getAppOpenManager().setDisplayAd(false);
			}else {
				if(isNew){
					startActivity(new Intent(context,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("fromMain",true));
				}
				finish();
			}

		}else {
			setResult(RESULT_OK);
			finish();
		}


	}

	@Override
	public void onDismiss() {
		// Settings may have changed the language preferences, so the pair and speech availability
		// are reloaded before the guide is considered.
		setTranslatorData();
		showGuide();
	}
}
