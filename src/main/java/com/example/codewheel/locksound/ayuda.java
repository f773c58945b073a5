/*
 * Shows the help layout and closes on back. MainActivity opens it with request code 3, so
 * returning from it leaves MainActivity unlocked.
 */
package com.example.codewheel.locksound;

import android.app.Activity;
import android.os.Bundle;

import com.codewheel.volumelock.R;

public class ayuda extends Activity {

	
	public void onBackPressed() {
		
		finish();
		super.onBackPressed();
		
		}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		try{
		
		
		setContentView(R.layout.activity_ayuda);

		
		
		
	}
	catch(Exception e){
	}
	}

	

	

}
