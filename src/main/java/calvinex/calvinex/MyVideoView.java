package calvinex.calvinex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The VideoView of the play and edit layouts. It adds nothing to VideoView; the layouts name it
 * so it is inflated from XML through the (Context, AttributeSet) constructor.
 */
public class MyVideoView extends VideoView {
	
	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
