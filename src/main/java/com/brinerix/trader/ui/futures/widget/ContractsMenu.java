/*
 * Builds a popup menu of futures contracts from the tickers held by FuturesTickerHolder, grouping
 * consecutive tickers by their parsed contract digit. Each row shows a group title only on the
 * first item of its group, and it shows a check mark on the contract whose id equals
 * selectedContractId. Clicking a row dismisses the menu and reports the item to selectListener
 * unless that row is already selected. Callers set the two public fields directly, and rows read
 * them when they bind and when they are clicked.
 */
package com.brinerix.trader.ui.futures.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.o.android.adapter.OItemView;
import com.o.android.adapter.PopupMenuAdapter;
import com.o.android.ui.OPopupMenu;
import com.brinerix.trader.R;
import com.brinerix.trader.request.FutureTickerRequest;
import com.brinerix.trader.ui.futures.FuturesTickerHolder;

import java.util.ArrayList;
import java.util.List;

public final class ContractsMenu extends OPopupMenu<ContractsMenu.ContractItem>
{
    /**
     * Each row compares its ticker's contractId with this value when it binds, so set it before
     * the rows are bound to get the right check mark and selected state.
     */
    public long selectedContractId;
    public OnContractSelectedListener selectListener;
    
    public ContractsMenu( final View p_anchor )
    {
        super(p_anchor);
        final List<ContractItem> items = new ArrayList<>();
        // Starts at -1 so that the first ticker's digit normally differs and the first item
        // receives a title.
        int currentDigit = -1;
        for( final FutureTickerRequest.Ticker ticker : FuturesTickerHolder.getInstance().tickers )
        {
            final ContractItem item = new ContractItem();
            // Grouping only compares with the previous ticker, so non-adjacent tickers with the
            // same digit start a new titled group. For example, digits 0,0,1,0 put titles on the
            // first, third and fourth items.
            final int digit = FuturesTickerHolder.parseContractDigit(ticker.contractId);
            // Only the first item of each group carries the group title
            if( digit != currentDigit )
            {
                currentDigit = digit;
                // Digit 0 gives "BTC" and any other digit gives "LTC".
                item.group = ((digit == 0) ? "BTC" : "LTC");
            }
            item.ticker = ticker;
            items.add(item);
        }
        final ContractsAdapter adapter = new ContractsAdapter();
        adapter.setItems(items);
        this.setAdapter(adapter);
        this.setBackgroundResource(R.drawable.popup_menu_center);
    }
    
    public interface OnContractSelectedListener
    {
        void onContractSelected(final ContractItem item);
    }
    
    public static final class ContractItem
    {
        public String group;
        public FutureTickerRequest.Ticker ticker;
    }
    
    final class ContractsAdapter extends PopupMenuAdapter<ContractItem>
    {
        @Override
        public final OItemView<ContractItem> createItemView()
        {
            return new ContractsMenuItemView(this.getParentContext());
        }
    }
    
    class ContractsMenuItemView extends OItemView<ContractItem>
    {
        protected View groupGap;
        protected TextView groupText;
        protected View nameGap;
        protected TextView nameText;
        
        public ContractsMenuItemView(final Context p_context ) {
            super(p_context);
        }
        
        @Override
        public void onCreate()
        {
            this.setContentView(R.layout.menu_item_futures_contracts);
            this.groupGap = this.getViewById(R.id.gap_group);
            this.groupText = (TextView)this.getViewById(R.id.txt_group);
            this.nameGap = this.getViewById(R.id.gap_name);
            this.nameText = (TextView)this.getViewById(R.id.txt_name);
            // The click listener is attached to the whole row view, so it sees the row's selected
            // state set in onResume.
            this.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    ((PopupMenuAdapter<ContractItem>)ContractsMenuItemView.this.getAdapter()).getMenu().dismiss();
                    if (!v.isSelected() && ContractsMenu.this.selectListener != null) {
                        ContractsMenu.this.selectListener.onContractSelected(ContractsMenuItemView.this.mDataProvider);
                    }
                }
            });
        }
        
        @Override
        public void onResume() {
            // Untitled and titled rows get opposite visibility on the group gap, group text and
            // name gap, and only titled rows have their title text set.
            if (TextUtils.isEmpty(this.mDataProvider.group)) {
                this.groupGap.setVisibility(8);
                this.groupText.setVisibility(8);
                this.nameGap.setVisibility(0);
            }
            else {
                this.groupGap.setVisibility(0);
                this.groupText.setText(this.mDataProvider.group);
                this.groupText.setVisibility(0);
                this.nameGap.setVisibility(8);
            }
            // Position 0 always gets the same group-gap setting that untitled rows use, even when
            // it carries a title.
            if (this.getPosition() == 0) {
                this.groupGap.setVisibility(8);
            }
            this.nameText.setText(FuturesTickerHolder.describeTicker(this.mDataProvider.ticker));
            // The selected flag set here is what the click handler reads to suppress a repeat
            // selection.
            if (this.mDataProvider.ticker.contractId == ContractsMenu.this.selectedContractId) {
                this.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                this.setSelected(true);
            }
            else {
                this.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                this.setSelected(false);
            }
        }
    }
}
