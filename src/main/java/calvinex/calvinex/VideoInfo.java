/*
 * Holds one video's thumbnail, title, creation date, duration text, byte size and path for a list
 * row; VideoListAdapter reads the thumbnail, title, date and duration. Duration and size can only
 * be set through the constructor.
 */
package calvinex.calvinex;

import android.graphics.Bitmap;

public class VideoInfo {
	private Bitmap img;
	private String Title;
	private String CreateDate;
	private String Duration;
	private long fileSize;
	private String Path;
	
	/**
	 * Size is a byte count; the string fields are stored as given, with no parsing.
	 */
	public VideoInfo(Bitmap _img, String _Title, String _CreateDate, String _Duration, long _fileSize, String _path){
		img = _img;
		Title = _Title;
		CreateDate = _CreateDate;
		Duration = _Duration;
		fileSize = _fileSize;
		Path = _path;
	}
	
	public Bitmap getBitmap(){
		return img;
	}
	
	public void setBitmap(Bitmap _img){
		img = _img;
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
	
	public String getDuration(){
		return Duration;
	}
	
	public long getFileSize(){
		return fileSize;
	}
	
	public String getPath(){
		return Path;
	}
	
	public void setPath(String _path){
		Path = _path;
	}

}
