/*
 * Checks the three switches InitAdConfig reads from SPUtils preferences, with the store cleared
 * before each test. The ad and pay switches are on for the value "0" and off when unset or "-1".
 * The recommend switch starts on and is turned off by "1".
 */
package com.wellano.watermark.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitAdConfigTest {

    @Before
    public void setUp() {
        SPUtils.getInstance().clear(true); // SPUtils keeps its store across tests
    }

    @Test
    public void adAndPaySwitchesAreOnOnlyForZero() {
        assertFalse(InitAdConfig.isOpenFlag());
        assertFalse(InitAdConfig.isOpenPayFlag());
        // Each switch has its own key, so turning ads on leaves pay off until its own key is "0".
        SPUtils.getInstance().put("app.ad.switch", "0");
        SPUtils.getInstance().put("app.pay.switch", "-1");
        assertTrue(InitAdConfig.isOpenFlag());
        assertFalse(InitAdConfig.isOpenPayFlag());
        SPUtils.getInstance().put("app.pay.switch", "0");
        assertTrue(InitAdConfig.isOpenPayFlag());
    }

    @Test
    public void recommendSwitchIsOnUntilTurnedOff() {
        // Unlike the other two, this switch is on when nothing is stored.
        assertTrue(InitAdConfig.isOpenRecommendFlag());
        SPUtils.getInstance().put("app.recommend.switch", "1");
        assertFalse(InitAdConfig.isOpenRecommendFlag());
        SPUtils.getInstance().put("app.recommend.switch", "0");
        assertTrue(InitAdConfig.isOpenRecommendFlag());
    }
}
