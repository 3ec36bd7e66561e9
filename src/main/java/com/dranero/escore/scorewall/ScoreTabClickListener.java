/*
 * Switches the tab bar to the score tab: it styles the score tab as selected and the sign tab as
 * unselected, notifies the view's tab listener, and reloads the list through ShowWallActivity only
 * when the sign tab was selected before. The signTabSelected flag it shares with
 * SignTabClickListener decides which of the two listeners reloads.
 */
package com.dranero.escore.scorewall;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

class ScoreTabClickListener implements OnClickListener {
	ScoreTabClickListener(ScoreWallView scoreWallView, TextView scoreTab, TextView signTab) {
		this.contextWallView = scoreWallView;
		this.scoreTab = scoreTab;
		this.signTab = signTab;
	}

	final ScoreWallView contextWallView;
	private final TextView scoreTab;
	private final TextView signTab;

	@Override
	public void onClick(View v) {
		// Black text on a light gradient marks the selected tab and white text on grey the
		// unselected one, the same styles ScoreWallView gives the two tabs at first.
		scoreTab.setTextColor(Color.rgb(0x00, 0x00, 0x00));
		signTab.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		
		GradientDrawable selectedBackground = new GradientDrawable(Orientation.TOP_BOTTOM, 
                new int[] {Color.parseColor("#E4E9E8"), 
              		     Color.parseColor("#F2F4F4"), 
              		     Color.parseColor("#E4E9E8")});
		scoreTab.setBackgroundDrawable(selectedBackground);
		
		GradientDrawable unselectedBackground = new GradientDrawable(Orientation.TOP_BOTTOM, 
		                          new int[] {Color.parseColor("#CCCCCC"), 
		                        		     Color.parseColor("#9A9A9A"),
		                        		     Color.parseColor("#CCCCCC")});
		signTab.setBackgroundDrawable(unselectedBackground);
		
		
		if (contextWallView.tabListener != null) {
			contextWallView.tabListener.onScoreTab(v);
		}
		
		// The flag makes reload(0) run only on a switch: with the sign tab selected, the first
		// click reloads and clears the flag, and a second click on the score tab only restyles and
		// notifies.
		if (contextWallView.signTabSelected == true) {
			ShowWallActivity.getInstance().reload(0);
			contextWallView.signTabSelected = false;
		}
	}
}
