/*
 * Plays one local video file in a full-screen window with its own toolbar, seek bar, clock,
 * battery icon and swipe controls for volume and brightness. onCreate binds the views and reads
 * the path and title from the launching Intent or from saved state. Playback starts when play
 * loads the file, and its prepared listener starts a one-second ticker thread. Updates from the
 * ticker, the battery receiver and the touch gestures are posted as Messages to mHandler, which
 * applies them to the views on the main thread. The battery receiver is registered in onResume and
 * unregistered in onPause, and onPause and onStop record the playback position that
 * onSaveInstanceState stores.
 */
package calvinex.calvinex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoPlayActivity extends Activity {

	private LinearLayout layoutBottom;
	private RelativeLayout rlayoutTop;
	private MyVideoView videoView;
	private MediaController mediaController;
	private Button btnPlay;
	private Button btnFullScreen;
	private Button btnClose;
	private Button btnVolume;
	private SeekBar seekBar;
	private ImageView imgBattery;
	private TextView txtTitle;
	private TextView txtNow;
	private TextView txtPosition;
	private TextView txtDuration;
	private ImageView imgOperator;
	private TextView txtOperatorValue;
	private RelativeLayout rlayoutOperator;

	private SimpleDateFormat format;
	/**
	 * Loop flag for the ticker thread: the ticker sets it true when it starts, and the error
	 * listener sets it false.
	 */
	private boolean isPlaying;
	/**
	 * The running one-second progress thread; a ticker ends once it is no longer this one.
	 */
	private volatile Thread ticker;
	/**
	 * Playback position in milliseconds, captured in onPause and onStop, written to the
	 * saved-state Bundle, and read back in onCreate when the Intent gives no path.
	 */
	private int currentPosition = 0;
	private String videoPath = "";
	private String videoTitle = "";
	private GestureDetector mGestureDetector;
	private AudioManager mAudioManager;
	/**
	 * 影片等待操作窗口幾秒後消失
	 */
	private int toolbarGoneTime = 0;
	/**
	 * 影片左側滑條值(亮度)
	 */
	private float mBrightness = -1;
	/**
	 * 影片右側滑條值(音量)
	 */
	private int mVolume = -1;
	/**
	 * 目前最大音量
	 */
	private int mMaxVolume;
	/**
	 * 螢幕寬度
	 */
	private int screenWidth;
	/**
	 * 螢幕高度
	 */
	private int screenHeight;
	/**
	 * y座標記錄暫存
	 */
	private float previousY = -1;
	/**
	 * x座標記錄暫存
	 */
	private float previousX = -1;
	/**
	 * 宣告W_player
	 */
	private final int what_playing = 1;
	/**
	 * 宣告W_更新時間
	 */
	private final int what_updateNow = 2;
	/**
	 * 宣告W_更新電池狀態
	 */
	private final int what_updateBattery = 3;
	/**
	 * 宣告W_結束手勢操作
	 */
	private final int what_endGesture = 4;
	/**
	 * 宣告W_音量
	 */
	private final int what_updateVolume = 5;
	/**
	 * 宣告W_螢幕亮度
	 */
	private final int what_updateBrightness = 6;
	/**
	 * 宣告W_切換工具顯示
	 */
	private final int what_toolbarToggle = 7;
	/**
	 * 宣告W_螢幕亮度Gesture
	 */
	private final int what_showBrightness = 8;
	/**
	 * 宣告W_音量Gesture
	 */
	private final int what_showVolume = 9;
	/**
	 * Orientation the full-screen button last requested; it starts true, so the first tap asks for
	 * portrait.
	 */
	private boolean landscape = true;
	/**
	 * Gesture step counter: 0 means no overlay yet, 1 to 5 count qualifying move events while the
	 * overlay is shown, and above 5 each drag changes the volume or brightness; what_endGesture
	 * resets it to 0.
	 */
	private int operatorIsShowed = 0;
	private boolean surfaceViewIsCreated = false;

	/**
	 * Created along with the activity on the main thread, so every message is handled there; the
	 * ticker thread and the battery receiver change views by posting here rather than touching
	 * them directly.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Ticker tick: refreshes the clock, seek bar and position text only while the bottom
			// toolbar is shown.
			case what_playing:
				if (layoutBottom.getVisibility() == View.VISIBLE) {
					txtNow.setText(format.format(new Date()));
					int msec = videoView.getCurrentPosition();
					seekBar.setProgress(msec);
					txtPosition.setText(formatDuration(seekBar.getProgress()));
					if (videoView.isPlaying()) {
						// Counts one per tick while the video plays, so the toolbars hide on the
						// 11th tick, about 11 seconds after they were shown or after Play was
						// pressed.
						toolbarGoneTime++;
						if (toolbarGoneTime > 10) {
							layoutBottom.setVisibility(View.GONE);
							rlayoutTop.setVisibility(View.GONE);
							toolbarGoneTime = 0;
						}
					}
				}
				break;
			case what_updateNow:
				break;
			// obj is "charging", "full" or a whole-percent string from the battery receiver.
			case what_updateBattery:
				String rslt = (String) msg.obj;
				if (rslt == "charging" || rslt.equals("charging")) {
					imgBattery
							.setImageResource(R.drawable.video_play_battery_charging);
				} else if (rslt == "full" || rslt.equals("full")) {
					imgBattery
							.setImageResource(R.drawable.video_play_battery_full);
				} else if (rslt != "") {
					// 設置充電量電池圖片
					try {
						// Picks the first band that holds the level, e.g. 65 is past 50 and shows
						// the 80 icon; a value over 100 leaves the icon unchanged, and a
						// non-numeric string is caught below.
						int i = Integer.parseInt(rslt);
						if (i <= 10) {
							imgBattery
									.setImageResource(R.drawable.video_play_battery_10);
						} else if (i <= 20) {
							imgBattery
									.setImageResource(R.drawable.video_play_battery_20);
						} else if (i <= 50) {
							imgBattery
									.setImageResource(R.drawable.video_play_battery_50);
						} else if (i <= 80) {
							imgBattery
									.setImageResource(R.drawable.video_play_battery_80);
						} else if (i <= 100) {
							imgBattery
									.setImageResource(R.drawable.video_play_battery_100);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
				break;
			// Sent on ACTION_UP: hides the overlay and resets the step counter, so the next swipe
			// must pass the start-up steps again.
			case what_endGesture:
				operatorIsShowed = 0;
				rlayoutOperator.setVisibility(View.GONE);

				break;
			case what_updateVolume:
				String volume = (String) msg.obj;
				txtOperatorValue.setText(volume);
				break;
			case what_updateBrightness:
				String brightness = (String) msg.obj;
				txtOperatorValue.setText(brightness);
				break;
			case what_toolbarToggle:
				// Sent on every ACTION_DOWN; when showing the toolbars it restarts the auto-hide
				// count and syncs the seek bar at once instead of waiting for the next tick.
				if (layoutBottom.getVisibility() == View.VISIBLE) {
					layoutBottom.setVisibility(View.GONE);
					rlayoutTop.setVisibility(View.GONE);
				} else {
					toolbarGoneTime = 0;
					layoutBottom.setVisibility(View.VISIBLE);
					rlayoutTop.setVisibility(View.VISIBLE);
					int msec = videoView.getCurrentPosition();
					seekBar.setProgress(msec);
					txtPosition
							.setText(formatDuration(seekBar.getProgress()));
				}
				break;
			case what_showBrightness:
				if (rlayoutOperator.getVisibility() == View.GONE) {
					rlayoutOperator.setVisibility(View.VISIBLE);
				}
				// The tag records which kind the overlay last showed, so the icon is reloaded only
				// when switching between brightness and volume; the volume button sets the same
				// tag.
				if ((String) txtOperatorValue.getTag() != "brightness") {
					imgOperator
							.setImageResource(R.drawable.video_play__brightness);
					txtOperatorValue.setTag("brightness");
				}
				// mBrightness is the 0..1 window value, e.g. 0.5 shows 50%.
				txtOperatorValue.setText((int) (mBrightness * 100) + "%");
				break;
			case what_showVolume:
				if (rlayoutOperator.getVisibility() == View.GONE) {
					rlayoutOperator.setVisibility(View.VISIBLE);
				}
				if ((String) txtOperatorValue.getTag() != "volume") {
					imgOperator.setImageResource(R.drawable.video_play__volume);
					txtOperatorValue.setTag("volume");
				}
				// Percent of the stream maximum, e.g. 7 of 15 gives 700/15 = 46 after truncation.
				txtOperatorValue
						.setText((int) (mVolume * 100.0 / mMaxVolume) + "%");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is caught and shown as a Toast, and the activity stays open.
		try {
			// 全屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隱藏狀態欄
			getWindow().setFormat(PixelFormat.TRANSLUCENT);// 半透明
			// 加載layout
			setContentView(R.layout.activity_video_play);

			imgOperator = (ImageView) findViewById(R.id.video_play_imgOperator);
			txtOperatorValue = (TextView) findViewById(R.id.video_play_txtOperatorValue);
			rlayoutOperator = (RelativeLayout) findViewById(R.id.video_play_rlayoutOperator);
			// seekbar相關
			layoutBottom = (LinearLayout) findViewById(R.id.video_play_layoutBottom);
			rlayoutTop = (RelativeLayout) findViewById(R.id.video_play_rlayoutTop);
			imgBattery = (ImageView) findViewById(R.id.video_play_Battery);
			txtTitle = (TextView) findViewById(R.id.video_play_txtTitle);
			txtNow = (TextView) findViewById(R.id.video_play_txtNow);
			txtPosition = (TextView) findViewById(R.id.video_play_txtPosition);
			txtDuration = (TextView) findViewById(R.id.video_play_txtDuration);
			seekBar = (SeekBar) findViewById(R.id.video_play_seekBar);
			seekBar.setOnSeekBarChangeListener(SeekBar_change);
			// 按鈕相關
			btnPlay = (Button) findViewById(R.id.video_play_btnPlay);
			btnFullScreen = (Button) findViewById(R.id.video_play_btnFullScreen);
			btnClose = (Button) findViewById(R.id.video_play_btnClose);
			btnVolume = (Button) findViewById(R.id.video_play_btnVolume);
			// videoview
			videoView = (MyVideoView) findViewById(R.id.video_play_videoView);
			// 設定點擊事件
			btnPlay.setOnClickListener(btnClick);
			btnFullScreen.setOnClickListener(btnClick);
			btnClose.setOnClickListener(btnClick);
			btnVolume.setOnClickListener(btnClick);
			// 建立MediaController
			mediaController = new MediaController(VideoPlayActivity.this);
			mediaController.setVisibility(View.GONE);
			// 接收曾經的資料

			Intent it = getIntent();
			this.videoPath = it.getStringExtra("videoPath");
			this.videoTitle = it.getStringExtra("videoTitle");
			txtTitle.setText(this.videoTitle);

			this.surfaceViewIsCreated = false;
			format = new SimpleDateFormat("HH:mm");
			txtNow.setText(format.format(new Date()));

			// When the Intent carries no path and the activity is being recreated, the path and
			// position saved by onSaveInstanceState are used instead.
			if ((this.videoPath == "" || this.videoPath.equals(""))
					&& savedInstanceState != null) {
				this.videoPath = savedInstanceState.getString("videoPath");
				this.currentPosition = savedInstanceState
						.getInt("currentPosition");
			}
			// 初始化音量狀態
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// mMaxVolume is the divisor for every volume percentage and the upper clamp in
			// onVolumeSlide.
			mMaxVolume = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// 初始化音量
			if (mVolume < 0)
				mVolume = 0;
			// 初始化螢幕亮度
			mBrightness = getWindow().getAttributes().screenBrightness;
			// 初始化螢幕亮度彈跳(試試看是不是必要)
			if (mBrightness <= 0.00f)
				mBrightness = 0.5f;
			// A negative screenBrightness means the window follows the system setting, so the
			// check above starts gestures at 0.5; this one lifts a tiny positive value such as
			// 0.005 to 0.01, the same floor onBrightnessSlide keeps.
			if (mBrightness < 0.01f)
				mBrightness = 0.01f;
			// The screen size sets the gesture zones and the percent divisor in the touch
			// listener, and the fixed surface size in fullScreenVideo.
			this.getScreenSize();
		} catch (Exception ex) {
			Toast.makeText(this, "" + ex.toString(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing ticker makes a running ticker leave its loop at its next check, because it only
		// continues while it is still the current ticker.
		super.onDestroy();
		// 結束每秒進度線程
		ticker = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 將當前播放的影片位置存放到Bundle中
		outState.putString("videoPath", this.videoPath);
		outState.putInt("currentPosition", this.currentPosition);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
		// right after registering; onPause unregisters it, keeping each register matched by one
		// unregister.
		registerReceiver(broadcastReceiver_Battery, filter);

	}

	/**
	 * Turns battery broadcasts into what_updateBattery messages for mHandler.
	 */
	private BroadcastReceiver broadcastReceiver_Battery = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
				intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
				intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
				intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

				// Charging and full post their own icon; other statuses post the level.
				switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
				case BatteryManager.BATTERY_STATUS_FULL:
					Message msgStatus = new Message();
					msgStatus.what = what_updateBattery;
					msgStatus.obj = status == BatteryManager.BATTERY_STATUS_FULL ? "full" : "charging";
					mHandler.sendMessage(msgStatus);
					break;
				// The level is scaled to a whole percent by integer division, e.g. level 3 of
				// scale 5 gives 300/5 = 60.
				default:
					// 計算百分比並顯示
					String BatteryPower = "" + level * 100 / scale;

					Message msg = new Message();
					msg.what = what_updateBattery;
					msg.obj = BatteryPower;
					mHandler.sendMessage(msg);
					break;
				}
			}
		}
	};

	/**
	 * 獲取螢幕屬性
	 */
	private void getScreenSize() {
		// 得到螢幕寬高
		Display display = this.getWindowManager().getDefaultDisplay();
		// These Display getters give the current size in pixels, which changes with rotation, so
		// the size is read again on each configuration change.
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
	}

	// 配置改變時啟用
	public void onConfigurationChanged(Configuration newConfig) {
		// When delivered, re-reads the screen size, since rotation swaps width and height, and
		// refits the video to it.
		super.onConfigurationChanged(newConfig);

		this.getScreenSize();// 重新得到螢幕屬性
		fullScreenVideo();// 設置為全屏
	}

	/**
	 * 設置螢幕為全屏
	 */
	private void fullScreenVideo() {
		// 建立videoView的佈局參數
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, // 寬
				RelativeLayout.LayoutParams.FILL_PARENT);// 高
		// 利用佈局attr改變videoView的寬高
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Pinning all four edges together with FILL_PARENT makes the view cover its whole parent;
		// setFixedSize then sizes the surface buffer to the screen pixels from getScreenSize.
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// 為videoView設置佈局參數
		videoView.setLayoutParams(lp);
		// 設置videoView的寬高(實現全屏)
		videoView.getHolder().setFixedSize(screenWidth, // 寬
				screenHeight);// 高
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing and recording the position here lets onSaveInstanceState store where playback
		// stopped; the unregister matches the register in onResume, and the button returns to the
		// Play icon.
		videoView.pause();
		currentPosition = videoView.getCurrentPosition();
		unregisterReceiver(broadcastReceiver_Battery);
		btnPlay.setBackgroundResource(R.drawable.selector_video_play_play);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Repeats the pause and position capture, so the stored position reflects the state at
		// stop.
		videoView.pause();
		currentPosition = videoView.getCurrentPosition();
		btnPlay.setBackgroundResource(R.drawable.selector_video_play_play);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.video_play, menu);
		return true;
	}

	protected void play(final int msec) {

		// Loads the file from videoPath again on each call and installs every listener afresh;
		// msec is the position sought once the player is prepared.
		File file = new File(this.videoPath);
		if (!file.exists()) {
			Toast.makeText(this, "Video file path error", Toast.LENGTH_SHORT)
					.show();
		} else {
			try {
				videoView.setVideoPath(file.getAbsolutePath());
				videoView.setMediaController(mediaController);
				mediaController.setMediaPlayer(videoView);
				videoView.requestFocus();
				// 影片長度改變監聽器與影片撥放時間紀錄
				videoView
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								// The seek bar maximum is the duration in milliseconds, so seek
								// bar progress and player position share one unit.
								videoView.start();
								videoView.seekTo(msec);
								seekBar.setMax(videoView.getDuration());
								txtDuration.setText(formatDuration(videoView
										.getDuration()));

								// Ticks once a second while isPlaying is true and it is the current
								// ticker. The ticks drive the seekBar, clock and toolbar auto-hide
								// through mHandler.
								ticker = new Thread() {
									@Override
									public void run() {
										try {
											isPlaying = true;
											while (isPlaying && ticker == this) {
												// 每1秒發送一次，為了讓seekBar連動
												sleep(1000);
												Message msg = Message.obtain();
												msg.what = what_playing;
												msg.obj = "";
												mHandler.sendMessage(msg);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								};
								// Assigning a new ticker makes any earlier one stop at its next
								// loop check.
								ticker.start();
								btnPlay.setBackgroundResource(R.drawable.selector_video_play_pause);
							}
						});
				// 播放完成時
				videoView
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								btnPlay.setBackgroundResource(R.drawable.selector_video_play_play);
							}
						});
				// 播放過程中有錯誤時
				videoView
						.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								// On an error during playback, reload the file and start from the
								// beginning. A file that fails before it was prepared would only fail
								// again, so it is not reloaded; returning false then lets the player
								// report the error and the completion listener show Play.
								boolean reload = ticker != null;
								ticker = null;
								if (reload)
									VideoPlayActivity.this.play(0);
								isPlaying = false;
								return reload;
							}
						});

				videoView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Each touch-down toggles the toolbars and sets the anchor point; volume
						// and brightness are re-read so a drag starts from the current values, and
						// a non-positive window brightness, which follows the system, keeps the
						// previous mBrightness.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// 切換顯示工具列
							Message msg = new Message();
							msg.what = what_toolbarToggle;
							msg.obj = "";
							mHandler.sendMessage(msg);

							previousX = event.getX();
							previousY = event.getY();
							// 每次手勢從目前的音量與亮度開始
							mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							if (getWindow().getAttributes().screenBrightness > 0)
								mBrightness = getWindow().getAttributes().screenBrightness;
						}
						else if (event.getAction() == MotionEvent.ACTION_MOVE) {
							// Only drags that start in the right fifth (volume) or left fifth
							// (brightness) of the width are handled; percent is the upward
							// distance from the anchor over the screen height, e.g. 108 px up on a
							// 1080 px screen gives 0.1, and downward drags are negative.
							float percent = 0;
							// 右邊滑動調整音量
							if (previousX > screenWidth * 4.0 / 5.0) {
								percent = (previousY - event.getY())
										/ screenHeight;
								// 預防過小的移動距離造成點擊失效
								if (Math.abs(percent) >= .05) {
									// Per swipe, the first qualifying move shows the overlay
									// (counter 1), the next four only count, and the fifth
									// re-anchors previousY; the drag must then pass 5% again from
									// that point to reach 6, after which each move sets the value.
									if (operatorIsShowed > 5) {
										// 執行音量調整
										onVolumeSlide(percent);
									} else if (operatorIsShowed == 0) {
										operatorIsShowed++;
										// 顯示音量調整畫面
										Message msg = new Message();
										msg.what = what_showVolume;
										msg.obj = "";
										mHandler.sendMessage(msg);
									} else {
										operatorIsShowed++;
										if (operatorIsShowed == 5)
											previousY = event.getY();
									}
								}
							}
							// 左邊滑動調整螢幕亮度
							else if (previousX < screenWidth * 1.0 / 5.0) {
								percent = (previousY - event.getY())
										/ screenHeight;
								// 預防過小的移動距離造成點擊失效
								if (Math.abs(percent) >= .05) {
									if (operatorIsShowed > 5) {
										// Same step sequence as the volume branch.
										onBrightnessSlide(percent);
									} else if (operatorIsShowed == 0) {
										operatorIsShowed++;
										// 顯示亮度調整畫面
										Message msg = new Message();
										msg.what = what_showBrightness;
										msg.obj = "";
										mHandler.sendMessage(msg);
									} else {
										operatorIsShowed++;
										if (operatorIsShowed == 5)
											previousY = event.getY();
									}
								}
							}

						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							// 手勢結束
							Message msg = new Message();
							msg.what = what_endGesture;
							msg.obj = "";
							mHandler.sendMessage(msg);
						}

						// Returning true consumes the whole gesture, which is what lets the MOVE
						// and UP events reach this listener.
						return true;
					}

				});
			} catch (Exception ex) {
				Toast.makeText(this, "" + ex.toString(), Toast.LENGTH_LONG)
						.show();
			}

		}
	}

	/**
	 * onProgressChanged also fires for the ticker's setProgress calls, so the position text
	 * follows playback, while a drag seeks the player only when the thumb is released.
	 */
	private SeekBar.OnSeekBarChangeListener SeekBar_change = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int i = seekBar.getProgress();
			if (videoView != null) {
				// Once a video is loaded, playing or paused
				if (videoView.getDuration() > 0) {
					videoView.seekTo(i);
					txtPosition.setText(formatDuration(i));
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			txtPosition.setText(formatDuration(progress));
		}
	};
	/**
	 * One listener shared by all four buttons, dispatching on the view id.
	 */
	private View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				switch (view.getId()) {
				case R.id.video_play_btnVolume:
					// Toggles the volume overlay; when opening it, the volume is re-read and the
					// tag is set, so a following swipe keeps the same icon.
					if (rlayoutOperator.getVisibility() == View.VISIBLE) {
						rlayoutOperator.setVisibility(View.GONE);
					} else {
						mVolume = mAudioManager
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						rlayoutOperator.setVisibility(View.VISIBLE);
						imgOperator
								.setImageResource(R.drawable.video_play__volume);
						txtOperatorValue.setTag("volume");
						txtOperatorValue.setText((int) (mVolume * 100.0 / mMaxVolume)
								+ "%");
					}
					break;
				case R.id.video_play_btnPlay:
					// A position of 0 or less makes play(0) load the file from the start;
					// otherwise the button pauses or resumes, rewinding first when the position
					// equals the duration.
					if (videoView.getCurrentPosition() <= 0) {
						play(0);
						btnPlay.setBackgroundResource(R.drawable.selector_video_play_pause);
						toolbarGoneTime = 0;
					} else if (videoView.isPlaying()) {
						videoView.pause();
						btnPlay.setBackgroundResource(R.drawable.selector_video_play_play);
					} else {
						if (videoView.getCurrentPosition() == videoView
								.getDuration())
							videoView.seekTo(0);
						videoView.start();
						btnPlay.setBackgroundResource(R.drawable.selector_video_play_pause);
						toolbarGoneTime = 0;
					}
					break;
				case R.id.video_play_btnFullScreen:
					try {
						// Flips the flag and requests the matching fixed orientation.
						landscape = !landscape ? true : false;
						if (landscape) {
							VideoPlayActivity.this
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						} else {
							VideoPlayActivity.this
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
					} catch (IllegalStateException ex) {
						ex.printStackTrace();
					} catch (IllegalArgumentException ex) {
						ex.printStackTrace();
					}
					break;
				case R.id.video_play_btnClose:
					VideoPlayActivity.this.finish();
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Splits milliseconds into hours, minutes and seconds without zero padding, e.g. 3725000 gives
	 * 1:2:5 and 65000 gives 1:5; the hour appears only when it is non-zero.
	 */
	private String formatDuration(int msec) {
		int hour = (msec / 1000 / 3600);
		int minute = (msec / 1000 % 3600 / 60);
		int second = (msec / 1000 % 3600 % 60);
		return hour > 0 ? hour + ":" + minute + ":" + second : minute + ":"
				+ second;
	}

	private void onVolumeSlide(float percent) {
		// Falls back to the live stream volume when no base value is set.
		if (mVolume < 0) {
			mVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0)
				mVolume = 0;
		}

		// mVolume is the value from the gesture's start, and percent is the whole drag from
		// the anchor, so the result is absolute rather than cumulative. For example, max 15, base
		// 7 and percent 0.2 give 10. The cast truncates toward zero, so -1.5 becomes -1. The
		// result is then kept within 0..max.
		int index = (int) (mMaxVolume * percent) + mVolume;
		if (index > mMaxVolume)
			index = mMaxVolume;
		else if (index < 0)
			index = 0;

		// 變更聲音
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		// 變更進度條

		Message msg = new Message();
		// The overlay gets the new level as a percent, e.g. 10 of 15 shows 1000/15 = 66%.
		msg.what = what_updateVolume;
		msg.obj = (int) (index * 100.0 / mMaxVolume) + "%";
		mHandler.sendMessage(msg);

	}

	private void onBrightnessSlide(float percent) {
		// Same fallback as onCreate when no base brightness is set.
		if (mBrightness < 0) {
			mBrightness = this.getWindow().getAttributes().screenBrightness;
			if (mBrightness <= 0.00f)
				mBrightness = 0.5f;
			if (mBrightness < 0.01f)
				mBrightness = 0.01f;

		}
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		// The result is absolute from the gesture's base brightness, then clamped to 0.01..1.0,
		// e.g. 0.5 + 0.3 gives 0.8 and 0.5 - 0.6 gives 0.01; setAttributes applies it to this
		// window only.
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f)
			lpa.screenBrightness = 1.0f;
		else if (lpa.screenBrightness < 0.01f)
			lpa.screenBrightness = 0.01f;
		this.getWindow().setAttributes(lpa);

		// 用於更新進度
		int index = (int) (lpa.screenBrightness * 100);
		if (index > 100) {
			index = 100;
		} else if (index < 0) {
			index = 0;
		}
		Message msg = new Message();
		msg.what = what_updateBrightness;
		msg.obj = index + "%";
		mHandler.sendMessage(msg);
	}

}
