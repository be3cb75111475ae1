/*
 * Fills each row of a margin borrow list from one lend order entity, binding it into
 * MarginBorrowViewHolder rows made by that holder's static factory. Each bind sets the button and
 * status text from the entity status. It adds a currency symbol, chosen from
 * MarginNotesActivity.getCurrencyType() and the site, to the three captions, then formats the
 * three amounts and the creation time. It also wires two click handlers: the status text opens a
 * MarginRepaymentDialog, and the other button opens MarginBorrowDetailActivity for the entity id.
 * The list is held by reference as passed, so changes to it show only after the usual adapter
 * notify calls.
 */
package com.brinerix.trader.ui.account.margin;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brinerix.trader.R;
import com.brinerix.trader.request.MarginNotesRequest;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;

import java.util.Date;
import java.util.List;

public final class MarginBorrowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    /**
     * Stored as given, not copied; it may be null, which getItemCount treats as an empty list.
     */
    protected List<MarginNotesRequest.LendOrdersListEntity> entities;

    public MarginBorrowAdapter(Context context, List<MarginNotesRequest.LendOrdersListEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Every row uses one layout, so viewType is ignored. The holder keeps the adapter's
        // context, which onBindViewHolder later reads back as viewHolder.context.
        return MarginBorrowViewHolder.create(context, parent);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates MarginBorrowViewHolder instances.
        final MarginBorrowViewHolder viewHolder = (MarginBorrowViewHolder) holder;

        final MarginNotesRequest.LendOrdersListEntity entity = entities.get(position);
        final String amount = viewHolder.context.getResources()
                .getString(R.string.margin_content_borrow_amount);
        final String interest = viewHolder.context.getResources()
                .getString(R.string.margin_borrow_interest);
        final String yet = viewHolder.context.getResources()
                .getString(R.string.margin_content_borrow_yet);
        // Status -1 hides the detail button with INVISIBLE, so it keeps its space and the row does
        // not shift; every other status shows it with the repay status text. Both branches set
        // each property they touch because a recycled holder still carries the previous row's
        // values.
        if (entity.status == -1) {
            viewHolder.cancelButton.setVisibility(View.INVISIBLE);
            viewHolder.statusText.setVisibility(View.VISIBLE);
            viewHolder.statusText.setText(viewHolder.context.getResources()
                    .getString(R.string.margin_borrow_cancle_yet));
            viewHolder.cancelButton.setText("");
            viewHolder.cancelButton.setClickable(false);
        } else {
            viewHolder.cancelButton.setVisibility(View.VISIBLE);
            viewHolder.statusText.setVisibility(View.VISIBLE);
            viewHolder.statusText.setText(viewHolder.context.getResources().getString(R.string.margin_borrow_repay_yet));
            viewHolder.cancelButton.setText("   " + viewHolder.context.getResources()
                    .getString(R.string.margin_borrow_detail));
            viewHolder.cancelButton.setClickable(true);
        }
        // Currency type 3 gets ¥ only on the default site; on any other site it falls through to
        // the $ branch, as does any type other than 1, 2 or 3. Example: type 2 renders the first
        // caption as the amount string followed by （Ł）.
        if (MarginNotesActivity.getCurrencyType() == 3
                && SiteSettings.isDefaultSite(viewHolder.context)) {
            viewHolder.typeText1.setText(amount + "（¥）");
            viewHolder.typeText2.setText(interest + "（¥）");
            viewHolder.typeText3.setText(yet + "（¥）");
        } else if (MarginNotesActivity.getCurrencyType() == 1) {
            viewHolder.typeText1.setText(amount + "（฿）");
            viewHolder.typeText2.setText(interest + "（฿）");
            viewHolder.typeText3.setText(yet + "（฿）");
        } else if (MarginNotesActivity.getCurrencyType() == 2) {
            viewHolder.typeText1.setText(amount + "（Ł）");
            viewHolder.typeText2.setText(interest + "（Ł）");
            viewHolder.typeText3.setText(yet + "（Ł）");


        } else {
            viewHolder.typeText1.setText(amount + "（$）");
            viewHolder.typeText2.setText(interest + "（$）");
            viewHolder.typeText3.setText(yet + "（$）");
        }
        viewHolder.amountText1.setText(NumberFormats.formatFourDecimalsFixed(entity.amount));
        viewHolder.amountText2.setText(NumberFormats.formatFourDecimalsFixed(entity.interest));
        viewHolder.amountText3.setText(NumberFormats.formatFourDecimalsFixed(entity.dealAmount));


        // createdDate is handed to Date as epoch milliseconds and shown with the holder's
        // yyyy-MM-dd HH:mm:ss pattern.
        viewHolder.timeText.setText(viewHolder.dateFormat.format(new Date(entity.createdDate)));

        // Listeners are replaced on every bind, so a recycled row never acts on the entity it
        // showed before. The cast needs the holder's context to be a FragmentActivity, or the
        // click throws ClassCastException.
        viewHolder.statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarginRepaymentDialog dialog = new MarginRepaymentDialog();
                if (!dialog.isAdded()) {
                    dialog.show(((FragmentActivity) viewHolder.context).getSupportFragmentManager(),
                            "MarginNotesActivity");
                }
            }
        });

        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 1 is a fixed argument to MarginBorrowDetailActivity; the currency type is
                // read when the button is clicked, not when the row was bound.
                MarginBorrowDetailActivity.start(viewHolder.context, entity.id, 1,
                        MarginNotesActivity.getCurrencyType());
            }
        });
    }

    @Override
    public final int getItemCount() {
        return entities == null ? 0 : entities.size();
    }
}
