/*
 * Checks classGenerate. Over many generated questions, the shown claim must match
 * classData.ANS_QUESTION and stay within range. Its file helpers must read an empty score when no
 * file exists and must not overwrite name or country with an empty saved field.
 */
package com.fenvalin.flushingmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class classGenerateTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void statementShownIsTrueExactlyWhenAnswerSaysSo() {
		TextView question = new TextView(app);
		TextView answer = new TextView(app);
		Set<String> forms = new HashSet<String>();
		// 4000 draws make it all but certain that every one of the eight question forms appears.
		for (int i = 0; i < 4000; i++) {
			new classGenerate().creatNumber(question, answer);
			String[] operands = question.getText().toString().split("[-+]");
			int a = Integer.parseInt(operands[0]);
			int b = Integer.parseInt(operands[1]);
			// The answer reads as a relation and a number, such as "> 12", split on the spaces.
			String[] claim = answer.getText().toString().trim().split(" +");
			int shown = Integer.parseInt(claim[1]);
			boolean minus = question.getText().toString().contains("-");
			int result = minus ? a - b : a + b;
			boolean truth = claim[0].equals("=") ? result == shown : claim[0].equals(">") ? result > shown : result < shown;
			assertEquals(question.getText() + " " + answer.getText(), truth, classData.ANS_QUESTION);
			assertTrue(a >= 1 && a <= classData.VALUE_MAX + 1 && b >= 1 && b <= classData.VALUE_MAX + 1);
			assertTrue(result >= 0);
			forms.add((minus ? "-" : "+") + claim[0] + truth);
		}
		// each of the eight statements that the two kinds of question make came up
		assertEquals(8, forms.size());
	}

	@Test
	public void filesKeepWhatTheyHoldAndReadEmptyWhenMissing() throws Exception {
		Host.reset(Host.deadUrl());
		assertEquals("", new classGenerate().readScore(app));

		classData.PERSON_NAME = "Ann";
		classData.PERSON_COUNTRY = "Vietnam";
		// "1##" has sound on and empty name and country; reading it unmutes but keeps Ann and
		// Vietnam.
		Host.write(classData.FILE_SETTING, "1##");
		classData.SOUND_IS_MUTE = true;
		new classGenerate().readSetting(app);
		assertFalse(classData.SOUND_IS_MUTE);
		assertEquals("Ann", classData.PERSON_NAME);
		assertEquals("Vietnam", classData.PERSON_COUNTRY);
	}
}
