/*
 * Client for the book server's numbered interfaces. Every public method goes through post, which
 * adds the user id and app version to the form, sends it and returns the body text. request turns
 * name, value arguments into that form and fills an answer bean from the JSON, and cache keeps the
 * good answers of two interfaces on the device. A single instance, built on the application
 * context, serves every caller.
 */
package com.tormedex.net;

import android.content.Context;

import com.iss.net.http.NetException;
import com.tormedex.bean.AutoSearchLenovoBeanInfo;
import com.tormedex.bean.BookAddBeanInfo;
import com.tormedex.bean.BookCatelogResBeanInfo;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.BookListByTypeResBeanInfo;
import com.tormedex.bean.BookstoreSearchBeanInfo;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;
import com.tormedex.bean.CenterBean;
import com.tormedex.bean.ClassificationTypeResBeanInfoNew;
import com.tormedex.bean.GeXinResBeanInfo;
import com.tormedex.bean.LogoPictureBean;
import com.tormedex.bean.MonthlyBagInfoBean;
import com.tormedex.bean.MonthlyPayBean;
import com.tormedex.bean.PayRecordBean;
import com.tormedex.bean.PublicResBean;
import com.tormedex.bean.RankTopResBeanInfo;
import com.tormedex.bean.ReaderFontResBeanInfo;
import com.tormedex.bean.RechargeListBean;
import com.tormedex.bean.RegisterBean;
import com.tormedex.bean.RegisterParameter;
import com.tormedex.bean.ShelfBookUpdateBean;
import com.tormedex.bean.ShelfNotificationBean;
import com.tormedex.bean.SpecialPayBean;
import com.tormedex.bean.UpdateAppBean;
import com.tormedex.utils.BookCatelogUtil;
import com.tormedex.utils.SettingsUtils;
import com.tormedex.utils.VersionUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The book server's interfaces. Each is a form POST to ServerUrls.getServiceUrl() + its code, answered
 * with JSON whose keys are the answer bean's field names. A failed exchange throws NetException, an
 * answer that is not such JSON throws JSONException.
 */
public class BookInfoRequester {
    /**
     * Created by the first getInstance call and then reused.
     */
    private static BookInfoRequester instance;
    private final Context context;

    private BookInfoRequester(Context context) {
        // The application context keeps the shared instance from holding an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized, so two threads cannot each build an instance.
     */
    public static synchronized BookInfoRequester getInstance(Context context) {
        if (instance == null) {
            instance = new BookInfoRequester(context);
        }
        return instance;
    }

    /** Posts params (with the user id and app version) to interface code and returns the answer's text. */
    private String post(String code, Map<String, ?> params) throws NetException {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Sent with every request, ahead of the caller's pairs.
        pairs.add(new BasicNameValuePair("userId", SettingsUtils.getInstance(context).getUserId()));
        pairs.add(new BasicNameValuePair("version", VersionUtil.getVersionName(context)));
        for (Map.Entry<String, ?> e : params.entrySet()) {
            // A null value is sent as an empty string and any other through String.valueOf, so
            // numbers work too.
            pairs.add(new BasicNameValuePair(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue())));
        }
        HttpPost post = new HttpPost(ServerUrls.getServiceUrl() + code);
        try {
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            HttpResponse response = HttpHelper.getHttpClient(context).execute(post);
            // The body is read before the status test, so it is consumed even when the status
            // leads to an error.
            String text = EntityUtils.toString(response.getEntity(), "UTF-8");
            int status = response.getStatusLine().getStatusCode();
            // Any status but 200 is a failure, even if the body holds JSON.
            if (status != 200) {
                throw new NetException("interface " + code + ": HTTP " + status);
            }
            return text;
        } catch (IOException e) {
            // Network and reading failures reach the caller as NetException.
            throw new NetException(e);
        } finally {
            // Runs on success and on failure, freeing the connection.
            post.releaseConnection();
        }
    }

    /** Requests interface code with the given name, value pairs and fills bean from the answer. */
    private <T> T request(T bean, String code, String... nameValues) throws NetException, JSONException {
        Map<String, String> params = new HashMap<String, String>();
        // Reads names and values in pairs, and an odd last name is dropped: ("bookId", "12",
        // "page") sends only bookId=12. A repeated name keeps its last value.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            params.put(nameValues[i], nameValues[i + 1]);
        }
        // Fails with JSONException when the text is not a JSON object.
        return PublicResBean.fill(bean, new JSONObject(post(code, params)));
    }

    /** Keeps an answer's text under its code when the answer is OK. */
    private String cache(String code, String text) throws JSONException {
        // The text is parsed here to check "pub" and parsed again by the caller to build the bean.
        JSONObject pub = new JSONObject(text).optJSONObject("pub");
        // Only an answer whose pub status is "0" is saved, so a failed answer leaves any earlier
        // saved text in place.
        if (pub != null && "0".equals(pub.optString("status"))) {
            BookCatelogUtil.saveHttpCacheInfo(context, code, text);
        }
        // The text is returned whether or not it was saved.
        return text;
    }

    public RegisterBean register(RegisterParameter parameter) throws NetException, JSONException {
        // The registration form goes to post as the parameter's own map instead of through
        // request.
        return PublicResBean.fill(new RegisterBean(), new JSONObject(post("101", parameter.params)));
    }

    public UpdateAppBean requestUpdate(Void unused) throws NetException, JSONException {
        // No form fields are sent besides the user id and version.
        return request(new UpdateAppBean(), "102");
    }

    public LogoPictureBean getLogoPicture(Context context) throws NetException, JSONException {
        return request(new LogoPictureBean(), "103");
    }

    public BookCatelogResBeanInfo getBookCatelog(BookInfo book, String marketId, String catelogId, String direction,
                                                 String count, String reqType) throws NetException, JSONException {
        // The book is sent by its bookid field, so book must not be null.
        return request(new BookCatelogResBeanInfo(), "110", "bookId", book.bookid, "marketId", marketId,
                "catelogId", catelogId, "direction", direction, "count", count, "reqType", reqType);
    }

    /** bids: "bookId[-def][:lastReadChapterId]", comma separated. */
    public ShelfBookUpdateBean getShelfBookUpdate(String bids) throws NetException, JSONException {
        return request(new ShelfBookUpdateBean(), "114", "bids", bids);
    }

    public ShelfNotificationBean getShelfNotification() throws NetException, JSONException {
        // The answer is saved under "119" before the bean is built from it.
        String text = cache("119", post("119", new HashMap<String, String>()));
        return new ShelfNotificationBean().parseJSON(new JSONObject(text));
    }

    public BookAddBeanInfo getRecommendBooks(String bookId) throws NetException, JSONException {
        return request(new BookAddBeanInfo(), "124", "bookId", bookId);
    }

    public CenterBean getCenterInfo() throws NetException, JSONException {
        return request(new CenterBean(), "125");
    }

    /** bookId "" lets the server pick a book. */
    public BookInfoResBeanInfo requestBookInfo(String bookId, int isDefaultBook) throws NetException, JSONException {
        // isDefaultBook is sent as its decimal string.
        return request(new BookInfoResBeanInfo(), "157", "bookId", bookId, "isDefaultBook", String.valueOf(isDefaultBook));
    }

    public MonthlyPayBean getMonthlyPayBean() throws NetException, JSONException {
        // Saved under "164" first, like the shelf notification.
        String text = cache("164", post("164", new HashMap<String, String>()));
        return new MonthlyPayBean().parseJSON(new JSONObject(text));
    }

    public BookstoreSearchBeanInfo getSearchPageData() throws NetException, JSONException {
        return request(new BookstoreSearchBeanInfo(), "165");
    }

    public BookstoreSearchResultBeanInfo searchBooks(String keyword, String page, String pageSize) throws NetException, JSONException {
        // page and pageSize are sent as the strings given.
        return request(new BookstoreSearchResultBeanInfo(), "168", "keyword", keyword, "page", page, "pageSize", pageSize);
    }

    public GeXinResBeanInfo uploadGeXinClientId(String clientId) throws NetException, JSONException {
        return request(new GeXinResBeanInfo(), "301", "clientId", clientId);
    }

    /** readRecords: "bookId-chapterId," per book read; the answer's text ("pri" holds the notice). */
    public String requestPushNotice(String readRecords) throws NetException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("readRecords", readRecords);
        // The raw text is returned without JSON parsing, so only NetException can be thrown.
        return post("302", params);
    }

    public AutoSearchLenovoBeanInfo getAutoSearchLenovo(String keyword) throws NetException, JSONException {
        return request(new AutoSearchLenovoBeanInfo(), "303", "keyword", keyword);
    }

    public RankTopResBeanInfo requestRankTop() throws NetException, JSONException {
        return request(new RankTopResBeanInfo(), "304");
    }

    public ClassificationTypeResBeanInfoNew getClassificationTypeInfo() throws NetException, JSONException {
        return request(new ClassificationTypeResBeanInfoNew(), "305");
    }

    /** An error log (bookId, chapterId, errorCode, errorDes, description...) or a pay status (err_code, errdes...). */
    public PublicResBean reportError(Map<String, ?> params) throws NetException, JSONException {
        // The map goes to post as it is, where each value is turned into a string.
        return PublicResBean.fill(new PublicResBean(), new JSONObject(post("306", params)));
    }

    public PublicResBean reportOrder(String bookId) throws NetException, JSONException {
        return request(new PublicResBean(), "308", "bookId", bookId);
    }

    /** A paid order of the book opened a China Mobile order page. */
    public PublicResBean reportCmOrderPage(String bookId, String marketId) throws NetException, JSONException {
        return request(new PublicResBean(), "309", "bookId", bookId, "marketId", marketId);
    }

    /** type: "free", "serial", "label", "topic", "type" (category) or "rank", with that list's id. */
    public BookListByTypeResBeanInfo getBookList(String type, String id, String page, String pageSize) throws NetException, JSONException {
        // id names the list within the given type.
        return request(new BookListByTypeResBeanInfo(), "310", "type", type, "id", id, "page", page, "pageSize", pageSize);
    }

    public MonthlyBagInfoBean getMonthlyBooks(String categoryId) throws NetException, JSONException {
        return request(new MonthlyBagInfoBean(), "311", "categoryId", categoryId);
    }

    public RechargeListBean getRechargeList() throws NetException, JSONException {
        return request(new RechargeListBean(), "314");
    }

    public PayRecordBean getRechargeRecords() throws NetException, JSONException {
        return request(new PayRecordBean(), "315");
    }

    public SpecialPayBean getSpecialPayBooks() throws NetException, JSONException {
        return request(new SpecialPayBean(), "312");
    }

    public ReaderFontResBeanInfo getReaderFonts() throws NetException, JSONException {
        return request(new ReaderFontResBeanInfo(), "313");
    }
}
