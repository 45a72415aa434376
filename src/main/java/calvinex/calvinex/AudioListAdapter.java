/*
 * Feeds a list of AudioInfo items into a ListView, inflating one row per position with the title
 * and a date-plus-duration line, and highlighting the one selected row. The constructor keeps the
 * caller's list reference, so addItem, removeItem and setTitle change that same list. None of them
 * call notifyDataSetChanged, so the caller must do so for the view to redraw.
 */
package calvinex.calvinex;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class AudioListAdapter extends BaseAdapter{
	private Activity context;
    private List<AudioInfo> list;
    /**
     * -1 means no row is highlighted, since positions start at 0.
     */
    private int selectIndex = -1;
    
    public AudioListAdapter(Activity context, List<AudioInfo> list) {
        this.context = context;
        this.list = list;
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
        View itemView = inflater.inflate(R.layout.audio_list_item, null);
        AudioInfo info = this.list.get(position);
        TextView AudioTitle = (TextView) itemView.findViewById(R.id.audio_list_txtAudioTitle);
        TextView AudioInfo = (TextView)itemView.findViewById(R.id.audio_list_txtAudioInfo);
        AudioTitle.setText(info.getTitle());
        AudioInfo.setText(info.getCreateDate() + "        " + info.getDuration());

        if (position == selectIndex) {
            itemView.setBackgroundResource(R.color.Color_item_selected);
        }else{
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        return itemView;
    }

    public void setSelectItem(int _selectIndex)
    {
        selectIndex = _selectIndex;
    }

    public void addItem(AudioInfo _item){
        this.list.add(_item);
    }

    public void removeItem(int _Index)
    {
        this.list.remove(_Index);
        // Clearing the selection stops the highlight moving to whichever item slides into the
        // removed index.
        selectIndex = -1;
    }

    public void setTitle(int _Index, String _Tilte){
        this.list.get(_Index).setTitle(_Tilte);
    }


}
