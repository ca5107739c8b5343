/*
 * Stand-in for the app's server, which can't be had: what it knows (a catalogue loaded from
 * stubs/server/catalogue.json) and what it keeps (users, tokens, orders, purchases, activation
 * codes used), and the answer to each action that parser.ServerApi sends, computed from the
 * request. BackendServer carries the requests to it over HTTP.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps a catalogue, users, orders, purchases and uploaded files in this object's memory, and
 * answers each server action from them through handle. handle, completeOrder, upload, receive and
 * received are synchronized on this object, so their changes to the shared maps and counters
 * happen one call at a time. It also answers WeChat's sign-in token and user-info calls from the
 * catalogue's "wechat" accounts.
 */
final class Backend {

    /** The actions whose reply is encoded (Base64 of deflated JSON, with the X- headers). */
    static final Set<String> ENCODED = new HashSet<>(Arrays.asList("token", "app_info", "guest_user", "buy_status",
            "activate", "order", "recharge_order", "pay", "wallet_check", "media_sts", "third_login", "user_edit", "login", "logout", "register",
            "baby", "baby_edit", "growth_record", "growth_record_delete"));

    /** Status codes: the parsers take 1 as success and show the others as errors. */
    static final int OK = 1;
    static final int WRONG_KEY = 4001;
    static final int NOT_FOUND = 4004;
    static final int ALREADY_BOUGHT = 4005;
    static final int NOT_ENOUGH_COINS = 4006;
    static final int NOT_LOGGED_IN = 4010;
    static final int NOT_REGISTERED = 4013;

    /**
     * The pay method of an order paid with the user's coins (the app's PayDialogFragment.PAY_COIN):
     * its reply says payWay 2, which the app pays with "pay"; the others (Alipay 1, WeChat 2) say
     * payWay 1, paid through their SDKs.
     */
    static final int PAY_COINS = 3;

    /** A purchase with no end (PayFlow.isWithinValidPeriod). */
    static final long NO_END = 9999999999L;

    private final String base;
    private final JSONObject catalogue;
    private final JSONObject company;
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> books = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> series = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> pages = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** Each: user_id, item_type, item_id, period_id, price, time, start, end. */
    private final List<JSONObject> purchases = new ArrayList<>();
    private final Set<String> usedCodes = new HashSet<>();
    /** WeChat access token to openid. */
    private final Map<String, String> wechatTokens = new LinkedHashMap<>();
    /** Files the app sent (avatars, statistics), served under /files/ by their path. */
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** The paths of the files the app put (PUT /files/<path>), in order. */
    private final List<String> received = new ArrayList<>();
    private int nextUserId = 5001;
    private int nextOrderNo = 1;
    private int nextToken = 1;

    Backend(String base, JSONObject catalogue) throws JSONException {
        this.base = base;
        this.catalogue = catalogue;
        this.company = catalogue.getJSONObject("company");
        for (JSONObject u : list(catalogue, "users")) {
            JSONObject user = new JSONObject(u.toString());
            user.put("user_login_token", newToken(user.getInt("user_id")));
            users.put(user.getInt("user_id"), user);
        }
        for (JSONObject b : list(catalogue, "books")) {
            books.put(b.getInt("book_id"), b);
        }
        for (JSONObject s : list(catalogue, "series")) {
            series.put(s.getInt("series_id"), s);
        }
        for (JSONObject p : list(catalogue, "pages")) {
            pages.put(p.getInt("page_id"), p);
        }
    }

    /** Whether the action's reply is encoded. */
    static boolean encoded(String action) {
        return ENCODED.contains(action);
    }

    /**
     * The reply to one action; null for an action this server does not know. Paths in it that start
     * with "/files/" become addresses on this server.
     */
    synchronized JSONObject handle(String action, Map<String, String> params, Map<String, byte[]> files) throws JSONException {
        JSONObject reply;
        switch (action) {
            case "token": reply = token(params); break;
            case "app_info": reply = appInfo(); break;
            case "guest_user": reply = guestUser(); break;
            case "page": reply = page(params); break;
            case "book": reply = book(params); break;
            case "series": reply = seriesDetail(params); break;
            case "books": reply = books(params); break;
            case "series_books": reply = seriesBooks(params); break;
            case "series_sync": reply = seriesSync(params); break;
            case "records": reply = records(params); break;
            case "buy_status": reply = buyStatus(params); break;
            case "activate": reply = activate(params); break;
            case "services": reply = services(); break;
            case "messages": reply = messages(params); break;
            case "baby": reply = baby(params); break;
            case "baby_edit": reply = babyEdit(params); break;
            case "growth_record": reply = growthRecord(params); break;
            case "growth_record_delete": reply = growthRecordDelete(params); break;
            case "order": reply = order(params); break;
            case "recharge_order": reply = rechargeOrder(params); break;
            case "coins": reply = coins(params); break;
            case "pay": reply = pay(params); break;
            case "wallet_check": reply = walletCheck(params); break;
            case "media_sts": reply = mediaSts(params); break;
            case "safe_file": reply = safeFile(); break;
            case "wechat_token": reply = wechatToken(params); break;
            case "wechat_user": reply = wechatUser(params); break;
            case "third_login": reply = thirdLogin(params, files); break;
            case "user_edit": reply = userEdit(params, files); break;
            case "login": reply = login(params); break;
            case "logout": reply = logout(params); break;
            case "register": reply = register(params); break;
            case "keywords": reply = keywords(); break;
            case "search": reply = search(params); break;
            case "lib_pages": case "lib_page": case "lib_group": case "lib_item": case "lib_search": case "lib_kinds":
                reply = library(action, params); break;
            default: return null;
        }
        if (!reply.has("time")) {
            reply.put("time", now());
        }
        return (JSONObject) absolute(reply);
    }

    /** Marks an order paid as its payment service would, and gives the user what it bought. */
    synchronized boolean completeOrder(String orderNo) throws JSONException {
        JSONObject order = orders.get(orderNo);
        if (order == null || order.optBoolean("paid")) {
            return false;
        }
        settle(order);
        return true;
    }

    // ---- start ----

    private JSONObject token(Map<String, String> params) throws JSONException {
        if (!catalogue.getString("key_code").equals(params.get("key_code"))) {
            return error(WRONG_KEY, "key_code");
        }
        JSONObject app = catalogue.getJSONObject("app");
        return ok().put("appType", app.getInt("app_type_id"))
                .put("companyId", company.getInt("id"))
                .put("companyIdentifier", company.getString("identifier"))
                .put("appIdentifier", company.getString("app_identifier"))
                .put("pageShowType", app.getInt("page_show_type"))
                .put("coinName", company.getString("coin_name"))
                .put("config", urls());
    }

    private JSONObject appInfo() throws JSONException {
        JSONObject reply = copy(catalogue.getJSONObject("app")).put("status", OK);
        return reply.put("config", urls());
    }

    /** The file server, the share pages and the second file server are all this server. */
    private JSONObject urls() throws JSONException {
        return new JSONObject().put("speedUrl", base + "/files").put("shareUrl", base + "/share")
                .put("speedOss2Url", base + "/files");
    }

    private JSONObject guestUser() throws JSONException {
        int id = nextUserId++;
        JSONObject user = new JSONObject().put("user_id", id).put("user_type", 2)
                .put("user_identifier", "guest-" + id).put("user_nickname", "")
                .put("balance", 0).put("user_login_token", newToken(id));
        users.put(id, user);
        return ok().put("user", userJson(user));
    }

    // ---- store ----

    /** page_ids is "appId,pageId" or the page id alone. */
    private JSONObject page(Map<String, String> params) throws JSONException {
        String ids = params.getOrDefault("page_ids", "");
        JSONObject page = pages.get(toInt(ids.substring(ids.lastIndexOf(',') + 1)));
        if (page == null) {
            return error(NOT_FOUND, "page_id");
        }
        JSONObject user = user(params);
        JSONArray channels = new JSONArray();
        for (JSONObject c : list(page, "channel")) {
            JSONObject channel = withCompany(copy(c));
            channel.remove("series_ids");
            JSONArray seriesArray = new JSONArray();
            StringBuilder seriesAll = new StringBuilder();
            for (int id : ints(c.optJSONArray("series_ids"))) {
                if (series.containsKey(id)) {
                    seriesArray.put(seriesJson(series.get(id), user, true));
                    seriesAll.append(seriesAll.length() == 0 ? "" : ",").append(id);
                }
            }
            // series_all: the ids of all the row's series, joined with commas
            channels.put(channel.put("series", seriesArray).put("series_all", seriesAll.toString()));
        }
        return ok().put("page_name", page.getString("page_name"))
                .put("rel_page_name", page.optString("rel_page_name", page.getString("page_name")))
                .put("channel", channels);
    }

    private JSONObject book(Map<String, String> params) throws JSONException {
        JSONObject book = books.get(toInt(params.get("book_id")));
        if (book == null) {
            return error(NOT_FOUND, "book_id");
        }
        JSONObject user = user(params);
        JSONArray relevant = new JSONArray();
        JSONObject owner = seriesOf(book.getInt("book_id"));
        if (owner != null) {
            for (int id : ints(owner.optJSONArray("book_ids"))) {
                if (id != book.getInt("book_id") && books.containsKey(id)) {
                    relevant.put(bookJson(books.get(id), user));
                }
            }
        }
        return ok().put("book", bookJson(book, user)).put("relevant", relevant);
    }

    private JSONObject seriesDetail(Map<String, String> params) throws JSONException {
        JSONObject s = series.get(toInt(params.get("series_id")));
        if (s == null) {
            return error(NOT_FOUND, "series_id");
        }
        JSONObject json = seriesJson(s, user(params), true);
        return ok().put("series", json).put("book", json.getJSONArray("book")).put("web", json.getJSONArray("web"));
    }

    /** The books of the ids that exist; the others are left out. */
    private JSONObject books(Map<String, String> params) throws JSONException {
        JSONObject user = user(params);
        JSONArray array = new JSONArray();
        for (int id : ids(params.get("ids"))) {
            if (books.containsKey(id)) {
                array.put(bookJson(books.get(id), user));
            }
        }
        return ok().put("book", array);
    }

    private JSONObject seriesBooks(Map<String, String> params) throws JSONException {
        JSONObject user = user(params);
        JSONArray array = new JSONArray();
        for (int id : ids(params.get("ids"))) {
            if (series.containsKey(id)) {
                JSONObject json = seriesJson(series.get(id), user, true);
                array.put(new JSONObject().put("series", json).put("book", json.getJSONArray("book")));
            }
        }
        return ok().put("list", array);
    }

    /** For each series on the shelf that exists: its cover and its books' ids. */
    private JSONObject seriesSync(Map<String, String> params) throws JSONException {
        JSONArray shelf = new JSONArray(params.getOrDefault("series", "[]"));
        JSONArray result = new JSONArray();
        for (int i = 0; i < shelf.length(); i++) {
            JSONObject s = series.get(shelf.getJSONObject(i).optInt("seriesId"));
            if (s != null) {
                JSONArray bookIds = new JSONArray();
                for (int id : ints(s.optJSONArray("book_ids"))) {
                    bookIds.put(String.valueOf(id));
                }
                result.put(new JSONObject().put("series_id", s.getInt("series_id"))
                        .put("thumbnail", s.optString("series_thumhmail_url")).put("book_ids", bookIds));
            }
        }
        return ok().put("result", result);
    }

    // ---- purchases ----

    private JSONObject records(Map<String, String> params) throws JSONException {
        JSONObject user = user(params);
        if (user == null) {
            return error(NOT_LOGGED_IN, "user_id");
        }
        JSONArray records = new JSONArray();
        for (JSONObject p : purchases) {
            if (p.getInt("user_id") == user.getInt("user_id")) {
                records.put(buyRecord(p));
            }
        }
        return ok().put("record", records);
    }

    /** codes are item identifiers joined by commas: the user's buy status of each. */
    private JSONObject buyStatus(Map<String, String> params) throws JSONException {
        JSONObject user = user(params);
        JSONArray ret = new JSONArray();
        for (String code : params.getOrDefault("codes", "").split(",")) {
            JSONObject item = byIdentifier(code);
            if (item == null || code.isEmpty()) {
                continue;
            }
            int type = item.has("book_id") ? 1 : 2;
            int id = item.getInt(type == 1 ? "book_id" : "series_id");
            JSONArray records = new JSONArray();
            int periodId = 0;
            for (JSONObject p : purchases) {
                if (user != null && p.getInt("user_id") == user.getInt("user_id") && p.getInt("item_type") == type && p.getInt("item_id") == id) {
                    records.put(buyRecord(p));
                    periodId = p.getInt("period_id");
                }
            }
            ret.put(new JSONObject().put("code", code).put("itemPeriodId", periodId)
                    .put("status", records.length() > 0 ? ALREADY_BOUGHT : OK)
                    .put("is_exist_buy_series", type == 1 && seriesBought(user, id) ? 1 : 0)
                    .put("buyRecords", records));
        }
        return ok().put("userId", user == null ? 0 : user.getInt("user_id")).put("ret", ret);
    }

    /** An activation code gives its item to the user, once. */
    private JSONObject activate(Map<String, String> params) throws JSONException {
        JSONObject user = user(params);
        String code = params.getOrDefault("code", "");
        JSONObject entry = null;
        for (JSONObject c : list(catalogue, "activation_codes")) {
            if (c.getString("code").equals(code)) {
                entry = c;
            }
        }
        JSONObject ret = new JSONObject().put("code", code);
        if (user == null) {
            ret.put("status", NOT_LOGGED_IN);
        } else if (entry == null) {
            ret.put("status", NOT_FOUND);
        } else if (usedCodes.contains(code)) {
            ret.put("status", ALREADY_BOUGHT);
        } else {
            usedCodes.add(code);
            JSONObject p = purchase(user.getInt("user_id"), entry.getInt("item_type"), entry.getInt("item_id"), entry.getInt("period_id"), 0);
            ret.put("status", OK).put("itemPeriodId", entry.getInt("period_id")).put("is_exist_buy_series", 0)
                    .put("buyRecords", new JSONArray().put(buyRecord(p)));
        }
        return ok().put("userId", user == null ? 0 : user.getInt("user_id")).put("ret", new JSONArray().put(ret));
    }

    private JSONObject order(Map<String, String> params) throws JSONException {
        JSONObject user = user(params);
        if (user == null) {
            return error(NOT_LOGGED_IN, "user_id");
        }
        int type = toInt(params.get("item_type"));
        int id = toInt(params.get("item_id"));
        int periodId = toInt(params.get("period_id"));
        JSONObject item = type == 1 ? books.get(id) : series.get(id);
        JSONObject goods = item == null ? null : goods(item, periodId);
        if (goods == null) {
            return error(NOT_FOUND, "item_id");
        }
        for (JSONObject p : purchases) {
            if (p.getInt("user_id") == user.getInt("user_id") && p.getInt("period_id") == periodId && p.getLong("end") > now()) {
                return new JSONObject().put("status", ALREADY_BOUGHT).put("buy_time", p.getLong("time"))
                        .put("itemId", id).put("itemType", type).put("companyId", company.getInt("id"));
            }
        }
        JSONObject order = newOrder(user, type, id, periodId, goods.getDouble("real_price"), toInt(params.get("pay_method")));
        return withPromotion(orderJson(order, user), type, id);
    }

    /**
     * The catalogue's promotion of the item that runs now, if any: its ids, its distributor and
     * its time, which the order's reply carries.
     */
    private JSONObject withPromotion(JSONObject reply, int type, int id) throws JSONException {
        for (JSONObject p : list(catalogue, "promotions")) {
            long now = now();
            if (p.getInt("item_type") == type && ints(p.optJSONArray("item_ids")).contains(id)
                    && Long.parseLong(p.getString("start_time")) <= now && now < Long.parseLong(p.getString("end_time"))) {
                return reply.put("c_id", p.getString("c_id")).put("d_id", p.getString("d_id"))
                        .put("start_time", p.getString("start_time")).put("end_time", p.getString("end_time"))
                        .put("distributor_id", p.getString("distributor_id")).put("promotion_id", p.getString("promotion_id"));
            }
        }
        return reply;
    }

    /**
     * A recharge order (item type 99, as parseRechargeOrder has it): the user's order numbered
     * recharge_id as it stands (payed 2 once paid), or else a new one for the coin tier of money
     * coins, paid by Alipay (pay method 1).
     */
    private JSONObject rechargeOrder(Map<String, String> params) throws JSONException {
        JSONObject user = user(params);
        if (user == null) {
            return error(NOT_LOGGED_IN, "user_id");
        }
        JSONObject known = orders.get(orderNo(toInt(params.get("recharge_id"))));
        if (known != null && known.getInt("user_id") == user.getInt("user_id") && known.getInt("item_type") == 99) {
            return orderJson(known, user);
        }
        for (JSONObject tier : list(catalogue, "coins")) {
            if (tier.getInt("apple_price_tier_value") == toInt(params.get("money"))) {
                JSONObject order = newOrder(user, 99, 0, 0, tier.getDouble("price"), 1);
                order.put("coins", tier.getInt("apple_price_tier_value"));
                return orderJson(order, user);
            }
        }
        return error(NOT_FOUND, "money");
    }

    /** Pays the order from the user's coins. */
    private JSONObject pay(Map<String, String> params) throws JSONException {
        JSONObject order = orders.get(params.get("order_no"));
        JSONObject user = user(params);
        if (order == null || user == null || order.getInt("user_id") != user.getInt("user_id")) {
            return error(NOT_FOUND, "order_no");
        }
        if (order.optBoolean("paid")) {
            return error(ALREADY_BOUGHT, "order_no");
        }
        double price = order.getDouble("price");
        if (user.optDouble("balance", 0) < price) {
            return error(NOT_ENOUGH_COINS, "balance");
        }
        user.put("balance", user.optDouble("balance", 0) - price);
        settle(order);
        return ok().put("user", userJson(user));
    }

    /** The coin choices of a recharge, and the user whose balance they add to. */
    private JSONObject coins(Map<String, String> params) throws JSONException {
        JSONObject reply = ok().put("coin", new JSONArray(catalogue.getJSONArray("coins").toString()));
        JSONObject user = user(params);
        return user == null ? reply : reply.put("user", userJson(user));
    }

    private JSONObject walletCheck(Map<String, String> params) throws JSONException {
        JSONObject order = orders.get(params.get("order_no"));
        JSONObject user = user(params);
        if (order == null || user == null) {
            return error(NOT_FOUND, "order_no");
        }
        return user.optDouble("balance", 0) >= order.getDouble("price") ? ok() : error(NOT_ENOUGH_COINS, "balance");
    }

    // ---- media ----

    /** Keys for a product's media, valid for an hour, made from the product and the time. */
    private JSONObject mediaSts(Map<String, String> params) throws JSONException {
        int product = toInt(params.get("product_id"));
        if (!books.containsKey(product)) {
            return error(NOT_FOUND, "product_id");
        }
        // Alibaba Cloud STS issues keys that the cloud store accepts and gives Expiration as an
        // ISO 8601 time. These keys are built only from the product id and this expiry, so no
        // store accepts them, and Expiration is a count of seconds.
        long expires = now() + 3600;
        return ok().put("Credentials", new JSONObject().put("AccessKeyId", "STS." + product)
                .put("AccessKeySecret", Integer.toHexString((product + ":" + expires).hashCode()))
                .put("SecurityToken", "sts-" + product + "-" + expires).put("Expiration", expires));
    }

    /** The media player's private file, Base64, from the catalogue. */
    private JSONObject safeFile() throws JSONException {
        byte[] data = catalogue.getString("private_file").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return ok().put("setting_private_file", Base64.getEncoder().encodeToString(data));
    }

    // ---- users ----

    /** Answers as WeChat does: a token for a sign-in code it knows, errcode 40029 for others. */
    private JSONObject wechatToken(Map<String, String> params) throws JSONException {
        // WeChat accepts a sign-in code once and only for a few minutes. Here the code is only
        // looked up in the catalogue and never marked used, so the same code gives a new token on
        // every call.
        JSONObject account = wechatAccount("code", params.get("code"));
        if (account == null) {
            return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
        }
        String token = "wx-" + newToken(0);
        // The token is stored with no time and stays valid for as long as this object lives.
        // WeChat refuses an access token after the 7200 seconds that expires_in states.
        wechatTokens.put(token, account.getString("openid"));
        // WeChat exchanges the refresh token for a new access token. No action in handle takes
        // this one.
        return new JSONObject().put("access_token", token).put("expires_in", 7200).put("refresh_token", token + "-r")
                .put("openid", account.getString("openid")).put("scope", "snsapi_userinfo")
                .put("unionid", account.getString("unionid"));
    }

    private JSONObject wechatUser(Map<String, String> params) throws JSONException {
        String openId = wechatTokens.get(params.get("access_token"));
        JSONObject account = openId == null || !openId.equals(params.get("openid")) ? null : wechatAccount("openid", openId);
        if (account == null) {
            return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential");
        }
        JSONObject reply = copy(account);
        reply.remove("code");
        return reply;
    }

    /**
     * A third-party account signs in as the user it is bound to. One bound to nobody is registered
     * with the phone and password given (4013 without them), or bound to the user of that phone
     * when the password is theirs.
     */
    private JSONObject thirdLogin(Map<String, String> params, Map<String, byte[]> files) throws JSONException {
        String openId = params.getOrDefault("open_id", "");
        for (JSONObject user : users.values()) {
            if (contains(user.optJSONArray("openids"), openId)) {
                return ok().put("user", userJson(user));
            }
        }
        String phone = params.get("phone");
        if (phone == null || phone.isEmpty()) {
            return error(NOT_REGISTERED, "open_id");
        }
        JSONObject user = userByAccount(phone);
        if (user != null && !user.optString("password").equals(params.get("password"))) {
            return error(WRONG_KEY, "password");
        }
        if (user == null) {
            user = newUser(phone, params.get("password"), params.getOrDefault("nickname", ""))
                    .put("user_sex", toInt(params.get("sex"))).put("user_province_id", toInt(params.get("province_id")));
        }
        if (!user.has("openids")) {
            user.put("openids", new JSONArray());
        }
        user.getJSONArray("openids").put(openId);
        if (files.containsKey("avatar")) {
            saveAvatar(user, files.get("avatar"));
        }
        return ok().put("user", userJson(user));
    }

    /**
     * Changes one field of the current user: field 1 nickname, 2 sex, 3 birthday (seconds),
     * 4 province, 5 mail, 6 avatar (the file).
     */
    private JSONObject userEdit(Map<String, String> params, Map<String, byte[]> files) throws JSONException {
        JSONObject user = user(params);
        if (user == null || user.getInt("user_type") == 2) {
            return error(NOT_LOGGED_IN, "user_id");
        }
        String value = params.get("value");
        switch (toInt(params.get("field"))) {
            case 1: user.put("user_nickname", value); break;
            case 2: user.put("user_sex", toInt(value)); break;
            case 3: user.put("user_birthday", Long.parseLong(value)); break;
            case 4: user.put("user_province_id", toInt(value)); break;
            case 5: user.put("user_mail", value); break;
            case 6:
                if (!files.containsKey("avatar")) {
                    return error(NOT_FOUND, "avatar");
                }
                saveAvatar(user, files.get("avatar"));
                break;
            default: return error(NOT_FOUND, "field");
        }
        return ok().put("user", userJson(user));
    }

    /** An account and its password sign in as that user, with a fresh token. */
    private JSONObject login(Map<String, String> params) throws JSONException {
        for (JSONObject user : users.values()) {
            if (user.has("password") && user.optString("user_account").equals(params.get("account"))) {
                if (!user.getString("password").equals(params.get("password"))) {
                    return error(WRONG_KEY, "password");
                }
                user.put("user_login_token", newToken(user.getInt("user_id")));
                return ok().put("user", userJson(user));
            }
        }
        return error(NOT_FOUND, "account");
    }

    /** The user's token stops being valid. */
    private JSONObject logout(Map<String, String> params) throws JSONException {
        JSONObject user = user(params);
        if (user == null) {
            return error(NOT_LOGGED_IN, "user_id");
        }
        user.put("user_login_token", "");
        return ok();
    }

    /** A phone that a user has already. */
    static final int ALREADY_REGISTERED = 4014;

    /** A new phone becomes a user (named by it) with the password given; a phone that a user has is refused. */
    private JSONObject register(Map<String, String> params) throws JSONException {
        String phone = params.getOrDefault("phone", "");
        if (userByAccount(phone) != null) {
            return error(ALREADY_REGISTERED, "phone");
        }
        newUser(phone, params.get("password"), phone);
        return ok();
    }

    /** The user whose account is the phone; null if none. */
    private JSONObject userByAccount(String phone) {
        for (JSONObject user : users.values()) {
            if (phone.equals(user.optString("user_account"))) {
                return user;
            }
        }
        return null;
    }

    /** A new user, signed in, whose account is the phone, with the password and the name given. */
    private JSONObject newUser(String phone, String password, String nickname) throws JSONException {
        int id = nextUserId++;
        JSONObject user = new JSONObject().put("user_id", id).put("user_type", 1).put("user_identifier", "user-" + id)
                .put("user_account", phone).put("user_pn", phone).put("password", password)
                .put("user_nickname", nickname).put("balance", 0).put("user_login_token", newToken(id));
        users.put(id, user);
        return user;
    }

    private JSONObject keywords() throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < catalogue.getJSONArray("keywords").length(); i++) {
            array.put(new JSONObject().put("keyword_text", catalogue.getJSONArray("keywords").getString(i)));
        }
        return ok().put("keyword", array);
    }

    /** The books whose name, author or introduction holds the keyword, in any case. */
    private JSONObject search(Map<String, String> params) throws JSONException {
        String keyword = params.getOrDefault("keyword", "").toLowerCase();
        JSONObject user = user(params);
        JSONArray array = new JSONArray();
        for (JSONObject book : books.values()) {
            String text = (book.optString("book_name") + " " + book.optString("book_author") + " " + book.optString("book_intr")).toLowerCase();
            if (!keyword.isEmpty() && text.contains(keyword)) {
                array.put(bookJson(book, user));
            }
        }
        return ok().put("book", array);
    }

    // ---- the micro-library ----

    /**
     * The answers about the catalogue's library (its "library", whose library_id is its book's id):
     * lib_pages its pages; lib_page a page's theme colour and channels, each with its groups;
     * lib_group a group with its items, on one page; lib_item an item's contents; lib_search the
     * items whose title holds one of the words, in any case; lib_kinds its kinds.
     */
    private JSONObject library(String action, Map<String, String> params) throws JSONException {
        JSONObject library = catalogue.getJSONObject("library");
        if (library.getInt("book_id") != toInt(params.get("library_id"))) {
            return error(NOT_FOUND, "library_id");
        }
        JSONObject reply = ok();
        switch (action) {
            case "lib_pages":
                JSONArray pageInfo = new JSONArray();
                for (JSONObject p : list(library, "pages")) {
                    JSONObject page = withCompany(copy(p)).put("library_id", library.getInt("book_id"));
                    page.remove("channel");
                    page.remove("theme_color");
                    pageInfo.put(page);
                }
                return reply.put("pageInfo", pageInfo);
            case "lib_page":
                JSONObject page = byId(library, "pages", "page_id", params.get("page_id"));
                if (page == null) {
                    return error(NOT_FOUND, "page_id");
                }
                JSONArray channels = new JSONArray();
                for (JSONObject c : list(page, "channel")) {
                    JSONArray groups = new JSONArray();
                    for (int id : ints(c.optJSONArray("group_ids"))) {
                        groups.put(libraryEntry(library, byId(library, "groups", "group_id", String.valueOf(id)), "item_ids"));
                    }
                    channels.put(withCompany(copy(c)).put("group", groups));
                }
                return reply.put("baseInfo", new JSONArray().put(new JSONObject().put("theme_color", page.getString("theme_color"))))
                        .put("channel", channels);
            case "lib_group":
                JSONObject group = byId(library, "groups", "group_id", params.get("group_id"));
                if (group == null) {
                    return error(NOT_FOUND, "group_id");
                }
                JSONArray items = new JSONArray();
                for (int id : ints(group.optJSONArray("item_ids"))) {
                    items.put(libraryEntry(library, byId(library, "items", "item_id", String.valueOf(id)), "contents"));
                }
                return reply.put("group", libraryEntry(library, group, "item_ids")).put("group_items", new JSONObject().put("item", items))
                        .put("pageTotal", 1);
            case "lib_item":
                JSONObject item = byId(library, "items", "item_id", params.get("item_id"));
                return item == null ? error(NOT_FOUND, "item_id") : reply.put("item_contents", new JSONArray(item.getJSONArray("contents").toString()));
            case "lib_search":
                JSONArray found = new JSONArray();
                for (JSONObject i : list(library, "items")) {
                    for (String word : params.getOrDefault("words", "").toLowerCase().split(" ")) {
                        if (!word.isEmpty() && i.getString("item_name").toLowerCase().contains(word)) {
                            found.put(libraryEntry(library, i, "contents"));
                            break;
                        }
                    }
                }
                return reply.put("searchResult", found).put("totalPage", found.length() == 0 ? 0 : 1);
            default:
                return reply.put("cateResult", new JSONArray(library.getJSONArray("kinds").toString()));
        }
    }

    /** The entry of the list (of the library, or of a baby) whose key is the id given; null if none. */
    private static JSONObject byId(JSONObject owner, String name, String key, String id) {
        for (JSONObject entry : list(owner, name)) {
            if (entry.optInt(key) == toInt(id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * A group (without its item_ids) or an item (without its contents, with the group that lists
     * it) as the app reads it: online, with its library and company.
     */
    private JSONObject libraryEntry(JSONObject library, JSONObject entry, String part) throws JSONException {
        JSONObject json = withCompany(copy(entry)).put("library_id", library.getInt("book_id"))
                .put("update_time", catalogue.getLong("time"));
        json.remove(part);
        if (part.equals("item_ids")) {
            return json.put("group_online", 1);
        }
        for (JSONObject group : list(library, "groups")) {
            if (ints(group.optJSONArray("item_ids")).contains(entry.getInt("item_id"))) {
                json.put("group_id", group.getInt("group_id"));
            }
        }
        return json.put("item_online", 1);
    }

    // ---- personal centre ----

    private JSONObject services() throws JSONException {
        return ok().put("list", new JSONArray(catalogue.getJSONArray("services").toString()));
    }

    /** The messages sent after "since" (seconds); a message about an item carries it. */
    private JSONObject messages(Map<String, String> params) throws JSONException {
        long since = params.get("since") == null || params.get("since").isEmpty() ? 0 : Long.parseLong(params.get("since"));
        JSONObject user = user(params);
        JSONArray array = new JSONArray();
        for (JSONObject m : list(catalogue, "messages")) {
            if (m.getLong("send_time") > since) {
                JSONObject message = copy(m);
                if (m.has("book_id")) {
                    message.remove("book_id");
                    message.put("book", bookJson(books.get(m.getInt("book_id")), user));
                }
                if (m.has("series_id")) {
                    message.remove("series_id");
                    message.put("series", seriesJson(series.get(m.getInt("series_id")), user, false));
                }
                array.put(message);
            }
        }
        return ok().put("message", array);
    }

    // ---- the member's baby ----

    /** Each member's baby: the catalogue's, as the app then changes it, with its growth_record list. */
    private final Map<Integer, JSONObject> babies = new LinkedHashMap<>();
    private int nextRecordId = 1001;

    /** The member's baby and its growth records; a member who has told of no baby has one of stage 0. */
    private JSONObject baby(Map<String, String> params) throws JSONException {
        JSONObject baby = babyOf(user(params));
        if (baby == null) {
            return error(NOT_LOGGED_IN, "user_id");
        }
        JSONObject info = copy(baby);
        info.remove("growth_record");
        return ok().put("info", info).put("growth_record", new JSONArray(baby.getJSONArray("growth_record").toString()));
    }

    /** The baby's name, sex, birthday (seconds) and blood type change; a baby not told of before is born (stage 2). */
    private JSONObject babyEdit(Map<String, String> params) throws JSONException {
        JSONObject baby = babyOf(user(params));
        if (baby == null) {
            return error(NOT_LOGGED_IN, "user_id");
        }
        if (baby.getInt("user_stage") == 0) {
            baby.put("user_stage", 2);
        }
        baby.put("baby_name", params.getOrDefault("baby_name", "")).put("baby_sex", toInt(params.get("baby_sex")))
                .put("baby_birthday", (long) toDouble(params.get("baby_birthday")))
                .put("baby_blood_type", params.getOrDefault("baby_blood_type", ""));
        JSONObject reply = copy(baby);
        reply.remove("growth_record");
        return reply.put("status", OK);
    }

    /** A growth record added (id 0: it gets the next id) or changed (the id of one of the baby's). */
    private JSONObject growthRecord(Map<String, String> params) throws JSONException {
        JSONObject baby = babyOf(user(params));
        if (baby == null) {
            return error(NOT_LOGGED_IN, "user_id");
        }
        int id = toInt(params.get("id"));
        JSONObject record = id == 0 ? null : byId(baby, "growth_record", "id", String.valueOf(id));
        if (id != 0 && record == null) {
            return error(NOT_FOUND, "id");
        }
        if (record == null) {
            record = new JSONObject().put("id", nextRecordId++).put("user_id", baby.getInt("user_id"));
            baby.getJSONArray("growth_record").put(record);
        }
        record.put("baby_weight", toDouble(params.get("baby_weight"))).put("baby_height", toDouble(params.get("baby_height")))
                .put("baby_head_circumference", toDouble(params.get("baby_head_circumference")))
                .put("create_time", (long) toDouble(params.get("create_time")));
        return copy(record).put("status", OK);
    }

    private JSONObject growthRecordDelete(Map<String, String> params) throws JSONException {
        JSONObject baby = babyOf(user(params));
        if (baby == null) {
            return error(NOT_LOGGED_IN, "user_id");
        }
        JSONArray records = baby.getJSONArray("growth_record");
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).getInt("id") == toInt(params.get("id"))) {
                records.remove(i);
                return ok();
            }
        }
        return error(NOT_FOUND, "id");
    }

    /** The baby of a member (a guest has none), taken from the catalogue the first time. */
    private JSONObject babyOf(JSONObject user) throws JSONException {
        if (user == null || user.getInt("user_type") == 2) {
            return null;
        }
        int userId = user.getInt("user_id");
        if (!babies.containsKey(userId)) {
            JSONObject baby = new JSONObject().put("user_id", userId).put("user_stage", 0).put("growth_record", new JSONArray());
            for (JSONObject b : list(catalogue, "babies")) {
                if (b.getInt("user_id") == userId) {
                    baby = copy(b);
                }
            }
            for (JSONObject record : list(baby, "growth_record")) {
                record.put("user_id", userId);
            }
            babies.put(userId, baby);
        }
        return babies.get(userId);
    }

    private static double toDouble(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- the wire forms ----

    private JSONObject userJson(JSONObject user) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"user_id", "user_type", "user_sex", "user_birthday", "balance", "user_identifier",
                "user_login_token", "user_nickname", "user_account", "user_pn", "user_mail", "user_logo_url", "user_province_id"}) {
            if (user.has(key)) {
                json.put(key, user.get(key));
            }
        }
        return json.put("isCanvasser", user.optBoolean("isCanvasser", false));
    }

    /** The catalogue's book with its company, its goods as this user sees them, and its series flag. */
    private JSONObject bookJson(JSONObject book, JSONObject user) throws JSONException {
        JSONObject json = withCompany(copy(book));
        json.remove("goods");
        int id = book.getInt("book_id");
        if (!json.has("book_identifier")) {
            json.put("book_identifier", "book-" + id);
        }
        json.put("period_e_book", goodsJson(book, 1, id, book.optInt("book_charge"), user));
        json.put("is_exist_buy_series", seriesBought(user, id) ? 1 : 0);
        hexNames(json.optJSONArray("lesson"));
        hexNames(json.optJSONArray("column"));
        return json;
    }

    /** Lesson names travel as the hex of their UTF-8 bytes (ResponseParser.parseLesson). */
    private static void hexNames(JSONArray lessons) throws JSONException {
        for (int i = 0; lessons != null && i < lessons.length(); i++) {
            JSONObject lesson = lessons.getJSONObject(i);
            StringBuilder hex = new StringBuilder();
            for (byte b : lesson.optString("lesson_name").getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
                hex.append(String.format("%02x", b));
            }
            lesson.put("lesson_name", hex.toString());
        }
    }

    private JSONObject seriesJson(JSONObject s, JSONObject user, boolean withBooks) throws JSONException {
        JSONObject json = withCompany(copy(s));
        json.remove("goods");
        json.remove("book_ids");
        int id = s.getInt("series_id");
        if (!json.has("series_identifier")) {
            json.put("series_identifier", "series-" + id);
        }
        JSONArray bookArray = new JSONArray();
        if (withBooks) {
            for (int bookId : ints(s.optJSONArray("book_ids"))) {
                if (books.containsKey(bookId)) {
                    bookArray.put(bookJson(books.get(bookId), user));
                }
            }
        }
        json.put("book", bookArray).put("book_all", ints(s.optJSONArray("book_ids")).size());
        if (!json.has("web")) {
            json.put("web", new JSONArray());
        }
        return json.put("period_e_book", goodsJson(s, 2, id, s.optInt("series_charge", 3), user));
    }

    /**
     * The item's goods (periods on sale): payed 2 and the user's buys in buy_list when bought,
     * payed 1 otherwise.
     */
    private JSONArray goodsJson(JSONObject item, int type, int id, int charge, JSONObject user) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject g : list(item, "goods")) {
            JSONObject goods = withCompany(copy(g)).put("item_id", id).put("item_type", type).put("is_active", 1)
                    .put("charge", g.optInt("charge", charge)).put("sale_whole_status", 1)
                    .put("item_trial", g.optInt("item_trial", item.optInt("book_trial")))
                    .put("update_time", catalogue.getLong("time"));
            JSONArray buyList = new JSONArray();
            for (JSONObject p : purchases) {
                if (user != null && p.getInt("user_id") == user.getInt("user_id") && p.getInt("period_id") == g.getInt("id")) {
                    buyList.put(new JSONObject().put("buy_price", p.getDouble("price")).put("buy_app_id", appId())
                            .put("buy_time", p.getLong("time")).put("buy_period_start", p.getLong("start"))
                            .put("buy_period", p.getLong("end")).put("buy_part_whole_status", 1));
                    goods.put("buy_time", p.getLong("time")).put("buy_period_start", p.getLong("start")).put("buy_period", p.getLong("end"));
                }
            }
            array.put(goods.put("payed", buyList.length() > 0 ? 2 : 1).put("buy_list", buyList));
        }
        return array;
    }

    private JSONObject buyRecord(JSONObject p) throws JSONException {
        int type = p.getInt("item_type");
        JSONObject item = type == 1 ? books.get(p.getInt("item_id")) : series.get(p.getInt("item_id"));
        String prefix = type == 1 ? "book" : "series";
        return new JSONObject().put("item_buy_company_id", company.getInt("id"))
                .put("item_identifier", item.optString(prefix + "_identifier", prefix + "-" + p.getInt("item_id")))
                .put("item_company_id", company.getInt("id")).put("item_company_identifier", company.getString("identifier"))
                .put("item_id", p.getInt("item_id")).put("item_type", type)
                .put("item_name", item.optString(prefix + "_name")).put("item_cover", item.optString(type == 1 ? "book_cover_url" : "series_thumhmail_url"))
                .put("item_author", item.optString("book_author")).put("item_book_type", item.optInt(type == 1 ? "book_type" : "series_book_type"))
                .put("item_category", item.optString("category_text")).put("item_buy_time", p.getLong("time"))
                .put("item_buy_period_id", p.getInt("period_id")).put("item_is_active", 1)
                .put("item_valid_status", p.getLong("end") > now() ? 1 : 0)
                .put("item_valid_start", p.getLong("start")).put("item_valid_end", p.getLong("end"))
                .put("item_buy_period_start", p.getLong("start")).put("item_buy_period", p.getLong("end"))
                .put("buy_app_id", appId()).put("item_buy_part_whole_status", 1).put("item_buy_price", p.getDouble("price"));
    }

    /**
     * In Alipay and WeChat Pay, the payment service issues prepayId and the merchant's key signs
     * the parameters. Here prepayId, noncestr and signStr all come from the order number and
     * price, signStr as the hex of a Java string hash rather than the RSA signature that signType
     * names, so no payment service would accept them.
     */
    private JSONObject orderJson(JSONObject order, JSONObject user) throws JSONException {
        String no = order.getString("order_no");
        return ok().put("itemId", order.getInt("item_id")).put("itemType", order.getInt("item_type"))
                .put("companyId", company.getInt("id")).put("payed", order.optBoolean("paid") ? 2 : 0).put("totalPrice", order.getDouble("price"))
                .put("price", order.getDouble("price")).put("payWallet", user.optDouble("balance", 0))
                .put("orderNo", no).put("timeStamp", order.getLong("time")).put("payMethod", order.getInt("pay_method"))
                .put("payWay", order.getInt("pay_method") == PAY_COINS ? 2 : 1).put("userId", String.valueOf(user.getInt("user_id")))
                .put("itemPeriodId", String.valueOf(order.getInt("period_id"))).put("token", user.getString("user_login_token"))
                .put("appId", String.valueOf(appId())).put("subject", "order " + no).put("body", "order " + no)
                .put("partnerId", company.getString("identifier")).put("noncestr", Integer.toHexString(no.hashCode()))
                .put("prepayId", "prepay-" + no).put("packageStr", "Sign=WXPay").put("signType", "RSA")
                .put("signStr", Integer.toHexString((no + order.getDouble("price")).hashCode()))
                .put("paramStr", "order_no=" + no).put("notifyUrl", base + "/notify/" + no);
    }

    // ---- state ----

    private void saveAvatar(JSONObject user, byte[] data) throws JSONException {
        String path = "avatars/" + user.getInt("user_id") + ".png";
        uploads.put(path, data);
        user.put("user_logo_url", "/files/" + path);
    }

    /** A file the app sent, by its path under /files/; null if none. */
    synchronized byte[] upload(String path) {
        return uploads.get(path);
    }

    /** A file the app puts on the file server (its zipped statistics and their MD5), kept under its path. */
    synchronized void receive(String path, byte[] data) {
        uploads.put(path, data);
        received.add(path);
    }

    synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private JSONObject newOrder(JSONObject user, int type, int id, int periodId, double price, int payMethod) throws JSONException {
        String no = orderNo(nextOrderNo++);
        JSONObject order = new JSONObject().put("order_no", no).put("user_id", user.getInt("user_id"))
                .put("item_type", type).put("item_id", id).put("period_id", periodId).put("price", price)
                .put("pay_method", payMethod).put("time", now()).put("paid", false);
        orders.put(no, order);
        return order;
    }

    private static String orderNo(int number) {
        return String.format("VVP%08d", number);
    }

    /** A paid order: coins go to the user, an item becomes theirs for the goods' period. */
    private void settle(JSONObject order) throws JSONException {
        order.put("paid", true);
        JSONObject user = users.get(order.getInt("user_id"));
        if (order.getInt("item_type") == 99) {
            user.put("balance", user.optDouble("balance", 0) + order.getInt("coins"));
        } else {
            purchase(user.getInt("user_id"), order.getInt("item_type"), order.getInt("item_id"), order.getInt("period_id"), order.getDouble("price"));
        }
    }

    private JSONObject purchase(int userId, int type, int id, int periodId, double price) throws JSONException {
        JSONObject item = type == 1 ? books.get(id) : series.get(id);
        JSONObject goods = item == null ? null : goods(item, periodId);
        int days = goods == null ? 0 : goods.optInt("use_period");
        long now = now();
        JSONObject p = new JSONObject().put("user_id", userId).put("item_type", type).put("item_id", id)
                .put("period_id", periodId).put("price", price).put("time", now).put("start", now)
                .put("end", days == 0 ? NO_END : now + days * 86400L);
        purchases.add(p);
        return p;
    }

    /** Whether the user has bought a series that holds the book. */
    private boolean seriesBought(JSONObject user, int bookId) throws JSONException {
        JSONObject owner = seriesOf(bookId);
        if (user == null || owner == null) {
            return false;
        }
        for (JSONObject p : purchases) {
            if (p.getInt("user_id") == user.getInt("user_id") && p.getInt("item_type") == 2 && p.getInt("item_id") == owner.getInt("series_id")) {
                return true;
            }
        }
        return false;
    }

    private JSONObject seriesOf(int bookId) {
        for (JSONObject s : series.values()) {
            if (ints(s.optJSONArray("book_ids")).contains(bookId)) {
                return s;
            }
        }
        return null;
    }

    private JSONObject goods(JSONObject item, int periodId) throws JSONException {
        for (JSONObject g : list(item, "goods")) {
            if (g.getInt("id") == periodId) {
                return g;
            }
        }
        return null;
    }

    private JSONObject byIdentifier(String identifier) {
        for (JSONObject b : books.values()) {
            if (identifier.equals(b.optString("book_identifier", "book-" + b.optInt("book_id")))) {
                return b;
            }
        }
        for (JSONObject s : series.values()) {
            if (identifier.equals(s.optString("series_identifier", "series-" + s.optInt("series_id")))) {
                return s;
            }
        }
        return null;
    }

    private JSONObject wechatAccount(String key, String value) throws JSONException {
        for (JSONObject account : list(catalogue, "wechat")) {
            if (account.getString(key).equals(value)) {
                return account;
            }
        }
        return null;
    }

    /** The user the request is sent for (user_id), or the one its identifier names. */
    private JSONObject user(Map<String, String> params) {
        JSONObject user = users.get(toInt(params.get("user_id")));
        String identifier = params.get("identifier");
        if (identifier != null && !identifier.isEmpty()) {
            for (JSONObject u : users.values()) {
                if (identifier.equals(u.optString("user_identifier"))) {
                    user = u;
                }
            }
        }
        return user;
    }

    private String newToken(int userId) {
        return "tk" + userId + "-" + (nextToken++);
    }

    // ---- helpers ----

    private int appId() throws JSONException {
        return catalogue.getJSONObject("app").getInt("app_id");
    }

    private JSONObject withCompany(JSONObject json) throws JSONException {
        if (!json.has("company_id")) {
            json.put("company_id", company.getInt("id"));
        }
        if (!json.has("company_identifier")) {
            json.put("company_identifier", company.getString("identifier"));
        }
        return json;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", OK);
    }

    /** A refusal: its status, and the same code under the field at fault (errorMessage). */
    private static JSONObject error(int status, String field) throws JSONException {
        return new JSONObject().put("status", status).put("errorMessage", new JSONObject().put(field, status));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private Object absolute(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                object.put(key, absolute(object.get(key)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, absolute(array.get(i)));
            }
        } else if (value instanceof String && ((String) value).startsWith("/files/")) {
            return base + value;
        }
        return value;
    }

    private static JSONObject copy(JSONObject json) throws JSONException {
        return new JSONObject(json.toString());
    }

    private static List<JSONObject> list(JSONObject json, String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private static List<Integer> ints(JSONArray array) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optInt(i));
        }
        return list;
    }

    private static List<Integer> ids(String joined) {
        List<Integer> list = new ArrayList<>();
        for (String id : (joined == null ? "" : joined).split(",")) {
            if (!id.trim().isEmpty()) {
                list.add(toInt(id.trim()));
            }
        }
        return list;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
