/*
 * Switches the tab bar to the sign tab, mirroring ScoreTabClickListener: it styles the sign tab as
 * selected and the score tab as unselected, notifies the view's tab listener, and calls
 * ShowWallActivity's reload(1) only when the score tab was selected before. The signTabSelected
 * flag shared by the two listeners decides which one reloads.
 */
package com.dranero.escore.scorewall;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

class SignTabClickListener implements OnClickListener {
	SignTabClickListener(ScoreWallView scoreWallView, TextView signTab, TextView scoreTab) {
		this.contextWallView = scoreWallView;
		this.signTab = signTab;
		this.scoreTab = scoreTab;
	}

	final ScoreWallView contextWallView;
	private final TextView signTab;
	private final TextView scoreTab;

	@Override
	public void onClick(View v) {
		signTab.setTextColor(Color.rgb(0x00, 0x00, 0x00));
		scoreTab.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		
		GradientDrawable selectedBackground = new GradientDrawable(Orientation.TOP_BOTTOM, 
                new int[] {Color.parseColor("#E4E9E8"), 
              		     Color.parseColor("#F2F4F4"), 
              		     Color.parseColor("#E4E9E8")});
		signTab.setBackgroundDrawable(selectedBackground);
		
		GradientDrawable unselectedBackground = new GradientDrawable(Orientation.TOP_BOTTOM, 
		                          new int[] {Color.parseColor("#CCCCCC"), 
		                        		     Color.parseColor("#9A9A9A"),
		                        		     Color.parseColor("#CCCCCC")});
		scoreTab.setBackgroundDrawable(unselectedBackground);
		
		if (contextWallView.tabListener != null) {
			contextWallView.tabListener.onSignTab(v);
		}
		
		// Starting from the score tab, the first click reloads with 1 and sets the flag; further
		// clicks on the sign tab only restyle and notify until a score-tab click clears the flag.
		if (contextWallView.signTabSelected == false) {
			ShowWallActivity.getInstance().reload(1);
			contextWallView.signTabSelected = true;
		}
		
	}
}
