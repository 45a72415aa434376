package calvinex.calvinex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the app's name, version and copyright. The layout holds the texts; only the version line
 * is filled in here, from MainActivity.CurVersion. Its only action returns to the settings.
 */
public class AboutActivity extends Activity {
	private TextView txtVersion;
	private Button btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		
		txtVersion = (TextView)findViewById(R.id.about_txtVersion);
		txtVersion.setText(getResources().getString(R.string.about_version) + MainActivity.CurVersion);
		
		btnBack = (Button)findViewById(R.id.about_btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
				
			}
		});
		
	}
}
