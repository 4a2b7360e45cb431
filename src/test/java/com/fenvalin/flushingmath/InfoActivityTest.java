/*
 * Checks the settings screen as the player reaches it. MainActivity starts from a saved setting
 * file, and its btnShare starts InfoActivity. The test checks the filled-in fields, edits and
 * saves them, then checks the written file, the toast, that the screen finishes and that
 * MainActivity shows the new sound state on return.
 */
package com.fenvalin.flushingmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	@Test
	public void editsAndSavesPlayerInfo() throws Exception {
		Host.reset(Host.deadUrl());
		// The leading 0 means sound muted, so the checkbox must start unchecked.
		Host.write(classData.FILE_SETTING, "0#Ann#Vietnam");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.btnShare).performClick();
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		// Pausing and stopping main here lets the restart and resume below replay a return from
		// the settings screen.
		main.pause().stop();

		EditText name = (EditText) info.findViewById(R.id.txtInfoName);
		Spinner country = (Spinner) info.findViewById(R.id.cboInfoCountry);
		CheckBox sound = (CheckBox) info.findViewById(R.id.chkInfoSound);
		assertEquals("Ann", name.getText().toString());
		assertEquals("Vietnam", country.getSelectedItem().toString());
		assertFalse(sound.isChecked());

		name.setText("Bob");
		// Position 0 must be the entry saved as no country, since the expected file ends with an
		// empty country field.
		country.setSelection(0);
		sound.setChecked(true);
		info.findViewById(R.id.btnInfoSave).performClick();
		assertEquals("1#Bob#", Host.read(classData.FILE_SETTING));
		assertEquals("Saved data successfull!", ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());

		main.restart().resume();
		ImageView btnSound = (ImageView) main.get().findViewById(R.id.btnSound);
		assertEquals(R.drawable.sound, shadowOf(btnSound.getDrawable()).getCreatedFromResId());
	}
}
