/*
 * Tracks one remote video for a download list: its index, title, compact creation date and size,
 * plus progress fields that VideoListAdapterBlueTooth reads to choose a row's state and updates
 * through its setters.
 */
package calvinex.calvinex;

public class VideoInfoBlueTooth {
	private int FileIndex;
	private String Title;
	private String CreateDate;
	private long FileSize;
	/**
	 * Compared with FileSize: a value at or above it marks the download complete.
	 */
	private long DownloadedBytes;
	private boolean DownloadState;
	private long DownloadOffset; //下载文件偏移量
	/**
	 * A value above zero while nothing is downloaded yet shows the row as waiting;
	 * setDownloadFinished resets it to 0.
	 */
	private long DownloadRequired; //下载文件所需传输字节数
	
	/**
	 * Starts with no progress: zero bytes, zero offset and required count, and a false state flag.
	 */
	public VideoInfoBlueTooth(int _FileIndex, String _Title, String _CreateDate, long _FileSize){
		FileIndex = _FileIndex;
		Title = _Title;
		CreateDate = _CreateDate;
		FileSize = _FileSize;
		DownloadedBytes = 0L;
		DownloadState = false;
		DownloadOffset = 0;
		DownloadRequired = 0;
	}
	
	public int getFileIndex(){
		return FileIndex;
	}
	
	public String getTitle(){
		return Title;
	}
	
	public void setTitle(String _Title){
		Title = _Title;
	}
	
	public String getCreateDate(){
		return CreateDate;
	}
	
	public void setCreateDate(String _CreateDate){
		CreateDate = _CreateDate;
	}
	
	public long getFileSize(){
		return FileSize;
	}
	
	public long getDownloadedBytes(){
		return DownloadedBytes;
	}
	
	public void setDownloadedBytes(long _DownloadedBytes){
		DownloadedBytes = _DownloadedBytes;
	}
	
	public boolean getDownLoadState(){
		return DownloadState;
	}
	
	public void setDownloadState(boolean _DownloadState){
		DownloadState = _DownloadState;
	}
	
	public long getDownloadOffset(){
		return DownloadOffset;
	}
	
	public void setDownloadOffset(long _DownloadOffset){
		DownloadOffset = _DownloadOffset;
	}
	
	public long getDownloadRequired(){
		return DownloadRequired;
	}
	
	public void setDownloadRequired(long _DownloadRequired){
		DownloadRequired = _DownloadRequired;
	}
}
