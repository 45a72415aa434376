/*
 * Lets the user choose Chinese or English and hands the choice back to the calling activity as the
 * "newLanguage" result extra. The caller's current choice arrives as "oldLanguage" and preselects
 * the matching radio button, while Back returns RESULT_CANCELED with no data.
 */
package calvinex.calvinex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class LanguageActivity extends Activity {
	
	private RadioButton rdoSimpleChinese;
	private RadioButton rdoEnglish;
	private RadioGroup rgLanguage;
	
	private Button btnYes; 
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_language);
		
		// 取得上一个页面传递过来的语言代码
		Intent intent = getIntent();
		// oldLanguage is expected: values other than "Chinese" or "English" leave nothing checked,
		// and an absent extra makes the equals call below throw.
		String oldLanguage = intent.getStringExtra("oldLanguage");
		
		rdoSimpleChinese = (RadioButton) findViewById(R.id.language_rdoSimpleChinese);
		rdoEnglish = (RadioButton) findViewById(R.id.language_rdoEnglish);
		rgLanguage = (RadioGroup) findViewById(R.id.language_rdoGroup);
		
		// 根据语言码设置默认的RadioButton		
		if (oldLanguage.equals("Chinese")) {
			rdoSimpleChinese.setChecked(true);
		} else if (oldLanguage.equals("English")) {
			rdoEnglish.setChecked(true);
		}
		
		//确定按钮
		btnYes = (Button) findViewById(R.id.language_btnYes); 
		btnYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String newLanguage = "";
				// getCheckedRadioButtonId returns -1 when nothing is checked, leaving newLanguage
				// empty so Yes does nothing and the screen stays open.
				int radioButtonId = rgLanguage.getCheckedRadioButtonId();
				// 转换语言选项
		        if (radioButtonId == R.id.language_rdoSimpleChinese) {
		        	newLanguage = "Chinese";
		        } else if (radioButtonId == R.id.language_rdoEnglish) {
		        	newLanguage = "English";
		        }
		        
		        if (!newLanguage.equals("") && newLanguage != "") {
		        	// 返回新语言码到前一个页面
					Intent data = new Intent();
					data.putExtra("newLanguage", newLanguage);
					// RESULT_OK together with the extra is what the caller receives as this
					// activity's result.
					setResult(RESULT_OK, data);
					finish();	
		        }				
			}			
		});
		
		//返回按钮
		btnBack = (Button) findViewById(R.id.language_btnBack); 
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				setResult(RESULT_CANCELED);
				finish();						
			}			
		});		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.language, menu);
		return true;
	}

}
