/*
 * Shows a full-screen dialog listing withdrawal addresses, which it receives through its arguments
 * bundle under "address". newInstance builds that bundle. onCreateView configures the window,
 * reads the list and binds it to AddressAdapter. Tapping a row passes that address to the
 * listener, when one is set, and closes the dialog; the back control just closes it. Each row
 * shows a title, a status text, an icon chosen from the target type and symbol, and the address
 * string.
 */
package com.brinerix.trader.ui.account.withdrawal;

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
import com.brinerix.trader.request.WithdrawalBtcPre;
import com.brinerix.trader.widget.ODialogFragment;

import java.util.ArrayList;
import java.util.List;

public class AddressDialog extends ODialogFragment {

    protected ListView listView;
    protected ArrayList<WithdrawalBtcPre.Address> addresses;
    protected AddressAdapter adapter;

    protected AddressSelectListener listener;

    /**
     * The no-title feature must be requested before the content view exists, which is why the
     * window is configured before inflation. Match-parent width and height with zero decor padding
     * make the dialog fill the screen.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Window window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_anim);

        View view = inflater.inflate(R.layout.dialog_withdrawal_address, container);

        view.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Expects the arguments to hold an "address" list, as newInstance sets. The adapter then
        // holds this same list instance.
        addresses = getArguments().getParcelableArrayList("address");
        listView = (ListView)view.findViewById(R.id.address_list);
        adapter = new AddressAdapter(addresses);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);

        return view;
    }

    /**
     * Putting the list in the arguments bundle rather than a field lets Android restore it when
     * the fragment is recreated.
     */
    public static AddressDialog newInstance(ArrayList<WithdrawalBtcPre.Address> addresses) {

        Bundle args = new Bundle();
        args.putParcelableArrayList("address", addresses);

        AddressDialog fragment = new AddressDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setAddressSelectListener(AddressSelectListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, tapping a row only closes the dialog.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The address is looked up by row position in the adapter's list, so positions map
            // one-to-one to the list passed in.
            if (listener != null) {
                WithdrawalBtcPre.Address address = adapter.getAddress(position);
                listener.onAddressSelected(address);
            }
            getDialog().dismiss();
        }
    };

    /**
     * Receives the one address the user tapped, just before the dialog closes.
     */
    public interface AddressSelectListener {
        void onAddressSelected(WithdrawalBtcPre.Address address);
    }

    /**
     * Row ids come from each address's id field, and getItem returns the same object as
     * getAddress.
     */
    public final class AddressAdapter extends BaseAdapter {
        /**
         * The inflater is taken from the hosting activity when the adapter is built, which happens
         * in onCreateView while the fragment is attached.
         */
        private LayoutInflater inflater = LayoutInflater.from(getActivity());
        private List<WithdrawalBtcPre.Address> addresses;

        public AddressAdapter(@NonNull List<WithdrawalBtcPre.Address> addresses) {
            this.addresses = addresses;
        }

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return getAddress(position);
        }

        public WithdrawalBtcPre.Address getAddress(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getAddress(position).id;
        }

        /**
         * Recycled rows are reused through the holder stored in the view's tag. The text views are
         * rewritten on every bind so a reused row shows no stale text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddressViewHolder viewHolder;
            if(convertView == null) {
                viewHolder = new AddressViewHolder();
                convertView = inflater.inflate(R.layout.list_item_withdrawal_address,
                        null);

                viewHolder.titleView = (TextView) convertView.findViewById(R.id.address_type);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.address_status);
                viewHolder.addressView = (TextView) convertView.findViewById(R.id.address);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AddressViewHolder) convertView.getTag();
            }
            WithdrawalBtcPre.Address address = getAddress(position);
            viewHolder.titleView.setText(address.title);
            // Status 2 shows the waiting text and 1 shows the ok text. Any other value sets an
            // empty string, which clears text left from a recycled row.
            if(address.status==2) { // wait for confirmation
                viewHolder.statusView.setText(getString(R.string.withdrawal_address_status_wait));
            }
            else if(address.status==1) {
                viewHolder.statusView.setText(getString(R.string.withdrawal_address_status_ok));
            }
            else {
                viewHolder.statusView.setText("");
            }
            // Target type -1 chooses the icon by symbol: 0 gets icon_address_btc and any other
            // value gets icon_address_ltc. Types 0 and 1 select icon_address_cn and
            // icon_address_com.
            switch (address.targetType) {
                case -1:
                    if (address.symbol == 0) {
                        viewHolder.iconView.setImageResource(R.drawable.icon_address_btc);
                    } else {
                        viewHolder.iconView.setImageResource(R.drawable.icon_address_ltc);
                    }
                    break;
                case 0:
                    viewHolder.iconView.setImageResource(R.drawable.icon_address_cn);
                    break;
                case 1:
                    viewHolder.iconView.setImageResource(R.drawable.icon_address_com);
                    break;
            }
            viewHolder.addressView.setText(address.address);

            return convertView;

        }

        /**
         * Caches the four child views so findViewById runs once per inflated row.
         */
        public final class AddressViewHolder {
            public TextView titleView;
            public TextView statusView;
            public TextView addressView;
            public ImageView iconView;
        }
    }
}
