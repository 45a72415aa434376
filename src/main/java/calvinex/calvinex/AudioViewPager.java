/*
 * Shows audio recordings in two swipeable pages: one lists files reported by a Bluetooth device,
 * the other lists .amr files on local storage. Each page has its own refresh, play, share, rename,
 * delete and queued download actions. Local work runs on a fresh thread started by DoCmd, and its
 * ReceiveDataRunnable posts a Message to mHandler so the lists change on the UI thread. Device
 * work goes out as broadcasts from sendBroadcastCmd and returns as broadcasts caught by
 * bsReceiver, which passes them to the processReceiver methods. The selected rows,
 * downloadingIndex, deletingIndex and the received list string are fields shared across these
 * paths, and MainActivity.BTDeviceStatus must read STATUS:0 before sendBroadcastCmd sends
 * anything.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * The list views are looked up only when the pager instantiates their pages, so listViewBlueTooth
 * and listViewLocal stay null until then.
 */
public class AudioViewPager extends Activity {
	
	private LinearLayout audioTitlebarBlueTooth;
	private LinearLayout audioTitlebarLocal;
	private ProgressBar audioProgressBarBlueTooth;
	private ProgressBar audioProgressBarLocal;
	private Button btnAudioRefreshBlueTooth;	
	private Button btnAudioDownload;
	private Button btnAudioDeleteBlueTooth;
	private Button btnAudioRefreshLocal;
	private Button btnAudioPlay;
	private Button btnAudioShare;
	private Button btnAudioDeleteLocal;
	private Button btnRename;
	
	private ListView listViewBlueTooth;
	private ListView listViewLocal;
	
	/**
	 * Written by worker threads in ReceiveDataRunnable and read on the UI thread by the buttons;
	 * the handler wraps this same list in a new adapter after each refresh, so selectedIndex_Local
	 * indexes both.
	 */
	private List<AudioInfo> audioInfoList;
	private AudioListAdapter audioListAdapter;
	/**
	 * Replaced by each parse of a device reply; the handler then builds a new adapter over it, so
	 * row positions match selectedIndex_BlueTooth, downloadingIndex and deletingIndex only until
	 * the next refresh.
	 */
	private List<AudioInfoBlueTooth> audioInfoListBlueTooth;
	private AudioListAdapterBlueTooth audioListAdapterBlueTooth;
	
	/**
	 * bmpW is the tab indicator bitmap's width, offset its left margin inside one tab, and
	 * currIndex the last selected page, used as the start point of the next slide animation.
	 */
	private int bmpW;
	private int offset = 0;
	private int currIndex = 0;
	private ImageView imageView;
	private ViewPager viewPager;
	private List<View> views;
	private View view1;
	private View view2;
	
	private TextView txtTest;
	
	/**
	 * -1 means no row is selected; each refresh resets the matching index because the rows are
	 * about to be replaced.
	 */
	private int selectedIndex_BlueTooth = -1;
	private int selectedIndex_Local = -1;
	/**
	 * Row whose transfer is running, or -1 when none is; downloadingItem starts a new transfer
	 * only while this is -1.
	 */
	private int downloadingIndex = -1;
	/**
	 * Row whose delete command was sent; the delete reply removes this row rather than the current
	 * selection.
	 */
	private int deletingIndex = -1;
	
	/**
	 * Set on the UI thread by processReceiver_getAudioListBlueTooth and read by the worker thread
	 * that parses it, so it must be stored before DoCmd starts that thread.
	 */
	private String receivedAudioListStrBlueTooth = "";
	
	/**
	 * Message codes handled by mHandler; they must differ from
	 * MainActivity.what_getAudioListBlueTooth and 90, which share the same switch, since duplicate
	 * case labels do not compile.
	 */
	private final int what_getAudioList = 1;
	private final int what_getAudioListBlueTooth = 2;
	private final int what_downloadingAudioFile = 3;
	private final int what_deleteAudio = 4;
	private final int what_deleteAudioBlueTooth = 5;
	private final int what_rename = 7;
	private final int what_enabled_btnAudioRefreshBlueTooth = 1002;
	private final int requestCode_NewFileName = 1001;
	
	/**
	 * Filled in onCreate before any listener can build a file path from it.
	 */
	private String SDPATH = "";
	/**
	 * Set by onActivityResult on the UI thread and read by the rename branch of
	 * ReceiveDataRunnable on a worker thread.
	 */
	private String newFileName = "";
	/**
	 * Created while the activity is constructed on the main thread, so the handler is bound to the
	 * main looper and every case below may touch views.
	 */
	private Handler mHandler = new Handler(){
		   @Override
		   public void handleMessage(Message msg){
               switch (msg.what) {
               case what_getAudioList:
            	   // A new adapter is built on each refresh, which drops the previous row
            	   // highlight; the click that started the refresh already cleared
            	   // selectedIndex_Local.
            	   String rsltStr = (String)msg.obj;     
            	   if(audioInfoList != null){        		   
        		   audioListAdapter=new AudioListAdapter(AudioViewPager.this,audioInfoList);
        		   listViewLocal.setAdapter(audioListAdapter);        		   
        	   }else{
        		   Toast.makeText(AudioViewPager.this, getResources().getString(R.string.public_NoData) , Toast.LENGTH_LONG).show();  
        	   }
        	   audioProgressBarLocal.setVisibility(View.GONE);
        	   break;
               // The worker has already posted setTitle through runOnUiThread before sending this
               // message, and both go to the main looper in order, so the invalidate below shows
               // the new name. "same" only hides the progress bar.
               case what_rename:
            	   try{
            		   String rslt = (String)msg.obj;
            		   if(rslt.equals("same")||rslt == "same"){
            			   
            		   }else{
            			   if(rslt.equals("ok")||rslt == "ok"){  
                			   audioListAdapter.notifyDataSetInvalidated();
                			   Toast.makeText(AudioViewPager.this, getResources().getString(R.string.service_renameSuccessful), Toast.LENGTH_SHORT).show(); 
                		   }else{
                			   txtTest.setText(rslt);
                			   Toast.makeText(AudioViewPager.this, getResources().getString(R.string.service_renameFail)+rslt, Toast.LENGTH_LONG).show();  
                		   }         			   
            		   }
            		   audioProgressBarLocal.setVisibility(View.GONE);
            	   }catch(Exception ex){            		   
            	   }
            	   break;            	   
               // As with rename, removeItem is queued on the UI thread before this message, so the
               // invalidate redraws the shortened list; any other text, including "", is shown as
               // the failure detail.
               case what_deleteAudio:
            	   try{
            		   String rslt = (String)msg.obj;
            		   if(rslt.equals("ok")||rslt == "ok"){  
            			   audioListAdapter.notifyDataSetInvalidated();
            			   Toast.makeText(AudioViewPager.this, getResources().getString(R.string.service_deleteSuccessful), Toast.LENGTH_SHORT).show(); 
            		   }else{
            			   txtTest.setText(rslt);
            			   Toast.makeText(AudioViewPager.this, getResources().getString(R.string.service_deleteFail)+rslt, Toast.LENGTH_LONG).show();  
            		   }
            		   audioProgressBarLocal.setVisibility(View.GONE);
            	   }catch(Exception ex){            		   
            	   }
            	   break;
            	   
            	   
               case 90:
            	   String recStr = (String)msg.obj; 
            	   if(audioInfoListBlueTooth != null){        		   
            		   audioListAdapterBlueTooth=new AudioListAdapterBlueTooth(AudioViewPager.this,audioInfoListBlueTooth);
            		   listViewBlueTooth.setAdapter(audioListAdapterBlueTooth);        		   
            	   }else{
            		   Toast.makeText(AudioViewPager.this, getResources().getString(R.string.public_NoData) , Toast.LENGTH_LONG).show();  
            	   }
            	   audioProgressBarBlueTooth.setVisibility(View.GONE);
            	   break;   
               // "ok" means the worker parsed the device list into audioInfoListBlueTooth; a new
               // adapter replaces the old one, and any other text is an error or no-data message
               // shown as is.
               case MainActivity.what_getAudioListBlueTooth:
            	   try{
            		   String rslt = (String)msg.obj;
            		   if(rslt.equals("ok")){         			   
            			   audioListAdapterBlueTooth=new AudioListAdapterBlueTooth(AudioViewPager.this,audioInfoListBlueTooth);
            			   listViewBlueTooth.setAdapter(audioListAdapterBlueTooth);
            		   }else{
            			   Toast.makeText(AudioViewPager.this, rslt, Toast.LENGTH_SHORT).show();
            		   }
            		   audioProgressBarBlueTooth.setVisibility(View.GONE);
            	   }catch(Exception ex){
            		   audioProgressBarBlueTooth.setVisibility(View.GONE);
            		   Toast.makeText(AudioViewPager.this, ex.toString(), Toast.LENGTH_SHORT).show();
            	   }		   
    	           break;
               // Posted by the refresh timers after their delay to turn the Bluetooth refresh
               // button back on.
               case what_enabled_btnAudioRefreshBlueTooth:
            	   btnAudioRefreshBlueTooth.setEnabled(true);
            	   break;
              // Any unknown code shows the no-data toast and hides both progress bars.
              default:
          	       Toast.makeText(AudioViewPager.this, getResources().getString(R.string.public_NoData) , Toast.LENGTH_LONG).show();  
        	       audioProgressBarLocal.setVisibility(View.GONE);
        	       audioProgressBarBlueTooth.setVisibility(View.GONE);
            	   break;
               }
                
		   }
		};
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_view_pager);
		
		// Every local path is built from this prefix plus CALVINEX/audio.
		SDPATH = Environment.getExternalStorageDirectory() + "/";
		txtTest = (TextView) findViewById(R.id.audio_txtTest);
		
		audioTitlebarBlueTooth = (LinearLayout) findViewById(R.id.audio_titlebar_bluetooth);
		audioTitlebarLocal = (LinearLayout) findViewById(R.id.audio_titlebar_local);
		audioProgressBarBlueTooth = (ProgressBar) findViewById(R.id.audio_titlebar_progressBlueTooth);
		audioProgressBarLocal = (ProgressBar) findViewById(R.id.audio_titlebar_progressLocal);
		audioProgressBarBlueTooth.setVisibility(View.GONE);
		audioProgressBarLocal.setVisibility(View.GONE);
		btnAudioRefreshBlueTooth = (Button) findViewById(R.id.audio_titlebar_btnRefreshBlueTooth);
		btnAudioDownload = (Button) findViewById(R.id.audio_titlebar_btnDownload);
		btnAudioDeleteBlueTooth = (Button) findViewById(R.id.audio_titlebar_btnDeleteBlueTooth);
		btnAudioRefreshLocal = (Button) findViewById(R.id.audio_titlebar_btnRefreshLocal);
		btnAudioPlay = (Button) findViewById(R.id.audio_titlebar_btnPlay);
		btnAudioShare = (Button) findViewById(R.id.audio_titlebar_btnShare);
		btnAudioDeleteLocal = (Button) findViewById(R.id.audio_titlebar_btnDeleteLocal);
		
		// InitImageView must run first: MyOnPageChangeListener, created in InitViewPager, reads
		// offset and bmpW once when it is constructed.
		InitImageView();
		InitViewPager();
        // Page 0, the Bluetooth list, is shown first, so only its title bar starts visible.
        audioTitlebarLocal.setVisibility(View.GONE);
		
        btnAudioRefreshLocal.setOnClickListener(new View.OnClickListener(){
			public void onClick (View paramView){				
            	// DoCmd returns true once the worker thread starts, not when the list is ready;
            	// the handler hides the progress bar when the list message arrives.
            	if(DoCmd(what_getAudioList)){
					audioProgressBarLocal.setVisibility(View.VISIBLE);
					selectedIndex_Local = -1;
            	}				
			}
		});  
        
        btnAudioDeleteLocal.setOnClickListener(new View.OnClickListener(){
			public void onClick (View paramView){				
            	// Both a selection and an adapter are needed; the dialog names the file at
            	// selectedIndex_Local in audioInfoList.
            	if((selectedIndex_Local>-1) && (audioListAdapter!=null)){
            		AlertDialog.Builder builder = new AlertDialog.Builder(AudioViewPager.this);
         		    builder.setMessage(getResources().getString(R.string.service_confirmDeleteFile) + audioInfoList.get(selectedIndex_Local).getTitle() + "？");
         		    builder.setTitle(getResources().getString(R.string.public_dialog_information));
         		    builder.setPositiveButton(getResources().getString(R.string.service_delete), new android.content.DialogInterface.OnClickListener() {
         		        @Override
         		        public void onClick(DialogInterface dialog, int which) {
         		        	// The delete runs on a worker thread that reads selectedIndex_Local
         		        	// when it runs, not when the dialog was shown.
         		        	DoCmd(what_deleteAudio);
         		        	audioProgressBarLocal.setVisibility(View.VISIBLE);
         		        }
         		    });
         		    builder.setNegativeButton(getResources().getString(R.string.public_dialog_cancel), new android.content.DialogInterface.OnClickListener() {
         		        @Override
         		        public void onClick(DialogInterface dialog, int which) {
         		            dialog.dismiss();
         		        }
         		    });
         		    builder.create().show(); 
            	}				
			}
		});  
        
        btnAudioRefreshBlueTooth.setOnClickListener(new View.OnClickListener(){
			public void onClick (View paramView){
				// True only when the device status is STATUS:0 and the broadcast went out; the
				// reply arrives later through bsReceiver, which hides the progress bar or hands
				// the list to a worker.
				if(sendBroadcastCmd(MainActivity.what_getAudioListBlueTooth, "", true)){
					audioProgressBarBlueTooth.setVisibility(View.VISIBLE);
					selectedIndex_BlueTooth = -1;
					btnAudioRefreshBlueTooth.setEnabled(false);
					// The Timer fires on its own thread, so re-enabling the button is posted to
					// mHandler, which runs on the thread that created it, the UI thread. The
					// button stays disabled for 3 seconds after each refresh, and the timer is
					// then cancelled, which ends its thread.
					final java.util.Timer timer = new java.util.Timer();
					TimerTask task = new TimerTask(){
						public void run(){
							Message message = new Message();        
				            message.what = what_enabled_btnAudioRefreshBlueTooth;        
				            message.obj = "";        
				            mHandler.sendMessage(message);
				            timer.cancel();
						}
					};
				    timer.schedule(task, 3000L);
				}				
			}
			
		});
        
        btnAudioDeleteBlueTooth.setOnClickListener(new View.OnClickListener(){
			public void onClick (View paramView){				
        		try{
        			if((selectedIndex_BlueTooth>-1) && (audioListAdapterBlueTooth!=null)){
        				// Delete requires an idle device, STATUS:0, here and again inside
        				// sendBroadcastCmd when the user confirms.
        				if(!MainActivity.BTDeviceStatus.equals("STATUS:0")) {
        					Toast.makeText(AudioViewPager.this, getResources().getString(R.string.service_BTBusyOrDisconnect), Toast.LENGTH_LONG).show();
        					return;
        				}
        				final  AudioInfoBlueTooth audioInfoBlueTooth=(AudioInfoBlueTooth)audioListAdapterBlueTooth.getItem(selectedIndex_BlueTooth);        				      				
        				
            			AlertDialog.Builder builder = new AlertDialog.Builder(AudioViewPager.this);
         		        builder.setMessage(getResources().getString(R.string.service_confirmDeleteFile)+audioInfoBlueTooth.getTitle()+"？");
         		        builder.setTitle(getResources().getString(R.string.public_dialog_information));
         		        builder.setPositiveButton (getResources().getString(R.string.service_delete), new android.content.DialogInterface.OnClickListener() {
         		            @Override
         		            public void onClick(DialogInterface dialog, int which) {
         		            	// The row is fetched again at confirm time, and deletingIndex
         		            	// records it so processReceiver_deleteAudioFileBlueTooth removes
         		            	// the row the device confirmed; for a title REC01.amr the command
         		            	// is LC_DELE_AUDIO:REC01.amr.
         		            	AudioInfoBlueTooth audioInfoBlueTooth =(AudioInfoBlueTooth)audioListAdapterBlueTooth.getItem(selectedIndex_BlueTooth);
            					  String cmd = "LC_DELE_AUDIO:"+audioInfoBlueTooth.getTitle();
            					  Boolean rslt = sendBroadcastCmd(MainActivity.what_deleteAudioFileBlueTooth, cmd, true);
            					  if(rslt){
            						  deletingIndex = selectedIndex_BlueTooth;
            						  txtTest.setText(cmd);
            						  audioProgressBarBlueTooth.setVisibility(View.VISIBLE);
            					  }             		        	        					  
         		            }
         		        });
         		        builder.setNegativeButton(getResources().getString(R.string.public_dialog_cancel), new android.content.DialogInterface.OnClickListener() {
         		            @Override
         		            public void onClick(DialogInterface dialog, int which) {
         		                dialog.dismiss();
         		            }
         		        });
         		        builder.create().show(); 
            			
        			}
        		}catch(Exception ex){}        		
			}
		});
        
        btnAudioDownload.setOnClickListener(new View.OnClickListener(){
			public void onClick (View paramView){				
				try{
        			if((selectedIndex_BlueTooth>-1) && (audioListAdapterBlueTooth!=null)){
        				// STATUS:4 also passes this check, but sendBroadcastCmd in downloadingItem
        				// still requires STATUS:0, so with STATUS:4 the row is only marked and its
        				// transfer starts on a later call that finds the device idle.
        				if((!MainActivity.BTDeviceStatus.equals("STATUS:0") && (!MainActivity.BTDeviceStatus.equals("STATUS:4")))) {
        					Toast.makeText(AudioViewPager.this, getResources().getString(R.string.service_BTBusyOrDisconnect), Toast.LENGTH_LONG).show();
        					return;
        				}
        				
        				AudioInfoBlueTooth audioInfoBlueTooth=(AudioInfoBlueTooth)audioListAdapterBlueTooth.getItem(selectedIndex_BlueTooth);        				
        				long downloadedBytes = audioInfoBlueTooth.getDownloadedBytes();
        				long fileSize = audioInfoBlueTooth.getFileSize();
        				// Rows whose local bytes already reach the reported size are ignored, so a
        				// second click on a finished file does nothing.
        				if(downloadedBytes >= fileSize) {
        					return;
        				}
            			
            			// Toggles the mark: an unmarked row with fileSize 5000 and 1200 bytes
            			// local gets (1200, 3800); a marked row that is not the running transfer
            			// is unmarked with (0, 0); the running row is left alone.
            			long downloadRequired = audioInfoBlueTooth.getDownloadRequired();
            			if(downloadRequired <= 0){
            				audioListAdapterBlueTooth.setDownloadRequired(selectedIndex_BlueTooth, downloadedBytes, fileSize-downloadedBytes);
                			
            			}else if(downloadRequired > 0 && downloadingIndex != selectedIndex_BlueTooth){
            				audioListAdapterBlueTooth.setDownloadRequired(selectedIndex_BlueTooth, 0, 0);
            				audioListAdapterBlueTooth.notifyDataSetInvalidated();
            			}
            			
            			// At most one transfer runs; while one is active, a new mark waits until
            			// downloadComplete calls downloadingItem again.
            			if(downloadingIndex == -1) {   				
            				downloadingItem();  
            			}
        			}
        		}catch(Exception ex){}
            		
			}
		});      
        
        btnAudioPlay.setOnClickListener(new View.OnClickListener(){
			public void onClick (View paramView){				
				try{
        			if((selectedIndex_Local>-1) && (audioListAdapter!=null)){
                		// Any exception from building the URI or starting the player, including no
                		// activity for audio/mp4, is swallowed, so the click just does nothing.
                		Uri uri = Uri.fromFile(new File(SDPATH + File.separator + "CALVINEX" + File.separator + "audio" + File.separator + audioInfoList.get(selectedIndex_Local).getTitle()));
                		Intent intent = new Intent("android.intent.action.VIEW");
                		intent.setDataAndType (uri, "audio/mp4");
                		startActivity(intent);   
            		}
        		}catch(Exception ex){}
			}			
		});       
        
        btnAudioShare.setOnClickListener(new View.OnClickListener(){
			public void onClick (View paramView){
				if((selectedIndex_Local>-1) && (audioListAdapter!=null))
					shareAudio(audioInfoList.get(selectedIndex_Local).getTitle());
			}
		});

        btnRename=(Button) findViewById(R.id.audio_titlebar_btnRename);
        // RenameActivity receives the current title as oldName; the new name comes back through
        // onActivityResult with requestCode_NewFileName.
        btnRename.setOnClickListener(new View.OnClickListener(){
			public void onClick (View paramView){		
				if((selectedIndex_Local>-1) && (audioListAdapter!=null)){
            		newFileName = "";
            		Intent intent = new Intent(AudioViewPager.this, RenameActivity.class);
        			Bundle bundle = new Bundle();
        			bundle.putString("oldName", audioInfoList.get(selectedIndex_Local).getTitle());
        			intent.putExtras(bundle);
        			startActivityForResult(intent, requestCode_NewFileName); 
        		}				
			}
			
		});
							
        // One action per device reply: 210 the file list, 211 a delete result, 212 download
        // progress.
        IntentFilter filter = new IntentFilter();		
		filter.addAction("android.intent.action.VidoServiceReplay_210");
		filter.addAction("android.intent.action.VidoServiceReplay_211");		
		filter.addAction("android.intent.action.VidoServiceReplay_212");		
		registerReceiver(bsReceiver, filter);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registered in onCreate, so a closed or recreated page stops receiving replies.
		unregisterReceiver(bsReceiver);
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		switch(requestCode){
		case requestCode_NewFileName:
		    if (resultCode == RESULT_OK){
		    	Bundle bundle = data.getExtras();
		    	newFileName = bundle.getString("newName");
		    	if((selectedIndex_Local>-1) && (audioListAdapter!=null)){
		    		DoCmd(what_rename);
		        	audioProgressBarLocal.setVisibility(View.VISIBLE);
        		}
		    }
		    break;
		default:
			break;
		}
		super.onActivityResult (requestCode, resultCode, data);
	}	
	
	//定義長按每個ListVeiw的單个item後出現的下拉菜單(注册Context menu时有效)
    protected static final int CONTEXTMENU_Refresh = 0;    
    protected static final int CONTEXTMENU_Play = 1;
    protected static final int CONTEXTMENU_Rename = 2;
    protected static final int CONTEXTMENU_Share = 3;
    protected static final int CONTEXTMENU_Edit= 4;
    protected static final int CONTEXTMENU_Delete = 5;	
    /**
     * Ids from 10 up belong to the Bluetooth list's menu; onContextItemSelected splits on 10, so
     * local ids must stay below it.
     */
    protected static final int CONTEXTMENU_E2_Refresh = 10;
    protected static final int CONTEXTMENU_E2_Download = 11;
    protected static final int CONTEXTMENU_E2_Delete = 12;
    
	/**
	 * Builds an ACTION_SEND intent for the file under CALVINEX/audio and shows a chooser; when no
	 * activity can take it, the ActivityNotFoundException becomes a toast.
	 */
	private void shareAudio(String fname) {
     		Intent localIntent = new Intent("android.intent.action.SEND");  
     		localIntent.setType("audio/mp3");
     		localIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  
     		localIntent.putExtra(Intent.EXTRA_STREAM,SDPATH + File.separator + "CALVINEX" + File.separator + "audio" + File.separator + fname);  
     		localIntent.putExtra(Intent.EXTRA_SUBJECT, "share");  
     		localIntent.putExtra(Intent.EXTRA_TEXT, " \n\n www.vendor.example");  
     		try {  
     			startActivity(Intent.createChooser(localIntent,"share"));  
     		} catch (ActivityNotFoundException e) {  
     			Toast.makeText(this, getResources().getString(R.string.service_notSupportShare),Toast.LENGTH_SHORT).show();  
     		}     		
	}

	/**
	 * The long-pressed row becomes the selection for its list, so delete, rename and download act
	 * on that row even though the adapter's highlight is not moved.
	 */
	public boolean onContextItemSelected(MenuItem aItem) {	
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		String fname="";
		String audioPath = "";
		int index=info.position;
		int menuItemId=aItem.getItemId(); 
			
		// Local rows also get their title and full path here, shared by the delete, share, rename
		// and play cases.
		if(menuItemId<10) {  //Local audiolist	
			selectedIndex_Local = index;			
			final AudioInfo audioInfo = (AudioInfo) listViewLocal.getAdapter().getItem(index);
			fname = audioInfo.getTitle();
			audioPath = SDPATH + File.separator + "CALVINEX" + File.separator + "audio" + File.separator + fname;			
		}else {     //BlueTooth audiolist
			selectedIndex_BlueTooth = index;		
		}
	
		switch(aItem.getItemId())
		{  
		//Local audiolist
		case CONTEXTMENU_Refresh:
			// Same as the local refresh button: the selection is cleared because the worker will
			// replace the rows.
			if(DoCmd(what_getAudioList)){
				audioProgressBarLocal.setVisibility(View.VISIBLE);
				selectedIndex_Local = -1;
        	}			
			return true;		
		case CONTEXTMENU_Delete:			
       		AlertDialog.Builder builder = new AlertDialog.Builder(this);
     		builder.setMessage(getResources().getString(R.string.service_confirmDeleteFile)+fname+"？");
     		builder.setTitle(getResources().getString(R.string.public_dialog_information));
     		builder.setPositiveButton(getResources().getString(R.string.service_delete), new android.content.DialogInterface.OnClickListener() {
     		    @Override
     		    public void onClick(DialogInterface dialog, int which) {
     		    	// Like the button, the worker deletes the file at selectedIndex_Local, which
     		    	// was just set to the long-pressed row.
     		    	DoCmd(what_deleteAudio);
     		    	audioProgressBarLocal.setVisibility(View.VISIBLE);
     		    }
     		});
     		builder.setNegativeButton(getResources().getString(R.string.public_dialog_cancel), new android.content.DialogInterface.OnClickListener() {
     		    @Override
     		    public void onClick(DialogInterface dialog, int which) {
     		        dialog.dismiss();
     		    }
     		});
     		builder.create().show();      		
			return true;			
     	case CONTEXTMENU_Share:
     		shareAudio(fname);
     		return true;  		
     	case CONTEXTMENU_Rename:
     		// newFileName is cleared before RenameActivity opens so an earlier name is not reused.
     		newFileName = "";
     		Intent intent = new Intent(this, RenameActivity.class);
 			Bundle bundle = new Bundle();
 			bundle.putString("oldName", fname);
 			intent.putExtras(bundle);
 			startActivityForResult(intent, requestCode_NewFileName); 			
     		return true;
		case CONTEXTMENU_Play:
		    try{
			   if((selectedIndex_Local>-1) && (audioListAdapter!=null)){
				   Uri uri = Uri.fromFile(new File(audioPath));
				   Intent intent2 = new Intent("android.intent.action.VIEW");
	        	   intent2.setDataAndType (uri, "audio/mp4");
	        	   startActivity(intent2);   
        	   }
		     }catch(Exception ex){}
			return true;			
		//BlueTooth audiolist
		case CONTEXTMENU_E2_Refresh:
			// Unlike the button, this path does not disable the refresh button, yet it still posts
			// the re-enable message after 5 seconds.
			if(sendBroadcastCmd(MainActivity.what_getAudioListBlueTooth, "", true)){
				audioProgressBarBlueTooth.setVisibility(View.VISIBLE);
				selectedIndex_BlueTooth = -1;
				final java.util.Timer timer = new java.util.Timer();
				TimerTask task = new TimerTask(){
					public void run(){
						Message message = new Message();        
			            message.what = what_enabled_btnAudioRefreshBlueTooth;        
			            message.obj = "";        
			            mHandler.sendMessage(message);
			            timer.cancel();
					}
				};
			    timer.schedule(task, 5000L);
			}
			return true;					
		case CONTEXTMENU_E2_Download:
    		try{
    			// Same toggle and queue rules as the download button, with the long-pressed row as
    			// the target.
    			if((selectedIndex_BlueTooth>-1) && (audioListAdapterBlueTooth!=null)){
    				if((!MainActivity.BTDeviceStatus.equals("STATUS:0") && (!MainActivity.BTDeviceStatus.equals("STATUS:4")))){
    					Toast.makeText(AudioViewPager.this, getResources().getString(R.string.service_BTBusyOrDisconnect), Toast.LENGTH_LONG).show();
    					return true;
    				}
    				
    				AudioInfoBlueTooth audioInfoBlueTooth=(AudioInfoBlueTooth)audioListAdapterBlueTooth.getItem(selectedIndex_BlueTooth);        				
    				long downloadedBytes = audioInfoBlueTooth.getDownloadedBytes();
    				long fileSize = audioInfoBlueTooth.getFileSize();
    				if(downloadedBytes >= fileSize) {
    					return true;
    				}

        			long downloadRequired = audioInfoBlueTooth.getDownloadRequired();
        			if(downloadRequired <= 0){
        				audioListAdapterBlueTooth.setDownloadRequired(selectedIndex_BlueTooth, downloadedBytes, fileSize-downloadedBytes);
            			
        			}else if(downloadRequired > 0 && downloadingIndex != selectedIndex_BlueTooth){
        				audioListAdapterBlueTooth.setDownloadRequired(selectedIndex_BlueTooth, 0, 0);
        				audioListAdapterBlueTooth.notifyDataSetInvalidated();
        			}
        			
        			if(downloadingIndex == -1) {   				
        				downloadingItem();  
        			}
    			}
    		}catch(Exception ex){}    		
    		return true;			
		case CONTEXTMENU_E2_Delete:
			try{
				// Same as the Bluetooth delete button: requires STATUS:0 and records deletingIndex
				// when the command is sent.
				if((selectedIndex_BlueTooth>-1) && (audioListAdapterBlueTooth!=null)){
					if(!MainActivity.BTDeviceStatus.equals("STATUS:0")) {
    					Toast.makeText(AudioViewPager.this, getResources().getString(R.string.service_BTBusyOrDisconnect), Toast.LENGTH_LONG).show();
    					return true;
    				}
    				
    				final  AudioInfoBlueTooth audioInfoBlueTooth=(AudioInfoBlueTooth)audioListAdapterBlueTooth.getItem(selectedIndex_BlueTooth);        				      				
    				
        			AlertDialog.Builder builder2 = new AlertDialog.Builder(AudioViewPager.this);
     		        builder2.setMessage(getResources().getString(R.string.service_confirmDeleteFile)+audioInfoBlueTooth.getTitle()+"？");
     		        builder2.setTitle(getResources().getString(R.string.public_dialog_information));
     		        builder2.setPositiveButton (getResources().getString(R.string.service_delete), new android.content.DialogInterface.OnClickListener() {
     		            @Override
     		            public void onClick(DialogInterface dialog, int which) {
     		            	AudioInfoBlueTooth audioInfoBlueTooth =(AudioInfoBlueTooth)audioListAdapterBlueTooth.getItem(selectedIndex_BlueTooth);
        					  String cmd = "LC_DELE_AUDIO:"+audioInfoBlueTooth.getTitle();
        					  Boolean rslt = sendBroadcastCmd(MainActivity.what_deleteAudioFileBlueTooth, cmd, true);
        					  if(rslt){
        						  deletingIndex = selectedIndex_BlueTooth;
        						  audioProgressBarBlueTooth.setVisibility(View.VISIBLE);
        					  }             		        	        					  
     		            }
     		        });
     		        builder2.setNegativeButton(getResources().getString(R.string.public_dialog_cancel), new android.content.DialogInterface.OnClickListener() {
     		            @Override
     		            public void onClick(DialogInterface dialog, int which) {
     		                dialog.dismiss();
     		            }
     		        });
     		        builder2.create().show(); 	
				}
			}catch(Exception ex){}	
			return true;					
		}
		// Ids not handled here return false, so the menu event passes on.
		return false;
	}

	/**
	 * The order of views sets the positions: 0 is the Bluetooth page and 1 the local page, which
	 * instantiateItem and onPageSelected rely on.
	 */
	private void InitViewPager()
	{
		viewPager = (ViewPager) findViewById(R.id.audio_ViewPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		
		view1 = inflater.inflate(R.layout.audio_view_pager_bluetooth, null);
		view2 = inflater.inflate(R.layout.audio_view_pager_local, null);
		
		views.add(view1);
		views.add(view2);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * Centers the indicator in the first half of the screen: with a 720 px wide screen and a 100
	 * px bitmap, offset is (360 - 100) / 2 = 130.
	 */
	private void InitImageView()
	{
		imageView = (ImageView) findViewById(R.id.audio_ViewPager_Line);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.view_pager_line).getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = (screenW / 2 - bmpW ) / 2; 
		
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
	}
	
	/**
	 * Pages are the two views inflated up front; destroyItem detaches one from the pager and
	 * instantiateItem attaches the same view again.
	 */
	public class MyViewPagerAdapter extends PagerAdapter
	{
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews)
		{
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The page view must be added first: Activity.findViewById searches the window's
			// hierarchy, which holds the page only once it is attached to the pager.
			container.addView(mListViews.get(position));
			
			// Listeners are set again each time a page is instantiated, on the list view found in
			// that page.
			if(position == 0)
			{
				listViewBlueTooth = (ListView) findViewById(R.id.audio_listView_BlueTooth);	
				listViewBlueTooth.setOnItemClickListener(new AdapterView.OnItemClickListener(){	
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		            	if(audioListAdapterBlueTooth!=null){
		            		audioListAdapterBlueTooth.setSelectItem(position);
		            		selectedIndex_BlueTooth = position;
		            		audioListAdapterBlueTooth.notifyDataSetInvalidated();
		            	}
		            }
				});
								
				listViewBlueTooth.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					  @Override
					  public void onCreateContextMenu(ContextMenu conMenu, View view, ContextMenu.ContextMenuInfo info) {
					    // 定義ContextMenu内容
					    conMenu.setHeaderTitle(getResources().getString(R.string.service_options));
					    conMenu.add(0, CONTEXTMENU_E2_Refresh, 0, getResources().getString(R.string.service_refresh));
					    conMenu.add(0, CONTEXTMENU_E2_Download, 0, getResources().getString(R.string.service_download));
					    conMenu.add(0, CONTEXTMENU_E2_Delete, 0, getResources().getString(R.string.service_delete));
					  }
				});
			}
			else if(position == 1)
			{
				listViewLocal = (ListView) findViewById(R.id.audio_listView_Local);	
		        listViewLocal.setOnItemClickListener(new AdapterView.OnItemClickListener(){	
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		            	if(audioListAdapter!=null){
		            		audioListAdapter.setSelectItem(position);
		            		selectedIndex_Local = position;
		            		audioListAdapter.notifyDataSetInvalidated();
		            	}
		            }
				});
		        listViewLocal.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					  @Override
					  public void onCreateContextMenu(ContextMenu conMenu, View view, ContextMenu.ContextMenuInfo info) {
					    // 定義ContextMenu内容
					    conMenu.setHeaderTitle(getResources().getString(R.string.service_options));
					    conMenu.add(0, CONTEXTMENU_Refresh, 0, getResources().getString(R.string.service_refresh));					    
					    conMenu.add(0, CONTEXTMENU_Play, 0, getResources().getString(R.string.service_play));	
					    conMenu.add(0, CONTEXTMENU_Rename, 0, getResources().getString(R.string.service_rename));
					    conMenu.add(0, CONTEXTMENU_Share, 0, getResources().getString(R.string.service_share));
					    conMenu.add(0, CONTEXTMENU_Delete, 0, getResources().getString(R.string.service_delete));
					  }
				});
			}	
			return mListViews.get(position);
		}

		@Override
		public int getCount()
		{
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	/**
	 * one is the distance between the indicator positions of the two tabs: offset 130 and bmpW 100
	 * give 2 × 130 + 100 = 360, half of a 720 px screen.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		int one = offset * 2 + bmpW;
		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			// Slides from the old tab's position to the new one; setFillAfter keeps the indicator
			// there, because the image matrix still holds only the initial offset.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);

			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);
			// Each page has its own title bar of buttons, so selecting a page shows its bar and
			// hides the other.
			if(position == 0){
				
				audioTitlebarBlueTooth.setVisibility(View.VISIBLE);
				audioTitlebarLocal.setVisibility(View.GONE);
				
			}else{
				
				audioTitlebarBlueTooth.setVisibility(View.GONE);
				audioTitlebarLocal.setVisibility(View.VISIBLE);				
			}
		}
	}

	private class MyOnClickListener implements View.OnClickListener
	{
		private int index = 0;

		public MyOnClickListener(int i)
		{
			index = i;
		}

		@Override
		public void onClick(View v)
		{
			viewPager.setCurrentItem(index);
		}
	}
	
	private List<AudioInfoBlueTooth> getAudioListBlueTooth(String videlistStr){
		List<AudioInfoBlueTooth> audioListBlueTooth = new ArrayList<AudioInfoBlueTooth>();
		String[] FileNameArray = videlistStr.split(";");
		for(int i=0; i<FileNameArray.length; i++){
			String[]  Fields = FileNameArray[i].split("@");
			long downloadedBytes = 0;
		    if(Fields.length==4){
		    	String downloadedFileName = Fields[1];
		    	File audioDir = new File(MainActivity.RootPath+File.separator+File.separator + "audio");
		    	// Names that resolve outside the audio folder, such as ../x.amr, are skipped
		    	// before any file is opened.
		    	if(!isInDirectory(audioDir, new File(audioDir, downloadedFileName))){
		    		continue;
		    	}
		    	
		    	try{
		    		File fileAudio = new File(MainActivity.RootPath+File.separator+File.separator + "audio" + File.separator + downloadedFileName);
			   	    if(fileAudio.exists()){
			   		    FileInputStream fis = new FileInputStream(fileAudio); 	
			   		    // The local file's available() count is taken as the bytes already
			   		    // received.
			   		    downloadedBytes = fis.available(); 
			   		    fis.close();
			   	    }
		    	}catch(Exception err){ }	
		    	
				// With no full file, a partial download may exist under the same name with its
				// last three characters replaced by tmp, so REC01.amr is looked up as REC01.tmp.
				if(downloadedBytes <= 0){
					try{
						String TitleTmp = downloadedFileName.substring(0,downloadedFileName.length()-3) + "tmp";
			    		File fileTmp = new File(MainActivity.RootPath+File.separator+File.separator + "audio" + File.separator + TitleTmp);
				   	    if(fileTmp.exists()){
				   		    FileInputStream fis = new FileInputStream(fileTmp); 	
				   		    downloadedBytes = fis.available(); 
				   		    fis.close();
				   	    }
			    	}catch(Exception err){ }	
				}
	   	    			    	
			    // A non-numeric id or size throws NumberFormatException out of this method; the
			    // caller's catch then reports it as the reply text and no list is built.
			    AudioInfoBlueTooth _audioInfoBlueTooth  = new AudioInfoBlueTooth(Integer.parseInt(Fields[0]),Fields[1],Fields[3],Long.valueOf(Fields[2]));
			    _audioInfoBlueTooth.setDownloadedBytes(downloadedBytes);
			    audioListBlueTooth.add(_audioInfoBlueTooth);
		    }		
		}
		return audioListBlueTooth;
	}
	
	/**
	 * Canonical paths resolve ".." and links, and the base gets a trailing separator so a sibling
	 * such as /a/audio2/x does not match the base /a/audio.
	 */
	private static boolean isInDirectory(File dir, File file){
		try{
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}catch(IOException e){
			return false;
		}
	}
	
	//獲取本地音頻音頻文件列表
	private List<AudioInfo> getAudioList(){
		// Scans CALVINEX/audio and then an Audio folder on the second storage found by
		// getSDCardPath2, keeping only .amr files; one MediaPlayer serves every duration probe.
		List<AudioInfo> audiolist = null;
		MediaPlayer mp = new MediaPlayer();	
		try{		
			audiolist = new ArrayList<AudioInfo>();		
			File subFile[] = new File(SDPATH + File.separator + "CALVINEX" + File.separator + "audio").listFiles();
			// A missing folder lists as empty, so the second storage is still scanned.
			if(subFile == null){
				subFile = new File[0];
			}
			List<AudioInfoMediaStore> audioInfoMediaStore = getAudioInfoMediaStore();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (File file:subFile){
				String filename = file.getName().trim(); 
				java.util.Date date=new java.util.Date(file.lastModified());
				String filedateStr = formatter.format(date);				
				
			    if(filename.toLowerCase().endsWith(".amr")){ 	
			    	Bitmap bmScale = getAudioThumbnail(file.getAbsolutePath(),40,40,MediaStore.Images.Thumbnails.MICRO_KIND);	
			    	long duration = 0;
			    	// The duration comes from the first MediaStore entry with the same display
			    	// name, converted from milliseconds; a file with no entry keeps 0.
			    	for(AudioInfoMediaStore v : audioInfoMediaStore){
				    	if(v.getDisplayName().equals(filename)){
				    		duration = v.getDuration()/1000;				    		
				    		if(duration<=0){
				    			try{
				    				mp.reset();
				    				mp.setDataSource(AudioViewPager.this, Uri.parse(file.getAbsolutePath()));
				    				mp.prepare();
				    				// MediaPlayer reports milliseconds; the list shows seconds
				    				duration = mp.getDuration() / 1000;
				    			}catch(Exception exc){}				    			
				    		}
				    		break;
				    	}				    	
				    }	
					String durationStr = "";
					// Durations of a minute or more read as minutes and seconds: 125 seconds gives
					// 2'5'', while 45 seconds gives 45''.
					if(duration >= 60){
						durationStr = String.valueOf(duration/60) + "'" + String.valueOf(duration % 60) + "''";
					}else{
						durationStr = String.valueOf(duration % 60) + "''";
					}		

				    AudioInfo vi = new AudioInfo(bmScale, filename, filedateStr, durationStr, file.length());
			    	audiolist.add(vi);			
			    }
			}
			
			// Any failure on the second storage is swallowed, so the local rows already collected
			// are still returned.
			try{			
				String extSDCardPath = getSDCardPath2();			
				if(extSDCardPath != null){
					File AudioFold2= new File(extSDCardPath + File.separator + "Audio"); 
					if(AudioFold2.exists()){
						File subFile2[] = AudioFold2.listFiles();
						for (File file:subFile2){
							String filename = file.getName().trim(); 
							java.util.Date date=new java.util.Date(file.lastModified());
							String filedateStr = formatter.format(date);
							
						    if(filename.toLowerCase().endsWith(".amr")){ 	
						    	long duration = 0;								    	
						    	for(AudioInfoMediaStore v : audioInfoMediaStore){
							    	if(v.getDisplayName().equals(filename)){								    		
							    		duration = v.getDuration()/1000;
							    		if(duration<=0){
							    			try{
							    				mp.reset();
							    				mp.setDataSource(AudioViewPager.this, Uri.parse(file.getAbsolutePath()));
							    				mp.prepare();
							    				duration = mp.getDuration() / 1000;
							    			}catch(Exception exc){}				    			
							    		}
							    		break;
							    	}				    	
							    }	
								String durationStr = "";
								if(duration >= 60){
									durationStr = String.valueOf(duration/60) + "'" + String.valueOf(duration % 60) + "''";
								}else{
									durationStr = String.valueOf(duration % 60) + "''";
								}				
							    // Rows from the second storage have no thumbnail.
							    AudioInfo vi = new AudioInfo(null, filename, filedateStr, durationStr, file.length());
						    	audiolist.add(vi);			
						    }
						}
					}	
				}	
			}catch(Exception errTF){
				
			}			
		}finally{
			// Runs even when the scan throws, so the player is released on every path.
			try{mp.release();}catch(RuntimeException runExc){}
		}	
		return audiolist;		 
	}	
	
    /**
     * From offset 6 it reads one byte per step, takes bits 3 to 6 as an index into packedSize
     * (always 0 to 15, matching its 16 entries), jumps that entry plus one byte and counts a
     * frame. When a read returns no byte, duration is first set from the byte length. The frame
     * count times 20 is then added to duration, which starts at -1.
     */
    public static long getAmrDuration(File file) throws IOException {
		long duration = -1;
		int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0,
				0, 0 };
		RandomAccessFile randomAccessFile = null;
		int frameCount = 0;// 初始帧数
		try {
			randomAccessFile = new RandomAccessFile(file, "rw");
			long length = file.length();// 文件的长度
			int pos = 6;// 设置初始位置
			int packedPos = -1;
			byte[] datas = new byte[1];// 初始数据值
			while (pos <= length) {
				randomAccessFile.seek(pos);
				if (randomAccessFile.read(datas, 0, 1) != 1) {
					duration = length > 0 ? ((length - 6) / 650) : 0;
					break;
				}
				packedPos = (datas[0] >> 3) & 0x0F;
				pos += packedSize[packedPos] + 1;
				frameCount++;
			}
		} finally {
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
		}
		duration += frameCount * 20;// 帧数*20
		return duration;
	}
	
    private Bitmap getAudioThumbnail(String audioPath, int width, int height, int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }	
	
	/**
	 * Reads title, display name, path, duration and size for every audio item in external storage;
	 * a null cursor gives an empty list, and createDate is always 0.
	 */
	private List<AudioInfoMediaStore> getAudioInfoMediaStore()
	{
		List<AudioInfoMediaStore> list = new ArrayList<AudioInfoMediaStore>();
		String projections[] = {
			MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.DISPLAY_NAME,
			MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.SIZE
		};
		
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projections, null, null, null);
		if (cursor != null)
		{
			int column_title = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
			int column_displayName = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
			int column_path = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			int column_duration = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
			int column_size = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
			
			while(cursor.moveToNext())
			{
				String title        = cursor.getString(column_title);
				String displayName  = cursor.getString(column_displayName);
				String path         = cursor.getString(column_path);
				// The duration is read with getInt and stored as a long in milliseconds.
				long duration     = cursor.getInt(column_duration);
				long size         = cursor.getLong(column_size); 
				long createDate   = 0;
				
				AudioInfoMediaStore audio = new AudioInfoMediaStore(title, displayName, path, size, duration,createDate);
				list.add(audio);
			}
			cursor.close();
		}
		return list;
	}	
	
	/**
	 * Each call starts a new thread, so two quick calls run in parallel; true only means the
	 * thread started.
	 */
	private boolean DoCmd(int what)
	{
		Boolean rslt = false;
		try
		{			
			(new Thread(new ReceiveDataRunnable(what))).start();
			rslt=true;
		}
		catch (Exception e){
			e.printStackTrace();			
		}
		return rslt;
	}
	
	/**
	 * Runs on the worker thread DoCmd starts and reports to mHandler with msg.what set to the code
	 * it ran, so the handler picks the matching case.
	 */
	public class ReceiveDataRunnable implements Runnable
	{
		private int what;
		
		public ReceiveDataRunnable(int _what)
		{
			what = _what;
		}
		
		@Override
		public void run()
		{
			try{	
				if(what==what_getAudioList){  //獲取本地測試音頻
					// The shared list is replaced here, before the message tells the handler to
					// wrap it in an adapter.
					audioInfoList = getAudioList();  
					Message msg = Message.obtain();   
		    	    msg.what = what;  
		    	    msg.obj = "";
		    	    mHandler.sendMessage(msg); 
				}else if(what==what_rename){  //Rename
					if(selectedIndex_Local>-1){
						String rslt = "";
						try{
							String oldFileNameStr = audioInfoList.get(selectedIndex_Local).getTitle();
							// Only names with exactly one dot are renamed: REC01.amr and a new
							// name Meeting or Meeting.mp3 both give Meeting.amr, while a.b.amr
							// gives length:3.
							String[] oldFileNameArray = oldFileNameStr.split("\\.");								
							File fileAudio = new File(SDPATH + File.separator + "CALVINEX" + File.separator + "audio" + File.separator + oldFileNameStr);							
							String[] newFileNameArray = newFileName.split("\\.");							
							if(oldFileNameArray.length==2){
								// Reusing the old base name reports "same" and leaves the file
								// untouched.
								if(oldFileNameArray[0]==newFileNameArray[0] || oldFileNameArray[0].equals(newFileNameArray[0])){
									rslt = "same";
								}else{
									// If renameTo returns false, rslt stays "" and the handler
									// shows the failure toast with no detail.
									if(fileAudio.renameTo(new File(SDPATH + File.separator + "CALVINEX" + File.separator + "audio" + File.separator+newFileNameArray[0]+"."+oldFileNameArray[1]))){
										// The list view reads the adapter on the UI thread, so the row is changed there.
										final int index = selectedIndex_Local;
										final String title = newFileNameArray[0]+"."+oldFileNameArray[1];
										runOnUiThread(new Runnable(){
											public void run(){
												audioListAdapter.setTitle(index, title);
											}
										});
										rslt = "ok";
									}
								}
							}else{
								rslt = "length:"+oldFileNameArray.length;
							}
						}catch(Exception ex){
							rslt = ex.toString();
						}
						Message msg = Message.obtain();
			    	    msg.what = what;  
			    	    msg.obj = rslt; 
			    	    mHandler.sendMessage(msg); 
	        		}
				}else if(what==what_deleteAudio){  //Delete
					if(selectedIndex_Local>-1){
						String rslt = "";
						try{
							File fileAudio = new File(SDPATH + File.separator + "CALVINEX" + File.separator + "audio" + File.separator + audioInfoList.get(selectedIndex_Local).getTitle());
							// On a successful delete the row is dropped, on the UI thread that reads
							// the adapter, and the selection cleared. If delete returns false, rslt
							// stays "" and the handler shows the failure toast with no detail.
							if(fileAudio.delete()){								
								final int index = selectedIndex_Local;
								runOnUiThread(new Runnable(){
									public void run(){
										audioListAdapter.removeItem(index); 
										selectedIndex_Local = -1;
									}
								});
								rslt = "ok";
							}
						}catch(Exception ex){
							rslt = ex.toString();
						}
						Message msg = Message.obtain();
			    	    msg.what = what;  
			    	    msg.obj = rslt; 
			    	    mHandler.sendMessage(msg); 
	        		}
				}else if(what==MainActivity.what_getAudioListBlueTooth){  //Parse the audio list received from the Bluetooth device
					try{
						// The local list is loaded first if no local refresh has run yet.
						if(audioInfoList==null){
							audioInfoList = getAudioList();
						}
					}catch(Exception errTF){ 
						errTF.printStackTrace();
					}	
					try{
						// Removes BUSY markers from the stored reply before it is split into
						// records.
						receivedAudioListStrBlueTooth = receivedAudioListStrBlueTooth.replace("BUSY","").replaceAll("\\BBUSY", "");
						audioInfoListBlueTooth = getAudioListBlueTooth(receivedAudioListStrBlueTooth);
						if(audioInfoListBlueTooth != null){							
							Message msg = Message.obtain();   
				    	    msg.what = what;  
				    	    msg.obj = "ok";
				    	    mHandler.sendMessage(msg); 							    
						}else{
							Message msg = Message.obtain();   
				    	    msg.what = what;  
				    	    msg.obj = getResources().getString(R.string.public_NoData);
				    	    mHandler.sendMessage(msg); 
						}   	
					}catch(Exception errTF){ 
						Message msg = Message.obtain();   
			    	    msg.what = what;  
			    	    msg.obj = errTF.toString();
			    	    mHandler.sendMessage(msg); 		
					}						
				}else if(what==90){ //testing
					SystemClock.sleep(100);
					String tmp = "0@MOV0034A.3gp@134438@20040101000712;1@MOV0035A.3gp@247292@20040101001404;2@MOV0036A.3gp@1430262@20040101002211;3@MOV0037A.3gp@85459@20040101002518;4@MOV0038A.3gp@177680@20040101003902;5@MOV0039A.3gp@35101@20040101003912;6@MOV0040A.3gp@2742@20040101004015;7@MOV0041A.3gp@15204@20040101010701;8@MOV0044A.3gp@26663@20140415220826;OK";							
					audioInfoListBlueTooth = getAudioListBlueTooth(tmp);
					Message msg = Message.obtain();   
			    	msg.what = what;  
			    	msg.obj = tmp;
			    	mHandler.sendMessage(msg); 	
				}		
	        }catch(Exception ex){
	        	ex.printStackTrace();
	        }		
		}
	}
	
	/**
	 * Runs the mount command and scans its output for a second storage: lines mentioning secure or
	 * asec are skipped, and fat or fuse lines under /mnt/ give their second space-separated
	 * column. The primary storage path is skipped; the last match wins, and null means none was
	 * found.
	 */
	public String getSDCardPath2() {
		String sdcard_path = null;
		String sd_default=Environment.getExternalStorageDirectory().getAbsolutePath();
		if (sd_default.endsWith("/")) {
			sd_default = sd_default.substring(0, sd_default.length() - 1);
		}
		Process proc = null;
		BufferedReader br = null;
		try {
			proc = Runtime.getRuntime().exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				if (line.contains("secure"))
					continue;
				if (line.contains("asec"))
					continue;
				if (line.contains("fat") && line.contains("/mnt/")) {
					// For a line such as /dev/block/vold/179:1 /mnt/extsd vfat rw, columns[1] is
					// /mnt/extsd.
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						if (sd_default.trim().equals(columns[1].trim())) {
							continue;
						}
						sdcard_path = columns[1];
					}
				} else if (line.contains("fuse") && line.contains("/mnt/")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						if (sd_default.trim().equals(columns[1].trim())) {
							continue;
						}
						sdcard_path = columns[1];
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The reader and the mount process are released on every refresh.
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
			}
			if (proc != null)
				proc.destroy();
		}
		return sdcard_path;
	}
	
    /**
     * Registered without a handler, so onReceive and the processReceiver methods run on the main
     * thread and may update views directly.
     */
    private BroadcastReceiver bsReceiver = new BroadcastReceiver(){  
        @Override
        public void onReceive(Context context, Intent intent){
        	String action = intent.getAction();
            if (action.equals("android.intent.action.VidoServiceReplay_210"))
            {
                processReceiver_getAudioListBlueTooth(context, intent);
            }
            else if (action.equals("android.intent.action.VidoServiceReplay_211"))
            {
            	processReceiver_deleteAudioFileBlueTooth(context, intent);
            }
            else if (action.equals("android.intent.action.VidoServiceReplay_212"))
            {
            	processReceiver_download(context, intent);
            }        
        }  
    };
    
    /**
     * Starts the next queued transfer: the first row in list order with downloadRequired above 0,
     * resumed from whatever bytes are already on disk.
     */
    private void downloadingItem(){
		try{
			if((downloadingIndex == -1) && (audioListAdapterBlueTooth!=null) && (audioListAdapterBlueTooth.getCount() > 0)){
				for(int i=0; i<audioListAdapterBlueTooth.getCount(); i++){
					AudioInfoBlueTooth audioInfoBlueTooth=(AudioInfoBlueTooth)audioListAdapterBlueTooth.getItem(i);
					if(audioInfoBlueTooth.getDownloadRequired() > 0){	        			
					    
					    String Title = audioInfoBlueTooth.getTitle();
						File fileAudio = new File(SDPATH + File.separator + "CALVINEX" + File.separator + "audio" + File.separator + Title);
					    // A finished-name file or its .tmp partner sets the resume point: with
					    // 1200 bytes on disk and fileSize 5000, offset becomes 1200 and required
					    // 3800.
					    if(fileAudio.exists()){
					    	try{
					            FileInputStream fis = new FileInputStream(fileAudio);  
					            audioInfoBlueTooth.setDownloadedBytes(fis.available());
					            audioInfoBlueTooth.setDownloadOffset(fis.available());
					            audioInfoBlueTooth.setDownloadRequired(audioInfoBlueTooth.getFileSize() - fis.available());
					            fis.close();
					    	}catch(IOException e){  
					    		e.printStackTrace();  
					    	} 
					    }else{
					    	String TmpTitle = Title.substring(0,Title.length()-3) + "tmp";
					    	File fileAudioTmp = new File(SDPATH+ File.separator + "CALVINEX" + File.separator + "audio" + File.separator + TmpTitle);
					    	if(fileAudioTmp.exists()){
					    		try{
						            FileInputStream fis = new FileInputStream(fileAudioTmp);  
						            audioInfoBlueTooth.setDownloadedBytes(fis.available());
						            audioInfoBlueTooth.setDownloadOffset(fis.available());
						            audioInfoBlueTooth.setDownloadRequired(audioInfoBlueTooth.getFileSize() - fis.available());
						            fis.close();
						    	}catch(IOException e){  
						    		e.printStackTrace();  
						    	} 
					    	}
					    }
								            
					    // For that example the command is LC_SEND_AUDIO:REC01.amr@1200@3800.
					    String cmd = "LC_SEND_AUDIO:"+audioInfoBlueTooth.getTitle()+"@"+audioInfoBlueTooth.getDownloadOffset()+"@"+audioInfoBlueTooth.getDownloadRequired();
						// Set only when the request is broadcast, so a refused send leaves the
						// queue idle and a later click can retry.
						if(sendBroadcastCmd(MainActivity.what_downloadAudioFileBlueTooth, cmd, true)){
							downloadingIndex = i;
						}
	        			// Stops after the first marked row, so at most one request is sent per
	        			// call.
	        			break;
					}
				}
			}
		}catch(Exception ex){}	
    }
    
    /**
     * With checkStatus true, nothing is sent unless the device status is STATUS:0. The command
     * goes out as a broadcast with extras what and cmd, and true means only that it was sent.
     */
    private boolean sendBroadcastCmd(int what, String cmd, boolean checkStatus){
    	boolean rslt = false;
    	try{
    		if(checkStatus){
    			if(!MainActivity.BTDeviceStatus.equals("STATUS:0")) {
    				Toast.makeText(getApplication(), getResources().getString(R.string.service_BTBusyOrDisconnect), Toast.LENGTH_LONG).show();
    				return rslt;
    			}	
    		}	
    		Intent intent = new Intent();  
			intent.setAction("android.intent.action.vidocmd");
			intent.putExtra("what", what);
			intent.putExtra("cmd", cmd);
			sendBroadcast(intent);  
			rslt = true;
		}catch(Exception ex){
			Toast.makeText(getApplication(), ex.toString(), Toast.LENGTH_LONG).show();
		}
    	return rslt;
    }
    
    /**
     * The reply carries a result flag and a message; a false flag shows the message. An empty
     * message, EMPTY or NO TCARD means no files, and BUSY means the device is busy.
     */
    private void processReceiver_getAudioListBlueTooth(Context context, Intent intent){  
    	try{  
    		Boolean result = intent.getBooleanExtra("result", false);
			String msg = intent.getStringExtra("message");
			txtTest.setText(msg);
			if(result){
				if(msg.equals("") || msg.indexOf("EMPTY")>-1 || msg.indexOf("NO TCARD")>-1){
					audioProgressBarBlueTooth.setVisibility(View.GONE);  
					Toast.makeText(AudioViewPager.this, getResources().getString(R.string.public_NoData) , Toast.LENGTH_SHORT).show();
				}else{
					// Any BUSY in the message stops the refresh and shows the busy toast instead
					// of parsing.
					if(msg.indexOf("BUSY")>-1){
						audioProgressBarBlueTooth.setVisibility(View.GONE);
						Toast.makeText(AudioViewPager.this, getResources().getString(R.string.service_DeviceIsBusy) , Toast.LENGTH_SHORT).show(); 
					}else{
						receivedAudioListStrBlueTooth = msg;
						// Replies shorter than 10 characters are treated as empty. Longer ones are
						// kept in the field and parsed on a worker thread through DoCmd(MainActivity.what_getAudioListBlueTooth).
						if(receivedAudioListStrBlueTooth.length()<10){
							audioProgressBarBlueTooth.setVisibility(View.GONE);  
							Toast.makeText(AudioViewPager.this, getResources().getString(R.string.public_NoData) , Toast.LENGTH_SHORT).show(); 
						}else{
							DoCmd(MainActivity.what_getAudioListBlueTooth);
						}
					}	
				}					
			}else{
				Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();  
			}
		}catch(Exception ex){
			Toast.makeText(getApplication(), ex.toString(), Toast.LENGTH_SHORT).show();
		}	
    }
    
    /**
     * Only a true result with exactly LC_DELE_FILE OK counts as deleted; other messages are shown
     * after the failure text, and a false result changes nothing on screen.
     */
    private void processReceiver_deleteAudioFileBlueTooth(Context context, Intent intent){  	
    	try{
    		Boolean result = intent.getBooleanExtra("result", false);
			String msg = intent.getStringExtra("message");
			if(result){
				txtTest.setText(msg);
				if(msg.equals("LC_DELE_FILE OK")||msg == "LC_DELE_FILE OK"){  
					// Removes the row confirmed for deletion, even if another row was selected
					// before the device answered, and clears the selection as the list shifts.
					audioListAdapterBlueTooth.removeItem(deletingIndex); 
					selectedIndex_BlueTooth = -1;
					audioListAdapterBlueTooth.notifyDataSetInvalidated();
					Toast.makeText(AudioViewPager.this, getResources().getString(R.string.service_deleteSuccessful), Toast.LENGTH_SHORT).show(); 
				}else{
					Toast.makeText(AudioViewPager.this, getResources().getString(R.string.service_deleteFail)+msg, Toast.LENGTH_SHORT).show();
				}
				audioProgressBarBlueTooth.setVisibility(View.GONE);  
			}		
		}catch(Exception ex){
			Toast.makeText(getApplication(), ex.toString(), Toast.LENGTH_SHORT).show();
		}	
    }
    
    /**
     * Progress replies come as name:value text; downloadedBytes:N updates the running row, and
     * downloadComplete finishes it and starts the next queued row.
     */
    private void processReceiver_download(Context context, Intent intent){  	
    	try{
    		Boolean result = intent.getBooleanExtra("result", false);
			String msg = intent.getStringExtra("message");
			txtTest.setText(msg);
			if(result){				
				String[] msgArray = msg.split("\\:");
				AudioInfoBlueTooth audioInfoBlueTooth = (AudioInfoBlueTooth)audioListAdapterBlueTooth.getItem(downloadingIndex);
				if(msgArray[0].equals("downloadedBytes")){				
					long downloadedBytes = Long.parseLong(msgArray[1]);					
					// N counts bytes of the current request, so the offset is added back: offset
					// 1200 and N 800 show 2000 bytes.
					audioListAdapterBlueTooth.setDownloadBytes(downloadingIndex, audioInfoBlueTooth.getDownloadOffset() + downloadedBytes);							
					audioListAdapterBlueTooth.notifyDataSetInvalidated();									
				}else if(msgArray[0].equals("downloadComplete")){
					audioListAdapterBlueTooth.setDownloadFinished(downloadingIndex); 									
					audioListAdapterBlueTooth.notifyDataSetInvalidated();
					// Clearing the index and setting the status back to STATUS:0 lets
					// downloadingItem's send pass its status check for the next marked row.
					downloadingIndex = -1;
					MainActivity.BTDeviceStatus = "STATUS:0";
					downloadingItem();		
				}
			}
		}catch(Exception ex){
			Toast.makeText(getApplication(), ex.toString(), Toast.LENGTH_SHORT).show();
		}	
    }  

}
