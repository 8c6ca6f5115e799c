/*
 * Part of the backend stand-in (see Backend), billing: the game's orders, the pay platform of the
 * channel, the pay dialog's notice, the pay op for each pay type, the op's web page or Alipay
 * order string, the payment query and the recharge records. It takes no money: an order stays
 * unpaid until a test's own call (markPaid) marks it paid.
 */
package com.obmenia.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayApi {
    /** The ops the pay dialog knows; the web ones are answered with a page, AliAppOfficial with an order string. */
    static final String[] OPS = {"w_htm", "w_ym", "AliAppOfficial", "iPayNowAliApp", "wftWxApp", "iPayNowWxApp",
            "ZftWxApp", "w_xcx"};

    /** One order as the backend keeps it, under the game's order id. */
    public static class Order {
        public String orderId;
        public String appid;
        public String uname;
        public float price;
        public String productName;
        public String serverId;
        public String roleName;
        /** The price after the discount that applied when the order was made. */
        public float pay;
        public String op;
        public long paidAt;

        public boolean paid() {
            return paidAt != 0;
        }
    }

    private final Backend backend;
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** The pay dialog's notice (do=pmd); none while null. */
    public volatile String notice;
    /** The op wx_switch / ali_switch hand out. */
    public volatile String wxOp;
    public volatile String aliOp;
    /** Percent of the price an order pays (90: 10% off); 0 or 100: no discount. */
    public volatile int discount;
    /** Payment closed for the game: do=pay refuses. */
    public volatile boolean closed;

    PayApi(Backend backend) {
        this.backend = backend;
        reset();
    }

    void reset() {
        orders.clear();
        notice = null;
        wxOp = "w_htm";
        aliOp = "AliAppOfficial";
        discount = 0;
        closed = false;
    }

    void register() {
        backend.on("order", this::order);
        backend.on("pay", this::payPlatform);
        backend.on("pmd", r -> Backend.ok("info", Backend.map("title", notice == null ? "" : notice)));
        backend.on("wx_switch", r -> Backend.ok("info", Backend.map("pay_do", wxOp)));
        backend.on("ali_switch", r -> Backend.ok("info", Backend.map("pay_do", aliOp)));
        for (String op : OPS) {
            backend.on(op, this::payOp);
        }
        backend.on("Payquery", this::query);
        backend.on("get_yb_list", this::records);
        backend.page("/pay/h5", this::page);
    }

    /** A test's own call: the order's payment has arrived. */
    public void markPaid(String orderId) {
        orders.get(orderId).paidAt = System.currentTimeMillis();
    }

    private Users.Account user(Backend.Request r, String name) {
        Users.Account account = backend.users.find(r.get(name));
        return account != null && account.uname.equals(backend.users.sessions.get(String.valueOf(r.get("phpsessid"))))
                ? account : null;
    }

    /** Makes the game's order for the logged-in player, with the discount that applies now. */
    private Object order(Backend.Request r) {
        Users.Account account = user(r, "uname");
        if (account == null) {
            return Backend.fail("登录已失效，请重新登录");
        }
        String orderId = r.get("order_id");
        if (orderId == null || orders.containsKey(orderId)) {
            return Backend.fail("订单号有误或重复: " + orderId);
        }
        Order order = new Order();
        order.orderId = orderId;
        order.appid = r.get("appid");
        order.uname = account.uname;
        order.price = Float.parseFloat(r.get("money"));
        order.productName = r.get("product_name");
        order.serverId = r.get("server_id");
        order.roleName = r.get("role_name");
        boolean off = discount > 0 && discount < 100;
        order.pay = off ? Math.round(order.price * discount) / 100f : order.price;
        orders.put(orderId, order);
        return Backend.ok("info", Backend.map("order_id", orderId, "discount", Backend.map(
                "has_discount", off ? 1 : 0,
                "discount_label", off ? (discount % 10 == 0 ? String.valueOf(discount / 10) : String.valueOf(discount / 10f)) + "折优惠" : "",
                "after_discount_money", off ? "折后金额：" + order.pay + "元" : "")));
    }

    /** The platform that takes the player's payment: the channel's own. */
    private Object payPlatform(Backend.Request r) {
        if (backend.users.find(r.get("uname")) == null) {
            return Backend.fail("用户不存在");
        }
        if (closed) {
            return Backend.fail("充值暂未开放");
        }
        return Backend.ok("info", Backend.map("platform", r.get("platform")));
    }

    /** The op's payment for an order of this player at its price: a web page, or Alipay's order string. */
    private Object payOp(Backend.Request r) {
        Order order = orders.get(String.valueOf(r.get("oi")));
        if (order == null || !order.uname.equals(r.get("urN"))) {
            return Backend.fail("订单不存在");
        }
        if (!String.valueOf((int) order.price).equals(r.get("oiM"))) {
            return Backend.fail("订单金额不符");
        }
        if (order.paid()) {
            return Backend.fail("订单已支付");
        }
        order.op = r.get("op");
        String mll;
        if ("AliAppOfficial".equals(order.op)) {
            String biz = "{\"out_trade_no\":\"" + order.orderId + "\",\"total_amount\":\"" + order.pay
                    + "\",\"subject\":\"" + order.productName + "\"}";
            String unsigned = "app_id=" + order.appid + "&method=alipay.trade.app.pay&biz_content=" + biz;
            mll = unsigned + "&sign=" + Backend.md5(unsigned);
        } else {
            mll = backend.url() + "/pay/h5?oi=" + order.orderId;
        }
        return Backend.ok("info", Backend.map("mll", mll, "now", System.currentTimeMillis() / 1000, "sU", backend.url()));
    }

    private byte[] page(Backend.Request r) {
        Order order = orders.get(String.valueOf(r.get("oi")));
        if (order == null) {
            return Core.page("支付", "订单不存在");
        }
        return Core.page("支付", order.productName + "，" + order.pay + "元。<a href=\"weixin://wap/pay?oi="
                + order.orderId + "\">打开微信支付</a>");
    }

    private Object query(Backend.Request r) {
        Order order = orders.get(String.valueOf(r.get("oi")));
        if (order == null || !order.appid.equals(r.get("gmi"))) {
            return Backend.fail("订单不存在");
        }
        return Backend.ok("info", Backend.map("success", order.paid() ? "1" : "0"));
    }

    /** The player's paid orders of a month ("Y-M"; this month when empty), newest first. */
    private Object records(Backend.Request r) {
        Users.Account account = user(r, "uname");
        if (account == null) {
            return Backend.fail("登录已失效，请重新登录");
        }
        String month = r.get("date");
        if (month == null || month.isEmpty()) {
            month = new SimpleDateFormat("yyyy-M", Locale.US).format(new Date(System.currentTimeMillis()));
        }
        List<Order> paid = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.uname.equals(account.uname) && order.paid()
                    && month.equals(new SimpleDateFormat("yyyy-M", Locale.US).format(new Date(order.paidAt)))) {
                paid.add(order);
            }
        }
        paid.sort((a, b) -> Long.compare(b.paidAt, a.paidAt));
        List<Map<String, Object>> data = new ArrayList<>();
        int total = 0;
        for (Order order : paid) {
            data.add(Backend.map("prdN", order.productName, "oiM", (int) order.price,
                    "date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(order.paidAt))));
            total += (int) order.price;
        }
        String[] ym = month.split("-");
        return Backend.ok("date", ym[0] + "年" + ym[1] + "月", "allM", total, "data", data);
    }
}
