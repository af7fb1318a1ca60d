/*
 * Application object that holds app-wide state: tool settings read from the default
 * SharedPreferences, and static ad state shared by all activities. onCreate counts launches,
 * records the first launch time, flags the rate dialog until the user has rated, and loads the
 * settings; the change listener re-reads them after any edit. Activities call applyLanguage before
 * inflating views, then loadBanner and showInterstitial. Until the initialization callback sets
 * sdkInitialized, those two only start SDK initialization, and they do nothing while adsDisabled
 * is set.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.nfc.NdefMessage;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.ixvoria.supertoolbox.R;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.Locale;

public class App extends android.app.Application implements SharedPreferences.OnSharedPreferenceChangeListener
{
	public org.achartengine.model.XYSeries brakingSpeedSeries;
	public org.achartengine.model.XYSeries brakingDistanceSeries;
	public org.achartengine.model.XYSeries dragSpeedSeries;
	public org.achartengine.model.XYSeries dragDistanceSeries;
	Intent soundServiceIntent;
	public boolean imperialUnits = false;
	public boolean fahrenheit = false;
	public boolean smoothing = true;
	NdefMessage[] ndefMessages;
	org.achartengine.model.XYSeries cachedSeries;
	public int threshold = 3;
	int dangerThreshold = 0;
	int arraySize = 50;
	boolean audioEnabled = false;
	boolean vibrateEnabled = false;
	int dangerIndex = -1;
	/**
	 * readSettings fills these from the preference keys "1" to "21", for indices 0 to 20.
	 */
	int[] presetValues = new int[21];
	int maxLevel = 120;
	boolean bluetoothInput = false;
	boolean auxInput = false;
	boolean showPeaks = true;
	boolean showLine = true;
	/**
	 * A fraction, not a percent: readSettings divides the stored value by 100 and keeps the result
	 * within -0.9 to 10.
	 */
	float rulerCorrection = 0;
	float protractorCorrection = 0;
	String language = "";
	boolean doNotShowInterstitial = false;
	boolean showRateDialog = false;
	boolean passedOnCreate = true;
	boolean doNotShowPreloader = true;
	boolean restartService = false;
	// Signal generator state: mode 0 noise, 2 sine, 3 square; frequency -1 until set; volume 0..100.
	int signalMode = 0;
	int signalFrequency = -1;
	int signalVolume = 100;
	boolean signalPlaying = false;
	boolean signalResume = false;
	boolean skipLevelInterstitial = false;
	boolean firstPermissionFlow = true;
	String ownQuestion;
	
    /**
     * Two static interstitial slots that outlive any one activity; showInterstitial shows
     * whichever slot is ready and reloads the other one.
     */
    static MoPubInterstitial primaryInterstitial, secondaryInterstitial;
    /**
     * Null until the language preference is set, and while it is null applyLanguage leaves the
     * locale alone.
     */
    static String languageCode;
    static boolean recreateHome = false;
    /**
     * Set only by the initialization callback; until then the ad helpers start initialization
     * instead of loading ads.
     */
    static boolean sdkInitialized = false; 
    static boolean adsDisabled = false;

    public App()
    {
    	super();
    }
    
    /**
     * Starts the SDK with the interstitial unit id. On completion it fills only the empty slots:
     * the primary is loaded, so a later showInterstitial can find it ready, while the secondary is
     * created but not loaded.
     */
    public static void initMoPub(final Activity context){
    	 MoPub.initializeSdk(context, new SdkConfiguration.Builder(context.getString(R.string.interstitial_ad_unit_id)).withLogLevel(MoPubLog.LogLevel.INFO).build(), new SdkInitializationListener(){
        	@Override
        	public void onInitializationFinished() {
        		sdkInitialized = true;
        		if(primaryInterstitial == null){
        			primaryInterstitial = new MoPubInterstitial(context,context.getString(R.string.interstitial_ad_unit_id));
        			primaryInterstitial.load();
        		}
        		if(secondaryInterstitial == null)
        			secondaryInterstitial = new MoPubInterstitial(context, context.getString(R.string.interstitial_ad_unit_id));
    		}
        });
    }
    
    public static void applyLanguage(Activity activity){
    	if(languageCode != null) {
            Locale locale = new Locale(languageCode); 
            Resources resources = activity.getResources(); 
            DisplayMetrics dm = resources.getDisplayMetrics(); 
            Configuration config = resources.getConfiguration(); 
            // Changes this activity's resources, so it must run before setContentView for inflated
            // text to use the chosen language.
            config.locale = locale; 
            resources.updateConfiguration(config, dm);   
    	}
    }
    
    public static void loadBanner(final Activity activity, MoPubView view){
    	if((!adsDisabled)&&(view != null)){
			try{
				// A call made before initialization completes only starts it, so this banner stays
				// unloaded until loadBanner is called again.
				if(sdkInitialized == false)
					initMoPub(activity);
			    else {
			    	view.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
				    view.loadAd();
			    }
			}
			catch(Exception ex){}
    	}
    }
    
    public static void showInterstitial(Activity activity){
    	if((!adsDisabled)){
    		try{
    			if(sdkInitialized == false)
    				initMoPub(activity);
    			else{
    				// Showing the primary replaces the secondary with a freshly loaded one;
    				// otherwise the secondary is shown if it is ready.
    				if((primaryInterstitial != null)&&(primaryInterstitial.isReady())){
    					primaryInterstitial.show();
    					if(secondaryInterstitial != null)
    						secondaryInterstitial.destroy();
    					secondaryInterstitial = new MoPubInterstitial(activity, activity.getString(R.string.interstitial_ad_unit_id));
    					secondaryInterstitial.load();
    				}
    				else {
    					if((secondaryInterstitial != null)&&(secondaryInterstitial.isReady()))
    						secondaryInterstitial.show();
    					// The primary interstitial is always recreated when it was not shown
    					if(primaryInterstitial != null)
    						primaryInterstitial.destroy();
    					primaryInterstitial = new MoPubInterstitial(activity,activity.getString(R.string.interstitial_ad_unit_id));
    					primaryInterstitial.load();
    				}
    			}
    		}
		    catch(Exception ex){}
    	}
    }
    
	@Override
	public void onCreate()
	{
		super.onCreate();
		SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		preferences.registerOnSharedPreferenceChangeListener(this);
		// A number that cannot be read keeps its earlier value; the other settings still load
		try{
			languageCode = preferences.getString("language", null);
			// The default is 0, plus one, so the first launch stores 1.
			long launchCount = preferences.getLong("launchCount", 0) + 1;
	        long firstLaunch = preferences.getLong("firstLaunch", 0);
	        boolean rated = preferences.getBoolean("rated", false);
	        SharedPreferences.Editor editor = preferences.edit();
	        editor.putLong("launchCount", launchCount);
	        // 0 means no time has been recorded yet, so the first launch time is written once and
	        // then kept.
	        if(firstLaunch == 0)
	        {
	            editor.putLong("firstLaunch", System.currentTimeMillis());
	        }
	        editor.commit();
	        // Set on each launch while the rated preference is still false.
	        if (rated == false)
	        	showRateDialog = true;
		
			readSettings(preferences);
		
			preferences.registerOnSharedPreferenceChangeListener(this);
			soundServiceIntent = new Intent(getBaseContext(), SoundSignalService.class);
		}
		catch(Exception ex){}
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		if(primaryInterstitial != null)
			primaryInterstitial.destroy();
		if(secondaryInterstitial != null)
			secondaryInterstitial.destroy();
		BillingManager.endConnection();
	}

	/**
	 * A change to any key re-reads every setting, not only the one that changed.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
	{
		// A number that cannot be read keeps its earlier value; the other settings still load
		try{
			readSettings(preferences);
		}
		catch(Exception ex){}
	}

	/**
	 * Reads the settings that the tools use; onCreate also reads the launch counters and language.
	 */
	private void readSettings(SharedPreferences preferences)
	{
		// Stored as a percent, so "5" gives 0.05. The clamp runs even when parsing fails; e.g.
		// "-95" gives -0.9 and "2000" gives 10.
		try{ rulerCorrection =  (float)(Float.parseFloat(preferences.getString("ruler_correction", "0"))/100.0); }
		catch(NumberFormatException ex){}
		if(rulerCorrection>10.0)
			rulerCorrection = 10.0f;
		else if(rulerCorrection<-0.9)
			rulerCorrection=-0.9f;
	
		// In degrees, e.g. "25" clamps to 20; text that cannot be parsed keeps the previous value.
		try{ protractorCorrection =  Float.parseFloat(preferences.getString("protractor_correction", "0")); }
		catch(NumberFormatException ex){}
		if(protractorCorrection>20.0)
			protractorCorrection = 20.0f;
		else if(protractorCorrection<-20.0)
			protractorCorrection=-20.0f;
	
		// Any value other than M, including an unexpected one, selects imperial units.
		if(preferences.getString("units", "M").equals("M"))
			imperialUnits = false;
		else
			imperialUnits = true;
	
		if(preferences.getString("temperature_units", "C").equals("C"))
			fahrenheit = false;
		else
			fahrenheit = true;
	
		smoothing = preferences.getBoolean("smooth", true);
	
		// Text that cannot be parsed keeps the previous threshold; no range is enforced.
		try{ threshold = Integer.parseInt(preferences.getString("treshold", "3")); }
		catch(NumberFormatException ex){}
	
		// BT selects Bluetooth input and AUX selects auxiliary input. Any other value, including
		// the default IN, clears both, so at most one of them is true after this runs.
		if (preferences.getString("IO", "IN").equals("BT"))
		{
			bluetoothInput = true;
			auxInput = false;
		}
		else if (preferences.getString("IO", "IN").equals("AUX"))
		{
			bluetoothInput = false;
			auxInput = true;
		}
		else
		{
			bluetoothInput = false;
			auxInput = false;
		}
	
		// A missing key stores 0, but text that cannot be parsed keeps the slot's previous value.
		for(int i=0; i<presetValues.length; i++)
		{
			try{ presetValues[i] = Integer.parseInt(preferences.getString(Integer.toString(i + 1), "0")); }
			catch(NumberFormatException ex){}
		}
	
		showPeaks = preferences.getBoolean("showPeaks", true);
	
		showLine = preferences.getBoolean("showLine", true);
	
		try{ maxLevel = Integer.parseInt(preferences.getString("scaleMax", "120")); }
		catch(NumberFormatException ex){}
	}
}
