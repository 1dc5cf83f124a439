/*
 * Shows a portrait, title-less splash of a headphone logo, plays an animation on it, then may open
 * a stored app and closes itself. onCreate sets up the window and layout, then calls initail,
 * initialImgs and SetAction in that order, because each later step reads fields set by the earlier
 * one. The logo comes either from a custom PNG in the app's private files or from a built-in
 * drawable chosen by a stored index. When the animation ends, the listener reads the launch target
 * from the same preferences, tries to start it, and always calls finish.
 */
package com.altaria.headphoneicon;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.FileInputStream;

public class StartLargeLogo extends Activity{
	private ImageView imageView;
	
	private Animation animation;
    
    private Context context;
    
    /**
     * Built-in large logos, indexed 0 to 72 in the order listed; the stored Setting_SelectIcon
     * value is an index into this array.
     */
    private Integer[] mImageIds;
	
	private SharedPreferences settings;
	/**
	 * Keys into the "Preference" file opened in initail; this class reads only IconMode,
	 * SelectIcon, Run_After_Large_Icon, RunAppName, packageName and className.
	 */
	private String Setting_SelectIcon = "Setting_SelectIcon";
	private String Setting_IconMode = "Setting_IconMode";
	private String Setting_Enable_Notification_Enable
						    = "Setting_Enable_Notification_Enable";
	
	private String Setting_Enable_LargeIcon = "Setting_Enable_LargeIcon";
	private String Setting_Enable_KeepIcon = "Setting_Enable_KeepIcon";
	private String Setting_Enable_AutoVolume = "Setting_Enable_AutoVolume";
	private String Setting_Notification_Title = "Setting_Notification_Title";
	private String Setting_Notification_Message = "Setting_Notification_Message";
	private String Setting_Run_After_Large_Icon = "Setting_Run_After_Large_Icon";
	private String Setting_Enable_Click_Notification = "Setting_Enable_Click_Notification";
	private String Setting_Speaker_Volume = "Setting_Speaker_Volume";
	private String Setting_Headphones_Volume = "Setting_Headphones_Volume";
	private String Setting_RunAppName = "Setting_RunAppName";
	private String Setting_packageName = "Setting_packageName";
	private String Setting_className = "Setting_className";
	/**
	 * Name of the custom logo in the app's private file directory, read back by FileToBitmap.
	 */
	private String CustomFileName = "custom_icon.png";

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Must come before setContentView, because window features cannot be requested after
    	// content is set.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	//要求螢幕方向為直立(↑)
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    	setContentView(R.layout.start_large_logo);
    	// initail must run first, since initialImgs reads settings and imageView, and SetAction
    	// animates imageView.
    	initail();
    	initialImgs();
    	SetAction();
    }
    
    private void initail(){
    	context = this;
    	settings = getSharedPreferences("Preference", MODE_PRIVATE);
    	imageView = (ImageView) findViewById(R.id.imageView1);
    }
	
	private void initialImgs() {
		mImageIds = new Integer[] {
            R.drawable.akg_l,
            R.drawable.apple_l,
            R.drawable.audio_technica_l,
            R.drawable.beats_l,
            R.drawable.beyerdynamic_l,
            R.drawable.bose_l,
            R.drawable.creative_l,
            R.drawable.dobly_l,
            R.drawable.earsonics_l,
            R.drawable.etymotic_l,
            R.drawable.fcc_l,
            R.drawable.grado_l,
            R.drawable.jays_l,
            R.drawable.jvc_l,
            R.drawable.klipsch_l,
            R.drawable.koss_l,
            R.drawable.logitech_l,
            R.drawable.marshall_l,
            R.drawable.munitio_l,
            R.drawable.ncc_l,
            R.drawable.nuforce_l,
            R.drawable.panasonic_l,
            R.drawable.philips_l,
            R.drawable.razer_l,
            R.drawable.sennheiser_l,
            R.drawable.shure_l,
            R.drawable.skullcandy_l,
            R.drawable.somic_l,
            R.drawable.sony_l,
            R.drawable.soul_l,
            R.drawable.soundmagic_l,
            R.drawable.superlux_l,
            R.drawable.tdk_l,
            R.drawable.ultimate_ears_l,
            R.drawable.ultrasone_l,
            R.drawable.v_moda_l,
            R.drawable.walkman_l,
            R.drawable.wesc_l, 
            R.drawable.westone_l,
            R.drawable.headphone_l_1,
            R.drawable.headphone_l_2,
            R.drawable.headphone_l_3,
            R.drawable.headphone_l_4,
            R.drawable.headphone_l_5,
            R.drawable.headphone_l_6,
            R.drawable.headphone_l_7,
            R.drawable.headphone_l_8,
            R.drawable.headphone_l_9,
            R.drawable.headphone_l_10,
            R.drawable.headphone_l_11,
            R.drawable.headphone_l_12,
            R.drawable.headphone_l_13,
            R.drawable.headphone_l_14,
            R.drawable.headphone_l_15,
            R.drawable.headphone_l_16,
            R.drawable.headphone_l_17,
            R.drawable.headphone_l_18,
            R.drawable.headphone_l_19,
            R.drawable.headphone_l_20,
            R.drawable.headphone_l_21,
            R.drawable.headphone_l_22,
            R.drawable.headphone_l_23,
            R.drawable.headphone_l_24,
            R.drawable.headphone_l_25,
            R.drawable.headphone_l_26,
            R.drawable.headphone_l_27,
            R.drawable.headphone_l_28,
            R.drawable.headphone_l_30,
            R.drawable.headphone_l_32,
            R.drawable.headphone_l_33,
            R.drawable.headphone_l_34,
            R.drawable.headphone_l_35,
            R.drawable.headphone_l_36        
    	};
		// A missing key counts as false, so the custom image is shown by default.
		if(settings.getBoolean(Setting_IconMode , false) == false){ //使用自訂圖片
			try {
				// If the file is absent or unreadable, FileToBitmap returns null and the view is
				// left with no image instead of failing.
				imageView.setImageBitmap(FileToBitmap());
			} 
			catch (Exception e) {}
			
		}else{
			// The default index 3 selects beats_l, the fourth entry; a stored index outside 0 to
			// 72 would throw here, as this branch has no try.
			imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),mImageIds[settings.getInt(Setting_SelectIcon,3)]));
		}
		
	} 
    
    private Bitmap FileToBitmap(){
        // 取得檔案, 即存放圖片的路徑位置
    	Bitmap bitmap = null;
		try {
			// openFileInput looks only in this app's internal storage, under the fixed
			// CustomFileName.
			FileInputStream fis = openFileInput(CustomFileName);
			// decodeStream returns null when the data is not a decodable image, so a corrupt file
			// also yields null.
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (Exception e) {
			// Any open or read failure is only logged; the method then returns the null it started
			// with.
			Log.i("FileToBitmap", "讀取失敗");
		}

        return bitmap;
	}


    private void SetAction(){
    	
    	Animation animation = AnimationUtils.loadAnimation(this, R.anim.startlogo);
    	
    	//動畫Animation
    	imageView.setAnimation(animation);
    	
		animation.setRepeatMode(0);
		// Keeps the last animation frame on screen until finish closes the activity, so the logo
		// does not snap back to its start.
		animation.setFillAfter(true);
		//動畫開始
		animation.startNow();
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			//開始時
			@Override
			public void onAnimationStart(Animation animation) {		
			}
			//重複時
			@Override
			public void onAnimationRepeat(Animation animation) {								
			}
			//結束時
			@Override
			public void onAnimationEnd(Animation animation) {
				// Launching is on by default, but it also needs a non-empty stored app name. For
				// example, if RunAppName is "", only finish runs.
				if (settings.getBoolean(Setting_Run_After_Large_Icon, true)) {
					if ((settings.getBoolean(Setting_Run_After_Large_Icon,true)) 
							&& !(settings.getString(Setting_RunAppName, "").equals(""))  )
					{ 		

								try{
									// Builds an explicit target from the stored package and class
									// names; empty strings give a component that cannot be
									// resolved.
									ComponentName mComponentName = new ComponentName(settings.getString(Setting_packageName,""),settings.getString(Setting_className,""));										
									Intent i = new Intent();
									if (mComponentName !=null){
										 i.setComponent(mComponentName);
									}										
									// If the target cannot be started, the exception is swallowed
									// so control still reaches finish.
									startActivity(i);
								}catch (Exception e) {
								}

					}
				
				}
				
				// Runs on every path, so the splash always closes once the animation ends.
				finish();    //結束此Activity
			}
		});
		
    }
}
