/*
 * Shows a splash screen in which a logo fades in over two seconds, then starts the activity named
 * by the BF_ACTIVITY_MAIN manifest meta-data and finishes itself. onCreate sets the bf_logo
 * layout. appendAnimation finds the logo view and attaches the fade, and the fade's end listener
 * calls startGameActivity, which reads the class name through getMetaData.
 */
package com.bf.prettysdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class BFActivity extends Activity {
	private void appendAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0F, 1F);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		alphaAnimation.setRepeatCount(0);
		alphaAnimation.setDuration(2000L);
		// Layout and view ids are looked up by name at runtime, so they resolve against the
		// package of whatever app hosts this class; an unknown name yields 0.
		int id = getResources().getIdentifier("bf_logo_id", "id", getPackageName());
		ImageView logo = (ImageView) findViewById(id);
		// Fallback for when the content layout has no bf_logo_id view: the bf_logo layout is shown
		// in its place.
		if (logo == null) {
			int layoutId = getResources().getIdentifier("bf_logo", "layout", getPackageName());
			RelativeLayout v = (RelativeLayout) LayoutInflater.from(this).inflate(layoutId, null);
			setContentView(v);
			// Relies on the logo image being the first child of the RelativeLayout root of
			// bf_logo.
			logo = (ImageView) v.getChildAt(0);
		}

		// setAnimation only schedules the fade, which runs when the view is next drawn; its end is
		// what triggers the hand-off to the next activity.
		logo.setAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				startGameActivity();				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
		});
	}
	
	private void startGameActivity() {
		try {
			String activityPath = getMetaData("BF_ACTIVITY_MAIN");
			// With no BF_ACTIVITY_MAIN entry nothing is started and the splash stays on screen; a
			// class name that fails to load is caught below with the same result.
			if(activityPath!=null)
			{
				Class<?> clazz = Class.forName(activityPath);
				Intent intent = new Intent(this, clazz);
				startActivity(intent);
				// Finishing removes the splash, so Back does not return to it.
				finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	  
	public String getMetaData(String key) {
		String result = null;
		if (key == null) {
			return null;
		}

		try {
			PackageManager pm = this.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				Bundle metaData = ai.metaData;
				if (null != metaData) {
					Object resultObject = metaData.get(key);
					if (null != resultObject) {
						// Any meta-data type is turned into text, so an integer value 5 comes back
						// as "5"; a missing key, missing bundle or unknown package gives null.
						result = String.valueOf(resultObject);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("BFActivity", "onCreate");
		int resId = getResources().getIdentifier("bf_logo", "layout", getPackageName());
		setContentView(resId);
		appendAnimation();
	}

}
