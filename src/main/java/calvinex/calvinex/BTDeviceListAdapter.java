package calvinex.calvinex;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for the Bluetooth devices found by discovery. It shows the caller's own list, so the
 * caller calls notifyDataSetChanged after changing it.
 */
public class BTDeviceListAdapter extends BaseAdapter {
	private Activity context;
	private List<BTDeviceInfo> list;
	
	public BTDeviceListAdapter(Activity context, List<BTDeviceInfo> list){
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup Parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call and convertView is ignored.
		View itemView = inflater.inflate(R.layout.bluetooth_list_item, null);
		
		BTDeviceInfo info = list.get(position);
		TextView BTDeviceName = (TextView) itemView.findViewById(R.id.selectbtdevice_BTDeviceName);
		TextView BTDeviceAddress = (TextView) itemView.findViewById(R.id.selectbtdevice_BTDeviceAddress);
		
		// The name is null for devices that report none; the row then shows it empty.
		BTDeviceName.setText(info.getName());
		BTDeviceAddress.setText(info.getAddress());
		
		return itemView;
	}
}
