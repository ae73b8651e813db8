package com.telvinor.android.activity;

import android.view.View;

class TakeawaySidebar$10 implements View.OnClickListener
{
    
    TakeawaySidebar$10(TakeawaySidebar takeawaysidebar)
    {
        this$0 = takeawaysidebar;
    }
    
    public void onClick(View view)
    {
        // Index 1 is this button's slot; the indices 0, 1 and 2 are used by TakeawaySidebar$7, $10
        // and $11.
        this$0.toggleExpandedView(1);
    }
    
    final TakeawaySidebar this$0;
}
