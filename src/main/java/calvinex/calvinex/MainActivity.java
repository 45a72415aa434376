/*
 * Hosts the app's four tabs and holds static state that other screens share: the language, the
 * database manager, the current Bluetooth socket with its connected flag, and the device status
 * text. onCreate reads the saved language and applies it to resources. It then builds the video,
 * audio, control and settings tabs, creates the storage folders, starts VidoService and listens
 * for the service's status reply. SendCommandOnly writes a command string to the shared socket,
 * and BTDeviceStatusFormat turns the stored status into a word. Back asks for confirmation; on
 * exit a stop broadcast goes out, the activity finishes and onDestroy ends the process.
 */
package calvinex.calvinex;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import calvinex.service.VidoService;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class MainActivity extends TabActivity {
	public final static double CurVersion = 4.3; // 系统当前版本

	public static String Language = "Chinese"; // systemsetting 记录分页切换语言
	public static BTDeviceInfo curBTDeviceInfo; // systemsetting 记录当前连接的蓝牙设备信息
	public static DBManager dbManager; // systemsetting 记录参数文件管理对象
	/**
	 * Must be true, with a non-null curBTSocket, for SendCommandOnly to write; SendCommandOnly
	 * clears it when a write throws IOException.
	 */
	public static boolean btSocketConnected = false;

	public static BluetoothSocket curBTSocket;
	/**
	 * Charset name that SendCommandOnly uses to turn a command string into bytes.
	 */
	public static String encodeType = "UTF-8";

	/**
	 * Command codes, all distinct from one another. showTips sends one of them, what_StopService,
	 * as the integer "what" extra of the android.intent.action.vidocmd broadcast.
	 */
	public static final int what_ConnectBTDevice = 101; // systemsetting 连接外蓝蓝牙设备
	public static final int what_StopService = 100; // sevice 服务线程的退出标识
	public static final int what_StartVideo = 200; // video 启动视频
	public static final int what_StopVideo = 201; // video 结束视频
	public static final int what_StartAudio = 203; // audio 开始录音
	public static final int what_StopAudio = 204; // audio 结束录音
	public static final int what_SyncTime = 102; // systemsetting 同步视频音频文件
	public static final int what_getBondedDevices = 300; // systemsetting
															// 获取已绑定设备信息
	public static final int what_getConnectState = 107; // systemsetting 通过命令获取耳机当前连接状态
	public static final int what_disconnectBTDevice = 108; // systemsetting
															// 断开蓝牙连接
	public static final int what_getDeviceStatus = 109; // public
														// 获取当前设备状态标识，格式为STATUS:0|1|2|0时为空闲，1为摄像，2为录音
	public static final int what_getSoftVersion = 106; // public 获取当前软件版本
	public static final int what_getCard = 104; // systemsetting 获取耳机内部SD卡信息，总容量，已使用容量
	public static final int what_getVideoQty = 105; // video 获取当前视频画质，1高清，0正常
	public static final int what_getVideoListBlueTooth = 207; // video
																// 获取耳机内部视频文件列表
	public static final int what_setVideoQtyNormal = 205; // video 发送画质正常指令
	public static final int what_setVideoQtyHigh = 206; // video 发送画质高清指令
	public static final int what_downloadVideoFileBlueTooth = 209; // systemsetting
																	// 同步耳机内部视频文件
	public static final int what_deleteVideoFileBlueTooth = 208; // video
																	// 删除耳机内部视频文件
	public static final int what_stopSendVideo = 214; // video 停止同步耳机内部视频文件
	public static final int what_getAudioListBlueTooth = 210; // audio
																// 获取耳机内部音频文件列表
	public static final int what_deleteAudioFileBlueTooth = 211; // audio
																	// 删除耳机内部音频文件
	public static final int what_downloadAudioFileBlueTooth = 212; // audio
																	// 同步耳机内部音频文件
	public static final int what_getVolLevel = 103; // audio 获取当前耳机音量
	/**
	 * bsReceiver writes the message of a successful status reply here; the value stays empty until
	 * such a reply arrives.
	 */
	public static String BTDeviceStatus = ""; // 蓝牙设备状态 STATUS:0待机,1视频,2音频,3USB,4数据传输,5电话,-1断开

	/**
	 * Set in onCreate to the CALVINEX folder path; empty before that.
	 */
	public static String RootPath = ""; // 外部sd卡,程序主目录

	/**
	 * Filled from resources in onCreate. SendCommandOnly returns this value, so it returns an
	 * empty string for a missing socket if no MainActivity has been created yet.
	 */
	private static String main_rslt_setbluetooth = ""; // 请先设置蓝牙参数
	
	public static String VideoQty ="";

	public static final String RootFold = "CALVINEX";
	public static final String VideoFold = "video";
	public static final String AudioFold = "audio";
	public static final String TmpFold = "tmp";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The database manager must exist before the language lookup below. The locale must be set
		// before the getString calls for the tab labels, so the labels come out in the chosen
		// language.
		dbManager = new DBManager(this);
		curBTDeviceInfo = null; // 用来记录当前连接的蓝牙设备信息
		// 从数据库获取Language参数，默认为Chinese
		Language = dbManager.getParameterValue("Language", "Chinese");
		// 切换语言
		changeAppLanguage(this.getResources());
		// 获取TabHost
		TabHost mTabHost = getTabHost();
		// 获得TabHost引用的TabWidget(标签)对象
		TabWidget tabWidget = mTabHost.getTabWidget();
		// 添加视频标签及资源
		View tab_videoBlueTooth = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		tab_videoBlueTooth.setBackgroundResource(R.drawable.tabmini_video);
		TextView tab_videobluetooth_lablel = (TextView) tab_videoBlueTooth.findViewById(R.id.tab_label);
		tab_videobluetooth_lablel.setText(getString(R.string.main_tab_video));
		// Tabs get indexes in the order they are added: video 0, audio 1, control 2, settings 3.
		// Each tab runs the activity named in its Intent.
		mTabHost.addTab(mTabHost.newTabSpec("video").setIndicator(tab_videoBlueTooth).setContent(new Intent(this, VideoViewPager.class)));
		// 添加录音标签及资源
		View tab_audioBlueTooth = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		tab_audioBlueTooth.setBackgroundResource(R.drawable.tabmini_audio);
		TextView tab_audiobluetooth_lablel = (TextView) tab_audioBlueTooth.findViewById(R.id.tab_label);
		tab_audiobluetooth_lablel.setText(getString(R.string.main_tab_audio));
		mTabHost.addTab(mTabHost.newTabSpec("audio").setIndicator(tab_audioBlueTooth).setContent(new Intent(this, AudioViewPager.class)));
		// 添加设备控制标签及资源
		View tab_control = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		tab_control.setBackgroundResource(R.drawable.tabmini_control);
		TextView tab_control_lablel = (TextView) tab_control.findViewById(R.id.tab_label);
		tab_control_lablel.setText(getString(R.string.main_tab_control));
		mTabHost.addTab(mTabHost.newTabSpec("control").setIndicator(tab_control).setContent(new Intent(this, ControlActivity.class)));
		// 添加设置标签及资源
		View tab_settings = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		tab_settings.setBackgroundResource(R.drawable.tabmini_settings);
		TextView tab_settings_lablel = (TextView) tab_settings.findViewById(R.id.tab_label);
		tab_settings_lablel.setText(getString(R.string.main_tab_settings));
		// Settings is the fourth tab added, index 3, so the setCurrentTab(3) call below opens on
		// it.
		mTabHost.addTab(mTabHost.newTabSpec("settings").setIndicator(tab_settings).setContent(new Intent(this, SettingsActivity.class)));
		// 默认标签定位（从0开始）
		mTabHost.setCurrentTab(3);

		// 设置TabHost高度
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			// LayoutParams height is in pixels, so the tab bar is 84 pixels tall whatever the
			// screen density.
			tabWidget.getChildAt(i).getLayoutParams().height = 84;
		}

		// 初始化程序主目录EHEAR，和子目录Clips，video，audio，tmp.
		String SDPATH = Environment.getExternalStorageDirectory() + "/";
		// SDPATH already ends in "/" and File.separator adds another, e.g.
		// "/storage/emulated/0//CALVINEX". The doubled separator still resolves to the same
		// directory.
		RootPath = SDPATH + File.separator + RootFold;
		File fileLooks = new File(SDPATH + File.separator + RootFold);
		if (!fileLooks.exists()) {
			// mkdir makes one level only, so CALVINEX must exist before the subfolders below are
			// made.
			fileLooks.mkdir(); // 创建文件夹
		}
		// Clips, video, audio and tmp all sit directly under CALVINEX. tmp is built from RootPath,
		// which names the same folder as the SDPATH-based paths here.
		File fileClips = new File(SDPATH + File.separator + RootFold + File.separator + "Clips");
		if (!fileClips.exists()) {
			fileClips.mkdir(); // 创建文件夹
		}
		File fileVideo = new File(SDPATH + File.separator + RootFold + File.separator + VideoFold);
		if (!fileVideo.exists()) {
			fileVideo.mkdir(); // 创建文件夹
		}
		File fileAudio = new File(SDPATH + File.separator + RootFold + File.separator + AudioFold);
		if (!fileAudio.exists()) {
			fileAudio.mkdir(); // 创建文件夹
		}

		File fileTmp = new File(RootPath + File.separator + TmpFold);
		if (!fileTmp.exists()) {
			fileTmp.mkdir(); // 创建文件夹
		}

		// 获取请设置蓝牙 提示字符
		main_rslt_setbluetooth = getString(R.string.main_rslt_setbluetooth);

		// 启动服务
		Intent intent = new Intent(MainActivity.this, VidoService.class);
		// Starting a service that is already running does not create a second one; it delivers
		// this intent again.
		startService(intent);

		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction("android.intent.action.VidoServiceReplay_109");
		// Listens for the service's status reply, whose action name ends in 109, the value of
		// what_getDeviceStatus. onDestroy unregisters it.
		registerReceiver(bsReceiver, filter_dynamic);

	}

	// 切换软件语言
	public static void changeAppLanguage(Resources resources) {
		// Only a Language of exactly "English" selects English; "Chinese", the default, and any
		// other value select simplified Chinese. updateConfiguration changes the given Resources
		// in place, so strings fetched after this call use the new locale.
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		if (Language.equals("English")) {
			config.locale = Locale.ENGLISH;
		} else {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		}
		resources.updateConfiguration(config, dm);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database and removes the receiver before killProcess ends the app process,
		// which also discards every static field in this class.
		dbManager.closeDB();
		unregisterReceiver(bsReceiver);
		// 销毁进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 关闭已打开的socket
	public static void closeBTSocket() {
		try {
			// Close errors are ignored, and curBTSocket and btSocketConnected keep their values.
			if (curBTSocket != null)
				curBTSocket.close();
		} catch (IOException e) {
		}
	}

	// 通过蓝牙socket发送命令，不等待回复；成功返回"ok"，否则返回错误信息
	public static String SendCommandOnly(String SendBTCommandID) {
		// Returns "ok" only when the write does not throw. With no socket, or with the connected
		// flag false, it returns the localized set-up message. A failed write clears
		// btSocketConnected, so later calls return that message without trying to write. Nothing
		// is read back from the device.
		String resultstr = "";
		try {
			BluetoothSocket btSocket = MainActivity.curBTSocket;
			if (btSocket != null) {
				if (btSocketConnected) {
					byte[] msgBuffer = null;
					try {
						msgBuffer = SendBTCommandID.getBytes(MainActivity.encodeType);
					} catch (java.io.UnsupportedEncodingException e) {
						resultstr = "转换字符错误：" + MainActivity.encodeType;
					}
					try {
						btSocket.getOutputStream().write(msgBuffer);
						return "ok";
					} catch (IOException e) {
						MainActivity.btSocketConnected = false;
						resultstr = "Send data fail" + e.toString();
					}
				} else {
					resultstr = main_rslt_setbluetooth;
				}
			} else {
				resultstr = main_rslt_setbluetooth;
			}
		} catch (Exception ex) {
			resultstr = ex.toString();
		}
		return resultstr;
	}

	/**
	 * A true result stores the message in BTDeviceStatus. A false result, or a missing result
	 * extra, shows the message as a toast and leaves BTDeviceStatus unchanged.
	 */
	private BroadcastReceiver bsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.VidoServiceReplay_109")) {
				try {
					boolean result = intent.getBooleanExtra("result", false);
					String msg = intent.getStringExtra("message");
					if (result) {
						MainActivity.BTDeviceStatus = msg;
					} else {
						Toast.makeText(MainActivity.this.getApplication(), msg, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception ex) {
					Toast.makeText(MainActivity.this.getApplication(), ex.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	// 返回蓝牙设备状态 STATUS:0待机,1视频,2音频,3USB,4数据传输,5电话,99未知,-1断开
	public static String BTDeviceStatusFormat(String sourceString) {
		String rtnString = "";
		// Example: "STATUS:2" gives "audio". "STATUS:99" and any unlisted text both give "unknow".
		// Matching is exact and case-sensitive, and a null argument throws NullPointerException at
		// the first equals call.
		if (sourceString.equals("STATUS:0") || sourceString == "STATUS:0") {
			rtnString = "standby";
		} else if (sourceString.equals("STATUS:1") || sourceString == "STATUS:1") {
			rtnString = "video";
		} else if (sourceString.equals("STATUS:2") || sourceString == "STATUS:2") {
			rtnString = "audio";
		} else if (sourceString.equals("STATUS:3") || sourceString == "STATUS:3") {
			rtnString = "USB";
		} else if (sourceString.equals("STATUS:4") || sourceString == "STATUS:4") {
			rtnString = "data transfer";
		} else if (sourceString.equals("STATUS:5") || sourceString == "STATUS:5") {
			rtnString = "bluetooth in a call";
		} else if (sourceString.equals("STATUS:99") || sourceString == "STATUS:99") {
			rtnString = "unknow";
		} else if (sourceString.equals("STATUS:-1") || sourceString == "STATUS:-1") {
			rtnString = "disconnect";
		} else {
			rtnString = "unknow";
		}
		return rtnString;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is taken here: its key-down asks to exit, so one press shows one dialog and Back
		// does not close the activity; only the dialog's exit button does. Other keys go on to
		// the window and its views.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				showTips();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	// 显示退出确认对话框
	private void showTips() {
		AlertDialog alertDialog = new AlertDialog.Builder(this) // 创建一个新的对话框
				.setTitle(getString(R.string.public_dialog_information)) // 设置对话框标题
				.setMessage(getString(R.string.main_rslt_ConfirmExit)) // 设置对话框中要显示的信息
				.setPositiveButton(getString(R.string.public_dialog_exit), new DialogInterface.OnClickListener() { // 设置“退出”按钮，并监听该按钮
					public void onClick(DialogInterface dialog, int which) { // 对“退出”按钮进行点击事件处理
						Intent i = new Intent();// 创建Intent对象
						// The stop code goes out as a broadcast. The 400 ms pause on the UI thread
						// gives its receivers time to act before finish leads to onDestroy, which
						// kills the process.
						i.setAction("android.intent.action.vidocmd");
						i.putExtra("what", what_StopService);
						sendBroadcast(i);
						try {
							Thread.sleep(400);
						} catch (Exception ex) {
						}
						MainActivity.this.finish(); // 关闭该对话框所在的Acitivity
					}
				}).setNegativeButton(getString(R.string.public_dialog_cancel), new DialogInterface.OnClickListener() { // 设置“取消”按钮，并监听该按钮
					public void onClick(DialogInterface dialog, int which) { // 对“取消”按钮进行点击事件处理
						dialog.dismiss();
					}
				}).create(); // 创建对话框
		alertDialog.show(); // 显示对话框
	}
}
