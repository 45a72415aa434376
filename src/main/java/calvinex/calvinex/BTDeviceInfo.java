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
	
	// 同一地址即同一设备, so the discovery list's indexOf skips a device found again
	@Override
	public boolean equals(Object o){
		return o instanceof BTDeviceInfo && BTAddress.equals(((BTDeviceInfo)o).BTAddress);
	}
	
	@Override
	public int hashCode(){
		return BTAddress.hashCode();
	}
}
