/*
 * Generates true-or-false arithmetic statements for the game, checks the player's verdict, and
 * persists scores and settings. Each generator writes a question and a proposed answer into two
 * TextViews and records in classData.ANS_QUESTION whether that pair is correct. answerQuestion
 * then compares the player's choice with that flag, raises classData.SCORE_CURRENT on a match and
 * plays a sound. saveScore writes the score file and then starts a background SOAP upload that
 * reads the time and score stored on this object. Settings round-trip through a '#'-separated file
 * into classData.
 */
package com.fenvalin.flushingmath;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Random;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class classGenerate {

	private Context context;

	/**
	 * timeLong and iScore are assigned by saveScore just before it starts the upload task, which
	 * reads them from here when it runs.
	 */
	private long timeLong;

	int iScore;

	// each answer's sound player is released once it has played
	private final MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	public classGenerate() {

	}

	/**
	 * Picks one of the two question styles with equal chance; nextInt(2)+1 yields 1 or 2.
	 */
	public void creatNumber(TextView tvQuestion, TextView tvAnswer) {
		classData.ANS_QUESTION = false;

		// Random quetion
		Random randomQuestion = new Random();
		int typeQuetion = randomQuestion.nextInt(2) + 1;

		if (typeQuetion == 1) {
			creatNumberPlus(tvQuestion, tvAnswer);
		} else {
			creatNumberCompare(tvQuestion, tvAnswer);
		}
	}

	/**
	 * Shows an addition when a+b stays within VALUE_MAX, otherwise the smaller operand subtracted
	 * from the larger, so results never go negative. Half the time the shown result is the true
	 * value; otherwise it is one too large and the flag is false. Example with VALUE_MAX 10: a=7,
	 * b=5 sums to 12, so the question is 7-5 with = 2 (true) or = 3 (false).
	 */
	public void creatNumberPlus(TextView tvQuestion, TextView tvAnswer) {
		classData.ANS_QUESTION = false;

		Random randomA = new Random();
		int a = randomA.nextInt(classData.VALUE_MAX) + 1;

		Random randomB = new Random();
		int b = randomB.nextInt(classData.VALUE_MAX) + 1;

		int answer = a + b;
		if (answer > classData.VALUE_MAX) {
			int answerTrue = a - b;
			// answerTrue is zero when a equals b, which falls to the branch below and shows b-a,
			// also zero.
			if (answerTrue > 0) {
				// Random quetion
				Random randomQuestion = new Random();
				int typeQuetion = randomQuestion.nextInt(2) + 1;

				if (typeQuetion == 1) {
					tvQuestion.setText(String.valueOf(a) + "-"
							+ String.valueOf(b));
					tvAnswer.setText("= " + String.valueOf(answerTrue));
					classData.ANS_QUESTION = true;
				} else {
					tvQuestion.setText(String.valueOf(a) + "-"
							+ String.valueOf(b));
					tvAnswer.setText("= "
							+ String.valueOf(answerTrue + 1));
					classData.ANS_QUESTION = false;
				}
			} else {
				// Random quetion
				Random randomQuestion = new Random();
				int typeQuetion = randomQuestion.nextInt(2) + 1;

				if (typeQuetion == 1) {
					tvQuestion.setText(String.valueOf(b) + "-"
							+ String.valueOf(a));
					tvAnswer.setText("= " + String.valueOf(b - a));
					classData.ANS_QUESTION = true;
				} else {
					tvQuestion.setText(String.valueOf(b) + "-"
							+ String.valueOf(a));
					tvAnswer.setText("=  "
							+ String.valueOf(b - a + 1));
					classData.ANS_QUESTION = false;
				}
			}
		} else {
			// Random quetion
			Random randomQuestion = new Random();
			int typeQuetion = randomQuestion.nextInt(2) + 1;

			if (typeQuetion == 1) {
				tvQuestion.setText(String.valueOf(b) + "+"
						+ String.valueOf(a));
				tvAnswer.setText("= " + String.valueOf(answer));
				classData.ANS_QUESTION = true;
			} else {
				tvQuestion.setText(String.valueOf(b) + "+"
						+ String.valueOf(a));
				tvAnswer.setText("= " + String.valueOf(answer + 1));
				classData.ANS_QUESTION = false;
			}
		}
	}

	/**
	 * Uses the same operands and branch choice as creatNumberPlus, but the answer is an
	 * inequality. The true case adds one to the first shown operand so the result exceeds the
	 * printed value. The false case shows the exact result with a < sign, which cannot hold
	 * because the two sides are equal. Example: a=3, b=4 with VALUE_MAX 10 gives 5+3 > 7 (true) or
	 * 4+3 < 7 (false).
	 */
	public void creatNumberCompare(TextView tvQuestion, TextView tvAnswer) {
		classData.ANS_QUESTION = false;

		Random randomA = new Random();
		int a = randomA.nextInt(classData.VALUE_MAX) + 1;

		Random randomB = new Random();
		int b = randomB.nextInt(classData.VALUE_MAX) + 1;

		int answer = a + b;
		if (answer > classData.VALUE_MAX) {
			int answerTrue = a - b;
			if (answerTrue > 0) {
				// Random quetion
				Random randomQuestion = new Random();
				int typeQuetion = randomQuestion.nextInt(2) + 1;

				if (typeQuetion == 1) {
					tvQuestion.setText(String.valueOf(a + 1) + "-"
							+ String.valueOf(b));
					tvAnswer.setText("> " + String.valueOf(answerTrue));
					classData.ANS_QUESTION = true;
				} else {
					tvQuestion.setText(String.valueOf(a) + "-"
							+ String.valueOf(b));
					tvAnswer.setText("< "
							+ String.valueOf(answerTrue));
					classData.ANS_QUESTION = false;
				}
			} else {

				// Random quetion
				Random randomQuestion = new Random();
				int typeQuetion = randomQuestion.nextInt(2) + 1;

				if (typeQuetion == 1) {
					tvQuestion.setText(String.valueOf(b + 1) + "-"
							+ String.valueOf(a));
					tvAnswer.setText("> " + String.valueOf(b - a));
					classData.ANS_QUESTION = true;
				} else {
					tvQuestion.setText(String.valueOf(b) + "-"
							+ String.valueOf(a));
					tvAnswer.setText("<  " + String.valueOf(b - a));
					classData.ANS_QUESTION = false;
				}

			}
		} else {
			// Random quetion
			Random randomQuestion = new Random();
			int typeQuetion = randomQuestion.nextInt(2) + 1;

			if (typeQuetion == 1) {
				tvQuestion.setText(String.valueOf(b + 1) + "+"
						+ String.valueOf(a));
				tvAnswer.setText("> " + String.valueOf(answer));
				classData.ANS_QUESTION = true;
			} else {
				tvQuestion.setText(String.valueOf(b) + "+"
						+ String.valueOf(a));
				tvAnswer.setText("< " + String.valueOf(answer));
				classData.ANS_QUESTION = false;
			}
		}
	}

	/**
	 * Checks the clicked answer, updates the score and plays a sound.
	 * @return true if the answer was correct
	 */
	public boolean answerQuestion(Context context, boolean answerClicked,
			TextView tvScore) {
		// answerClicked is the player's verdict on the shown statement; matching ANS_QUESTION
		// counts as correct whether the statement was true or false.
		if (answerClicked == classData.ANS_QUESTION) {
			classData.SCORE_CURRENT += 1;
			tvScore.setText(classData.SCORE_CURRENT + " ");
			//sound
			if (! classData.SOUND_IS_MUTE){
				// A new player is made per answer; the completion listener releases it, so nothing
				// here keeps a reference.
				MediaPlayer mp = MediaPlayer.create(context, R.raw.ring_true);
				mp.setOnCompletionListener(releasePlayer);
				mp.start();
			}
			
			return true;
		} else {
			//sound
			if (! classData.SOUND_IS_MUTE){
				MediaPlayer mp = MediaPlayer.create(context, R.raw.ring_false);
				mp.setOnCompletionListener(releasePlayer);
				mp.start();
			}
			return false;
		}
	}

	/**
	 * Replaces the score file's contents with the given string, then starts the upload. The fields
	 * are assigned first because the task reads them from this object. If opening or writing the
	 * file throws, the upload never starts.
	 */
	public void saveScore(Context context, String string, long timeLong,
			int iScore) {
		try {
			this.context = context;
			this.timeLong = timeLong;
			this.iScore = iScore;

			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					context.openFileOutput(classData.FILE_SCORE,
							Context.MODE_PRIVATE));
			outputStreamWriter.write(string);
			outputStreamWriter.close();

			new saveDataMark2Service().execute();

		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

	/**
	 * Returns the score file's lines joined with no separator, or an empty string when the file is
	 * missing or unreadable; the error is only logged.
	 */
	public String readScore(Context context) {

		String ret = "";

		try {
			InputStream inputStream = context.openFileInput(
					classData.FILE_SCORE);

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return ret;
	}

	/**
	 * Uploads the score to FENVALIN_KINGOFMATH_SAVE_MARK, not classData.METHOD_NAME. The result is
	 * returned, but onPostExecute ignores it.
	 */
	public class saveDataMark2Service extends AsyncTask<Void, Void, String> {
		ProgressDialog pDialog;
		String response = "";

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Four named properties are sent in this order; TIMELONG and SCORE come from the
			// enclosing classGenerate's fields.
			SoapObject request = new SoapObject(classData.NAMESPACE,
					"FENVALIN_KINGOFMATH_SAVE_MARK");
			// Pass property
			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("KEYACCESS");
			pi1.setValue("MFK");
			pi1.setType(String.class);
			request.addProperty(pi1);

			// Pass property
			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("ANDROID_ID");
			pi2.setValue(classData.ANDROID_ID);
			pi2.setType(String.class);
			request.addProperty(pi2);

			// Pass property
			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("TIMELONG");
			pi3.setValue(timeLong);
			pi3.setType(long.class);
			request.addProperty(pi3);

			// Pass property
			PropertyInfo pi4 = new PropertyInfo();
			pi4.setName("SCORE");
			pi4.setValue(iScore);
			pi4.setType(int.class);
			request.addProperty(pi4);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// Tells ksoap2 to serialize the envelope in the style a .NET service expects.
			envelope.dotNet = true;
			HttpTransportSE androidHttpTransport = new HttpTransportSE(
					classData.URL);
			try {
				androidHttpTransport.call(classData.NAMESPACE
						+ "FENVALIN_KINGOFMATH_SAVE_MARK", envelope);
				// Get the response
				SoapObject response = (SoapObject) envelope.bodyIn;
				// Returns the first property's text. A null body yields "No Response", and any
				// exception, such as a ClassCastException from the cast above, returns its text
				// instead of propagating.
				if (response != null) {
					return response.getProperty(0).toString();
				} else {
					return "No Response";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return e.toString();
			}

		}

		@Override
		public void onPostExecute(String result) {
		}

	}

	/**
	 * Writes settings as flag#name#country, where the flag comes from classData.SOUND_IS_MUTE: 1
	 * when sound is on, 0 when muted. The sound argument only decides whether a confirmation toast
	 * is shown. A name or country containing # would split into extra fields when read back.
	 */
	public void saveSetting(Context context, boolean sound) {
		try {
			String strSounMute = "0";
			if (! classData.SOUND_IS_MUTE){
				strSounMute = "1";
			}
			
			String strBuilder = strSounMute+"#"+classData.PERSON_NAME+"#"+classData.PERSON_COUNTRY;
			
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					context.openFileOutput(classData.FILE_SETTING,
							Context.MODE_PRIVATE));
			outputStreamWriter.write(strBuilder);
			outputStreamWriter.close();
			
			if (sound){
				Toast.makeText(context, "Saved data successfull!", Toast.LENGTH_LONG).show();
			}
			

		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

	/**
	 * Parses the settings file back into classData; fields absent from the file leave the current
	 * values untouched.
	 */
	public void readSetting(Context context) {
		try {
			InputStream inputStream = context.openFileInput(
					classData.FILE_SETTING);

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				String strBuilder = stringBuilder.toString();
				// split drops trailing empty strings, so a saved "1##" yields one element and name
				// and country keep their previous values.
				String[] arrStrBuilder = strBuilder.split("#");
				
				//Sound
				if (arrStrBuilder.length >= 1){
					// Any positive number means sound on; zero or negative mutes.
					if (Integer.parseInt(arrStrBuilder[0])>0){
						classData.SOUND_IS_MUTE = false;
					}else{
						classData.SOUND_IS_MUTE = true;
					}
				}
				
				//name
				if (arrStrBuilder.length >= 2)
				classData.PERSON_NAME = arrStrBuilder[1];
				
				//country
				if (arrStrBuilder.length >=3)
				classData.PERSON_COUNTRY = arrStrBuilder[2];
				
			}
		} catch (FileNotFoundException e) {
			// A missing file is only logged and leaves classData unchanged.
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}
	}

}
