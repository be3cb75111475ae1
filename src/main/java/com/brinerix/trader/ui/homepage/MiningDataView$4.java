package com.brinerix.trader.ui.homepage;

import android.view.View;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.GetMinePoolShareDataRequest;

import java.util.ArrayList;

/**
 * Handles the mining-pool share response and updates the outer view's fields.
 */
class MiningDataView$4 extends AbstractNetTask {
    final MiningDataView this$0;

    MiningDataView$4(MiningDataView view) {
        this.this$0 = view;
    }

    @Override
    public void onComplete(NetTask pTask, Object pResult) {
        GetMinePoolShareDataRequest.GetMinePoolShareDataRes res = (GetMinePoolShareDataRequest.GetMinePoolShareDataRes) pResult;
        // When result is false, nothing on screen changes.
        if(res.result){
            ArrayList<GetMinePoolShareDataRequest.MinePoolListEntity> items = res.minePoolList;
            // An empty pool list hides both pool sections.
            if (items.size() == 0){
                this$0.llMiningPool.setVisibility(View.GONE);
                this$0.llMining.setVisibility(View.GONE);
            }else{
                this$0.llMiningPool.setVisibility(View.VISIBLE);
                this$0.llMining.setVisibility(View.VISIBLE);
                ArrayList<Double> list = new ArrayList<>();
                ArrayList<GetMinePoolShareDataRequest.MinePoolListEntity> minePoolList = new ArrayList<>();
                int prevRank = 0;
                for(GetMinePoolShareDataRequest.MinePoolListEntity s: items){
                    // Every pool with a positive rank feeds the pie chart. An entry ranked below
                    // the previous one goes to the front, otherwise it is appended. For example,
                    // ranks 2, 3, 1 give the order 1, 2, 3.
                    if(s.rank > 0){
                        if(prevRank > s.rank){
                            list.add(0,s.marketShareOfPool);
                        }else{
                            list.add(s.marketShareOfPool);
                        }
                        prevRank = s.rank;
                    }
                }

                // only the top five pools are listed
                int prev = 0;
                for(GetMinePoolShareDataRequest.MinePoolListEntity s: items){
                    // Same ordering rule, limited to ranks 1 to 5.
                    if(s.rank > 0 && s.rank < 6){
                        if(prev > s.rank){
                            minePoolList.add(0,s);
                        }else{
                            minePoolList.add(s);
                        }

                        prev = s.rank;
                    }
                }
                this$0.pieCharView.setProgress(list);
                this$0.miningPoolAdapter.setItems(minePoolList);
            }
        }


    }

    @Override
    public void onException(QueueItem pTask, Exception e) {
        // Failures are passed to ExceptionHandler together with the view.
        ExceptionHandler.handle(e, this.this$0);
    }

}
