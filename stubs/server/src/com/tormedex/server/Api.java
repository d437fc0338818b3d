// Stand-in for the app's book server: computes each api/NNN answer and page from stubs/server/data/store.json and the request.
package com.tormedex.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
final class Api {
    private final File files;
    private final Map<String, Object> db;
    private final Map<String, Map<String, Object>> books = new LinkedHashMap<>();
    private final Map<String, byte[]> added = new HashMap<>();
    private final Set<String> clientIds = new HashSet<>();
    /** The error reports received (api/306), in order. */
    final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private long nextUserId;
    private int shake;

    Api(File data) throws IOException {
        files = new File(data, "file");
        db = (Map<String, Object>) Json.parse(Files.readString(new File(data, "store.json").toPath()));
        for (Map<String, Object> b : list("books")) books.put(s(b, "bookId"), b);
        nextUserId = ((Number) map(db, "user").get("firstId")).longValue();
    }

    synchronized String addChapter(String bookId, String name, String text) {
        List<Object> ch = (List<Object>) books.get(bookId).get("chapters");
        ch.add(name);
        String id = String.valueOf(ch.size());
        added.put("chapter/" + bookId + "/" + id + ".txt", (name + "\n" + text + "\n").getBytes(StandardCharsets.UTF_8));
        return id;
    }

    synchronized byte[] addedChapter(String path) {
        return added.get(path);
    }

    /** The answer to interface code with params p, or null for an unknown code. */
    synchronized Map<String, Object> answer(String code, Map<String, String> p, String base) {
        Map<String, Object> r = m("pub", m("status", "0", "msg", "成功"));
        String bookId = p.getOrDefault("bookId", "");
        Map<String, Object> book = books.get(bookId);
        switch (code) {
            case "101": {
                Map<String, Object> u = map(db, "user");
                r.put("userId", String.valueOf(nextUserId++));
                r.put("basicUrl", base);
                for (String k : new String[] {"rversion", "reloadNumM", "reloadNumS", "channelFee", "remainSum", "pirceUnit", "levelNo", "levelName"})
                    r.put(k, u.get(k));
                r.put("phoneNum", p.getOrDefault("phoneNum", ""));
                update(r, p, base);
                break;
            }
            case "102":
                update(r, p, base);
                r.put("activityLastModify", map(db, "app").get("activityLastModify"));
                r.put("awardStatus", map(db, "app").get("awardStatus"));
                break;
            case "103": {
                Map<String, Object> l = map(db, "logo");
                r.put("severIp", base.substring(7, base.length() - 1));
                r.put("appPayWay", l.get("appPayWay"));
                if (!p.getOrDefault("userId", "").isEmpty()) r.put("userId", p.get("userId"));
                r.put("beginTime", l.get("beginTime"));
                r.put("endTime", l.get("endTime"));
                r.put("url", base + "file/" + l.get("url"));
                r.put("action", l.get("action"));
                break;
            }
            case "110":
                if (book == null) return fail(r, "书籍不存在");
                r.put("chapterInfoList", chapters(book, base, true));
                break;
            case "114": {
                List<Object> out = new ArrayList<>();
                for (String e : p.getOrDefault("bids", "").split(",")) {
                    String[] idAndRead = e.split(":", 2);
                    Map<String, Object> b = books.get(idAndRead[0].replace("-def", ""));
                    if (b == null) continue;
                    int last = idAndRead.length > 1 ? index(b, idAndRead[1]) : -1;
                    out.add(m("bookid", s(b, "bookId"), "marketStatus", marketStatus(b), "marketId", s(b, "bookId"),
                            "newChapter", last >= 0 && last < chapterNames(b).size() - 1 ? 0 : 1));
                }
                r.put("shelfBookStatusList", out);
                r.put("baseUrl", base);
                r.put("baseurlLimit", "");
                break;
            }
            case "119": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> n : list("notices"))
                    out.add(m("type", n.get("type"), "noticeType", n.get("noticeType"), "noticeInfo", n.get("noticeInfo"),
                            "strId", n.get("strId"), "strTitle", n.get("strTitle"), "url", n.containsKey("page") ? base + "page/" + n.get("page") : "",
                            "desc", n.getOrDefault("desc", ""), "imageUrl", n.containsKey("imageUrl") ? base + "file/" + n.get("imageUrl") : ""));
                r.put("shelfNotificationList", out);
                break;
            }
            case "124": {
                if (book == null) return fail(r, "书籍不存在");
                Predicate<Map<String, Object>> other = b -> b != book;
                r.put("personJsonObject", briefs(sorted("clicks", other), base, 3));
                r.put("authorJsonObject", briefs(sorted("clicks", other.and(b -> b.get("author").equals(book.get("author")))), base, 3));
                r.put("bookJsonObject", briefs(sorted("clicks", other.and(b -> b.get("typeId").equals(book.get("typeId")))), base, 3));
                break;
            }
            case "125": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> a : list("activities"))
                    out.add(m("activityId", a.get("activityId"), "activityName", a.get("activityName"), "activitySummary", a.get("activitySummary"),
                            "activityImage", base + "file/" + a.get("activityImage"), "activityUrl", base + "page/" + a.get("page")));
                r.put("centerInfoList", out);
                break;
            }
            case "157": {
                Map<String, Object> b = bookId.isEmpty() ? new ArrayList<>(books.values()).get(shake++ % books.size()) : book;
                if (b == null) return fail(r, "书籍不存在");
                Map<String, Object> d = m("bookid", b.get("bookId"), "bookname", b.get("bookName"), "author", b.get("author"),
                        "coverurl", cover(b, base), "introduction", b.get("introduction"), "status", b.get("status"), "bookstatus", 2,
                        "payWay", map(db, "logo").get("appPayWay"), "marketStatus", marketStatus(b), "marketId", b.get("bookId"), "price", b.get("price"),
                        "totalChapterNum", String.valueOf(chapterNames(b).size()));
                List<Object> comments = new ArrayList<>();
                for (Map<String, Object> c : list("comments"))
                    if (c.get("bookId").equals(b.get("bookId"))) comments.add(m("person", c.get("person"), "bookComment", c.get("bookComment")));
                r.put("bookInfoBean", m("bookDetailInfoResBean", d, "bookChapterBeanList", chapters(b, base, false), "commentList", comments));
                break;
            }
            case "164": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> g : list("monthly")) {
                    List<Object> bags = new ArrayList<>();
                    for (Map<String, Object> bag : (List<Map<String, Object>>) g.get("bags")) {
                        List<Object> ids = (List<Object>) bag.get("books");
                        bags.add(m("id", bag.get("id"), "name", bag.get("name"), "imgShow", base + "file/cover/monthly.png",
                                "recommendBooks", ids.stream().map(i -> "《" + books.get(i).get("bookName") + "》").collect(Collectors.joining("")),
                                "countBook", String.valueOf(ids.size())));
                    }
                    out.add(m("superName", g.get("superName"), "pdList", bags));
                }
                r.put("list", out);
                break;
            }
            case "165":
                r.put("searchHotList", briefs(ids((List<Object>) db.get("hotBooks")), base, 99));
                r.put("searchHotKeys", tags("hotKeys"));
                r.put("searchDefaltKeyBeans", tags("searchDefaltKeys"));
                break;
            case "168": {
                String key = p.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1"))), size = Integer.parseInt(p.getOrDefault("pageSize", "20"));
                List<Map<String, Object>> hits = key.isEmpty() ? new ArrayList<>() : sorted("clicks",
                        b -> (s(b, "bookName") + "\n" + s(b, "author")).toLowerCase(Locale.ROOT).contains(key));
                r.put("searchBookBeans", briefs(hits.subList(Math.min(hits.size(), (page - 1) * size), hits.size()), base, size));
                if (page > 1) break;
                r.put("recomList", briefs(sorted("clicks", b -> true), base, 3));
                Set<Object> types = new HashSet<>();
                for (Map<String, Object> t : list("types")) if (!key.isEmpty() && s(t, "typeName").contains(key)) types.add(t.get("id"));
                r.put("labelList", briefs(sorted("clicks", b -> types.contains(b.get("typeId"))), base, 3));
                for (Map<String, Object> t : list("topics"))
                    if (!key.isEmpty() && (s(t, "title").contains(key) || ((List<Object>) t.get("words")).contains(key))) {
                        r.put("specialTopic", m("coverWap", base + "file/" + t.get("cover"), "topicId", t.get("topicId"), "isTopicPresent", true));
                        break;
                    }
                break;
            }
            case "301": {
                String cid = p.getOrDefault("clientId", "");
                if (cid.isEmpty()) return fail(r, "缺少clientId");
                if (!clientIds.add(cid)) r.put("pub", m("status", "5016", "msg", "已上传"));
                break;
            }
            case "302": {
                Map<String, Object> push = map(db, "push");
                for (String e : p.getOrDefault("readRecords", "").split(",")) {
                    String[] bc = e.split("-", 2);
                    Map<String, Object> b = books.get(bc[0]);
                    if (b == null || bc.length < 2) continue;
                    int last = index(b, bc[1]);
                    if (last >= 0 && last < chapterNames(b).size() - 1) {
                        r.put("pri", m("action", 0, "bellType", push.get("bellType"), "id", b.get("bookId"), "title", push.get("title"),
                                "noticeTips", String.format(s(push, "noticeTips"), b.get("bookName")), "activityLink", ""));
                        break;
                    }
                }
                break;
            }
            case "303": {
                String key = p.getOrDefault("keyword", "").trim();
                List<Object> out = new ArrayList<>();
                if (!key.isEmpty()) for (Map<String, Object> b : sorted("clicks", b -> true))
                    for (String w : new String[] {s(b, "bookName"), s(b, "author")})
                        if (w.startsWith(key)) {
                            out.add(m("bId", b.get("bookId"), "searchkey", w, "lenovoKey", w));
                            break;
                        }
                r.put("lenovoBeanList", out);
                break;
            }
            case "304": {
                List<Object> groups = new ArrayList<>(), hot = new ArrayList<>();
                for (Map<String, Object> g : list("ranks")) {
                    List<Object> details = new ArrayList<>();
                    for (Map<String, Object> k : (List<Map<String, Object>>) g.get("list")) {
                        String url = base + "page/rank?id=" + k.get("rankId");
                        List<Object> top = new ArrayList<>();
                        for (Map<String, Object> b : rank(k).subList(0, Math.min(3, rank(k).size())))
                            top.add(m("bookId", b.get("bookId"), "bookName", b.get("bookName")));
                        details.add(m("rankId", k.get("rankId"), "rankName", k.get("rankName"), "imgIcon", base + "file/cover/rank.png",
                                "rankUrl", url, "recommendList", top));
                        hot.add(m("rankHotName", k.get("rankHotName"), "rankName", k.get("rankName"), "rankUrl", url));
                    }
                    groups.add(m("rankSupertName", g.get("rankSupertName"), "rankTopDetailList", details));
                }
                r.put("rankTopResBean", m("rankList", groups, "rankHotList", hot));
                break;
            }
            case "305": {
                List<Object> supers = new ArrayList<>(), types = new ArrayList<>(), change = new ArrayList<>();
                for (Object n : (List<Object>) db.get("supers")) supers.add(m("bookSuperName", n));
                for (Map<String, Object> t : list("types")) {
                    Map<String, Object> o = m("id", t.get("id"), "typeName", t.get("typeName"), "bookSuperName", t.get("bookSuperName"),
                            "type", "1", "superType", "1", "isHot", t.get("isHot"));
                    types.add(o);
                    if ("1".equals(t.get("isHot"))) change.add(o);
                }
                r.put("superBeanList", supers);
                r.put("typeList", types);
                r.put("changeList", change);
                break;
            }
            case "306":
                if (p.getOrDefault("errorCode", p.getOrDefault("err_code", "")).isEmpty()) return fail(r, "缺少errorCode");
                reports.add(p);
                break;
            case "308":
            case "309":
                if (book == null) return fail(r, "书籍不存在");
                break;
            case "310": {
                String type = p.getOrDefault("type", ""), id = p.getOrDefault("id", "");
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1"))), size = Integer.parseInt(p.getOrDefault("pageSize", "20"));
                List<Map<String, Object>> l;
                String title;
                if (type.equals("free")) {
                    l = sorted("clicks", b -> marketStatus(b) != 1);
                    title = "免费";
                } else if (type.equals("serial")) {
                    l = sorted("clicks", b -> "2".equals(b.get("status")));
                    title = "连载";
                } else if (type.equals("finish")) {
                    l = sorted("clicks", b -> "1".equals(b.get("status")));
                    title = "完本";
                } else if (type.equals("label") && books.containsKey(id)) {
                    Object t = books.get(id).get("typeId");
                    l = sorted("clicks", b -> t.equals(b.get("typeId")) && !id.equals(b.get("bookId")));
                    title = "同类好书";
                } else if (type.equals("topic") && find("topics", "topicId", id) != null) {
                    l = ids((List<Object>) find("topics", "topicId", id).get("books"));
                    title = s(find("topics", "topicId", id), "title");
                } else if (type.equals("type") && find("types", "id", id) != null) {
                    l = sorted("clicks", b -> id.equals(b.get("typeId")));
                    title = s(find("types", "id", id), "typeName");
                } else if (type.equals("rank") && rankById(id) != null) {
                    l = rank(rankById(id));
                    title = s(rankById(id), "rankName");
                } else {
                    return fail(r, "没有这个书单");
                }
                r.put("title", title);
                r.put("bookList", briefs(l.subList(Math.min(l.size(), (page - 1) * size), l.size()), base, size));
                break;
            }
            case "311": {
                for (Map<String, Object> g : list("monthly"))
                    for (Map<String, Object> bag : (List<Map<String, Object>>) g.get("bags"))
                        if (bag.get("id").equals(p.get("categoryId"))) r.put("monthlyBookList", briefs(ids((List<Object>) bag.get("books")), base, 99));
                if (!r.containsKey("monthlyBookList")) return fail(r, "没有这个包月包");
                break;
            }
            case "312":
                r.put("specialBookList", briefs(ids((List<Object>) db.get("freeToday")), base, 99));
                break;
            case "313": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> f : list("fonts")) {
                    long len = new File(files, s(f, "file")).length();
                    out.add(m("fontId", f.get("fontId"), "fontName", f.get("fontName"), "isFree", f.get("isFree"), "fontUrl", base + "file/" + f.get("file"),
                            "fontSize", len >= 1 << 20 ? String.format(Locale.ROOT, "%.1fM", len / 1048576.0) : (len >> 10) + "K"));
                }
                r.put("fontList", out);
                break;
            }
            case "314": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> o : list("recharges"))
                    out.add(m("id", o.get("id"), "name", o.get("name"), "desc", o.get("desc"), "url", base + "pay/recharge?id=" + o.get("id")));
                r.put("rechargeList", out);
                break;
            }
            case "315": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> o : list("rechargeRecords"))
                    if (o.get("userId").equals(p.get("userId")))
                        out.add(0, m("bookName", o.get("name"), "unitTips", o.get("tips"), "orderTime", o.get("time"), "payPrice", o.get("price"), "payUnit", map(db, "user").get("pirceUnit")));
                r.put("recordList", out);
                break;
            }
            default:
                return null;
        }
        return r;
    }

    /** A small HTML page: the site's pages from the data, and page/rank?id=N listing a rank's books. */
    synchronized String page(String name, Map<String, String> p) {
        String title, body;
        if (name.equals("rank") && rankById(p.getOrDefault("id", "")) != null) {
            Map<String, Object> k = rankById(p.get("id"));
            title = s(k, "rankName");
            StringBuilder b = new StringBuilder("<ol>");
            for (Map<String, Object> book : rank(k)) b.append("<li>").append(book.get("bookName")).append(" — ").append(book.get("author")).append("</li>");
            body = b.append("</ol>").toString();
        } else {
            List<Object> pg = (List<Object>) map(db, "pages").get(name);
            if (pg == null) return null;
            title = (String) pg.get(0);
            body = "<p>" + pg.get(1) + "</p>" + (p.containsKey("userId") ? "<p>用户：" + p.get("userId") + "</p>" : "");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private void update(Map<String, Object> r, Map<String, String> p, String base) {
        Map<String, Object> app = map(db, "app");
        boolean newer = compareVersions(s(app, "version"), p.getOrDefault("version", "")) > 0;
        r.put("existNewVersion", newer ? "0" : "1");
        r.put("updateVersion", app.get("version"));
        r.put("updateURL", base + "file/" + app.get("apk"));
        r.put("mustUpdate", app.get("mustUpdate"));
        r.put("updateDesc", app.get("desc"));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (u != v) return Long.compare(u, v);
        }
        return 0;
    }

    /** The chapters of a book in order; as catalogue rows (CatelogInfo) or as detail rows (ChapterInfo); isalreadypay "0" = the user bought it. */
    private List<Object> chapters(Map<String, Object> b, String base, boolean catalogue) {
        List<String> names = chapterNames(b);
        List<Object> out = new ArrayList<>();
        String bid = s(b, "bookId");
        List<Object> bought = (List<Object>) map(map(db, "user"), "bought").getOrDefault(bid, Collections.emptyList());
        for (int i = 0; i < names.size(); i++) {
            boolean paid = i >= ((Number) b.get("free")).intValue() && !"0".equals(b.get("price"));
            Map<String, Object> c = m("catelogid", String.valueOf(i + 1), "catelogname", names.get(i));
            c.put(catalogue ? "ispay" : "isCharge", paid ? "0" : "1");
            c.put("isalreadypay", bought.contains(String.valueOf(i + 1)) ? "0" : "1");
            c.put("payUrl", chapterUrl(base, bid, i + 1));
            c.put("newUrl", "-1");
            c.put("isNewPayUrl", paid ? "1" : "0");
            if (catalogue) {
                c.put("bookid", bid);
                c.put("nextPayUrl", i + 1 < names.size() ? chapterUrl(base, bid, i + 2) : "");
                c.put("prePayUrl", i > 0 ? chapterUrl(base, bid, i) : "");
            }
            out.add(c);
        }
        return out;
    }

    private static String chapterUrl(String base, String bid, int id) {
        return base + "file/chapter/" + bid + "/" + id + ".txt";
    }

    private static List<String> chapterNames(Map<String, Object> b) {
        return (List<String>) b.get("chapters");
    }

    /** Index of the chapter id in the book, -1 if it has no such chapter. */
    private static int index(Map<String, Object> b, String chapterId) {
        try {
            int i = Integer.parseInt(chapterId.trim()) - 1;
            return i < chapterNames(b).size() ? i : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 1 on sale, 2 free, 3 limited-time free (今日免费). */
    private int marketStatus(Map<String, Object> b) {
        return "0".equals(b.get("price")) ? 2 : ((List<Object>) db.get("freeToday")).contains(b.get("bookId")) ? 3 : 1;
    }

    private Map<String, Object> rankById(String id) {
        for (Map<String, Object> g : list("ranks"))
            for (Map<String, Object> k : (List<Map<String, Object>>) g.get("list")) if (k.get("rankId").equals(id)) return k;
        return null;
    }

    private List<Map<String, Object>> rank(Map<String, Object> k) {
        Set<Object> types = new HashSet<>();
        for (Map<String, Object> t : list("types")) if (!k.containsKey("super") || k.get("super").equals(t.get("bookSuperName"))) types.add(t.get("id"));
        return sorted(s(k, "sort"), b -> types.contains(b.get("typeId")) && (!k.containsKey("status") || k.get("status").equals(b.get("status"))));
    }

    /** The books passing the filter, highest value of the key first. */
    private List<Map<String, Object>> sorted(String key, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> l = books.values().stream().filter(filter).collect(Collectors.toList());
        l.sort(Comparator.comparingDouble(b -> -Double.parseDouble(String.valueOf(b.get(key)))));
        return l;
    }

    private List<Map<String, Object>> ids(List<Object> ids) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object id : ids) if (books.containsKey(id)) l.add(books.get(id));
        return l;
    }

    /** SearchBookBean rows (bookId, bookName, author, introduction, coverWap, status), at most max. */
    private List<Object> briefs(List<Map<String, Object>> l, String base, int max) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : l.subList(0, Math.min(max, l.size())))
            out.add(m("bookId", b.get("bookId"), "bookName", b.get("bookName"), "author", b.get("author"),
                    "introduction", b.get("introduction"), "coverWap", cover(b, base), "status", b.get("status")));
        return out;
    }

    private static String cover(Map<String, Object> b, String base) {
        return base + "file/cover/" + b.get("bookId") + ".png";
    }

    private List<Object> tags(String key) {
        List<Object> out = new ArrayList<>();
        for (Object t : (List<Object>) db.get(key)) out.add(m("tags", t));
        return out;
    }

    private Map<String, Object> find(String list, String key, String value) {
        for (Map<String, Object> o : list(list)) if (value.equals(o.get(key))) return o;
        return null;
    }

    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) db.getOrDefault(key, Collections.emptyList());
    }

    private static Map<String, Object> map(Map<String, Object> o, String key) {
        return (Map<String, Object>) o.get(key);
    }

    private static String s(Map<String, Object> o, String key) {
        return String.valueOf(o.get(key));
    }

    private static Map<String, Object> fail(Map<String, Object> r, String msg) {
        r.put("pub", m("status", "1", "msg", msg));
        return r;
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
}
