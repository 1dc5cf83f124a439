/*
 * Lets the user choose a headphone icon, either from a gallery of bundled drawables or from their
 * own picked image, and keeps those choices in the "Preference" shared preferences. onCreate binds
 * the views, restores the saved mode and checkbox, and starts a worker thread that hands the
 * drawable ids to the adapter, then posts message 1 so the handler attaches the adapter on the
 * main thread. A picked image is downsampled by decodeFile, written as a PNG to an app-private
 * file by BitmapToFile, and read back by FileToBitmap; rotation rewrites that same file.
 * HeadPhoneIconService is stopped in onResume and started in onPause, so this screen stops it on
 * return and starts it on leaving.
 */
package com.altaria.headphoneicon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

public class MainActivity extends Activity {
	/**
	 * 相關參數宣告
	 */
	private String Setting_SelectIcon = "Setting_SelectIcon"; //存參數名稱-選擇的Icon
	private String Setting_Enable = "Setting_Enable"; //存參數名稱-開關紀錄
	private String Setting_IconMode = "Setting_IconMode"; //存參數名稱-Icon
	/**
	 * Loop flag for the loader thread; the thread clears it after its first pass, so the loop body
	 * runs once.
	 */
	private boolean isrun = true;
	/**
	 * Private file name shared by BitmapToFile and FileToBitmap, so both always read and write the
	 * same custom icon.
	 */
	private String CustomFileName = "custom_icon.png"; //自訂圖示名稱

	/**
	 * 所需物件宣告
	 */
	private SharedPreferences settings;
	private Context context;
	private LinearLayout Btn_Simulation,Layout_Custom;
	private Button Btn_Choose;
	private CheckBox checkBox_Enable;
	private AudioManager mAudioManager;
	private Gallery Gallery_Icon;
	private ImageAdapter imageAdapter;
	private ImageView Image_Custom;
	private ImageView Btn_Gear,Btn_RotateRight,Btn_RotateLeft;
	private Handler handler;
	private RadioButton Radio_in,Radio_out;
	private LinearLayout Loading_Info;
	private ImageView  imageView_bk;
	/**
	 * Size limit used by decodeFile and fixSize; an image is scaled only when its width or height
	 * exceeds it.
	 */
	private static int MAX_IMAGE_DIMENSION = 512;//若選鎖大圖的頂點
	/**
	 * Current custom image; set by FileToBitmap, decodeFile and BitmapRotation, and the rotate
	 * buttons do nothing while it is null.
	 */
	Bitmap bitmap;
	//廣告區
	LinearLayout adLayout;
	AdView adView;
	//圖片選擇區
	private Integer[] mImageIds;
	/**
	 * 背景組合
	 */
	private Integer[] Backgrounds;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initial must run first, because it binds the views, preferences and handler that
		// initialSetting, initialImgs and SetAction use.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //無標題模式
		this.setContentView(R.layout.activity_main);
		initial(); //初始化
		initialSetting();
		initialImgs();
		SetAction();
		// The argument is ignored; SetVolume always sets the music stream to index 5.
		SetVolume(0);

	}

	private void initial() {
		context = this;
		settings = getSharedPreferences("Preference", Context.MODE_PRIVATE); //參數物件
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);//音量調整
		Gallery_Icon=(Gallery) findViewById(R.id.Gallery_Icon);
		Loading_Info=(LinearLayout) findViewById(R.id.Loading_Info);
		Btn_Simulation = (LinearLayout) findViewById(R.id.Btn_Simulation);
		Layout_Custom = (LinearLayout) findViewById(R.id.Layout_Custom);
		checkBox_Enable = (CheckBox) findViewById(R.id.Check_Enable);
		Btn_Gear = (ImageView) findViewById(R.id.Btn_Gear);
		Image_Custom = (ImageView) findViewById(R.id.Image_Custom);
		Radio_in = (RadioButton) findViewById(R.id.Radio_In);
		Radio_out = (RadioButton) findViewById(R.id.Radio_out);
		Btn_Choose = (Button) findViewById(R.id.Btn_Choose);
		Btn_RotateRight = (ImageView) findViewById(R.id.Btn_RotateRight);
		Btn_RotateLeft = (ImageView) findViewById(R.id.Btn_RotateLeft);
		// Created on the main thread inside onCreate, so handleMessage runs there and may touch
		// the Gallery, while the loader thread only sends messages.
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1: //設定Gallery載入圖片
					imageAdapter.setHeight(200);
					imageAdapter.setWidth(200);
					Gallery_Icon.setAdapter(imageAdapter);
					Gallery_Icon.setSelection(
							settings.getInt(Setting_SelectIcon, 0)); //讀取上次的設定
					Loading_Info.setVisibility(View.GONE);
					Log.i("讀取圖片", "結束");
					break;

				}
				super.handleMessage(msg);
			}

		};


		/** 上廣告 **/
		adLayout = (LinearLayout) findViewById(R.id.AdLayout);
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		adLayout.addView(adView);
		AdRequest adRequest = new AdRequest();
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
		adView.loadAd(adRequest);

	}

	/**
	 * 設定初始值 
	 * 
	 */
	private void initialSetting(){
		// The default true means a first launch shows the feature as enabled and uses built-in
		// mode.
		checkBox_Enable.setChecked(settings.getBoolean(Setting_Enable, true));
		if(settings.getBoolean(Setting_IconMode, true)){
			//內建
			Radio_in.setChecked(true);
			Radio_out.setChecked(false);
			Gallery_Icon.setVisibility(View.VISIBLE);
			Layout_Custom.setVisibility(View.GONE);
			// Writing the mode back ensures the key exists even on first launch, when the default
			// came from getBoolean.
			settings.edit().putBoolean(Setting_IconMode,true).commit();

		}else{
			//自訂
			Radio_in.setChecked(false);
			Radio_out.setChecked(true);
			Gallery_Icon.setVisibility(View.GONE);
			Layout_Custom.setVisibility(View.VISIBLE);
			// If the file is missing, FileToBitmap returns null and the view is cleared; any other
			// exception is ignored.
			try{
				bitmap=FileToBitmap();
				Image_Custom.setImageBitmap(bitmap);
			}catch (Exception e) {

			}
			settings.edit().putBoolean(Setting_IconMode,false).commit();

		}
	}

	/**
	 * 建立連結圖片用編號
	 */
	private void initialImgs(){
		// The array order defines gallery positions, and Setting_SelectIcon stores a position, so
		// reordering or inserting entries changes which icon a saved index picks.
		mImageIds = new Integer[] {
				R.drawable.akg_l,
				R.drawable.apple_l ,
				R.drawable.audio_technica_l ,
				R.drawable.beats_l ,
				R.drawable.beyerdynamic_l,
				R.drawable.bose_l ,
				R.drawable.creative_l ,
				R.drawable.dobly_l    ,
				R.drawable.earsonics_l,
				R.drawable.etymotic_l   ,
				R.drawable.fcc_l ,
				R.drawable.grado_l ,
				R.drawable.jays_l    ,
				R.drawable.jvc_l   ,
				R.drawable.klipsch_l   ,
				R.drawable.koss_l ,
				R.drawable.logitech_l,
				R.drawable.marshall_l ,
				R.drawable.munitio_l ,
				R.drawable.ncc_l,
				R.drawable.nuforce_l,
				R.drawable.panasonic_l,
				R.drawable.philips_l ,
				R.drawable.razer_l  ,
				R.drawable.sennheiser_l ,
				R.drawable.shure_l    ,
				R.drawable.skullcandy_l ,
				R.drawable.somic_l ,
				R.drawable.sony_l   ,
				R.drawable.soul_l    ,
				R.drawable.soundmagic_l  ,
				R.drawable.superlux_l ,
				R.drawable.tdk_l   ,
				R.drawable.ultimate_ears_l   ,
				R.drawable.ultrasone_l,
				R.drawable.v_moda_l    ,
				R.drawable.walkman_l,
				R.drawable.wesc_l ,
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

		/** 設定Icon部分 **/
		imageAdapter=new ImageAdapter(context);
		// Sets the ids on the adapter off the main thread, then posts what=1; because isrun is set
		// false, the thread sleeps one second and ends.
		Thread thread=new Thread(new Runnable() {

			@Override
			public void run() {
				while(isrun){
					Log.i("讀取圖片", "開始");
					imageAdapter.setmImageIds(mImageIds);
					Message msg=new Message();
					msg.what=1;//傳送訊息
					handler.sendMessage(msg);
					isrun=false;
					try {
						Thread.sleep(1000);//執行緒休息1000
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});

		thread.start();
		/** 點選事件 **/
		Gallery_Icon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 儲存位置
				settings.edit().putInt(Setting_SelectIcon, position).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


	}

	/**
	 * 設定動作 
	 * 
	 */
	private void SetAction(){ 
		/**
		 * 模擬耳機插入畫面
		 */
		Btn_Simulation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,StartLargeLogo.class);
				startActivity(intent);
			}
		});
		/**
		 * 切換開關項目動作
		 */
		checkBox_Enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.edit().putBoolean(Setting_Enable, isChecked).commit();
			}
		});
		/**
		 * 齒輪設定
		 */
		Btn_Gear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, SettingsPage.class);
				startActivity(intent);
			}
		});
		/**
		 * RADIO
		 */
		Radio_in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// The two radio listeners depend on each other: checking Radio_out calls
				// Radio_in.setChecked(false), which lands here with false, hides the gallery and
				// saves false. Checking Radio_in unchecks Radio_out, whose false branch hides the
				// custom layout and saves true.
				if(isChecked){
					settings.edit().putBoolean(Setting_IconMode,true).commit();
					Radio_out.setChecked(false);
					Gallery_Icon.setVisibility(View.VISIBLE);
				}else{
					Gallery_Icon.setVisibility(View.GONE);
					settings.edit().putBoolean(Setting_IconMode,false).commit();
				}


			}
		});
		Radio_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// setChecked fires the other listener only when that button's state actually
				// changes, so unchecking an already unchecked button saves nothing extra.
				if(isChecked){
					Radio_in.setChecked(false);
					Layout_Custom.setVisibility(View.VISIBLE);
					try{
					// Reloads the saved custom file so the preview and the rotate buttons work on
					// the stored image.
					bitmap=FileToBitmap();
					Image_Custom.setImageBitmap(bitmap);
					}catch (Exception e) {
						
					}
					settings.edit().putBoolean(Setting_IconMode,false).commit();
				}else{
					Layout_Custom.setVisibility(View.GONE);
					settings.edit().putBoolean(Setting_IconMode,true).commit();
				}


			}
		});
		/**
		 * 選擇檔案
		 */
		Btn_Choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(                
						Intent.ACTION_PICK);  
				i.setType("image/*");
				Intent destIntent = Intent.createChooser(                
						i,                        
						getResources().getString(R.string.Choose_File));  
				startActivityForResult(destIntent, 0);
			}
		});
		/**
		 * 旋轉
		 */
		Btn_RotateRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guards against rotating when no custom image has been loaded or picked.
				if(bitmap!=null){
				BitmapRotation(90);
				Image_Custom.setImageBitmap(bitmap);
				}
			}
		});
		Btn_RotateLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bitmap!=null){
				BitmapRotation(-90);
				Image_Custom.setImageBitmap(bitmap);
				}
			}
		});
	}

	private void SetVolume(double v){
		//調high volume
		Log.i("Volume Value Max", mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)+"");
		Log.i("Volume Value Before", mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)+"");
		// The index 5 is used as is, against the maximum logged just above; the flag asks the
		// system not to play a sound or vibrate for the change.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		Log.i("Volume Value After", mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)+"");
	}

	/**
	 * Failures to start the service are swallowed, so onPause always continues.
	 */
	private void StarService(){
		try{
			Intent serviceintent = new Intent(context, HeadPhoneIconService.class);
			startService(serviceintent);
			Log.i("onCreate", "開啟服務");
		}catch(Exception e){

		}
	}

	private void StopService(){
		try{
			Intent serviceintent = new Intent(context, HeadPhoneIconService.class);
			stopService(serviceintent);
			Log.i("onCreate", "開啟服務");
		}catch(Exception e){

		}
	}

	/**
	 * 選擇圖片回傳成功
	 */
	@Override
	protected void onActivityResult( int requestCode,
			int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, since code 0 from Btn_Choose is the only request this
		// activity makes.
		if ( resultCode == RESULT_OK)
		{         
			Uri originalUri = data.getData();  
			if (originalUri != null){
				// decodeFile returns null if the Uri cannot be read. BitmapToFile then writes
				// nothing, so the old saved icon is shown again.
				bitmap=decodeFile(originalUri);
				BitmapToFile(bitmap);
				// Shows the copy read back from the file, so the preview matches what is stored;
				// the field keeps the decoded bitmap.
				Image_Custom.setImageBitmap(FileToBitmap());
			}else{
				Log.i("Picture Path", "not available");
			}
		}else{
			Log.i("Picture Path", "cancel");
		}
	}

	/**
	 * 利用java把製作好的圖片存起來
	 * @param bitmap 欲存的檔案
	 */
	private void BitmapToFile(Bitmap bitmap){
		if (bitmap == null) {
			return;
		}
		// try-with-resources closes the stream even if compress throws; MODE_PRIVATE replaces any
		// earlier file, and PNG is lossless, so the quality value 100 has no effect.
		try (FileOutputStream outputStream = openFileOutput(CustomFileName, Context.MODE_PRIVATE)) {
			Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
			bitmap.compress(format, 100, outputStream);
		}catch (Exception e) {

		}
	}

	/**
	 * 讀取存好的自訂圖示檔案
	 * 
	 * return bitmap<br>
	 */
	private Bitmap FileToBitmap(){
		FileInputStream inputStream;
		Bitmap bitmap;
		try {
			// Returns null when the file does not exist or cannot be decoded, and callers pass
			// that straight to setImageBitmap.
			inputStream = openFileInput(CustomFileName); 
			bitmap =BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (Exception e) {
			Log.i("FileToBitmap","讀取失敗");
			bitmap=null;
		}
		return bitmap;
	}

	/**
	 * 將大Bitmap轉小
	 * @param bitmapAPIcon
	 * @return
	 */
	public Bitmap fixSize(Bitmap bitmapAPIcon) {  	         
		// Scales so the longer side equals MAX_IMAGE_DIMENSION and keeps the aspect ratio:
		// 1024x768 gives a scale of 0.5 and a 512x384 result. Images within the limit are returned
		// as the same object.
		int iconWidth = bitmapAPIcon.getWidth();  
		int iconHeight = bitmapAPIcon.getHeight();  
		float scaleIconWidth = 0;  
		float scaleIconHeight = 0;  
		if(iconWidth > MAX_IMAGE_DIMENSION || iconHeight > MAX_IMAGE_DIMENSION){   
			//计算图标宽、高和目标的比例  
			if(iconWidth>iconHeight){
				scaleIconWidth = (float) MAX_IMAGE_DIMENSION/iconWidth;  
				scaleIconHeight = (float) MAX_IMAGE_DIMENSION/iconWidth;  
			}   
			if(iconWidth<iconHeight){
				scaleIconWidth = (float) MAX_IMAGE_DIMENSION/iconHeight;  
				scaleIconHeight = (float) MAX_IMAGE_DIMENSION/iconHeight;
			} 
			if(iconWidth==iconHeight){
				scaleIconWidth = (float) MAX_IMAGE_DIMENSION/iconHeight;  
				scaleIconHeight = (float) MAX_IMAGE_DIMENSION/iconHeight;
			} 
			//缩放图标  
			Matrix iconMatrix = new Matrix();  
			iconMatrix.postScale(scaleIconWidth, scaleIconHeight);  
			Bitmap finalAPicon = Bitmap.createBitmap
			(bitmapAPIcon, 0, 0, iconWidth, iconHeight, iconMatrix, true);  
			return finalAPicon;
		}     
		return bitmapAPIcon;   
	}  

	@Override
	protected void onResume() {
		StopService();
		super.onResume();
	}

	@Override
	protected void onPause() {
		StarService();
		super.onPause();
	}

	/**
	 * 圖片旋轉並存檔
	 * @param x 旋轉角度
	 */
	public void  BitmapRotation(float x) {

		Matrix matrix = new Matrix();
		matrix.postRotate(x);
		// createBitmap applies the rotation; a 90 or -90 turn swaps the sides, so 300x200 becomes
		// 200x300. Saving right after makes the rotation last across restarts.
		bitmap= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		BitmapToFile(bitmap);
	}

	/**
	 * Load in an image from a Uri.
	 * @param selectedImage : Uri of the image.
	 * @return The decoded bitmap
	 */
	public Bitmap decodeFile(Uri selectedImage){
		Bitmap b = null;

		try {

			// Two passes: the first reads only the dimensions, and the stream is reopened because
			// that pass consumed it.
			InputStream is = getContentResolver().openInputStream(selectedImage);

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, o);
			is.close();

			int origWidth = o.outWidth;
			int origHeight = o.outHeight;

			is = getContentResolver().openInputStream(selectedImage);

			if (origWidth > MAX_IMAGE_DIMENSION || origHeight > MAX_IMAGE_DIMENSION)
			{
				// Example: 2000x1000 gives ratios 3.906 and 1.953, so inSampleSize is 3;
				// BitmapFactory rounds a sample size down to a power of two, which decodes at
				// 1000x500, so the result can still exceed the limit.
				float widthRatio = (float) origWidth / (float) MAX_IMAGE_DIMENSION;
				float heightRatio = (float) origHeight / (float) MAX_IMAGE_DIMENSION;
				float ratio = Math.max(widthRatio, heightRatio);


				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = (int)ratio;
				// Make sure that the options are optimized for memory usage
				options.inPurgeable = true;
				options.inInputShareable = true;
				// RGB_565 uses two bytes per pixel and has no alpha channel, so transparent areas
				// of a picked image are lost.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				try {
					// Sets inNativeAlloc by reflection if the field exists; any failure only
					// prints a trace and decoding goes on without it.
					Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
					field.setBoolean(options, true);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}

				b = BitmapFactory.decodeStream(is, null, options);
			}
			else
			{
				b = BitmapFactory.decodeStream(is);
			}
			is.close();

		} catch (Exception e) {
		}  

		// Any failure leaves b null, and BitmapToFile then returns without writing.
		return b; 
	}




}
