/*
 * Shows a new version string and, below it, notes passed in with it. remoteStr is split on the
 * literal marker [myfgf]. The text before the first marker is dropped, and each later piece is
 * trimmed and added after a blank line. Back just closes the screen.
 */
package calvinex.calvinex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class UpdateActivity extends Activity {
    private TextView txtNewVersion; // 显示新版本号给使用者，从前一个方法传递过来
    private TextView txtHyperlink; // 提示信息 包含超链接

    private Button btnYes; // 确定按钮 
    private Button btnBack; // 返回按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_update);

		txtNewVersion=(TextView)findViewById(R.id.update_txtNewVersion);  
		txtHyperlink=(TextView)findViewById(R.id.update_txtHyperlink);
		
		Intent intent =getIntent();
		String remoteVersion=intent.getStringExtra("remoteVersion");
		String remoteStr=intent.getStringExtra("remoteStr");

        txtNewVersion.setText(remoteVersion);
        // 遍历数组的元素
        String[] remoteStrArray = remoteStr.split("\\[myfgf\\]");
        // With no marker, or only trailing empty pieces, the split yields one element and the
        // layout's text stays. Example: "x[myfgf] a [myfgf]b" splits into "x", " a ", "b" and
        // gives "\n \na\n \nb". A null remoteStr throws NullPointerException at split.
        if(remoteStrArray.length>1){
        	String html="";
            for (int i=1; i<remoteStrArray.length; i++) {
            	html+="\n \n"+remoteStrArray[i].trim(); 
            }
            txtHyperlink.setText(html);
            // Linkify.ALL covers web addresses, email addresses, phone numbers and map addresses.
            // The movement method lets taps reach link spans.
            txtHyperlink.setAutoLinkMask(Linkify.ALL);  
            txtHyperlink.setMovementMethod(LinkMovementMethod.getInstance());   
        }
        

		btnBack=(Button)findViewById(R.id.update_btnBack);  
		btnBack.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	UpdateActivity.this.finish(); // 关闭掉这个Activity 
            }  
        }); 
		
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.language, menu);
		return true;
	}

}
