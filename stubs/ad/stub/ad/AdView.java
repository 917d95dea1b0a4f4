/*
 * Stand-in for the ad network's banner view, which can't be had here: a solid strip with the word
 * 광고 that the screens put into their ad area. It loads and shows no ads.
 */
package stub.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
		setText("광고");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		setHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}
}
