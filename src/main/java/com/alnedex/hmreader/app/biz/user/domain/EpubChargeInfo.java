/*
 * Serializable EPUB charge response in two parts: a user part (balances, VIP status, voucher
 * deduction) and a book part (price, promotion price, VIP book type). Every int field in both
 * parts except vipBookType starts at -1. The book part's price helpers ignore a negative
 * promotionPrice, including that default.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class EpubChargeInfo implements Serializable {

    public UserBalanceInfo user;
    public BookPriceInfo book;

    @Override
    public String toString() {
        return "EpubChargeInfo{"
                + "user=" + user
                + ", book=" + book
                + '}';
    }

    @Keep
    public static class UserBalanceInfo implements Serializable {
        public int balance = -1;
        public int vouBalance = -1;
        public int vipStatus = -1;
        public int vouDeduct = -1;

        @Override
        public String toString() {
            return "User{"
                    + "balance=" + balance
                    + ", vouBalance=" + vouBalance
                    + ", vipStatus=" + vipStatus
                    + ", vouDeduct=" + vouDeduct
                    + '}';
        }
    }

    @Keep
    public static class BookPriceInfo implements Serializable {

        public int price = -1;
        public int promotionPrice = -1;
        //1：免费 2：折扣
        public int vipBookType;

        /**
         * 当特惠价无效时，选择价格
         */
        public int selectPrice() {
            // Returns the promotion price only when it is non-negative and below the regular
            // price. With price 500, a promotion of 300 gives 300, while a promotion of -1 or 600
            // gives 500.
            if (promotionPrice >= 0 && promotionPrice < price) {
                return promotionPrice;
            } else {
                return price;
            }
        }

        /**
         * Uses the same test as selectPrice, so it is true exactly when selectPrice returns
         * promotionPrice.
         */
        public boolean usePromotionPrice() {
            return promotionPrice >= 0 && promotionPrice < price;
        }

        @Override
        public String toString() {
            return "Book{"
                    + "price=" + price
                    + ", promotionPrice=" + promotionPrice
                    + ", vipBookType=" + vipBookType
                    + '}';
        }
    }


}
