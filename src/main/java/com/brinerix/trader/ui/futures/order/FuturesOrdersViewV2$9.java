package com.brinerix.trader.ui.futures.order;

import com.brinerix.trader.ui.trade.buysell.widget.SelectArea;

// Maps each area type to its switch case index.
final class FuturesOrdersViewV2$9
{
    static final int[] areaTypeMap = new int[SelectArea.AreaType.values().length];
    
    static
    {
        try
        {
            // Each entry is guarded on its own, so a missing constant leaves its slot at 0 without
            // failing class initialization. Unassigned slots stay 0.
            areaTypeMap[SelectArea.AreaType.FIRST - 1] = 1;
        }
        catch( NoSuchFieldError e ) {}
        try
        {
            areaTypeMap[SelectArea.AreaType.SECOND - 1] = 2;
        }
        catch( NoSuchFieldError e ) {}
        try
        {
            areaTypeMap[SelectArea.AreaType.THIRD - 1] = 3;
        }
        catch( NoSuchFieldError e ) {}
        try
        {
            areaTypeMap[SelectArea.AreaType.FIFTH - 1] = 4;
        }
        catch( NoSuchFieldError e ) {}
        try
        {
            areaTypeMap[SelectArea.AreaType.SIXTH - 1] = 5;
        }
        catch( NoSuchFieldError e ) {}
    }
}
