package com.telvinor.android.activity;

import android.view.View;

class TakeawaySidebar$11 implements View.OnClickListener
{
    
    TakeawaySidebar$11(TakeawaySidebar takeawaysidebar)
    {
        this$0 = takeawaysidebar;
    }
    
    public void onClick(View view)
    {
        // Index 2 goes to the same toggleExpandedView that TakeawaySidebar$7 and $10 call with 0
        // and 1.
        this$0.toggleExpandedView(2);
    }
    
    final TakeawaySidebar this$0;
}
