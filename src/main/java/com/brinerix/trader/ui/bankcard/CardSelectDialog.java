/*
 * Full-screen dialog that lists the bank cards passed in its arguments and reports a tapped card
 * to an optional listener. The cards and a source code travel in the argument Bundle under
 * "bank_card" and "from". newInstance must be used to build the dialog, because onCreateView reads
 * both keys from there. The dialog closes after any row tap.
 */
package com.brinerix.trader.ui.bankcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brinerix.trader.R;
import com.brinerix.trader.widget.ODialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CardSelectDialog extends ODialogFragment {
    /**
     * Set by the caller and may stay null, in which case a tap only closes the dialog.
     */
    public OnCardSelectListener listener;
    private int source;

    public interface OnCardSelectListener {
        void onCardSelected(BankCard card);
    }

    public static CardSelectDialog newInstance(ArrayList<BankCard> cards) {
        // With no source given, 0 is used.
        return newInstance(cards, 0);
    }

    public static CardSelectDialog newInstance(ArrayList<BankCard> cards, int from) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("bank_card", cards);
        args.putInt("from", from);
        CardSelectDialog dialog = new CardSelectDialog();
        dialog.setArguments(args);
        return dialog;
    }
    
    private BankCardAdapter adapter;
    private View footerView;
    private ListView listView;
    private List<BankCard> cards;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // The title feature is removed here, before the dialog's content is set, because
        // requestFeature must come before content is added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.dialog_anim);
        View view = inflater.inflate(R.layout.dlg_bankcards, container);
        view.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        listView = (ListView) view.findViewById(R.id.lv_bank_cards);
        cards = getArguments().getParcelableArrayList("bank_card");
        source = getArguments().getInt("from",0);
        // Missing card arguments become an empty list, so the adapter always has a list to count.
        if (cards == null) {
            cards = new ArrayList<BankCard>();
        }
        adapter = new BankCardAdapter(getContext(), cards);
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnItemClickListener(itemClickListener);
        return view;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (view == footerView) {
                // The stored source code decides which bank type the add page opens with.
                CardAddActivity.startWithBankType(getActivity(),source);
            } else {
                if (listener != null) {
                    BankCard card = adapter.getCard(position);
                    listener.onCardSelected(card);
                }
            }
            // The dialog closes on every tap, whether or not a listener was told.
            getDialog().dismiss();
        }
    };
}
