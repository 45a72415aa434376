package calvinex.calvinex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import calvinex.mympeg.Clip;
import calvinex.mympeg.FfmpegController;
import calvinex.mympeg.ShellUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Trims the video passed in "VideoPath" from beginTime to endTime into a temp file under
 * RootPath/tmp, then copies it into RootPath/video under the name typed in edtNewName.
 */
public class VideoCutActivity extends Activity {

	private ProgressBar prgbar;
	private EditText edtNewName;
	private TextView txtOldName;
	private TextView txtFileExtension;
	private Button btnCutSelect;
	private Button btnBack;
	
	private final int what_videoCut = 1;
	private final int what_videoCutProgress = 2;
	private final int what_copyFile = 3;
	private final int what_copyFileComplete = 4;
	private String VideoPath = "";
	private String VideoTitle = "";
	private String videoTmpPath = ""; //路径RootPath/tmp
	private String videoFoldPath = "";// 视频文件存放文件夹，路径RootPath/video
	private int beginTime = 0;
	private int endTime = 0;
	
	private int shellLineCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去标题栏
		setContentView(R.layout.activity_videocut);
		
		prgbar = (ProgressBar) findViewById(R.id.videoCut_prgbar);
		prgbar.setVisibility(View.GONE);
		
		edtNewName = (EditText) findViewById(R.id.videoCut_edtNewName);
		txtOldName = (TextView) findViewById(R.id.videoCut_OldName);
		txtFileExtension = (TextView) findViewById(R.id.videoCut_txtFileExtension);
		Intent intent = getIntent();
		VideoPath = intent.getStringExtra("VideoPath");
		VideoTitle = intent.getStringExtra("VideoTitle");
		beginTime = intent.getIntExtra("beginTime", 0);
		endTime = intent.getIntExtra("endTime", 0);
		
		txtOldName.setText(VideoTitle);
		videoTmpPath = MainActivity.RootPath + File.separator + "tmp";
		videoFoldPath = MainActivity.RootPath + File.separator + "video";
		// Splitting at the last dot only makes index 1 the extension, so "my.clip.mp4" gives
		// ".mp4"; a title without a dot has no extension.
		String[] VideoTitleArray = VideoTitle.split("\\.(?=[^.]*$)"); //文件名分解为文件名和格式
		edtNewName.setText(getNewFileName(VideoTitle));
		txtFileExtension.setText(VideoTitleArray.length > 1 ? "." + VideoTitleArray[1] : "");
		
		btnCutSelect = (Button)findViewById(R.id.videoCut_btnCutSelect);
		btnCutSelect.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				try {					
					if(DoCmd(what_videoCut)){
						prgbar.setVisibility(View.VISIBLE);
						prgbar.setMax(100);
						prgbar.setProgress(0);
						edtNewName.setEnabled(false);
						btnCutSelect.setEnabled(false);
					} 
				} catch (Exception e) {				
				}				
			}
		});
		
		btnBack = (Button)findViewById(R.id.videoCut_btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VideoCutActivity.this.setResult(RESULT_CANCELED);				
				finish();	
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.videocut, menu);
		return true;
	}

	/**
	 * 获取新文件名
	 * @param oldFileName 老文件名
	 * @return 新文件名
	 */
	private String getNewFileName(String oldFileName) {
		String rslt = "";
				
		try {
			// The base name is the text before the last dot and then before the first hyphen, so
			// "clip-3.mp4" gives "clip". The loop tries "clip-1" to "clip-199" in the video folder
			// and returns the first name that does not exist. It returns an empty string if all of
			// them exist or if anything throws.
			String[] oldFileNameArray = oldFileName.split("\\.(?=[^.]*$)");//文件名分解为文件名和格式
			String oldFileNameFirst = oldFileNameArray[0].split("\\-")[0];//老文件名
			
			int i;
			for (i = 1; i < 200; i++) {
				File newFile = new File(videoFoldPath + File.separator + oldFileNameFirst + "-" + i + (oldFileNameArray.length > 1 ? "." + oldFileNameArray[1] : ""));
				if(!newFile.exists()){
					rslt = oldFileNameFirst + "-" + i; //文件名不存在才返回文件名
					break;
				}
			}
		} catch (Exception e) {			
		}
		
		return rslt;
	}
	
	/**
	 * 启动处理线程
	 * @param what 消息标识
	 */
	private boolean DoCmd(int what) {
		// The result is false only when starting the thread throws. The call does not wait for the
		// work to finish.
		boolean rslt = true;
		
		try {
			new Thread(new ReceiveDataRunnable(what)).start();
		} catch (Exception e) {
			rslt = false;
			e.printStackTrace();
		}		
		
		return rslt;
	}
	
	/**
	 * The Handler is created with the activity, so handleMessage runs on the UI thread. The worker
	 * threads send it messages to update the views.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){ //handle Message
				
			switch(msg.what){			
				case what_videoCut: { //开始剪辑
					String strCmd = (String) msg.obj;
					
					edtNewName.setEnabled(false);
					btnCutSelect.setEnabled(false);
				} break;
			
				case what_videoCutProgress: { //剪辑过程中
					String rslt = (String) msg.obj;
					shellLineCount++;
					
					// Progress is guessed from ffmpeg output lines: "Input" sets 5, "Output" sets
					// 10, and each "frame=" line adds 5 while the total stays below 90. For
					// example 10, 15, ..., 85, after which it holds at 85. A "global headers" line
					// sets 90.
					if(rslt.trim().indexOf("Input") > -1){
						//Input #0, matroska,webm, from '/mnt/sdcard/Movies/20140524214803.mkv':
						prgbar.setProgress(5);
					}else if(rslt.trim().indexOf("Output") > -1){
						//Output #0, matroska,webm, to '/mnt/sdcard/Movies/LS_20140524214803.mkv':
						prgbar.setProgress(10);
					}else if(rslt.trim().indexOf("frame=") > -1){	
  							int cpProgress = prgbar.getProgress() + 5;
  							if(cpProgress < 90){
  								prgbar.setProgress(cpProgress);
  							}
					}else if(rslt.trim().indexOf("global headers") > -1){
						prgbar.setProgress(90);

						try {
							Thread.sleep(100);
						} catch (Exception e) {						
						}
						
						// Only a line containing "global headers" starts the copy step.
						DoCmd(what_copyFile);
					}
				} break;
				
				case what_copyFileComplete: { //文件复制完成
					String rslt = (String) msg.obj;
					
					// "ok" arrives only when the copy step wrote the output file.
					if(rslt.equals("ok") || rslt == "ok"){
						prgbar.setProgress(100);
						Toast.makeText(VideoCutActivity.this, getResources().getString(R.string.videocut_trimSuccessful), Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(VideoCutActivity.this, getResources().getString(R.string.videocut_trimFail), Toast.LENGTH_LONG).show();
					}
				} break;
				
				default:
					break;	
			}	
		}
	};
	
	/**
	 *  对文件进行剪辑
	 */
	public class ReceiveDataRunnable implements Runnable{
		private int what;
		
		public ReceiveDataRunnable(int _what) {
			what = _what;
		}
		
		@Override
		public void run() {
			try {
				if(what == what_videoCut){
					shellLineCount = 0;
					ShellUtils.ShellCallback sc = new ShellUtils.ShellCallback()
					{
						@Override
						public void shellOut(String shellLine)
						{
							Message msg = Message.obtain();
							msg.what = what_videoCutProgress;
							msg.obj = "" + shellLine;
							mHandler.sendMessage(msg);
						}
						
						@Override
						public void processComplete(int exitValue)
						{						
							// A failing exit value is posted as a failed copy step, so the
							// user is told that trimming failed.
							if (exitValue != 0)
							{
								Message msg = Message.obtain();
								msg.what = what_copyFileComplete;
								msg.obj = "exitValue=" + exitValue;
								mHandler.sendMessage(msg);
							}							
						}
					};
					
					File fileTmp = new File("tmp");
					FfmpegController fc = new FfmpegController(VideoCutActivity.this, fileTmp);
					Clip clip = new Clip();
					File fv = new File(VideoPath);
					clip.path = fv.getCanonicalPath();
					fc.getInfo(clip);
					
					String outPathTmp = MainActivity.RootPath + File.separator + "tmp" + File.separator + "videoTmp" + txtFileExtension.getText();
					String outPath = MainActivity.RootPath + File.separator + "video";
					
					String rslt = beginTime + "-" + endTime + " " + clip.path + "@@@" + outPathTmp;					
					
					File videoTmpFile = new File(outPathTmp);
					try {
						// An old temp file is removed before trimming, so a leftover from an
						// earlier run is not copied as this run's output.
						if(videoTmpFile.exists()) videoTmpFile.delete();
					} catch (Exception e) {						
					}
					
					fc.trimVideo(clip.path, outPathTmp, beginTime, endTime, sc);
					
					Message msg = Message.obtain();
					msg.what = what;
					msg.obj = rslt;
					mHandler.sendMessage(msg);
				}
				else if(what == what_copyFile){					
					String rslt = "fail";
					try {
						String outPathTmp = MainActivity.RootPath + File.separator + "tmp" + File.separator + "videoTmp" + txtFileExtension.getText();
						String outPath = MainActivity.RootPath + File.separator + "video" + File.separator + edtNewName.getText().toString().trim() + txtFileExtension.getText();
						
						File videoFileOut = new File(outPath);
						try {
							// A file that already has the chosen name is deleted, so the copy
							// replaces it.
							if(videoFileOut.exists()) videoFileOut.delete();
						} catch (Exception e) {						
						}
						
												
						// The temp file is removed, and the step reported done, only when copyFile
						// returns true.
						if (copyFile(outPathTmp, outPath)) { //copy file						
							File videoTmpFile = new File(outPathTmp);
							try {
								if(videoTmpFile.exists()) videoTmpFile.delete();
							} catch (Exception e) {						
							}							
							rslt = "ok";
						}
					} catch (Exception e) {			

					}
			        
					Message msg = Message.obtain();
					msg.what = what_copyFileComplete;
					msg.obj = rslt;
					mHandler.sendMessage(msg);
				}								
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * 复制单个文件
	 * @param oldPath String 原文件路径
	 * @param newPath String 复制后路径
	 * @return boolean
	 */
	public boolean copyFile(String oldPath, String newPath) { 
		// Copies in 1024-byte chunks. It returns false when the source does not exist or an
		// exception is thrown; both streams are closed either way.
		boolean rslt = false;
		
		try { 		
			File oldfile = new File(oldPath); 
			
			if (oldfile.exists()) {
				try (InputStream inStream = new FileInputStream(oldPath); 
						FileOutputStream fs = new FileOutputStream(newPath)) { 
					byte[] buffer = new byte[1024]; 
					int byteread = 0; 

					while ( (byteread = inStream.read(buffer)) != -1) { 
						fs.write(buffer, 0, byteread); 
					} 
				}
				rslt = true;
			} 
			
		} catch (Exception e) { 
		} 
		
		return rslt; 
	} 
}
