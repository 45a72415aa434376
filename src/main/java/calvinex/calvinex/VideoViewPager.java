/*
 * Shows two swipeable pages of videos: page 0 lists files held on a device reached over Bluetooth,
 * and page 1 lists .3gp and .mp4 files found on local storage. Local work (scanning, paging,
 * deleting, renaming) runs on threads started by DoCmd, and each thread posts a result string back
 * to mHandler on the UI thread. Device commands go out as broadcasts through sendBroadcastCmd, and
 * bsReceiver picks up the replies by action name. Shared state covers the two selection indexes,
 * downloadingIndex (at most one active download), the path list with its paging cursor, and
 * MainActivity.BTDeviceStatus, which decides whether device commands may be sent.
 */
package calvinex.calvinex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频条形列表Activity
 */

public class VideoViewPager extends Activity {

	private ViewPager viewPager; // 滑动切换的视图容器
	private List<View> views;// Tab页面列表
	private View loadMoreView; // “加载更多”视图
	private Button btnloadMore; // “加载更多”按钮
	private ImageView imageView; // 动画图片
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private View view1, view2;// Tab页面布局
	/**
	 * Row selected in the device list, or -1 for none; item clicks and the device context menu set
	 * it, and the download and delete actions read it.
	 */
	private int selectedIndex_BlueTooth = -1; // 蓝牙列表选中选项
	private LinearLayout videoTitlebarBlueTooth; // 蓝牙列表标题栏
	private LinearLayout videoTitlebarLocal; // 本地对应列表标题栏视图
	private ListView listViewBlueTooth; // 蓝牙列表视图
	private Button btnVideoDownload; // 下载按钮
	private Button btnVideoDeleteBlueTooth;// 删除按钮
	private Button btnVideoRefreshBlueTooth;// 刷新按钮
	private Button btnVideoRefreshLocal; // 本地列表刷新按钮
	private Button btnVideoPlay;// 播放按钮
	private Button btnVideoShare;// 分享按钮
	private Button btnVideoDeleteLocal;// 删除按钮
	private ProgressBar videoProgressBarBlueTooth;
	private ProgressBar videoProgressBarLocal;
	
	/**
	 * Volatile because ReceiveDataRunnable reads it on a background thread for delete and rename
	 * while UI clicks and context-menu picks write it.
	 */
	private volatile int selectedIndex_Local = -1; // 本地列表选中选项
	private ListView listViewLocal; // 本地列表视图
	/**
	 * Set only after sendBroadcastCmd accepts an LC_SEND_VIDEO command, and reset to -1 by a
	 * downloadComplete progress reply or a stop reply of STATUS:0; while it is not -1,
	 * downloadingItem starts nothing new.
	 */
	public volatile int downloadingIndex = -1; // 正在下载项，蓝牙列表索引，-1表示没有下载
	/**
	 * Captured when a delete is confirmed, so the later reply removes that row even if the
	 * selection has moved in between.
	 */
	private int deletingIndex = -1; // 已确认删除的蓝牙列表索引
	/**
	 * Raw list text from the last device list reply; processReceiver_getVideoListBlueTooth stores
	 * it and a background thread parses it with getVideoListBlueTooth.
	 */
	private String receivedVideoListStrBlueTooth = "";
	private List<VideoInfo> videoInfoList;
	private List<VideoInfoBlueTooth> videoInfoListBlueTooth;
	private VideoListAdapterBlueTooth videoListAdapterBlueTooth;
	private VideoListAdapter videoListAdapter;
	/**
	 * Message codes passed to DoCmd and used as mHandler case labels; each background branch in
	 * ReceiveDataRunnable echoes its code back as msg.what.
	 */
	private final int what_getVideoList = 1;
	private final int what_getVideoListBlueTooth = 2;
	private final int what_downloadingVideoFile = 3;
	private final int what_deleteVideo = 4;
	private final int what_deleteVideoBlueTooth = 5;
	private final int what_GetStatus = 6;
	private final int what_rename = 7;
	private final int what_LoadMore = 10;
	/**
	 * Posted by a one-shot Timer a few seconds after a device refresh, so the refresh and download
	 * buttons are re-enabled on the UI thread.
	 */
	private final int what_enabled_btnVideoRefreshBlueTooth = 1002;
	/**
	 * Request code that onActivityResult matches to handle the new name from RenameActivity.
	 */
	private final int requestCode_NewFileName = 1001;

	private String SDPATH = "";
	private String newFileName = "";
	private String tmpStr = "";
	// 列表中files全路径
	private List<String> E2VideoFilePathList = new ArrayList<String>();
	private int requredMax = 10; // 分几次显示，每次最多显示10条
	/**
	 * Index of the last path in E2VideoFilePathList already turned into a list row, with -1
	 * meaning none. For example, after the first page of 10 out of 25 files it is 9, and the
	 * load-more label shows 11/25.
	 */
	private int E2VideoFilePathList_index = -1; // 已显示索引值
	private File SDCardPath;
	private File E2VideoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view_pager);

		Environment.getExternalStorageDirectory();
		SDPATH = Environment.getExternalStorageDirectory() + "/";
		SDCardPath = Environment.getExternalStorageDirectory();
		// Folder of downloaded device videos. getVideoList scans it first, and downloadingItem
		// uses it as the boundary for isInsideFolder.
		E2VideoPath = new File(SDPATH + File.separator + "CALVINEX" + File.separator + "video");

		videoTitlebarBlueTooth = (LinearLayout) findViewById(R.id.video_titlebar_bluetooth);
		videoTitlebarLocal = (LinearLayout) findViewById(R.id.video_titlebar_local);
		videoProgressBarBlueTooth = (ProgressBar) findViewById(R.id.video_titlebar_progressBlueTooth);
		videoProgressBarLocal = (ProgressBar) findViewById(R.id.video_titlebar_progressLocal);
		videoProgressBarBlueTooth.setVisibility(View.GONE);
		videoProgressBarLocal.setVisibility(View.GONE);

		btnVideoRefreshBlueTooth = (Button) findViewById(R.id.video_titlebar_btnRefreshBlueTooth);
		btnVideoDownload = (Button) findViewById(R.id.video_titlebar_btnDownload);
		btnVideoDeleteBlueTooth = (Button) findViewById(R.id.video_titlebar_btnDeleteBlueTooth);
		btnVideoRefreshLocal = (Button) findViewById(R.id.video_titlebar_btnRefreshLocal);
		btnVideoPlay = (Button) findViewById(R.id.video_titlebar_btnPlay);
		btnVideoShare = (Button) findViewById(R.id.video_titlebar_btnShare);
		btnVideoDeleteLocal = (Button) findViewById(R.id.video_titlebar_btnDeleteLocal);

		// Has to run before InitViewPager, because the field initializers of
		// MyOnPageChangeListener read offset and bmpW when InitViewPager constructs it.
		InitImageView();
		InitViewPager();
		// The pager opens on page 0, the device list, so only the device title bar is shown until
		// onPageSelected switches bars.
		videoTitlebarLocal.setVisibility(View.GONE);

		btnVideoRefreshLocal.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				// The cursor and selection are reset only when the scan thread starts;
				// getVideoList then clears the path list and rebuilds the first page.
				if (DoCmd(what_getVideoList)) {
					videoProgressBarLocal.setVisibility(View.VISIBLE);
					E2VideoFilePathList_index = -1;
					selectedIndex_Local = -1;
				}
			}
		});

		btnVideoDeleteLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when a row is selected and an adapter exists, because videoInfoList is
				// indexed directly by selectedIndex_Local.
				if (selectedIndex_Local > -1 && videoListAdapter != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewPager.this);
					builder.setMessage(getResources().getString(R.string.service_confirmDeleteFile) + videoInfoList.get(selectedIndex_Local).getTitle() + "？");
					builder.setTitle(getResources().getString(R.string.public_dialog_information));

					builder.setPositiveButton(
							getResources().getString(R.string.service_delete),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The file is deleted on a background thread, and mHandler's
									// what_deleteVideo case removes the row and hides the progress
									// bar.
									DoCmd(what_deleteVideo);
									videoProgressBarLocal.setVisibility(View.VISIBLE);
								}
							});

					builder.setNegativeButton(
							getResources().getString(R.string.public_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

					builder.create().show();
				}
			}
		});

		btnVideoRefreshBlueTooth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The status check makes this send only while the status is STATUS:0. The button
				// stays disabled until the timer posts what_enabled_btnVideoRefreshBlueTooth three
				// seconds later, because the Timer thread must not touch views directly.
				if (sendBroadcastCmd(MainActivity.what_getVideoListBlueTooth, "", true)) {
					videoProgressBarBlueTooth.setVisibility(View.VISIBLE);
					selectedIndex_BlueTooth = -1;
					btnVideoRefreshBlueTooth.setEnabled(false);					
					final Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() { 
							Message message = new Message();
							message.what = what_enabled_btnVideoRefreshBlueTooth;
							message.obj = "";
							mHandler.sendMessage(message);
							// Cancelling inside the task ends the Timer's thread after its single
							// run.
							timer.cancel();
						}
					};
					timer.schedule(task, 3000);	
				}
			}
		});

		btnVideoDeleteBlueTooth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (selectedIndex_BlueTooth > -1 && videoListAdapterBlueTooth != null) {
						// Delete is allowed only at STATUS:0, while download also accepts
						// STATUS:4; in any other state the user gets a busy-or-disconnected toast.
						if (MainActivity.BTDeviceStatus.equals("STATUS:0"))
						{
							VideoInfoBlueTooth videoInfoBlueTooth = (VideoInfoBlueTooth)videoListAdapterBlueTooth.getItem(selectedIndex_BlueTooth);
							AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewPager.this);
							builder.setMessage(getResources().getString(R.string.service_confirmDeleteFile) + videoInfoBlueTooth.getTitle() + "？");
							builder.setTitle(getResources().getString(R.string.public_dialog_information));

							builder.setPositiveButton(
									getResources().getString(R.string.service_delete),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// The item is fetched again at confirm time from the
											// current selection, and deletingIndex keeps that same
											// index for the reply handler.
											VideoInfoBlueTooth videoInfoBlueTooth = (VideoInfoBlueTooth)videoListAdapterBlueTooth.getItem(selectedIndex_BlueTooth);
											String cmd = "LC_DELE_VIDEO:" + videoInfoBlueTooth.getTitle();
											if (sendBroadcastCmd(MainActivity.what_deleteVideoFileBlueTooth, cmd, true)) {
												deletingIndex = selectedIndex_BlueTooth;
												videoProgressBarBlueTooth.setVisibility(View.VISIBLE);
											}
										}
									});

							builder.setNegativeButton(
									getResources().getString(R.string.public_dialog_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});

							builder.create().show();							
						}else
						{
							Toast.makeText(VideoViewPager.this, getResources().getString(R.string.service_BTBusyOrDisconnect), Toast.LENGTH_LONG).show();
						}	
					}
				} catch (Exception ex){}
			}
		});

		btnVideoDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				try {
					if (selectedIndex_BlueTooth > -1 && videoListAdapterBlueTooth != null)
					{
						if (MainActivity.BTDeviceStatus.equals("STATUS:0") 
								|| MainActivity.BTDeviceStatus.equals("STATUS:4"))
						{
							VideoInfoBlueTooth videoInfoBlueTooth = (VideoInfoBlueTooth)videoListAdapterBlueTooth.getItem(selectedIndex_BlueTooth);

							// Rows that are already fully downloaded (downloadedBytes >= fileSize)
							// skip every branch below.
							long downloadedBytes = videoInfoBlueTooth.getDownloadedBytes();
							long fileSize = videoInfoBlueTooth.getFileSize();
							if (downloadedBytes < fileSize)
							{
								long downloadRequired = videoInfoBlueTooth.getDownloadRequired();
								// An unmarked row is queued for the remaining bytes. For example,
								// fileSize 1000 with 400 on disk requests offset 400 and length
								// 600. If another row is downloading, the queued row waits until
								// downloadingItem(-1) picks it up after that download completes.
								if (downloadRequired <= 0)
								{
									videoListAdapterBlueTooth.setDownloadRequired(selectedIndex_BlueTooth, downloadedBytes, fileSize - downloadedBytes);
								} else if (downloadRequired > 0 && (downloadingIndex != selectedIndex_BlueTooth && downloadingIndex > -1))
								{
									// A row that is queued while a different row is downloading
									// gets unqueued, so pressing again toggles it off.
									videoListAdapterBlueTooth.setDownloadRequired(selectedIndex_BlueTooth, 0, 0);
									videoListAdapterBlueTooth.notifyDataSetInvalidated();
								} else if (downloadRequired > 0 && downloadingIndex == selectedIndex_BlueTooth)
								{
									//暂停下载。
									sendBroadcastCmd(MainActivity.what_stopSendVideo, "LC_STOP_SEND_VIDEO", false);
									// Pause path: the stop command is sent without a status check.
									// The button is disabled, the UI thread sleeps 200 ms, and
									// then the button is re-enabled with the download icon.
									// downloadingIndex stays set until the stop reply reports
									// STATUS:0, so the block below does not restart it.
									btnVideoDownload.setEnabled(false);
									Toast.makeText(VideoViewPager.this, getString(R.string.service_stoping_download), Toast.LENGTH_SHORT).show();
									try {
										Thread.sleep(200);
									}catch (Exception ex){}
									btnVideoDownload.setEnabled(true);
									btnVideoDownload.setBackgroundResource(R.drawable.selector_titledownload);
								}
								// Starts the selected row when nothing is downloading.
								// downloadingItem sends only if the row now has bytes queued.
								if (downloadingIndex == -1){
									downloadingItem(selectedIndex_BlueTooth);
									btnVideoDownload.setBackgroundResource(R.drawable.selector_titlepause);
								}
							}
						}else
						{
							Toast.makeText(VideoViewPager.this, getResources().getString(R.string.service_BTBusyOrDisconnect), Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception ex){}
			}
		});

		btnVideoPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (selectedIndex_Local > -1 && videoListAdapter != null)
					{
						Intent intent = new Intent(VideoViewPager.this, VideoPlayActivity.class);	
						// The player gets the file path and title of the selected local row as
						// extras.
						intent.putExtra("videoPath", videoInfoList.get(selectedIndex_Local).getPath());
						intent.putExtra("videoTitle", videoInfoList.get(selectedIndex_Local).getTitle());							
						VideoViewPager.this.startActivity(intent);
					}
				} catch (Exception ex){}
			}
		});

		btnVideoShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedIndex_Local > -1 && videoListAdapter != null)
					shareVideo(videoInfoList.get(selectedIndex_Local).getPath());
			}
		});

		// The rename flow continues in onActivityResult, which reads the newName extra and starts
		// the background rename.
		btnRename = (Button) findViewById(R.id.video_titlebar_btnRename);
		btnRename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedIndex_Local > -1 && videoListAdapter != null)
				{
					newFileName = "";
					Intent intent = new Intent(VideoViewPager.this, RenameActivity.class);
					intent.putExtra("oldName", videoInfoList.get(selectedIndex_Local).getTitle());
					intent.putExtra("oldPath", videoInfoList.get(selectedIndex_Local).getPath());
					startActivityForResult(intent, requestCode_NewFileName);
				}
			}
		});

		// Listens for the four device reply actions that bsReceiver dispatches; onDestroy
		// unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.VidoServiceReplay_207");
		intentFilter.addAction("android.intent.action.VidoServiceReplay_208");
		intentFilter.addAction("android.intent.action.VidoServiceReplay_209");
		intentFilter.addAction("android.intent.action.VidoServiceReplay_214");
		registerReceiver(bsReceiver, intentFilter);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case requestCode_NewFileName:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				// Stored in a field because the rename thread reads newFileName and the current
				// selectedIndex_Local rather than taking parameters.
				newFileName = bundle.getString("newName");

				if (selectedIndex_Local > -1 && videoListAdapter != null){
					DoCmd(what_rename);
					videoProgressBarLocal.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bsReceiver);
	}

	private Button btnRename; // 重命名按钮
	protected static final int CONTEXTMENU_Refresh = 0;
	protected static final int CONTEXTMENU_Play = 1;
	protected static final int CONTEXTMENU_Rename = 2;	
	protected static final int CONTEXTMENU_Share = 3;
	protected static final int CONTEXTMENU_Edit = 4;
	protected static final int CONTEXTMENU_Delete = 5;

	protected static final int CONTEXTMENU_E2_Refresh = 10;
	protected static final int CONTEXTMENU_E2_Download = 11;
	protected static final int CONTEXTMENU_E2_Delete = 12;

	private void shareVideo(String VideoPath)
	{
			// Offers the file path through a chooser with a video MIME type; if no activity can
			// handle it, a toast is shown instead.
			Intent localIntent = new Intent("android.intent.action.SEND");
			localIntent.setType("video/*");
			localIntent.setFlags(1);
			localIntent.putExtra("android.intent.extra.STREAM", VideoPath);
			localIntent.putExtra("android.intent.extra.SUBJECT", "Share");
			localIntent.putExtra("android.intent.extra.TEXT", " \n\n www.videoapp.example");
			try {
				startActivity(Intent.createChooser(localIntent, "share video"));
			} catch (ActivityNotFoundException localActivityNotFoundException){
				Toast.makeText(VideoViewPager.this, getResources().getString(R.string.service_notSupportShare), 
						Toast.LENGTH_SHORT).show();
			}
	}

	/**
	 * Item ids below 10 come from the local list menu and ids of 10 or more from the device menu,
	 * so the tapped position updates the matching selection index before the switch acts.
	 */
	public boolean onContextItemSelected(MenuItem aItem)
	{
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		int itemID = aItem.getItemId();
		int position = contextMenuInfo.position;
		String videoTitle = "";
		String VideoPath = "";

		if (itemID < 10)
		{
			selectedIndex_Local = position;
			// The load-more footer row yields no VideoInfo, so only Refresh can go ahead from that
			// row; every other local action returns early with the selection cleared.
			VideoInfo videoInfo = (VideoInfo)listViewLocal.getAdapter().getItem(position);
			if (videoInfo != null) {
				videoTitle = videoInfo.getTitle();
				VideoPath = videoInfo.getPath(); 
			} else if (itemID != CONTEXTMENU_Refresh) {
				selectedIndex_Local = -1; // “加载更多”行没有文件
				return true;
			}
		} else{			
			selectedIndex_BlueTooth = position;
		}

		switch (itemID) {
		case CONTEXTMENU_Refresh:
			if (DoCmd(what_getVideoList)) {
				videoProgressBarLocal.setVisibility(View.VISIBLE);
				E2VideoFilePathList_index = -1;
				selectedIndex_Local = -1;
			}
			break;
		case CONTEXTMENU_Play:
			try {
				Uri videoUri = Uri.parse(VideoPath);
				Intent intent = new Intent(VideoViewPager.this, VideoPlayActivity.class);	
				intent.putExtra("videoPath", VideoPath);
				intent.putExtra("videoTitle", videoTitle);	
				VideoViewPager.this.startActivity(intent);
			} catch (Exception ex){}
			break;
		case CONTEXTMENU_Rename:
			newFileName = "";
			Intent intent = new Intent(VideoViewPager.this, RenameActivity.class);
			intent.putExtra("oldName", videoTitle);
			intent.putExtra("oldPath", VideoPath);
			startActivityForResult(intent, requestCode_NewFileName);
			break;
		case CONTEXTMENU_Share:
			shareVideo(VideoPath);
			break;
		case CONTEXTMENU_Edit:
			Intent intent1 = new Intent(VideoViewPager.this, VideoEditActivity.class);
			intent1.putExtra("videoPath", VideoPath);
			intent1.putExtra("videoTitle", videoTitle);		
			VideoViewPager.this.startActivity(intent1);
			break;
		case CONTEXTMENU_Delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewPager.this);
			builder.setMessage(getResources().getString(R.string.service_confirmDeleteFile) + videoTitle + "？");
			builder.setTitle(getResources().getString(R.string.public_dialog_information));

			builder.setPositiveButton(
					getResources().getString(R.string.service_delete),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							DoCmd(what_deleteVideo);
							videoProgressBarLocal.setVisibility(View.VISIBLE);
						}
					});

			builder.setNegativeButton(
					getResources().getString(R.string.public_dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
			break;
		case CONTEXTMENU_E2_Refresh:
			// Same as the device refresh button, but here the button is not disabled and the
			// re-enable message comes after five seconds.
			if (sendBroadcastCmd(MainActivity.what_getVideoListBlueTooth, "", true)) {
				videoProgressBarBlueTooth.setVisibility(View.VISIBLE);
				selectedIndex_BlueTooth = -1;
				
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() { 
						Message message = new Message();
						message.what = what_enabled_btnVideoRefreshBlueTooth;
						message.obj = "";
						mHandler.sendMessage(message);
						timer.cancel();
					}
				};
				timer.schedule(task, 5000);					
			}
			break;
		case CONTEXTMENU_E2_Download:
			try {
				if (MainActivity.BTDeviceStatus.equals("STATUS:0") 
						|| MainActivity.BTDeviceStatus.equals("STATUS:4"))
				{
					// This follows the download button's logic, except that the unqueue branch
					// also runs when nothing is downloading, because its condition does not
					// require downloadingIndex > -1.
					VideoInfoBlueTooth videoInfoBlueTooth = (VideoInfoBlueTooth)videoListAdapterBlueTooth.getItem(selectedIndex_BlueTooth);

					long downloadedBytes = videoInfoBlueTooth.getDownloadedBytes();
					long fileSize = videoInfoBlueTooth.getFileSize();
					if (downloadedBytes < fileSize)
					{
						long downloadRequired = videoInfoBlueTooth.getDownloadRequired();
						if (downloadRequired <= 0)
						{
							videoListAdapterBlueTooth.setDownloadRequired(selectedIndex_BlueTooth, downloadedBytes, fileSize - downloadedBytes);
						} else if (downloadRequired > 0 && (downloadingIndex != selectedIndex_BlueTooth))
						{
							videoListAdapterBlueTooth.setDownloadRequired(selectedIndex_BlueTooth, 0, 0);
						} else if (downloadRequired > 0 && downloadingIndex == selectedIndex_BlueTooth)
						{
							//暂停下载。
							sendBroadcastCmd(MainActivity.what_stopSendVideo, "LC_STOP_SEND_VIDEO", false);
							btnVideoDownload.setEnabled(false);
							Toast.makeText(VideoViewPager.this, getString(R.string.service_stoping_download), Toast.LENGTH_SHORT).show();
							try {
								Thread.sleep(200);
							}catch (Exception ex){}
							btnVideoDownload.setEnabled(true);
							btnVideoDownload.setBackgroundResource(R.drawable.selector_titledownload);
						}
						if (downloadingIndex == -1){
							downloadingItem(selectedIndex_BlueTooth);
							btnVideoDownload.setBackgroundResource(R.drawable.selector_titlepause);
						}
					}
				}else
				{
					Toast.makeText(VideoViewPager.this, getResources().getString(R.string.service_BTBusyOrDisconnect), Toast.LENGTH_LONG).show();
				}

			} catch (Exception ex){}
			break;
		case CONTEXTMENU_E2_Delete:
			try {
				if (selectedIndex_BlueTooth > -1 && videoListAdapterBlueTooth != null) {
					if (MainActivity.BTDeviceStatus.equals("STATUS:0"))
					{
						VideoInfoBlueTooth videoInfoBlueTooth = (VideoInfoBlueTooth)videoListAdapterBlueTooth.getItem(selectedIndex_BlueTooth);
						AlertDialog.Builder builderE2 = new AlertDialog.Builder(VideoViewPager.this);
						builderE2.setMessage(getResources().getString(R.string.service_confirmDeleteFile) + videoInfoBlueTooth.getTitle() + "？");
						builderE2.setTitle(getResources().getString(R.string.public_dialog_information));

						builderE2.setPositiveButton(
								getResources().getString(R.string.service_delete),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										VideoInfoBlueTooth videoInfoBlueTooth = (VideoInfoBlueTooth)videoListAdapterBlueTooth.getItem(selectedIndex_BlueTooth);
										String cmd = "LC_DELE_VIDEO:" + videoInfoBlueTooth.getTitle();
										if (sendBroadcastCmd(MainActivity.what_deleteVideoFileBlueTooth, cmd, true)) {
											deletingIndex = selectedIndex_BlueTooth;
											videoProgressBarBlueTooth.setVisibility(View.VISIBLE);
										}
									}
								});

						builderE2.setNegativeButton(
								getResources().getString(R.string.public_dialog_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

						builderE2.create().show();						
					}else
					{
						Toast.makeText(VideoViewPager.this, getResources().getString(R.string.service_BTBusyOrDisconnect), Toast.LENGTH_LONG).show();
					}	
				}
			} catch (Exception ex){}
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Waits 500 ms and sends LC_GET_STATUS; on the expected reply it starts a background read
	 * whose text mHandler stores into MainActivity.BTDeviceStatus.
	 */
	private void getStatus()
	{
		//读取设备状态。
		try 
		{
			SystemClock.sleep(500);
			if (MainActivity.SendCommandOnly("LC_GET_STATUS") == "ok")
			{
				DoCmd(what_GetStatus);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Page 0 holds the device list layout and page 1 the local list layout; the adapter's
	 * instantiateItem finds their ListViews and wires their listeners.
	 */
	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.video_ViewPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.video_view_pager_bluetooth, null);	
		view2 = inflater.inflate(R.layout.video_view_pager_local, null);

		views.add(view1);
		views.add(view2);

		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void InitImageView() {
		imageView = (ImageView) findViewById(R.id.video_ViewPager_Line);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.view_pager_line).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the indicator image within one half of the screen. For example, a 720 px screen
		// and a 100 px image give ((360 - 100) / 2) = 130.
		offset = ((screenW / 2) - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * One page step for the indicator: with offset 130 and bmpW 100 this is 130 * 2 + 100 =
		 * 360, which is half the screen width.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Uses reflection to call setOptionalIconsVisible on the menu's runtime class; any
		 * failure, such as the class or method not being found, is only printed.
		 */
		private void setIconEnable(Menu menu, boolean enable)
		{
			try {
				Class<?> clazz = Class.forName("com.android.internal.view.menu.MenuBuilder");
				Method m = clazz.getDeclaredMethod("setOptionalIconsVisible", boolean.class);
				m.setAccessible(true);

				// MenuBuilder实现Menu接口，创建菜单时，传进来的menu其实就是MenuBuilder对象(java的多态特征)
				m.invoke(menu, enable);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The animation runs from the old page's x offset to the new one, so currIndex must be
			// read before it is overwritten; fillAfter keeps the indicator at its end position.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
			if (position == 0){
				videoTitlebarBlueTooth.setVisibility(View.VISIBLE);
				videoTitlebarLocal.setVisibility(View.GONE);
			}else{
				videoTitlebarBlueTooth.setVisibility(View.GONE);
				videoTitlebarLocal.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Click listener that moves the pager to the fixed page index given to its constructor.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is added to the pager first, so the findViewById calls below on the
			// Activity can reach the ListViews inside it.
			container.addView(mListViews.get(position));

			if (position == 0)
			{
				//导入列表
				listViewBlueTooth = (ListView)findViewById(R.id.video_listView_BlueTooth);
				listViewBlueTooth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (videoListAdapterBlueTooth != null)
						{
							videoListAdapterBlueTooth.setSelectItem(position);
							selectedIndex_BlueTooth = position;
							videoListAdapterBlueTooth.notifyDataSetInvalidated();
							// The download button shows the pause icon only when the clicked row
							// is the one currently downloading.
							if (selectedIndex_BlueTooth == downloadingIndex){
								btnVideoDownload.setBackgroundResource(R.drawable.selector_titlepause);}
							else{
								btnVideoDownload.setBackgroundResource(R.drawable.selector_titledownload);}
						}
					}
				});

				listViewBlueTooth.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu conMenu, View view,
							ContextMenu.ContextMenuInfo info) {
						conMenu.setHeaderTitle(getResources().getString(R.string.service_options));

						conMenu.add(0, CONTEXTMENU_E2_Refresh, 0, getResources().getString(R.string.service_refresh));
						conMenu.add(0, CONTEXTMENU_E2_Download, 0, getResources().getString(R.string.service_download));
						conMenu.add(0, CONTEXTMENU_E2_Delete, 0, getResources().getString(R.string.service_delete));
					}
				});
			}
			else if(position == 1){
				listViewLocal = (ListView)findViewById(R.id.video_listView_Local);
				listViewLocal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {						
						if (videoListAdapter != null)
						{
							videoListAdapter.setSelectItem(position);	
							selectedIndex_Local = position;
							videoListAdapter.notifyDataSetInvalidated();
						}
					}
				});
				
				listViewLocal.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu conMenu, View view,
							ContextMenu.ContextMenuInfo info) {
						conMenu.setHeaderTitle(getResources().getString(R.string.service_options));

						conMenu.add(0, CONTEXTMENU_Refresh, 0, getResources().getString(R.string.service_refresh));
						conMenu.add(0, CONTEXTMENU_Play, 0, getResources().getString(R.string.service_play));
						conMenu.add(0, CONTEXTMENU_Rename, 0, getResources().getString(R.string.service_rename));
						conMenu.add(0, CONTEXTMENU_Share, 0, getResources().getString(R.string.service_share));
						conMenu.add(0, CONTEXTMENU_Edit, 0, getResources().getString(R.string.service_clip));
						conMenu.add(0, CONTEXTMENU_Delete, 0, getResources().getString(R.string.service_delete));
					}
				});

				// Footer that pages in the next batch of local files; mHandler shows or hides it
				// by comparing the paging cursor with the size of the path list.
				loadMoreView = getLayoutInflater().inflate(R.layout.video_list_footer, null);
				btnloadMore = (Button) loadMoreView.findViewById(R.id.video_list_footer_btnLoadMore);
				btnloadMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
						if (DoCmd(what_LoadMore)) {
							btnloadMore.setText(getResources().getString(R.string.service_loading));
						}
					}
				});
				listViewLocal.addFooterView(loadMoreView);
			}
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches instantiateItem, which returns the page view itself as the key object.
			return view == object;
		}
	}

	/**
	 * Parses entries separated by semicolons, each with four fields separated by @: an int, the
	 * file name, a long size and a fourth string. Entries with any other field count, such as a
	 * trailing status word, are skipped, and an empty entry ends parsing. Any exception stops
	 * parsing and returns the rows built so far, so the result is never null.
	 */
	private List<VideoInfoBlueTooth> getVideoListBlueTooth(String videlistStr) {
		List<VideoInfoBlueTooth> videoListBlueTooth = new ArrayList<VideoInfoBlueTooth>();
		try {        
			String[] FileNameArray = videlistStr.split("\\;");
			int length = FileNameArray.length;
			for (int i = 0; i < FileNameArray.length; i++) {
				if (FileNameArray[i].equals("")){
					break;
				}

				String[] Fields = FileNameArray[i].split("@");
				long downloadedBytes = 0;
				boolean reloading = false;
				if (Fields.length == 4)
				{
					// A file name whose canonical path falls outside the video folder, for example
					// one containing .., is skipped without adding a row.
					String downloadedFileName = Fields[1];
					File videoDir = new File(MainActivity.RootPath + File.separator + File.separator + "video");
					if (!isInsideFolder(videoDir, new File(videoDir, downloadedFileName))) {
						continue;
					}
					try
					{
						File fileVideo = new File(MainActivity.RootPath+ File.separator + File.separator+ "video" + File.separator+ downloadedFileName);
						if (fileVideo.exists())
						{
							FileInputStream fis = new FileInputStream(fileVideo);
							downloadedBytes = fis.available();
							fis.close();	    				    				
						}
					}catch (Exception ex){reloading = true;}
					if (reloading){
						reloading = false;
					}
					// If no finished file exists, progress comes from a partial file whose last
					// three characters are replaced by tmp, so A.3gp looks for A.tmp; a name
					// shorter than three characters throws and leaves the progress at 0.
					if (downloadedBytes <= 0)
					{
						//查temp file
						try
						{
							String TitleTmp = downloadedFileName.substring(0, downloadedFileName.length() - 3) + "tmp";  
							File fileTmp = new File(MainActivity.RootPath + File.separator+ File.separator + "video" + File.separator + TitleTmp);
							if (fileTmp.exists() && isInsideFolder(videoDir, fileTmp))
							{
								FileInputStream fis = new FileInputStream(fileTmp);
								downloadedBytes = fis.available();
								fis.close();
							}
						}catch (Exception ex){}	
					}
					VideoInfoBlueTooth _videoInfoBlueTooth = new VideoInfoBlueTooth(Integer.parseInt(Fields[0]), Fields[1], Fields[3], Long.valueOf(Fields[2]));
					_videoInfoBlueTooth.setDownloadedBytes(downloadedBytes);
					videoListBlueTooth.add(_videoInfoBlueTooth);
				}
			}
		} catch (Exception ex) {

		}
		return videoListBlueTooth;
	}

	/**
	 * Runs on a background thread and builds up to 10 more rows starting after the paging cursor.
	 * Missing files are skipped without counting, while unreadable ones become damaged placeholder
	 * rows that do count. It returns "ok" or the exception text.
	 */
	private String loadmoreVideoList(){
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		List<String> videoFilePathList = new ArrayList<String>();
		final List<VideoInfo> loadedList = new ArrayList<VideoInfo>(); // 在UI线程加入列表
		try {        
			String filestr = "";
			String Title = "";
			String filedateStr = "";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			int i_count = 0;
			int CountMax = E2VideoFilePathList.size();
			// The cursor is already past the end, so nothing is left to load.
			if (E2VideoFilePathList_index >= E2VideoFilePathList.size()) {
				return "ok";
			}
			// The pre-increment advances the shared cursor before each read. After the last path
			// it ends equal to the list size; for example, 25 paths leave it at 25, and mHandler
			// then hides the footer.
			while (++E2VideoFilePathList_index < CountMax) {
				try {
					filestr = E2VideoFilePathList.get(E2VideoFilePathList_index);
					File file = new File(filestr);
					
					if (file.exists() == false){
						continue;
					}
					Title = file.getName();
					filedateStr = sdf.format(new Date(file.lastModified()));
					Bitmap bmScale =null;
					retriever.setDataSource(filestr);
					bmScale = retriever.getFrameAtTime();
					long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
					
					String durationStr = "";
					// Seconds are formatted as minutes' seconds''; for example, 125 s gives 2'5''
					// and 45 s gives 45''.
					if (duration >= 60)
					{
						durationStr = String.valueOf(duration/60) + "'" + String.valueOf((duration % 60)) + "''";
					}else
					{
						durationStr = String.valueOf((duration % 60)) + "''";
					}
					VideoInfo vi = new VideoInfo(bmScale, Title, filedateStr, durationStr, duration, filestr);
					loadedList.add(vi);
					i_count++;
					
					if (i_count > 9){
						break;
					}
				} catch (Exception ex) {
					Bitmap bmScale = BitmapFactory.decodeResource(getResources(), R.drawable.video_list_item_imgdamaged);
					VideoInfo vi = new VideoInfo(bmScale, Title, filedateStr, getResources().getString(R.string.public_damaged), 0, filestr);
					loadedList.add(vi);
					i_count++;
					if (i_count > 9){
						break;
					}
				}
			}
		} catch (Exception ex) {
			return ex.toString();
		} finally {
			// Rows are added to the adapter on the UI thread. This runnable is queued before the
			// handler message sent after this method returns, so the rows exist when what_LoadMore
			// updates the label.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (VideoInfo vi : loadedList) {
						videoListAdapter.addItem(vi);
					}
					videoListAdapter.notifyDataSetChanged();
				}
			});
			try {
				retriever.release();
			} catch (Exception ex) {

			}
		}
		return "ok";
	}
	
	/**
	 * Resets the path list and cursor, collects .3gp and .mp4 paths from the video folder, from a
	 * Videos folder on any second card, and from a Videos folder on primary storage, then builds
	 * rows for the first 10 paths. The cursor advances for every path processed, including damaged
	 * ones.
	 */
	private List<VideoInfo> getVideoList() {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		List<VideoInfo> videolist = new ArrayList<VideoInfo>();
		try {        
			String Title = "";
			String filedateStr = "";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			E2VideoFilePathList.clear();
			E2VideoFilePathList_index = -1;
			getAllFiles(E2VideoPath, E2VideoFilePathList);
			try
			{
				String extSDCardPath = getSDCardPath2();
				if (extSDCardPath != null){
					File VideoFold2 = new File(extSDCardPath + File.separator + "Videos");
					if (VideoFold2.exists())
					{
						getAllFiles(VideoFold2, E2VideoFilePathList);
					}
				}
			}
			catch (Exception ex){}			

			try
			{
				File VideoFold3 = new File(SDPATH + File.separator + "Videos");
				if (VideoFold3.exists())
				{
					getAllFiles(VideoFold3, E2VideoFilePathList);
				}
			}
			catch (Exception ex){}

			int i_count = 0;
			for (String filestr : E2VideoFilePathList)
			{
				try
				{
					E2VideoFilePathList_index ++;
					File file = new File(filestr);
					Title = file.getName();
					filedateStr = sdf.format(new Date(file.lastModified()));

					Bitmap bmScale = null;
					retriever.setDataSource(filestr);
					long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
					// A preview frame is extracted only when the clip is longer than one second;
					// otherwise the row keeps a null bitmap.
					if (duration > 1){
						bmScale = retriever.getFrameAtTime();
					}
					
					String durationStr = "";
					if (duration >= 60)
					{
						durationStr = String.valueOf(duration/60) + "'" + String.valueOf((duration % 60)) + "''";
					}else
					{
						durationStr = String.valueOf((duration % 60)) + "''";
					}
					VideoInfo vi = new VideoInfo(bmScale, Title, filedateStr, durationStr, duration, filestr);
					videolist.add(vi);
					i_count++;	                    	
				} catch (Exception e) {
					e.printStackTrace();
					Bitmap bmScale = BitmapFactory.decodeResource(getResources(), R.drawable.video_list_item_imgdamaged);
					VideoInfo vi = new VideoInfo(bmScale, Title, filedateStr, getResources().getString(R.string.public_damaged), 0, filestr);
					videolist.add(vi);
					i_count++;
				}
				// Stops after 10 rows, whether good or damaged, leaving the cursor at the last
				// index used.
				if (i_count > 9){
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return videolist;
	}

	/**
	 * Starts a new thread for each call, so two quick calls run at the same time. It returns false
	 * only if the thread cannot be started; the real result arrives later through mHandler.
	 */
	private boolean DoCmd(int what) {
		try {
			Thread DataThread = new Thread(new ReceiveDataRunnable(what));
			DataThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@SuppressWarnings("unused")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String rslt = "";
			switch (msg.what) {
			case MainActivity.what_getVideoListBlueTooth:
				try
				{
					rslt = (String) msg.obj;
					if (rslt.equals("ok")) {
						// A fresh adapter is built for each list, which drops any row highlight
						// and progress held by the old adapter.
						videoListAdapterBlueTooth = new VideoListAdapterBlueTooth(VideoViewPager.this, videoInfoListBlueTooth);
						listViewBlueTooth.setAdapter(videoListAdapterBlueTooth);
					} else {
						Toast.makeText(VideoViewPager.this, rslt, Toast.LENGTH_SHORT).show();		
					}
					videoProgressBarBlueTooth.setVisibility(View.GONE);
				} catch (Exception ex) {
					Toast.makeText(VideoViewPager.this, ex.toString(), Toast.LENGTH_SHORT).show();
					videoProgressBarBlueTooth.setVisibility(View.GONE);
				}	
				break;
			// Pairs with ReceiveDataRunnable's branch for code 90, which fills
			// videoInfoListBlueTooth from a fixed list string before posting.
			case 90:
			{
				rslt = (String) msg.obj;
				if (videoInfoListBlueTooth != null) {
					videoListAdapterBlueTooth = new VideoListAdapterBlueTooth(VideoViewPager.this, videoInfoListBlueTooth);
					listViewBlueTooth.setAdapter(videoListAdapterBlueTooth);
				} else {
					Toast.makeText(VideoViewPager.this, getResources().getString(R.string.public_NoData), Toast.LENGTH_LONG).show();
				}
				videoProgressBarBlueTooth.setVisibility(View.GONE);
				break;
			}
			case what_getVideoList:
				try {
					rslt = (String) msg.obj;
					if (rslt.equals("ok")) {
						if (videoInfoList != null){
							videoListAdapter = new VideoListAdapter(VideoViewPager.this, videoInfoList);
							listViewLocal.setAdapter(videoListAdapter);
						}else{
							Toast.makeText(VideoViewPager.this, getResources().getString(R.string.public_NoData), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(VideoViewPager.this, rslt, Toast.LENGTH_LONG).show();					
					}
					//是否加入“加载更多”按钮
					if (E2VideoFilePathList.size() <= E2VideoFilePathList_index + 1)
					{
						loadMoreView.setVisibility(View.GONE);
					}else{
						btnloadMore.setText(getResources().getString(R.string.service_loadMore) + " " 
								+ (E2VideoFilePathList_index + 2) + "/" + E2VideoFilePathList.size());
						loadMoreView.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
					Toast.makeText(VideoViewPager.this, ex.toString(), Toast.LENGTH_LONG).show();	
				}	

				videoProgressBarLocal.setVisibility(View.GONE);
				break;
			case what_deleteVideo: {
				try
				{
					rslt = (String) msg.obj;
					if (rslt.equals("ok") || rslt == "ok") {
						// On success the selected row is removed and a scan of the whole storage
						// root is requested, so media indexes drop the file.
						videoListAdapter.removeItem(selectedIndex_Local);
						selectedIndex_Local = -1;
						videoListAdapter.notifyDataSetInvalidated();
						Toast.makeText(VideoViewPager.this, getResources().getString(R.string.service_deleteSuccessful), Toast.LENGTH_SHORT).show();					
						scanSdCard("");
					}else{
						Toast.makeText(VideoViewPager.this, getResources().getString(R.string.service_deleteFail) + rslt , Toast.LENGTH_LONG).show();					
					}
					videoProgressBarLocal.setVisibility(View.GONE);
				} catch (Exception ex) {
				}
				break;
			}
			case what_GetStatus:
			{
				rslt = (String) msg.obj;
				// Whatever text the status read gathered, even an empty string, becomes the shared
				// device status used to gate commands.
				MainActivity.BTDeviceStatus = rslt;
				break;
			}
			case what_rename: {
				try
				{
					rslt = (String) msg.obj;
					
					// "same" means the base name did not change, so only the progress bar is
					// hidden.
					if (rslt.equals("same") || rslt == "same") {
						// 名称未变，不提示
					}else{
						if (rslt.equals("ok") || rslt == "ok") {
							videoListAdapter.notifyDataSetInvalidated();
							Toast.makeText(VideoViewPager.this, getResources().getString(R.string.service_renameSuccessful), Toast.LENGTH_SHORT).show();					
						}else{
							Toast.makeText(VideoViewPager.this, getResources().getString(R.string.service_renameFail) + rslt , Toast.LENGTH_LONG).show();					
						}
					}
					
					videoProgressBarLocal.setVisibility(View.GONE);
				} catch (Exception ex) {
				}
				break;
			}
			case what_LoadMore:
			{
				try{
					rslt = (String) msg.obj;
					//加载新数据
					btnloadMore.setText(getResources().getString(R.string.service_loadMore) 
							+ " " + (E2VideoFilePathList_index + 2) + "/" + E2VideoFilePathList.size());
					if (rslt.equals("ok"))
					{
						videoListAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(VideoViewPager.this, "" + rslt, Toast.LENGTH_LONG).show();
					}
					if (E2VideoFilePathList.size() <= E2VideoFilePathList_index + 1)
					{
						loadMoreView.setVisibility(View.GONE);
					}else{
						loadMoreView.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
				}
				break;
			}
			case what_enabled_btnVideoRefreshBlueTooth:
				btnVideoRefreshBlueTooth.setEnabled(true);	
				btnVideoDownload.setEnabled(true);
				break;
			// Any code without its own case shows a no-data toast and hides both progress bars.
			default:
				Toast.makeText(VideoViewPager.this, getResources().getString(R.string.public_NoData), Toast.LENGTH_SHORT).show();
				videoProgressBarLocal.setVisibility(View.GONE);
				videoProgressBarBlueTooth.setVisibility(View.GONE);
				break;
			}
		}
	};	

	/**
	 * Does the background work for one message code from DoCmd and always answers by posting the
	 * same code to mHandler, except in the delete and rename branches when nothing is selected.
	 */
	public class ReceiveDataRunnable implements Runnable {
		private int what;

		public ReceiveDataRunnable(int _what) {
			what = _what;
		}

		public void run() {
			try {
				String rslt = "";
				Message msg;

				// Reads the Bluetooth socket up to 5 times, 100 ms apart, taking at most 1023
				// bytes per read and decoding them with MainActivity.encodeType. It stops early
				// once the gathered text contains STATUS, and each read can block until the device
				// sends data.
				if (what == what_GetStatus) {
					SystemClock.sleep(100);
					int receiveCycle = 0;
					StringBuffer receivedStrBuffer = new StringBuffer();
					while (receiveCycle < 5)
					{
						receiveCycle++;

						try 
						{
							SystemClock.sleep(100);
				            InputStream inputStream = null;
				            try {
				                inputStream = MainActivity.curBTSocket.getInputStream();
				            } catch (IOException e) {
				                e.printStackTrace();
				            }
				            if (inputStream == null){continue;}

							byte[] temp = new byte[1024];
							int len = temp.length;

							len = inputStream.read(temp, 0, temp.length - 1);
							if (len > 0)
							{
			                    byte[] btBuf = new byte[len];
			                    System.arraycopy(temp, 0, btBuf, 0, btBuf.length);
								receivedStrBuffer.append(new String(btBuf, MainActivity.encodeType));
								if (receivedStrBuffer.toString().indexOf("STATUS") >= 0)
								{
									break;
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					msg = Message.obtain();
					msg.what = what;
					msg.obj = receivedStrBuffer.toString();
					mHandler.sendMessage(msg);
				} else if (what == what_LoadMore) {
					//加载更多
					rslt = loadmoreVideoList() ;

					msg = Message.obtain();
					msg.what = what;
					msg.obj = rslt;
					mHandler.sendMessage(msg);
				} else if (what == what_getVideoList){
					try{
						// The list is assigned here on the background thread and read by the UI
						// thread only after the "ok" message arrives.
						videoInfoList = getVideoList();
						msg = Message.obtain();
						msg.what = what;
						msg.obj = "ok";
						mHandler.sendMessage(msg);
					} catch (Exception ex) {
						msg = Message.obtain();
						msg.what = what;
						msg.obj = ex.toString();
						mHandler.sendMessage(msg);
					}
				} else if (what == what_deleteVideo) {
					//Local
					if (selectedIndex_Local > -1) {
						rslt = "";
						try
						{
							File fileVideo = new File(videoInfoList.get(selectedIndex_Local).getPath());  
							// A failed delete leaves the result as an empty string, which mHandler
							// shows as a failure with no detail.
							if (fileVideo.delete())
							{
								rslt = "ok";
							}
						}catch (Exception ex){
							rslt = ex.toString();
						}

						msg = Message.obtain();
						msg.what = what;
						msg.obj = rslt;
						mHandler.sendMessage(msg);
					}
				} else if (what == what_rename) {
					//Local
					if (selectedIndex_Local > -1) {
						rslt = "";
						try
						{
							String oldFileNameStr = videoInfoList.get(selectedIndex_Local).getTitle();
							String[] oldFileNameArray = oldFileNameStr.split("\\.");
							File fileVideo = new File(videoInfoList.get(selectedIndex_Local).getPath());  
							String[] newFileNameArray = newFileName.split("\\.");
							String parentPath = fileVideo.getParent();
							// The old name must split into exactly two parts at the dots, and the
							// old extension is always kept. For example, clip.mp4 renamed to
							// trip.avi becomes trip.mp4, while a.b.mp4 gives "length:3".
							if (oldFileNameArray.length == 2){
								if(!oldFileNameArray[0].equals(newFileNameArray[0]))
								{
									File newFile = new File(parentPath + File.separator + newFileNameArray[0] + "." + oldFileNameArray[1]);
									if (newFile.exists()){
										rslt = "new File exists already!";
									}else{
										if (fileVideo.renameTo(newFile))
										{
											// 列表在UI线程读取适配器，所以在那里改行
											final int index = selectedIndex_Local;
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													videoListAdapter.setTitle(index, newFileNameArray[0] + "." + oldFileNameArray[1]);
													videoInfoList.get(index).setPath(parentPath + File.separator + newFileNameArray[0] + "." + oldFileNameArray[1]);
												}
											});
											// Both a direct scan of the new path and a scan
											// broadcast are issued so media indexes see the
											// renamed file.
											updateGallery(newFile.getAbsolutePath());
											scanSdCard(newFile.getAbsolutePath());
											rslt = "ok";
										}
									}
								}else{
									rslt = "same";
								}
							}else{
								rslt = "length:" + oldFileNameArray.length;
							}
						}catch (Exception ex){
							rslt = ex.toString();
						}

						msg = Message.obtain();
						msg.what = what;
						msg.obj = rslt;
						mHandler.sendMessage(msg);
					}
				} else if (what == MainActivity.what_getVideoListBlueTooth){

					try{						
						// getVideoListBlueTooth never returns null, so the success message is sent
						// whenever parsing does not throw.
						videoInfoListBlueTooth = getVideoListBlueTooth(receivedVideoListStrBlueTooth);
						if (videoInfoListBlueTooth != null)
						{
							msg = Message.obtain();
							msg.what = what;
							msg.obj = "ok";
							mHandler.sendMessage(msg);
						}
						else{
							msg = Message.obtain();
							msg.what = what;
							msg.obj = getResources().getString(R.string.public_NoData);
							mHandler.sendMessage(msg);
						}
					} catch (Exception ex) {
						msg = Message.obtain();
						msg.what = what;
						msg.obj = ex.toString();
						mHandler.sendMessage(msg);
					}
				} else if (what == 90) {
					SystemClock.sleep(100);
					// Parses a fixed embedded list string and posts that string as code 90 for
					// mHandler to show.
					String tmp = "0@MOV0034A.3gp@134438@20040101000712;1@MOV0035A.3gp@247292@20040101001404;2@MOV0036A.3gp@1430262@20040101002211;3@MOV0037A.3gp@85459@20040101002518;4@MOV0038A.3gp@177680@20040101003902;5@MOV0039A.3gp@35101@20040101003912;6@MOV0040A.3gp@2742@20040101004015;7@MOV0041A.3gp@15204@20040101010701;8@MOV0044A.3gp@26663@20140415220826;OK";
					videoInfoListBlueTooth = getVideoListBlueTooth(tmp);
					msg = Message.obtain();
					msg.what = what;
					msg.obj = tmp;
					mHandler.sendMessage(msg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Appends a timestamped line ending in \n\r to log.txt under MainActivity.RootPath; writeBytes
	 * keeps only the low 8 bits of each character.
	 */
	public void writeLog(String content) 
	{ 
		try 
		{	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String fileName = MainActivity.RootPath + File.separator + "log.txt";
			RandomAccessFile randomFile = new RandomAccessFile(fileName, "rw");
			long fileLength = randomFile.length(); 
			randomFile.seek(fileLength);
			randomFile.writeBytes(sdf.format(new Date()) + "    " + content + "\n\r");
			randomFile.close();
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
	}     

	/**
	 * Starts at most one download. With a negative index it scans the rows in order for the first
	 * one with bytes queued; otherwise it handles only the given row. The offset is recomputed
	 * from the finished file or the .tmp file on disk. For example, fileSize 5000 and a 2000-byte
	 * .tmp send LC_SEND_VIDEO:name@2000@3000. downloadingIndex is set only if the broadcast is
	 * accepted.
	 */
	private void downloadingItem(int selIndex){
		try {
			if (downloadingIndex != -1) {
				return;
			}
			if (videoListAdapterBlueTooth != null) {
				if (videoListAdapterBlueTooth.getCount() <= 0) {
					return;
				}
			} else {
				return;
			}

			long tmpfile_size = 0;
			if (selIndex <= -1) {
				// In scan mode, a row whose .tmp file already reaches the full size is renamed to
				// .3gp, marked finished and skipped; the first other queued row gets the command
				// and the loop stops, whether or not it was accepted.
				for (int i = 0; i < videoListAdapterBlueTooth.getCount(); i++) {
					VideoInfoBlueTooth videoInfoBlueTooth = (VideoInfoBlueTooth) videoListAdapterBlueTooth
							.getItem(i);
					if (videoInfoBlueTooth.getDownloadRequired() > 0) {
						String Title = videoInfoBlueTooth.getTitle();
						File fileVideo = new File(SDPATH + File.separator
								+ "CALVINEX" + File.separator + "video"
								+ File.separator + Title);
						if (!isInsideFolder(E2VideoPath, fileVideo)) {
							continue;
						}
						if (fileVideo.exists()) {
							try {
								FileInputStream fis = new FileInputStream(
										fileVideo);
								videoInfoBlueTooth.setDownloadedBytes(fis
										.available());
								videoInfoBlueTooth.setDownloadOffset(fis
										.available());
								videoInfoBlueTooth
										.setDownloadRequired(videoInfoBlueTooth
												.getFileSize() - fis.available());
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							String TitleTmp = Title
									.substring(0, Title.length() - 3) + "tmp";
							File fileVideoTmp = new File(SDPATH + File.separator
									+ "CALVINEX" + File.separator + "video"
									+ File.separator + TitleTmp);
							if (fileVideoTmp.exists() && isInsideFolder(E2VideoPath, fileVideoTmp)) {
								try {
									FileInputStream fis = new FileInputStream(
											fileVideoTmp);
									tmpfile_size = fis.available();

									videoInfoBlueTooth
											.setDownloadedBytes(tmpfile_size);
									videoInfoBlueTooth
											.setDownloadOffset(tmpfile_size);
									videoInfoBlueTooth
											.setDownloadRequired(videoInfoBlueTooth
													.getFileSize()
													- fis.available());
									fis.close();

									if (tmpfile_size == videoInfoBlueTooth
											.getFileSize()) {
										File fileVideo3gp = new File(
												SDPATH
														+ File.separator
														+ "CALVINEX"
														+ File.separator
														+ "video"
														+ File.separator
														+ Title.substring(
																0,
																Title.length() - 3)
														+ "3gp");

										fileVideoTmp.renameTo(fileVideo3gp
												.getAbsoluteFile());
										videoListAdapterBlueTooth
												.setDownloadFinished(i);
										videoListAdapterBlueTooth
												.notifyDataSetInvalidated();
										continue;
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						String cmd = "LC_SEND_VIDEO:"
								+ videoInfoBlueTooth.getTitle()
								+ "@"
								+ videoInfoBlueTooth.getDownloadOffset()
								+ "@"
								+ videoInfoBlueTooth.getDownloadRequired();
						if (sendBroadcastCmd(MainActivity.what_downloadVideoFileBlueTooth, cmd, true)) // 请求被拒绝时队列保持空闲
							downloadingIndex = i;
						break;
					}
				}
			} else {
				VideoInfoBlueTooth videoInfoBlueTooth = (VideoInfoBlueTooth) videoListAdapterBlueTooth
						.getItem(selIndex);
				if (videoInfoBlueTooth.getDownloadRequired() > 0) {
					String Title = videoInfoBlueTooth.getTitle();
					File fileVideo = new File(SDPATH + File.separator + "CALVINEX"
							+ File.separator + "video" + File.separator + Title);
					// A row whose path leaves the video folder is dropped without sending
					// anything.
					if (!isInsideFolder(E2VideoPath, fileVideo)) {
						return;
					}
					if (fileVideo.exists()) {
						try {
							FileInputStream fis = new FileInputStream(fileVideo);
							videoInfoBlueTooth
									.setDownloadedBytes(fis.available());
							videoInfoBlueTooth.setDownloadOffset(fis.available());
							videoInfoBlueTooth
									.setDownloadRequired(videoInfoBlueTooth
											.getFileSize() - fis.available());
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						String TitleTmp = Title.substring(0, Title.length() - 3)
								+ "tmp";
						File fileVideoTmp = new File(SDPATH + File.separator
								+ "CALVINEX" + File.separator + "video"
								+ File.separator + TitleTmp);
						if (fileVideoTmp.exists() && isInsideFolder(E2VideoPath, fileVideoTmp)) {
							try {
								FileInputStream fis = new FileInputStream(
										fileVideoTmp);
								tmpfile_size = fis.available();

								videoInfoBlueTooth
										.setDownloadedBytes(tmpfile_size);
								videoInfoBlueTooth.setDownloadOffset(tmpfile_size);
								videoInfoBlueTooth
										.setDownloadRequired(videoInfoBlueTooth
												.getFileSize() - fis.available());
								fis.close();

								// The partial file is already complete, so it is renamed to .3gp,
								// the row is marked finished and no command is sent.
								if (tmpfile_size == videoInfoBlueTooth
										.getFileSize()) {
									File fileVideo3gp = new File(
											SDPATH
													+ File.separator
													+ "CALVINEX"
													+ File.separator
													+ "video"
													+ File.separator
													+ Title.substring(0,
															Title.length() - 3)
													+ "3gp");

									fileVideoTmp.renameTo(fileVideo3gp
											.getAbsoluteFile());
									videoListAdapterBlueTooth
											.setDownloadFinished(selIndex);
									videoListAdapterBlueTooth
											.notifyDataSetInvalidated();
									return;
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					String cmd = "LC_SEND_VIDEO:"
							+ videoInfoBlueTooth.getTitle()
							+ "@"
							+ videoInfoBlueTooth.getDownloadOffset()
							+ "@"
							+ videoInfoBlueTooth.getDownloadRequired();
					if (sendBroadcastCmd(MainActivity.what_downloadVideoFileBlueTooth, cmd, true))
						downloadingIndex = selIndex;
				}
			}
		} catch (Exception ex) {
			return;
		}
	}


	/**
	 * 扫描SD卡文件
	 *
	 * @param filePath
	 *            文件路径
	 */
	private void scanSdCard(String filePath) {
		// An empty path asks for a scan of the whole external storage root; otherwise only the
		// given file URI is scanned.
		if (filePath.trim().equals("") || filePath.trim() == "") {
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); //扫描整个SD卡
			mediaScanIntent.setData(Uri.parse("file://"
					+ Environment.getExternalStorageDirectory()));
			sendBroadcast(mediaScanIntent);
		} else {
			Uri data = Uri.parse("file://" + filePath);
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
		}
	}

	private void updateGallery(String filename)//filename是我们的文件全名，包括后缀哦
	{
		// Scans one file through MediaScannerConnection; the completion callback does nothing.
		MediaScannerConnection.scanFile(getApplicationContext(),
				new String[] { filename }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
			}
		});
	}

	/**
	 * Compares canonical paths against the folder plus a trailing separator, so the folder itself
	 * and siblings such as videoX do not count as inside; an IOException returns false.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Recurses into subfolders and adds absolute paths whose lowercase names end in .3gp or .mp4;
	 * unreadable folders, for which listFiles returns null, are skipped.
	 */
	private void getAllFiles(File root, List<String> filePathList) {
		File[] files = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()){
					getAllFiles(f, filePathList); // 递规
				} else {
					tmpStr = f.getName().toLowerCase();
					if (tmpStr.endsWith(".3gp") || tmpStr.endsWith(".mp4")) {
						filePathList.add(f.getAbsolutePath());
					}
				}
			}

		}
	}
	
	/**
	 * === 可以获取外置,内置的SDcard路径
	 * 
	 * @return 必须有sdCard挂载,否则返回null
	 */
	public String getSDCardPath2() {
		String sdcard_path = null;
		String sd_default = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (sd_default.endsWith("/")){
			sd_default = sd_default.substring(0, sd_default.length() - 1);
		}
		// 得到路径
		Process proc = null;
		BufferedReader br = null;
		try {
			Runtime runtime = Runtime.getRuntime();
			proc = runtime.exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			String line;
			br = new BufferedReader(isr);
			while ((line = br.readLine()) != null) {
				if (line.contains("secure"))
					continue;
				if (line.contains("asec"))
					continue;

				if (line.contains("fat") && line.contains("/mnt/")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						if (!sd_default.trim().equals(columns[1].trim())){
							sdcard_path = columns[1];
						}
					}
				} else if (line.contains("fuse") && line.contains("/mnt/")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						if (!sd_default.trim().equals(columns[1].trim())){
							sdcard_path = columns[1];
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
			if (proc != null) {
				proc.destroy();
			}
		}
		return sdcard_path;
	}
	
	private void processReceiver_getVideoListBlueTooth(Context context, Intent intent){
		try 
		{
			boolean result = intent.getBooleanExtra("result", false);
			String msg = intent.getStringExtra("message");

			if (result) {
				// An empty reply, or one containing EMPTY, NO TCARD or BUSY, ends with a toast; a
				// reply shorter than 10 characters is also treated as no data.
				if (msg.equals("") || msg.indexOf("EMPTY") > -1 || msg.indexOf("NO TCARD") > -1)
				{
					videoProgressBarBlueTooth.setVisibility(View.GONE);
					Toast.makeText(VideoViewPager.this, getResources().getString(R.string.public_NoData), Toast.LENGTH_SHORT).show();
				}else if (msg.indexOf("BUSY") > -1)
				{
					videoProgressBarBlueTooth.setVisibility(View.GONE);
					Toast.makeText(VideoViewPager.this, getResources().getString(R.string.service_DeviceIsBusy), Toast.LENGTH_SHORT).show();
				}else
				{	
					receivedVideoListStrBlueTooth = msg;
					if (receivedVideoListStrBlueTooth.length() < 10)
					{
						videoProgressBarBlueTooth.setVisibility(View.GONE);
						Toast.makeText(VideoViewPager.this, getResources().getString(R.string.public_NoData), Toast.LENGTH_SHORT).show();
					}else{
						// The list text is parsed on a background thread, and mHandler then builds
						// the adapter.
						DoCmd(MainActivity.what_getVideoListBlueTooth);
					}
				}
			}else{
				videoProgressBarBlueTooth.setVisibility(View.GONE);
				Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
			}
		}catch (Exception ex){
			videoProgressBarBlueTooth.setVisibility(View.GONE);
			Toast.makeText(getApplication(), ex.toString(), Toast.LENGTH_SHORT).show();
		}	
	}

	private void processReceiver_deleteVideoFileBlueTooth(Context context, Intent intent){
		try 
		{			
			boolean result = intent.getBooleanExtra("result", false);
			String msg = intent.getStringExtra("message");

			if (result) {
				// Only the exact reply "LC_DELE_FILE OK" removes the row recorded at confirm time
				// and clears the device selection.
				if (msg.equals("LC_DELE_FILE OK") || msg == "LC_DELE_FILE OK"){
					videoListAdapterBlueTooth.removeItem(deletingIndex); // 删除已确认的那一行
					selectedIndex_BlueTooth = -1;
					videoListAdapterBlueTooth.notifyDataSetInvalidated();
					Toast.makeText(VideoViewPager.this, getResources().getString(R.string.service_deleteSuccessful), Toast.LENGTH_SHORT).show();	
				}else{
					Toast.makeText(VideoViewPager.this, getResources().getString(R.string.service_deleteFail) + msg , Toast.LENGTH_SHORT).show();					
				}
				videoProgressBarBlueTooth.setVisibility(View.GONE);
			}
		}catch (Exception ex){
			Toast.makeText(getApplication(), ex.toString(), Toast.LENGTH_SHORT).show();
		}	
	}

	private void processReceiver_download(Context context, Intent intent){
		try 
		{
			boolean result = intent.getBooleanExtra("result", false);
			String msg = intent.getStringExtra("message");

			// Progress replies are ignored unless a download is active; a message has the form
			// key:value.
			if (result && downloadingIndex > -1){
				String[] msgArray = msg.split("\\:");
				VideoInfoBlueTooth videoInfoBlueTooth;

				videoInfoBlueTooth = (VideoInfoBlueTooth)videoListAdapterBlueTooth.getItem(downloadingIndex);
				if (msgArray[0].equals("downloadedBytes"))
				{
					long downloadedBytes = Long.parseLong(msgArray[1]);
					// Reported bytes count from the request offset. For example, an offset of 2000
					// plus a reported 500 shows 2500 downloaded.
					videoListAdapterBlueTooth.setDownloadBytes(downloadingIndex, videoInfoBlueTooth.getDownloadOffset() + downloadedBytes);
					videoListAdapterBlueTooth.notifyDataSetInvalidated();
				}else if (msgArray[0].equals("downloadComplete"))
				{
					videoListAdapterBlueTooth.setDownloadFinished(downloadingIndex);
					videoListAdapterBlueTooth.notifyDataSetInvalidated();
					downloadingIndex = -1;
					MainActivity.BTDeviceStatus = "STATUS:0";	
					// After finishing, it resets the status to STATUS:0 so the next queued row
					// passes the status check in sendBroadcastCmd.
					downloadingItem(-1); //继续下载其他没有完成的文件
				}
			}
		}catch (Exception ex){
			Toast.makeText(getApplication(), ex.toString(), Toast.LENGTH_SHORT).show();
		}	
	}

	private void processReceiver_stopSendVideo(Context context, Intent intent){
		try 
		{
			boolean result = intent.getBooleanExtra("result", false);
			String msg = intent.getStringExtra("message");
			
			// The download button is re-enabled for every stop reply, and only a reply of STATUS:0
			// clears the active download.
			btnVideoDownload.setEnabled(true);
			if (result){ 
				if (msg == "STATUS:0" || msg.equals("STATUS:0")){
					downloadingIndex = -1;
				} else if (!msg.equals("downloadComplete") && !msg.equals("")){
					Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
				}
			}else {
				if (!msg.equals("")){
					Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
				}
			}
			// Every stop reply that does not throw resets the shared status to STATUS:0.
			MainActivity.BTDeviceStatus = "STATUS:0";	
		}catch (Exception ex){
			Toast.makeText(getApplication(), ex.toString(), Toast.LENGTH_SHORT).show();
		}	
	}

	/**
	 * Broadcasts the command with its what code and text under the vidocmd action. When
	 * checkStatus is true and the status is not STATUS:0, it shows a toast and returns false
	 * instead. True means only that the broadcast was sent.
	 */
	private boolean sendBroadcastCmd(int what, String cmd, boolean checkStatus){
		try 
		{
			if (checkStatus && !MainActivity.BTDeviceStatus.equals("STATUS:0")) {
				Toast.makeText(getApplication(), getResources().getString(R.string.service_BTBusyOrDisconnect), Toast.LENGTH_LONG).show();
			}else
			{				
				Intent intent=new Intent();
				intent.setAction("android.intent.action.vidocmd");
				intent.putExtra("what", what);
				intent.putExtra("cmd", cmd);
				sendBroadcast(intent);
				return true;
			}
		}
		catch (Exception e)
		{
			Toast.makeText(getApplication(), e.toString(), Toast.LENGTH_LONG).show();
		}
		return false;
	}

	private BroadcastReceiver bsReceiver = new BroadcastReceiver() { 
		@Override
		public void onReceive(Context context, Intent intent) {  
			String action = intent.getAction(); 
			// Each reply action maps to one handler method; all run on the UI thread, so they may
			// touch views and adapters directly.
			if(action.equals("android.intent.action.VidoServiceReplay_207")){ 
				processReceiver_getVideoListBlueTooth(context, intent);
			}else if(action.equals("android.intent.action.VidoServiceReplay_208")){ 
				processReceiver_deleteVideoFileBlueTooth(context, intent);
			} else if(action.equals("android.intent.action.VidoServiceReplay_209")){ 
				processReceiver_download(context, intent);
			}else if(action.equals("android.intent.action.VidoServiceReplay_214")){ 
				processReceiver_stopSendVideo(context, intent);
			}
		}
	};
}
