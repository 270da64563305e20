/*
 * Checks the purchase screen: the product list and the price texts it drives, choosing another
 * product, and the three outcomes of pressing pay. open() builds the screen and waits until the
 * first price is shown, so each test starts after the products have loaded. The rechange field
 * holds that screen for the text() and shows() helpers. The agreement checkbox gates paying, and
 * logged-out users go to login first. For a logged-in user the attempt ends in a visible message
 * without making the user a member.
 */
package com.wellano.watermark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellano.watermark.AppTestSupport;
import com.wellano.watermark.R;
import com.wellano.watermark.bean.ResponseUtils;
import com.zsxf.framework.ui.LoginBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Purchase (J16): products from the framework stand-in, choosing one, the refusals of paying. */
@RunWith(RobolectricTestRunner.class)
public class RechangeActivityTest {
    private RechangeActivity rechange;

    @Before
    public void setUp() {
        AppTestSupport.started();
    }

    @Test
    public void productsListedAndChoosingOneUpdatesPriceAndAgreements() {
        open();
        // The first product starts selected, so its figures fill the texts: 19.9 to pay with 10.1
        // saved.
        assertEquals("¥19.9", text(R.id.pay_price));
        assertEquals("已优惠 ¥10.1", text(R.id.pay_discount));
        assertTrue(text(R.id.tv_next).startsWith("体验结束后19.9元/月"));
        RecyclerView products = rechange.findViewById(R.id.rechage_rec_view);
        // getChildCount counts the laid-out item views, here all three products.
        assertEquals(3, products.getChildCount());
        assertTrue(products.getChildAt(0).isSelected());
        // The payment channels the app's start-up set up.
        assertEquals(View.VISIBLE, rechange.findViewById(R.id.rechage_wxpay_btn).getVisibility());
        assertEquals(View.VISIBLE, rechange.findViewById(R.id.rechage_alipay_btn).getVisibility());
        ((CheckBox) rechange.findViewById(R.id.cb)).setChecked(true);

        // The agreement was ticked just before, so the last assertion can show that choosing
        // another product unticks it.
        products.getChildAt(2).performClick();
        // Selection may only change on a later pass, so the test waits up to 2 for it before
        // asserting.
        AppTestSupport.waitFor(() -> products.getChildAt(2).isSelected(), 2);
        assertTrue(products.getChildAt(2).isSelected());
        assertFalse(products.getChildAt(0).isSelected());
        assertEquals("¥9.9", text(R.id.pay_price));
        // Third product: 9.9 to pay with 20.1 saved; both price and saving pairs add up to 30.
        assertEquals("已优惠 ¥20.1", text(R.id.pay_discount));
        // For this product tv_dyxy is shown and tv_fwxy hidden.
        assertEquals(View.VISIBLE, rechange.findViewById(R.id.tv_dyxy).getVisibility());
        assertEquals(View.GONE, rechange.findViewById(R.id.tv_fwxy).getVisibility());
        assertFalse(((CheckBox) rechange.findViewById(R.id.cb)).isChecked());
    }

    @Test
    public void payingWithAgreementUntickedIsRefused() {
        AppTestSupport.loggedIn();
        open();
        rechange.findViewById(R.id.pay_confirm_btn).performClick();
        // With the box unticked the click only shows a toast, and no screen starts.
        assertEquals("请先勾选相关协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rechange).getNextStartedActivity());
    }

    @Test
    public void payingLoggedOutOpensLogin() {
        open();
        ((CheckBox) rechange.findViewById(R.id.cb)).setChecked(true);
        rechange.findViewById(R.id.pay_confirm_btn).performClick();
        ShadowActivity.IntentForResult login = shadowOf(rechange).getNextStartedActivityForResult();
        assertEquals(LoginBaseActivity.class.getName(), login.intent.getComponent().getClassName());
        // 2457 is 0x999, the same request code home uses when it opens login.
        assertEquals(2457, login.requestCode);
    }

    @Test
    public void billingStandInNeverMakesUserPaid() {
        AppTestSupport.loggedIn();
        open();
        ((CheckBox) rechange.findViewById(R.id.cb)).setChecked(true);
        rechange.findViewById(R.id.pay_confirm_btn).performClick();
        // The refusal appears as a text in the content view, not as a toast, so shows() walks the
        // view tree for it.
        assertTrue(AppTestSupport.waitFor(() -> shows("此版本不提供支付，无法下单"), 5));
        // Membership stays false, and the membership text keeps its non-member wording.
        assertFalse(ResponseUtils.isVipUser());
        assertEquals("您还不是会员哦~", text(R.id.rechage_vip_desc));
    }

    private void open() {
        rechange = Robolectric.buildActivity(RechangeActivity.class).setup().get();
        // The first product's price appearing is the sign that the product list has arrived.
        assertTrue(AppTestSupport.waitFor(() -> "¥19.9".equals(text(R.id.pay_price)), 5));
    }

    private String text(int id) {
        return ((TextView) rechange.findViewById(id)).getText().toString();
    }

    private boolean shows(String message) {
        return shows(rechange.findViewById(android.R.id.content), message);
    }

    private static boolean shows(View view, String message) {
        // contentEquals compares the CharSequence directly; a matching view counts only if it and
        // all its parents are shown.
        if (view instanceof TextView && message.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), message)) {
                    // Stops at the first visible match; a hidden match returns false, so the
                    // search goes on through the remaining siblings.
                    return true;
                }
            }
        }
        return false;
    }
}
