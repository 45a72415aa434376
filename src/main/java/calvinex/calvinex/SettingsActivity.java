/*
 * Settings screen for choosing, connecting and disconnecting a Bluetooth device, showing its
 * battery level and card space, switching the app language and checking a remote version number.
 * Commands go out as broadcasts with action android.intent.action.vidocmd and a "what" extra.
 * Replies come back as VidoServiceReplay_* broadcasts, which bsReceiver handles along with
 * Bluetooth discovery and adapter-state events. Connection state is shared through static fields
 * of MainActivity (BTDeviceStatus, curBTDeviceInfo, Language, VideoQty) and persisted through
 * MainActivity.dbManager. Work on other threads, namely the delayed reconnect timer and the
 * version download, posts Messages to mHandler, which runs them on the main thread where the views
 * are updated.
 */
package calvinex.calvinex;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SettingsActivity extends Activity {
	private Button btnConnect;
	private ImageView imgConnectShineRound;
	private ImageView imgConnectRound;
	private ImageView imgConnectSector;
	
	private FrameLayout flayoutBattery;
	private Button btnBattery;
	private Button btnMemory;
	private FrameLayout flayoutMemory;
	private TextView txtSelBTDevice;
	
	private Button btnLanguage;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; the
	 * two values must stay distinct.
	 */
	private final int requestCode_SelectBTDevice=1;
	private final int requestCode_SelectLanguage=2;
	public BluetoothAdapter mBTAdapter;

	private Animation animation_connecting_shineround;
	private Animation animation_connecting_round;
	private Animation animation_connecting_sector;
	private AnimationDrawable animationDrawable_Connecting;
	private Timer timer_Connecting;
	private TimerTask timerTask_Connecting;
	
	private Button btnVersion;
	private Button btnAbout;
	
	private TextView txtTest;

	public Set<BluetoothDevice> bondedDevices = null;
	public Iterator<BluetoothDevice> bondedDevices_Iterator=null;
	
	private final int what_SyncTime = 9;
	private final int what_ConnectBTDevice=10;
	private final int what_getVolLevel=11;
	private final int what_getCard=12;
	private final int what_getVideoQty=13;
	private final int what_getSoftVersion=14;
	
	/**
	 * These two codes are used as mHandler case labels, so they must differ from each other and
	 * from MainActivity.what_ConnectBTDevice, or the switch does not compile.
	 */
	private final int what_getUpdateVersion=2008;
	private final int what_connectingBack=2009;
	
	private String newLanguage="";
	
	/**
	 * Stays 0.0 until the downloaded version text parses to more than 4.3, so until then tapping
	 * the version button does nothing.
	 */
	private double remoteVersion=0.0;
	private String remoteAPK_Path="";
	private String remoteZip_Path="";
	private String remoteStr="";
	
	
	private boolean switchBegin=true;
	private int Connecting_imageIndex=0;
	/**
	 * Reset on each manual connect tap and after a successful connection; incremented when a
	 * connect command is sent from the discovery-finished branch or from mHandler.
	 */
	private int connect_count=0;
	
	/**
	 * Bonded devices with the expected name, tried one after another. bondedE2_index points at the
	 * entry last sent and starts at -1, so the first increment selects index 0.
	 */
	private List<BTDeviceInfo> bondedE2List;
	/**
	 * True from sending a connect command until its reply arrives or an exception is caught. While
	 * true it refuses repeated taps and stops a finished discovery from showing the failure
	 * screen.
	 */
	private boolean isConnecting=false;
	/**
	 * Set when the connect tap has to switch the radio on; the ACTION_STATE_CHANGED branch
	 * consumes it by repeating the tap once the adapter reports STATE_ON.
	 */
	private boolean connectWhenBTOn=false;
	private int bondedE2_index=-1;

	private BroadcastReceiver bsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		flayoutBattery=(FrameLayout)findViewById(R.id.settings_flayoutBattery);

		btnBattery=(Button)findViewById(R.id.settings_btnBattery);
		// The status request is sent only when the shared status is exactly STATUS:0. Its 106
		// reply is parsed in processReceiver_getSoftVersion, which refreshes both the battery and
		// the memory display.
		btnBattery.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				try{
					if(!MainActivity.BTDeviceStatus.equals("STATUS:0")){
						Toast.makeText(SettingsActivity.this,getResources().getString(R.string.service_BTBusyOrDisconnect),Toast.LENGTH_LONG).show();
						return;
					}else{
						Intent intent=new Intent();
						intent.setAction("android.intent.action.vidocmd");
						intent.putExtra("what", MainActivity.what_getSoftVersion);
						sendBroadcast(intent);
					}
				}catch(Exception e){
					Toast.makeText(SettingsActivity.this,""+e.toString(),Toast.LENGTH_LONG).show();
					return;
				}				
			}
		});
		
		flayoutMemory=(FrameLayout)findViewById(R.id.settings_flayoutMemory);
		btnMemory=(Button)findViewById(R.id.settings_btnMemory);
		// Sends the same status request as the battery button, because one reply carries both
		// battery and card values.
		btnMemory.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				try{
					if(!MainActivity.BTDeviceStatus.equals("STATUS:0")){
						Toast.makeText(SettingsActivity.this,getResources().getString(R.string.service_BTBusyOrDisconnect),Toast.LENGTH_LONG).show();
						return;
					}else{
						Intent intent=new Intent();
						intent.setAction("android.intent.action.vidocmd");
						intent.putExtra("what", MainActivity.what_getSoftVersion);
						sendBroadcast(intent);
					}
				}catch(Exception e){
					Toast.makeText(SettingsActivity.this,""+e.toString(),Toast.LENGTH_LONG).show();
					return;
				}				
			}
		});

		//测试用文本框
		txtTest=(TextView)findViewById(R.id.settings_txtTest);
		

		//动画
		timer_Connecting=new Timer();
		
		imgConnectShineRound=(ImageView)findViewById(R.id.settings_imgConnectShineRound);
		imgConnectRound=(ImageView)findViewById(R.id.settings_imgConnectRound);
		imgConnectSector=(ImageView)findViewById(R.id.settings_imgConnectSector);
		// Loaded once and restarted on each connect attempt; the reply handlers stop them with
		// clearAnimation.
		animation_connecting_shineround=AnimationUtils.loadAnimation(this, R.anim.settings_connecting_shineround);
		animation_connecting_round=AnimationUtils.loadAnimation(this, R.anim.settings_connecting_round);
		animation_connecting_sector=AnimationUtils.loadAnimation(this, R.anim.settings_connecting_sector);

		//连接按钮
		btnConnect=(Button)findViewById(R.id.settings_btnConnect);
		btnConnect.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The result returns to onActivityResult, which stores the chosen device and shows
				// its name but does not start a connection.
				startActivityForResult(new Intent(SettingsActivity.this,SelectBTDeviceActivity.class),requestCode_SelectBTDevice);
			}
		});
		
		// Null on hardware without Bluetooth; the connect tap checks for this before any adapter
		// call.
		mBTAdapter=BluetoothAdapter.getDefaultAdapter();
		bondedE2List=new ArrayList<BTDeviceInfo>();
		
		//选择的蓝牙设备
		txtSelBTDevice=(TextView)findViewById(R.id.settings_txtSelBTDevice);
		txtSelBTDevice.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				try{
					// Only the STATUS:0 value leads to the disconnect dialog; any other status,
					// busy or disconnected, goes to the connect path.
					if(MainActivity.BTDeviceStatus.equals("STATUS:0")){
						//进行了连接之后,对连接的设备进行解连接
				        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this); 
				        builder.setMessage(getResources().getString(R.string.settings_confirmDisconnect)+"？");
				        builder.setTitle(getResources().getString(R.string.public_dialog_information));
				        builder.setPositiveButton(getResources().getString(R.string.public_dialog_confirm), new DialogInterface.OnClickListener() {//添加确定按钮 
			
							@Override 
				            public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
								// Cleared before sending, so a later connect tap is not refused
								// while the disconnect reply (VidoServiceReplay_108) is still
								// pending.
								isConnecting=false;
								
								Intent intent=new Intent();
								intent.setAction("android.intent.action.vidocmd");
								intent.putExtra("what", MainActivity.what_disconnectBTDevice);
								sendBroadcast(intent);
								imgConnectShineRound.startAnimation(animation_connecting_shineround);
				            }
				        }); 
				        
				        builder.setNegativeButton(getResources().getString(R.string.public_dialog_cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				        builder.create().show();						
					}else{

						if(isConnecting){
							Toast.makeText(SettingsActivity.this,getResources().getString(R.string.settings_connectting),Toast.LENGTH_SHORT).show();
							return;
						}
						
						connect_count=0;
						if(mBTAdapter==null){
							//当不支持蓝牙的时候
							Toast.makeText(SettingsActivity.this,getResources().getString(R.string.settings_notSupportBlueTooth),Toast.LENGTH_LONG).show();
							return;
						}else{
							// Clears the previous choice; it is set again below from the bonded
							// list, or later by the ACTION_FOUND branch of bsReceiver.
							MainActivity.curBTDeviceInfo=null;
							if (mBTAdapter.getState() == BluetoothAdapter.STATE_OFF){
								// enable() returns before the radio is on, and the bonded list is empty
								// until it is: the receiver taps again when ACTION_STATE_CHANGED reports it on.
								connectWhenBTOn=true;
								mBTAdapter.enable();
								return;
							}
							// Rebuilding the list and resetting the index on every tap means each
							// attempt starts again from the first bonded match.
							bondedE2List.clear();
							bondedE2_index=-1;
							
							// collect all bonded E2 devices so they can be tried one after another
							Set<BluetoothDevice> bondedDevices = mBTAdapter.getBondedDevices();
				            if(bondedDevices != null && bondedDevices.size() > 0){
				                for (BluetoothDevice device : bondedDevices) {
				                	// Matching is by exact device name. Keeping the constant on
				                	// the left of equals avoids a NullPointerException when a
				                	// device reports no name.
				                	if("CALVINEX E2".equals(device.getName())){
				                		BTDeviceInfo Info=new BTDeviceInfo("CALVINEX E2",device.getAddress());
				                		bondedE2List.add(Info);
				                	}
				                }
				            }
				            
				            if(MainActivity.curBTDeviceInfo!=null){
								Intent intent_connect=new Intent();
								intent_connect.setAction("android.intent.action.vidocmd");
								intent_connect.putExtra("what", MainActivity.what_ConnectBTDevice);
								intent_connect.putExtra("btAddress", MainActivity.curBTDeviceInfo.getAddress());
							    sendBroadcast(intent_connect);
							    
							    isConnecting=true;
	
							    mBTAdapter.cancelDiscovery();

				            }else{
				            	// Example: with two matching bonded devices, this sends index 0.
				            	// If that attempt fails, processReceiver_ConnectBTDevice moves on
				            	// to index 1.
				            	if(bondedE2List.size()>0){
				            		bondedE2_index++;
				            		MainActivity.curBTDeviceInfo=bondedE2List.get(bondedE2_index);
									Intent intent_connect=new Intent();
									intent_connect.setAction("android.intent.action.vidocmd");
									intent_connect.putExtra("what", MainActivity.what_ConnectBTDevice);
									intent_connect.putExtra("btAddress", MainActivity.curBTDeviceInfo.getAddress());
								    sendBroadcast(intent_connect);
								    
								    isConnecting=true;
		
								    mBTAdapter.cancelDiscovery();
				            		
				            	}else{
				            		// With no bonded match, a discovery run searches for the
				            		// device, and its results arrive as ACTION_FOUND and
				            		// ACTION_DISCOVERY_FINISHED in bsReceiver.
				            		if(mBTAdapter.isDiscovering()){
				            			Toast.makeText(SettingsActivity.this, getResources().getString(R.string.selectBTDevice_searchingAlready), Toast.LENGTH_SHORT).show();
				            		}else{
				            			mBTAdapter.startDiscovery();
				            		}
				            	}
				            }
							imgConnectShineRound.startAnimation(animation_connecting_shineround);
							imgConnectRound.startAnimation(animation_connecting_round);
							imgConnectSector.startAnimation(animation_connecting_sector);
						}
					}	
				}catch(Exception ex){
					Toast.makeText(SettingsActivity.this,""+ex.toString(),Toast.LENGTH_LONG).show();
				}
			}
		});		
			
		
		//语言按钮
		btnLanguage=(Button)findViewById(R.id.settings_btnLanguage);
		btnLanguage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Cleared so that a cancelled language selection cannot leave an earlier choice
				// behind.
				newLanguage="";
				Intent intent=new Intent(SettingsActivity.this,LanguageActivity.class);
				intent.putExtra("oldLanguage", MainActivity.Language);
				startActivityForResult(intent,requestCode_SelectLanguage);
			}
		});
		
		
		btnVersion=(Button)findViewById(R.id.settings_btnVersion);
		// Concatenating the double 4.3 appends the text "4.3". The same literal is compared with
		// remoteVersion in the click handler and in mHandler, so all three must change together.
		btnVersion.setText(getResources().getString(R.string.settings_version)+4.3);//写程序的时候定义当前的版本号
		btnVersion.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(remoteVersion>4.3){
					Intent intent=new Intent(SettingsActivity.this,UpdateActivity.class);
					intent.putExtra("remoteVersion",remoteVersion+"");
					intent.putExtra("remoteStr", remoteStr);
					startActivity(intent);
				}
			}
		});
	    
	    // Runs on the main thread for every action in filter_dynamic. It routes device replies to
	    // the processReceiver_* methods and drives the discovery and adapter-on steps of the
	    // connect flow.
	    bsReceiver=new BroadcastReceiver(){
	    	@Override 
	    	public void onReceive(Context context, Intent intent) {
	    		String act=intent.getAction();
	    		
				if (act.equals("android.intent.action.VidoServiceReplay_101")){
					processReceiver_ConnectBTDevice(context, intent);
				} else if (act.equals("android.intent.action.VidoServiceReplay_108")) { 
					processReceiver_disconnectBTDevice(context, intent);
				} else if (act.equals("android.intent.action.VidoServiceReplay_102")){
					String msg=intent.getStringExtra("message");
			        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
				}else if(act.equals("android.intent.action.VidoServiceReplay_106")){ 
					processReceiver_getSoftVersion(context, intent);
				}else if (act.equals("android.intent.action.VidoServiceReplay_107")){
			        String msg=intent.getStringExtra("message");
			        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}else if(act.equals("android.bluetooth.device.action.FOUND")){
		            //1.Get the object of BluetoothDevice from intent
		            BluetoothDevice btdevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		            
		            //2.Get device name, device address
		            BTDeviceInfo btinfo = new BTDeviceInfo(btdevice.getName(),btdevice.getAddress());
		            
		            // The first found device with the expected name is taken. Cancelling discovery
		            // makes the adapter send ACTION_DISCOVERY_FINISHED, and that branch sends the
		            // connect command.
		            if("CALVINEX E2".equals(btdevice.getName())){
		            	txtSelBTDevice.setText("CALVINEX E2");
		            	mBTAdapter.cancelDiscovery();
		            	
						BTDeviceInfo info=new BTDeviceInfo(btdevice.getName(),btdevice.getAddress());
						MainActivity.curBTDeviceInfo=info;									
		            }
				}else if(act.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){
					// A match from ACTION_FOUND leaves curBTDeviceInfo set, so the end of
					// discovery turns into a connect attempt instead of a failure.
					if(MainActivity.curBTDeviceInfo!=null){
						connect_count++;
						Intent intent_connect=new Intent();
						intent_connect.setAction("android.intent.action.vidocmd");
						intent_connect.putExtra("what", MainActivity.what_ConnectBTDevice);
						intent_connect.putExtra("btAddress", MainActivity.curBTDeviceInfo.getAddress());
					    sendBroadcast(intent_connect);
					    
					    isConnecting=true;
					}else{
						
						// With no device found and no attempt pending, the search ends: the
						// animations stop, the label resets, and the failure screen opens.
						if(!isConnecting){
							imgConnectShineRound.clearAnimation();
							imgConnectRound.clearAnimation();
							imgConnectSector.clearAnimation();
							txtSelBTDevice.setText(R.string.settings_selectBTDevice);
							Toast.makeText(SettingsActivity.this,getResources().getString(R.string.selectBTDevice_searchCompleteNotFind),Toast.LENGTH_LONG).show();
							Intent intent_BTFail=new Intent(SettingsActivity.this,BTConnectFailActivity.class);
							startActivity(intent_BTFail);
						}
					}
				}else if(act.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)){
					Toast.makeText(SettingsActivity.this, getResources().getString(R.string.selectBTDevice_searchBegin),Toast.LENGTH_SHORT).show();
				}else if(act.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
					// EXTRA_STATE defaults to STATE_OFF, so an intent without the extra never
					// triggers the retry. Clearing the flag first keeps a later on-transition from
					// repeating the tap.
					if(connectWhenBTOn&&intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)==BluetoothAdapter.STATE_ON){
						connectWhenBTOn=false;
						// Reruns the whole connect path, this time with the adapter on so the
						// bonded devices can be read.
						txtSelBTDevice.performClick();
					}
				}
	    	}
		};
		// Each action routed in onReceive must be listed here or it never reaches bsReceiver.
		IntentFilter filter_dynamic=new IntentFilter();
		filter_dynamic.addAction("android.intent.action.VidoServiceReplay_101");
		filter_dynamic.addAction("android.intent.action.VidoServiceReplay_104");
		filter_dynamic.addAction("android.intent.action.VidoServiceReplay_103");
		filter_dynamic.addAction("android.intent.action.VidoServiceReplay_107");
		filter_dynamic.addAction("android.intent.action.VidoServiceReplay_108");
		filter_dynamic.addAction("android.intent.action.VidoServiceReplay_106");
		filter_dynamic.addAction(BluetoothDevice.ACTION_FOUND);
		filter_dynamic.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter_dynamic.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter_dynamic.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registered here and unregistered in onDestroy; unregisterReceiver throws if the receiver
		// is not registered, so the pair must stay matched.
		registerReceiver(bsReceiver,filter_dynamic);		
		
		
		
		btnAbout=(Button)findViewById(R.id.settings_btnAbout);
		btnAbout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Intent intent=new Intent(SettingsActivity.this,AboutActivity.class);
				startActivity(intent);				
			}
		});
		
		
		// Restores the last stored device so that the label and curBTDeviceInfo are ready before
		// any automatic reconnect. An empty stored address leaves the selection as it was.
		String _BTDeviceAddress=MainActivity.dbManager.getParameterValue("BTDeviceAddress","");
		if(!_BTDeviceAddress.equals("")&&_BTDeviceAddress!=""){
			String _BTDeviceName=MainActivity.dbManager.getParameterValue("BTDeviceName","");
			BTDeviceInfo info=new BTDeviceInfo(_BTDeviceName,_BTDeviceAddress);
			MainActivity.curBTDeviceInfo=info;							
			
			txtSelBTDevice.setText(info.getName());
			
		}
		
		// Defaults to Chinese when nothing is stored; getLanguageDisplay treats every value other
		// than English as Chinese.
		MainActivity.Language=MainActivity.dbManager.getParameterValue("Language", "Chinese");
		btnLanguage.setText(getLanguageDisplay());
		
		// A stored connected flag schedules a reconnect 1600 ms later on the timer thread. The
		// task only posts to mHandler, which sends the connect command on the main thread.
		if(MainActivity.dbManager.getParameterValue("BTDeviceConnected", "disconnected").equals("connected")){
			btnConnect.setBackgroundResource(R.drawable.settings_connect_on);
			
			// reconnect to the saved device shortly after start
			TimerTask task = new TimerTask(){
				public void run() {
					Message message = new Message();
					message.what = MainActivity.what_ConnectBTDevice;
					message.obj = "";
					mHandler.sendMessage(message);
					}
				};
			timer_Connecting.schedule(task, 1600);
		}else{
			btnConnect.setBackgroundResource(R.drawable.settings_connect_off);
		}
		
		// Starts the version download on a new thread; the text, or an exception's text, reaches
		// mHandler as what_getUpdateVersion.
		DoCmd(what_getUpdateVersion);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Appends one timestamped line to log.txt under MainActivity.RootPath by seeking to the
	 * current length before writing. IO errors are only printed.
	 */
	public void writeLog(String content){
		try {					
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String fileName = MainActivity.RootPath+File.separator+"log.txt";				
			RandomAccessFile randomFile = new RandomAccessFile(fileName, "rw");						 
			long fileLength = randomFile.length();			
			randomFile.seek(fileLength);			
			// writeBytes stores one byte per char (its low eight bits), and each entry ends with
			// the two characters \n\r.
			randomFile.writeBytes(sdf.format(new Date())+"    "+content+"\n\r");            	
        	randomFile.close();
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
	}
		
	/**
	 * Shows val as text and picks a background in steps of ten, each step covering the range up to
	 * its upper bound. Examples: 45 selects the 50 image, 0 or any negative value selects the 0
	 * image, and 100 selects the 100 image but displays 99.
	 */
	private void setBatteryMemory(FrameLayout flayout,Button btn,int val){
		btn.setText(""+val);
		
		if(val<=0){
			flayout.setBackgroundResource(R.drawable.settings_battery0);
		}else if(val>0&&val<=10){
			flayout.setBackgroundResource(R.drawable.settings_battery10);
		}else if(val>10&&val<=20){
			flayout.setBackgroundResource(R.drawable.settings_battery20);
		}else if(val>20&&val<=30){
			flayout.setBackgroundResource(R.drawable.settings_battery30);
		}else if(val>30&&val<=40){
			flayout.setBackgroundResource(R.drawable.settings_battery40);
		}else if(val>40&&val<=50){
			flayout.setBackgroundResource(R.drawable.settings_battery50);
		}else if(val>50&&val<=60){
			flayout.setBackgroundResource(R.drawable.settings_battery60);
		}else if(val>60&&val<=70){
			flayout.setBackgroundResource(R.drawable.settings_battery70);
		}else if(val>70&&val<=80){
			flayout.setBackgroundResource(R.drawable.settings_battery80);
		}else if(val>80&&val<=90){
			flayout.setBackgroundResource(R.drawable.settings_battery90);
		}else if(val>90&&val<=100){
			// Values above 100 match no branch, so their text is shown but the background keeps
			// its previous image.
			if(val==100) btn.setText("99");
			flayout.setBackgroundResource(R.drawable.settings_battery100);
		}

	}
	
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	unregisterReceiver(bsReceiver);
    	// Cancelling the timer drops a pending reconnect task, so it cannot post to mHandler after
    	// the activity is gone.
    	timer_Connecting.cancel();
    }
    

	/**
	 * Returns the localized label for MainActivity.Language: English when the value is exactly
	 * English, Chinese otherwise.
	 */
	private String getLanguageDisplay(){
		String rslt="";
		if(MainActivity.Language.equals("English")){
			rslt=this.getResources().getString(R.string.settings_english);
		}else{
			rslt=this.getResources().getString(R.string.settings_chinese);
		}
		return rslt;
	}
	
    @Override 
    protected  void onActivityResult(int requestCode, int resultCode, Intent data){
    	switch(requestCode){
	    	case requestCode_SelectBTDevice:	//选择蓝牙设备行为
	    		if(resultCode==RESULT_OK){
		            Bundle b =data.getExtras(); //data为B中回传的Intent				            
		            String _BTDeviceName=b.getString("BTDeviceName");
		            String _BTDeviceAddress=b.getString("BTDeviceAddress");
		            MainActivity.dbManager.setParameterValue("BTDeviceName", _BTDeviceName);
		            MainActivity.dbManager.setParameterValue("BTDeviceAddress", _BTDeviceAddress);					            
		            txtSelBTDevice.setText(_BTDeviceName);
		            
		            BTDeviceInfo info=new BTDeviceInfo(_BTDeviceName,_BTDeviceAddress);
		            MainActivity.curBTDeviceInfo=info;
		            
		            
	    		}
    			break;
	    	case requestCode_SelectLanguage:
	    		if(resultCode==RESULT_OK){
		            Bundle b =data.getExtras();
		            newLanguage=b.getString("newLanguage");
		            // The dialog appears only when the chosen language differs from the current
		            // one. Confirming saves it and relaunches the app through restart; cancelling
		            // leaves everything unchanged.
		            if(!newLanguage.equals(MainActivity.Language)){
		    	        AlertDialog alertDialog=new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.public_dialog_information))
		    	        .setMessage(getResources().getString(R.string.settings_confirmSwitchLanguage))
		    	        .setPositiveButton(getResources().getString(R.string.settings_Switch), new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					MainActivity.Language=newLanguage;
		    					MainActivity.dbManager.setParameterValue("Language", newLanguage);
			    				btnLanguage.setText(getLanguageDisplay());
		    					restart();
		    				}
		    	          }).setNegativeButton(getResources().getString(R.string.public_dialog_cancel), new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					dialog.dismiss();
		    				}
		    			}).create();
		    	        alertDialog.show();		            	
		            }
	    		}
    			break;
			default:
		    	break;
    	};
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
    private void restart(){
    	// Starts the package's launch activity with CLEAR_TOP and NEW_TASK, so the app's screens
    	// are recreated under the newly stored language.
    	Intent intent =getPackageManager().getLaunchIntentForPackage(getPackageName());
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}
	
    /**
     * Handles the 106 status reply. On success it refreshes the battery and memory displays and
     * forwards the fifth field as a VidoServiceReplay_105 broadcast; on failure it shows the
     * message. Malformed data ends in the catch block, which stops all three animations.
     */
    private void processReceiver_getSoftVersion(Context context, Intent intent){
    	try{
	    	boolean result=intent.getBooleanExtra("result", false);
			String msg=intent.getStringExtra("message");
			
			
			if(result){
				//StatusReport:5296,99,16902590,12589182,2.19|2
				String[] msgArray=msg.split("\\:"); 
				if(msgArray.length>1){					
					String[] valueArray=msgArray[1].split("\\,");
					
					//Soft Version
					String s=valueArray[0];
					
					//Power Electrity
					int progressval=Integer.parseInt(valueArray[1]);
					setBatteryMemory(flayoutBattery,btnBattery,progressval);
					
					//Total Space
					long cardTotal=Long.parseLong(valueArray[2]);
					//free space
					long cardLeft=Long.parseLong(valueArray[3]);

					double cardTotalDouble=(cardTotal*1.0/1024/1024);
					String stotal=String.format("%1$.1f", cardTotalDouble);
					double cardLeftDouble=(cardLeft*1.0/1024/1024);
					String sleft=String.format("%1$.1f", cardLeftDouble);
					
					// With the sample figures, 12589182*100.0/16902590 is about 74.5, which
					// truncates to 74 and selects the 80 image. The total formats as 16.1 after
					// two divisions by 1024.
					int cardLeftProgress=(int)(cardLeft*100.0/cardTotal);
					setBatteryMemory(flayoutMemory,btnMemory,cardLeftProgress);
					
					Intent intent2=new Intent();
					intent2.putExtra("result", true);
					intent2.putExtra("message", valueArray[4]);
					intent2.setAction("android.intent.action.VidoServiceReplay_105");					
					sendBroadcast(intent2);					
					
                    btnConnect.setBackgroundResource(R.drawable.settings_connect_on);

				}
			}else{
				Toast.makeText(getApplication(),msg,Toast.LENGTH_SHORT).show();
			}

			// The round and sector animations stop on both result paths. The shine animation keeps
			// running unless the catch block runs.
			btnConnect.setEnabled(true);
			imgConnectRound.clearAnimation();
            imgConnectSector.clearAnimation();
    	}catch(Exception ex){
    		imgConnectShineRound.clearAnimation();
    		imgConnectRound.clearAnimation();
    		imgConnectSector.clearAnimation();
    		Toast.makeText(getApplication(),""+ex.toString(),Toast.LENGTH_SHORT).show();
    	}
    }
	
    /**
     * Handles the 108 disconnect reply. Success stores the disconnected flag and switches the icon
     * off; in every case the button is re-enabled and all animations stop.
     */
    private void processReceiver_disconnectBTDevice(Context context, Intent intent){
		try{
			boolean result=intent.getBooleanExtra("result", false);
			String msg=intent.getStringExtra("message");
			
			if(result){
				MainActivity.dbManager.setParameterValue("BTDeviceConnected","disconnected");
                btnConnect.setBackgroundResource(R.drawable.settings_connect_off);
				imgConnectShineRound.clearAnimation();
			}else{
				Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
			}
			
			btnConnect.setEnabled(true);
            imgConnectShineRound.clearAnimation();
            imgConnectRound.clearAnimation();
            imgConnectSector.clearAnimation();
		}catch(Exception ex){
			btnConnect.setEnabled(true);
            imgConnectShineRound.clearAnimation();
            imgConnectRound.clearAnimation();
            imgConnectSector.clearAnimation();
			Toast.makeText(getApplication(), ""+ex.toString(), Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * Handles the 101 connect reply. Success parses the same status format as
     * processReceiver_getSoftVersion and also stores the device and the connected flag. A failure
     * whose message contains java moves on to the next bonded device; any other failure shows the
     * message.
     */
    private void processReceiver_ConnectBTDevice(Context context, Intent intent){
		try{
			boolean result=intent.getBooleanExtra("result", false);
			String msg=intent.getStringExtra("message");
			
			// Cleared before any parsing, so the next tap or discovery result is accepted even if
			// parsing throws.
			isConnecting=false;
			
			if(result){
				//StatusReport:5296,99,16902590,12589182,2.19|2
				String[] msgArray=msg.split("\\:"); 
				if(msgArray.length>1){					
					String[] valueArray=msgArray[1].split("\\,");
					
					//Soft Version
					String s=valueArray[0];
					
					//Power Electrity
					int progressval=Integer.parseInt(valueArray[1]);
					setBatteryMemory(flayoutBattery,btnBattery,progressval);
					
					//Total Space
					long cardTotal=Long.parseLong(valueArray[2]);
					//free space
					long cardLeft=Long.parseLong(valueArray[3]);
					double cardTotalDouble=(cardTotal*1.0/1024/1024);
					String stotal=String.format("%1$.1f", cardTotalDouble);
					double cardLeftDouble=(cardLeft*1.0/1024/1024);
					String sleft=String.format("%1$.1f", cardLeftDouble);
					
					int cardLeftProgress=(int)(cardLeft*100.0/cardTotal);
					setBatteryMemory(flayoutMemory,btnMemory,cardLeftProgress);
					
					// The fifth status field is kept for other screens through the static VideoQty
					// and is also broadcast as VidoServiceReplay_105.
					MainActivity.VideoQty=valueArray[4];
					
					Intent intent2=new Intent();
					intent2.putExtra("result", true);
					intent2.putExtra("message", valueArray[4]);
					intent2.setAction("android.intent.action.VidoServiceReplay_105");					
					sendBroadcast(intent2);
					
					//保存状态
					MainActivity.dbManager.setParameterValue("BTDeviceName", MainActivity.curBTDeviceInfo.getName());
					MainActivity.dbManager.setParameterValue("BTDeviceAddress", MainActivity.curBTDeviceInfo.getAddress());
					MainActivity.dbManager.setParameterValue("BTDeviceConnected","connected");
					
					//更新界面图标
					txtSelBTDevice.setText(MainActivity.curBTDeviceInfo.getName());
					btnConnect.setBackgroundResource(R.drawable.settings_connect_on);
					imgConnectShineRound.startAnimation(animation_connecting_shineround);
					imgConnectRound.clearAnimation();
					imgConnectSector.clearAnimation();
					
					connect_count=0;
				}
			}else{
				btnConnect.setBackgroundResource(R.drawable.settings_connect_off);
				MainActivity.dbManager.setParameterValue("BTDeviceConnected","disconnected");
				
				// on an exception from the service, try the next bonded E2 device
				if(msg.indexOf("java")>-1){
					bondedE2_index++;
					if(bondedE2_index<bondedE2List.size()){
						MainActivity.curBTDeviceInfo=bondedE2List.get(bondedE2_index);

						Intent intent_connect=new Intent();
						intent_connect.setAction("android.intent.action.vidocmd");
						intent_connect.putExtra("what", MainActivity.what_ConnectBTDevice);
						intent_connect.putExtra("btAddress", MainActivity.curBTDeviceInfo.getAddress());
					    sendBroadcast(intent_connect);
					    
					    isConnecting=true;

					    mBTAdapter.cancelDiscovery();
					
					}else{
						imgConnectShineRound.clearAnimation();
						imgConnectRound.clearAnimation();
						imgConnectSector.clearAnimation();
						txtSelBTDevice.setText(R.string.settings_selectBTDevice);
						Toast.makeText(SettingsActivity.this,getResources().getString(R.string.selectBTDevice_searchCompleteNotFind),Toast.LENGTH_LONG).show();
						Intent intent_BTFail=new Intent(SettingsActivity.this,BTConnectFailActivity.class);
						startActivity(intent_BTFail);
					}
				}else{
					imgConnectShineRound.clearAnimation();
					imgConnectRound.clearAnimation();
					imgConnectSector.clearAnimation();
					Toast.makeText(getApplication(),msg,Toast.LENGTH_SHORT).show();
				}
			}
			
			// Re-enables the connect button after every reply that is handled without an
			// exception.
			btnConnect.setEnabled(true);
			switchBegin=true;
		}catch(Exception ex){
			switchBegin=true;
			MainActivity.dbManager.setParameterValue("BTDeviceConnected","disconnected");
			btnConnect.setEnabled(true);
            imgConnectShineRound.clearAnimation();
            imgConnectRound.clearAnimation();
            imgConnectSector.clearAnimation();
			btnConnect.setBackgroundResource(R.drawable.settings_connect_off);
			Toast.makeText(getApplication(),ex.toString(), Toast.LENGTH_SHORT).show();
			
			isConnecting=false;
		}		
    }
    
    
    
	/**
	 * Downloads the version page and writes its text in UTF-8 to aaatest.txt in external storage,
	 * showing any error in txtTest. The request runs on whichever thread calls this method.
	 */
	public void getXMLForNet(){
		try{
			String httpPath="http://www.vendor.example/apkversion/apkversion.htm";    
	        String xml=getContent(httpPath,"UTF-8");    
	        
	        File file=new File(Environment.getExternalStorageDirectory(), "aaatest.txt");
	        FileOutputStream out=new FileOutputStream(file);
	        OutputStreamWriter writer=new OutputStreamWriter(out,"UTF-8");
	        writer.write(xml);
	        writer.flush();
	        writer.close();
	        out.close();
		}catch(Exception ex){
			txtTest.setText(ex.toString());
		}
	}
	
	/**
	 * Returns the whole body decoded with the given encoding, but only for HTTP 200; any other
	 * status returns null. Only a 6000 ms read timeout is set, and connection failures are thrown
	 * to the caller.
	 */
	public String getContent(String path,String encoding)throws Exception{
		URL url=new URL(path);    
        HttpURLConnection conn=(HttpURLConnection)url.openConnection();                
        conn.setRequestMethod("GET");    
        conn.setReadTimeout(6000);  
        String s=null;
        if(conn.getResponseCode()==200){    
            InputStream in=conn.getInputStream();    
            ByteArrayOutputStream out=new ByteArrayOutputStream();
            byte[] data=new byte[1024];    
            // Copies the stream in 1024-byte chunks until read returns -1, so the full body is
            // buffered in memory before decoding.
            for(int n;(n=in.read(data))!=-1;) out.write(data,0,n);
            s=out.toString(encoding); 
            in.close();
        }        
        conn.disconnect();
        return s;
	}
	
	
	/**
	 * Returns true once the thread is started, not when its work finishes. Results arrive later
	 * through mHandler.
	 */
	private boolean DoCmd(int what){
		boolean rslt=false;
		try{			
			new Thread(new ReceiveDataRunnable(what)).start();			
			rslt=true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return rslt;
	}

	/**
	 * Background task keyed by a what code. Only what_getUpdateVersion does any work; other codes
	 * end the thread without posting anything.
	 */
	public class ReceiveDataRunnable implements Runnable{
		private int what;
		
		public ReceiveDataRunnable(int _what){
			what=_what;
		}
		
		@Override 
		public void run(){
			try{
				if(what==what_getUpdateVersion){
					String rslt="";
					try{
						String httpPath="http://www.vendor.example/apkversion/apkversion.htm";    
				        String xml=getContent(httpPath,"UTF-8");
				        rslt=xml;
					}catch(Exception ex){
						// On failure, the exception text is posted instead of the page. It has no
						// [myfgf] separator, so mHandler ignores it.
						rslt=""+ex.toString();
					}
					
					Message msg = Message.obtain(); 
					msg.what = what; 					
					msg.obj = rslt; 
					mHandler.sendMessage(msg);					
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Created during construction of the activity on the main thread, so handleMessage runs there
	 * and may touch views. It takes posts from the reconnect timer and from ReceiveDataRunnable.
	 */
	private Handler mHandler=new Handler(){
		@Override 
		public void handleMessage(Message msg){
			switch(msg.what){
				case MainActivity.what_ConnectBTDevice:
					try{
						String rslt=(String)msg.obj;
						// A missing device or empty address resets the connect icon and sends
						// nothing, so an automatic reconnect with no stored device just asks the
						// user to choose one.
						if(MainActivity.curBTDeviceInfo==null){
							Toast.makeText(SettingsActivity.this,getResources().getString(R.string.settings_selectBTDeviceFisrt),Toast.LENGTH_LONG).show();
			                btnConnect.setBackgroundResource(R.drawable.settings_connect_off);
							switchBegin=true;
							return;
						}
						
						String address=MainActivity.curBTDeviceInfo.getAddress();
						if(address==null||address.equals("")){								
							Toast.makeText(SettingsActivity.this,getResources().getString(R.string.settings_selectBTDeviceFisrt),Toast.LENGTH_LONG).show();
			                btnConnect.setBackgroundResource(R.drawable.settings_connect_off);
							switchBegin=true;
							return;
						}
						
						// Same command as the connect tap; isConnecting is set so further taps are
						// refused until the 101 reply clears it.
						connect_count++;
						Intent intent=new Intent();
						intent.setAction("android.intent.action.vidocmd");
						intent.putExtra("what", MainActivity.what_ConnectBTDevice);
						intent.putExtra("btAddress", MainActivity.curBTDeviceInfo.getAddress());
					    sendBroadcast(intent);
					    
					    isConnecting=true;
		                
		                imgConnectShineRound.startAnimation(animation_connecting_shineround);
		                imgConnectRound.startAnimation(animation_connecting_round);
		                imgConnectSector.startAnimation(animation_connecting_sector);
					}catch(Exception ex){
						
					}
					break;
				case what_getUpdateVersion:
					try{
						String rslt=(String)msg.obj;
						try{
							// The regex \[myfgf] matches the literal text [myfgf]. A null body
							// from a non-200 response throws here and is swallowed by the inner
							// catch.
							String[] rsltArray=rslt.split("\\[myfgf]"); //得到分隔的数组值,当分隔符是特殊符号的时候，一定要加上转义
							if(rsltArray.length>=2){
								// Takes characters 1 to 3 of the first segment; for example, a
								// segment starting with x4.5 gives 4.5. Only values above 4.3 keep
								// the text for UpdateActivity and turn the version label red.
								String romoteVersionStr=rsltArray[0].substring(1,4); //得到数组的第1个的位置(下标为0),就是文件的版本
								remoteVersion=Double.parseDouble(romoteVersionStr); //定义版本为全局变量
								if(remoteVersion>4.3){
									remoteStr=rslt;
									btnVersion.setTextColor(0xffff0000);
								}
							}
						}catch(Exception ex){								
						}
					}catch(Exception ex){
						
					}
					break;
				// Cycles the index through 1 to 8 and back to 0: after 8 the increment gives 9,
				// which resets to 0, and the button shows M0.
				case what_connectingBack:
					try{
						Connecting_imageIndex++;
						
						if(Connecting_imageIndex>8) Connecting_imageIndex=0;
						 btnConnect.setText("M"+Connecting_imageIndex);
					}catch(Exception ex){
						
					}
					break;
			default:
				break;
			}
		};
	};
}
