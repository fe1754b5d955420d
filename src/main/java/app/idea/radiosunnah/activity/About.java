/*
 * Shows the about layout in a transparent window with no title bar and a slide-in animation; its
 * close control calls tutupJendela, which finishes the activity.
 */
package app.idea.radiosunnah.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.idea.radiosunnah.R;

public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    overridePendingTransition (R.anim.push_right_in, R.anim.push_right_out);    
	    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    setContentView(R.layout.about);
	}

	public void tutupJendela(View v){
		finish();
	}
}
