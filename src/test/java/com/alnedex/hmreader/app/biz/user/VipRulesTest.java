package com.alnedex.hmreader.app.biz.user;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.user.vip.VipBookHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The VIP book rules behind prices and the VIP library: promotion state, limited-free state and
 * which books can be bought.
 */
@RunWith(RobolectricTestRunner.class)
public class VipRulesTest {

    @Test
    public void promotionAndLimitedFreeStates() {
        BigDecimal ten = BigDecimal.TEN;
        assertEquals(3, VipBookHelper.getPriceState(ten, BigDecimal.ZERO));
        assertEquals(2, VipBookHelper.getPriceState(ten, new BigDecimal("5")));
        assertEquals(1, VipBookHelper.getPriceState(ten, new BigDecimal("12")));
        assertEquals(1, VipBookHelper.getPriceState(ten, null));

        Book book = new Book();
        assertEquals(3, VipBookHelper.getVipFreeState(book));
        book.endTime = String.valueOf(System.currentTimeMillis() - 1000L);
        assertEquals(2, VipBookHelper.getVipFreeState(book));
        book.endTime = String.valueOf(System.currentTimeMillis() + 3600 * 1000L);
        assertEquals(1, VipBookHelper.getVipFreeState(book));
    }

    @Test
    public void onlyFlaggedBooksOfTypeZeroOrTwoArePurchasable() {
        assertTrue(VipBookHelper.isPurchasable("0", "1"));
        assertTrue(VipBookHelper.isPurchasable("2", "1"));
        assertFalse(VipBookHelper.isPurchasable("1", "1"));
        assertFalse(VipBookHelper.isPurchasable("0", "0"));
        assertFalse(VipBookHelper.isPurchasable(null, "1"));
    }
}
