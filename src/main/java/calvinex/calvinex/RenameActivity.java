/*
 * Lets the user edit a name. The old name comes from the "oldName" extra; it is shown and also
 * prefilled in the editor. Confirm returns the trimmed text as the "newName" extra with RESULT_OK
 * and closes the screen. Back returns result code 0, the value of RESULT_CANCELED, with no data.
 */
package calvinex.calvinex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class RenameActivity extends Activity {
	private TextView txtOldName; // 要更改的旧的名称，从前一个控件传过来
	private EditText edtNewName; // 更改后的名称

	private Button btnYes; // 确定
	private Button btnBack; // 返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rename);

		edtNewName = (EditText) findViewById(R.id.rename_edtNewName);
		txtOldName = (TextView) findViewById(R.id.rename_OldName);
		// 获取传过来的参数
		Intent intent = getIntent();
		String oldNameStr = intent.getStringExtra("oldName");
		txtOldName.setText(oldNameStr);
		// Because the editor starts with the old name, confirming without changes returns that
		// same name, trimmed.
		edtNewName.setText(oldNameStr);

		btnYes = (Button) findViewById(R.id.rename_btnYes);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String newNameStr = edtNewName.getText().toString().trim();
				// Blank or whitespace-only input does nothing: the screen stays open and no result
				// is set.
				if (newNameStr.equals("") || newNameStr == "") {
				} else {

					Intent data = new Intent();
					data.putExtra("newName", newNameStr);
					// 返回新名称
					setResult(RESULT_OK, data);
					// 关闭掉这个Activity
					finish();
				}
			}
		});

		btnBack = (Button) findViewById(R.id.rename_btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 返回结果码0（取消）
				setResult(0);
				// 关闭掉这个Activity
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rename, menu);
		return true;
	}

}
