/*
 * Reads the participate object of an activity response into an OppActParticipateResult, including
 * the list of books given as a gift. The gift list arrives as a JSON array encoded inside the
 * giftContent string, so that string is parsed a second time before each entry becomes an
 * OppActBooks.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActBooks;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支持活动 domain json 解析
 *
 */
public class OppActParticipateParser extends AbstractParser {
    @Override
    public Object parse(JSONObject json) throws Exception {
        return parseOppActParticipateResult(json);
    }

    public OppActParticipateResult parseOppActParticipateResult(JSONObject json) throws Exception {
        // optJSONObject yields null when participate is missing or is not an object, and the reads
        // that follow then throw a NullPointerException, so the caller must supply it.
        JSONObject result = json.optJSONObject("participate");
        OppActParticipateResult participateResult = new OppActParticipateResult();
        participateResult.giftType = result.optInt("giftType");
        participateResult.giftAmount = result.optInt("giftAmount");
        participateResult.giftExpiryDate = result.optInt("giftExpiryDate");
        // Unlike the opt reads, getString throws a JSONException when picUrl or giftContent is
        // absent, so both keys are required.
        participateResult.picUrl = result.getString("picUrl");
        participateResult.description = result.optString("description");
        String giftContent = result.getString("giftContent");
        // A blank giftContent leaves oppActBooksList unset; for example, a giftContent of
        // [{"id":7,"name":"A"}] yields one book with id 7 and name A, with empty coverUrl and
        // storageMedium.
        if (StringUtils.isNotBlank(giftContent)) {
            List<OppActBooks> oppActBooksList = new ArrayList<>();
            JSONArray array = new JSONArray(giftContent);
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and the reads
                // below then throw.
                JSONObject object = array.optJSONObject(i);
                OppActBooks book = new OppActBooks();
                book.id = object.optInt("id");
                book.name = object.optString("name");
                book.coverUrl = object.optString("coverUrl");
                book.storageMedium = object.optString("storageMedium");
                oppActBooksList.add(book);
            }
            participateResult.oppActBooksList = oppActBooksList;
        }
        return participateResult;
    }
}
