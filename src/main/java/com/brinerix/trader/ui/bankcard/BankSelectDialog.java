/*
 * A full-screen dialog fragment that lists the banks passed to it and reports the tapped bank to a
 * listener. newInstance stores the list in the arguments under "bank", and onCreateView reads it
 * back and wraps it in BankAdapter. Each row click goes to itemClickListener, which calls
 * onBankSelected and then dismisses the dialog. The listener is a plain field rather than part of
 * the arguments, so callers set it with setSelectListener after newInstance. A fragment recreated
 * by the system has no listener until one is set again.
 */
package com.brinerix.trader.ui.bankcard;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.util.BankResources;
import com.brinerix.trader.widget.ODialogFragment;

import java.util.ArrayList;
import java.util.List;

public class BankSelectDialog extends ODialogFragment {
    protected ListView listView;
    protected List<Bank> banks;
    protected BankSelectDialog.BankAdapter adapter;
    protected BankSelectDialog.BankSelectListener selectListener;

    /**
     * With no listener set, a tap only closes the dialog. dismiss runs whether or not a bank was
     * reported.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (selectListener != null) {
                Bank item = adapter.getBank(position);
                selectListener.onBankSelected(item);
            }
            getDialog().dismiss();
        }
    };

    /**
     * The list goes into the arguments bundle so the fragment can read it back in onCreateView.
     * putParcelableArrayList requires an ArrayList of Parcelable, which is why the parameter is an
     * ArrayList.
     */
    public static BankSelectDialog newInstance(ArrayList<Bank> banks) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("bank", banks);
        BankSelectDialog dialog = new BankSelectDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested before the layout is inflated, because
        // Window.requestFeature must be called before content is set.
        Window window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Zero decor padding plus MATCH_PARENT width and height make the dialog fill the screen
        // instead of the default inset size.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        View view = inflater.inflate(R.layout.dlg_banks, container);
        View back = view.findViewById(R.id.nav_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView = (ListView) view.findViewById(R.id.lv_banks);
        // Arguments without a "bank" list give null here. Null becomes an empty list, so the
        // adapter shows no rows instead of failing in getCount.
        banks = getArguments().getParcelableArrayList("bank");
        if (banks == null) {
            banks = new ArrayList<Bank>();
        }
        adapter = new BankAdapter(banks);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        return view;
    }

    public final void setSelectListener(BankSelectDialog.BankSelectListener listener) {
        selectListener = listener;
    }

    public interface BankSelectListener {
        void onBankSelected(Bank bank);
    }

    /**
     * An inner class, so it can call the fragment's getActivity and getContext; it must therefore
     * be built while the fragment is attached. It keeps the given list by reference, so changes to
     * that list show on the next redraw.
     */
    public final class BankAdapter extends BaseAdapter {
        private List<Bank> banks;
        private BankResources bankResources;
        private LayoutInflater inflater;

        public BankAdapter(@NonNull List<Bank> list) {
            inflater = LayoutInflater.from(getActivity());
            banks = list;
            bankResources = new BankResources();
        }

        @Override
        public final int getCount() {
            return banks.size();
        }

        public final Bank getBank(int position) {
            return banks.get(position);
        }

        @Override
        public final Object getItem(int position) {
            return getBank(position);
        }

        @Override
        public final long getItemId(int position) {
            // The row id is the bank's own id rather than its position.
            Bank bank = getBank(position);
            return bank.getId();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // View holder pattern: a new row is inflated once and its child views are stored in
            // the tag. A recycled convertView reuses that holder and skips the findViewById calls.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_support_bank, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.bank_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.bank_name);
                holder.statusView = (ImageView) convertView.findViewById(R.id.bank_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Bank bank = getBank(position);
            // 0x00ffffff has alpha 0, so the icon background is fully transparent. The icon and
            // name are looked up in BankResources by bank id, and the status image is hidden on
            // every row.
            holder.iconView.setBackgroundColor(0x00ffffff);
            holder.iconView.setImageDrawable(bankResources.getBankIcon(getContext(), bank.getId()));
            holder.nameView.setText(bankResources.getBankName(getContext(), bank.getId()));
            holder.statusView.setVisibility(View.GONE);
            return convertView;
        }

        public final class ViewHolder {
            public ImageView iconView;
            public TextView nameView;
            public ImageView statusView;
        }
    }

}
