/*
 * Shows VideoInfoBlueTooth items as rows with a title, a formatted creation date and size, and a
 * download state: a done icon, a percentage with a bar scaled to the screen width, a waiting mark,
 * or nothing. The download setters change the shared items directly, selecting a row highlights
 * it, and removal clears the selection. The screen width is read once when the adapter is built.
 */
package calvinex.calvinex;

import android.app.Activity;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class VideoListAdapterBlueTooth extends BaseAdapter {
	private Activity context;
	private List<VideoInfoBlueTooth> list;
	private int selectIndex = -1;
	private int displayWidth;
	
	public VideoListAdapterBlueTooth(Activity context, List<VideoInfoBlueTooth> list){
		this.context = context;
		this.list = list;
		
		Display display = context.getWindowManager().getDefaultDisplay();
		// Stored in pixels and used as the width of a full progress bar.
		displayWidth = display.getWidth(); //宽度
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
		View itemView = inflater.inflate(R.layout.video_list_item_bluetooth, null);
		
		VideoInfoBlueTooth info = list.get(position);
		String title = info.getTitle();
		
		TextView VideoTitle = (TextView) itemView.findViewById(R.id.videolistbluetooth_txtTitle);
		TextView VideoInfo = (TextView) itemView.findViewById(R.id.videolistbluetooth_txtInfo);
		TextView txtPrg = (TextView)itemView.findViewById(R.id.videolistbluetooth_txtProgress);
        ImageView imgHead = (ImageView)itemView.findViewById(R.id.videolistbluetooth_imgHead);
        ImageView imgProgress = (ImageView)itemView.findViewById(R.id.videolistbluetooth_imgProgress);
        
        VideoTitle.setText(title);
        
        //文件大小
        long filesize = info.getFileSize();
        long downloadedBytes = info.getDownloadedBytes();
		StringBuffer fileSizeBf = new StringBuffer();
		fileSizeBf.append("    ");			
		// Sizes use steps of 1000 with one decimal: 999 prints as a plain byte count, 1500 as 1.5K
		// and 2500000 as 2.5M; exactly 1000000 falls in the K branch and prints 1000.0K.
		if (filesize < 1000) {
			String s = String.valueOf(filesize);
			fileSizeBf.append(s+"字节");
		} else if (filesize >= 1000 && filesize <= 1000000) {
			double fileSizeDouble = (double) filesize / 1000;
			String s = String.format("%1$.1f", fileSizeDouble);
			fileSizeBf.append(s+"K");
		} else {
			double fileSizeDouble = (double) filesize / 1000000;
			String s = String.format("%1$.1f", fileSizeDouble);
			fileSizeBf.append(s+"M");
		}
		
        //创建时间[20140501233850] 是2014-05-01 23:38:50 
		String s;
		String createDate = info.getCreateDate();
		// Shorter strings make substring throw, and every character from position 12 on is kept as
		// the seconds part.
		s = String.valueOf(createDate.substring(0, 4));
		createDate = s + "-" + createDate.substring(4, 6) + "-" + createDate.substring(6, 8)
				+ " " + createDate.substring(8, 10) + ":" + createDate.substring(10, 12)
				+ ":" + createDate.substring(12);
        
        VideoInfo.setText(createDate + "        " + fileSizeBf);
        
        long doanloadRequired = info.getDownloadRequired(); //文件下载所需传输字节数
        //download complete
        if (downloadedBytes >= filesize) {
        	imgHead.setImageResource(R.drawable.video_list_item_imgvideodow);
        	txtPrg.setText("");
        }else if (downloadedBytes > 0) { //downloading
        	// Truncated to a whole percent: 1234 of 5000 bytes is 24.68, shown as 24%.
        	double downloadrate = (((double) downloadedBytes) * 100 / filesize); //完成度
        	String s1 = String.valueOf((int) downloadrate);
        	txtPrg.setText(s1 + "%");
        	
  	        imgProgress.setVisibility(View.VISIBLE);
  	        ViewGroup.LayoutParams paraImgProgress = imgProgress.getLayoutParams();
  	        // The bar takes that share of the screen width, so 50% on a 720-pixel screen gives
  	        // 360.
  	        double newWidth = displayWidth * downloadrate / 100;
  	        paraImgProgress.width = (int) newWidth;
  	        imgProgress.setLayoutParams(paraImgProgress);
		}else if (doanloadRequired > 0) { //wait for download
			txtPrg.setText("0 %");
		}else{
			txtPrg.setText(" ");
		}
        
        if(position == selectIndex){
    		itemView.setBackgroundResource(R.color.Color_item_selected);
        }else{
        	// Unselected rows that are waiting for download keep the layout's own background; all
        	// other unselected rows are set transparent.
        	if(doanloadRequired <= 0){
        		itemView.setBackgroundColor(Color.TRANSPARENT); 
        	}
        }
		return itemView;
	}
	
	public void setSelectItem(int _selectIndex){
		selectIndex = _selectIndex;
	}
	
	public void setDownloadBytes(int _Index, long _Downloaded){
		list.get(_Index).setDownloadedBytes(_Downloaded);
	}
	
	public void setDownloadRequired(int _Index, long _DownloadOffset, long _DownloadRequired){
		VideoInfoBlueTooth obj = list.get(_Index);
		obj.setDownloadOffset(_DownloadOffset);
		obj.setDownloadRequired(_DownloadRequired);
	}
	
	public void removeItem(int _Index){
		list.remove(_Index);
		selectIndex = -1;
	}
	
	public void setDownloadFinished(int _Index){
		VideoInfoBlueTooth obj = list.get(_Index);
		// Marks completion by setting downloaded bytes equal to the size, which the complete
		// branch of getView tests for, and clears the waiting count.
		obj.setDownloadedBytes(obj.getFileSize());
		obj.setDownloadRequired(0);
	}
	
}
