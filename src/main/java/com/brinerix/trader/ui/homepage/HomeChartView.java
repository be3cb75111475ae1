/*
 * Draws a compact price chart for one market on the home page and keeps it current, both by
 * repeating the K-line request and through a socket subscription. setMarketCode picks the market
 * and triggers refreshChart. Each finished load feeds the chart, reports the newest close to the
 * HomeChartListener, schedules refreshTask for another load and replaces the socket subscription.
 * Every reload first calls LifecycleHelper.stopStopables on this view, dropping what earlier loads
 * bound to it. The view's context must be an Activity, because the socket callbacks cast it to
 * post work to its UI thread.
 */
package com.brinerix.trader.ui.homepage;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import com.o.android.LifecycleHelper;
import com.o.android.codec.DelayedRunnable;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.binding.HomeChartBinding;
import com.brinerix.trader.request.KLineDataRequest;
import com.brinerix.trader.socket.SocketKLineRequest;
import com.brinerix.trader.socket.SocketManager;
import com.brinerix.trader.widget.MultiStateView;

import java.util.List;

public class HomeChartView extends MultiStateView {
    HomeChartBinding binding;

    /**
     * -1 means no market: refreshChart sends nothing while this is negative, and reset puts it
     * back here.
     */
    int marketCode = -1;
    long contractId;
    int contractType;
    HomeChartListener homeChartListener;

    /**
     * Reruns refreshChart when scheduled, together with the 3000 value. Each load result schedules
     * it again and binds the returned handle to this view, which keeps the chart reloading until
     * the next stopStopables call.
     */
    DelayedRunnable refreshTask = new DelayedRunnable(new Runnable() {
        @Override
        public void run() {
            refreshChart();
        }
    }, 3000);

    public HomeChartView(Context context) {
        super(context);
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        binding = HomeChartBinding.inflate(LayoutInflater.from(getContext()), this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Prices are shown with no CNY conversion and an empty money symbol.
        binding.chart.setConvertCNY(false);
        binding.chart.setMoneySymbol("");
    }

    private boolean started;
    private SocketKLineRequest lastKLineRequest;

    /**
     * Whether start() has run; the home list starts each chart once, after dispatchCreate.
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Marks the view started before running onStart, so isStarted already answers true during
     * onStart.
     */
    public void start() {
        started = true;
        onStart();
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Each time the view is shown it forgets its market and empties the chart, so the next
        // setMarketCode call reloads from scratch.
        reset();
    }

    public void setHeader(HomeChartHeader header) {
        binding.setHeader(header);
    }

    public void setMarketCode(int code) {
        // Passing the same code again does nothing, so repeated calls do not restart loading;
        // after reset, any code counts as new.
        if (marketCode != code) {
            marketCode = code;

            long period = binding.chart.getTemplateSetting().timeInterval;
            // The data source key joins market and period. For example, market 12 with a period of
            // 60 gives "12.60".
            binding.chart.setCurrentDataSource(marketCode + "." + period);
            binding.chart.setChartStyle(1);

            // Market codes 11 to 19 get three decimals; all others get two.
            if(marketCode > 10 && marketCode < 20) {
                binding.chart.setPriceScale(3);
            } else {
                binding.chart.setPriceScale(2);
            }
            refreshChart();
        }
    }

    public void setContractId(Long contractId) {
        this.contractId = contractId;
    }

    public void setContractType(int value) {
        this.contractType = value;
    }

    /**
     * Stops the refresh tasks bound to this view and empties the chart. With marketCode back at
     * -1, a later refreshChart sends nothing until setMarketCode is called.
     */
    public final void reset() {
        marketCode = -1;
        LifecycleHelper.stopStopables(this, false);
        binding.chart.clear();
    }

    private void refreshChart() {
        // Drops the schedules bound by earlier loads before starting a new one.
        LifecycleHelper.stopStopables(this, false);
        if (marketCode >= 0) {
            long period = binding.chart.getTemplateSetting().timeInterval;

            KLineDataRequest kLineDataRequest = new KLineDataRequest();
            kLineDataRequest.setMarket(marketCode);

            // Maps the chart's current period to the request's type code; the socket request below
            // uses its own map.
            int type = KLineDataRequest.TYPES.get(period);
            kLineDataRequest.setType(type);

            long lastDate = binding.chart.getLastDate();
            // A negative last date means the chart has no bars, so up to 1000 are fetched.
            // Otherwise only data after the last bar is asked for.
            if (lastDate < 0) {
                kLineDataRequest.setLimit(1000);
            } else {
                kLineDataRequest.setLastDate(lastDate);
            }

            kLineDataRequest.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(final NetTask task, Object result) {
                    KLineDataRequest.KLineDataResponse response = (KLineDataRequest.KLineDataResponse) ((KLineDataRequest) task).getResponseConverted();
                    binding.chart.updateData(response);

                    // The next load is scheduled whether or not the socket part below runs.
                    LifecycleHelper.bindStopable(HomeChartView.this, refreshTask.schedule());

                    List<KLineDataRequest.KLineDataResponse.DataItem> items = response.Items;
                    // Reports the close of the newest bar, the last item. For example, items
                    // ending with a close of 101.5 report (marketCode, 101.5).
                    if(homeChartListener != null && items.size()>0) {
                        KLineDataRequest.KLineDataResponse.DataItem dataItem = items.get(items.size() - 1);
                        homeChartListener.onPriceChanged(marketCode, dataItem.Close);
                    }

                    // Each load replaces the live subscription: the previous request is
                    // unsubscribed and a new one is built for the current period, market and
                    // contract.
                    if (SocketManager.getInstance().isConnectionAllowed(getContext())) {
                        SocketManager.getInstance().unsubscribe(lastKLineRequest);
                        SocketKLineRequest socketKLineRequest = lastKLineRequest = new SocketKLineRequest();
                        long period = binding.chart.getTemplateSetting().timeInterval;
                        socketKLineRequest.setType(SocketKLineRequest.TYPES.get(period));
                        // Read after updateData, so the subscription starts from the newest bar just
                        // loaded.
                        socketKLineRequest.setLastDate(binding.chart.getLastDate());
                        socketKLineRequest.setMarket(marketCode);
                        socketKLineRequest.setContractId(contractId);
                        socketKLineRequest.setContractType(contractType);
                        socketKLineRequest.setListener(new SocketKLineRequest.KLineListener() {
                            @Override
                            public void onPollBegin() {
                                ((Activity) getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LifecycleHelper.bindStopable(HomeChartView.this, refreshTask.schedule());
                                    }
                                });
                            }

                            @Override
                            public void onPollEnd() {
                                ((Activity) getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshTask.stop();
                                    }
                                });
                            }

                            @Override
                            public void onKLineData(final KLineDataRequest.KLineDataResponse response) {
                                // Empty pushes are dropped before any thread hop, so they neither
                                // redraw nor report a price.
                                if (response.Items.size() == 0) {
                                    return;
                                }

                                ((Activity) getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        binding.chart.updateData(response);

                                        List<KLineDataRequest.KLineDataResponse.DataItem> items = response.Items;
                                        if(homeChartListener != null && items.size()>0) {
                                            KLineDataRequest.KLineDataResponse.DataItem dataItem = items.get(items.size() - 1);
                                            homeChartListener.onPriceChanged(marketCode, dataItem.Close);
                                        }
                                    }
                                });
                            }
                        });

                        // markets above 3 go over channel 2, the others over channel 1
                        SocketManager.getInstance().subscribe(socketKLineRequest,  marketCode > 3 ? 2 : 1);
                    }

                }

                @Override
                public void onException(QueueItem task, Exception e) {
                    // A failed load still schedules the next one, so the chart keeps retrying.
                    LifecycleHelper.bindStopable(HomeChartView.this, refreshTask.schedule());
                }
            });

            sendRequest(kLineDataRequest);
        }
    }

    public void setHomeChartListener(HomeChartListener listener) {
        this.homeChartListener = listener;
    }

    /**
     * Plain data holder that setHeader passes to the layout binding.
     */
    public static final class HomeChartHeader {
        public String type;
        public String unit;
        public String currency;
        public String name;
        public String code;
        public String exchange;
        public String pair;
        public double price;
    }

    /**
     * Receives the market code and the newest close after each load, and after each socket push
     * that carries bars.
     */
    public interface HomeChartListener{
        void onPriceChanged(int market, double price);
    }
}
