/*
 * Shows a fixed connection-failure screen without a title bar; its back button finishes the
 * activity, returning to the previous screen.
 */
package calvinex.calvinex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class BTConnectFailActivity extends Activity {
	private Button btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_btconnect_fail);
		btnBack = (Button)findViewById(R.id.BTConnectFail_btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BTConnectFailActivity.this.finish();
				
			}
		});
		
	}
}
