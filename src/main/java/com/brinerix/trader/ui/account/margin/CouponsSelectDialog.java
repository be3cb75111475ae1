/*
 * A full-screen dialog fragment that lists the coupons passed in through its arguments and lets
 * the user pick one or switch the list to overdue coupons. newInstance stores two coupon lists and
 * the current id in the arguments, and onCreateView copies them into reusable lists, builds the
 * adapter and decides where the overdue link appears. The overdue link's handler refills the same
 * backing list in place. The item click handler toggles the selection, reports it to mListener
 * when one is set, and dismisses the dialog after a new pick.
 */
package com.brinerix.trader.ui.account.margin;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.request.MarginRequest.Coupons;
import com.brinerix.trader.widget.ODialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CouponsSelectDialog extends ODialogFragment {

  private ListView listView ;
  private TextView overdueDataView;
  private TextView emptyView;
  /**
   * Package-visible and never assigned here; while it is null, selection changes only update the
   * adapter.
   */
  CouponSelectListener mListener;
  /**
   * Holds the highlighted coupon's id, or -1 after the user deselects it.
   */
  private int curCouponId;
  private View footView;
  private CouponsAdapter adapter;
  /**
   * The adapter's backing list; it is filled and cleared in place, so notifyDataSetChanged sees
   * every change.
   */
  private List<Coupons> coupons;
  private List<Coupons> overdueCoupons;
  /**
   * The arguments are kept when the fragment is recreated, and onCreateView reads them back from
   * there.
   */
  public static CouponsSelectDialog newInstance(ArrayList<Coupons> coupons,
                                                ArrayList<Coupons> overdueCoupons,int curId) {
    Bundle arg = new Bundle();
    arg.putParcelableArrayList("enabled_coupons", coupons);
    arg.putParcelableArrayList("overdue_coupons", overdueCoupons);
    arg.putInt("select_couponId", curId);
    CouponsSelectDialog dialog = new CouponsSelectDialog();
    dialog.setArguments(arg);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Window features must be requested before the dialog's content is set, and onCreateView runs
    // before that happens.
    Window window = getDialog().getWindow();
    window.requestFeature(Window.FEATURE_NO_TITLE);
    View view = window.getDecorView();
    view.setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(lp);
    window.setWindowAnimations(R.style.dialog_anim);
    View rootView = inflater.inflate(R.layout.dlg_coupons, container);
    rootView.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    rootView.findViewById(R.id.nav_couspon_explain).setOnClickListener(explainClickListener);
    listView = (ListView) rootView.findViewById(R.id.lv_coupons);
    overdueDataView = (TextView) rootView.findViewById(R.id.tv_overdue_data);
    emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
    // The lists are kept across view recreation, so they are cleared before refilling; otherwise
    // items would appear twice.
    if (coupons == null) {
      coupons = new ArrayList<>();
    } else {
      coupons.clear();
    }
    if (overdueCoupons == null) {
      overdueCoupons = new ArrayList<>();
    }else {
      overdueCoupons.clear();
    }
    // Both argument lists must be non-null, because addAll rejects null.
    coupons.addAll(getArguments().<Coupons>getParcelableArrayList("enabled_coupons"));
    overdueCoupons.addAll(getArguments().<Coupons>getParcelableArrayList("overdue_coupons"));
    curCouponId = getArguments().getInt("select_couponId");
    adapter = new CouponsAdapter(getContext(),coupons,curCouponId);
    // The footer holds a second copy of the overdue link, so both copies share one handler.
    footView = LayoutInflater.from(getContext()).inflate(R.layout.dlg_coupons_footer, null);
    footView.findViewById(R.id.tv_overdue_data).setOnClickListener(showOverdueClickListener);
    listView.addFooterView(footView);
    listView.setAdapter(adapter);
    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    listView.setOnItemClickListener(couponItemClickListener);
    overdueDataView.setOnClickListener(showOverdueClickListener);
    if (coupons.size() == 0) {
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
    }
    // With no overdue coupons, the fixed link is hidden but the footer stays attached. With more
    // than four coupons, the link shows only in the footer at the end of the list. Otherwise the
    // footer is removed and the fixed link is shown; for example, 3 coupons and 2 overdue ones
    // show the fixed link.
    if (overdueCoupons.size() == 0) {
      overdueDataView.setVisibility(View.GONE);
    }else if (coupons.size() > 4) {
      overdueDataView.setVisibility(View.GONE);
    }else {
      listView.removeFooterView(footView);
      overdueDataView.setVisibility(View.VISIBLE);
    }
    return rootView;
  }


  View.OnClickListener explainClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
      int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
      TextView content = new TextView(getContext());
      content.setTextColor(Color.BLACK);
      content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
      content.setMinHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, dm));
      content.setPadding(padding, padding, padding, padding);
      content.setText(R.string.margin_coupons_tips_detail);
      DialogBuilder dialog = new DialogBuilder(getContext());
      dialog.setPositiveText(R.string.ok);
      dialog.setTitle(R.string.margin_coupons_tips_title);
      dialog.setContentView(content);
      dialog.setListener(new DialogBuilder.DialogListener() {
        @Override
        public boolean onPositive(DialogBuilder dialog) {
          return false;
        }
        @Override
        public boolean onNegative() {
          return false;
        }
      });
      dialog.show();
    }
  };

  View.OnClickListener showOverdueClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Replaces the enabled coupons with the overdue ones in the same list instance. The footer
      // check is needed because onCreateView may already have removed the footer.
      overdueDataView.setVisibility(View.GONE);
      emptyView.setVisibility(View.GONE);
      coupons.clear();
      coupons.addAll(overdueCoupons);
      if (listView.getFooterViewsCount() > 0) {
        listView.removeFooterView(footView);
      }
      adapter.notifyDataSetChanged();
    }
  };

  AdapterView.OnItemClickListener couponItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The footer row sits at index coupons.size(); with 3 coupons, a tap at position 3 is the
      // footer and is ignored.
      if (position >= coupons.size()) {
        return;
      }
      Coupons coupon = adapter.getCoupon(position);
      // Overdue coupons cannot be selected, so taps on them do nothing.
      if (!coupon.overdue) {
        // Tapping the selected coupon clears the selection and keeps the dialog open. Tapping any
        // other coupon selects it, reports it and closes the dialog.
        if (coupon.id == curCouponId) {
          adapter.setSelectedId(-1);
          curCouponId = -1;
          if (mListener != null) {
            mListener.onCouponDeselected();
          }
        } else {
          curCouponId = coupon.id;
          adapter.setSelectedId(curCouponId);
          if (mListener != null) {
            mListener.onCouponSelected(coupon);
          }
          dismiss();
        }
      }
    }
  };

  public interface CouponSelectListener {
    void onCouponSelected(Coupons coupons);
    void onCouponDeselected();
  }
}
