/*
 * Shows the sticker sheet and turns a tap into one listener call: onCreate binds each sticker view
 * to its position in a fixed id array, and onSticker maps that position to an interface method.
 * The id array, the switch cases and the order of the interface's methods must stay aligned, so
 * adding a sticker means changing all three plus the layout.
 */
package com.wellano.watermark.view;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.wellano.watermark.R;

/**
 * Bottom sheet of the 13 watermark stickers, in the order of ImageAddLogoHandlerActivity.watermark.
 * A tap on a sticker calls the matching OnPopupClickListen method; the caller dismisses the sheet.
 */
public class MyBottomView extends BottomPopupView {

    /**
     * Each method stands for one sticker; positions 0 to 12 of the id array call them in the order
     * declared here.
     */
    public interface OnPopupClickListen {
        void chunvzuo();

        void shenhuifu();

        void qiugouda();

        void guaishushu();

        void haoxingzuo();

        void wanhuaile();

        void xiangsi();

        void xingzuokong();

        void xinnian();

        void zaoan();

        void zuile();

        void jiuyaozuo();

        void zui();
    }

    private OnPopupClickListen onPopupClickListen;

    public MyBottomView(@NonNull Context context) {
        super(context);
    }

    /**
     * Read at tap time, not at creation, so the listener set last before a tap is the one called.
     */
    public void setOnPopupClickListen(OnPopupClickListen onPopupClickListen) {
        this.onPopupClickListen = onPopupClickListen;
    }

    @Override
    protected int getImplLayoutId() {
        // The sheet's content; it must hold every id in the array below, since the result of
        // findViewById is used without a null check.
        return R.layout.popup_bottom_sticker;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        int[] ids = new int[]{R.id.sticker_chunvzuo, R.id.sticker_shenhuifu, R.id.sticker_qiugouda,
                R.id.sticker_guaishushu, R.id.sticker_haoxingzuo, R.id.sticker_wanhuaile,
                R.id.sticker_xiangsi, R.id.sticker_xingzuokong, R.id.sticker_xinnian,
                R.id.sticker_zaoan, R.id.sticker_zuile, R.id.sticker_jiuyaozuo, R.id.sticker_zui};
        for (int i = 0; i < ids.length; i++) {
            // A final copy for each loop pass, so each click handler keeps its own position rather
            // than the loop counter.
            final int index = i;
            findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSticker(index);
                }
            });
        }
    }

    private void onSticker(int index) {
        // The listener is replaced each time the sheet is opened and may not be set yet.
        OnPopupClickListen l = onPopupClickListen;
        if (l == null) {
            return;
        }
        // A position outside 0 to 12 matches no case and does nothing.
        switch (index) {
            case 0:
                l.chunvzuo();
                break;
            case 1:
                l.shenhuifu();
                break;
            case 2:
                l.qiugouda();
                break;
            case 3:
                l.guaishushu();
                break;
            case 4:
                l.haoxingzuo();
                break;
            case 5:
                l.wanhuaile();
                break;
            case 6:
                l.xiangsi();
                break;
            case 7:
                l.xingzuokong();
                break;
            case 8:
                l.xinnian();
                break;
            case 9:
                l.zaoan();
                break;
            case 10:
                l.zuile();
                break;
            case 11:
                l.jiuyaozuo();
                break;
            case 12:
                l.zui();
                break;
        }
    }
}
