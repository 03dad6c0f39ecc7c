/*
 * Helpers for the reading-preference screen. createFavorItems builds the three fixed choices, each
 * with an id and image, title and description resources looked up by index. extractIds maps the
 * chosen items back to their ids. setButtonEnabled switches the confirm button between its
 * clickable and disabled looks.
 */
package com.alnedex.hmreader.app.biz.user.readpreferences;

import android.widget.ImageView;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.domain.UserFavorItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读喜好设置
 */

public class UserFavorUtils {



    /**
     * 设置确认按钮的可点击性及背景
     *
     * @param isClickable true：可点击 false：不可点击
     * @param button      按钮
     */
    public static void setButtonEnabled(boolean isClickable, ImageView button) {
        if (isClickable) {
            button.setClickable(true);
            button.setBackgroundResource(R.drawable.read_preferences_bg);
        } else {
            button.setClickable(false);
            button.setBackgroundResource(R.drawable.btn_sure_disable);
        }
    }

    /**
     * 创建偏好选项
     */
    public static List<UserFavorItem> createFavorItems() {
        List<UserFavorItem> items = new ArrayList<>();
        // The loop passes only indices 0 to 2, so the lookups below never reach their -1 default
        // here.
        for (int i = 0; i < 3; ++i) {
            UserFavorItem item = new UserFavorItem();
            // Ids step by ten: index 0 gives 10, 1 gives 20, 2 gives 30.
            item.preferencesId = (i + 1) * 10;
            item.imgResourceId = getFavorImageRes(i);
            item.description = getFavorDescRes(i);
            item.title = getFavorTitleRes(i);
            items.add(item);
        }
        return items;
    }

    /**
     * Returns -1 for any index outside 0 to 2; getFavorDescRes and getFavorTitleRes follow the
     * same rule.
     */
    private static int getFavorImageRes(int index) {
        int res;
        switch (index) {
            case 0:
                res = R.drawable.user_favor_man;
                break;
            case 1:
                res = R.drawable.user_favor_female;
                break;
            case 2:
                res = R.drawable.user_favor_publication;
                break;
            default:
                res = -1;
                break;
        }

        return res;
    }

    private static int getFavorDescRes(int index) {
        int res;
        switch (index) {
            case 0:
                res = R.string.man_des;
                break;
            case 1:
                res = R.string.female_des;
                break;
            case 2:
                res = R.string.publication_des;
                break;
            default:
                res = -1;
                break;
        }

        return res;
    }


    private static int getFavorTitleRes(int index) {
        int res;
        switch (index) {
            case 0:
                res = R.string.man_title;
                break;
            case 1:
                res = R.string.female_title;
                break;
            case 2:
                res = R.string.publication_title;
                break;
            default:
                res = -1;
                break;
        }

        return res;
    }

    /**
     * 提取偏好 id 列表，列表为空时返回 null
     */
    public static List<Integer> extractIds(List<UserFavorItem> list) {
        List<Integer> ids = null;
        if (ListUtils.isNotEmpty(list)) {
            // Ids keep the input order, and duplicate items produce duplicate ids.
            ids = new ArrayList<>();
            for (UserFavorItem item : list) {
                ids.add(item.preferencesId);
            }
            Logging.d("UserFavorUtils", "listmessage=" + ids.toString());
        }
        return ids;
    }

}
