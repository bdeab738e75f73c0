/*
 * Abstract application base that, when created, initialises Realm, sets the configuration from
 * RealmDbHelper as Realm's default, builds a BitmapCache from the ActivityManager service and
 * enables vector drawables from resources. The visible activity is held only through weak
 * references, one for the current activity and a queue of every recorded one, so the application
 * keeps no activity alive. updateCurrentActivity filters out repeats before setCurrentActivity
 * records an activity and hands it to the toast facade of commonFactory, and removeActivity prunes
 * the queue. Subclasses supply build values, refresh behaviour, component creation and
 * preparation.
 */
package com.syvonex.player.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.storage.BitmapCache;

import app.realm.RealmDbHelper;

import errorhandling.ExceptionProcessor;

import di.CommonFactory;

public abstract class SyvonexApplicationCore extends MultiDexApplication {

	public static final String TAG = SyvonexApplicationCore.class.getSimpleName();
	/**
	 * Nothing in this class assigns instance, so getInstance returns null until something else
	 * stores the application here.
	 */
	protected static SyvonexApplicationCore instance;


	protected WeakReference<Activity> currentActivity = new WeakReference<>(null);
	protected Queue< WeakReference<Activity> > activityQueue = new ConcurrentLinkedQueue<>();

	protected CommonFactory commonFactory;

	private BitmapCache memoryMonitor;

	protected ExceptionProcessor component;

	protected RealmConfiguration realm;

	public static SyvonexApplicationCore getInstance() {
		return instance;
	}

	public ExceptionProcessor getComponent() {
		return component;
	}

	/**
	 * commonFactory must already be set, or the tracker call throws NullPointerException.
	 */
	protected void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = new WeakReference<>(currentActivity);
		activityQueue.add(new WeakReference<>(currentActivity));
		commonFactory.getToastFacade().attachActivity(currentActivity);
	}

	public void refresh() {
		doRefresh();
	}

	protected abstract void doRefresh();

	/**
	 * Null is ignored and an activity equal to the current one is not recorded again; a current
	 * reference whose activity was collected counts as none, so the new activity is set.
	 */
	protected void updateCurrentActivity(Activity activity) {

		  if( activity != null ) {
			  Activity currActivity = this.currentActivity.get();
			  if( currActivity == null ) {
				  setCurrentActivity(activity);
			  }else{
				  if( !currActivity.equals(activity) ) {
					  setCurrentActivity(activity);
				  }
			  }
		  }

	}

	/**
	 * Removes every entry for the given activity, not just the first, e.g. both references after
	 * switching A, B, A; removing through the queue during iteration is allowed because its
	 * iterator is weakly consistent.
	 */
	protected void removeActivity( Activity activity  ) {

		Iterator< WeakReference<Activity> > iterator = activityQueue.iterator();

		while( iterator.hasNext() ) {

			WeakReference<Activity>  activityWeakReference = iterator.next();
			Activity act = activityWeakReference.get();
			if( act != null ) {
				if( act.equals(activity) ) {
					activityQueue.remove(activityWeakReference);
				}
			}else{
				// drop references whose activity was already collected
				activityQueue.remove(activityWeakReference);
			}
		}
	}


	public BitmapCache getMemoryMonitor() {
		return memoryMonitor;
	}

	public abstract String getAppName();

	public abstract String getEnvironmentName();

	public abstract String getGitSha();

	public abstract String getServerUrl();

	public abstract String getApiKey();

	public abstract String getClientId();

	public abstract boolean isDebugBuild();

	public abstract String getBuildType();

	public abstract String getFlavor();

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, " build type debug false type = release");
		// Realm.init runs before the configuration is fetched and made default, because Realm
		// needs the application context first.
		Realm.init(this);

		realm = RealmDbHelper.INSTANCE.getRealmConfig();
		Realm.setDefaultConfiguration(realm);

		memoryMonitor = BitmapCache.createForDevice((ActivityManager) getSystemService(ACTIVITY_SERVICE));

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	public abstract ExceptionProcessor createComponent();

	public abstract void prepare();

	public CommonFactory getCommonFactory() {
		return commonFactory;
	}

	public RealmConfiguration getRealm() {
		return realm;
	}
}
