/*
 * Adapts a list of VideoInfo to list rows, each showing a thumbnail, a title and a line with
 * creation date and duration. The list passed in is used directly, so addItem, removeItem and
 * setTitle change the caller's list, and one row index can be marked as selected.
 */
package calvinex.calvinex;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {
	private Activity context;
	private List<VideoInfo> list;
	/**
	 * -1 means no row is selected, since no position equals it.
	 */
	private int selectIndex = -1;
	
	public VideoListAdapter(Activity context, List<VideoInfo> list){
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
		// Ids are positions, so they shift after removeItem.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup Parent) {		
		LayoutInflater inflater = context.getLayoutInflater();
		View itemView = inflater.inflate(R.layout.video_list_item, null);
		
		VideoInfo info = list.get(position);
        ImageView VideoImg = (ImageView) itemView.findViewById(R.id.video_list_imgViewVideo);
        TextView VideoTitle = (TextView) itemView.findViewById(R.id.video_list_txtVideoTitle);
        TextView VideoInfo = (TextView) itemView.findViewById(R.id.video_list_txtVideoInfo);
        
        VideoImg.setImageBitmap(info.getBitmap());
        VideoTitle.setText(info.getTitle());
        VideoInfo.setText(info.getCreateDate() + "        " + info.getDuration());

        // Every row that is not selected is reset to transparent, so only the selected position
        // carries the highlight colour.
        if(position == selectIndex){
    		itemView.setBackgroundResource(R.color.Color_item_selected);
        }else{
        	itemView.setBackgroundColor(Color.TRANSPARENT); 
        }
		return itemView;
	}
	
	public void setSelectItem(int _selectIndex){
		selectIndex = _selectIndex;
	}
	
	public void addItem(VideoInfo _item){
		list.add(_item);
	}
	
	public void removeItem(int _Index){
		list.remove(_Index);
		// Indexes shift after a removal, so the selection is cleared rather than left pointing at
		// a different item.
		selectIndex = -1;
	}
	
	public void setTitle(int _Index, String _Tilte){
		list.get(_Index).setTitle(_Tilte);
	}
}
