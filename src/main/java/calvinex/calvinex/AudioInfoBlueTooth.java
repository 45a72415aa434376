/*
 * Holds one recording listed on the Bluetooth device together with its transfer progress.
 * AudioListAdapterBlueTooth changes the progress fields through its setters and reads them back in
 * getView to pick the status icon, the percentage text and the progress bar width.
 */
package calvinex.calvinex;

public class AudioInfoBlueTooth {
	private String Title;
    private String CreateDate;
    private int FileIndex;
    private long FileSize;
    private long DownloadedBytes;    //已下载字节数
    private boolean DownloadState;
    
    /**
     * Offset and size of the requested transfer; the adapter treats a DownloadRequired above zero
     * as a queued or running download.
     */
    private long DownloadOffset;     //下载Offset
    private long DownloadRequired;   //下载大小

    

    /**
     * A new entry starts idle, with nothing downloaded and no pending request, which the adapter
     * shows as a blank progress label and a transparent row.
     */
    public AudioInfoBlueTooth(int _FileIndex,String _Title, String _CreateDate, long _FileSize){
    	this.FileIndex = _FileIndex;
    	this.Title = _Title;
        this.CreateDate = _CreateDate;
        this.FileSize = _FileSize;
        this.DownloadedBytes = 0;
        this.DownloadState = false;
        this.DownloadOffset = 0;
        this.DownloadRequired = 0;
        
    }
	
	public int getFileIndex(){
		return FileIndex;
	}
	
	public String getTitle(){
		return Title ;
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

    public long getFileSize(){ return FileSize;}
    
    public long getDownloadedBytes(){
    	return DownloadedBytes;
    }
    
    public void setDownloadedBytes(long _DownloadedBytes){
    	this.DownloadedBytes = _DownloadedBytes;
    }
    
    public boolean getDownLoadState(){
    	return DownloadState;
    }
    
    public void setDownloadState(boolean _DownloadState){
    	this.DownloadState = _DownloadState;
    }
    
    public long getDownloadOffset(){
    	return DownloadOffset;
    }
    
    public void setDownloadOffset(long _DownloadOffset){
    	this.DownloadOffset = _DownloadOffset;
    }
    
    public long getDownloadRequired(){
    	return DownloadRequired;
    }
    
    public void setDownloadRequired(long _DownloadRequired){
    	this.DownloadRequired = _DownloadRequired;
    }
    
}
