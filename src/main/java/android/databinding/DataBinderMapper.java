/*
 * Translates between three kinds of identifier that DataBindingUtil uses for this app's eight
 * binding layouts. A layout resource id picks the binding class whose static bind wraps an already
 * inflated root view. A root view tag string resolves back to that layout id, and a BR variable id
 * resolves to its name. getDataBinder and getLayoutId list the same eight layouts, so a layout
 * added to one must be added to the other; HomeChartBinding.bind checks the root tag a second time
 * before it builds.
 */
package android.databinding;

import com.brinerix.trader.R;
import com.brinerix.trader.binding.ActivityTradeStrategyBinding;
import com.brinerix.trader.binding.BlockDetailBinding;
import com.brinerix.trader.binding.BlockListBinding;
import com.brinerix.trader.binding.ChartParamSettingsBinding;
import com.brinerix.trader.binding.HomeChartBinding;
import com.brinerix.trader.binding.LayoutTradeMoneyareaBinding;
import com.brinerix.trader.binding.ListItemBlockBinding;
import com.brinerix.trader.binding.OpenOrdersItemBinding;

/**
 * The mapper DataBindingUtil creates: from a binding layout id to the binding class of that
 * layout, from a root tag to its layout id, and from a BR id to the variable name.
 */
class DataBinderMapper {
    // the app's minSdkVersion (AndroidManifest.xml)
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * Compares layoutId with each binding layout in turn and returns the binding made by that
     * class's bind. An id of a layout without a binding falls through to null, and so does the 0
     * that getLayoutId returns for an unknown tag.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        if (layoutId == R.layout.activity_trade_strategy) {
            return ActivityTradeStrategyBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_block_detail) {
            return BlockDetailBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_block_list) {
            return BlockListBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.view_chart_param_settings) {
            return ChartParamSettingsBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.view_home_chart) {
            return HomeChartBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.layout_trade_moneyarea) {
            return LayoutTradeMoneyareaBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.list_item_block) {
            return ListItemBlockBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.list_item_openordersarea) {
            return OpenOrdersItemBinding.bind(view, bindingComponent);
        }
        return null;
    }

    // No binding layout has a merge root, so none binds several root views.
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        // A view without a tag is not a binding root. Android never assigns 0 as a resource id, so
        // 0 serves as "no layout" here and at the end of the method.
        if (tag == null) {
            return 0;
        }
        // Root tags take the form "layout/<name>_0", the same string HomeChartBinding.bind
        // requires. For example, "layout/view_home_chart_0" yields R.layout.view_home_chart. The
        // comparison is exact, so a tag with any other suffix returns 0.
        if (tag.equals("layout/activity_trade_strategy_0")) {
            return R.layout.activity_trade_strategy;
        } else if (tag.equals("layout/activity_block_detail_0")) {
            return R.layout.activity_block_detail;
        } else if (tag.equals("layout/activity_block_list_0")) {
            return R.layout.activity_block_list;
        } else if (tag.equals("layout/view_chart_param_settings_0")) {
            return R.layout.view_chart_param_settings;
        } else if (tag.equals("layout/view_home_chart_0")) {
            return R.layout.view_home_chart;
        } else if (tag.equals("layout/layout_trade_moneyarea_0")) {
            return R.layout.layout_trade_moneyarea;
        } else if (tag.equals("layout/list_item_block_0")) {
            return R.layout.list_item_block;
        } else if (tag.equals("layout/list_item_openordersarea_0")) {
            return R.layout.list_item_openordersarea;
        }
        return 0;
    }

    /**
     * Finds the name by position in sKeys, so that array must keep the order of the BR constants.
     * For example, BR.header = 4 gives "header", while -1, or 13 (past the 13 entries), gives null
     * rather than an ArrayIndexOutOfBoundsException.
     */
    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    /**
     * Holder class: Java initializes it, and so builds the array, only when it is first used,
     * which is the first in-range convertBrIdToString call.
     */
    private static class InnerBrLookup {
        // indexed by the BR ids
        static String[] sKeys = new String[]{
                "_all",
                "block",
                "cancelHandler",
                "clickHandler",
                "header",
                "item",
                "listHeader",
                "listItem",
                "listener",
                "presenter",
                "priceData",
                "settings",
                "viewModel"};
    }
}
