/*
 * Hosts the libGDX game on Android and connects it to platform services: the in-app shop and
 * purchase database, Google Play games sign-in, leaderboards, achievements, cloud save, offers,
 * ads and age-gated analytics. onCreate builds the game through startBeforeTerms first, then asks
 * the terms library for an age check, whose callbacks start sign-in and, for a passing age,
 * Burstly, Flurry and Crashlytics. onPause schedules return-reminder and free-spin alarms and
 * onResume cancels them, while launch intents carrying "AppRestored" or "Time" extras grant a
 * one-time bonus of 300 and log the launch reason. Cloud save serializes two maps into app-state
 * slots 0 and 1, and cloud load counts the two slot callbacks in keyCounter so the progress dialog
 * closes only after both have replied.
 */
package com.velteno.beetlebreaker.android.rowgplay;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.burstly.lib.conveniencelayer.Burstly;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.android.rowgplay.shop.PurchaseDatabase;
import com.velteno.beetlebreaker.android.rowgplay.shop.ShopActionResolverAndroid;
import com.velteno.beetlebreaker.android.rowgplay.shop.ShopAndroidHandler;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.constants.Constants;
import com.velteno.beetlebreaker.constants.Texts;
import com.velteno.beetlebreaker.interfaces.GoogleInterface;
import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionFactory;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.libterms.Terms;
import com.velteno.libterms.TermsFactory;
import com.velteno.libterms.TermsListener;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.example.games.basegameutils.GameHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Activity that also acts as the listener for sign-in, terms, Play services connection, app-state
 * and offer callbacks, so every callback lands on this one instance and shares its fields.
 */
public class BeetleBattleAndroidActivity extends AndroidApplication implements GameHelper.GameHelperListener,GoogleInterface,
		TermsListener,GooglePlayServicesClient.ConnectionCallbacks,GooglePlayServicesClient.OnConnectionFailedListener, SearchManager.OnCancelListener, OnStateLoadedListener, OfferSessionListener{
	
	private GdxGame mGame;
	/**
	 * Set by the age-verification callbacks and read in onResume to decide whether a Flurry
	 * session may start; being static, it keeps its value across activity instances in the same
	 * process.
	 */
	public static boolean isNotKid=false;
	
	private ActionResolverAndroid mActionResolverAndroid;
	private ShopActionResolverAndroid mShopActionResolverAndroid;
	/**
	 * Built at field initialisation, but set up only inside loginGooglePlus, which the
	 * age-verification callbacks call.
	 */
	private final GameHelper aHelper = new GameHelper(this);
	/**
	 * Obtained from the helper in loginGooglePlus; loadFromCloud and saveToCloud use it only after
	 * getSignedIn reports true.
	 */
	private AppStateClient mHelper;
	private OfferSession offerSession;
	
	private PurchaseDatabase mPurchaseDatabase;
	
	private Terms terms;
	private Intent intent;
	/**
	 * The serialization streams are fields that each convert or parse call replaces, so byteOut
	 * and byteOut2 hold the payload that saveToCloud reads right after calling the converters.
	 */
	private ObjectOutputStream out;
	private ObjectOutputStream out2;
	private ByteArrayOutputStream byteOut;
	private ByteArrayOutputStream byteOut2;
	private ObjectInputStream in;
	private ByteArrayInputStream byteIn;
	
	protected Context mContext;
	protected ProgressDialog progressDialog;
	/**
	 * Becomes true when a notification launch grants the bonus; onResume then cancels the reminder
	 * alarms even though isBonusReceived is also true.
	 */
	private boolean isAlarmRestored = false;
	private Handler mHandler;
	
	/**
	 * Set by ageVerificationPendingDialogDisplay and checked in onCreate right after
	 * TermsFactory.getInstance, so it only opens the terms dialog if that callback fired during
	 * the getInstance call.
	 */
	private boolean isNeedToDisplay=false;
	/**
	 * True after ageVerificationCriteriaMet has already started a Flurry session, so the next
	 * onResume skips starting another one and then clears the flag.
	 */
	private boolean isStartedFromTerms;
	/**
	 * Static bonus flag, refreshed in each onResume from the stored "notification" post time being
	 * "1"; it stops onPause from scheduling the return reminders.
	 */
	public static boolean isBonusReceived;
	
	/**
	 * Counts onStateLoaded replies since the last cloud load or save reset; a slot handler that
	 * sees 2 closes the progress dialog.
	 */
	private int keyCounter;
	/**
	 * App-state slot keys: slot 0 holds the serialized game file map, slot 1 holds the coin and
	 * diamond counts.
	 */
	private static final int STATE_KEY_GAME_FILES = 0;
	private static final int STATE_KEY_OWNED_COUNTS = 1;
	
	/**
	 * Assigned in startBeforeTerms; every alarm method depends on it being set first.
	 */
	private AlarmManager am;
	
	/**
	 * Clears only the bonus flag; isNotKid keeps its value.
	 */
	public static void resetStaticFields(){
		isBonusReceived = false;
	}
	
	@Override
    public void onCreate (Bundle savedInstanceState)
    {
          super.onCreate(savedInstanceState);
          
          // A launcher tap that opens this activity on top of an existing task finishes the new
          // copy at once, so the running game is brought forward instead of a second game, shop
          // and database being built.
          if (!isTaskRoot()) {
          	Intent intent = getIntent();
              String intentAction = intent.getAction();
              if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                  finish();
                  // Returning before startBeforeTerms leaves the finished copy without a game,
                  // handler or alarm manager.
                  return;
              }
          }
          
          mContext = this;
          // Must run before the terms check, because the lifecycle methods that follow use mGame,
          // mHandler, am and the shop resolver it creates.
          startBeforeTerms();
          
          
          // This activity is the terms listener, so the ageVerification callbacks below decide
          // sign-in, ads and analytics.
          terms = TermsFactory.getInstance( this , this, false, Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE, null);
          if(isNeedToDisplay) { 
        	  	intent = terms.intentForTermsDialogActivity();
      			startActivity(intent);
      			isNeedToDisplay = false;
          }
          
          
    }
    
    /**
     * Shows offers only while the main menu is the current screen; the UI work is posted to
     * mHandler, which startBeforeTerms creates on the thread that runs onCreate.
     */
    public void showOffers() { 
  		
    	 if(mGame.getScreen() != null) {
    		if(mGame.getScreen().equals(mGame.mainMenuScreen)) {
    			
    			mHandler.post(new Runnable() { 
    				@Override
    				public void run() {
    					
    					// The session is recreated here if onDestroy released it.
    					if(offerSession == null) {
    						 offerSession = OfferSessionFactory.getInstance(BeetleBattleAndroidActivity.this, 
    								 											"universal", 
    								 											OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, 
    								 											getApplicationContext());
    					}
    			
    					offerSession.activateUIOverActivity(BeetleBattleAndroidActivity.this, OfferSession.OffersCorner.OFFERS_CORNER_TOP_RIGHT, OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
    			
    				}
    			});
    		}
    	 }
    }

    /**
     * The null check sits inside the posted runnable because onDestroy may null the session before
     * the runnable runs.
     */
    public void hideOffers() {
    	
    	mHandler.post(new Runnable() { 
			@Override
			public void run() {
    			if(offerSession != null) {
    				offerSession.deactivateUI();
    			}
			}
    	});
    }
    
    /**
     * Order matters: the shop and action resolvers must exist before the GdxGame constructor
     * receives them, and initialize must run before the purchase database is initialised and
     * linked to the game.
     */
    public void startBeforeTerms() { 
    	am = (AlarmManager) getSystemService(ALARM_SERVICE);
    	
    	// Create an instance of AndroidApplicationConfiguration.
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useGL20 = true;
        cfg.hideStatusBar = true;
        
        //Init sku
        GdxGame.SHOP_TEXT_BANK_SKU_X2 = "d" + this.getClass().getPackage().getName() + ".2usd_diamonds";
    	GdxGame.SHOP_TEXT_BANK_SKU_X5 = "d" + this.getClass().getPackage().getName() + ".5usd_diamonds";
    	GdxGame.SHOP_TEXT_BANK_SKU_X10 = "d" + this.getClass().getPackage().getName() + ".10usd_diamonds";
        
        // The shop handler's static context is set before the purchase database and shop resolver
        // are created.
        ShopAndroidHandler.mContext = this;
        
        mPurchaseDatabase = PurchaseDatabase.getInstance(this);
        mShopActionResolverAndroid = new ShopActionResolverAndroid(this, mPurchaseDatabase);
        mShopActionResolverAndroid.initShop();
        mActionResolverAndroid = new ActionResolverAndroid(this);
        
        // Create an android application passing in an ActionResolver implementation.
        mGame = new GdxGame(mActionResolverAndroid, mShopActionResolverAndroid, this, this.getClass().getPackage().getName());
        // Starts the libGDX application with the GL20, status-bar-hidden configuration and mGame
        // as the listener.
        initialize(mGame, cfg);
        mPurchaseDatabase.initDb();
        mPurchaseDatabase.setGame(mGame);
        isAlarmRestored = false;
        mHandler = new Handler();
        progressDialog = new ProgressDialog(mContext);
        // The offer session is created up front; showOffers recreates it only if it was released.
        offerSession = OfferSessionFactory.getInstance(this,"universal", OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, getApplicationContext());
    }
    
    /**
     * The helper has to be set up before its app-state client can be fetched; connect starts an
     * asynchronous connection whose callbacks are empty in this class.
     */
    public void loginGooglePlus() { 
    	
    	
		
    	aHelper.setup(this,5);
    	mHelper = aHelper.getAppStateClient();
    	mHelper.connect();	
    }
    
    /**
     * The menu key is forwarded to whichever of the game or main menu screens is current and is
     * reported as handled; every other key returns false.
     */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
          boolean value = true;
          switch (keyCode) {
          case KeyEvent.KEYCODE_MENU:
        	  
        	  if(mGame.getScreen() != null) {
	        	  if(mGame.getScreen().equals(mGame.gameScreen)) {
	        		  mGame.gameScreen.onMenuClick();
	        	  }else if(mGame.getScreen().equals(mGame.mainMenuScreen)) {
	        		  mGame.mainMenuScreen.onMenuClick();
	        	  }
        	  }
              value = true;
              break;
           default:
              value = false;
              break;
          }
          return value;
    }
    
    /**
     * Schedules three one-shot wake-up broadcasts at 1, 3 and 7 days; e.g. a pause at time T fires
     * at T+86,400,000, T+259,200,000 and T+604,800,000 ms.
     */
    private void setOneTimeAlarm() {
    	
    	 Intent intent24 = new Intent(this, TimeAlarm24.class);
         // Request codes 0, 1 and 2 keep the three pending intents distinct; clearOneTimeAlarm
         // must rebuild them with the same classes and codes for cancel to match.
         PendingIntent pendingIntent24 = PendingIntent.getBroadcast(this, 0, intent24,
             PendingIntent.FLAG_ONE_SHOT);
		
		 Intent intent48 = new Intent(this, TimeAlarm72.class);
		 PendingIntent pendingIntent48 = PendingIntent.getBroadcast(this, 1, intent48,
		     PendingIntent.FLAG_ONE_SHOT);
		     	
		 Intent intent72 = new Intent(this, TimeAlarm168.class);
		 PendingIntent pendingIntent72 = PendingIntent.getBroadcast(this, 2, intent72,
		     PendingIntent.FLAG_ONE_SHOT);
    	    
    	// Setting an alarm for an equal pending intent replaces the earlier one, so each pause
    	// pushes the reminders forward instead of stacking them.
    	am.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() +
    				AlarmManager.INTERVAL_DAY, pendingIntent24);
    	am.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() +
    		AlarmManager.INTERVAL_DAY * 3, pendingIntent48);
    	am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +  AlarmManager.INTERVAL_DAY * 7, pendingIntent72);
    	
    }
    
    /**
     * Rebuilds the three pending intents exactly as setOneTimeAlarm does, so cancel finds the
     * scheduled alarms.
     */
    private void clearOneTimeAlarm() {
    	Intent intent24 = new Intent(this, TimeAlarm24.class);
        PendingIntent pendingIntent24 = PendingIntent.getBroadcast(this, 0, intent24,
            PendingIntent.FLAG_ONE_SHOT);
		
		 Intent intent48 = new Intent(this, TimeAlarm72.class);
		 PendingIntent pendingIntent48 = PendingIntent.getBroadcast(this, 1, intent48,
		     PendingIntent.FLAG_ONE_SHOT);
		     	
		 Intent intent72 = new Intent(this, TimeAlarm168.class);
		 PendingIntent pendingIntent72 = PendingIntent.getBroadcast(this, 2, intent72,
		     PendingIntent.FLAG_ONE_SHOT);
    	    
		// Each cancel has its own try, so a failure on one alarm still lets the others be
		// cancelled.
		try {
		      am.cancel(pendingIntent24);
		  } catch (Exception e) {
			Log.e("Beetle Breaker", "AlarmManager update was not canceled. " + e.toString());
		 }
		 try {
		      am.cancel(pendingIntent48);
		  } catch (Exception e) {
			Log.e("Beetle Breaker", "AlarmManager update was not canceled. " + e.toString());
		 }
		 try {
		      am.cancel(pendingIntent72);
		  } catch (Exception e) {
			Log.e("Beetle Breaker", "AlarmManager update was not canceled. " + e.toString());
		 }
		 	
    }
    
   	@Override
   	public void onPause()
    {
   		Burstly.onPauseActivity(this);
   		AudioPlayer.stopAllSound(); 
   		
   		
   		// Return reminders are scheduled only while the notification bonus has not yet been
   		// received.
   		if(!isBonusReceived){
   			setOneTimeAlarm();	
   		}
   		
		// The free-spin alarm is scheduled only when game files are loaded and the game screen has
		// a wheel object.
		if(GdxGame.files!=null) {
			if(mGame.gameScreen!=null) {
				if(mGame.gameScreen.mBeetleWheelObject!=null) {
					 Intent intentFreeSpin = new Intent(this, TimeAlarmFreeSpin.class);
					 PendingIntent pendingIntentFreeSpin = PendingIntent.getBroadcast(this, 3, intentFreeSpin,
					     PendingIntent.FLAG_ONE_SHOT);
					 
					 // The stored wheel seconds are parsed as a float and truncated, e.g. "90.7"
					 // becomes 90 and the alarm fires 90,000 ms later; 0 or less schedules
					 // nothing.
					 long spinRechargeTimerSeconds = (long) Float.parseFloat(GdxGame.files.
										  getOptionsAndProgress("shop", "wheel-seconds", "0"));
					 if(spinRechargeTimerSeconds>0)
					 {
						 am.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() +
					    				1000 * spinRechargeTimerSeconds, pendingIntentFreeSpin);
					 }
				}
			}
		}
		  
		 // The purchase database is closed on every pause and reopened at the start of onResume.
		 mPurchaseDatabase.close();  
		 super.onPause();
		 mShopActionResolverAndroid.onPause();
		 
		 // The game screen is paused only when it is the current screen.
		 if(mGame.getScreen() != null) {
	    	  if(mGame.getScreen().equals(mGame.gameScreen)) {
	    		 mGame.gameScreen.onPause(); 
	    	  }
		 }
		
		FlurryAgent.onEndSession(mContext);
   		
    }

    
    /**
     * Opens the purchase database before anything else, so a bonus grant later in this method can
     * write to it.
     */
    @Override
    public void onResume()
    {
    	Burstly.onResumeActivity(this);	
    	mPurchaseDatabase.open();
        super.onResume();
        mShopActionResolverAndroid.onResume();
        
        // Uses isBonusReceived from before the refresh below: the reminders are cancelled while no
        // bonus has been taken, or when this instance just granted it.
        if(!isBonusReceived || isAlarmRestored) { 
        	clearOneTimeAlarm();
        }
		
		// The free-spin alarm is cancelled on every resume and scheduled again by the next pause.
		Intent intentFreeSpin = new Intent(this, TimeAlarmFreeSpin.class);
		PendingIntent pendingIntentFreeSpin = PendingIntent.getBroadcast(this, 3, intentFreeSpin,
		   PendingIntent.FLAG_ONE_SHOT);
		
		 try {
		      am.cancel(pendingIntentFreeSpin);
		  } catch (Exception e) {
			Log.e("Beetle Breaker", "AlarmManager update was not canceled. " + e.toString());
		 }
        
        try { 
        	// The flag follows the stored "notification" value; if reading it throws, the previous
        	// value is kept.
        	isBonusReceived = ShopAndroidHandler.getFacebookPostTime("notification").equals("1");
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
        	
        // Starts a Flurry session only for users who passed the age check, unless
        // ageVerificationCriteriaMet has just started one.
        if(isNotKid && !isStartedFromTerms) { 
        	FlurryAgent.onStartSession(mContext, "YOUR_FLURRY_API_KEY");
        	// configure Flurry
    	    FlurryAgent.setLogEvents(true);
        }
        	
        isStartedFromTerms = false;
        
        
        // getIntent still returns the launch intent here, because onNewIntent never calls
        // setIntent; the extras are removed once read so a later resume does not grant or log them
        // again.
        if(getIntent() != null) { 
        	
        	Bundle extras = getIntent().getExtras();
        	
        	if(extras != null) {
	        	if(!isBonusReceived) {
	        	
		        	String value = extras.getString("AppRestored");
		        	String valueTime = extras.getString("Time");
		  
		        	getIntent().removeExtra("AppRestored");
		        	getIntent().removeExtra("Time");
		        	
		        	if(value != null) { 
		        		// A notification launch stores "1" as the notification post time, so
		        		// future resumes read the bonus as received; "c300".substring(1) is "300",
		        		// which parses to a bonus of 300.
		        		if(value.equals("notification")) { 
		        			ShopAndroidHandler.setPostTime("notification", "1");
		        			GdxGame.showPrizeMsg = true;
		        			mPurchaseDatabase.addBonus(0, Integer.parseInt("c300".substring(1)));
		        			isAlarmRestored = true;
		        			isBonusReceived = true;
		        		}
			        }
		        	
		        	// The reminder delays 24, 72 and 168 are logged as "game_launched_for_reward"
		        	// with the delay as the "time" parameter; other values are ignored.
		        	if(valueTime != null) { 
		        		if(valueTime.equals("24")) { 
		        			Map<String, String> params = new HashMap<String, String>();
		   			  		params.put("time", "24");
		   			  		mActionResolverAndroid.flurryAgentLogEvent("game_launched_for_reward", params);
		        		}
		        		else if(valueTime.equals("72")) {
		        			Map<String, String> params = new HashMap<String, String>();
		   			  		params.put("time", "72");
		   			  		mActionResolverAndroid.flurryAgentLogEvent("game_launched_for_reward", params);
		        		}
		        		else if(valueTime.equals("168")) {
		        			Map<String, String> params = new HashMap<String, String>();
		   			  		params.put("time", "168");
		   			  		mActionResolverAndroid.flurryAgentLogEvent("game_launched_for_reward", params);
		        		}
		        	}
			        
	        	}
	        	// The free-spin launch check runs whether or not the bonus was received, so wheel
	        	// launches are logged after the bonus too.
	        	if(extras != null) { 
	        		String valueTime = extras.getString("Time");
		        	getIntent().removeExtra("Time");
		        	
		        	if(valueTime != null) { 
		        		if(valueTime.equals("Wheel")) { 
		        			mActionResolverAndroid.flurryAgentLogEvent("game_launched_wheel");
		        		}
		        	}
	        	}
        	}
        }
        	
         
    }
    
    /**
     * Handles the same extras as onResume for intents delivered to a running instance, so a
     * reminder tapped while the game is alive still grants the bonus and logs the launch.
     */
    @Override
    public void onNewIntent(Intent intent) {
    	if (intent != null) { 
    		
    		Bundle extras = intent.getExtras();
        	if(extras != null) {
	    		if(!isBonusReceived) {
		    		String value = extras.getString("AppRestored");
		        	String valueTime = extras.getString("Time");
		        	intent.removeExtra("AppRestored");
		        	intent.removeExtra("Time");

		    		
		        	if(value != null) { 
		        		if(value.equals("notification")) { 
		        			ShopAndroidHandler.setPostTime("notification", "1");
		        			GdxGame.showPrizeMsg = true;
		        			mPurchaseDatabase.addBonus(0, Integer.parseInt("c300".substring(1)));
		        			isAlarmRestored = true;
		        			isBonusReceived = true;
		        		}
		    		}
		        	
		        	if(valueTime != null) { 
		        		if(valueTime.equals("24")) { 
		        			Map<String, String> params = new HashMap<String, String>();
		   			  		params.put("time", "24");
		   			  		mActionResolverAndroid.flurryAgentLogEvent("game_launched_for_reward", params);
		        		}
		        		else if(valueTime.equals("72")) {
		        			Map<String, String> params = new HashMap<String, String>();
		   			  		params.put("time", "72");
		   			  		mActionResolverAndroid.flurryAgentLogEvent("game_launched_for_reward", params);
		        		}
		        		else if(valueTime.equals("168")) {
		        			Map<String, String> params = new HashMap<String, String>();
		   			  		params.put("time", "168");
		   			  		mActionResolverAndroid.flurryAgentLogEvent("game_launched_for_reward", params);
		        		}
		        	}
			        
		    	}
	        	if(extras != null) { 
	        		String valueTime = extras.getString("Time");
		        	intent.removeExtra("Time");
		        	
		        	if(valueTime != null) { 
		        		if(valueTime.equals("Wheel")) { 
		        			mActionResolverAndroid.flurryAgentLogEvent("game_launched_wheel");
		        		}
		        	}
	        	}
        	}
    	}
    	// super.onNewIntent runs after the extras are removed.
    	super.onNewIntent(intent);
    	
    }
    
    @Override
	public void onStart() {
		super.onStart();
		// The shop resolver follows the activity's start and stop after super has run.
		mShopActionResolverAndroid.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		mShopActionResolverAndroid.onStop();
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Every result goes to both the shop resolver and the sign-in helper, before super.
		mShopActionResolverAndroid.onActivityResult(requestCode, resultCode, data);
		aHelper.onActivityResult(requestCode,resultCode,data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		// The offer session is closed and nulled first, so any hideOffers runnable still queued
		// finds null.
		if(offerSession != null) {
			offerSession.closeSession();
			offerSession = null;
		}
		Burstly.onDestroyActivity(this);	
		terms = null;
		
		super.onDestroy();
		// The shop resolver is destroyed after super.onDestroy and only if it exists.
		if(mShopActionResolverAndroid != null) {
			mShopActionResolverAndroid.onDestroy();
		}
		
	}
    
	/**
	 * The sign-in result is not acted on; callers check getSignedIn instead.
	 */
	@Override
	public void onSignInFailed() {
		
	}

	@Override
	public void onSignInSucceeded() {
		
	}

	/**
	 * Acts as a toggle on the UI thread: signs out when signed in, otherwise starts the
	 * user-initiated sign-in flow; any exception from posting is swallowed.
	 */
	@Override
	public void Login() {
		try
		{

			this.runOnUiThread(new Runnable() 
			{ 
				@Override
			    public void run() 
			    {
					if (aHelper.isSignedIn())
					{
						
						aHelper.signOut();
					}
					else
					{        
						
						aHelper.beginUserInitiatedSignIn();
					}

			    }
			});

		}catch (Exception e)
    	{
		}
	}
	
	@Override
	public void LogOut() {
		try
		{

			this.runOnUiThread(new Runnable() 
			{ 
				@Override
			    public void run() 
			    {
					aHelper.signOut();
			    }
			});

		}catch (Exception e)
    	{
		}
		
	}

	@Override
	public boolean getSignedIn() {
		return aHelper.isSignedIn();
	}

	@Override
	public void submitStarsScore(int score) {
			// Scores are submitted only while the games client is connected and are otherwise
			// dropped without notice; the leaderboard id comes from a string resource.
			if (aHelper.getGamesClient().isConnected()){
			    aHelper.getGamesClient().submitScore(getString(R.string.starsleaderBoardID), score);
			}
		
	}

	@Override
	public void submitPointsScore(int score) {
			if (aHelper.getGamesClient().isConnected()){
			    aHelper.getGamesClient().submitScore(getString(R.string.pointsleaderBoardID), score);
			}	
		
	}

	/**
	 * When not connected it only shows a sign-in toast; otherwise it shows a progress dialog,
	 * loads the server achievements, pushes local progress that is ahead of them and then opens
	 * the achievements screen.
	 */
	@Override
	public void loadAchievementsData() {
		if(!aHelper.getGamesClient().isConnected()) {
			mHandler.post(new Runnable() { 

				@Override
				public void run() {
					Toast.makeText(mContext, Texts.SIGN_IN, Toast.LENGTH_SHORT).show();	
				} 
	        });
		}
		else {
				
				mHandler.post(new Runnable() { 

					@Override
					public void run() {
						progressDialog.setTitle("Please Wait...");
						progressDialog.setMessage("Sending achievements data");
						progressDialog.setCancelable(true);
	                    progressDialog.show();
	                   					
					}
					
		        });
			 	aHelper.getGamesClient().loadAchievements(new OnAchievementsLoadedListener() {
					
					@Override
					public void onAchievementsLoaded(int statusCode, AchievementBuffer buffer) {
						aHelper.getGamesClient();
						
						// 0 = status OK
						if (statusCode == 0) {
							
							Iterator<Achievement> iAch = buffer.iterator();
							
							while(iAch.hasNext()) {
								Achievement ach = iAch.next();
								// Incremental achievements pass their server step count; all other
								// achievements pass 0, so any local amount above 0 triggers an
								// unlock or increment.
								if(ach.getType() == Achievement.TYPE_INCREMENTAL) {
									
									trySendAchData(ach.getAchievementId(), ach.getCurrentSteps());
									
								}else {
									trySendAchData(ach.getAchievementId(), 0);
								}
							}

						}
						// The buffer is closed whether or not the status was OK, and the
						// achievements screen is opened afterwards in both cases.
						buffer.close();
						
						mHandler.post(new Runnable() { 

							@Override
							public void run() {
								if(progressDialog.isShowing()) { 
									progressDialog.dismiss();
								}
			                   					
							}
							
				        });
						getAchievemnts();
					}
				}, true );
		}
	}
	
	/**
	 * Scans every column of the local achievement table: row 1 is the local key into the
	 * "achievements" progress, row 6 is the server achievement id to match.
	 */
	private void trySendAchData(String achId, int achProgress) {
		for(int i = 0; i < mActionResolverAndroid.getAchTable()[0].length; i++) {
			try {
			
				
			String achLocalId = mActionResolverAndroid.getAchTable()[1][i];
			String achLocalCode = mActionResolverAndroid.getAchTable()[6][i];
			int amount = Integer.valueOf(GdxGame.files.
					  getOptionsAndProgress("achievements", 
					 mActionResolverAndroid.getAchTable()[1][i], "0"));
			
			// These columns keep their amount in thousandths and are scaled down with integer
			// division, e.g. 25,400 becomes 25.
			if(i == 1 || i == 7 || i == 13 || i == 19) { 
				amount /= 1000;
			}
			
			// Only a column whose code matches and whose local amount beats the server progress is
			// sent; e.g. local 12 against server 5 increments by 7.
			if(achLocalCode.equals(achId) && amount > achProgress) {
				
				int incStepForAchieve = amount - achProgress;
				
				// These columns are unlocked outright instead of incremented.
				if(i == 2 || i == 8 || i == 14 || i == 20) { 
					
					unlockAchievement(achId);
					Log.i("Achievement", achLocalId + " - unlocked");
				}else {
					incrementAchievement(achId, incStepForAchieve);
					Log.i("Achievement", achLocalId + " += " + incStepForAchieve);
				}
				
			}
			}
			catch(NumberFormatException e) {
				e.printStackTrace();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Returns true when the request was handed to a connected client, not when the server
	 * confirmed it.
	 */
	@Override
	public boolean incrementAchievement(String id, int numSteps) {
		boolean res = false;
		if(aHelper.getGamesClient().isConnected()) {
			aHelper.getGamesClient().incrementAchievement(id, numSteps);
			res = true;
		}
		return res;
	}

	@Override
	public boolean unlockAchievement(String id) {
		boolean res = false;
		if(aHelper.getGamesClient().isConnected()) {
			aHelper.getGamesClient().unlockAchievement(id);
			res = true;
		}
		return res;
	}
	
	/**
	 * Opens the achievements screen with request code 106; its result reaches onActivityResult
	 * like any other.
	 */
	@Override
	public void getAchievemnts(){ 
		if(aHelper.getGamesClient().isConnected()) {
			startActivityForResult(aHelper.getGamesClient().
									getAchievementsIntent(),106);
		}else {
			mHandler.post(new Runnable() { 

				@Override
				public void run() {
					Toast.makeText(mContext, Texts.SIGN_IN, Toast.LENGTH_SHORT).show();	
				}
				
	        });
		}
	}
	
	@Override
	public void getAllLeaderboards() {
		if(aHelper.getGamesClient().isConnected()) {
			// Request code 107 is used for the leaderboards screen.
			startActivityForResult(aHelper.getGamesClient().
									getAllLeaderboardsIntent(),107);
		}else {
			mHandler.post(new Runnable() { 

				@Override
				public void run() {
					Toast.makeText(mContext, Texts.SIGN_IN, Toast.LENGTH_SHORT).show();	
				}
				
	        });
		}
	}
	
	// check for connectivity	
	@Override
	public boolean isConnectingToInternet()	{		             
	    ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	      
	    if (cm != null)
	      {		            
	    	
	    	NetworkInfo[] info = cm.getAllNetworkInfo();		                           
	            	
            if (info != null)	            	
            {			                   
	        	for(int i=0; i<info.length; i++)            	
	        	{	    				            		
	        		if (info[i].getState() == NetworkInfo.State.CONNECTED)	            			
	            	{	                        	
	        			return true;		                        	
	            	}		
	        	}            
	        }            
	    }
	    
	    mHandler.post(new Runnable() { 

			@Override
			public void run() {
				Toast.makeText(mContext, Constants.NO_INTERNET_CONNECTIONS, Toast.LENGTH_SHORT).show();
				if(progressDialog.isShowing()) { 
					progressDialog.dismiss();
				}
				
			}
			
        });
	    
	    
	    return false;	
	}

	/**
	 * A passing age check starts sign-in, Burstly ads, a Flurry session, Crashlytics and ad
	 * caching.
	 */
	@Override
	public void ageVerificationCriteriaMet() {
		
		isNotKid=true;
		
		this.loginGooglePlus();
		
		Burstly.init(mContext, "YOUR_BURSTLY_APP_ID");
		AdsManager.resetStaticFields();
		FlurryAgent.onStartSession(mContext, "YOUR_FLURRY_API_KEY");
        // configure Flurry
	    FlurryAgent.setLogEvents(true);
	    
	    // Tells the next onResume that a Flurry session is already running.
	    isStartedFromTerms = true;
	    
	    
	    
	    Crashlytics.start(this);
	      
	    AdsManager.getInstance(mContext).cacheAd();
	}

	/**
	 * A failed age check still signs in to Google Play, but starts no ads initialisation,
	 * analytics or crash reporting.
	 */
	@Override
	public void ageVerificationCriteriaNotMet() {
		AdsManager.resetStaticFields();
		isNotKid = false;
		this.loginGooglePlus();
	}

	/**
	 * Only records the request; onCreate starts the terms dialog activity when it sees the flag.
	 */
	@Override
	public void ageVerificationPendingDialogDisplay() {
		isNeedToDisplay = true;
		
	}

	/**
	 * Shows a non-cancellable dialog, then requests both slots; each reply arrives through
	 * onStateLoaded, and only the second one closes the dialog.
	 */
	@Override
	public void loadFromCloud() {
		mHandler.post(new Runnable() { 

			@Override
			public void run() {
				
				progressDialog.setTitle("Loading");
				progressDialog.setMessage("Please Wait...");
				progressDialog.setCancelable(false);
                progressDialog.show();
                   					
			}
			
        });
		if(getSignedIn()) {
			// The counter is reset before either request goes out, so replies from both slots end
			// up counting to 2.
			keyCounter = 0;
			mHelper.loadState(this, STATE_KEY_GAME_FILES);
			mHelper.loadState(this, STATE_KEY_OWNED_COUNTS);
		}
		else { 
			mHandler.post(new Runnable() { 

				@Override
				public void run() {
					Toast.makeText(mContext, Texts.LOADING_FROM_CLOUD_FAILED, Toast.LENGTH_SHORT).show();
					if(progressDialog.isShowing()) { 
						progressDialog.dismiss();
					}
					
				}
				
	        });
		}
	}
	/**
	 * Serializes the game file map and the coin and diamond counts before checking sign-in, then
	 * writes each payload to its slot.
	 */
	@Override
	public void saveToCloud() {
		
		mHandler.post(new Runnable() { 

			@Override
			public void run() {
				
				progressDialog.setTitle("Saving");
				progressDialog.setMessage("Please Wait...");
				progressDialog.setCancelable(false);
                progressDialog.show();
                   					
			}
			
        });
		// Reset so that replies counted in onStateLoaded start again from zero.
		keyCounter = 0;
		
		Map<String, HashMap<String, String>> dataMap;
		dataMap = GdxGame.files.getGameFileMap();
		convertMaptoByteArray(dataMap);
		
		byte[] my_app_state = byteOut.toByteArray();
		
		Map<String, String> dataMapBase;
		
		dataMapBase = new HashMap<String, String>();
		
		// Counts are stored as strings, e.g. 150 coins becomes "150", and parsed back with
		// Integer.valueOf on load.
		dataMapBase.put("coins", String.valueOf(ShopAndroidHandler.getOwnedCoins()));
		dataMapBase.put("diamonds", String.valueOf(ShopAndroidHandler.getOwnedDiamonds()));
		
		convertMapBasetoByteArray(dataMapBase);
		
		byte[] my_app_state2 = byteOut2.toByteArray();
		
		if(getSignedIn()) {
			mHelper.updateState(STATE_KEY_GAME_FILES, my_app_state);
			mHelper.updateState(STATE_KEY_OWNED_COUNTS, my_app_state2);
			
			// The success toast and dialog dismissal are posted right after the updateState calls,
			// without waiting for any result.
			mHandler.post(new Runnable() { 

				@Override
				public void run() {
					Toast.makeText(mContext, Texts.SAVING_TO_CLOUD_COMPLETED_SUCCESSFULLY, Toast.LENGTH_SHORT).show();
				}
				
	        });
			mHandler.post(new Runnable() { 

				@Override
				public void run() {
					progressDialog.dismiss();
				}
				
	        });
		}
		else { 
			mHandler.post(new Runnable() { 

				@Override
				public void run() {
					Toast.makeText(mContext, Texts.SAVING_TO_CLOUD_FAILD, Toast.LENGTH_SHORT).show();
					if(progressDialog.isShowing()) { 
						progressDialog.dismiss();
					}
					
				}
				
	        });
		}
	}
	
	/**
	 * Each call writes into a fresh buffer; an IOException is only logged and leaves whatever
	 * bytes were written.
	 */
	public synchronized void convertMaptoByteArray(Map<String, HashMap<String, String>> dataMap) {
		byteOut = new ByteArrayOutputStream(); 
		
		try {

			out = new ObjectOutputStream(byteOut);
			out.writeObject(dataMap);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void convertMapBasetoByteArray(Map<String, String> dataMapBase) {
		byteOut2 = new ByteArrayOutputStream(); 
		
		try {

			out2 = new ObjectOutputStream(byteOut2);
			out2.writeObject(dataMapBase);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		
	}

	@Override
	public void onDisconnected() {
		
	}

	/**
	 * The counter is bumped before dispatch, so whichever slot replies second sees 2; e.g. slot 1
	 * first sees 1, slot 0 next sees 2 and closes the dialog.
	 */
	@Override
	public void onStateLoaded(int statusCode, int stateKey, byte[] data) {
		keyCounter++;
		switch(stateKey) {
		case STATE_KEY_GAME_FILES:
			onStateLoadSloat0(statusCode, data, keyCounter);
			break;
		case STATE_KEY_OWNED_COUNTS:
			onStateLoadSloat1(statusCode, data, keyCounter);
			break;
		}
		
	}
	
	/**
	 * On success the stored coin and diamond counts replace the shop's values; other keys are
	 * ignored, and a null map shows the failure toast.
	 */
	private void onStateLoadSloat1(int statusCode, byte[] data, int keyCounter) {
		if (statusCode == AppStateClient.STATUS_OK) {
			Map<String, String> dataMapBase = pasreByteArraytoMapBase(data);
			if(dataMapBase!= null) { 
				
				for (Map.Entry<String, String> entry : dataMapBase.entrySet()) 
				{
					String key = entry.getKey();
					String value = entry.getValue();
		
					if(key.equals("coins")) 
						ShopAndroidHandler.setOwnedCoins(Integer.valueOf(value));
					if(key.equals("diamonds")) 
						ShopAndroidHandler.setOwnedDiamonds(Integer.valueOf(value));
						
				}
				
				mHandler.post(new Runnable() { 

					@Override
					public void run() {
						Toast.makeText(mContext, Texts.LOADING_FROM_CLOUD_COMPLETED_SUCCESSFULLY, Toast.LENGTH_SHORT).show();
					}
					
		        });
			}
			else { 
				mHandler.post(new Runnable() { 

					@Override
					public void run() {
						Toast.makeText(mContext, Texts.LOADING_FROM_CLOUD_FAILED, Toast.LENGTH_SHORT).show();
					}
					
		        });
			}
        } else if (statusCode == AppStateClient.STATUS_NETWORK_ERROR_STALE_DATA) {
        	mHandler.post(new Runnable() { 

    			@Override
    			public void run() {
    				Toast.makeText(mContext, Texts.COULD_NOT_CONNECT_TO_GET_FRESH_DATA, Toast.LENGTH_SHORT).show();
    			}
    			
            });
		 } 
		 // The dialog closes on the second reply whatever its status was.
		 if(keyCounter == 2) {
				mHandler.post(new Runnable() { 

					@Override
					public void run() {
						progressDialog.dismiss();
					}
					
		        });
			}
	}
		 
	/**
	 * On success the whole game file map is replaced by the cloud copy.
	 */
	public void onStateLoadSloat0(int statusCode, byte[] data, int keyCounter) {
		 
		if (statusCode == AppStateClient.STATUS_OK) {
			Map<String, HashMap<String, String>> dataMap = pasreByteArraytoMap(data);
			if(dataMap != null) {
				GdxGame.files.setGameFileMap(dataMap);
				mHandler.post(new Runnable() { 

					@Override
					public void run() {
						Toast.makeText(mContext, Texts.LOADING_FROM_CLOUD_COMPLETED_SUCCESSFULLY, Toast.LENGTH_SHORT).show();
					}
					
		        });
			}
			else { 
				mHandler.post(new Runnable() { 

					@Override
					public void run() {
						Toast.makeText(mContext, Texts.LOADING_FROM_CLOUD_FAILED, Toast.LENGTH_SHORT).show();
					}
					
		        });
			}
        } else if (statusCode == AppStateClient.STATUS_NETWORK_ERROR_STALE_DATA) {
        	mHandler.post(new Runnable() { 

    			@Override
    			public void run() {
    				Toast.makeText(mContext, Texts.COULD_NOT_CONNECT_TO_GET_FRESH_DATA, Toast.LENGTH_SHORT).show();
    			}
    			
            });
		 } 
		 if(keyCounter == 2) {
				mHandler.post(new Runnable() { 

					@Override
					public void run() {
						progressDialog.dismiss();
					}
					
		        });
			}
	}
	
	/**
	 * Restricts deserialization to String and java.util Map classes; any other class, such as a
	 * custom object or a list, throws InvalidClassException, which the parse methods catch and
	 * turn into null.
	 */
	private static ObjectInputStream createMapInputStream(ByteArrayInputStream stream) throws IOException {
		return new ObjectInputStream(stream) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> type = super.resolveClass(desc);
				if (type != String.class
						&& !(Map.class.isAssignableFrom(type) && type.getName().startsWith("java.util."))) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in saved state");
				}
				return type;
			}
		};
	}
	
	/**
	 * Returns null on any read error, which onStateLoadSloat0 reports as a failed load.
	 */
	public Map<String, HashMap<String, String>> pasreByteArraytoMap(byte[] data) {
		byteIn = new ByteArrayInputStream(data);
		
		try {
			in = createMapInputStream(byteIn);
			try {
				// The cast checks only the outer type; the nested map types are not checked here.
				@SuppressWarnings("unchecked")
				Map<String, HashMap<String, String>> dataMap = (Map<String, HashMap<String, String>>) in.readObject();
				return dataMap;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null; 
	}

	/**
	 * Same guarded read for the coin and diamond map; null means the load failed.
	 */
	public Map<String, String> pasreByteArraytoMapBase(byte[] data) {
		byteIn = new ByteArrayInputStream(data);
		
		try {
			in = createMapInputStream(byteIn);
			try {
				@SuppressWarnings("unchecked")
				Map<String, String> dataMapBase = (Map<String, String>) in.readObject();
				return dataMapBase;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null; 
	}
	
	/**
	 * Every conflict is resolved with the local data, so the server copy is discarded.
	 */
	@Override
	public void onStateConflict(int stateKey, String versionId,
			byte[] localData, byte[] serverData) {

	    // Resolve the conflict with the local data
	    mHelper.resolveState(this,stateKey, versionId,localData);
	}

	/**
	 * The remaining search, offer and drawing callbacks take no action.
	 */
	@Override
	public void onCancel() {
		
	}

	@Override
	public void offersClosed() {
		
	}

	@Override
	public void offersReleased() {
		
	}

	@Override
	public void pauseDrawing() {
		
	}

	@Override
	public void restartDrawing() {
		
	}
	
}
