/*
 * Drives a remote recording device from a screen of video, audio and picture-quality buttons. Each
 * click is sent as an app-local broadcast carrying a command number, and replies arrive as
 * broadcasts whose action suffix picks the handler that updates the buttons. A start reply
 * reporting success stores a start time, sets MainActivity.BTDeviceStatus and schedules a
 * repeating TimerTask. The task's ticks pass through mHandler to the UI thread to refresh an
 * elapsed-time label. On/off state lives in each button's Boolean tag, and busy status is shared
 * with MainActivity through its static fields. The receiver is registered in onCreate and
 * released, with the timer, in onDestroy.
 */
package calvinex.calvinex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ControlActivity extends Activity {
	private Button btnVideo;
	private Button btnAudio;
	private Button btnPixelNormal;
	private Button btnPixelHigh;
	private TextView TestInfo;
	private TextView VideoTime;
	private TextView AudioTime;
	private Button btnPixelNormalSel;
	private Button btnPixelHighSel; 
	private int setPixelType = 0;
	
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Set when a start reply reports success; getTimeDiff measures the displayed elapsed time from
	 * it, and AudioStartTime plays the same role for audio.
	 */
	private Date VideoStartTime;
	private Date AudioStartTime;
	/**
	 * Holds "Video" or "Audio" after a successful start; each timer tick carries its current value
	 * to mHandler, and getTimeDiff reads it to decide whether to subtract 3 seconds.
	 */
	private String VideoAudioFlag = "";	
	/**
	 * Message codes handled by mHandler; only MSG_TimerBegin is posted from this class.
	 */
	private final int what_GetStatus = 6;
	private final int MSG_TimerBegin = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control);
		
		// 像素选择
		btnPixelNormalSel = (Button) findViewById(R.id.control_btnPixelNormalSel);
		btnPixelHighSel = (Button) findViewById(R.id.control_btnPixelHighSel);
		// Both quality markers start blank, then the stored MainActivity.VideoQty at the end of
		// onCreate may highlight one of them.
		btnPixelNormalSel.setBackgroundResource(R.drawable.control_pixel_sel_null);
		btnPixelHighSel.setBackgroundResource(R.drawable.control_pixel_sel_null);
			
		TestInfo = (TextView) findViewById(R.id.control_txtTestInfo);
		AudioTime = (TextView) findViewById(R.id.control_AudioTime);
		VideoTime = (TextView) findViewById(R.id.control_VideoTime);
		btnVideo = (Button) findViewById(R.id.control_btnVideo);
		// The tag records whether video is considered on; it becomes true only when the start
		// command was actually broadcast, and reply handlers roll it back if the device refuses.
		btnVideo.setTag(false);
		btnVideo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Turning off passes checkStatus false so a stop is sent whatever the device
				// status; tag and icon change at once and the stop reply handler restores them on
				// refusal.
				if (btnVideo.getTag().equals(true)) {
					// close video
					btnVideo.setBackgroundResource(R.drawable.selector_control_video_off);
					sendBroadcastCmd(MainActivity.what_StopVideo, false);
					btnVideo.setTag(false);
				} else {
					// open video
					if (sendBroadcastCmd(MainActivity.what_StartVideo, true)) {
						btnVideo.setBackgroundResource(R.drawable.selector_control_video_on);
						btnVideo.setTag(true);
					}
				}
			}
		});
		
		btnAudio = (Button) findViewById(R.id.control_btnAudio);
		// Same on/off tag scheme as the video button.
		btnAudio.setTag(false);
		btnAudio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (btnAudio.getTag().equals(true)) {
					// close audio
					btnAudio.setBackgroundResource(R.drawable.selector_control_audio_off);
					sendBroadcastCmd(MainActivity.what_StopAudio, false);
					btnAudio.setTag(false);
				} else {
					// open audio
					if (sendBroadcastCmd(MainActivity.what_StartAudio, true)) {
						btnAudio.setBackgroundResource(R.drawable.selector_control_audio_on);
						btnAudio.setTag(true);
					}
				}
			}
		});
		
		// 普清
		btnPixelNormal = (Button) findViewById(R.id.control_btnPixelNormal);
		// Only broadcasts the request; the selection marker moves when a quality reply (action 205
		// or 206) arrives.
		btnPixelNormal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 发送像素修改命令
				sendBroadcastCmd(MainActivity.what_setVideoQtyNormal, true);
			}			
		});
		
		// 高清
		btnPixelHigh = (Button) findViewById(R.id.control_btnPixelHigh);
		btnPixelHigh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发送像素修改命令
				sendBroadcastCmd(MainActivity.what_setVideoQtyHigh, true);
			}			
		});
		
		// One Timer thread serves every elapsed-time task; StartTimerTask replaces the task on it
		// and onDestroy cancels it.
		mTimer = new Timer();
		
		// Reply actions from the service; bsReceiver sends 105, 205 and 206 to the quality handler
		// and each other action to its own start or stop handler.
		IntentFilter ai = new IntentFilter();
		ai.addAction("android.intent.action.VidoServiceReplay_105");  // 获取视频质量
    	ai.addAction("android.intent.action.VidoServiceReplay_200");
    	ai.addAction("android.intent.action.VidoServiceReplay_201");
    	ai.addAction("android.intent.action.VidoServiceReplay_203");
    	ai.addAction("android.intent.action.VidoServiceReplay_204");
    	ai.addAction("android.intent.action.VidoServiceReplay_205");	
    	ai.addAction("android.intent.action.VidoServiceReplay_206");	
		// From API 33 the export flag can be passed, and RECEIVER_NOT_EXPORTED keeps broadcasts
		// from other apps out, matching the package-scoped commands sent by sendBroadcastCmd.
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(bsReceiver, ai, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(bsReceiver, ai);
		}
		
		// 显示当前的视频质量设置
		if (MainActivity.VideoQty.equals("NORMAL")) {
			btnPixelNormalSel.setBackgroundResource(R.drawable.control_pixel_sel);
			btnPixelHighSel.setBackgroundResource(R.drawable.control_pixel_sel_null);
		} else if (MainActivity.VideoQty.equals("")) {
			// do nothing
		} else {
			btnPixelNormalSel.setBackgroundResource(R.drawable.control_pixel_sel_null);
			btnPixelHighSel.setBackgroundResource(R.drawable.control_pixel_sel);			
		}		
	}

	@Override
	protected void onStart() {		
		super.onStart();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.control, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver was registered in onCreate, so it is unregistered here; cancelling the
		// Timer ends its thread and scheduled task so no more ticks reach mHandler.
		this.unregisterReceiver(bsReceiver);
		mTimer.cancel();
	}
	
	/**
	 * Created with no Looper argument, so it is bound to the thread building the activity, the UI
	 * thread; ticks posted from the Timer thread can therefore touch views here.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage (Message msg) {//此方法在ui线程运行  
            switch (msg.what) {
                case what_GetStatus: // 读取状态
                	String rslt = (String)msg.obj;	
                	MainActivity.BTDeviceStatus = rslt;                	
                	break;
                case MSG_TimerBegin:
                	rslt = (String)msg.obj;	

                	// 执行定时任务
                	if (rslt.equals("Video") || rslt == "Video") {
                		VideoTime.setText(getTimeDiff(VideoStartTime));
                		btnVideo.setEnabled(true);
                		btnAudio.setEnabled(false);
                	} else if (rslt.equals("Audio") || rslt == "Audio"){
                		AudioTime.setText(getTimeDiff(AudioStartTime));
                		btnVideo.setEnabled(false);
                		btnAudio.setEnabled(true);
                	}                	

                	// 若状态不是音频和视频，则关闭定时器
            		if ( !(MainActivity.BTDeviceStatus.equals("STATUS:1") || MainActivity.BTDeviceStatus.equals("STATUS:2"))  ) {
                		StopTimerTask();
                		btnVideo.setEnabled(true);
                		btnAudio.setEnabled(true);                		
                	}   
            		break;
            }              
        }
    };
    	
	// 启动Timer
    private void StartTimerTask() {    	
        // Cancelling the previous task first keeps at most one tick stream from this method
        // running when a new start reply arrives.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        
        mTimerTask = new TimerTask() {
            @Override
            public void run() {                
            	// Runs on the Timer thread, so it only posts VideoAudioFlag to mHandler rather
            	// than touching views.
            	Message message =new Message();                
                message.what = MSG_TimerBegin;
                message.obj = VideoAudioFlag;
                mHandler.sendMessage(message);
            }
        };             
        // First tick after 3000 ms, then one every 1000 ms.
        mTimer.schedule(mTimerTask, 3000, 1000);   //多久后执行，每多少时间执行一次,单位：ms  

    }
    
    /**
     * Cancels only the current task; the Timer stays alive so a later StartTimerTask can schedule
     * on it.
     */
    private void StopTimerTask() {
        if (mTimerTask != null) {

            mTimerTask.cancel();
        }
    }
    
    // 计算时间差
    private String getTimeDiff(Date StartTime)
    {    	    	
    	// Example: 3725 s after the start time, video mode gives 3722 s, that is 1 h, 2 min, 2 s,
    	// shown "01:02:02"; audio mode shows "01:02:05".
    	Date EndTime = new Date();
    	long diff = 0;
    	// Whether 3 s is subtracted follows VideoAudioFlag, not which start time was passed in.
    	if (VideoAudioFlag.equals("Video") || VideoAudioFlag == "Video") {
    		diff = (EndTime.getTime() - StartTime.getTime()) / 1000 - 3;  // 有3秒缓冲
    	} else{    		
    		diff = (EndTime.getTime() - StartTime.getTime()) / 1000;
    	}
    	    	
    	// Hours are not wrapped at 24, so for long spans the %02d field simply grows past two
    	// digits.
    	long hours = diff / 3600;    	
    	long minutes = (diff % 3600) / 60;
    	long second = (diff % 3600) % 60;
    	
    	return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", second);    	
    }
	
	
	private BroadcastReceiver bsReceiver = new BroadcastReceiver(){    	
    	@Override
		public void onReceive(Context context, Intent intent) {
    		// Action suffix selects the handler: 200/201 start/stop video, 203/204 start/stop
    		// audio, the rest report quality.
    		String action = intent.getAction();	    		    		
    		
    		if (action.equals("android.intent.action.VidoServiceReplay_105") 
    			|| action.equals("android.intent.action.VidoServiceReplay_205") 
    			|| action.equals("android.intent.action.VidoServiceReplay_206")) {
    			processReceiver_getVideoQty(context, intent);   // 获取当前视频质量            	            	
    		} else if (action.equals("android.intent.action.VidoServiceReplay_200")) {
    			processReceiver_StartVideo(context, intent);
			} else if (action.equals("android.intent.action.VidoServiceReplay_201")) {
				processReceiver_StopVideo(context, intent);
			} else if (action.equals("android.intent.action.VidoServiceReplay_203")) {
				processReceiver_StartAudio(context, intent);
			} else if (action.equals("android.intent.action.VidoServiceReplay_204")) {
				processReceiver_StopAudio(context, intent);
			}    			    
		}    	
    };   
    
    // 获取视频质量
    private void processReceiver_getVideoQty(Context context, Intent intent) {
    	// Every reply handler reads a boolean "result" (false when absent) and a "message" string;
    	// any exception, such as a null message reaching equals, becomes a toast instead of
    	// propagating.
    	try {
            boolean result = intent.getBooleanExtra("result", false);
            String msg = intent.getStringExtra("message");
               
            String action = intent.getAction();
            
            if (result) {
            	// 205 marks normal and 206 marks high when the message is "LC_SET_VIDEO_QTY OK";
            	// any other successful reply is read as the current quality, with "NORMAL" or
            	// empty shown as normal and anything else as high.
            	if (action.equals("android.intent.action.VidoServiceReplay_205") && msg.equals("LC_SET_VIDEO_QTY OK")) {
            		btnPixelNormalSel.setBackgroundResource(R.drawable.control_pixel_sel);
    				// Resource 0 removes the background entirely, unlike the
    				// control_pixel_sel_null drawable used in onCreate.
    				btnPixelHighSel.setBackgroundResource(0);
				} else if (action.equals("android.intent.action.VidoServiceReplay_206") && msg.equals("LC_SET_VIDEO_QTY OK")) {
					btnPixelNormalSel.setBackgroundResource(0);
					btnPixelHighSel.setBackgroundResource(R.drawable.control_pixel_sel);			
				} else {
					if (msg == "NORMAL" || msg.equals("NORMAL") || msg.equals("")) {
                		btnPixelNormalSel.setBackgroundResource(R.drawable.control_pixel_sel);
        				btnPixelHighSel.setBackgroundResource(0);						
					} else {
                		btnPixelNormalSel.setBackgroundResource(0);
        				btnPixelHighSel.setBackgroundResource(R.drawable.control_pixel_sel);						
					}
				}
            } else {
            	// A failed reply shows the service's message as it is.
            	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
		} catch (Exception ex) {
			Toast.makeText(getApplication(), "" + ex.toString(), Toast.LENGTH_SHORT).show();
		}
	}
    
    /**
     * 开启视频
     */
    private void processReceiver_StartVideo(Context context, Intent intent) {
		try {
			boolean result = intent.getBooleanExtra("result", false);
    		String msg = intent.getStringExtra("message");
            
            if (result) {
            	// Only "LC_START_VIDEO OK" counts as started; it sets "STATUS:1", which keeps the
            	// tick task alive and makes status-checked commands refuse until the status
            	// changes.
            	if (msg == "LC_START_VIDEO OK" || msg.equals("LC_START_VIDEO OK")) {
            		MainActivity.BTDeviceStatus = "STATUS:1";
            		VideoStartTime = new Date();
            		VideoAudioFlag = "Video";
            		StartTimerTask();                		 
				} else {
					enableSwitchButton = false;
					
					// The device answered but did not start, so the tag and icon set by the click
					// are rolled back to off.
					btnVideo.setTag(false);
					btnVideo.setBackgroundResource(R.drawable.selector_control_video_off);
					Toast.makeText(ControlActivity.this, msg + "", Toast.LENGTH_LONG).show();
            		
            		btnVideo.setEnabled(true);
            		btnAudio.setEnabled(true);
            		enableSwitchButton = true;  // 恢复状态
				}
            } else {
            	// The command did not reach the device, so the button goes back to off.
            	btnVideo.setTag(false);
            	btnVideo.setBackgroundResource(R.drawable.selector_control_video_off);
            	Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
            }
		} catch (Exception ex) {
			Toast.makeText(getApplication(), ex.toString(), Toast.LENGTH_SHORT).show();
		}		
	}
    
	/**
     * 关闭视频
     */
    private void processReceiver_StopVideo(Context context, Intent intent) {
		try {
			boolean result = intent.getBooleanExtra("result", false);
    		String msg = intent.getStringExtra("message");
            
            if (result) {           	
            	// A confirmed stop cancels the tick task directly instead of waiting for the
            	// status check in mHandler; BTDeviceStatus is left unchanged here.
            	if (msg == "LC_STOP_VIDEO OK" || msg.equals("LC_STOP_VIDEO OK")) {
            		StopTimerTask();
				} else {				
					// 还原状态
					enableSwitchButton = false;
					
					// A refused stop restores the on tag and icon the click had cleared.
					btnVideo.setTag(true);
					btnVideo.setBackgroundResource(R.drawable.selector_control_video_on);
					Toast.makeText(ControlActivity.this, msg + "", Toast.LENGTH_LONG).show();

					enableSwitchButton = true;  
				}
				
            	// Both buttons are re-enabled whether the stop was confirmed or refused.
            	btnVideo.setEnabled(true);
        		btnAudio.setEnabled(true);
        		
            } else {
            	// The stop did not reach the device, so the button goes back to on.
            	btnVideo.setTag(true);
            	btnVideo.setBackgroundResource(R.drawable.selector_control_video_on);
            	// An empty message skips the toast.
            	if (!msg.equals("")) {
            		Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
            	}
            }
		} catch (Exception ex) {
			Toast.makeText(getApplication(), ex.toString(), Toast.LENGTH_SHORT).show();
		}		
	}
    
    /**
     * 启动音频
     */
    private void processReceiver_StartAudio(Context context, Intent intent) {
		try {
			boolean result = intent.getBooleanExtra("result", false);
    		String msg = intent.getStringExtra("message");
            
            if (result) {
            	// Mirrors the video start: status "STATUS:2", AudioStartTime and flag "Audio",
            	// then the tick task.
            	if (msg == "LC_START_AUDIO OK" || msg.equals("LC_START_AUDIO OK")) {
            		MainActivity.BTDeviceStatus = "STATUS:2";
            		AudioStartTime = new Date();
            		VideoAudioFlag = "Audio";
            		
            		StartTimerTask();
            		
				} else {
					enableSwitchButton = false;
					
					btnAudio.setTag(false);
					btnAudio.setBackgroundResource(R.drawable.selector_control_audio_off);
					Toast.makeText(ControlActivity.this, msg + "", Toast.LENGTH_LONG).show();
											
            		btnVideo.setEnabled(true);
            		btnAudio.setEnabled(true);
            		
            		enableSwitchButton = true;
				}            			
            } else {
            	btnAudio.setTag(false);
            	btnAudio.setBackgroundResource(R.drawable.selector_control_audio_off);
            	Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
            }
		} catch (Exception ex) {
			Toast.makeText(getApplication(), ex.toString(), Toast.LENGTH_SHORT).show();
		}		
	}
    
    /**
     * 关闭音频
     */
    private void processReceiver_StopAudio(Context context, Intent intent) {
		try {
			boolean result = intent.getBooleanExtra("result", false);
    		String msg = intent.getStringExtra("message");
            
            if (result) {
            	// Same handling as the video stop, applied to the audio button.
            	if (msg == "LC_STOP_AUDIO OK" || msg.equals("LC_STOP_AUDIO OK")) {    		
            		StopTimerTask();        				
				} else {
					enableSwitchButton = false;
					btnAudio.setTag(true);
					btnAudio.setBackgroundResource(R.drawable.selector_control_audio_on);
					Toast.makeText(ControlActivity.this, msg + "", Toast.LENGTH_LONG).show();
					
					enableSwitchButton = true;
				}
            	
            	btnVideo.setEnabled(true);
        		btnAudio.setEnabled(true);
            } else {
            	btnAudio.setTag(true);
            	btnAudio.setBackgroundResource(R.drawable.selector_control_audio_on);
            	if (!msg.equals("")) {
            		Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
            	}
            }
		} catch (Exception ex) {
			Toast.makeText(getApplication(), ex.toString(), Toast.LENGTH_SHORT).show();
		}		
	}
    
    private boolean enableSwitchButton = true;
    
    // 发出指令
    private boolean sendBroadcastCmd(int what, boolean checkStatus) {
    	boolean rslt = false;
    	try {
    		// 若忙时或者未连接，则提示
			if (checkStatus && !MainActivity.BTDeviceStatus.equals("STATUS:0")) {
	        	Toast.makeText(getApplication(),
	            		getResources().getString(R.string.service_BTBusyOrDisconnect), Toast.LENGTH_LONG).show();
	        } else {
    			// 发出设置信息
                Intent intent = new Intent();
                intent.setAction("android.intent.action.vidocmd");
                // setPackage limits delivery of the command to receivers inside this app.
                intent.setPackage(getPackageName());
                intent.putExtra("what", what);
                sendBroadcast(intent);
    			
    			// True means only that the broadcast was sent; the device's answer arrives later
    			// through bsReceiver.
    			rslt = true;
	        }
    	} catch (Exception ex) {
    		Toast.makeText(getApplication(), ex.toString(), Toast.LENGTH_LONG).show();
    	}
    	return rslt;
    }
	
}
