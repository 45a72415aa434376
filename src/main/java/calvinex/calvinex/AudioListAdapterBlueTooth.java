/*
 * Renders the Bluetooth device's recording list. Each row shows a title, a formatted timestamp and
 * size, and the download status as an icon, a percentage label and a progress bar scaled to the
 * screen width. The owner updates transfer state through setDownloadRequired, setDownloadBytes and
 * setDownloadFinished, which change the shared AudioInfoBlueTooth objects; getView reads them back
 * on the next redraw.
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

public class AudioListAdapterBlueTooth extends BaseAdapter {
	private Activity context;
    private List<AudioInfoBlueTooth> list;
    private int selectIndex = -1;
    /**
     * Read once in the constructor from the default display and used as the full length of the
     * progress bar; nothing here updates it later.
     */
    private int displayWidth;
    
    public AudioListAdapterBlueTooth(Activity context, List<AudioInfoBlueTooth> list) {
        this.context = context;
        this.list = list;
        Display display = context.getWindowManager().getDefaultDisplay();
    	displayWidth = display.getWidth();
    }

    public int getCount() {
        return list.size();
    }
    public Object getItem(int position) {
        return list.get(position);
    }
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup Parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View itemView = inflater.inflate(R.layout.audio_list_item_bluetooth, null);
        AudioInfoBlueTooth info = this.list.get(position);
        String title = info.getTitle();
        TextView AudioTitle = (TextView) itemView.findViewById(R.id.audiolistbluetooth_txtTitle);
        TextView AudioInfo = (TextView)itemView.findViewById(R.id.audiolistbluetooth_txtInfo);
        TextView txtPrg = (TextView)itemView.findViewById(R.id.audiolistbluetooth_txtProgress);
        ImageView imgHead = (ImageView)itemView.findViewById(R.id.audiolistbluetooth_imgHead);
        ImageView imgProgress = (ImageView)itemView.findViewById(R.id.audiolistbluetooth_imgProgress);
        
        AudioTitle.setText(title);

        info.getDownLoadState();
        long filesize = info.getFileSize();              //文件大小
        long downloadedBytes = info.getDownloadedBytes();    //已下载字节
        StringBuffer fileSizeBf = new StringBuffer();
        fileSizeBf.append("    ");
        // Sizes use decimal units: 999 shows as "999字节", 1500 as "1.5K", 1000000 as "1000.0K"
        // because the upper bound is inclusive, and 2500000 as "2.5M".
        if(filesize < 1000){
        	String s = String.valueOf(filesize);
        	fileSizeBf.append(s + "字节");
        }else if(filesize >= 1000 && filesize <=1000000){
        	double fileSizeDouble = filesize / 1000.0;
        	String s = String.format("%1$.1f", fileSizeDouble);
        	fileSizeBf.append(s + "K");
        }else{
        	double fileSizeDouble = filesize / 1000000.0;
        	String s = String.format("%1$.1f", fileSizeDouble);
        	fileSizeBf.append(s + "M");
        	
        }
        
        
        String createDate = info.getCreateDate();
        // Expects at least 12 characters laid out as yyyyMMddHHmm followed by seconds, producing
        // yyyy-MM-dd HH:mm:ss. Everything from index 12 on is kept as the seconds, and a shorter
        // string throws StringIndexOutOfBoundsException.
        createDate = createDate.substring(0,4) + "-" + createDate.substring(4,6) + "-" + createDate.substring(6,8)
        		+ " " + createDate.substring(8,10) + ":" + createDate.substring(10,12) + ":" + createDate.substring(12);
        AudioInfo.setText(createDate + "        " + fileSizeBf);
        
        long doanloadRequired = info.getDownloadRequired();
        // A file size of 0 also counts as complete here, which keeps the percentage division below
        // from dividing by zero.
        if(downloadedBytes >= filesize){
        	//已下载完成
        	//已下载完成图标
        	imgHead.setImageResource(R.drawable.audio_list_item_imgaudiodow);
        	txtPrg.setText("");
        	
        }else{
        	
        	
        	if(downloadedBytes > 0){
        		//下载中
        		//计算下载百分比
        	    double downloadrate = ((double)downloadedBytes * 100.0d) / (double)filesize;
        		int prg = (int)downloadrate;
        		txtPrg.setText(String.valueOf(prg) + "%");
         		//显示进度条
        		//设置进度条大小: length*(下载百分比)
        		imgProgress.setVisibility(View.VISIBLE);
        		ViewGroup.LayoutParams paraImgProgress = imgProgress.getLayoutParams(); 
        		double newWidth = (double)displayWidth * downloadrate / 100.0d;
        		paraImgProgress.width = (int)newWidth;
        		imgProgress.setLayoutParams(paraImgProgress);
        	}else{
        		//未下载
        		//清空下载百分比
        		if(doanloadRequired > 0){
        			txtPrg.setText("0 %");
        		}else{
        			txtPrg.setText(" ");
        		}
        	}
        	
        }

        if (position == selectIndex) {
            itemView.setBackgroundResource(R.color.Color_item_selected);
        }else{
        	// A row that has a pending download and is not selected keeps the background from its
        	// layout instead of being made transparent.
        	if(doanloadRequired <= 0){   //非下载状态
        		itemView.setBackgroundColor(Color.TRANSPARENT);
        	}
            
        }

        return itemView;
    }

    public void setSelectItem(int _selectIndex)
    {
        selectIndex = _selectIndex;
    }

    public void setDownloadBytes(int _Index, long _Downloaded){
    	this.list.get(_Index).setDownloadedBytes(_Downloaded);
    }
    
    public void setDownloadRequired(int _Index, long _DownloadOffset, long _DownloadRequired){
    	AudioInfoBlueTooth obj = this.list.get(_Index);
    	obj.setDownloadOffset(_DownloadOffset);
    	obj.setDownloadRequired(_DownloadRequired);
    }
    
    
    public void removeItem(int _Index)
    {
        this.list.remove(_Index);
        selectIndex = -1;
    }

    /**
     * Setting the downloaded bytes to the file size makes getView take the completed branch, and
     * clearing DownloadRequired brings back the transparent background.
     */
    public void setDownloadFinished(int _Index){
        AudioInfoBlueTooth obj = this.list.get(_Index);
        obj.setDownloadedBytes(obj.getFileSize());
        obj.setDownloadRequired(0);
    }


}
