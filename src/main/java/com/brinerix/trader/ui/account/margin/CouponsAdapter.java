/*
 * Supplies the list rows for a set of margin coupons. Each row shows either a fixed deduction
 * amount with a unit symbol or a percentage discount, plus an expiry line, a details text and a
 * background that marks the coupon as expired, selected or default. getView inflates a row only
 * once and caches its TextViews and their original text colours in a ViewHolder, so a recycled row
 * can be restored after an expired coupon greyed it. The selected coupon is matched by id against
 * selectedId, and setSelectedId changes it and redraws the list.
 */
package com.brinerix.trader.ui.account.margin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.request.MarginRequest;
import com.brinerix.trader.util.NumberFormats;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class CouponsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<MarginRequest.Coupons> coupons;

    /**
     * These hold the unit text between rows. getView sets them only for symbol 1, 2 or 3, so any
     * other symbol keeps whatever the previously bound row set.
     */
    private String unitName;
    private String unitSymbol;
    /**
     * This is the id of the coupon drawn with the selected background. getView compares it with
     * each non-expired coupon's id.
     */
    private int selectedId;

    public final class ViewHolder {
        public TextView title; // 标题
        public TextView details; // 内容
        public TextView overdueView; // 过期时间
        public TextView unitView; //单位
        public TextView amountView; // 金额
        /**
         * These are the text colours captured when the row is first inflated. They undo the grey
         * applied to expired coupons when the view is reused for a live one.
         */
        ColorStateList titleColors;
        ColorStateList unitColors;
        ColorStateList amountColors;
    }

    public CouponsAdapter(Context context, @NonNull List<MarginRequest.Coupons> coupons, int selectedId) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.coupons = coupons;
        this.selectedId = selectedId;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    public MarginRequest.Coupons getCoupon(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the coupon's own id, not its list position.
        return getCoupon(i).id;
    }

    @Override
    public Object getItem(int i) {
        return getCoupon(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = inflater.inflate(
                    R.layout.list_item_coupons, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.details = (TextView) convertView
                    .findViewById(R.id.tv_coupon_details);
            holder.overdueView = (TextView) convertView
                    .findViewById(R.id.tv_overdue_time);
            holder.unitView = (TextView) convertView
                    .findViewById(R.id.tv_coupon_unit);
            holder.amountView = (TextView) convertView
                    .findViewById(R.id.tv_coupon_amount);
            // These are read before any colour is set on the row, so they hold the layout's
            // defaults.
            holder.titleColors = holder.title.getTextColors();
            holder.unitColors = holder.unitView.getTextColors();
            holder.amountColors = holder.amountView.getTextColors();
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MarginRequest.Coupons coupon = getCoupon(position);

        int overdue_time;
        // A discount of exactly 1 marks a deduction coupon, shown as an amount with the unit
        // symbol. Any other value is a rate, shown as the percentage taken off.
        if (coupon.discount == 1) {//抵扣券
            holder.unitView.setVisibility(View.VISIBLE);
            holder.amountView.setText(NumberFormats.threeDigitsFloor.format(coupon.amount));
        } else {
            holder.unitView.setVisibility(View.GONE);
            // Example: discount 0.85 gives round(0.15 * 10000) = 1500, integer-divided by 100 to
            // 15, shown as "15%". Integer division drops any fraction of a percent, so 0.855 shows
            // "14%".
            holder.amountView.setText((int) Math.round((1 - coupon.discount) * 10000) / 100 + "%");
        }

        // This is the number of whole days left, truncated toward zero. For example, 60 hours left
        // gives 2. A past deadline gives zero or a negative number.
        overdue_time = (int) ((coupon.deadlineDate - System.currentTimeMillis()) / (24 * 3600 * 1000));
        // The highlight colour is used only when the deadline is still ahead and fewer than three
        // whole days away. Expired coupons fall into the default colour.
        if (overdue_time < 3 && coupon.deadlineDate - System.currentTimeMillis() > 0) {
            holder.overdueView.setTextColor(context.getResources().getColor(R.color.txt_margin_coupon));
        } else {
            holder.overdueView.setTextColor(context.getResources().getColor(R.color.txt_margin_coupon_def));
        }
        holder.overdueView.setText(formatTime(coupon.deadlineDate, coupon.overdue, overdue_time));

        // An expired coupon gets a grey background and grey text whatever the selection. Other
        // coupons restore the cached colours and choose the selected or default background by id.
        if (coupon.overdue) {
            convertView.setBackgroundResource(R.drawable.bg_coupons_gray);
            holder.unitView.setTextColor(context.getResources().getColor(R.color.txt_grey));
            holder.amountView.setTextColor(context.getResources().getColor(R.color.txt_grey));
            holder.title.setTextColor(context.getResources().getColor(R.color.txt_grey));
        } else {
            holder.unitView.setTextColor(holder.unitColors);
            holder.amountView.setTextColor(holder.amountColors);
            holder.title.setTextColor(holder.titleColors);
            if (coupon.id == selectedId) {
                convertView.setBackgroundResource(R.drawable.bg_coupons_selecte);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_coupons_default);
            }
        }

        // Symbols 1, 2 and 3 map to the two unit strings. There is no default branch.
        switch (coupon.symbol) {
            case 1:
                unitName = context.getString(R.string.btc);
                unitSymbol = context.getString(R.string.btc_symbol);
                break;
            case 2:
                unitName = context.getString(R.string.ltc);
                unitSymbol = context.getString(R.string.ltc_symbol);
                break;
            case 3:
                unitName = context.getString(R.string.margin_coupons_cny_unit);
                unitSymbol = "¥";
                break;
        }

        // The details text always formats the amount to three digits, even when the row itself
        // shows a percentage.
        holder.details.setText(context.getString(
                R.string.margin_coupons_details, NumberFormats.threeDigitsFloor.format(coupon.amount) + " " + unitName));
        holder.unitView.setText(unitSymbol);
        return convertView;

    }

    /**
     * @param time         过期时间
     * @param isOverdue    是否已过期
     * @param overdue_time 距离过期的天数
     * @return 过期时间文字
     */
    private String formatTime(long time, boolean isOverdue, int overdue_time) {
        // The date uses the device's default time zone and a fixed locale, so only the day part
        // appears.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String format = context.getString(R.string.margin_coupons_overdue_time, sdf.format(new Date(time)));
        if (isOverdue) {//过期
            return format;
        } else {
            if (overdue_time < 3) {//即将过期
                // The count shown is overdue_time + 1, so a coupon with 0 whole days left reads as
                // 1 day.
                return format + "  " + context.getString(R.string.margin_coupons_overdue_time_detail, overdue_time + 1);
            } else {
                return format;
            }
        }
    }

    /**
     * notifyDataSetChanged redraws every row, so both the old and the new selected backgrounds
     * update.
     */
    public void setSelectedId(int id) {
        selectedId = id;
        notifyDataSetChanged();
    }
}
