/*
 * Long-pressing a row selects its title, which starts the marquee set up in WallItemView.
 * Returning true consumes the press.
 */
package com.dranero.escore.recommendwall;

import android.view.View;
import android.widget.TextView;

class WallTitleLongClickListener implements View.OnLongClickListener {

    final  WallAdapter adapter;

    private final TextView label;

    WallTitleLongClickListener(WallAdapter adapter, TextView textView){
        this.adapter=adapter;
        this.label=textView;
    }

    @Override
    public boolean onLongClick(View v) {
         label.setSelected(true);
        return true;
    }
}
