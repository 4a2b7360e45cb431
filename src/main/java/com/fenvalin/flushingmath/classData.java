/*
 * Holds the app's shared mutable state as public static fields: game flags, scores, limits, saved
 * settings, file names, ad objects and web-service values, which other classes read and write
 * directly.
 */
package com.fenvalin.flushingmath;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class classData {
	public static String ANDROID_ID = "";
	/**
	 * Whether the shown statement is correct; each question generator sets it and answerQuestion
	 * compares against it.
	 */
	public static boolean ANS_QUESTION = true;
	public static int SCORE_BEST = 0;
	public static int SCORE_CURRENT = 0;
	public static int TIME_MAX = 2000;
	public static boolean SOUND_IS_MUTE = false;
	/**
	 * Both random operands fall in 1..VALUE_MAX, and a sum above it turns a question into a
	 * subtraction.
	 */
	public static int VALUE_MAX = 10;
	public static int ADSENSE=0;
	public static String FILE_SCORE = "socpayfm_score.txt";
	public static String FILE_SETTING = "socpayfm_config.txt";
	public static String PERSON_NAME = "";
	public static String PERSON_COUNTRY = "";
	
	//Ads
	public static InterstitialAd mInterstitialAd;
	public static AdRequest adRequest;
	
	//Webservice
	public static String NAMESPACE = "http://tempuri.org/";
    public static String URL="http://service.example/webservice.asmx";
    public static String METHOD_NAME = "FENVALIN_KINGOFMATH_POINT";
    public static String SOAP_ACTION = "http://tempuri.org/FENVALIN_KINGOFMATH_POINT";
    //Ranking page (ScoreActivity)
    public static String URL_SCORE="http://scores.example/viewmark.aspx";
    
}
