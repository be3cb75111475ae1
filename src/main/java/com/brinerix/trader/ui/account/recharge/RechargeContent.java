/*
 * A MultiStateView that shows one coin's deposit address as text and as a QR code, with a copy
 * button and a button to switch between the primary and backup addresses. initViews reads symbol
 * to choose the title and logo, so setSymbol has to be called before initViews for them to match.
 * loadData starts a RechargeAddressService, and its RechargeAddressListener fills primaryAddr,
 * backupAddr and showingBackup; the change listener and onPause read these fields afterwards.
 * onDetach stops the service.
 */
package com.brinerix.trader.ui.account.recharge;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.o.android.ui.QRCodeView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.RechargeAddressService;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;

public class RechargeContent extends MultiStateView {

    public RechargeContent(Context context) {
        super(context);
    }

    public RechargeContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    protected View addrLayout;
    protected View notSupportView;
    protected TextView addrTitle;
    protected TextView addrText;
    protected QRCodeView addrImage;
    protected View noRecordsView;
    protected RechargeAddressService addressService;
    protected int colorWhite;
    protected int colorLightGray;

    /**
     * These fields are package-private so that RechargeAddressListener can set them when a reply
     * arrives.
     */
    TextView copyButton;
    String primaryAddr;
    String backupAddr;
    TextView changeButton;
    boolean showingBackup;

    // 0 - btc
    // 1 - ltc
    protected int symbol = 0;

    @Override
    public final void initViews() {
        super.initViews();
        setContentView(R.layout.recharge_content);
        addrLayout = findView(R.id.layout_addr);
        notSupportView = findView(R.id.txt_not_support);
        addrTitle = (TextView) findView(R.id.addr_title);
        addrText = (TextView) findView(R.id.addr);
        copyButton = (TextView) findView(R.id.tv_copy);
        addrImage = (QRCodeView) findView(R.id.addr_image);
        noRecordsView = findView(R.id.recharge_no_records);
        changeButton = (TextView) findView(R.id.addr_change);
        addrImage.setContentBgRes(R.drawable.qrcode_bg);
        toast = (OToast) findView(R.id.toast);

        // A symbol other than 0 or 1 leaves the title and logo as the layout defines them.
        switch (symbol) {
            case 0:
                addrTitle.setText(R.string.btc_address);
                addrImage.setLogoRes(R.drawable.btc_logo);
                break;
            case 1:
                addrTitle.setText(R.string.ltc_address);
                addrImage.setLogoRes(R.drawable.ltc_logo);
                break;
        }

        colorWhite = Color.parseColor("#FFFFFF");
        colorLightGray = Color.parseColor("#F5F5F5");

        copyButton.setOnClickListener(copyListener);
        changeButton.setOnClickListener(changeListener);
    }

    public int getSymbol() {
        return this.symbol;
    }

    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    public String getAddr() {
        return addrText.getText().toString();
    }

    @Override
    public final void loadData() {
        super.loadData();

        // Any service left from an earlier load is stopped before a new one takes its place.
        if (addressService != null)
            addressService.stop();
        addressService = new RechargeAddressService();
        addressService.addListener(new RechargeAddressListener(this));

        RechargeAddressService.RechargeAddressReq req = new RechargeAddressService.RechargeAddressReq();
        // The pair comes from the symbol and the site. For example, symbol 0 on the default site
        // sends "btc_cny" and elsewhere "btc_usd". Every non-zero symbol gets an ltc pair.
        if (symbol == 0)
            req.symbol = SiteSettings.isDefaultSite(getContext()) ? "btc_cny" : "btc_usd";
        else
            req.symbol = SiteSettings.isDefaultSite(getContext()) ? "ltc_cny" : "ltc_usd";
        addressService.setRequest(req);
        sendRequest(addressService);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // For symbol 0, pausing puts the display back to the backup address with its matching
        // label and flag. This is the same state the listener sets after a load, so the toggle
        // stays consistent.
        if (symbol == 0) {
            changeButton.setText(getResources().getString(R.string.recharge_address_backup));
            setAddr(backupAddr);
            showingBackup = true;
        }
    }

    @Override
    public final void onDetach() {
        // Setting the field to null lets a later loadData or onDetach skip stopping a service that
        // is already stopped.
        if (addressService != null) {
            addressService.stop();
            addressService = null;
        }
        super.onDetach();
    }

    /**
     * The text and the QR code are updated together. getAddr reads the text back, so the copy
     * button copies whatever address is currently shown.
     */
    public void setAddr(String addr) {
        addrText.setText(addr);
        addrImage.setContent(addr);
    }

    OnClickListener copyListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(getAddr());
            toast.showResource(R.string.recharge_copied, 3000);
        }
    };

    OnClickListener changeListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // The label names the address the next tap will show. Starting from showingBackup
            // true, the label becomes the "new" text, primaryAddr is displayed, and the flag flips
            // to false.
            changeButton.setText(showingBackup ? getResources().getString(R.string.recharge_address_new) : getResources().getString(R.string.recharge_address_backup));
            setAddr(showingBackup ? primaryAddr : backupAddr);
            showingBackup = !showingBackup;
        }
    };
}
