/*
 * Shows a list of bank cards as ListView rows. Each row has the bank's name and icon, a masked
 * account number and a rounded background tinted by bank. The adapter keeps a reference to the
 * caller's list rather than a copy, so the caller edits that list and then calls
 * notifyDataSetChanged. Rows are recycled through a ViewHolder stored as each row's tag.
 */
package com.brinerix.trader.ui.bankcard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.util.BankResources;
import com.brinerix.trader.util.StringUtil;

import java.util.List;

public final class BankCardAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * This is the caller's own list, read live by getCount and getCard, so positions always match
     * whatever the caller currently holds.
     */
    private List<BankCard> cards;
    private Context context;
    private BankResources bankInfo;

    /**
     * Caches a row's three child views; getView stores it as the row's tag so a recycled row skips
     * the findViewById lookups.
     */
    public final class ViewHolder{
        public ImageView icon;
        public TextView name;
        public TextView number;

    }

    @Override
    public final Object getItem(int i) {
        return getCard(i);
    }

    public BankCardAdapter(Context context, @NonNull List<BankCard> cards){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.cards = cards;
        this.bankInfo = new BankResources();
    }

    @Override
    public final int getCount() {
        return cards.size();
    }

    public final BankCard getCard(int i){
        return cards.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The row id is the card's own id, not its position.
        return getCard(i).getId();
    }
    
    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A null view means there is no row to recycle, so one is inflated and its holder is
        // built. Otherwise the tag must be a ViewHolder that an earlier call here attached.
        if (view == null) {
            holder=new ViewHolder();
            view = inflater.inflate(R.layout.list_item_bank_card, null);
            holder.icon = (ImageView)view.findViewById(R.id.bank_icon);
            holder.name = (TextView)view.findViewById(R.id.bank_name);
            holder.number = (TextView)view.findViewById(R.id.bank_number);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }
        BankCard card = getCard(i);
        holder.name.setText(bankInfo.getBankName(context,card.getBankId()));
        long bankId = card.getBankId();
        // A new drawable is made for every bind, so setting its paint color cannot recolor other
        // rows built from the same shape.
        ShapeDrawable bgDrawable = new ShapeDrawable(bankInfo.cornerShape);
        // banks without a known color get the default red
        if (bankInfo.colorMap.containsKey(bankId)) {
            // The map is keyed by Long; bankId is autoboxed for containsKey and boxed explicitly
            // for get.
            bgDrawable.getPaint().setColor(bankInfo.colorMap.get(Long.valueOf(bankId)).intValue());
        } else {
            bgDrawable.getPaint().setColor(Color.parseColor("#ccd94c53"));
        }
        view.setBackgroundDrawable(bgDrawable);
        // 0xFFFFFF has a zero alpha byte, so the icon's background is fully transparent.
        holder.icon.setBackgroundColor(0xFFFFFF );
        holder.icon.setImageDrawable(bankInfo.getBankIcon(context,card.getBankId()));
        String numberStr = card.getAccount();
        // Only the last four characters are shown: "6222020012345678" becomes "**** **** ****
        // 5678". An empty account, or one of four or fewer characters, shows blank text.
        if ( !StringUtil.isEmpty(numberStr) && numberStr.length() > 4){
            holder.number.setText("**** **** **** " + numberStr.substring(numberStr.length() - 4));
        } else {
            holder.number.setText("");
        }       
        return view;
    }
}
