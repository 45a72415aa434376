/*
 * Runs as a foreground Android service that controls one Bluetooth RFCOMM device with text
 * commands, driven by broadcasts with action "android.intent.action.vidocmd" and an integer "what"
 * extra. CommandReceiver checks the shared isBusy flag, then DoCmd starts a new thread running
 * ReceiveDataRunnable, which switches on what to connect, disconnect, send a command and read its
 * reply, or download a file. Results go back as broadcasts whose action ends with the what code,
 * and most operations also broadcast the shared curState string under what_getDeviceStatus. After
 * a connect, a Timer task polls the device every 30 seconds. Static fields hold the connection
 * flag, the current state and its timestamp, and are read and written by the receiver, the worker
 * threads and the timer thread.
 */
package calvinex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import calvinex.calvinex.MainActivity;
import calvinex.calvinex.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class VidoService extends Service {
	
	 /**
	  * Replaced on every onStartCommand and unregistered in onDestroy; it is the only entry point
	  * for requests.
	  */
	 CommandReceiver cmdReceiver;//命令接收对象
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");	
	/**
	 * Static, so it keeps the last address; each connect request overwrites it with the intent's
	 * "btAddress" extra before the worker thread reads it.
	 */
	private static String btAddress = "00:19:5D:EE:9B:8F";
	private BluetoothAdapter btAdapter = null; 
	private BluetoothSocket btSocket = null;
	/**
	 * Set true only after the socket connects; cleared when a write fails, on disconnect and in
	 * stopService, so a lost link is only noticed on the next send.
	 */
	private static boolean isConnected = false;
	/**
	 * Set by each command method while it uses the socket; the receiver refuses new requests and
	 * the timer skips its poll while it is true.
	 */
	public static volatile boolean isBusy = false;

	private NotificationManager mNotificationManager;
	
	private OutputStream outStream = null;
	private InputStream inStream = null;
	public boolean bluetoothFlag = true;
	private String encodeType = "UTF-8";

 	/**
 	 * Holds either a "STATUS:n" string set by this class or the raw text of an LC_GET_STATUS
 	 * reply; curStateHappened records when it was last refreshed.
 	 */
 	private static String curState = "";
 	private static Date curStateHappened;
	/**
	 * Static handle to the most recently started runnable only; refreshRunEnable toggles its flag.
	 */
	public static ReceiveDataRunnable receiveDataRunnable;
 	private Thread runThread;
    private Timer timer_CheckDeviceStatusSchedule;
    private TimerTask timerTask_CheckDeviceStatusSchedule;

    /**
     * Set by the receiver when a stop is requested; the download loop then watches incoming data
     * for the device's LC_STOP_SEND_VIDEO echo.
     */
    public static volatile boolean stopDownload = false;
    /**
     * Request codes: the same numbers arrive in the "what" extra and are appended to reply
     * actions, so the sender must use identical values.
     */
    private final int what_StopService = 100;
    private final int what_ConnectBTDevice = 101;
    private final int what_SyncTime = 102;
    private final int what_getVolLevel = 103;
    private final int what_getCard = 104;
    private final int what_getVideoQty = 105;
    private final int what_getSoftVersion = 106;
    private final int what_getConnectState = 107;
    private final int what_disconnectBTDevice = 108;
    private final int what_disconnectBTDeviceByStopService = 100108;
    private final int what_getDeviceStatus = 109;
   
    private final int what_StartVideo = 200;
    private final int what_StopVideo = 201;
    private final int what_StartAudio = 203;
    private final int what_StopAudio = 204; 
    private final int what_setVideoQtyNormal = 205;
    private final int what_setVideoQtyHigh = 206; 
    private final int what_getVideoListBlueTooth = 207;
    private final int what_deleteVideoFileBlueTooth = 208; 
    private final int what_downloadVideoFileBlueTooth = 209; 
    private final int what_getAudioListBlueTooth = 210;
    private final int what_deleteAudioFileBlueTooth = 211; 
    private final int what_downloadAudioFileBlueTooth = 212;   
    private final int what_checkDeviceStatusSchedule = 213;      
    private final int what_stopSendVideo = 214;  
    private final int what_getBondedDevices = 300;
    private int stopDownloadCount = 0;
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// One Timer per service instance; start and stop only cancel individual tasks, and the
		// Timer itself is cancelled in onDestroy.
		timer_CheckDeviceStatusSchedule = new  Timer();  
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}


    @SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        //注册命令接收函数
		if(cmdReceiver!=null) unregisterReceiver(cmdReceiver);
		cmdReceiver = new CommandReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.vidocmd");
        // From API 33 a runtime-registered receiver must declare its export state;
        // RECEIVER_NOT_EXPORTED accepts broadcasts only from this app.
        if(Build.VERSION.SDK_INT>=33) registerReceiver(cmdReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(cmdReceiver, filter);
        
        Notification notification = new Notification(R.drawable.ic_launcher,getString(R.string.app_name) ,System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);      
        notificationIntent.setClass(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Tapping the notification brings MainActivity's launcher task to the front.
        PendingIntent pendingintent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        
        notification.setLatestEventInfo(this.getApplicationContext(),getString(R.string.service_notify_title),
        		  getString(R.string.service_notify_content), 
        		  pendingintent);
        
        // Keeps the service in the foreground; the same id is cancelled in onDestroy.
        startForeground(notifyID, notification);
        return super.onStartCommand(intent, flags, startId);
	}
	
    private final int notifyID = 231358528;
    
	@Override
	public void onDestroy(){	
		super.onDestroy();	
		unregisterReceiver(cmdReceiver);
        StopTimerTask_CheckDeviceStatusSchedule();   
        timer_CheckDeviceStatusSchedule.cancel();
        mNotificationManager.cancel(231358528);        
        stopForeground(true);
	}
	
	/**
	 * 停止服务
	 */
	public void stopService(){
		// Exceptions are swallowed so stopSelf is always reached, which in turn runs onDestroy.
		try{
			if (btSocket!=null) {
				btSocket.close();
				btSocket = null;
				isConnected = false;
    	    	isBusy = false;
			} 
			StopTimerTask_CheckDeviceStatusSchedule();	
		} catch(Exception ex) {
			
		}  
		this.stopSelf();
	}
	

	/**
	 * Clears the run flag of the last ReceiveDataRunnable, blocks the caller for the given
	 * milliseconds (every caller passes 100), then sets the flag again.
	 */
	private void refreshRunEnable(int millisecond){
		if(receiveDataRunnable!=null){
			receiveDataRunnable.runEnable = false;
			try{
				Thread.sleep(millisecond);
			} catch(Exception ex){}
			receiveDataRunnable.runEnable = true;
		}
		
	}
	/**
	 * 将执行结果返回至主界面 
	 * @param what
	 * @param result
	 * @param rslt
	 */
	public void replayMaster(int what,boolean result, String rslt){
		// The action carries the request code, e.g. what 109 gives
		// "android.intent.action.VidoServiceReplay_109"; extras are "result" (boolean) and
		// "message" (text).
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("message", rslt);
		intent.setAction("android.intent.action.VidoServiceReplay_"+String.valueOf(what));//加入标识符用于接收反馈信息
		sendBroadcast(intent);
	}
	/**
	 * 从蓝牙传输管道中读数据 
	 * @param breakLength 中断读取的循环时的长度，0为忽略不配置使用
	 * @param breakSubStr 中断读取的循环时的字符串，""表示不对字符串进行配置，;OK表示遇到OK、EMPTY、NO TCARD或BUSY时中断
	 * @return 读取到的数据
	 */
	private StringBuffer readBuffer(int breakLength,String breakSubStr){
		// Polls every 100 ms for at most 30 rounds (about 3.1 s including the first sleep) and
		// stops early on breakLength, on the marker, or after six polls in a row with no data.
		StringBuffer receivedStrBuffer = new StringBuffer();
		try{
			SystemClock.sleep(100);
			int receiveCycle = 0;
			int emptyCnt = 0;
			InputStream inputStream = null;		
			try{
				inputStream = btSocket.getInputStream();
			} catch(IOException e){
				// The error text is returned as if it were reply data, so callers pass it on as a
				// successful message.
				receivedStrBuffer.append(e.toString());
				return receivedStrBuffer;
			}
			
			// Example: a device that never answers gives six empty polls, emptyCnt reaches 6, and
			// the check at the top of the seventh round ends the loop after about 0.7 s.
			while(receiveCycle<30){//最多循环30次
				receiveCycle += 1;
				
				if(emptyCnt>5) break;//每次100毫秒计算,大于此值说明已经完结没有数据了，可退出
				SystemClock.sleep(100);		
				if(inputStream!=null){
					byte []temp = new byte[1024];
					int len = inputStream.available()>0 ? inputStream.read(temp,0,1023) : 0;//只读已到达的数据，避免设备不应答时阻塞
					if(len>0){
						emptyCnt = 0;
						byte []btBuf = new byte[len];
						System.arraycopy(temp, 0, btBuf, 0, btBuf.length);
						// Each chunk of up to 1023 bytes is decoded on its own and appended.
						receivedStrBuffer.append(new String(btBuf,encodeType));
						if(breakLength>0){
							// Length is measured in characters of the whole buffer, e.g.
							// breakLength 8 stops as soon as eight or more characters have
							// arrived, even if more are in that chunk.
							if(receivedStrBuffer.length() >= breakLength){
								break;
							}
						}
						else{
							// Only the chunk just read is searched for the end keywords, not the
							// accumulated text.
							if(breakSubStr.equals(";OK")){
								String rslt = new String(btBuf,encodeType);
								if(rslt.indexOf("OK")>-1
										||rslt.indexOf("EMPTY")>-1
										||rslt.indexOf("NO TCARD")>-1
										||rslt.indexOf("BUSY")>-1 )
								break;
							}else {
								// With no marker and no length limit, reading continues until the
								// empty-poll or 30-round limit.
								if(breakSubStr.equals("") && breakSubStr == "") continue;
								String rslt = new String(btBuf,encodeType);
								if(rslt.indexOf(breakSubStr)>-1) break;
							}

						}
					}else{
						emptyCnt++;
					}
				}else{
					emptyCnt++;
				}						
			}
		} catch(Exception ex){
			// Any exception is appended with a "readBuffer:" prefix, keeping data already read.
			receivedStrBuffer.append("readBuffer:"+ex.toString());
		}
		return receivedStrBuffer;
	}
	

	/**
	 * 执行命令
	 * @param cmd
	 */
	private void DoCmd(int what,String cmd){
		try{
			// Each call replaces the static runnable reference and starts a fresh thread; earlier
			// threads are neither waited for nor stopped here.
			receiveDataRunnable = new ReceiveDataRunnable(what,cmd); 
			runThread = new Thread(receiveDataRunnable,"");
			runThread.start();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * 中断处理中运行的线程
	 */
	private boolean interruptRunThread(){
		boolean isok = false;
		try{
			if(runThread!=null && runThread.isAlive())  runThread.interrupt();
			isok = true;
		}catch(Exception ex){}
		return isok;
	}
	
	/**
	 * Returns the literal "ok" on success and an error text otherwise; callers test for "ok". The
	 * bytes are written as given, with no terminator added.
	 */
	public String SendCommandOnly(String cmd) {
		String rslt = "";
		try{
			if (btSocket == null) {
				return  "Please set the bluetooth.";
			}

			if (isConnected) {
				byte[] msgBuffer = null;
				try {
					// If encoding fails msgBuffer stays null, the write then throws
					// NullPointerException, and the outer catch turns it into the result text.
					msgBuffer = cmd.getBytes(encodeType);
				} catch (UnsupportedEncodingException e) {
					rslt = "转换字符错误："+encodeType;
				}
				try {
					OutputStream outStream = btSocket.getOutputStream();
					outStream.write(msgBuffer);
					rslt = "ok";
				} catch (IOException e) {
				     // A failed write is the only place a send marks the link down, which makes
				     // later requests report "Please set the bluetooth.".
				     isConnected = false;
					rslt = "Send data fail"+e.toString();
				}
			} else{
				rslt = "Please set the bluetooth.";
			}
		} catch(Exception ex){
			rslt = ex.toString();
		}
		return rslt;
	}
	

	/**
	 * 计算当前状态的持续时间（秒），如果没有记录则返回0
	 */
	public long getStateHappenedDuration(){
		long rslt = 0;
		try{
			if(curStateHappened==null) rslt = 0;
			else{
				Date now = new Date();
			    rslt = (now.getTime() - curStateHappened.getTime())/1000;	
			}
		}catch(Exception ex){}
		return rslt;
	}
	/**
	 * 连接蓝牙 
	 */
	public synchronized void connectBTDevice(int what){
		isBusy = true;
    	   	try{
    	    	String rslt = "";
    	    	// When already connected, the link is probed with LC_GET_SOFTVER; success replies
    	    	// with the version plus ",alread conn" and returns without reconnecting, otherwise
    	    	// it falls through to a full reconnect.
    	    	if(isConnected){
    	    		try{
    	    			rslt = SendCommandOnly("LC_GET_SOFTVER");
    	    			if(rslt.equals("ok") || rslt == "ok"){
    	    				StringBuffer  receivedStrBuffer = readBuffer(8,"");
    	    				replayMaster(what,true,receivedStrBuffer.toString()+",alread conn");
    	    				curState = "STATUS:0";
    	    				replayMaster(what_getDeviceStatus,true,curState);
    	    				curStateHappened = new Date();
    	    			    isBusy = false;
	    				    return;
    	    			}
    	    		} catch(Exception ex){}
	    			isConnected = false;
	    	    	isBusy = false;
    	    	}

    	    	int  ConnectCount ;	
    	    	try{
    	    		// Any previous socket is closed before a new one is made so only one RFCOMM
    	    		// channel is held.
    	    		if (btSocket!=null) {
        	    		btSocket.close();
        	    		btSocket = null;
    	    		}    	    		
        	    }
        	    catch(Exception ex2){
        	    	rslt = "A:"+ex2.toString();
        	    }
    	    	
       	    	
        		try {
	    	    	Thread.sleep(200);
	    			if(!isConnected){	    				
	    				if(btAdapter==null) btAdapter = BluetoothAdapter.getDefaultAdapter();
	    				else{
	    					btAdapter = null;
	    					btAdapter = BluetoothAdapter.getDefaultAdapter();
	    				}
    	    			if (btAdapter==null) {
    	    				rslt = "F:No devices supporting Bluetooth!";
    	    				replayMaster(what,false,rslt);
    	    				return;
    	    			}
    	    			
    	    			// Enabling is asynchronous; the 500 ms pause is the only wait, and the
    	    			// state is not checked again before connecting.
    	    			if (btAdapter.getState() == BluetoothAdapter.STATE_OFF) {//关闭状态
			                btAdapter.enable(); 
			                try {
			                    Thread.sleep(500);
			                } catch (InterruptedException e) {
			                    e.printStackTrace();
			                }
    	    			}

        	  	    	UUID dvcUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        	    		// Discovery is cancelled first because an active scan slows RFCOMM
        	    		// connects.
        	    		btAdapter.cancelDiscovery();
        	    		ConnectCount = 0;

        	    		// Runs exactly once: ConnectCount starts at 0 and becomes 1 on the first
        	    		// pass.
        	    		while(ConnectCount<1)
        	    		{//尝试小于1次数
        	    			ConnectCount++; //计数器累加
        	    			Thread.sleep(500); //等待
        		    		try{
        		    			BluetoothDevice btDev = btAdapter.getRemoteDevice(btAddress);
        		    			BluetoothSocket tmp_Socket = null;

        	        	    	// Build.VERSION.SDK is a string, so it is parsed; API 10 and later
        	        	    	// use the insecure RFCOMM socket, older releases the secure one.
        	        	    	if(Integer.parseInt(Build.VERSION.SDK)>=10)
        	        	    	try {
        	        	    		tmp_Socket = btDev.createInsecureRfcommSocketToServiceRecord(dvcUUID);	//安全系数底    	        	    		 
        	        	    	} catch (IOException e) {
        	        	    		rslt  = "B:"+e.toString();
        	        	    	}
        	        	    	else{
        	        	    		try {
        	        	    		    tmp_Socket = btDev.createRfcommSocketToServiceRecord(dvcUUID);   //安全系数高
        	        	    		} catch (IOException e) {
        	        	    			rslt  = "C:"+e.toString();	        	    			      	    			
        	        	    		}
        	        	    	}    		  

        	        	    	// If socket creation failed, tmp_Socket is null and connect throws
        	        	    	// NullPointerException, which is not an IOException and ends in
        	        	    	// the outer catch with an "E:" prefix.
        	        	    	btSocket = tmp_Socket;
        	      	    	    Thread.sleep(1000);
        	    	    		btSocket.connect();    
        	    	    		isConnected = true;	 
        	    	    		rslt  = "ok";
        	    	    		break;
        		    		} catch(IOException ex){ //失败情况
        	    	    		isConnected = false;
        		    			// A failed connect yields a message such as "1:" plus the
        		    			// exception text, and the half-open socket is closed.
        		    			rslt = String.valueOf(ConnectCount)+":"+ex.toString();//绑定失败不进行处理
        		    			try {
								    if (btSocket!=null) {
				        	    		btSocket.close();
				        	    		btSocket = null;
			    		    		}  
        		    				Thread.sleep(100);
								} catch(Exception ex2) {
									ex2.printStackTrace();
								}
        		    		}
        	    		}  
	    		    }
         	  } catch(Exception ex){ //失败情况
     	    		isConnected = false;
	    			rslt = "E:" + ex.toString();//绑定失败不进行处理
         	  }
        		
        		
    	    	// After connecting: stamp the state, start the poll timer, send "time:yyyy-MM-dd
    	    	// HH:mm:ss" and discard its reply, then ask for the version and reply to the
    	    	// caller with it plus ",ok".
    	    	if(isConnected){
    	    		curStateHappened = new Date();
    	    		StartTimerTask_CheckDeviceStatusSchedule();
					SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式

					String cmd = "time:"+df.format(new Date());
					rslt = SendCommandOnly(cmd);
    	    		
	    			// If either send fails, SendCommandOnly has cleared isConnected, so the
	    			// failure block below reports the last result text.
	    			if(rslt.equals("ok") || rslt == "ok" ){
	    				readBuffer(8,"");
	    				Thread.sleep(200);
	    	    		rslt = SendCommandOnly("LC_GET_SOFTVER");
    	    			if(rslt.equals("ok") || rslt == "ok"){
		    				StringBuffer receivedStrBuffer = readBuffer(8,"");
    	    				replayMaster(what,true,receivedStrBuffer.toString()+",ok");
    	    				curState ="STATUS:0";
	    					replayMaster(what_getDeviceStatus,true,curState);
    	    			}
	    			}
    	    	}
    	    	if(!isConnected){//连接失败，或发送校时、版本命令失败
    	    		replayMaster(what,false,rslt);
    	    		curState ="STATUS:-1";
	    			replayMaster(what_getDeviceStatus,true,curState);
    	    	}
    		  
    	    	
        	} catch(Exception ex){
        		replayMaster(what,false,ex.toString());
        		curState ="STATUS:-1";
    			replayMaster(what_getDeviceStatus,true,curState);
         	}
    	   	// The early return when no adapter exists skips this, but ReceiveDataRunnable's
    	   	// finally clears isBusy afterwards.
    	   	isBusy = false;
    }
	
	 /**
	  * 断开与蓝牙设备的连接 
	  */
		public void  disconnectBTDevice(int what,boolean replayWhat){
	    	try{
	    		isBusy =true;
	    		if (btSocket!=null) {
	    		btSocket.close();
	    		btSocket = null;
				isConnected = false;
				isBusy =false;
	    		}

	    		btAdapter = null;     
	    		if(replayWhat) replayMaster(what,true,"");

	    		curState = "STATUS:-1";
    			replayMaster(what_getDeviceStatus,true,curState);
    			isBusy =false;
	    	} catch(Exception ex){
	    		isBusy =false;
	    		replayMaster(what,false,ex.toString());
	    	}
	    	
		}
		
		/**
		 * 发送停止发送视频图片消息
		 */
		public synchronized void ExcecuteCmd_StopSendVideo(int what,String cmd,String updateStatus,
				int breakLength,String breakSubStr){
			try{

				isBusy = true;
				String rslt = SendCommandOnly("LC_STOP_SEND_VIDEO");//执行停止发送命令
				if(!rslt.equals("ok") && rslt != "ok"){
					replayMaster(what,false,"");
					curState = "STATUS:-1";
					replayMaster(what_getDeviceStatus,true,curState);
				}
				
				isBusy = false; 
			} catch(Exception ex){
				isBusy = false;
				replayMaster(what,false,ex.toString());
			}
		}
		
		
		/**
		 * 执行一般命令 
		 * @param what
		 * @param cmd：发送命令
		 * @param updateStatus
		 * @param breakLength
		 * @param breakSubStr
		 */
		public synchronized void ExcecuteCmdNormal(int what,String cmd,String updateStatus,
				int breakLength,String breakSubStr){
			try{
				isBusy = true;
				String rslt = SendCommandOnly(cmd);//发送命令
				if(rslt.equals("ok") || rslt == "ok"){
					StringBuffer  receivedStrBuffer = readBuffer(breakLength,breakSubStr);
					if(receivedStrBuffer == null){
						replayMaster(what,true,"null");
					} else {
						replayMaster(what,true,receivedStrBuffer.toString());
					}
						
					curState =updateStatus;
					curStateHappened = new Date();
					replayMaster(what_getDeviceStatus,true,curState);
				} else{
					replayMaster(what,false,"");
					curState = "STATUS:-1";
					replayMaster(what_getDeviceStatus,true,curState);
				}
				
				isBusy = false; 
			} catch(Exception ex){
				isBusy = false;
				replayMaster(what,false,ex.toString());
			}
		}	
		/**
		 * 从设备下载文件
		 * @param what
		 * @param cmd
		 * @param updateStatus
		 * @param fold
		 */

		@SuppressWarnings("resource")
		public synchronized void downloadFileBlueTooth(int what,String cmd,String updateStatus,String fold){
			String rslt = "";
			try{
				
				isBusy = true;
				rslt = SendCommandOnly(cmd);
				if(rslt.equals("ok") || rslt == "ok"){
					rslt = "";
					String TitleArray[] = cmd.split("\\:")[1].split("\\@");
					// The temp name drops the last three characters of the file name and adds
					// "tmp", so "clip.avi" becomes "clip.tmp".
					String TitleTmp = TitleArray[0].substring(0, TitleArray[0].length()-3)+"tmp";
					long doanloadBytes = 0;
					long doanloadRequired = Long.parseLong(TitleArray[2])  ;
					long receiveCycle = 0;    
					long receiveCycleMax = doanloadRequired/1000+15;//设置最大读取次数
					FileOutputStream fileOutputStream = null;
					File fileTmp =  new File(MainActivity.RootPath+File.separator+
							File.separator+fold+File.separator+TitleTmp);
					File downloadFolder = new File(MainActivity.RootPath+File.separator+fold);
					// Both the temp and the final name must resolve inside the target folder;
					// otherwise the thrown IOException reaches the outer catch, which replies with
					// failure.
					if(!isInsideFolder(downloadFolder, fileTmp)
							|| !isInsideFolder(downloadFolder, new File(downloadFolder, TitleArray[0]))){
						throw new IOException("Invalid file name: "+TitleArray[0]);
					}
					String sendCmd = "";
					int downloadCnt = 0;

					curState = "STATUS:4";
					curStateHappened = new Date();
					replayMaster(what_getDeviceStatus,true,curState);

					InputStream inputStream = null;	
					try{
						inputStream = btSocket.getInputStream();
					} catch(IOException e){
						e.printStackTrace();
					}
					try {
						// Append mode: bytes already in an existing temp file stay ahead of the
						// newly received data.
						fileOutputStream = new FileOutputStream(fileTmp,true);
						while( receiveCycle < receiveCycleMax  )
						{
							receiveCycle ++;//增加遍历读取计算器
							try {
								SystemClock.sleep(90);//等待一定时间	
								if (doanloadBytes >= doanloadRequired) break;//完成退出
								if( inputStream!=null) {
									byte []temp = new byte[1024];
									// Unlike readBuffer this read blocks, so a silent device holds
									// the thread until data arrives or the socket closes.
									int len = inputStream.read(temp,0,1023);					
									if(len>0){
										byte []btBuf = new byte[len];
										System.arraycopy(temp, 0, btBuf, 0, btBuf.length);
										// While a stop is pending, each chunk is scanned for the
										// echoed stop command; until it appears data is still
										// saved but progress replies are skipped.
										if(stopDownload){
											String tmp = new String(btBuf,encodeType);										
											if(tmp.indexOf("LC_STOP_SEND_VIDEO")>-1){
												sendCmd = "LC_STOP_SEND_VIDEO"; 
												break;
											} else{
												fileOutputStream.write(btBuf);
												doanloadBytes += len;
												// Status is rebroadcast every 10 chunks here to keep
												// curStateHappened fresh so the timer does not poll
												// mid-transfer.
												if(++downloadCnt>=10){//每读取10次回调一次状态
													downloadCnt = 0;
													curState = "STATUS:4";
													curStateHappened = new Date();
													replayMaster(what_getDeviceStatus,true,curState);											
												}	
											}
										} else{
											fileOutputStream.write(btBuf);
											doanloadBytes += len;
											if(++downloadCnt>=10){//每读取10次回调一次进度和状态
												downloadCnt = 0;
												replayMaster(what,true,"downloadedBytes:"+String.valueOf(doanloadBytes));
												curState = "STATUS:4";
												curStateHappened = new Date();
												replayMaster(what_getDeviceStatus,true,curState);
											}																					
										}				
									}	 
								}
							} catch(Exception ex){rslt = ex.toString(); break;}
						}
					} catch(FileNotFoundException ex){
						rslt = ex.toString();
					}
					finally{
						if(fileOutputStream!=null){
							try {
								fileOutputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
					// Three outcomes: the device confirmed the stop, the full byte count arrived
					// with no error (rename and complete), or anything else, reported as failure
					// with STATUS:-1.
					if(stopDownload && sendCmd.equals("LC_STOP_SEND_VIDEO")){
						curState = "STATUS:0";
						curStateHappened = new Date();
						replayMaster(what_getDeviceStatus,true,curState);
						replayMaster(what_stopSendVideo,true,curState);
						stopDownload = false;
						
						
					}else if(rslt.equals("") && doanloadBytes >= doanloadRequired){//文件接收完成，改名！
						String Title = TitleArray[0];
						File fileNew =  new File(MainActivity.RootPath+File.separator+
								fold+File.separator+Title);
						// An existing file with the final name is deleted so the rename of the
						// temp file can take its place.
						if(fileNew.exists()){
							fileNew.delete();
						}
						fileTmp.renameTo(fileNew.getAbsoluteFile());//改文件名
						replayMaster(what,true,"downloadComplete");
						curState = updateStatus;
						curStateHappened = new Date();
						replayMaster(what_getDeviceStatus,true,curState);	
						replayMaster(what_stopSendVideo,true,"downloadComplete");
						stopDownload = false;
					} else{
						replayMaster(what,false,rslt);	
						curState = "STATUS:-1";
						replayMaster(what_getDeviceStatus,true,curState);
					}
				}else{
					replayMaster(what,false,"SendCommandOnly fail");
					curState = "STATUS:-1";
					replayMaster(what_getDeviceStatus,true,curState);
				}
				 // Both flags are cleared on every exit path so the next request and stop are
				 // accepted.
				 isBusy = false;
				 stopDownload = false;
			 } catch(Exception ex){
				 isBusy = false;
				 stopDownload = false;
				replayMaster(what,false,ex.toString());
			 }
		}
		
		
		
		/**
		 * 判断文件是否位于指定目录之内
		 */
		private static boolean isInsideFolder(File folder, File file) throws IOException {
			String folderPath = folder.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
			return filePath.startsWith(prefix);
		}
		
		/**
		 * 写入日志文件 
		 * @param content
		 */
		public void writeLog(String content){
			try {
				SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		        String fileName = MainActivity.RootPath+File.separator+"log.txt";
		        RandomAccessFile randomFile = new RandomAccessFile(fileName, "rw");
		        long fileLength = randomFile.length();
		        randomFile.seek(fileLength);
		        randomFile.writeBytes(df.format(new Date())+"    "+content+"\n\r");
		        randomFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		  //启动检测设备状态的定时器
	    private void StartTimerTask_CheckDeviceStatusSchedule() {
	    	if(timerTask_CheckDeviceStatusSchedule != null){
	    		timerTask_CheckDeviceStatusSchedule.cancel();
	    	}
	    	timerTask_CheckDeviceStatusSchedule = new TimerTask() { 
	    		
	                @Override 
	                public void run() { 
	                	// Polls only when connected, idle, and the state is more than 20 seconds
	                	// old; the first check happens 30 seconds after connecting.
	                	if(isConnected && VidoService.this.getStateHappenedDuration()>20 && !isBusy){
          	    			refreshRunEnable(100);
     						DoCmd(what_checkDeviceStatusSchedule,"");
	                	}
	                }         
	    		}; 
	    		  timer_CheckDeviceStatusSchedule.schedule(timerTask_CheckDeviceStatusSchedule,30000, 30000);//每30秒中执行一次
	    }

	    //停止检测设备状态的定时器
	    private void StopTimerTask_CheckDeviceStatusSchedule() {
	     	if(timerTask_CheckDeviceStatusSchedule != null){
	    		timerTask_CheckDeviceStatusSchedule.cancel();
	    	}
	    }
	    /**
	     * Queries status and stores the raw reply (at least five characters, or less on timeout)
	     * in curState; only an exact "STATUS:0" triggers a version query, other values are
	     * rebroadcast as received.
	     */
	    private void CheckDeviceStatusSchedule(){
	    	String rslt = "";
	    	try{
	    		isBusy = true;
				rslt = SendCommandOnly("LC_GET_STATUS");//查询状态
				// If the send fails, curState keeps its previous value and that value is
				// broadcast.
				if(rslt.equals("ok") || rslt == "ok"){
					StringBuffer receivedStrBuffer = readBuffer(5,"");	
					curState = receivedStrBuffer.toString();//记录当前状态
				}
				if(curState.equals("STATUS:0")){
					rslt = SendCommandOnly("LC_GET_SOFTVER");//获取软件版本
					if(rslt.equals("ok") || rslt == "ok"){
	    				StringBuffer receivedStrBuffer = readBuffer(5,"");
	    				replayMaster(what_getSoftVersion,true,receivedStrBuffer.toString());
	    				curState = "STATUS:0";
	    				replayMaster(what_getDeviceStatus,true,curState);
					} 
				}else{
	 				replayMaster(what_getDeviceStatus,true,curState);
				}
				curStateHappened = new Date();

				isBusy = false; 
			} catch(Exception ex){ 
				isBusy = false;
				curState = "STATUS:-1";  
				curStateHappened = new Date();
				replayMaster(what_getDeviceStatus,true,curState);
			}
	    }	    
	    
		/**
		 * 执行命令线程 
		 */
		public class ReceiveDataRunnable implements Runnable {
			private int what;
			private String cmd;
			volatile boolean runEnable = true; 
			public ReceiveDataRunnable(int _what,String _cmd){
				what = _what;
				cmd = _cmd;
			}
			public void run() {
				String rslt = "";  					
				while(runEnable) {
					try {
						if(what == what_ConnectBTDevice){
							connectBTDevice(what);
						} else if(what  ==  what_disconnectBTDevice  ){
							disconnectBTDevice(what,true);
							if(!isConnected) StopTimerTask_CheckDeviceStatusSchedule();
						}  else if(what  ==  what_disconnectBTDeviceByStopService  ){
							disconnectBTDevice(what,false);
							if(!isConnected) StopTimerTask_CheckDeviceStatusSchedule();
						} else if(what == what_StartVideo){//开始拍摄
							ExcecuteCmdNormal(what,"LC_START_VIDEO","STATUS:1",8,"");

						} else if(what == what_StopVideo){//停止拍摄

							ExcecuteCmdNormal(what,"LC_STOP_VIDEO","STATUS:0",8,"");
						}  else if(what == what_StartAudio){//开始拍摄语音
							ExcecuteCmdNormal(what,"LC_START_AUDIO","STATUS:2",8,"");

						} else if(what == what_StopAudio){//停止拍摄语音
							ExcecuteCmdNormal(what,"LC_STOP_AUDIO","STATUS:0",8,"");
						}  else if(what == what_stopSendVideo){//停止发送视频图片
							ExcecuteCmd_StopSendVideo(what,"LC_STOP_SEND_VIDEO","STATUS:0",8,"");

						} else if(what == what_setVideoQtyNormal){//采集图片质量设为：良好
							ExcecuteCmdNormal(what,"LC_SET_VIDEO_QTY:NORMAL","STATUS:0",8,"");

						} else if(what == what_setVideoQtyHigh){//采集图片质量设为：高
							ExcecuteCmdNormal(what,"LC_SET_VIDEO_QTY:GOOD","STATUS:0",8,"");

						} else if(what == what_getVideoListBlueTooth){//视频列表获取
							ExcecuteCmdNormal(what,"LC_GET_VIDEOLIST","STATUS:0",0,";OK");
						}  else if(what == what_getAudioListBlueTooth){//语音列表获取								
							ExcecuteCmdNormal(what,"LC_GET_AUDIOLIST","STATUS:0",0,";OK");
						} else if(what == what_deleteVideoFileBlueTooth
								||what == what_deleteAudioFileBlueTooth ){//A.删除视频B.删除语音

							ExcecuteCmdNormal(what,cmd,"STATUS:0",8,"");
						}else if(what == what_downloadVideoFileBlueTooth){//V视频下载								
							downloadFileBlueTooth(what,cmd,"STATUS:0","video");
						}else if(what == what_downloadAudioFileBlueTooth){//audio语音下载								
							downloadFileBlueTooth(what,cmd,"STATUS:0","audio");
						} else if(what == what_SyncTime){
		    				// These branches only read whatever the device has already sent; no
		    				// command is written first.
		    				StringBuffer receivedStrBuffer = readBuffer(8,"");
		    				replayMaster(what,true,receivedStrBuffer.toString());
						} else if(what == what_getCard){
		    				StringBuffer receivedStrBuffer = readBuffer(8,"");
		    				replayMaster(what,true,receivedStrBuffer.toString());
						} else if(what == what_getVideoQty){
		    				StringBuffer receivedStrBuffer = readBuffer(8,"");
		    				replayMaster(what,true,receivedStrBuffer.toString());						
						} else if(what == what_getSoftVersion){
							isBusy = true;
							try{

		    	    			rslt = SendCommandOnly("LC_GET_SOFTVER");
		    	    			if(rslt.equals("ok") || rslt == "ok" ){	    				
		    	    				StringBuffer receivedStrBuffer = readBuffer(5,"");	
		    	    				replayMaster(what,true,receivedStrBuffer.toString());
		    	    				curState = "STATUS:0";
		    	    				replayMaster(what_getDeviceStatus,true,curState);
		    	    			}
							} catch(Exception ex){
								replayMaster(what,false,ex.toString());								
							}
							isBusy = false;
						} else if(what ==  what_getDeviceStatus){
							// Probes only when connected, the state is more than 30 seconds old
							// and curState is empty; if it is older but not empty, no reply is
							// sent at all.
							isBusy = true;
							try{
								if(isConnected){
			    					long duration = getStateHappenedDuration();
			     					if(duration>30){	
				     					if(curState.equals("")){			
				     						SendCommandOnly("LC_GET_SOFTVER");
					    	    			Thread.sleep(100);
				     						StringBuffer receivedStrBuffer = readBuffer(8,"");
				    	    				replayMaster(what_getSoftVersion,true,receivedStrBuffer.toString());
					    	    			// An empty read leaves curState empty, so no status
					    	    			// reply is sent for that attempt.
					    	    			if(receivedStrBuffer.length()>0){
					    	    				curState = "STATUS:0";
				    	    					replayMaster(what,true,curState);	
					    	    			} 
				    					}
			       					}else{
				    					replayMaster(what,true,curState);	
				    				}
			     				} else{
			    					replayMaster(what,true,curState);	
			    				}						
							}catch(Exception ex){
								replayMaster(what,true,curState);	
							}
							isBusy = false;

						} else if(what == what_checkDeviceStatusSchedule){
							CheckDeviceStatusSchedule();
						} else if(what == what_getConnectState){
							// Reports the connection flag as the result and the last state as the
							// message, without touching the socket.
							replayMaster(what,isConnected,curState);
						}
						
						runEnable = false;  // runEnable = false给当前线程设置终止标记 
					} catch (Exception e) {
						runEnable = false; 
						isBusy = false;
						e.printStackTrace();
					}finally{
						runEnable = false;
						isBusy = false;
					}

				}
			}

		}
		/**
		 * Runs on the main thread; each accepted request costs a 100 ms sleep in refreshRunEnable
		 * before its worker thread starts.
		 */
		private class  CommandReceiver extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				int what = -1;
				String cmd = "";
				try{
					if(intent.getAction().equals("android.intent.action.vidocmd")){
						what = intent.getIntExtra("what", -1); //what在这里用于确定线程和对应操作的区分

						if(what == what_StopService){
							refreshRunEnable(100);
							stopService();
			    		} else if(what == what_ConnectBTDevice){	
			    			// A busy device gets a busy reply, and isBusy is cleared here, so the
			    			// next request of any kind is accepted.
			    			if(isBusy){
			    				replayMaster(what,false,VidoService.this.getResources().getString(R.string.service_DeviceIsBusy));
			    				isBusy = false;
			    			}
			    			else{
			    				refreshRunEnable(100);
			    				// The address must be set before DoCmd, since connectBTDevice
			    				// reads the static field on the worker thread.
			    				btAddress = intent.getStringExtra("btAddress");
			    				DoCmd(what,cmd);
			    			}
						}  else if(what  ==  what_disconnectBTDevice  ){
			    			if(isBusy){
			    				replayMaster(what,false,VidoService.this.getResources().getString(R.string.service_DeviceIsBusy));
			    				isBusy = false;
			    			}
			    			else{
			    				refreshRunEnable(100);
			    				DoCmd(what,cmd);
			    			}
			    			
						} else if(what  ==  what_getConnectState  ){
			    			if(isBusy){
			    				replayMaster(what,false,VidoService.this.getResources().getString(R.string.service_DeviceIsBusy));
			    				isBusy = false;
			    			}
			    			else{
			    				DoCmd(what,cmd);
			    			}
							
						} else if(what == what_StartVideo
								|| what == what_StopVideo
								|| what == what_StartAudio
								|| what == what_StopAudio
								|| what == what_setVideoQtyNormal
								|| what == what_setVideoQtyHigh){

			    			if(isBusy){
			    				replayMaster(what,false,VidoService.this.getResources().getString(R.string.service_DeviceIsBusy));
			    				isBusy = false;
			    			}
			    			else{
			    				refreshRunEnable(100);
			    				DoCmd(what,cmd);
			    			}
			    		} else if(what == what_getVideoListBlueTooth
			    				||what == what_getAudioListBlueTooth ) {
			    			
			    			if(isBusy){
			    				replayMaster(what,false,VidoService.this.getResources().getString(R.string.service_DeviceIsBusy));
			    				isBusy = false;
			    			}
			    			else{
			    				refreshRunEnable(100);
			    				DoCmd(what,cmd);
			    			}							
						}  else if(what == what_deleteVideoFileBlueTooth
								){//蓝牙 删除视频
			    			if(isBusy){
			    				replayMaster(what,false,VidoService.this.getResources().getString(R.string.service_DeviceIsBusy));
			    				isBusy = false;
			    			}
			    			else{
			    				refreshRunEnable(100);
			    				// The "cmd" extra holds the full device command, sent unchanged by
			    				// ExcecuteCmdNormal.
			    				cmd = intent.getStringExtra("cmd");
			    				DoCmd(what,cmd);
			    			}
			    		} else if(what == what_deleteAudioFileBlueTooth
			    				){//蓝牙 删除音频

			    			if(isBusy){
			    				replayMaster(what,false,VidoService.this.getResources().getString(R.string.service_DeviceIsBusy));
			    				isBusy = false;
			    			}
			    			else{
			    				refreshRunEnable(100);
			    				cmd = intent.getStringExtra("cmd");
			    				DoCmd(what,cmd);
			    			}							
			    		} else if(what == what_downloadVideoFileBlueTooth
			    		 		||what == what_downloadAudioFileBlueTooth ){
			    			if(isBusy){
			    				replayMaster(what,false,VidoService.this.getResources().getString(R.string.service_DeviceIsBusy));
			    				isBusy = false;
			    			}
			    			else{
			    				refreshRunEnable(100);
			    				// For downloads "cmd" must contain the name and byte-count fields
			    				// that downloadFileBlueTooth splits.
			    				cmd = intent.getStringExtra("cmd");
			    				DoCmd(what,cmd);
			    			}
			    		
						} else if(what == what_stopSendVideo){
							// Handled on the receiver thread with no isBusy check, so it can
							// interrupt a running download; a second stop while one is pending
							// gets the busy reply.
							if(stopDownload){
								replayMaster(what,false,""+VidoService.this.getResources().getString(R.string.service_DeviceIsBusy));
	
							} else {
								stopDownload=true;
								cmd = intent.getStringExtra("cmd");
								// Writes directly while the download thread may be reading; the
								// download loop ends when the device echoes this command back.
								String rslt = SendCommandOnly("LC_STOP_SEND_VIDEO");//执行停止发送命令
								if(!rslt.equals("ok") && rslt != "ok"){
									stopDownload = false;
									replayMaster(what,false,"LC_STOP_SEND_VIDEO Fail");
									curState = "STATUS:-1";
									replayMaster(what_getDeviceStatus,true,curState);
								} 
							}
						} else if( what_getSoftVersion == what
								|| what_getVolLevel == what
								|| what_getCard == what
								|| what_getVideoQty == what){
			    			if(isBusy){
			    				replayMaster(what_getSoftVersion,false,"Device is Busy now.");
			    				isBusy = false;
			    			}
			    			else{
			    				refreshRunEnable(100);
			    				DoCmd(what_getSoftVersion,cmd);
			    			}
			    		} 
					}
				}catch(Exception ex){
					// Any exception, including a null action, is reported under the request code,
					// or -1 if it was not read yet.
					replayMaster(what,false,ex.toString());			
				}
			}
		}
}
