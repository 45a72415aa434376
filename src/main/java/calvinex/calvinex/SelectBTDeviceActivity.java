/*
 * Lets the user pick a nearby Bluetooth device by running discovery and listing what it finds. One
 * receiver, registered for device found, discovery started, discovery finished and adapter state
 * changes, fills BTDeviceInfoList and drives the progress bar. The bar's visibility also marks a
 * search that is running or waiting for the radio to come on. The search button clears the list
 * and starts discovery, or turns the radio on first. Tapping a row cancels discovery and returns
 * that device's name and address as extras with RESULT_OK.
 */
package calvinex.calvinex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SelectBTDeviceActivity extends Activity {
	private Button btnSearchBTDevice;
	/**
	 * Backs adtDvcs, so a row's ListView position is its index in this list; the row click handler
	 * relies on this.
	 */
	private List<BTDeviceInfo> BTDeviceInfoList = new ArrayList<BTDeviceInfo>();

	private ListView listViewBTDevice;
	private BTDeviceListAdapter adtDvcs;
	private ProgressBar progressbar;

	public BluetoothAdapter mBTAdapter;

	public BroadcastReceiver mBTReceiver;

	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectbtdevice);

		progressbar = (ProgressBar) findViewById(R.id.selectbtdevice_Progress);
		btnSearchBTDevice = (Button) findViewById(R.id.selectbtdevice_btnSearchBTDevice);
		listViewBTDevice = (ListView) findViewById(R.id.selectbtdevice_listViewBTDevice);

		// Null on hardware without Bluetooth; the search and row click handlers check for null
		// before using it.
		mBTAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBTAdapter == null) {
			Toast.makeText(this, this.getResources().getString(R.string.selectBTDevice_notSupportBlueTooth), Toast.LENGTH_SHORT).show();
		}

		// 创建一个内部接收器对象
		mBTReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String act = intent.getAction();
				if (act.equals(BluetoothDevice.ACTION_FOUND)) {
					BluetoothDevice tmpDvc = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// indexOf matches through BTDeviceInfo.equals, so a device is skipped when an
					// equal entry is already listed.
					BTDeviceInfo Info = new BTDeviceInfo(tmpDvc.getName(), tmpDvc.getAddress());
					// 防止重复添加
					if (BTDeviceInfoList.indexOf(Info) == -1) {
						BTDeviceInfoList.add(Info);
						adtDvcs.notifyDataSetChanged();
					}
				}
				if (act.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
					progressbar.setVisibility(View.GONE);
					Toast.makeText(SelectBTDeviceActivity.this, SelectBTDeviceActivity.this.getResources().getString(R.string.selectBTDevice_searchComplete), Toast.LENGTH_SHORT).show();
				}
				if (act.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
					progressbar.setVisibility(View.VISIBLE);
					Toast.makeText(SelectBTDeviceActivity.this, SelectBTDeviceActivity.this.getResources().getString(R.string.selectBTDevice_searchBegin), Toast.LENGTH_SHORT).show();
				}
				// A search asked while the radio was off (the progress bar shows it) starts once it is on.
				if (act.equals(BluetoothAdapter.ACTION_STATE_CHANGED) && progressbar.getVisibility() == View.VISIBLE
						&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON) {
					btnSearchBTDevice.performClick();
				}

			}
		};

		// The same receiver is registered under four filters. The single unregisterReceiver in
		// onDestroy removes all of them.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mBTReceiver, filter);

		IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		registerReceiver(mBTReceiver, filter1);

		IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mBTReceiver, filter2);

		IntentFilter filter3 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mBTReceiver, filter3);

		// The adapter is created after the receivers are registered. This receiver's broadcasts
		// run on the main thread, which is busy in onCreate, so no broadcast reaches adtDvcs
		// before it is set.
		adtDvcs = new BTDeviceListAdapter(this, BTDeviceInfoList);
		listViewBTDevice.setAdapter(adtDvcs);

		btnSearchBTDevice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mBTAdapter == null) {
					Toast.makeText(SelectBTDeviceActivity.this, SelectBTDeviceActivity.this.getResources().getString(R.string.selectBTDevice_notSupportBlueTooth), Toast.LENGTH_SHORT).show();
					return;
				}
				progressbar.setVisibility(View.VISIBLE);
				if (mBTAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					// enable() returns before the radio is on, and startDiscovery fails while it is
					// off: the receiver repeats this search when ACTION_STATE_CHANGED reports it on.
					mBTAdapter.enable();
					return;
				}
				// A second tap during a search only shows a toast; the list and the running search
				// are left as they are.
				if (mBTAdapter.isDiscovering()) {
					Toast.makeText(SelectBTDeviceActivity.this, SelectBTDeviceActivity.this.getResources().getString(R.string.selectBTDevice_searchingAlready), Toast.LENGTH_SHORT).show();
				} else {
					// Clearing before startDiscovery drops the results of an earlier search, so
					// each search starts from an empty list.
					BTDeviceInfoList.clear();
					adtDvcs.notifyDataSetChanged();
					mBTAdapter.startDiscovery();
				}

			}
		});

		btnBack = (Button) findViewById(R.id.selectbtdevice_btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SelectBTDeviceActivity.this.finish();
			}
		});

		listViewBTDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mBTAdapter == null) {
					Toast.makeText(SelectBTDeviceActivity.this, SelectBTDeviceActivity.this.getResources().getString(R.string.selectBTDevice_notSupportBlueTooth), Toast.LENGTH_SHORT).show();
				} else {
					// 关闭搜索设备
					mBTAdapter.cancelDiscovery();
					progressbar.setVisibility(View.GONE);
					Intent data = new Intent();
					data.putExtra("BTDeviceName", BTDeviceInfoList.get(position).getName());
					data.putExtra("BTDeviceAddress", BTDeviceInfoList.get(position).getAddress());
					setResult(RESULT_OK, data); // 返回选中的设备信息
					SelectBTDeviceActivity.this.finish();
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.control, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBTReceiver);
		super.onDestroy();
	}

}
