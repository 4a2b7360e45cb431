/*
 * Runs a timed true/false math quiz. Start resets the score, asks classGenerate for a pair of
 * numbers and starts a countdown. Each answer either brings a new question with a fresh timer or
 * ends the round. A round ends on a wrong answer or when the timer runs out, and either way goes
 * through VisibleButton(true), which grades the score against the best, saves both through
 * classGenerate and paces interstitial ads. Scores, settings, device id and ads live in static
 * classData fields shared with other screens. On creation the stored score and settings are
 * loaded, and a background SOAP call uploads the player and may replace the best score.
 */
package com.fenvalin.flushingmath;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

@SuppressLint("NewApi") public class MainActivity extends Activity {

	//note:
	//- Vì game đơn giản nên không cần lưu database
	//- Nếu không có Internet vẫn chơi chỉ không có ranking mà thôi.
	
	// khai bào các object
	private TextView txtNuber1, txtNuber2, txtScoreCurrent, txtScoreBest, lblCore;
	private ImageView btnStart, btnTrue, btnFalse, imageScreen, imgStatus, btnRate, btnMark, btnSound, btnShare;
	private MyCountDownTimer myCountDownTimer;
	ProgressBar progressBar;
	Button start_timer,stop_timer;
	long count=0;
	
	/**
	 * Supplies number generation, answer checking and the score and setting file reads and writes
	 * used by every flow in this activity.
	 */
	private classGenerate _classGenerate = new classGenerate();
	private AppRater _AppRater = new AppRater();
	
	/**
	 * Stays true until the first round starts or the offline ranking button is pressed; while it
	 * is true, VisibleButton(true) only shows the plain start screen and does not grade, save or
	 * count an ad.
	 */
	private boolean bFirstTime = true;
	/**
	 * Round length in milliseconds handed to each new countdown; it is set to zero after a wrong
	 * answer.
	 */
	private int iTimeMax = 0;
	/**
	 * Set by the first BACK press and cleared 2000 ms later, so only a second press inside that
	 * window leaves the screen.
	 */
	boolean doubleBackToExitPressedOnce = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        
        //load ads
        AdView mAdView = (AdView) findViewById(R.id.adViewMain);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
		
		//full screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		//create call
		txtNuber1 = (TextView) findViewById(R.id.txtNuber1);
		txtNuber2 = (TextView) findViewById(R.id.txtNuber2);
		txtScoreCurrent = (TextView) findViewById(R.id.txtScoreCurrent);
		txtScoreBest = (TextView) findViewById(R.id.txtScoreBest);
		lblCore = (TextView) findViewById(R.id.lblCore);
		imageScreen = (ImageView) findViewById(R.id.imageScreen);
		imgStatus = (ImageView) findViewById(R.id.imgStatus);
		btnStart = (ImageView) findViewById(R.id.btnStart);
		btnRate = (ImageView) findViewById(R.id.btnRate);
		btnMark = (ImageView) findViewById(R.id.btnMark);
		btnSound = (ImageView) findViewById(R.id.btnSound);
		btnShare = (ImageView) findViewById(R.id.btnShare);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		// Order matters here: iTimeMax must be set before timeRestart builds the timer from it,
		// and bFirstTime is cleared so the next VisibleButton(true) treats the round as finished.
		btnStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
				   //VIEW	
				   iTimeMax = classData.TIME_MAX;
				   VisibleButton(false);
				   //data
				   classData.SCORE_CURRENT = 0;
				   lblCore.setText(String.valueOf(classData.SCORE_CURRENT));
				   _classGenerate.creatNumber(txtNuber1, txtNuber2);
				   timeRestart();
				   bFirstTime = false;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		btnTrue = (ImageView) findViewById(R.id.btnTrue);
		btnTrue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A true result from answerQuestion leads to a new question with a full new
					// countdown; a false result ends the round at once.
					if (_classGenerate.answerQuestion(getApplicationContext(), true, lblCore)) {
						//start new question
						_classGenerate.creatNumber(txtNuber1, txtNuber2);
						timeRestart();
					}
					else {
						// Cancelling the timer keeps onFinish from calling VisibleButton(true) a
						// second time for the same round, which would grade, save and count an ad
						// twice.
						iTimeMax = 0;
						myCountDownTimer.cancel();
						VisibleButton(true);
					}
							
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		btnFalse = (ImageView) findViewById(R.id.btnFalse);
		btnFalse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Same flow as btnTrue, with the opposite answer passed to answerQuestion.
					if (_classGenerate.answerQuestion(getApplicationContext(), false, lblCore)) {
						//start new question
						_classGenerate.creatNumber(txtNuber1, txtNuber2);
						timeRestart();
					}
					else {
						iTimeMax = 0;
						myCountDownTimer.cancel();
						VisibleButton(true);
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		btnRate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                 // Tries the store app through the market: scheme first; if no activity handles
                 // that intent, the store web page opens in a browser instead.
                 Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                 Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                 goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                 try {
                     startActivity(goToMarket);
                 } catch (ActivityNotFoundException e) {
                     startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                 }
			}
		});
		
		btnMark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 //check intenet
		        ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				@SuppressWarnings("deprecation")
				NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
				// The ranking screen needs a live connection; getActiveNetworkInfo returns null
				// when there is no network, so both checks guard the ScoreActivity launch.
				if (netInfo != null && netInfo.isConnected())
				{
					 //Go to score activity
					 Intent i = new Intent(MainActivity.this , ScoreActivity.class);  
				     startActivityForResult(i, 1);
				}
				else {
					 // When offline, the start screen is rebuilt as after a round: clearing
					 // bFirstTime makes VisibleButton(true) grade and save the current score and
					 // step the ad counter, and the labels it writes are then replaced with the
					 // Recent and Best text.
					 bFirstTime = false;
				     VisibleButton(true);
				     txtScoreCurrent.setText("Recent: " + String.valueOf(classData.SCORE_CURRENT));
				     txtScoreBest.setText("Best: " + String.valueOf(classData.SCORE_BEST));
				}
				 
			}
		});
		
		btnSound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggled flag is shared through classData and persisted with saveSetting;
				// refresh() reads the same flag whenever the screen resumes.
				classData.SOUND_IS_MUTE = !classData.SOUND_IS_MUTE;
				if (classData.SOUND_IS_MUTE)	
					btnSound.setImageResource(R.drawable.soundmute);	
				else
					btnSound.setImageResource(R.drawable.sound);	
				
				_classGenerate.saveSetting(getApplicationContext(), false);
			}
		});
		
		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this , InfoActivity.class);  
				startActivityForResult(i, 1);
				
			}
		});
		
		// Read before the upload task below starts, because that task sends classData.ANDROID_ID
		// to the server; ScoreActivity also puts it in the ranking URL.
		classData.ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		//init screen
		VisibleButton(true);
		
		//load data
		iniData();
        
        //ads
		classData.mInterstitialAd = new InterstitialAd(this);
		// The interstitial must exist before the first round ends, because VisibleButton(true)
		// calls isLoaded on it once bFirstTime is false; the earlier call in onCreate runs with
		// bFirstTime true and does not touch it.
		classData.mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.flushingmath_interstital_id));
		classData.adRequest = new AdRequest.Builder().build();
		classData.mInterstitialAd.loadAd(classData.adRequest);
        
		//save user to server
		new saveData2Webservice().execute();
		
	}
	
	/**
	 * Loads the saved score, stored as the text current#best, and hides the score labels and
	 * status image that VisibleButton(true) has just shown. Any exception is swallowed and the
	 * steps after the failing one are skipped, so a bad stored number also leaves the font and
	 * sound icon unset.
	 */
	private void iniData() {
		try {
			
			txtScoreCurrent.setVisibility(View.INVISIBLE);
			txtScoreBest.setVisibility(View.INVISIBLE);
			imgStatus.setVisibility(View.INVISIBLE);
			
			String strScore = _classGenerate.readScore(getApplicationContext());

			
			String[] arrScore= strScore.split("#");
			// With fewer than two parts the classData values stay as they are; for example "7#15"
			// gives SCORE_CURRENT 7 and SCORE_BEST 15.
			if (arrScore.length>=2) {	
				//score
				classData.SCORE_CURRENT = Integer.parseInt(arrScore[0]);
				classData.SCORE_BEST = Integer.parseInt(arrScore[1]);
			}
			
			//change font of txtNumber
			Typeface font1 = Typeface.createFromAsset(getAssets(), "VSOUVB.TTF");
			txtNuber1.setTypeface(font1);
			txtNuber2.setTypeface(font1);
			
			//read setting
			_classGenerate.readSetting(getApplicationContext());
			if (classData.SOUND_IS_MUTE)
				btnSound.setImageResource(R.drawable.soundmute);
			else
				btnSound.setImageResource(R.drawable.sound);
			
		} catch (Exception e) {}
		
		
	}
	
	/**
	 * Only brings the sound icon in line with classData.SOUND_IS_MUTE; onResume calls it each time
	 * the screen returns.
	 */
	private void refresh() {
		//read setting
		if (classData.SOUND_IS_MUTE)
			btnSound.setImageResource(R.drawable.soundmute);
		else
			btnSound.setImageResource(R.drawable.sound);
	}

	/**
	 * Cancels any running countdown before replacing it, so only one timer can fire onFinish; the
	 * new timer runs for iTimeMax ms and ticks every 1000 ms.
	 */
	private void timeRestart() {	
		if (myCountDownTimer!=null) myCountDownTimer.cancel();
		myCountDownTimer = new MyCountDownTimer(iTimeMax, 1000);
		myCountDownTimer.start();
	}
	
	/**
	 * Switches between the start screen (true) and the game screen (false). Once bFirstTime is
	 * false, the start branch also closes a round: it grades the score, saves it and may show an
	 * ad, so every call with true after that counts as a finished game.
	 */
	private void VisibleButton(boolean start) {
		if (start) {
			//start screen
			btnStart.setVisibility(View.VISIBLE);
			btnRate.setVisibility(View.VISIBLE);
			imgStatus.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.VISIBLE);
			btnMark.setVisibility(View.VISIBLE);
			txtScoreCurrent.setVisibility(View.VISIBLE);
			txtScoreBest.setVisibility(View.VISIBLE);
			imageScreen.setVisibility(View.VISIBLE);
			//--------------
			btnTrue.setVisibility(View.INVISIBLE);
			btnFalse.setVisibility(View.INVISIBLE);
			txtNuber1.setVisibility(View.INVISIBLE);
			txtNuber2.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			lblCore.setVisibility(View.INVISIBLE);
			
			//check is first time ???
			if (bFirstTime) {
				imageScreen.setVisibility(View.VISIBLE);
				btnSound.setVisibility(View.VISIBLE);
			}
			else {
				//img status
				imageScreen.setVisibility(View.VISIBLE);
				imageScreen.setImageResource(R.drawable.gameover);
				//set is smile
                if (classData.SCORE_CURRENT > classData.SCORE_BEST) {
                    classData.SCORE_BEST = classData.SCORE_CURRENT;
                    imgStatus.setImageResource(R.drawable.status_smile);
                } else {
                	if ((classData.SCORE_BEST - classData.SCORE_CURRENT) <= 3)
                		imgStatus.setImageResource(R.drawable.status_angry1);
                	else if ((classData.SCORE_BEST - classData.SCORE_CURRENT) <= 6)
                		imgStatus.setImageResource(R.drawable.status_angry2);
                	else
                		imgStatus.setImageResource(R.drawable.status_angry3);
                }
                txtScoreCurrent.setText("New: " + String.valueOf(classData.SCORE_CURRENT));
            	txtScoreBest.setText("Best: " + String.valueOf(classData.SCORE_BEST));
            	//save score current to file
            	_classGenerate.saveScore(getApplicationContext(), classData.SCORE_CURRENT + "#" + classData.SCORE_BEST, 0, classData.SCORE_BEST);
            	
            	//---
            	//ads
            	classData.ADSENSE = classData.ADSENSE + 1;
				// Each finished round raises the counter, and from a count of 2 upward a loaded ad
				// is shown. At 5 the counter drops back to 1 and a fresh interstitial is
				// requested, so starting from 1 the rounds at 2, 3, 4 and 5 can show an ad before
				// the cycle restarts.
				if ((classData.ADSENSE > 1) && (classData.mInterstitialAd.isLoaded())) {
					classData.mInterstitialAd.show();
				}	
				
				if (classData.ADSENSE >= 5) {
					classData.ADSENSE = 1;
					classData.mInterstitialAd = null;
					classData.adRequest = null;
					classData.mInterstitialAd = new InterstitialAd(this);
					classData.mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.flushingmath_interstital_id));
					classData.adRequest = new AdRequest.Builder().build();
					classData.mInterstitialAd.loadAd(classData.adRequest);	
				}
            	//---
				
			}
			
		}
		else {
			//game screen
			btnStart.setVisibility(View.INVISIBLE);
			btnRate.setVisibility(View.INVISIBLE);
			imgStatus.setVisibility(View.INVISIBLE);
			btnShare.setVisibility(View.INVISIBLE);
			btnMark.setVisibility(View.INVISIBLE);
			txtScoreCurrent.setVisibility(View.INVISIBLE);
			txtScoreBest.setVisibility(View.INVISIBLE);
			imageScreen.setVisibility(View.INVISIBLE);
			//--------------
			btnTrue.setVisibility(View.VISIBLE);
			btnFalse.setVisibility(View.VISIBLE);
			txtNuber1.setVisibility(View.VISIBLE);
			txtNuber2.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			lblCore.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();	
		// The action_settings item shares a plain-text message carrying the best score through the
		// system chooser instead of opening settings.
		if (id == R.id.action_settings) {
			// share information
			String socTitle = "I played game 'Math Reflex' in Google Play. Points: " + String.valueOf(classData.SCORE_BEST) + " \ud83d\ude21\ud83e\udd2c\ud83d\udc7f";
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Math Reflex");
			shareIntent.putExtra(Intent.EXTRA_TEXT, socTitle);
			startActivity(Intent.createChooser(shareIntent, "Share via"));
	        return true;
	    }	
		return super.onOptionsItemSelected(item);
	
	}
	
	@Override
	public void onResume() {
		//for sound catch...
		refresh();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// a running countdown would end the round on a closed screen
		if (myCountDownTimer!=null) myCountDownTimer.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // The handler clears the flag after 2000 ms, so a press later than that only shows the
        // toast again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;                       
            }
        }, 2000);

    }
	
	/**
	 * Drives the round timer: each tick fills the progress bar by the whole seconds elapsed, and
	 * finishing ends the round through VisibleButton(true).
	 */
	public class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}
		
		@Override
		public void onFinish() {
			VisibleButton(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
            // Remaining time is truncated to whole seconds, so 4300 ms left gives 4 and a progress
            // of max minus 4; the bar grows as time runs out.
            int seconds = (int) (millisUntilFinished / 1000);
            progressBar.setProgress(progressBar.getMax() - seconds);
			
		}
		
	}
	
	//Save user to server and get score best
	public class saveData2Webservice extends AsyncTask<Void,Void,String> {
        String response = "";
        ProgressDialog progress;
        
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected String doInBackground(Void... params) {
        	// Builds one SOAP 1.1 call with six string properties: access key, device id, name,
        	// country, an empty city and the best score. dotNet is set on the envelope for a
        	// .NET-style service.
        	SoapObject request = new SoapObject(classData.NAMESPACE, classData.METHOD_NAME);
            
            PropertyInfo pi1=new PropertyInfo();
            pi1.setName("KEYACCESS");
            pi1.setValue("ACCESS_KEY");
            pi1.setType(String.class);
            request.addProperty(pi1);
            
            PropertyInfo pi2=new PropertyInfo();
            pi2.setName("ANDROID_ID");
            pi2.setValue(classData.ANDROID_ID);
            pi2.setType(String.class);
            request.addProperty(pi2);
            
            PropertyInfo pi3=new PropertyInfo();
            pi3.setName("FULLNAME");
            // '#' separates the fields of the reply that updateDataFromWebservice splits, so any
            // '#' in the name is sent as a space.
            pi3.setValue(classData.PERSON_NAME.replace("#", " "));
            pi3.setType(String.class);
            request.addProperty(pi3);

            PropertyInfo pi5=new PropertyInfo();
            pi5.setName("COUNTRY");
            pi5.setValue(classData.PERSON_COUNTRY);
            pi5.setType(String.class);
            request.addProperty(pi5);

            PropertyInfo pi55=new PropertyInfo();
            pi55.setName("CITY");
            pi55.setValue("");
            pi55.setType(String.class);
            request.addProperty(pi55);
            
            PropertyInfo pi6=new PropertyInfo();
            pi6.setName("SCORE");
            pi6.setValue(classData.SCORE_BEST);
            pi6.setType(String.class);
            request.addProperty(pi6);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;
            HttpTransportSE androidHttpTransport = new HttpTransportSE(classData.URL);
            
            try {
                androidHttpTransport.call(classData.SOAP_ACTION, envelope);
                SoapObject responseBody = (SoapObject)envelope.bodyIn;
                // Returns the first property of the reply as text. When there is no body or the
                // call throws, it returns a fixed message with no '#', which splits into one part
                // and is ignored by updateDataFromWebservice.
                return (responseBody != null)?responseBody.getProperty(0).toString():"No Response";
            }
            catch(Exception e) {
                e.printStackTrace();
                return "Error data connection, you check the transmission line!";
            }
        }
        
        @Override
        public void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so the parsed reply can update classData and
			// the saved files from here.
			if (!result.equalsIgnoreCase("")) {
				updateDataFromWebservice(result);
			}
        }
    }
	
	/**
	 * Uses only replies that start with OK and have at least two fields. With seven or more fields
	 * it takes name, country and best score from fields 1, 2 and 5; for example
	 * "OK#Name#Country#a#b#42#c" sets SCORE_BEST to 42, even if that is lower than the local
	 * value. Every OK reply then saves the settings and current#best again.
	 */
	private void updateDataFromWebservice(String str) {		
		String[] arrScore= str.split("#");
		if (arrScore.length <= 1) {
			return;
		}
		
		if (!arrScore[0].equals("OK")) {
			return;
		}
		
		if (arrScore.length >= 7) {
					
			//score
			classData.PERSON_NAME = arrScore[1].trim();
			classData.PERSON_COUNTRY = arrScore[2].trim();
			classData.SCORE_BEST = Integer.parseInt(arrScore[5].trim());
		}

		//save data to file
		_classGenerate.saveSetting(getApplicationContext(), false);
		_classGenerate.saveScore(getApplicationContext(), classData.SCORE_CURRENT + "#" + classData.SCORE_BEST, 0, classData.SCORE_BEST);
		
	}
	
}
