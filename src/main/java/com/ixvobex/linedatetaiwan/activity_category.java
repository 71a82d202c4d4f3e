/*
 * Shows a list of cards built from an online list that is downloaded for the section number passed
 * in the launching intent. The list is cached as JSON in the external cache directory. onCreate
 * first shows whatever the cache already holds, then starts a background download. When the
 * download finishes, the cache file is replaced and the same loader runs again, so the cards
 * always come from the cache file. A gender choice made in the sort dialog is stored in shared
 * preferences and triggers a new download. A consent check runs before the banner ad loads, and
 * the buttons of the consent dialog reload the banner.
 */
package com.ixvobex.linedatetaiwan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.seafile.seadroid2.SeafException;
import com.seafile.seadroid2.ui.dialog.SortFilesDialogFragment;
import com.seafile.seadroid2.util.ConcurrentAsyncTask;
import com.seafile.seadroid2.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_category extends AppCompatActivity
		implements SortFilesDialogFragment.SortItemClickListener, MoPubView.BannerAdListener {
	/**
	 * The launching intent must carry both extras. onCreate and startDownloadTask call getString
	 * on getIntent().getExtras() without a null check. The section number is the only argument
	 * handed to the download task, and the title becomes the activity title.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	public static final String ARG_SECTION_TITLE = "section_title";

	/**
	 * Holds "0", "1" or "" as written by onSortFileItemClick; calculateCheckedListOption turns it
	 * back into a dialog option.
	 */
	public static final String PREF_CLIENT_OPTION_GENDER = "pref_client_option_gender_key";

	/**
	 * Name of the cache file inside getExternalCacheDir(). The same name with ".new" appended is
	 * used as a temporary copy while the cache is replaced.
	 */
	private String APP_ONLINE_CACHE_FILENAME = "online.category.list";

	CardAdapter myAdapter;
	String mGameTagTitleArray[];
	String mGameTagValueArray[];
	private View mProgressContainer;
	private RecyclerView mListContainer;

	private InviteMoreConnection ic;

	private static final String TAG = activity_category.class.getSimpleName();
	private static final String DEBUG_TAG = "InviteMoreCatOL";
	public static final String TAG_SORT_FILES_DIALOG_FRAGMENT = "SortFilesDialogFragment";
	private TextView mErrorMessage;
	/**
	 * Rebuilt from scratch on every load_downloaded_items call. Each map is one card, with string
	 * values under keys such as line_id, gender, age, aindex and game_tag_1.
	 */
	private ArrayList<HashMap<String, String>> mapArrayList;

	private MoPubView moPubView;

	/**
	 * Set by the consent dialog buttons. showGoogleAdView also checks the stored consent status,
	 * so either source can make the ad request non-personalized.
	 */
	public boolean mShowNonPersonalizedAdRequests = false;
	private AlertDialog mEuDialog;
	private ConsentForm mForm;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_list);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		setTitle(extras.getString(ARG_SECTION_TITLE));

		// The views must be looked up before load_downloaded_items runs, because it sets the
		// adapter and the error text on them.
		mProgressContainer = findViewById(R.id.progressContainer);
		mListContainer = (RecyclerView) findViewById(R.id.carddemo_list_base1);
		mErrorMessage = (TextView) findViewById(R.id.error_message);

		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		mListContainer.setLayoutManager(llm);

		ic = new InviteMoreConnection();
		mGameTagTitleArray = getResources().getStringArray(R.array.pref_game_tag_titles);
		mGameTagValueArray = getResources().getStringArray(R.array.pref_game_tag_values);

		// The cached list is shown first so cards appear while refreshView starts the new
		// download.
		load_downloaded_items();
		refreshView();
		updateConsent();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// In the EEA with consent still UNKNOWN this returns without loading. The update started
		// by updateConsent may then open the consent dialog, and its yes and no buttons call
		// showGoogleAdView again.
		showGoogleAdView();
	}


	/**
	 * The request is asynchronous. Only a successful update reaches checkConsentForAds; a failure
	 * is only logged, so no dialog is shown and the banner stays unloaded while the status is
	 * UNKNOWN.
	 */
	public void updateConsent() {
		ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		String publisherIds = getString(R.string.publisherIds);
		consentInformation.requestConsentInfoUpdate(new String[]{publisherIds}, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				Log.i(DEBUG_TAG, "updated consent status: " + consentStatus.toString());
				checkConsentForAds();
			}
			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				Log.e(DEBUG_TAG, "failed to update consent info: " + errorDescription);
			}
		});
	}

	/**
	 * Returns true outside the EEA or once a status is known. Returns false only after opening the
	 * consent dialog for an UNKNOWN status inside the EEA or an unknown location.
	 */
	private boolean checkConsentForAds() {
		ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
			Log.d(DEBUG_TAG, "User is outside EEA");
			return true;
		}
		ConsentStatus consentStatus = consentInformation.getConsentStatus();
		if (ConsentStatus.UNKNOWN.equals(consentStatus)) {
			// show consent dialog
			Log.d(DEBUG_TAG, "Need to ask for consent");
			showMyConsentDialog(false);
			return false;
		}
		return true;
	}

	public void showMyConsentDialog(boolean showCloseButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.eu_consent, null);
		// Not cancelable, so back or an outside tap does not close it; only the layout's buttons
		// or the optional close button do.
		builder.setView(dialogView).setCancelable(false);
		if (showCloseButton) {
			// A positive button with a null listener just dismisses the dialog without changing
			// the consent status.
			builder.setPositiveButton(R.string.dialog_close, null);
		}
		mEuDialog = builder.create();
		mEuDialog.show();

		Button euconsent_yes = (Button) dialogView.findViewById(R.id.btn_eu_consent_yes);
		Button euconsent_no = (Button) dialogView.findViewById(R.id.btn_eu_consent_no);
		Button euconsent_remove_ads = (Button) dialogView.findViewById(R.id.btn_eu_consent_remove_ads);
		// Stores PERSONALIZED and clears the flag, so the banner reload below sends no "npa"
		// extra.
		euconsent_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEuDialog.cancel();
				toast(getString(R.string.thank_you), activity_category.this);
				ConsentInformation.getInstance(activity_category.this).setConsentStatus(ConsentStatus.PERSONALIZED);
				activity_category.this.mShowNonPersonalizedAdRequests = false;
				activity_category.this.showGoogleAdView();
			}
		});
		// Stores NON_PERSONALIZED and sets the flag before reloading, so the banner gets the "npa"
		// extra.
		euconsent_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEuDialog.cancel();
				toast(getString(R.string.thank_you), activity_category.this);
				ConsentInformation.getInstance(activity_category.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
				activity_category.this.mShowNonPersonalizedAdRequests = true;
				activity_category.this.showGoogleAdView();
			}
		});
		// Only closes the dialog and sets no status. The status stays UNKNOWN, so showGoogleAdView
		// keeps returning early and the next successful consent update asks again.
		euconsent_remove_ads.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				mEuDialog.cancel();
			}
		});

		TextView tv_learnmore = (TextView) dialogView.findViewById(R.id.tv_eu_learn_more);
		// The privacy dialog opens on top of the consent dialog, which stays open underneath.
		tv_learnmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				euMoreInfoDialog();
			}
		});


	}

	public void toast(final String text, final Context context) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Builds a scrollable list of clickable links: the app's privacy policy first, then a text
	 * line, then one link per ad provider known to ConsentInformation. With an empty provider
	 * list, only the app link and the text appear. LinkMovementMethod is what makes the anchors
	 * respond to taps.
	 */
	private void euMoreInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ScrollView linkContainer = new ScrollView(this);
		LinearLayout linkLayout = new LinearLayout(this);
		linkLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixel values, not dp, so the spacing changes with screen density.
		params.setMargins(40, 20, 40, 20);
		TextView appPrivacyPolicy = new TextView(this);
		String htmlLink = "<a href=" + getString(R.string.privacyurl) + ">"
				+ getResources().getString(R.string.app_name) + "</a>";
		appPrivacyPolicy.setText(Html.fromHtml(htmlLink));
		appPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
		linkLayout.addView(appPrivacyPolicy, params);
		TextView googlePartners = new TextView(this);
		googlePartners.setText(R.string.google_partners);
		googlePartners.setPadding(40, 40, 40, 20);
		linkLayout.addView(googlePartners);
		ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		List<AdProvider> adProviders = consentInformation.getAdProviders();
		for (AdProvider adProvider: adProviders) {
			htmlLink = "<a href=" + adProvider.getPrivacyPolicyUrlString()
					+ ">" + adProvider.getName() + "</a>";
			TextView partnerPrivacyPolicy = new TextView(this);
			partnerPrivacyPolicy.setText(Html.fromHtml(htmlLink));
			partnerPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
			linkLayout.addView(partnerPrivacyPolicy, params);
		}
		linkContainer.addView(linkLayout);
		builder.setTitle(R.string.privacy_policy)
				.setView(linkContainer)
				.setPositiveButton(R.string.dialog_close, null);
		AlertDialog linkDialog = builder.create();
		linkDialog.show();
	}

	/**
	 * This is called from onCreate and again after each consent choice, so each call sets the
	 * listener again and starts a new ad load. In the EEA no ad is asked for before the user has
	 * chosen; a non-personalized choice is handed on to the banner as "npa".
	 */
	private void showGoogleAdView() {
		ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		ConsentStatus consentStatus = consentInformation.getConsentStatus();
		if (consentInformation.isRequestLocationInEeaOrUnknown() && ConsentStatus.UNKNOWN.equals(consentStatus)) {
			Log.d(TAG, "No ad before consent");
			return;
		}
		Log.d(TAG, "Try to load mopub second");
		moPubView = (MoPubView) findViewById(R.id.adview_second);
		// For example, a NON_PERSONALIZED status saved in an earlier session gives the "npa" map
		// even though the flag starts false after a restart.
		moPubView.setLocalExtras(mShowNonPersonalizedAdRequests || ConsentStatus.NON_PERSONALIZED.equals(consentStatus)
				? Collections.<String, Object>singletonMap("npa", "1")
				: Collections.<String, Object>emptyMap());
		moPubView.setAdUnitId(getString(R.string.mopub_ad_unit_id));
		moPubView.setBannerAdListener(this);
		moPubView.loadAd();
	}

	@Override
	protected void onDestroy() {
		// moPubView is still null when showGoogleAdView returned before consent, so the check
		// avoids destroying a banner that was never set up.
		if (moPubView != null) {
			moPubView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_for_category, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Runs the same download as onCreate, which replaces the cache and rebuilds the list.
			case R.id.action_reload:
				refreshView();
				return true;
			case R.id.action_filter:
				showFilterDialog();
				return true;
			case android.R.id.home:
				// Up navigation goes to MainTab2015Activity. A new task with its parent stack is
				// built only when NavUtils says this activity is outside the app's own task.
				Intent upIntent = new Intent(this, MainTab2015Activity.class);
				if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
					// This activity is NOT part of this app's task, so create a new task
					// when navigating up, with a synthesized back stack.
					TaskStackBuilder.create(this)
							// Add all of this activity's parents to the back stack
							.addNextIntentWithParentStack(upIntent)
							// Navigate up to the closest parent
							.startActivities();
				} else {
					// This activity is part of this app's task, so simply
					// finish to return to the parent activity.
					upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
					finish();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void showFilterDialog() {
		SortFilesDialogFragment dialog = new SortFilesDialogFragment();
		dialog.show(getSupportFragmentManager(),
				TAG_SORT_FILES_DIALOG_FRAGMENT);
	}

	/**
	 *
	 * @param option
	 * 1 - store gender option "0"
	 * 2 - store gender option "1"
	 * otherwise - clear the gender option
	 */
	@Override
	public void onSortFileItemClick(DialogFragment dialog, int option) {
		// Options 1 and 2 map to "0" and "1"; any other option leaves "" and clears the choice.
		// For example, option 2 with "1" already stored writes nothing and starts no download.
		String gender_option = "";
		switch(option) {
			case 1:
				gender_option = "0";
				break;
			case 2:
				gender_option = "1";
				break;
			default:
				break;
		}
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String old_pref = sp.getString(PREF_CLIENT_OPTION_GENDER, "");
		// The preference is written and the list refreshed only on a real change, so picking the
		// current option again does not start a new download.
		if (!old_pref.equalsIgnoreCase(gender_option)) {
			SharedPreferences.Editor iEdit = sp.edit();
			iEdit.putString(PREF_CLIENT_OPTION_GENDER, gender_option);
			// commit writes synchronously, so the new value is stored before refreshView starts
			// the download.
			iEdit.commit();
			refreshView();
		}
	}

	@Override
	public int calculateCheckedListOption() {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String old_pref = sp.getString(PREF_CLIENT_OPTION_GENDER, "");
		// Inverse of onSortFileItemClick: "0" gives 1, "1" gives 2, and anything else, including
		// "", gives 0.
		int check_op = 0;
		if (old_pref.equalsIgnoreCase("0")) {
			check_op = 1;
		}
		if (old_pref.equalsIgnoreCase("1")) {
			check_op = 2;
		}
		return check_op;
	}

	public void refreshView() {
		Log.d(DEBUG_TAG, "Start to refresh view!");
		refreshView(false);
	}

	public void refreshView(boolean forceRefresh) {
		// With no network only a toast is shown. The cards already loaded from cache stay as they
		// are and the loading view is not shown.
		if (Utils.isNetworkOn()) {
			showLoading(true);
			startDownloadTask();
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.network_down), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Start the download task on another thread
	 */
	public void startDownloadTask() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String input_arg = extras.getString(ARG_SECTION_NUMBER);
		// The timestamp is only written to the log; it does not go to the task.
		String job_info = String.valueOf(System.currentTimeMillis());
		Log.d(DEBUG_TAG, "timer post refresh signal"+" "+job_info);

		// The section number becomes params[0] in doInBackground.
		ConcurrentAsyncTask.execute(new DownloadTask(), input_arg);
	}

	class DownloadTask extends AsyncTask<String, Long, File> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected File doInBackground(String... params) {
			// Stays null when the network is off or getOnlineListToFile throws SeafException.
			// onPostExecute treats null as a failed download.
			File ret = null;
			try {
				Log.d(DEBUG_TAG, "Start download tag:" + params[0]);
				if (Utils.isNetworkOn()) {
					ret = ic.getOnlineListToFile(params[0]);
				}
			} catch (SeafException e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(File result) {
			// A file that did arrive is saved even if the network was lost since; with no file and
			// no network the loading view is only hidden.
			if (result != null || Utils.isNetworkOn()) {
				saveTaskReturnFile(result);
			} else {
				showLoading(false);
			}
		}

		void saveTaskReturnFile(File result) {
			// The loader runs on both paths below, so a failed download still redraws the list
			// from the last saved cache.
			showLoading(false);
			if (null != result) {
				// download success & save file
				Log.d(DEBUG_TAG, "Downloaded file to: " + result.getAbsolutePath());
				File cacheDir = getApplicationContext().getExternalCacheDir();
				File cacheFile = new File(cacheDir, APP_ONLINE_CACHE_FILENAME);
				try {
					// The download is copied beside the cache and only then replaces it, so a
					// failed copy keeps the last saved list.
					File newCacheFile = new File(cacheDir, APP_ONLINE_CACHE_FILENAME + ".new");
					copyFile(result, newCacheFile);
					// The old cache is deleted before the rename; the renamed copy then takes its
					// place under the same name.
					cacheFile.delete();
					newCacheFile.renameTo(cacheFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.download_list_fail), Toast.LENGTH_LONG).show();
				Log.d(DEBUG_TAG, "Download failed");
			}
			load_downloaded_items();
		}

		/**
		 * Copies the whole file with one transferTo call from offset 0. The input channel is
		 * opened before the try, so a failure while opening the output still reaches the finally
		 * that closes the input.
		 */
		void copyFile(File src, File dst) throws IOException {
			FileChannel inChannel = new FileInputStream(src).getChannel();
			FileChannel outChannel = null;
			try {
				outChannel = new FileOutputStream(dst).getChannel();
				inChannel.transferTo(0, inChannel.size(), outChannel);
			} finally {
				if (inChannel != null)
					inChannel.close();
				if (outChannel != null)
					outChannel.close();
			}
		}
	}

	//view related functions
	private void load_downloaded_items() {
		// Parsing stops at the first exception, but maps added before it stay. For example, an
		// error in entry 3 leaves entries 0 to 2 on screen.
		mapArrayList = new ArrayList<HashMap<String,String>>();
		// load the locally cached online list; any error stops reading further entries
		File cacheDir = getApplicationContext().getExternalCacheDir();
		File cacheFile = new File(cacheDir, APP_ONLINE_CACHE_FILENAME);
		if (cacheFile.exists()) {
			try {
				FileInputStream stream = new FileInputStream(cacheFile);
				String jsonStr = null;
				try {
					FileChannel fc = stream.getChannel();
					// The whole file is memory-mapped read-only and decoded with the platform
					// default charset.
					MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
					jsonStr = Charset.defaultCharset().decode(bb).toString();
				}
				finally {
					stream.close();
				}
				JSONObject mainobject = new JSONObject(jsonStr);
				// The cache must hold a top-level object with a "data" array, or the catch below
				// leaves the list empty.
				JSONArray jsonArray = mainobject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// line_id and gender are read without a null check; a missing value throws
					// and ends the loop. The fields read again below are read here with
					// optString, so a missing key reaches its null fallback, and a null or missing
					// post_count reads as 0.
					String line_id = jsonObject.getString("line_id");
					String message= jsonObject.optString("message");
					String fb_id = jsonObject.optString("fb_id");
					String country_code = jsonObject.optString("country_code");
					String pic = jsonObject.optString("pic");
					String gender = jsonObject.getString("gender");
					String post_count = String.valueOf(jsonObject.optInt("post_count"));

					String tag_formatted = jsonObject.optString("tag_formatted");

					HashMap<String, String> map_entry = new HashMap<String, String>();
					// isNull is true for both a JSON null and a missing key, so either case gives
					// 0 for age and height.
					Integer age = 0;
					Integer height = 0;
					if (! jsonObject.isNull("message")) {
						message = jsonObject.getString("message");
					} else {
						message = "";
					}

					if (! jsonObject.isNull("fb_id")) {
						fb_id = jsonObject.getString("fb_id");
					} else {
						fb_id = "";
					}

					if (! jsonObject.isNull("pic")) {
						pic = jsonObject.getString("pic");
					} else {
						pic = "";
					}

					if (! jsonObject.isNull("age")) {
						age = jsonObject.getInt("age");
					} else {
						age = 0;
					}

					if (! jsonObject.isNull("height")) {
						height = jsonObject.getInt("height");
					} else {
						height = 0;
					}

					if (! jsonObject.isNull("country_code")) {
						country_code = jsonObject.getString("country_code");
					} else {
						country_code = "";
					}

					if (! jsonObject.isNull("tag_formatted")) {
						tag_formatted = jsonObject.getString("tag_formatted");
					} else {
						tag_formatted = "";
					}

					map_entry.put("line_id", line_id);
					map_entry.put("message", message);
					map_entry.put("fb_id", fb_id);
					map_entry.put("country_code", country_code);
					map_entry.put("post_count", post_count);
					map_entry.put("pic", pic);
					map_entry.put("gender", gender);
					map_entry.put("age", String.valueOf(age));
					map_entry.put("height", String.valueOf(height));
					// Records the entry's position in the JSON array as a string, for example "0"
					// for the first entry.
					map_entry.put("aindex", String.valueOf(i));
					if (tag_formatted.length() > 0) {
						// Only the first two comma-separated parts are kept; a value like "a,b,c"
						// drops "c", and empty parts, as in "a," or ",", are kept as "", which
						// shows no tag.
						if (!tag_formatted.contains(",")) {
							map_entry.put("game_tag_1", tag_formatted);
						} else {
							// The branch runs only when a comma is present, and the -1 limit keeps
							// trailing empty strings. That guarantees at least two parts, so
							// tag_array[1] exists even for "a,".
							String[] tag_array = tag_formatted.split(",", -1);
							map_entry.put("game_tag_1", tag_array[0]);
							map_entry.put("game_tag_2", tag_array[1]);
						}
					}
					mapArrayList.add(map_entry);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A new adapter is set even when the list is empty, so cards from an earlier load are
		// cleared.
		init_list_base_cards();
		// An empty list covers a missing cache file, a parse failure on the first entry and an
		// empty "data" array.
		if (mapArrayList.size() == 0) {
			mErrorMessage.setVisibility(View.VISIBLE);
			mErrorMessage.setText(getString(R.string.no_data_yet));
		} else {
			mErrorMessage.setVisibility(View.GONE);
		}
	}

	private void init_list_base_cards() {
		// Each load builds a fresh adapter over the new list instead of updating the old one.
		myAdapter = new CardAdapter(mapArrayList,
				getApplicationContext());
		mListContainer.setAdapter(myAdapter);
	}

	private void create_root_folder() {

	}

	/**
	 * While loading, the progress view fades in and the list fades out. The list becomes
	 * INVISIBLE, which keeps its layout space, while the progress view is set to GONE when hidden.
	 */
	public void showLoading(boolean loading) {
		if (loading) {
			mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					android.R.anim.fade_in));
			mListContainer.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					android.R.anim.fade_out));
			mProgressContainer.setVisibility(View.VISIBLE);
			mListContainer.setVisibility(View.INVISIBLE);

		} else {
			mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					android.R.anim.fade_out));
			mListContainer.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					android.R.anim.fade_in));
			mProgressContainer.setVisibility(View.GONE);
			mListContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Listener for MoPub
	 */

	@Override
	public void onBannerLoaded(MoPubView banner) {
		// Each banner callback only logs under the "mopub second" tag and changes no state.
		Log.d("mopub second", "onBannerLoaded.");
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

		// A null error code is logged as an empty string instead of calling toString on it.
		Log.d("mopub second", "onBannerFailed" + " failed to load: " +
				(errorCode != null ? errorCode.toString() : ""));
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
		Log.d("mopub second", "onBannerClicked" + " clicked.");
	}

	@Override
	public void onBannerExpanded(MoPubView banner) {
		Log.d("mopub second", "onBannerExpanded" + " expanded.");
	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
		Log.d("mopub second", "onBannerCollapsed" + " collapsed.");
	}

}
