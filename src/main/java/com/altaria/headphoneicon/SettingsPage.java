/*
 * A settings screen that loads stored preferences into checkboxes, volume sliders, text fields and
 * a three-way sound-mode choice, and writes them back to the private "Preference" store. onCreate
 * binds the views, builds a UI-thread handler, fills the views from stored values and only then
 * attaches listeners, so loading does not fire them. Checkbox changes are committed at once, while
 * slider, text and sound-mode values are committed by SaveSetting from onPause. The record button
 * starts a microphone recording to a fixed file, with a six-second countdown thread that posts
 * ticks to the handler, and the play button plays that same file back. Picking an audio file goes
 * through a system chooser, whose result is stored as a path and a file name.
 */
package com.altaria.headphoneicon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;

public class SettingsPage extends Activity {

	/**
	 * Views bound in initial(); initialSetting fills them and SetAction attaches listeners, so
	 * both depend on initial() having run first.
	 */
	private CheckBox Check_Notification_Enable,Check_KeepIcon_Enable,Check_LargeIcon_Enable,Check_AutoVolume,Check_Run_After_Large_Icon,Check_Run_Click_Notification,Check_EnablePlay;
	private EditText Edit_title,Edit_message;
	private SeekBar SeekBar_Headphones,SeekBar_Speaker;
	private Button Btn_Choose,Btn_ChooseSound;
	private ImageView Btn_Record,Btn_Play;
	private RadioButton Radio_Default,Radio_Record,Radio_CustomChoose;
	/**
	 * Private preference file opened in initial(); every value this screen shows is read from and
	 * written to it.
	 */
	private SharedPreferences settings ;
	private Context context;
	
	/**
	 * Each string here is both the field value and the key under which its setting is stored in
	 * the preference file.
	 */
	private String Setting_SelectIcon = "Setting_SelectIcon";
	private String Setting_Enable = "Setting_Enable" ;
	private String Setting_Enable_Notification_Enable = "Setting_Enable_Notification_Enable" ;
	private String Setting_Enable_LargeIcon = "Setting_Enable_LargeIcon" ;
	private String Setting_Enable_KeepIcon = "Setting_Enable_KeepIcon" ;
	private String Setting_Enable_AutoVolume = "Setting_Enable_AutoVolume" ;
	private String Setting_Notification_Title = "Setting_Notification_Title" ;
	private String Setting_Notification_Message = "Setting_Notification_Message" ;
	private String Setting_Run_After_Large_Icon = "Setting_Run_After_Large_Icon" ;
	private String Setting_Enable_Click_Notification = "Setting_Enable_Click_Notification" ;
	private String Setting_Speaker_Volume = "Setting_Speaker_Volume";
	private String Setting_Headphones_Volume = "Setting_Headphones_Volume";
	private String Setting_RunAppName = "Setting_RunAppName";
	private String Setting_packageName = "Setting_packageName";
	private String Setting_className = "Setting_className";
	private String Setting_Enable_AutoPlaySound = "Setting_Enable_AutoPlaySound";
	private String Setting_SoundMode = "Setting_SoundMode";
	private String Setting_SoundName = "Setting_SoundName";
	private String Setting_SoundPath = "Setting_SoundPath";
	
	/**
	 * Used only to read the music stream's maximum volume, which sets the range and default of
	 * both sliders.
	 */
	private AudioManager mAudioManager ;
	
	
	   LinearLayout adLayout;
       AdView adView;
	
	
	/**
	 * Dialog shown during recording; the countdown thread dismisses it when time runs out, and the
	 * Stop button closes it by being pressed.
	 */
	AlertDialog recordDialog;
	private TextView Text_time;//錄音時間倒數
	private MediaRecorder recorder;//錄音
	/**
	 * File name placed at the external storage root; StarRecord writes it and PlaySound reads the
	 * same path, so the two must agree.
	 */
	private String CustomVoiceName = "voice.3gp";
    /**
     * Keeps the countdown loop running; the loop clears it when the count hits zero, and the Stop
     * button clears it to end early.
     */
    private boolean WatchisRun = false;
    private Thread watchThread;
	/**
	 * Seconds left in the recording; reset to 6 on each start, decremented once per second by the
	 * countdown thread and shown through the handler.
	 */
	private int RecordSecond = 6;
	
	/**
	 * Created in onCreate on the main thread, so its callback runs there and may touch views on
	 * behalf of the background countdown thread.
	 */
	private Handler handler;
	 /**
	  * Player for the recorded file; PlaySound replaces it on each tap and onDestroy releases the
	  * last one.
	  */
	 MediaPlayer mediaPlayer;
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 無標題
		// Keeps the keyboard closed when the screen opens, even though the layout holds two text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.setting);
		initial();
		initailHandler();
		// Stored values are applied before SetAction attaches listeners, so these setChecked calls
		// do not trigger the cascading and saving logic.
		initialSetting();
		SetAction();
	}
	

	private void initial(){
		context = this;
		// MODE_PRIVATE keeps the file readable only by this app's processes.
		settings = getSharedPreferences("Preference",MODE_PRIVATE);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		Check_Notification_Enable = (CheckBox)findViewById(R.id.Check_Notification_Enable);
		Check_LargeIcon_Enable = (CheckBox)findViewById(R.id.Check_LargeIcon_Enable);
		Check_KeepIcon_Enable = (CheckBox)findViewById(R.id.Check_KeepIcon_Enable);
		Check_AutoVolume = (CheckBox)findViewById(R.id.Check_AutoVolume);
		Check_Run_After_Large_Icon = (CheckBox)findViewById(R.id.Check_Run_After_Large_Icon);
		Check_Run_Click_Notification = (CheckBox)findViewById(R.id.Check_Run_Click_Notification);
		Check_EnablePlay = (CheckBox)findViewById(R.id.Check_EnablePlay);
		SeekBar_Speaker = (SeekBar)findViewById(R.id.SeekBar_Speaker);
		SeekBar_Headphones = (SeekBar)findViewById(R.id.SeekBar_Headphones);
		Edit_title = (EditText)findViewById(R.id.Edit_title);
		Edit_message = (EditText)findViewById(R.id.Edit_message);
		Btn_Choose = (Button)findViewById(R.id.Btn_Choose);
		Btn_ChooseSound = (Button)findViewById(R.id.Btn_ChooseSound);
		Btn_Record = (ImageView)findViewById(R.id.Btn_Record);
		Btn_Play = (ImageView)findViewById(R.id.Btn_Play);
		Radio_Default = (RadioButton)findViewById(R.id.Radio_Default);
		Radio_Record = (RadioButton)findViewById(R.id.Radio_Record);
		Radio_CustomChoose = (RadioButton)findViewById(R.id.Radio_CustomChoose);
		
	   /* Google 廣告設定 */
		adLayout = (LinearLayout) findViewById(R.id.AdLayout);
        // The banner is built in code and added to the AdLayout container from the layout.
        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		// Add the adView to it
		adLayout.addView(adView);

		// Initiate a generic request to load it with an ad, for testing device id can check via logcat
        AdRequest adRequest = new AdRequest();
        // Devices registered here receive test ads instead of live ones.
        adRequest.addTestDevice(AdRequest.TEST_EMULATOR); // 模擬器
        adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
        adView.loadAd(adRequest);
        
    }
	private void initailHandler(){
		
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Text_time stays null until the first record dialog is inflated. RecordSecond
					// stays between 0 and 6, so one digit after "00:0" suffices, e.g. 4 gives
					// "00:04".
					if (Text_time != null) {
						Text_time.setText("00:0"+RecordSecond);			
					}
					break;
				default:
					break;
				}
				// Returning false lets the Handler's own handleMessage run too, which does nothing
				// here.
				return false;
			}
		});
		
		
	}
		
	
	private void initialSetting(){
		// Each flag defaults to true when its key has never been written.
		Check_Notification_Enable.setChecked(settings.getBoolean(Setting_Enable_Notification_Enable,true));
		Check_LargeIcon_Enable.setChecked(settings.getBoolean(Setting_Enable_LargeIcon,true));
		Check_KeepIcon_Enable.setChecked(settings.getBoolean(Setting_Enable_KeepIcon, true));
		Check_AutoVolume.setChecked(settings.getBoolean(Setting_Enable_AutoVolume, true));
		Check_Run_After_Large_Icon.setChecked(settings.getBoolean(Setting_Run_After_Large_Icon,true));
		Check_Run_Click_Notification.setChecked(settings.getBoolean(Setting_Enable_Click_Notification,true));
		Check_EnablePlay.setChecked(settings.getBoolean(Setting_Enable_AutoPlaySound, true));
		SeekBar_Speaker.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		SeekBar_Headphones.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); //預設為最大聲的一半
		// Integer division; with a maximum of 15 the default is 7.
		int DefaltVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/2 ;
		SeekBar_Speaker.setProgress(settings.getInt(Setting_Speaker_Volume, DefaltVolume));
		SeekBar_Headphones.setProgress(settings.getInt(Setting_Headphones_Volume, DefaltVolume));
		
		Edit_title.setText(settings.getString(Setting_Notification_Title, ""));
		Edit_message.setText(settings.getString(Setting_Notification_Message, ""));
		// onResume runs right after onCreate and rewrites this label from Setting_RunAppName, so
		// the text set here is replaced before the user sees it.
		Btn_Choose.setText(getResources().getString(R.string.Choose_Application)+" : "+settings.getString(Setting_className,""));
		Btn_ChooseSound.setText(getResources().getString(R.string.Choose_Audio)+" : "+settings.getString(Setting_SoundName,""));
		
		// A stored mode other than 0, 1 or 2 leaves no radio button checked.
		switch (settings.getInt(Setting_SoundMode,0)) {
		
		case 0:
			Radio_Default.setChecked(true);
			break;
		case 1:
			Radio_Record.setChecked(true);
			break;
		case 2:
			Radio_CustomChoose.setChecked(true);
			break;
		}
 	}
	
	private void SetAction(){
		Check_Notification_Enable.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// commit writes synchronously, so the value is on disk before the listener
				// returns.
				settings.edit().putBoolean(Setting_Enable_Notification_Enable,isChecked).commit();
				// Setting the child checkboxes fires their own listeners, which store their keys;
				// making them unclickable stops the user from turning them on while notifications
				// are off.
				Check_Run_Click_Notification.setChecked(isChecked);
				Check_KeepIcon_Enable.setChecked(isChecked);
				Check_Run_Click_Notification.setClickable(isChecked);
				Check_KeepIcon_Enable.setClickable(isChecked);
		}
		});
		
		Check_LargeIcon_Enable.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				settings.edit().putBoolean(Setting_Enable_LargeIcon,isChecked).commit();
				Check_Run_After_Large_Icon.setChecked(isChecked); //連帶也設為該狀態
				// Same cascade as the notification box: the child follows the parent, saves
				// through its own listener and is locked while the parent is off.
				Check_Run_After_Large_Icon.setClickable(isChecked);
		}
		});
		
		Check_KeepIcon_Enable.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				settings.edit().putBoolean(Setting_Enable_KeepIcon,isChecked).commit();
		}
		});
		
		Check_AutoVolume.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				settings.edit().putBoolean(Setting_Enable_AutoVolume,isChecked).commit();			
		}
		});

		Check_Run_After_Large_Icon.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				settings.edit().putBoolean(Setting_Run_After_Large_Icon,isChecked).commit();			
		}
		});

		Check_Run_Click_Notification.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				settings.edit().putBoolean(Setting_Enable_Click_Notification,isChecked).commit();			
		}
		});
		
		Check_EnablePlay.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				settings.edit().putBoolean(Setting_Enable_AutoPlaySound,isChecked).commit();			
		}
		});
		

		Btn_Choose.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
			// Started without a result request; any choice made there reaches this screen only
			// through preferences read in onResume.
			Intent intent = new Intent();
			intent.setClass(context,Select_App.class);
			startActivity(intent);
		  }
		});
		
		Btn_Record.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Radio_Record.setChecked(true); //Click之後一定設為checked
			    // Open_dialog starts the recorder and countdown before the dialog appears.
			    Open_dialog();
		  }
		});		
		
		Btn_Play.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Radio_Record.setChecked(true); //Click過後設為checked
				// Plays the file at the fixed recording path, whether or not a recording has been
				// made yet; a missing file only produces a log entry.
				PlaySound();
		  }
		});		
		
		
		// The three radio buttons are kept exclusive by hand: checking one unchecks the other two,
		// whose listeners then receive false and do nothing, so there is no loop.
		Radio_Default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked==true){
					Radio_Record.setChecked(false);
					Radio_CustomChoose.setChecked(false);
				}

			}
		});
		
		Btn_ChooseSound.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Radio_CustomChoose.setChecked(true); //Click過後設為checked
				
				// Any app able to return audio content may answer; the result comes back in
				// onActivityResult, which does not check request code 0.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("audio/*");
				Intent destIntent = Intent.createChooser(intent,getResources().getString(R.string.Choose_Audio));
				startActivityForResult(destIntent,0); //Activity回傳
			}
			
		});
		
		Radio_Record.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked==true){
					Radio_Default.setChecked(false);
					Radio_CustomChoose.setChecked(false);
				}

			}
		});
				
		
		Radio_CustomChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked==true){
					Radio_Record.setChecked(false);
					Radio_Default.setChecked(false);
				}

			}
		});
		
		
		
	}
	
	
    /**
     * Recording and the countdown start before the dialog is shown. The countdown thread closes
     * the dialog after about six seconds. The Stop button ends the countdown and the recording at
     * once.
     */
    private void Open_dialog(){
    	// Recording starts before the dialog is built, so the countdown is already running when
    	// the dialog shows.
    	StarStopWatch(); 
    	recordDialog = new AlertDialog.Builder(context).create();
    	View dialogView = LayoutInflater.from(this).inflate(R.layout.record_dialog, null ); //轉換dialog VIEW
    	Text_time = (TextView)dialogView.findViewById(R.id.Text_time);//timer
    	recordDialog.setIcon(R.drawable.record_button);
    	recordDialog.setTitle(getResources().getString(R.string.Speak_something));
    	recordDialog.setCancelable(false); //是否可以按其他地方離開
    	recordDialog.setButton(getResources().getString(R.string.Stop), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The flag is cleared first so the loop cannot continue, then interrupt wakes the
				// sleeping thread so its catch breaks out, and only then is the recorder stopped.
				WatchisRun = false;
				watchThread.interrupt();
				StopRecord();
		}
		});   	
    	recordDialog.setView(dialogView);
    	recordDialog.show();
    }
    
    private void StarStopWatch(){  //錄音開始
    	StarRecord(); //錄音
    	RecordSecond = 6;
	    WatchisRun = true;
    	// Runs off the UI thread so the one-second sleeps do not block the screen; it reaches
    	// views only through handler messages and the dialog's dismiss call.
    	Thread thread = new Thread(new Runnable(){  //非同步
			
			@Override
			public void run() {

			// Trace: the count goes 6, 5, ... 1 with a one-second sleep after each tick; on the
			// seventh pass it is 0, "00:00" is shown and recording stops, about six seconds after
			// start.
			while(WatchisRun){			
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
				
				// At zero the loop ends itself, closes the dialog if there is one and stops the
				// recorder.
				if (RecordSecond<=0){
					WatchisRun = false;
					if (recordDialog!=null){
						recordDialog.dismiss();
					}
		
					// StopRecord is synchronized and nulls the recorder, so this call and the Stop
					// button's call cannot both stop it.
					StopRecord();
					
				}
				else{
				try{
				Thread.sleep(1000);
				}catch(Exception e){break;}
				RecordSecond--;
				}
			}
			}
		});
    	watchThread = thread;
    	thread.start();
    }
    
    
    /**
     * Writes voice.3gp at the root of external storage, the same path PlaySound reads. A failure
     * is logged and the recorder released, so StopRecord has nothing to stop.
     */
    private void StarRecord(){//錄音開始
     try{
		// 1.取sd card的根目錄
		   File sdpath = Environment.getExternalStorageDirectory();
		// 2.確認錄音目錄存在
			    File recordpath = new File(sdpath.getAbsolutePath());
			    // recordpath is the storage root itself, so the file sits directly at the root.
			    if(!recordpath.exists()){
			     recordpath.mkdir();
			    }
			    
		// 3.產生錄音檔的檔案名稱及路徑
			    File recordfile = new File(recordpath.getAbsoluteFile()+"/"+CustomVoiceName);
		        
		// 4.產生MediaRecorder的實體
			    recorder = new MediaRecorder();


		// 5.指定MediaRecorder的音源
			    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 6.指定錄音檔的格式
			    recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
		// 7.指定錄音的編碼
			    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// 8.指定錄音檔所儲存的檔案
			    recorder.setOutputFile(recordfile.getAbsolutePath());
		// 9.開始錄音
			    recorder.prepare();
			    // MediaRecorder requires prepare after the source, format, encoder and output are
			    // set and before start; changing this order throws.
			    recorder.start();          
     }
     catch(Exception e){
      Log.i("StarRecord", "\u9304\u97f3\u5931\u6557"+e.getMessage());
      if(recorder!=null){
       recorder.release();
       recorder = null;
      }
     }
    }    
    
    
    /**
     * Clearing the field after release makes a second call do nothing. The Stop button and the
     * countdown thread may both call it.
     */
    private synchronized void StopRecord(){//停止錄音
        if(recorder!=null){
         recorder.stop();
         recorder.release();
         recorder = null;
        }
       }    
    
    private  void PlaySound(){      //播放
     try{										
    	 // Any earlier player is stopped and released first, so repeated taps never leave two
    	 // players holding audio; errors there are ignored so playback still starts.
    	 if (mediaPlayer!=null){
    		 mediaPlayer.stop();
    		 mediaPlayer.release();
    		 mediaPlayer = null;
    	 }

    	 
     }
     catch(Exception e){}
     
     try{
      // 1.取sd card的根目錄
   	    File sdpath = Environment.getExternalStorageDirectory();
   	// 2.確認錄音目錄存在
   	    File recordpath = new File(sdpath.getAbsolutePath());
   	    if(!recordpath.exists()){
   	     recordpath.mkdir();
   	    }
        
   // 3.指定要播放的檔案路徑
   	    mediaPlayer = new MediaPlayer();
        // Same directory and name StarRecord writes to, so this always plays the most recent
        // recording.
        mediaPlayer.setDataSource(recordpath.getAbsoluteFile()+"/"+CustomVoiceName);
 
 // 4.播放(Play)
        mediaPlayer.prepare();
        // prepare runs synchronously, so start follows only once the file is loaded; a missing or
        // unreadable file throws and is logged below.
        mediaPlayer.start();
     }
     catch(Exception e){
      Log.i("PlaySound", "\u64ad\u653e\u5931\u6557"+e.getMessage());
       
     }
    }    
    
    /**
     * Called from onPause; it rewrites the checkbox flags and is the only place slider positions,
     * notification text and the sound mode are saved.
     */
    private void SaveSetting(){ //儲存設定
    	settings.edit().putBoolean(Setting_Enable_Notification_Enable,Check_Notification_Enable.isChecked()).commit();
    	settings.edit().putBoolean(Setting_Enable_LargeIcon,Check_LargeIcon_Enable.isChecked()).commit();
		settings.edit().putBoolean(Setting_Enable_KeepIcon, Check_KeepIcon_Enable.isChecked()).commit();
		settings.edit().putBoolean(Setting_Enable_AutoVolume, Check_AutoVolume.isChecked()).commit();
		settings.edit().putBoolean(Setting_Run_After_Large_Icon,Check_Run_After_Large_Icon.isChecked()).commit();
		settings.edit().putBoolean(Setting_Enable_Click_Notification,Check_Run_Click_Notification.isChecked()).commit();
		settings.edit().putBoolean(Setting_Enable_AutoPlaySound,Check_EnablePlay.isChecked()).commit();
		settings.edit().putInt(Setting_Speaker_Volume, SeekBar_Speaker.getProgress()).commit();
		settings.edit().putInt(Setting_Headphones_Volume, SeekBar_Headphones.getProgress()).commit();
		settings.edit().putString(Setting_Notification_Title,Edit_title.getText().toString()).commit();
		settings.edit().putString(Setting_Notification_Message,Edit_message.getText().toString()).commit();
		// Each test is independent; if no radio button is checked, the previously stored mode
		// stays.
		if (Radio_Default.isChecked()){
			settings.edit().putInt(Setting_SoundMode, 0).commit();
		}
		if (Radio_Record.isChecked()){
			settings.edit().putInt(Setting_SoundMode, 1).commit();
		}
		if (Radio_CustomChoose.isChecked()){
			settings.edit().putInt(Setting_SoundMode, 2).commit();
		}	
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode==RESULT_OK){
			Uri uri = data.getData();
			// A result without a URI, or a provider with no file path column, leads to the "not
			// available" branch.
			String path = uri != null ? getRealPathFromURI(uri) : null;
			if (path != null) {
				settings.edit().putString(Setting_SoundPath, path).commit();
				// The file name is the last path segment, e.g. "/sdcard/Music/song.mp3" gives
				// "song.mp3".
				String[] Temp = path.split("/");
				Temp[Temp.length-1] = Temp[Temp.length-1].replace("\n", "");//為了解決字串有\n的情況
				settings.edit().putString(Setting_SoundName, Temp[Temp.length-1]).commit();
				Log.i("result", Temp[Temp.length-1]);
				Log.i("result", path);
				Btn_ChooseSound.setText(getResources().getString(R.string.Choose_Audio)+" : "+settings.getString(Setting_SoundName,""));//重設定button上的名字
			}
			else{
				Log.i("Audio Path","not available");
			}
		}
		else{
			Log.i("Audio Path","cancel");
		}
	}
	
	/**
	 * Helper method to access the audio file from the given URI, or null when the provider gives
	 * no file path
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Audio.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		// A negative index means the provider has no file path column, so null is returned and the
		// caller keeps the old choice.
		int column_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
		if (column_index < 0) {
			return null;
		}
		// Only the first row is read; the chooser returns one item.
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	@Override
	protected void onResume() { //重新設定
		// Runs on every return to this screen, so a stored app name set while another screen was
		// in front shows up here.
		Btn_Choose.setText(getResources().getString(R.string.Choose_Application)+" : "+settings.getString(Setting_RunAppName,""));
		super.onResume();
	}
	
	@Override
	protected void onPause() { //儲存設定
		// Saving on each pause means leaving the screen any way keeps the current values.
		SaveSetting();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the last playback player when the screen is destroyed; recordings are stopped
		// by the countdown or the Stop button instead.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

}
