/*
 * Drives each group of backend endpoints through the app's own request classes and parsers under
 * Robolectric, against the local server whose base address setUp takes from Backend.connect.
 * Results come back in two ways: calls that return something are handed straight to Backend.await,
 * and callback-style calls write their result or their IflyException into a one-element Object
 * array that Backend.await is then given. Several tests first put a user id into PreferenceUtils
 * under app_user_id before the calls that act for a user. Those tests read per-user state that the
 * server keeps between calls, such as issued codes, balances, shelves and participation.
 */
package com.alnedex.hmreader.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.book.anchor.data.remote.VirtualAnchorRemote;
import com.alnedex.hmreader.app.biz.book.bean.HotKeyInfo;
import com.alnedex.hmreader.app.biz.book.bean.SuggestInfo;
import com.alnedex.hmreader.app.biz.book.bean.TextCatalogObj;
import com.alnedex.hmreader.app.biz.book.catalog.data.remote.CatalogPresenter;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.SearchApi;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendReturn;
import com.alnedex.hmreader.app.biz.book.domain.Channel;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorData;
import com.alnedex.hmreader.app.biz.book.store.filecache.ChannelFileCache;
import com.alnedex.hmreader.app.biz.common.remote.feedback.FeedbackRequester;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.keepvoice.api.KeepVoiceApi;
import com.alnedex.hmreader.app.biz.keepvoice.domain.AudioText;
import com.alnedex.hmreader.app.biz.keepvoice.domain.AuditResult;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.message.remote.MessageApi;
import com.alnedex.hmreader.app.biz.oppact.domain.Opp;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActStatus;
import com.alnedex.hmreader.app.biz.oppact.remote.OppRemoteApi;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookShelfModel;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.app.biz.update.repository.remote.UpdateApi;
import com.alnedex.hmreader.app.biz.user.domain.OrderStatus;
import com.alnedex.hmreader.app.biz.user.domain.PayOrderInfo;
import com.alnedex.hmreader.app.biz.user.download.model.EpubDownloadInfo;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.ChapterChargeApi;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.OrderApi;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter.UserInfoLoader;
import com.alnedex.hmreader.app.biz.user.userinfo.repository.province.UserApi;
import com.alnedex.hmreader.app.biz.user.userinfo.view.UserInfoListener;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import backend.BackendServer;

/** Each endpoint group of the backend stand-in, read through the app's own requests and parsers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class BackendApiTest {

    /**
     * Base address of the server, set anew before every test; endpoint paths such as
     * "channel/pages" are appended to it directly.
     */
    private String url;

    @Before
    public void setUp() {
        // Each test reads its base address here, so every expected address below is built from
        // this value.
        url = Backend.connect();
    }

    @Test
    public void sysconfigPointsEveryEndpointAtTheStandIn() {
        // Exact equality checks that UrlConfig builds its addresses from the same base that
        // connect returned.
        assertEquals(url + "channel/pages", UrlConfig.getChannelPagesUrl());
        assertEquals(url + "app/sysconfig", UrlConfig.getSysConfigUrl());
    }

    @Test
    public void storeChannelsAndRecommendations() {
        // A one-element array because the anonymous callback can only capture an effectively final
        // local; the callback writes into its slot, and Backend.await is given the array.
        final Object[] box = new Object[1];
        new ChannelFileCache().loadFromNetwork(new ActionCallback<List<Channel>>() {
            @Override
            public void onResponse(List<Channel> channels) {
                box[0] = channels;
            }

            @Override
            public void onFailure(IflyException e) {
                // The failure lands in the same slot as a success, so a failed request fills the
                // box too, and the value read back is then the exception rather than a list.
                box[0] = e;
            }
        });
        List<Channel> channels = Backend.await(box);
        assertEquals(3, channels.size());
        assertEquals("精选", channels.get(0).getTitle());
        // The server builds each channel's address from the same base, which this prefix check
        // confirms.
        assertTrue(channels.get(0).getUrl().startsWith(url));

        ResultDto<BookRecommendReturn> liked = Backend.await(BookApi.loadRecommendations("800001", "2", null));
        assertEquals(2, liked.data.getTotalSize());
        // The first recommended book's cover address is expected as an absolute address under the
        // base.
        assertEquals("1002", liked.data.getBooks().get(0).getBookId());
        assertEquals(url + "files/cover/1002.png", liked.data.getBooks().get(0).getCoverUrl());
        // the same answer read as books (BookParser), by the list of books to listen to
        box[0] = null;
        new CatalogPresenter().loadBookList(1, 10, new ActionCallback<List<Book>>() {
            @Override
            public void onResponse(List<Book> books) {
                box[0] = books;
            }

            @Override
            public void onFailure(IflyException e) {
                box[0] = e;
            }
        });
        // The explicit type witness is needed because the result is used inline with get(0); with
        // no target type, the generic return of await would be inferred as Object.
        assertEquals("1001", Backend.<List<Book>>await(box).get(0).getBookId());
    }

    @Test
    public void bookDetailCatalogAndChapters() {
        ResultDto<BookDetailInfo> detail = Backend.await(BookApi.fetchBookDetail("800001", "1002", null));
        Book book = detail.data.getBook();
        assertEquals("海港旧事", book.getName());
        // a text book, as listening with an anchor asks
        assertTrue(book.hasText());

        ResultDto<TextCatalogObj> catalog = Backend.await(BookApi.loadCatalog(book, null));
        // The catalog has three entries, and index 1 is the second chapter.
        assertEquals(3, catalog.data.mCatalog.size());
        assertEquals("第二章 来信", catalog.data.mCatalog.getCatalog().get(1).getName());

        // Chapter 1 is free, so its content comes back with text.
        ResultDto<TextChapter> free = Backend.await(BookApi.loadChapterContent(book, 1, "1", null));
        assertTrue(free.data.getContent().startsWith("海港边的杂货铺"));
        // The priced chapter is never bought: it comes without its text.
        ResultDto<TextChapter> priced = Backend.await(BookApi.loadChapterContent(book, 3, "3", null));
        assertTrue(TextChapter.isPayChapter(book, priced.data));

        // Book 1004 is fetched only to get its download info; allUrl is expected as a relative
        // path, without the base in front.
        Book epub = Backend.await(BookApi.fetchBookDetail("800001", "1004", null)).data.getBook();
        ResultDto<EpubDownloadInfo> download = Backend.await(BookApi.loadDownloadInfo(epub, 0, null));
        assertEquals("epub/1004.epub", download.data.allUrl);
    }

    @Test
    public void chaptersBoughtWithAVoucherAndTokensAreUnlocked() throws Exception {
        // Requests that act for the signed-in user read this preference, so user 800002 is used
        // from here to the end of the test.
        PreferenceUtils.getInstance().putString("app_user_id", "800002");
        Book book = Backend.await(BookApi.fetchBookDetail("800002", "1002", null)).data.getBook();
        TextChapter locked = Backend.await(BookApi.loadChapter(book, 3, "3", null)).data;
        assertFalse(locked.isOrdered());
        // Before buying, the chapter is not ordered and is marked with vipBookType 1.
        assertEquals(1, locked.vipBookType);
        // with nothing to pay, buying is refused; a voucher of 5 and 6 tokens pay the 10
        assertEquals("3001", Backend.await(ChapterChargeApi.getChapterOrder("800002", "1002", "3", 1, 1, null)).returnCode);
        // Trace of the expected balances: a price of 10 against a voucher of 5 and 6 tokens uses
        // up the voucher and 5 tokens, leaving balance 1 and vouBalance 0.
        BackendServer.give("800002", 6, 5);
        assertEquals(1, Backend.await(ChapterChargeApi.getChapterOrder("800002", "1002", "3", 1, 1, null)).data.orderedChapters);

        TextChapter bought = Backend.await(BookApi.loadChapter(book, 3, "3", null)).data;
        assertTrue(bought.isOrdered());
        assertEquals(1, bought.balance);
        assertEquals(0, bought.vouBalance);
        // The bought chapter's fileUrl is fetched with get, which also requires a 200 answer
        // before its text is compared.
        assertTrue(get(bought.fileUrl).startsWith("我终于也上了船"));
        // The purchase records then list chapter 3 first.
        assertEquals("3", Backend.await(new ChapterChargeApi().getPurchaseRecords("1002", book, null)).data.get(0).getChapterId());
    }

    @Test
    public void pagesTheAppOpensAreServed() throws Exception {
        // The recommendation is loaded only for its h5Url, which resolvePageUrl turns into a page
        // address.
        BookRecommendation recommendation = Backend.await(BookApi.fetchRecommendation("1002", null)).data;
        Map<String, String> share = new HashMap<>();
        share.put("batchId", "1");
        // Each address comes from UrlConfig or AppConfigHelper, and the anchor search page gets a
        // keyword appended; every one must answer 200 and begin with "<html>".
        for (String page : new String[]{UrlConfig.getDisclaimerPageUrl(), UrlConfig.getUserAgreementUrl(),
                UrlConfig.getPrivacyRightsUrl(), UrlConfig.getPayAgreementUrl(), UrlConfig.getTranscodingUrl(),
                UrlConfig.getRechargeAmountUrl(), UrlConfig.getRechargeListUrl(), UrlConfig.getMyVipPageUrl(),
                UrlConfig.getAnchorSearchPageUrl() + "xiao", AppConfigHelper.buildLsShareUrl(share),
                AppConfigHelper.buildInviteFriendsUrl(RuntimeEnvironment.getApplication(), "800001"),
                AppConfigHelper.resolvePageUrl(recommendation.h5Url)}) {
            assertTrue(page, get(page).startsWith("<html>"));
        }
    }

    /** The body of a page or file of the stand-in, which must answer 200. */
    private static String get(String address) throws Exception {
        // The address is the assertion message, so a failing page is named in the test output.
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(address, 200, connection.getResponseCode());
        try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body would make next() throw.
            return body.useDelimiter("\\A").next();
        }
    }

    @Test
    public void searchByKeywordInPages() {
        // The two calls differ only in the sixth argument, 1 and 2, and each must return one book,
        // with different ids on the two.
        ResultDto<List<Book>> first = Backend.await(SearchApi.searchBooks("林木", 0, 0, null, 0, 1, 1, null));
        ResultDto<List<Book>> second = Backend.await(SearchApi.searchBooks("林木", 0, 0, null, 0, 2, 1, null));
        assertEquals(1, first.data.size());
        assertEquals(1, second.data.size());
        assertNotEquals(first.data.get(0).getBookId(), second.data.get(0).getBookId());
        // A keyword that matches nothing gives an empty list, not a failure.
        assertTrue(Backend.await(SearchApi.searchBooks("没有这本书", 0, 0, null, 0, 1, 10, null)).data.isEmpty());

        ResultDto<List<HotKeyInfo>> hot = Backend.await(SearchApi.fetchHotWords(null));
        assertEquals("海港", hot.data.get(0).getName());
        ResultDto<List<SuggestInfo>> suggestions = Backend.await(SearchApi.fetchSuggestions("海", null));
        assertEquals("海港旧事", suggestions.data.get(0).keyword);
    }

    @Test
    public void anchorsListCanBeUsed() {
        // The argument 3 is passed through as the request parameter; success() is checked before
        // the first anchor's name.
        ResultDto<VirtualAnchorData> anchors = Backend.await(VirtualAnchorRemote.fetchRemoteAnchor(3));
        assertTrue(anchors.success());
        assertEquals("小燕", anchors.data.anchors.get(0).name);
    }

    @Test
    public void loginWithTheIssuedVerifyCodeThenProfile() {
        String phone = "13912345678";
        // A malformed number is refused, so no code is issued for it.
        assertFalse(Backend.await(UserApi.bindPhone("800001", "12345", "1", null)).success());
        assertTrue(Backend.await(UserApi.bindPhone("800001", phone, "1", null)).success());
        // The binding makes the server issue a code, which the test reads back from BackendServer
        // instead of receiving it.
        String code = BackendServer.issuedCode(phone);

        // Prefixing "x" guarantees a wrong code, which must be answered with return code "1002".
        ResultDto<User> wrong = Backend.await(UserApi.loginByCode(phone, "x" + code, "", "device", null));
        assertEquals("1002", wrong.returnCode);
        ResultDto<User> login = Backend.await(UserApi.loginByCode(phone, code, "", "device", null));
        assertEquals(phone, login.data.getPhoneNum());
        // A code serves one login only.
        assertFalse(Backend.await(UserApi.loginByCode(phone, code, "", "device", null)).success());

        final Object[] box = new Object[1];
        // The profile is loaded for the id the login returned, and its nickname must match the one
        // in the login answer.
        new UserInfoLoader(new UserInfoListener() {
            @Override
            public void onSuccess(String msg, User user) {
                box[0] = user;
            }

            @Override
            public void onFailure(String code, IflyException e) {
                box[0] = e;
            }
        }).loadUserInfo(login.data.getUserId());
        User profile = Backend.await(box);
        assertEquals(login.data.getUserNickName(), profile.getUserNickName());
    }

    @Test
    public void shelfSyncKeepsTheReadingPlace() {
        // Both preference keys hold the same id, so the upload to the last user and the later
        // query act on one shelf.
        PreferenceUtils.getInstance().putString("app_user_id", "800001");
        PreferenceUtils.getInstance().putString("last_user_id", "800001");
        final Object[] box = new Object[1];
        // The uploaded entry puts book 1003 at chapter 2, which the query below must bring back as
        // the reading place.
        new BookShelfModel().uploadBooksToLastUser(
                "[{\"bookId\":1003,\"chapterId\":2,\"progress\":40,\"listened\":1,\"updateTime\":\"2026-12-10 10:00:00\"}]",
                new ActionCallback<Object>() {
                    // Only the raw body is captured; the success check is a search for "0000" in
                    // that text.
                    @Override
                    public void onRawResponse(String raw) {
                        box[0] = raw;
                    }
                });
        assertTrue(Backend.<String>await(box).contains("\"0000\""));

        box[0] = null;
        new BookShelfModel().queryBooks(new ActionCallback<List<Book>>() {
            @Override
            public void onResponse(List<Book> books) {
                box[0] = books;
            }

            @Override
            public void onFailure(IflyException e) {
                box[0] = e;
            }
        });
        List<Book> books = Backend.await(box);
        // The shelf holds two books after the upload, and their order is not relied on, so the
        // synced one is picked by id.
        assertEquals(2, books.size());
        Book synced = "1003".equals(books.get(0).getBookId()) ? books.get(0) : books.get(1);
        assertEquals(2, synced.getReadTextChapterId());
    }

    @Test
    public void ordersStayUnpaid() {
        final Object[] box = new Object[1];
        PreferenceUtils.getInstance().putString("app_user_id", "800001");
        // The order is created as user 800001, set just above; its channel result must carry the
        // amount "600".
        new OrderApi().createPayOrder(1, "alipay", new ActionCallback<PayOrderInfo>() {
            @Override
            public void onResponse(PayOrderInfo order) {
                box[0] = order;
            }

            @Override
            public void onFailure(IflyException e) {
                box[0] = e;
            }
        });
        PayOrderInfo order = Backend.await(box);
        assertEquals("600", order.paySignInfo.channelResult.amount);

        box[0] = null;
        // The status is asked for with the order number the server returned; "01" is the status
        // expected for an order that was never paid.
        new OrderApi().syncPayResult(order.orderNo, new ActionCallback<OrderStatus>() {
            @Override
            public void onResponse(OrderStatus status) {
                box[0] = status;
            }

            @Override
            public void onFailure(IflyException e) {
                box[0] = e;
            }
        });
        assertEquals("01", Backend.<OrderStatus>await(box).orderStatus);
    }

    @Test
    public void myVoiceSentencesAuditAndTrainingTask() {
        List<AudioText> texts = Backend.<ResultDto<List<AudioText>>>await(KeepVoiceApi.listAudioTexts(null)).data;
        assertEquals(3, texts.size());
        // Only the second sentence is changed, so the audit must pass the first unchanged one and
        // refuse the altered one.
        texts.get(1).content = "这是赌博";
        List<AuditResult> audit = Backend.<ResultDto<List<AuditResult>>>await(KeepVoiceApi.auditTexts(texts, null)).data;
        assertTrue(audit.get(0).isPass());
        assertFalse(audit.get(1).isPass());

        // Voices are listed for user 800001 under task-1, and the first must carry that task id
        // back.
        List<HMUserVoice> voices = Backend.<ResultDto<List<HMUserVoice>>>await(KeepVoiceApi.listUserVoices("800001", "task-1")).data;
        assertEquals("task-1", voices.get(0).taskId);
    }

    @Test
    public void operationActivityIsTakenPartInOnce() {
        // A fresh random device id means no earlier participation by the same device can already
        // be recorded on the server.
        final String device = UUID.randomUUID().toString();
        final Object[] box = new Object[1];
        new OppRemoteApi().fetchOppList(0, device, new ActionCallback<List<Opp>>() {
            @Override
            public void onResponse(List<Opp> opps) {
                box[0] = opps;
            }

            @Override
            public void onFailure(IflyException e) {
                box[0] = e;
            }
        });
        // The activity id is taken from the first content of the first position in the list.
        long activityId = Backend.<List<Opp>>await(box).get(0).posContent.get(0).activity.id;

        box[0] = null;
        new OppRemoteApi().participate(device, activityId, new ActionCallback<OppActParticipateResult>() {
            @Override
            public void onResponse(OppActParticipateResult result) {
                box[0] = result;
            }

            @Override
            public void onFailure(IflyException e) {
                box[0] = e;
            }
        });
        // The result itself is not checked; waiting for it ensures the participation is recorded
        // before the status is queried.
        Backend.<OppActParticipateResult>await(box);

        box[0] = null;
        new OppRemoteApi().queryActStatus(activityId, device, new ActionCallback<OppActStatus>() {
            @Override
            public void onResponse(OppActStatus status) {
                box[0] = status;
            }

            @Override
            public void onFailure(IflyException e) {
                box[0] = e;
            }
        });
        assertEquals(OppActStatus.STATUS_PARTICIPATED, Backend.<OppActStatus>await(box).status);
    }

    @Test
    public void messagesNewestFirstInPages() {
        // With these arguments, only one message comes back, and the newest, m2, must come first.
        ResultDto<List<Message>> page = Backend.await(MessageApi.getMessagePage(0, 1, 1, null));
        assertEquals("m2", page.data.get(0).msgId);
        // Asking for messages sent before m2's sendTime must return exactly the older one, m1.
        ResultDto<List<Message>> older = Backend.await(MessageApi.getMessagesBefore(0, page.data.get(0).sendTime, null));
        assertEquals(1, older.data.size());
        assertEquals("m1", older.data.get(0).msgId);
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndUpdateIsOffered() {
        final Object[] box = new Object[1];
        // All fields are empty, so the server is expected to refuse the feedback.
        new FeedbackRequester().submitFeedback("", "", "", "", "1", "", new ActionCallback<String>() {
            @Override
            public void onFailure(IflyException e) {
                box[0] = e.getCode();
            }

            @Override
            public void onFinish() {
                // onFinish writes "sent" only when onFailure left the box empty, so an accepted
                // submission still fills the box and the assertion shows that value instead of a
                // code.
                if (box[0] == null) {
                    box[0] = "sent";
                }
            }
        });
        // The refusal's error code must be "1005".
        assertEquals("1005", Backend.await(box));

        box[0] = null;
        new UpdateApi().requestUpdate(new ActionCallback<UpdateMsg>() {
            @Override
            public void onResponse(UpdateMsg msg) {
                box[0] = msg;
            }

            @Override
            public void onFailure(IflyException e) {
                box[0] = e;
            }
        });
        UpdateMsg update = Backend.await(box);
        // The update answer must offer version "3.9.0".
        assertEquals("3.9.0", update.getUpdateVersion());
    }

    @Test
    public void anAddressTheServerLacksFailsWithItsHttpCode() {
        final Object[] box = new Object[1];
        // A raw GET to a path the server does not serve; only onFailure is overridden, and it
        // stores the error code.
        RequestManager2.getInstance().enqueueRequest(HttpRequest.create().useGet().setUrl(url + "no/such/page")
                .setCallback(new ActionCallback<String>() {
                    @Override
                    public void onFailure(IflyException e) {
                        box[0] = e.getCode();
                    }
                }));
        // The failure's code is the HTTP status as a string, here "404".
        assertEquals("404", Backend.await(box));
    }
}
