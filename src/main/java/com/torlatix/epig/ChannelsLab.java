package com.torlatix.epig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Holds the parsed M3U playlists, the favorites group and the derived EPG windows. The constructor
 * stores itself in sChannelsLab, so any direct construction replaces the instance that get()
 * returns.
 */
public class ChannelsLab {
	private static final String TAG = "EPiGChannelsLab";

	private FirebaseAnalytics mFirebaseAnalytics;
	private SparseArray<List<Group>> m3Us;
	API api;
	private Context mAppContext;
	ChannelsLabCallback mCallback;
	M3UFileNotFoundCallback m3UFileNotFoundCallback;
	M3UFileEmptyCallback m3UFileEmptyCallback;
	InactiveUserCodeCallback mInactiveUserCodeCallback;
	FavoriteChannelsModifiedCallback mFavoriteChannelsModifiedCallback;
	FaultyJSONDataCallback mFaultyJSONDataCallback;
	boolean isDataLoaded = false;
	private ArrayList<Group> mGroups;
	private MarkedShow mMarkedShow;
	int pendingPlaylistCount;
	boolean anyPlaylistHasGroups = false;

	private static ChannelsLab sChannelsLab;
	UserData mUserData;
	private UserUrls mUserUrls;
	private List<EPG> mEPGs;
	private Group mGroupFavorites;
	Retrofit retrofit;
	Looper looper;
	Handler handler;

	Intent intent;
	HandlerThread dataUpdateFromServerHandlerThread;
	private Timer timer;
	private TimerTask timerTask;

	public ChannelsLab(Context appContext) {
		// Singleton object
		sChannelsLab = this;
		mAppContext = appContext;

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mAppContext);

		mUserData = UserData.getInstance(mAppContext);
		retrofit = RetrofitInstance.getRetrofitInstance();
		api = retrofit.create(API.class);

		m3Us = new SparseArray<>();

		// Favorites
		mGroupFavorites = new Group("Favorites");

		// Submit all data load tasks to a background thread
		// Note that we're using a handler bounded to a background
		// thread's Looper
		dataUpdateFromServerHandlerThread =
				new HandlerThread("dataUpdaterHandlerThread");
		// The thread must be started before getLooper(), which waits until the thread's looper
		// exists; posts to handler then run on that background thread.
		dataUpdateFromServerHandlerThread.start();
		looper = dataUpdateFromServerHandlerThread.getLooper();
		handler = new Handler(looper);

		// Gets called every 4 hours
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				loadData();
				handler.postDelayed(this, 4 * 3600 * 1000);
			}
		};
		// The first reload runs 4 hours after construction, not at once (4 * 3600 * 1000 =
		// 14,400,000 ms, which fits in an int). The runnable reposts itself, so reloads repeat
		// until the thread quits.
		handler.postDelayed(runnable, 4 * 3600 * 1000);
	}

	/**
	 * Only the context of the first call is kept; later calls ignore their argument.
	 */
	public static ChannelsLab get(Context context) {
		if (sChannelsLab == null) {
			sChannelsLab = new ChannelsLab(context);
		}

		return sChannelsLab;
	}

	public void setCallback(ChannelsLabCallback callback) {
		mCallback = callback;
	}

	public void setM3UFileNotFoundCallback(
			M3UFileNotFoundCallback m3UFileNotFoundCallback) {
		this.m3UFileNotFoundCallback = m3UFileNotFoundCallback;
	}

	public void setM3UFileEmptyCallback(
			M3UFileEmptyCallback m3UFileEmptyCallback) {
		this.m3UFileEmptyCallback = m3UFileEmptyCallback;
	}

	public void setInactiveUserCodeCallback(
			InactiveUserCodeCallback inactiveUserCodeCallback) {
		this.mInactiveUserCodeCallback = inactiveUserCodeCallback;
	}

	public void setFavoriteChannelsModifiedCallback(
			FavoriteChannelsModifiedCallback favoriteChannelsModifiedCallback) {

		this.mFavoriteChannelsModifiedCallback =
				favoriteChannelsModifiedCallback;
	}

	public void setFaultyJSONDataCallback(
			FaultyJSONDataCallback faultyJSONDataCallback) {

		this.mFaultyJSONDataCallback = faultyJSONDataCallback;
	}

	public interface ChannelsLabCallback {
		void onDataLoaded();
	} // interface ChannelsLabCallback

	public interface M3UFileNotFoundCallback {
		void onM3UFileNotFound();
	}

	public interface M3UFileEmptyCallback {
		void onM3UFileEmpty();
	}

	public interface InactiveUserCodeCallback {
		void onInactiveUserCode();
	}

	public interface FavoriteChannelsModifiedCallback {
		void onFavoriteChannelsModified();
	}

	public interface FaultyJSONDataCallback {
		void onFaultyJSONDataEncountered();
	}

	public SparseArray<List<Group>> getM3Us() {
		return m3Us;
	}

	public ArrayList<Group> getGroups() {
		return mGroups;
	}

	public MarkedShow getMarkedShow() {
		return mMarkedShow;
	}

	public void setMarkedShow(MarkedShow markedShow) {
		mMarkedShow = markedShow;
	}

	/**
	 * m3uIndex is a position in m3Us (valueAt), not a key; M3U_INDEX_FAVORITES selects the
	 * favorites group instead. Titles match case-insensitively, and null is returned when none
	 * matches.
	 */
	public Group getGroupByTitle(int m3uIndex, String groupTitle) {
		Group result = null;
		if (m3uIndex != Constants.M3U_INDEX_FAVORITES) {
			List<Group> groups = getM3Us().valueAt(m3uIndex);
			for (int gidx = 0; gidx < groups.size(); gidx++)
				if (groups.get(gidx).getTitle().equalsIgnoreCase(groupTitle)) {
					result = groups.get(gidx);
					break;
				}
		} else {
			result = getFavoritesGroup();
		}
		return result;
	}

	/**
	 * Returns 0 when no title matches, which is the same as a match on the first group.
	 */
	public int getGroupIndexByTitle(int m3uIndex, String groupTitle) {
		int result = 0;
		if (m3uIndex != Constants.M3U_INDEX_FAVORITES) {
			List<Group> groups = getM3Us().valueAt(m3uIndex);
			for (int gidx = 0; gidx < groups.size(); gidx++)
				if (groups.get(gidx).getTitle().equalsIgnoreCase(groupTitle)) {
					result = gidx;
					break;
				}
		} else {
			result = Constants.GROUP_INDEX_FAVORITES;
		}
		return result;
	}

	/**
	 * groupIndex must be within the playlist's group list or get() throws; for favorites it is
	 * ignored.
	 */
	public Group getGroupByIndex(int m3uIndex, int groupIndex) {

		Group group = null;
		if (m3uIndex != Constants.M3U_INDEX_FAVORITES) {
			List<Group> groups = getM3Us().get(m3uIndex);
			group = groups.get(groupIndex);
		} else {
			group = getFavoritesGroup();
		}

		return group;
	}

	/**
	 * Filled only while empty, so a non-empty group keeps its channels;
	 * updateChannelsInFavoritesGroup rebuilds unconditionally.
	 */
	public Group getFavoritesGroup() {
		// Fill the favorites group from stored favorites when it is empty
		if (mGroupFavorites.getChannels().size() == 0)
			mGroupFavorites.setChannels(Utilities.convertFavoriteChannelsToChannels(mAppContext, mUserData.getFavoriteChannels()));
		return mGroupFavorites;
	}

	/**
	 * Case-insensitive match on tvg name; -1 when no favorite matches.
	 */
	public int getIndexOfFavoriteChannelByTvgName(String tvgName) {
		int result = -1;
		for (int chanIdx = 0; chanIdx < getFavoritesGroup().getChannels().size(); chanIdx++) {
			if (getFavoritesGroup().getChannels().get(chanIdx).getTvgName().equalsIgnoreCase(tvgName)) {
				result = chanIdx;
				break;
			}
		}

		return result;
	}

	public void updateChannelsInFavoritesGroup() {
		mGroupFavorites.setChannels(Utilities.convertFavoriteChannelsToChannels(mAppContext, mUserData.getFavoriteChannels()));
	}

	// Sets EPG lists into corresponding channels by using
	// tvg_id as criteria
	public void setEPGs(int m3uIndex, List<EPG> epg) {
		// Load EPG data into an instance variable
		mEPGs = epg;

		// Go through the entire EPG list
		for (int ti = 0; ti < mEPGs.size(); ti++) {
			// Through the entire list of channels
			for (Group group : m3Us.get(m3uIndex)) {
				// m3Us.get uses m3uIndex as a key, the same key loadData stores under. Every
				// matching EPG entry overwrites the programme, so with duplicate tvg_ids the last
				// one wins.
				for (Channel channel : group.getChannels()) {
					// Through all (current) channels check if tvgId matches the
					// tvg_id
					if (channel.getTvgId().equalsIgnoreCase(
							mEPGs.get(ti).getTvg_id())) {

						channel.setProgramme(mEPGs.get(ti).getProgramme());
					}
				}
			}
		}
	}


	/**
	 * Returns at once; the user URLs, playlists and EPG arrive through asynchronous callbacks.
	 */
	public void loadData() {
		Log.i(TAG, "loadData called");

		// Request the user's M3U and EPG urls
		Call<UserUrls> call = api.getUserUrls(mUserData.getUserCode());

		// adds the call to the request queue
		call.enqueue(new Callback<UserUrls>() {
			@Override
			public void onResponse(Call<UserUrls> call, Response<UserUrls> response) {
				if (response.isSuccessful()) {
					mUserUrls = response.body();

					// If server response contains any M3U file urls
					if (mUserUrls.getM3u().size() > 0) {
						// Note the size of m3u file urls
						pendingPlaylistCount = mUserUrls.getM3u().size();

						// Observable acts as a data source
						Observable
								.range(0, pendingPlaylistCount)
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.doOnNext(new Consumer<Integer>() {
									// Each playlist index fetches its M3U and the EPG together;
									// the EPG URL, getJson() + "2?days=4", is the same for every
									// index. If either request fails, zip reports onError and no
									// data is stored for that index.
									@Override
									public void accept(Integer index) throws Exception {
										// Below we invoke Single Observable
										// to
										// fetch M3U file from URL and EPG from
										// corresponding URL
										@SuppressWarnings("unchecked")
										Single zippedSingles = Single.zip(
												api.getChannels(mUserUrls.getM3u().get(index)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnSuccess(new Consumer<ResponseBody>() {
													@Override
													public void accept(ResponseBody responseBody) throws Exception {

													}
												}),
												api.getEPGs(mUserUrls.getJson() + "2?days=4").subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnError(new Consumer<Throwable>() {
													@Override
													public void accept(Throwable throwable) throws Exception {

													}
												}),
												new BiFunction<ResponseBody, List<EPG>, ChannelsAndEPG>() {
													@Override
													public ChannelsAndEPG apply(ResponseBody responseBody, List<EPG> epg) {
														return new ChannelsAndEPG(responseBody, epg);
													}
												}
										);

										zippedSingles
												.subscribe(new SingleObserver<ChannelsAndEPG>() {
													@Override
													public void onSubscribe(Disposable d) {

													}

													// Runs on the main thread because both sources
													// observe there, so pendingPlaylistCount, anyPlaylistHasGroups and m3Us are only
													// updated from this thread.
													@Override
													public void onSuccess(ChannelsAndEPG channelsAndEPG) {
														// Get the list of groups
														// from InputStream
														ArrayList<Group> groups = M3UParser.parseList(channelsAndEPG.mResponseBodyChannels.byteStream(), index);

														// If parse list function returns
														// more than one group
														// (anything that was parsed)
														if (groups.size() > 1) {
															// A single parsed group counts as empty. anyPlaylistHasGroups is
															// only ever set to true, so after one playlist
															// yields more than one group, every later completion
															// takes the onDataLoaded path.
															anyPlaylistHasGroups = true;
														}


														// Put individual groups to a list
														m3Us.put(index, groups);


														// Must follow m3Us.put, since setEPGs reads the
														// groups back by this index.
														setEPGs(index, channelsAndEPG.mEPG);

														// Restore favorite channels on every data refresh
														mGroupFavorites.setChannels(Utilities.convertFavoriteChannelsToChannels(mAppContext, mUserData.getFavoriteChannels()));

														// Programmes of the next 24
														// hours
														setEPGsForNext24Hours();

														// Programmes of the next 72
														// hours
														setEPGsForNext72Hours();

														// Only successes count down; an index that ends in
														// onError leaves pendingPlaylistCount above zero, so neither
														// completion callback fires for that round.
														pendingPlaylistCount--;
														// A callback is
														// triggered only when
														// all player URLs are
														// fetched and parsed
														if (pendingPlaylistCount == 0) {
															// If any playlist
															// yielded groups
															if (anyPlaylistHasGroups) {
																// Invoke only if
																// callback is
																// registered
																if (mCallback != null) {
																	// isDataLoaded is set only when a callback is
																	// registered, and the timer task does nothing until
																	// it is true.
																	isDataLoaded = true;
																	// This
																	// statement
																	// invokes a
																	// callback
																	// method
																	mCallback
																			.onDataLoaded();
																}
															} else {
																if (m3UFileEmptyCallback != null)
																	m3UFileEmptyCallback.onM3UFileEmpty();
															}
														}
													}

													@Override
													public void onError(Throwable e) {
														// Any failure of either request reaches here, not
														// only bad JSON; the same bundle is logged under two
														// event names.
														Bundle logBundle = new Bundle();
														logBundle.putString("error_message", e.getMessage());
														mFirebaseAnalytics.logEvent("app_exception", logBundle);
														mFirebaseAnalytics.logEvent("screen_view", logBundle);
														// Notify the registered callback
														if (mFaultyJSONDataCallback != null)
															mFaultyJSONDataCallback.onFaultyJSONDataEncountered();
													}
												});

									}
								}).subscribe(new Observer<Integer>() {
							@Override
							public void onSubscribe(Disposable d) {
							}

							@Override
							public void onNext(Integer integer) {

							}

							@Override
							public void onError(Throwable e) {
							}

							@Override
							public void onComplete() {
							}
						});

					} else {
						// When there are no M3U urls received from server
						if (m3UFileNotFoundCallback != null)
							m3UFileNotFoundCallback.onM3UFileNotFound();
					}
				} else {
					// If response is not successful, read the "error" field
					// of response.errorBody()
					try {
						// Expects a JSON error body with an "error" field. Other values are
						// ignored; a missing field, non-JSON body or read failure is only printed.
						JSONObject errorJsonObject = new JSONObject(response.errorBody().string());
						if (errorJsonObject.get("error").toString().equalsIgnoreCase("inactive")) {
							if (mInactiveUserCodeCallback != null)
								mInactiveUserCodeCallback.onInactiveUserCode();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(Call<UserUrls> call, Throwable t) {
				// Network failures are only logged; the next attempt is the 4-hour repost.
				Log.i(TAG, "onFailure called");
			}
		});
	}

	/**
	 * Runs at once and then every 30 seconds. The Timer's own thread hands each run to the main
	 * thread, where the loads change the same lists. Each call creates a new Timer, and
	 * cancelTimerTask only stops the most recent one.
	 */
	public void startTimerTask() {
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (isDataLoaded) {
							setEPGsForNext24Hours();
							setEPGsForNext72Hours();
							Log.d(TAG, "Broadcasting message");
							LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
						}
					}
				});
			}
		};
		// Must be assigned before schedule, because the zero delay can run the task immediately.
		intent = new Intent("update");
		timer.schedule(timerTask, 0, 30000); //every 30 seconds
	}

	/**
	 * A programme is kept if it ends after now and starts no later than 24 hours ahead, so one
	 * already running is included. Times are in seconds and multiplied by 1000L into long ms:
	 * start 1000 s, stop 2000 s, now 1,500,000 ms keeps it.
	 */
	public void setEPGsForNext24Hours() {
		// Get current unix time in milliseconds
		Long currentTimeInMS = System.currentTimeMillis();

		// For each m3u file
		for (int m3uIndex = 0; m3uIndex < m3Us.size(); m3uIndex++) {

			// For each group
			for (Group group : m3Us.valueAt(m3uIndex)) {
				// For each channel (of each group)
				for (Channel channel : group.getChannels()) {
					List<Programme> programmeListNext24Hours = new ArrayList<>();

					// A channel without programme data keeps whatever 24-hour list it had before.
					if (channel.getProgramme() != null) {
						// each programme
						for (Programme programme : channel.getProgramme()) {
							if (programme.getStop_utc() * 1000L > currentTimeInMS && programme.getStart_utc() * 1000L <= currentTimeInMS + 24 * 3600 * 1000) {
								// runs for next 24 hours from now
								programmeListNext24Hours.add(programme);
							}
						}
						channel.setProgrammeListNext24Hours(programmeListNext24Hours);
					}

					// take care of favorites,
					for (Channel favChannel : getFavoritesGroup().getChannels()) {
						if (favChannel.equals(channel)) {
							favChannel.setProgrammeListNext24Hours(channel.getProgrammeListNext24Hours());
						}
					}

				}
			}
		}
	}

	/**
	 * Same window rule as the 24-hour version; 72 * 3600 * 1000 = 259,200,000 still fits in an
	 * int.
	 */
	public void setEPGsForNext72Hours() {
		// Get current unix time in milliseconds
		Long currentTimeInMS = System.currentTimeMillis();

		// For each m3u file
		for (int m3uIndex = 0; m3uIndex < m3Us.size(); m3uIndex++) {

			// For each group
			for (Group group : m3Us.valueAt(m3uIndex)) {
				// For each channel (of each group)
				for (Channel channel : group.getChannels()) {
					List<Programme> programmeListNext72Hours = new ArrayList<>();

					if (channel.getProgramme() != null) {
						// each programme
						for (Programme programme : channel.getProgramme()) {
							/*
							 * Go through each programme, check if endtime is greater than now,
							 * and if starttime is at most 72 hours from now
							 */
							if (programme.getStop_utc() * 1000L > currentTimeInMS && programme.getStart_utc() * 1000L <= currentTimeInMS + 72 * 3600 * 1000) {
								// runs for next 72 hours from now
								programmeListNext72Hours.add(programme);
							}
						}
						channel.setProgrammeListNext72Hours(programmeListNext72Hours);
					}

					// take care of favorites,
					for (Channel favChannel : getFavoritesGroup().getChannels()) {
						if (favChannel.equals(channel)) {
							favChannel.setProgrammeListNext72Hours(channel.getProgrammeListNext72Hours());
						}
					}

				}
			}
		}
	}

	// Stops the background data loader thread
	public void quitDataLoaderThread() {
		// quit discards pending messages, including the next scheduled reload.
		if (dataUpdateFromServerHandlerThread != null)
			dataUpdateFromServerHandlerThread.quit();
	}

	/**
	 * purge drops the cancelled tasks; timer itself is kept.
	 */
	public void cancelTimerTask() {
		Log.i(TAG, "canceling the timer task");
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	public void invokeOnFavoriteChannelsModified() {
		if (mFavoriteChannelsModifiedCallback != null) {
			mFavoriteChannelsModifiedCallback.onFavoriteChannelsModified();
		}
	}
}
