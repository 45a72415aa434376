/*
 * Plays one video file named by the launching intent, lets the user mark a start and end time on a
 * range seek bar, and sends that range in milliseconds to VideoCutActivity. onCreate reads the
 * path, gets the duration from FfmpegController, and builds the range bar, whose changes set
 * selectedMinValue and selectedMaxValue and seek the video. Play calls play(), which loads the
 * file and, once it is prepared, starts a ticker thread that posts what_playing to mHandler every
 * second; the handler pauses playback when the position reaches the range end. Touches on the
 * video toggle the toolbars, and vertical drags change volume or brightness through further
 * messages to mHandler. A battery receiver is registered in onResume and unregistered in onPause,
 * and it sends the battery state to the same handler.
 */
package calvinex.calvinex;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import calvinex.mympeg.Clip;
import calvinex.mympeg.FfmpegController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static java.lang.Math.abs;

/**
 * Full-screen player and range picker; the lint suppression covers the SimpleDateFormat built
 * without an explicit locale for the HH:mm clock.
 */
@SuppressLint("SimpleDateFormat")
public class VideoEditActivity extends Activity
{
	private ImageView imgOperator;// 中间显示的图标
	private TextView txtOperatorValue;// 中间显示的音量等设置值
	/**
	 * Overlay used by the volume button and by drag gestures; what_endGesture hides it again.
	 */
	private RelativeLayout rlayoutOperator;
	/**
	 * The bottom and top bars are shown and hidden together by what_toolbarToggle; the bottom
	 * bar's visibility also decides whether what_playing refreshes the clock and elapsed time.
	 */
	private LinearLayout layoutBottom;
	private RelativeLayout rlayoutTop;
	/**
	 * Icon that what_updateBattery sets from the battery broadcast.
	 */
	private ImageView imgBattery;
	private TextView txtTitle;
	private TextView txtNow;
	private TextView txtPosition;
	private TextView txtDuration;
	/**
	 * Shows the range length while dragging the range bar, and elapsed/total within the range
	 * during playback.
	 */
	private TextView txtCutDuration;
	private Button btnPlay;
	private Button btnFullScreen;
	private Button btnClose;
	private Button btnVolume; //声音按钮
	private Button btnCut;
	private MyVideoView videoView;	// 视频显示控件
	/**
	 * Range picker in milliseconds from 0 to the probed duration; it is created and added to the
	 * layout at most once, in onCreate.
	 */
	private RangeSeekBar<Integer> seekBar;
	/**
	 * Created hidden in onCreate and attached to the video view in play, so it never shows its own
	 * controls.
	 */
	private MediaController mediaController;
	private GestureDetector mGestureDetector;
	/**
	 * Filled by getScreenSize; used to size the video surface and to split the screen into touch
	 * zones.
	 */
	private int screenHeight; // 屏幕高度
	private int screenWidth; // 屏幕宽度
	/**
	 * Written on pause and stop and saved with the instance state; onCreate reads it back only on
	 * the empty-path fallback.
	 */
	private int currentPosition = 0; // 当前播放位置
	/**
	 * Set true by the ticker thread itself and cleared by the error listener; the ticker loop runs
	 * only while it is true.
	 */
	private boolean isPlaying;// 是否播放
	/**
	 * Replaced on each prepare in play and set to null by onDestroy and onError; a running ticker
	 * compares this field to itself, so replacing it stops the older thread.
	 */
	private volatile Thread ticker;// 每秒发送进度的线程，不再是它时结束
	/**
	 * Start and end of the chosen range in milliseconds; the end starts as the full duration and
	 * both follow the range bar.
	 */
	private int selectedMinValue = 0; // 最小值
	private int selectedMaxValue = 0; // 最大值

	private SimpleDateFormat format;
	private String videoPath = ""; // 待播放的视频路径
	private String videoTitle = "";
	private int toolbarGoneTime = 0;// 无操作隐藏工具栏的时间计时器
	/**
	 * Baseline for onVolumeSlide, refreshed on each touch-down so a drag is measured from the
	 * volume at its start.
	 */
	private int mVolume = -1; // 当前音量值
	/**
	 * Window brightness baseline in 0.01..1; -1 means not read yet and is filled lazily.
	 */
	private float mBrightness = -1; // 当前屏幕亮度值
	/**
	 * Touch-down point; previousX is never updated during a drag, so one gesture stays in its
	 * zone, while previousY is reset once on the fifth counted move.
	 */
	private float previousX = -1; // 按下后的X坐标初始值
	private float previousY = -1; // 按下后的Y坐标初始值

	/**
	 * mHandler switches on these what codes, so each must stay distinct.
	 */
	private final int what_playing = 1;// 播放中每秒发送的message标志
	private final int what_updateNow = 2; // 向Handler发送更新时间的message标志
	private final int what_updateBattery = 3;// 向Handler发送电量变化message标志
	private final int what_endGesture = 4;// 手势结束时发送的message标志
	private final int what_updateVolume = 5;// 更新音量发送的message标志
	private final int what_updateBrightness = 6;// 更新亮度发送的消息标志
	private final int what_toolbarToggle = 7;// toolbar切换的message标志
	private final int what_showBrightness = 8;// 显示亮度条发送的message标志
	private final int what_showVolume = 9;// 显示音量条发送的message标志

	private AudioManager mAudioManager; // 声音管理器
	private int mMaxVolume; // 最大音量值
	/**
	 * Starts true; the full-screen button flips it before requesting the matching orientation.
	 */
	private boolean landscape = true;
	/**
	 * Counts qualifying move events within one gesture: 1 shows the overlay, 5 resets previousY,
	 * and any count above 5 applies the slide; what_endGesture resets it to 0.
	 */
	private int operatorIsShowed = 0;
	private boolean surfaceViewIsCreated = false;

	/**
	 * Builds the views, reads the intent extras, gets the duration and creates the range bar; any
	 * exception shows its text in a toast and skips the rest of the setup.
	 */
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		try
		{
			// 全屏显示
			getWindow ().setFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN ,
					WindowManager.LayoutParams.FLAG_FULLSCREEN );

			// Set the pixel format.
			getWindow ().setFormat ( PixelFormat.TRANSLUCENT );
			// The layout must be set before any findViewById, or every lookup returns null.
			setContentView ( R.layout.activity_video_edit );
			imgOperator = ( ImageView ) findViewById ( R.id.video_edit_imgOperator );
			txtOperatorValue = ( TextView ) findViewById ( R.id.video_edit_txtOperatorValue );
			rlayoutOperator = ( RelativeLayout ) findViewById ( R.id.video_edit_rlayoutOperator );
			layoutBottom = ( LinearLayout ) findViewById ( R.id.video_edit_layoutBottom );
			rlayoutTop = ( RelativeLayout ) findViewById ( R.id.video_edit_rlayoutTop );
			imgBattery = ( ImageView ) findViewById ( R.id.video_edit_Battery );
			txtTitle = ( TextView ) findViewById ( R.id.video_edit_txtTitle );
			txtNow = ( TextView ) findViewById ( R.id.video_edit_txtNow );
			txtPosition = ( TextView ) findViewById ( R.id.video_edit_txtPosition );
			txtDuration = ( TextView ) findViewById ( R.id.video_edit_txtDuration );
			txtCutDuration = ( TextView ) findViewById ( R.id.video_edit_txtCutDuration );
			btnPlay = ( Button ) findViewById ( R.id.video_edit_btnPlay );
			btnFullScreen = ( Button ) findViewById ( R.id.video_edit_btnFullScreen );
			btnClose = ( Button ) findViewById ( R.id.video_edit_btnClose );
			btnVolume = ( Button ) findViewById ( R.id.video_edit_btnVolume );
			btnCut = (Button)findViewById ( R.id.video_edit_btnCut );
			videoView = ( MyVideoView ) findViewById ( R.id.video_edit_videoView );
			// 设置按钮的点击事件侦听器
			btnPlay.setOnClickListener ( btnClick );
			btnFullScreen.setOnClickListener ( btnClick );
			btnClose.setOnClickListener ( btnClick );
			btnVolume.setOnClickListener ( btnClick );
			btnCut.setOnClickListener ( btnClick );

			mediaController = new MediaController ( this );
			mediaController.setVisibility ( MediaController.GONE );

			// 获取传过来的数据，这里是视频文件路径
			Intent intent = getIntent ();
			// The path and title come from the extras "videoPath" and "videoTitle".
			videoPath = intent.getStringExtra ( "videoPath" );
			videoTitle = intent.getStringExtra ( "videoTitle" );
			txtTitle.setText ( videoTitle );
			surfaceViewIsCreated = false;
			format = new SimpleDateFormat ( "HH:mm" );
			txtNow.setText ( format.format ( new Date () ) );

			// The path and position saved by onSaveInstanceState are used only when the intent
			// path is empty and a saved state exists.
			if ( ( ( videoPath == "" ) || ( videoPath.equals ( "" ) ) ) )
			{
				if ( ( savedInstanceState != null ) )
				{
					videoPath = savedInstanceState.getString ( "videoPath" );
					currentPosition = savedInstanceState.getInt ( "currentPosition" );
				}
			}

			// 初始化音量管理
			mAudioManager = ( AudioManager ) getSystemService ( Context.AUDIO_SERVICE );
			// 得到最大音量
			mMaxVolume = mAudioManager.getStreamMaxVolume ( AudioManager.STREAM_MUSIC );
			// The music stream volume becomes the first gesture baseline; a negative value is
			// raised to 0.
			mVolume = mAudioManager.getStreamVolume ( AudioManager.STREAM_MUSIC );
			if ( mVolume < 0 )
				mVolume = 0;

			// 获取当前屏幕亮度
			mBrightness = getWindow ().getAttributes ().screenBrightness;

			// A non-positive window brightness means the system default is in use
			// (BRIGHTNESS_OVERRIDE_NONE is -1), so 0.5 is taken as the baseline; the second check
			// lifts values between 0 and 0.01 up to 0.01.
			if ( mBrightness <= 0.00f )
				mBrightness = 0.50f;
			if ( mBrightness < 0.01f )
				mBrightness = 0.01f;
			// The size must be known before the first touch, because the volume and brightness
			// zones are fractions of screenWidth.
			getScreenSize (); // 获取屏幕尺寸

			try
			{
				File fileTmp = new File ( "tmp" );
				// getInfo fills clip.duration from the canonical path; the value is multiplied by
				// 1000 next, so it is read as seconds, for example 12.5 becomes 12500 ms.
				FfmpegController fc = new FfmpegController ( this , fileTmp );
				Clip clip = new Clip ();
				File fv = new File ( videoPath );
				clip.path = fv.getCanonicalPath ();
				fc.getInfo ( clip );
				// The range bar, the labels and VideoView.seekTo all work in milliseconds.
				int duration = (int)(clip.duration * 1000);
				selectedMinValue = 0;
				selectedMaxValue = duration;
				txtDuration.setText ( formatDuration(selectedMaxValue) );

				// The guard keeps a second range bar from being added to the layout.
				if ( this.seekBar == null )
				{
					seekBar = new RangeSeekBar<Integer> ( selectedMinValue , selectedMaxValue , this );
					seekBar.setOnRangeSeekBarChangeListener ( new RangeSeekBar.OnRangeSeekBarChangeListener<Integer> ()
					{
						// Each drag sets both bounds, rewrites the three labels and seeks to the
						// new start, so the picture shows the range start. Example: min 5000, max
						// 65000 gives a cut label of 1:0.
						@Override
						public void onRangeSeekBarValuesChanged( RangeSeekBar<?> bar , Integer minValue , Integer maxValue )
						{
							// handle changed range values
							selectedMinValue = minValue;// 中间滑块的最小值
							selectedMaxValue = maxValue;// 中间滑块的最大值
							txtPosition.setText ( formatDuration(minValue));
							txtDuration.setText ( formatDuration(maxValue));
							txtCutDuration.setText ( formatDuration(maxValue - minValue));
							// 设置视频的播放位置
							videoView.seekTo ( minValue );
						}
					} );

					// add RangeSeekBar to pre-defined layout
					LinearLayout layout = ( LinearLayout ) findViewById ( R.id.video_edit_layoutSeekBar );
					layout.addView ( seekBar );
				}
			}
			catch ( Exception e )
			{
				// When the probe fails, no range bar is built and selectedMaxValue stays 0.
				Toast.makeText ( this , e.toString (), Toast.LENGTH_LONG ).show ();
			}

		}
		catch ( Exception ex )
		{
			Toast.makeText ( this , ex.toString (), Toast.LENGTH_LONG ).show ();
		}
	}

	/**
	 * Nulling ticker makes the running loop's ticker == this check fail, so the thread sends at
	 * most one more message and then ends.
	 */
	@Override
	protected void onDestroy ()
	{
		super.onDestroy ();
		// 结束每秒发送进度的线程
		ticker = null;
	}

	/**
	 * Saves the path and position that the empty-path fallback in onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState ( Bundle outState )
	{
		super.onSaveInstanceState ( outState );
		outState.putString ( "videoPath" , videoPath );
		outState.putInt ( "currentPosition" , currentPosition );
	}

	/**
	 * 进度条拖动监听
	 */
	private OnSeekBarChangeListener SeekBar_change = new OnSeekBarChangeListener ()
	{
		@Override
		public void onStopTrackingTouch ( SeekBar seekBar )
		{
			int progress = seekBar.getProgress ();
			// 当视频处于播放状态的时候
			if ( ( videoView != null ) && videoView.isPlaying () )
			{
				videoView.seekTo ( progress );
				txtPosition.setText ( formatDuration(progress));
			}
		}

		@Override
		public void onStartTrackingTouch ( SeekBar seekBar )
		{
		}

		@Override
		public void onProgressChanged ( SeekBar seekBar , int progress , boolean fromUser )
		{
			txtPosition.setText ( formatDuration(progress));
		}
	};

	/**
	 * 按钮事件监听
	 */
	private OnClickListener btnClick = new OnClickListener ()
	{
		// Dispatches on the clicked view's id; any exception is printed, and the click then has no
		// further effect.
		@Override
		public void onClick ( View view )
		{
			try
			{
				switch ( view.getId () )
				{
					case R.id.video_edit_btnPlay:
						// 当初始值为0和小于0时都是为没点播放时
						if ( videoView.getCurrentPosition () <= 0 )
						{
							// Start at the range start, which loading the file would otherwise reset.
							play ( selectedMinValue );
							btnPlay.setBackgroundResource ( R.drawable.selector_video_play_pause );
							toolbarGoneTime = 0;
						}
						else
						{
							// 当视频处在播放状态下
							if ( videoView.isPlaying () )
							{
								videoView.pause ();
								btnPlay.setBackgroundResource ( R.drawable.selector_video_play_play );
							}
							else
							{
								// A paused player sitting at the very end is rewound to 0 before
								// it starts again.
								if ( videoView.getCurrentPosition () == videoView
										.getDuration () )
								{
									videoView.seekTo ( 0 );
								}
								// 视频处于暂停状态
								videoView.start ();
								btnPlay.setBackgroundResource ( R.drawable.selector_video_play_pause );
								toolbarGoneTime = 0;
							}
						}

						break;
					case R.id.video_edit_btnFullScreen:
						try
						{
							landscape = !landscape;
							if ( landscape )
							{
								VideoEditActivity.this
										.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
							}
							else
							{
								VideoEditActivity.this
										.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
							}
						}
						catch ( IllegalStateException e )
						{
							e.printStackTrace ();
						}
						catch ( IllegalArgumentException e )
						{
							e.printStackTrace ();
						}
						break;
					case R.id.video_edit_btnClose:
						finish ();
						break;
					case R.id.video_edit_btnVolume:
					{
						// The volume button toggles the overlay; when showing it, the percent is
						// read fresh. Example: volume 7 of 15 gives (int)46.6, so 46%.
						if ( rlayoutOperator.getVisibility ()== View.VISIBLE )
						{
							rlayoutOperator.setVisibility ( View.GONE );
						}
						else
						{
							mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							rlayoutOperator.setVisibility ( View.VISIBLE );
							imgOperator.setImageResource(R.drawable.video_play__volume);		
							txtOperatorValue.setTag ( "volume" );
							txtOperatorValue.setText((int) (100 * mVolume / (double) mMaxVolume)+ "%");
						}
						
					}
						break;
					case R.id.video_edit_btnCut:
						{
							// Playback is paused before the cut screen opens, so it does not keep
							// playing behind it.
							if ( videoView.isPlaying () )
							{
								videoView.pause ();
								btnPlay.setBackgroundResource ( R.drawable.selector_video_play_play );
							}				
							// Passes the path, the title and the chosen range in milliseconds as
							// beginTime and endTime under these exact keys.
							Intent intent = new Intent(VideoEditActivity.this,VideoCutActivity.class);
							intent.putExtra ( "VideoPath", videoPath );
							intent.putExtra ( "VideoTitle", videoTitle );
							intent.putExtra ( "beginTime", selectedMinValue );
							intent.putExtra ( "endTime", selectedMaxValue );
							
							startActivity(intent);
						}
						break;
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace ();
			}
		}
	};

	private BroadcastReceiver broadcastReceiver_Battery = new BroadcastReceiver ()
	{
		@Override
		public void onReceive ( Context context , Intent intent )
		{
			String action = intent.getAction ();
			// Only ACTION_BATTERY_CHANGED is handled; other actions are ignored.
			if ( action.equals ( Intent.ACTION_BATTERY_CHANGED ) )
			{
				int status = intent.getIntExtra ( "status" , 0 );
				int health = intent.getIntExtra ( "health" , 0 );
				boolean present = intent.getBooleanExtra ( "present" , false );
				int level = intent.getIntExtra ( "level" , 0 );
				int scale = intent.getIntExtra ( "scale" , 0 );
				int icon_small = intent.getIntExtra ( "icon-small" , 0 );
				int plugged = intent.getIntExtra ( "plugged" , 0 );
				int voltage = intent.getIntExtra ( "voltage" , 0 );
				int temperature = intent.getIntExtra ( "temperature" , 0 );
				String technology = intent.getStringExtra ( "technology" );
				String LevelLeft = "";
				// Only the charging and full statuses produce a label; any other status falls
				// through to the level percent.
				switch ( status )
				{
					case BatteryManager.BATTERY_STATUS_UNKNOWN:
						break;
					case BatteryManager.BATTERY_STATUS_CHARGING:
						LevelLeft = "charging";
						break;
					case BatteryManager.BATTERY_STATUS_DISCHARGING:
						break;
					case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
						break;
					case BatteryManager.BATTERY_STATUS_FULL:
						LevelLeft = "full";
						break;
				}
				// Reference comparison holds here because LevelLeft only ever holds these literals
				// or "". While charging or full, that status is sent for its own icon.
				if ( ( LevelLeft == "charging" ) || ( LevelLeft == "full" ) )
				{
					Message msg = new Message ();
					msg.what = what_updateBattery;
					msg.obj = LevelLeft;
					mHandler.sendMessage ( msg );
				}
				else
				{
					// Level as a percent of scale, sent as text. Example: level 45, scale 50 gives
					// "90", which shows the 100 icon.
					String Result = "" + level * 100 / scale;
					Message msg = new Message ();
					msg.what = what_updateBattery;
					msg.obj = Result;
					mHandler.sendMessage ( msg );
				}
			}

		}
	};

	@Override
	protected void onResume ()
	{
		super.onResume ();
		// 将电池改变接收器注册到系统中
		IntentFilter filter = new IntentFilter ();
		filter.addAction ( Intent.ACTION_BATTERY_CHANGED );
		// Registered on every resume; it must stay paired with the unregister in onPause, or a
		// second register or a missing unregister would follow.
		registerReceiver ( broadcastReceiver_Battery , filter );
	}

	@SuppressWarnings ( "deprecation" )
	private void getScreenSize () // 获取屏幕尺寸，视频全屏时使用
	{
		// getHeight and getWidth give the size for the current orientation, so they are read again
		// after each configuration change.
		WindowManager wm = this.getWindowManager ();
		Display display = wm.getDefaultDisplay ();
		screenHeight = display.getHeight ();
		screenWidth = display.getWidth ();
	}

	/**
	 * After a rotation, reads the new screen size and stretches the video surface to it.
	 */
	@Override
	public void onConfigurationChanged ( Configuration newConfig )
	{
		// config change
		super.onConfigurationChanged ( newConfig );
		getScreenSize ();
		fullScreenVideo ();
	}

	private void fullScreenVideo () // 全屏时视频尺寸改变
	{
		// MATCH_PARENT plus the four parent-align rules fill the parent; setFixedSize then sets
		// the surface buffer to the screen's pixel size.
		LayoutParams layoutParams = new RelativeLayout.LayoutParams (
				LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT );
		layoutParams.addRule ( RelativeLayout.ALIGN_PARENT_BOTTOM );
		layoutParams.addRule ( RelativeLayout.ALIGN_PARENT_TOP );
		layoutParams.addRule ( RelativeLayout.ALIGN_PARENT_LEFT );
		layoutParams.addRule ( RelativeLayout.ALIGN_PARENT_RIGHT );
		videoView.setLayoutParams ( layoutParams );
		videoView.getHolder ().setFixedSize ( screenWidth , screenHeight );
	}

	@Override
	protected void onPause ()
	{
		super.onPause ();
		// The position is read after pausing, so it is the point where playback stopped.
		videoView.pause ();
		currentPosition = videoView.getCurrentPosition ();
		// Pairs with the register in onResume.
		unregisterReceiver ( broadcastReceiver_Battery );
		btnPlay.setBackgroundResource ( R.drawable.selector_video_play_play );
	}

	@Override
	protected void onStop ()
	{
		super.onStop ();
		videoView.pause ();
		// Repeats the pause and position capture, which is harmless when onPause already did them.
		currentPosition = videoView.getCurrentPosition ();
		btnPlay.setBackgroundResource ( R.drawable.selector_video_play_play );
	}

	@Override
	public boolean onCreateOptionsMenu ( Menu menu )
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater ().inflate ( R.menu.video_edit , menu );
		return true;
	}

	/**
	 * 播放
	 * 
	 * @param msec
	 *            开始播放的毫秒
	 */
	protected void play ( final int msec )
	{
		// 获取视频文件地址
		File file = new File ( videoPath );
		// A missing file shows a toast and returns before the player or any listener is changed.
		if ( !file.exists () )
		{
			Toast.makeText ( this , "视频文件路径错误" , Toast.LENGTH_SHORT ).show ();
			return;
		}
		try
		{
			// 设置视频文件地址
			videoView.setVideoPath ( file.getAbsolutePath () );
			videoView.setMediaController ( mediaController );
			mediaController.setMediaPlayer ( videoView );
			videoView.requestFocus ();
			videoView
					.setOnPreparedListener ( new MediaPlayer.OnPreparedListener ()
					{
						@Override
						public void onPrepared ( MediaPlayer mp )
						{
							// Start comes before the seek to msec: 0, or the range start when
							// Play loads the file.
							videoView.start ();
							videoView.seekTo ( msec );
							// 每秒发送一次更新播放进度的消息
							ticker = new Thread ()
							{
								@Override
								public void run ()
								{
									try
									{
										// The ticker posts what_playing once a second until
										// isPlaying turns false (on an error) or another ticker
										// replaces it or the screen is destroyed.
										isPlaying = true;
										while ( isPlaying && ticker == this )
										{
											// The sleep comes before the send, so the first
											// what_playing arrives one second after prepare.
											sleep ( 1000 );
											Message msg = Message.obtain ();
											msg.what = what_playing;
											msg.obj = "";
											mHandler.sendMessage ( msg );
										}
									}
									catch ( Exception e )
									{
										e.printStackTrace ();
									}
								}
							};
							ticker.start ();
							btnPlay.setBackgroundResource ( R.drawable.selector_video_play_pause );
						}
					} );

			// Completion only resets the icon; the ticker keeps posting until something stops it.
			videoView
					.setOnCompletionListener ( new MediaPlayer.OnCompletionListener ()
					{
						@Override
						public void onCompletion ( MediaPlayer mp )
						{
							btnPlay.setBackgroundResource ( R.drawable.selector_video_play_play );
						}
					} );

			videoView.setOnErrorListener ( new MediaPlayer.OnErrorListener ()
			{
				@Override
				public boolean onError ( MediaPlayer mp , int what , int extra )
				{
					// An error during playback restarts from 0 and ends the ticker. A file that fails
					// before it was prepared would only fail again, so it is not reloaded; returning
					// false then lets the player report the error and call the completion listener.
					boolean reload = ticker != null;
					ticker = null;
					if ( reload )
						play ( 0 );// 重新播放一次
					isPlaying = false;
					return reload;
				}
			} );
			// Returning true consumes every touch, so the view receives the move and up events of
			// the same gesture.
			videoView.setOnTouchListener ( new OnTouchListener ()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event) 
				{
					// A touch-down toggles the toolbars, records the start point, and refreshes
					// the volume and brightness baselines from their current values.
					if( event.getAction ()== MotionEvent.ACTION_DOWN)
					{
						Message msg = new Message ();
						msg.what = what_toolbarToggle;
						msg.obj = "";
						mHandler.sendMessage ( msg );
						previousX = event.getX ();
						previousY = event.getY ();
						// 每次手势从当前的音量和亮度开始
						mVolume = mAudioManager.getStreamVolume ( AudioManager.STREAM_MUSIC );
						// Only a positive window brightness replaces the baseline, so while the
						// system default is in use the earlier baseline is kept.
						if ( getWindow ().getAttributes ().screenBrightness > 0 )
							mBrightness = getWindow ().getAttributes ().screenBrightness;
					}
					else if( event.getAction ()== MotionEvent.ACTION_MOVE )
					{
						// Zones come from the touch-down x. Example: width 1080 means x > 864
						// controls volume and x < 216 controls brightness; drags in the middle
						// change nothing.
						if ( previousX > screenWidth * 4.0 / 5.0) // 右边手势控制声音5分之4至1的部门滑动
						{
							// 当前手指相对按下位置的垂直距离，向上为正向下为负
							float dgestureY = ( previousY - event.getY () )
									/ screenHeight; // 计算当前手势事件以高度的比例
							// 当距离的绝对值大于0.05的时候才开始手势改变
							if ( abs ( dgestureY ) >= 0.05 )
							{
								if ( operatorIsShowed > 5 )
								{
									onVolumeSlide ( dgestureY ); // 改变音量
								}
								else
								{
									if ( operatorIsShowed == 0 )
									{
										operatorIsShowed++;
										Message msg = new Message ();
										msg.what = what_showVolume;
										msg.obj = "";
										mHandler.sendMessage ( msg );
									}
									else
									{
										operatorIsShowed++;
										if ( operatorIsShowed == 5 )
										{
											// Resetting previousY here measures the slide from the
											// fifth counted move, so the distance covered while
											// the overlay appeared does not change the volume.
											previousY = event.getY (); // 当显示超过五次后才自增去改变数值
										}
									}
								}
							}
						}
						else if ( previousX < screenWidth * 1.0 / 5.0)// 控制左边的屏幕手势控制其亮度
						{
							float dgestureY = ( previousY - event.getY () )
									/ screenHeight;
							if ( abs ( dgestureY ) >= 0.05 )
							{
								if ( operatorIsShowed > 5 )
								{
									onBrightnessSlide ( dgestureY );
								}
								else
								{
									if ( operatorIsShowed == 0 )
									{
										operatorIsShowed++;
										Message msg = new Message ();
										msg.what = what_showBrightness;
										msg.obj = "";
										mHandler.sendMessage ( msg );
									}
									else
									{
										operatorIsShowed++;
										if ( operatorIsShowed == 5 )
										{
											// Same reset as for volume, so the brightness slide
											// also starts from here.
											previousY = event.getY ();
										}
									}
								}
							}
						}
					}
					else if( event.getAction ()== MotionEvent.ACTION_UP )
					{
						// Ending the gesture through the handler resets the counter and hides the
						// overlay.
						Message msg = new Message ();
						// 发送无手势结束的message
						msg.what = what_endGesture;
						msg.obj = "";
						mHandler.sendMessage ( msg );
					}
					
					return true;
				}
			} );
		}
		catch ( Exception e )
		{
			Toast.makeText ( this , e.toString () , Toast.LENGTH_LONG ).show ();
		}
	}

	/**
	 * Splits milliseconds into parts without zero padding: 65000 gives "1:5", 3725000 gives
	 * "1:2:5"; hours appear only when non-zero.
	 */
	private String formatDuration( int msecond )
	{
		String txtTime = "";
		int hour = (int) msecond/1000/3600;
		int minute = (int)(msecond/1000%3600/60);
		int second = (int)(msecond/1000%3600%60);
		if(hour>0)
			txtTime = String.valueOf(hour)+":"+String.valueOf(minute)+":"+String.valueOf(second);
		else
			txtTime = String.valueOf(minute)+":"+String.valueOf(second);
		return  txtTime;
	}
	/**
	 * 手机滑动音量改变
	 * 
	 * @param percent
	 *            音量百分比
	 */
	private void onVolumeSlide ( float percent )
	{
		// 防止由于获取音量小于0而不显示的情况
		if ( mVolume < 0 )
		{
			// 获取当前音量值
			mVolume = mAudioManager.getStreamVolume ( AudioManager.STREAM_MUSIC );
			if ( mVolume < 0 )
				mVolume = 0;
		}

		// The slide is relative to mVolume, the volume at the gesture's start, so each move is
		// measured against the same starting volume. Example: max 15, mVolume 5, percent 0.3
		// gives (int)4.5 + 5 = 9. The result is clamped to 0..mMaxVolume.
		int index = ( int ) ( percent * mMaxVolume ) + mVolume;
		if ( index > mMaxVolume )
		{
			index = mMaxVolume;
		}
		else if ( index < 0 )
		{
			index = 0;
		}
		// 设置当前的音量值
		mAudioManager.setStreamVolume ( AudioManager.STREAM_MUSIC , index , 0 );
		// Flags 0 adjusts the stream without the system volume panel; the overlay shows the
		// percent instead. Example: index 9 of 15 gives 60%.
		Message msg = new Message ();
		msg.what = what_updateVolume;
		msg.obj = ( ( int ) ( 100 * index / ( double ) mMaxVolume ) )
				+ "%";
		mHandler.sendMessage ( msg );
	}

	/**
	 * 屏幕滑动亮度改变
	 * 
	 * @param percent
	 *            亮度百分比
	 */
	private void onBrightnessSlide ( float percent )
	{
		// 防止由于获取屏幕亮度小于0而不显示的情况
		if ( mBrightness < 0 )
		{
			mBrightness = getWindow ().getAttributes ().screenBrightness;
			if ( mBrightness <= 0.00f )
				mBrightness = 0.50f;
			if ( mBrightness < 0.01f )
				mBrightness = 0.01f;
		}

		// Adds the gesture fraction directly to the baseline. Example: baseline 0.5 and percent
		// 0.2 give 0.7, shown as 70%; the result is kept within 0.01..1.
		WindowManager.LayoutParams lpa = getWindow ().getAttributes ();
		// 改变当前亮度
		lpa.screenBrightness = mBrightness + percent;
		if ( lpa.screenBrightness > 1.0f )
		{
			lpa.screenBrightness = 1.0f;
		}
		else if ( lpa.screenBrightness < 0.01f )
		{
			lpa.screenBrightness = 0.01f;
		}
		// 设置当前亮度
		getWindow ().setAttributes ( lpa );
		// After that clamp the percent can only fall between 1 and 100, so the checks below never
		// change it.
		int index = (int) (100 * lpa.screenBrightness);
		if ( index > 100 )// 防止百分比超过100%
		{
			index = 100;
		}
		else if ( index < 0 )
		{
			index = 0;
		}
		Message msg = new Message ();
		msg.what = what_updateBrightness;
		msg.obj = index + "%";
		mHandler.sendMessage ( msg );
	}

	/**
	 * 处理界面更新消息
	 */
	private Handler mHandler = new Handler ()
	{
		// The handler is created during activity construction on the main thread, so every
		// message, including those from the ticker thread, updates views on that thread.
		@Override
		/**
		 * 接收消息后的处理
		 */
		public void handleMessage ( Message msg )
		{
			switch ( msg.what )
			{
				// 更新当前系统时间/剪辑时长，到达结束位置时暂停并回到起始位置
				case what_playing:
				{
					// Runs when the bottom bar is visible or the position has reached the range
					// end, so the end of the range still stops playback while the bars are hidden.
					if ( layoutBottom.getVisibility () == View.VISIBLE
							|| videoView.getCurrentPosition () >= selectedMaxValue )
					{
						txtNow.setText ( format.format ( new Date () ) );
						int current = videoView.getCurrentPosition ();
						// The end of the selected range is enforced here, also while the bottom
						// bar is hidden. On reaching selectedMaxValue, playback pauses and
						// returns to the range start.
						if ( current < selectedMaxValue )
						{
							// Example: min 5000, current 20000, max 65000 shows "0:15/1:0".
							txtCutDuration.setText ( formatDuration(current - selectedMinValue) + "/" + formatDuration(selectedMaxValue - selectedMinValue));
						}
						else
						{
							txtCutDuration.setText ( "0:0" + "/" + formatDuration(selectedMaxValue - selectedMinValue));
							videoView.pause ();
							videoView.seekTo ( selectedMinValue );
							btnPlay.setBackgroundResource ( R.drawable.selector_video_play_play );
						}
					}
				}
					break;
				// 电源电量变化改变图标
				case what_updateBattery:
				{
					// Both reference and value comparison are used; numeric strings are parsed and
					// bucketed, so 35 picks the 50 icon and a value above 100 changes nothing.
					String rslt = ( String ) msg.obj;
					if ( ( rslt == "charging" ) || ( rslt.equals ( "charging" ) ) )
						imgBattery
								.setImageResource ( R.drawable.video_play_battery_charging );
					else if ( ( rslt == "full" ) || ( rslt.equals ( "full" ) ) )
						imgBattery
								.setImageResource ( R.drawable.video_play_battery_full );
					else if ( rslt != "" )
					{
						try
						{
							int levelLeft = Integer.parseInt ( rslt );
							if ( levelLeft <= 10 )
								imgBattery
										.setImageResource ( R.drawable.video_play_battery_10 );
							else if ( levelLeft <= 20 )
								imgBattery
										.setImageResource ( R.drawable.video_play_battery_20 );
							else if ( levelLeft <= 50 )
								imgBattery
										.setImageResource ( R.drawable.video_play_battery_50 );
							else if ( levelLeft <= 80 )
								imgBattery
										.setImageResource ( R.drawable.video_play_battery_80 );
							else if ( levelLeft <= 100 )
								imgBattery
										.setImageResource ( R.drawable.video_play_battery_100 );
						}
						catch ( Exception e )
						{
							e.printStackTrace ();
						}
					}
				}
					break;
				case what_endGesture: // 隐藏滑动界面
					// Resetting the counter makes the next drag go through the show, reset and
					// slide stages again.
					operatorIsShowed = 0;
					rlayoutOperator.setVisibility ( RelativeLayout.GONE );
					break;
				case what_updateVolume: // 修改音量
				{
					String rslt = ( String ) msg.obj;
					txtOperatorValue.setText ( rslt );
				}
					break;
				case what_updateBrightness: // 修改亮度
				{
					String rslt = ( String ) msg.obj;
					txtOperatorValue.setText ( rslt );
				}
					break;
				case what_toolbarToggle:// toolbar控制
				{
					// Both bars switch together, keyed on the bottom bar's state.
					if ( layoutBottom.getVisibility () == View.VISIBLE )// 隐藏
					{
						layoutBottom.setVisibility ( View.GONE );
						rlayoutTop.setVisibility ( View.GONE );
					}
					else
					// 显示
					{
						toolbarGoneTime = 0;
						layoutBottom.setVisibility ( View.VISIBLE );
						rlayoutTop.setVisibility ( View.VISIBLE );
						videoView.getCurrentPosition ();
					}
				}
					break;
				case what_showVolume: // 显示音量条
				{
					if ( rlayoutOperator.getVisibility () == View.GONE )
						rlayoutOperator.setVisibility ( View.VISIBLE );
					// The tag records which icon is shown, so the image is replaced only when
					// switching between volume and brightness.
					if ( (String)txtOperatorValue.getTag () != "volume" )// 如果上一次显示的是音量则无需修改
					{
						imgOperator.setImageResource(R.drawable.video_play__volume);	
						txtOperatorValue.setTag ( "volume" );
					}		
					// Shows the gesture-start volume, for example 5 of 15 as 33%.
					txtOperatorValue.setText((int) (100 * mVolume / (double) mMaxVolume)+ "%");
				}
					break;
				case what_showBrightness: // 显示亮度条
				{
					if ( rlayoutOperator.getVisibility () == View.GONE )
						rlayoutOperator.setVisibility ( View.VISIBLE );
					if ((String) txtOperatorValue.getTag () != "brightness" ) // 如果上一次显示的是亮度则无需修改
					{
						imgOperator.setImageResource(R.drawable.video_play__brightness);	
						txtOperatorValue.setTag ( "brightness" );
					}						
					// Shows the brightness baseline, for example 0.5 as 50%.
					txtOperatorValue.setText ( (int)(mBrightness*100) + "%");
				}
					break;
				default:
					break;
			}
		}
	};

}
