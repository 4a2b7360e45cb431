/*
 * Lets the player edit the name, country and sound setting kept in classData's static fields.
 * onCreate copies those fields into the views. The save button copies the views back, persists
 * them with classGenerate.saveSetting and closes the screen.
 */
package com.fenvalin.flushingmath;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

public class InfoActivity extends Activity {

	// khai bào các object
	private EditText txtInfoName;
	private Spinner cboInfoCountry;
	private CheckBox chkInfoSound;
	private ImageView btnInfoSave;
	
	private classGenerate _classGenerate = new classGenerate();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		
		//create call
		txtInfoName = (EditText) findViewById(R.id.txtInfoName);
		cboInfoCountry = (Spinner) findViewById(R.id.cboInfoCountry);
		chkInfoSound = (CheckBox) findViewById(R.id.chkInfoSound);
		btnInfoSave = (ImageView) findViewById(R.id.btnInfoSave);
		
		//show data ("World" stands for no country)
		txtInfoName.setText(classData.PERSON_NAME);
		// Picks the item whose text equals the stored country; when none matches, the spinner
		// keeps its default selection.
		for (int i = 0; i < cboInfoCountry.getCount(); i++) {
			if (cboInfoCountry.getItemAtPosition(i).toString().equals(classData.PERSON_COUNTRY)) {
				cboInfoCountry.setSelection(i);
			}
		}
		chkInfoSound.setChecked(!classData.SOUND_IS_MUTE);
		
		btnInfoSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A '#' in the name becomes a space because the saved setting separates its fields
				// with '#', as in "1#Bob#" for a player Bob with sound on and no country.
				classData.PERSON_NAME = txtInfoName.getText().toString().replace("#", " ").trim();
				String countryName = cboInfoCountry.getSelectedItem().toString();
				if (countryName.equals("World")) {
					countryName = "";
				}
				classData.PERSON_COUNTRY = countryName;
				classData.SOUND_IS_MUTE = !chkInfoSound.isChecked();
				
				_classGenerate.saveSetting(getApplicationContext(), true);
				finish();
			}
		});
	}
	
}
