/*
 * Shows the online ranking in a WebView, filtered by the country chosen in the spinner, and
 * reloads it when the find button is pressed. On creation it also runs the same SOAP upload as
 * MainActivity, which may update the shared classData name, country and best score and save them.
 * The upload and the first page load start together with nothing ordering them, so the page can be
 * fetched before the upload ends. Without a connection, a string resource is shown as HTML in
 * place of the page.
 */
package com.fenvalin.flushingmath;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ScoreActivity extends Activity {

	//note:
	//- Vì game đơn giản nên không cần lưu database
	//- Nếu không có Internet vẫn chơi chỉ không có ranking mà thôi.
	
	// khai bào các object
	private Spinner cboScoreCountry;
	private WebView webScore;
	private ImageView btnScoreFind;
	private TextView lblScore;
	
	private classGenerate _classGenerate = new classGenerate();
	
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		
		//load ads
        AdView mAdView = (AdView) findViewById(R.id.adViewScore);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        //show action bar
        final ActionBar abar = getActionBar();
        // Enables the up arrow, which onOptionsItemSelected maps through android.R.id.home to a
        // normal back press.
        abar.setDisplayHomeAsUpEnabled(true);
        abar.setDisplayShowHomeEnabled(false);
        abar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgtab));
        
        //full screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		//create call
		cboScoreCountry = (Spinner) findViewById(R.id.cboScoreCountry);
		webScore = (WebView) findViewById(R.id.webScore);
		webScore.getSettings().setJavaScriptEnabled(true);
		// Any load error replaces the page with a bundled asset page instead of the WebView's own
		// error display.
		webScore.setWebViewClient(new WebViewClient()
	    {
	        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
	        {
	        	webScore.loadUrl("file:///android_asset/WebError.html");
	        }
	    });		
		
		btnScoreFind = (ImageView) findViewById(R.id.btnScoreFind);
		btnScoreFind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//CALL WEBSITE
				displayScoreWeb();
			}
		});
		
		//save user to server
		new saveData2Webservice().execute();
		
		displayScoreWeb();

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// this takes the user 'back', as if they pressed the left-facing triangle icon on the main android toolbar.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * The World entry is sent as an empty country parameter; other spinner labels go into the URL
	 * as they are, together with the fixed access key and the device id that MainActivity read on
	 * creation.
	 */
	private void displayScoreWeb() {
		String countryName = cboScoreCountry.getSelectedItem().toString();
		if (countryName.equals("World")) {
			countryName = "";
		}
		
		String urlString = classData.URL_SCORE + "?keyaccess=access_key&androidid="+ classData.ANDROID_ID +"&country="+ countryName;
		
		//check intenet
        ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		@SuppressWarnings("deprecation")
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network exists, so both checks must pass
		// before the remote page is loaded.
		if (netInfo != null && netInfo.isConnected())
		{
			webScore.loadUrl(urlString);
		}
		else {	
			 webScore.loadData(this.getResources().getString(R.string.global_NoInternet), "text/html", "UTF-8");	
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
        	// Same request as the upload in MainActivity: six string properties over SOAP 1.1,
        	// with any '#' in the name turned into a space because replies are split on '#'.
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
                // The failure and empty-body cases return messages without '#', which
                // updateDataFromWebservice drops as one-part replies.
                return (responseBody != null)?responseBody.getProperty(0).toString():"No Response";
            }
            catch(Exception e) {
                e.printStackTrace();
                return "Error data connection, you check the transmission line!";
            }
        }
        
        @Override
        public void onPostExecute(String result) {
			if (!result.equalsIgnoreCase("")) {
				updateDataFromWebservice(result);
			}
        }
    }
	
	/**
	 * Same parsing as in MainActivity: only OK replies are used, and with seven or more fields,
	 * fields 1, 2 and 5 become name, country and best score. Any OK reply saves the settings and
	 * current#best, and the new best is what MainActivity compares against when its next round
	 * ends.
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
