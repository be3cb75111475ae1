/*
 * Screen that lists the logged-in user's bank cards and lets them delete one or open the add-card
 * page. loadCardList fetches the cards from the server and refills the list that the adapter
 * reads. It shows an add footer only while fewer than five cards are listed. Tapping a card opens
 * a bottom dialog whose delete button sends a delete request and reloads the list when the request
 * succeeds. At most one list request and one delete request are tracked: starting a new one stops
 * the old one, and onDestroy stops both.
 */
package com.brinerix.trader.ui.bankcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.BankCardDelRequest;
import com.brinerix.trader.request.BankCardListRequest;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.widget.OToast;

import java.util.ArrayList;
import java.util.List;

public class CardManageActivity extends LoginRequiredActivity {

    /**
     * Opens this screen from any Context.
     */
    public static void start(Context from){
        from.startActivity(new Intent(from,CardManageActivity.class));
    }

    private ListView listView;
    private View footerView;
    private BankCardAdapter adapter;
    /**
     * Is the same list instance the adapter was given. loadCardList clears and refills it in place
     * and never replaces it, so the adapter keeps seeing the current cards.
     */
    private List<BankCard> cards;
    private BankCardListRequest listRequest;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcard_manage);
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.lv_bank_cards);
        toast = (OToast) findViewById(R.id.toast);
        cards = new ArrayList<BankCard>();
        adapter = new BankCardAdapter(this, cards);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(    
                Context.LAYOUT_INFLATER_SERVICE);    
        footerView = inflater.inflate(R.layout.list_item_bank_card_add,null);
        // Eight values give an x and y radius of 12 px for each of the four corners.
        float [] outerR = new float[] {12,12, 12, 12, 12,12, 12, 12};
        RoundRectShape rr = new RoundRectShape(outerR,null,null);
        ShapeDrawable bgDrawable = new ShapeDrawable(rr);
        bgDrawable.getPaint().setColor(Color.parseColor("#FFFFFF"));
        footerView.setBackgroundDrawable(bgDrawable);
        // On API 19 and below the footer is added once and toggled by visibility
        if (Build.VERSION.SDK_INT <= 19 ){
            listView.addFooterView(footerView);
            footerView.setVisibility(View.GONE);
        }
        // The older-version footer is added before setAdapter, since ListView before API 19 only
        // accepts footers added before the adapter is set.
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnItemClickListener(itemClickListener);
        loadCardList();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            final CardManageActivity activity = CardManageActivity.this;
            // The footer is told apart from card rows by view identity.
            if (view == footerView){

                // with four cards that all have bank id 0, open the add page for bank type 1
                if(cards != null && cards.size() == 4){
                    for (BankCard card:cards) {
                        if (card.getBankId() != 0){
                            CardAddActivity.start(CardManageActivity.this);
                            return;
                        }
                    }
                    CardAddActivity.startWithBankType(CardManageActivity.this,1);
                }else{
                    CardAddActivity.start(CardManageActivity.this);
                }

            }else {
                // The footer always sits after the cards, so a card row's position is also its
                // index in the list.
                final BankCard card = adapter.getCard(position);
                AlertDialog aLertDlg = new AlertDialog.Builder(activity).create();
                // The custom layout is set on the window only after show(), because an AlertDialog
                // installs its own content when first shown and would replace any layout set
                // earlier.
                aLertDlg.show();
                Window window = aLertDlg.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.DlgBottom);
                window.setContentView(R.layout.dlg_del_bank_card);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final AlertDialog dialog = aLertDlg;
                dialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starting a new delete stops any earlier one, so only the latest response
                        // is acted on.
                        if(deleteRequest != null){
                            deleteRequest.stop();
                        }
                        deleteRequest = new BankCardDelRequest();
                        BankCardDelRequest.Req req = new BankCardDelRequest.Req();
                        // The card's id is sent in the request's addressId field.
                        req.addressId = card.getId();
                        deleteRequest.setRequest(req);
                        deleteRequest.addListener(new AbstractNetTask() {
                            @Override
                            public void onComplete(NetTask task, Object result) {
                                BankCardDelRequest.Resp resp = (BankCardDelRequest.Resp) result;
                                // handleDeleteResult returns true on any error, so the list is
                                // reloaded only after a successful delete.
                                if (!activity.handleDeleteResult(resp.resultCode)) {
                                    activity.loadCardList();
                                }

                            }

                            @Override
                            public void onException(QueueItem task, Exception e) {
                                e.printStackTrace();
                                // A failed request is passed on as code -1, which falls to the
                                // default branch: it shows the generic error toast and does not
                                // reload.
                                activity.handleDeleteResult(-1);
                            }
                        });
                        deleteRequest.setRunInBackground(false);
                        deleteRequest.setBlockUI(true);
                        sendRequest(deleteRequest);

                        // The dialog closes as soon as the request is sent, without waiting for
                        // the result.
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    };

    protected final void loadCardList(){
        // Any list request still pending is stopped, so an older response cannot overwrite a newer
        // one.
        if (listRequest != null){
            listRequest.stop();
        }
        listRequest = new BankCardListRequest();
        BankCardListRequest.Req req = new BankCardListRequest.Req();
        listRequest.setRequest(req);
        listRequest.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object result) {
                BankCardListRequest.Resp resp = (BankCardListRequest.Resp) result;
                // This local list is the server's result; it shadows the field, which is the list
                // the adapter holds.
                List<BankCard> cards = resp.cnyAddressList;
                if (CardManageActivity.this.cards != null){
                    CardManageActivity.this.cards.clear();
                    if (cards != null){
                        for (BankCard card:cards) {
                            CardManageActivity.this.cards.add(card);
                        }
                    }
                    // The items are copied into the existing list, and only then is the adapter
                    // told to redraw.
                    CardManageActivity.this.adapter.notifyDataSetChanged();
                }
                // The footer is shown while fewer than five cards come back: four cards show it,
                // five hide it. A null list counts as no cards.
                if (Build.VERSION.SDK_INT <= 19 ){
                    footerView.setVisibility((cards != null && cards.size() >= 5) ? View.GONE : View.VISIBLE);
                }else {
                    // The footer is removed first, so adding it back cannot attach it twice.
                    CardManageActivity.this.listView.removeFooterView(footerView);
                    if (cards == null || cards.size() < 5){
                        CardManageActivity.this.listView.addFooterView(footerView);
                    }
                }
            }

            @Override
            public void onException(QueueItem task, Exception ex) {
                ex.printStackTrace();
                toast.showResource(R.string.bankcard_err_common);
                // The footer follows the cards already listed, so a card can still be added.
                int count = CardManageActivity.this.cards != null ? CardManageActivity.this.cards.size() : 0;
                if (Build.VERSION.SDK_INT <= 19 ){
                    // The same five-card limit as a successful load, applied to the cards that
                    // were already listed.
                    footerView.setVisibility(count >= 5 ? View.GONE : View.VISIBLE);
                }else {
                    CardManageActivity.this.listView.removeFooterView(footerView);
                    if (count < 5){
                        CardManageActivity.this.listView.addFooterView(footerView);
                    }
                }
            }
        });

        listRequest.setRunInBackground(false);
        listRequest.setBlockUI(true);
        sendRequest(listRequest);
    }

    /**
     * The delete in flight. It is written by the dialog's click listener and stopped by the next
     * delete or by onDestroy.
     */
    BankCardDelRequest deleteRequest;

    /**
     * Shows a toast for a delete result code and returns true for any nonzero code. 0 means
     * success, 100 shows the specific failure message, and every other code, including the -1 used
     * for exceptions, shows the generic error.
     */
    public final boolean handleDeleteResult(int resultCode) {
        boolean isError = false;
        switch (resultCode) {
            case 0:
                toast.show(getString(R.string.bankcard_del_ok), 3000);
                break;

            case 100:
                isError = true;
                toast.show(getString(R.string.bankcard_del_fail), 3000);
                break;

            default:
                isError = true;
                toast.showResource(R.string.bankcard_err_common);
        }
        return isError;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with RESULT_OK triggers a reload; any other result is ignored.
        if (requestCode == 128 && resultCode == Activity.RESULT_OK) {
            loadCardList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are stopped and dropped when the screen is destroyed.
        if(listRequest != null){
            listRequest.stop();
            listRequest = null;
        }
        if (deleteRequest != null){
            deleteRequest.stop();
            deleteRequest = null;
        }

    }
}
