/*
 * Holds the display data for one stored recording: a bitmap, a title, a creation date and a
 * duration as ready-made strings, and a byte size. AudioListAdapter reads the title, date and
 * duration to fill each row.
 */
package calvinex.calvinex;

import android.graphics.Bitmap;

public class AudioInfo {
	private Bitmap img;
	private String Title;
    private String CreateDate;
    private String Duration;
    private long fileSize;

	/**
	 * Values are stored as given with no checks, so a null string is kept and shown as it is.
	 */
	public AudioInfo(Bitmap _img, String _Title, String _CreateDate, String _Duration,long _fileSize){
		this.img = _img;
		this.Title = _Title;
        this.CreateDate = _CreateDate;
        this.Duration = _Duration;
        fileSize = _fileSize;
	}
	
	public Bitmap getBitmap(){
		return img;
	}
	
	public void setBitmap(Bitmap _img){
		img = _img;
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

    public String getDuration(){return Duration;}

    public long getFileSize(){ return fileSize;}
}
