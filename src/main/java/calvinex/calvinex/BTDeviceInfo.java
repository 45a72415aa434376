package calvinex.calvinex;

/**
 * Name and address of a Bluetooth device; neither changes after construction.
 */
public class BTDeviceInfo {
	private String BTName;
	private String BTAddress;
	
	public BTDeviceInfo(String _BTName,String _BTAddress){
		BTName = _BTName;
		BTAddress = _BTAddress;
	}
	
	public String getName(){
		return BTName;
	}
	
	public String getAddress(){
		return BTAddress;
	}
}
