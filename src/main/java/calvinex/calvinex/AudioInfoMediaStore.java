package calvinex.calvinex;

/**
 * One audio row of the phone's media database. Duration is in milliseconds, as MediaStore gives
 * it; size is in bytes.
 */
public class AudioInfoMediaStore {
	private String title;
	private String displayName;
	private String path;
	private long size;
	private long duration;
	private long createDate;
	
	public AudioInfoMediaStore(String _title, String _displayName, String _path, long _size, long _duration, long _createDate){
		title = _title;
		displayName = _displayName;
		path = _path;
		size = _size;
		duration = _duration;
		createDate = _createDate;
	}
	
	public String getDisplayName(){
		return displayName;
	}
	
	public long getDuration(){
		return duration;
	}
}
