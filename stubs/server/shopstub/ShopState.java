// Stands in for the shop's HTTP server (the real one cannot be reached here): its data and the work
// behind each path. Seeded from shop-data.json; ShopServer calls these methods while holding the lock.
package shopstub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The shop's state. Field names follow the wire names, so the data file reads like the replies and
 * some records go out as they are (Gson writes their fields).
 */
final class ShopState {

    static final class District { String id, name; }
    static final class Brand { String brand_id, brand_name, brand_logo; }
    static final class Standard { String standard_id, standard_volume; }
    static final class Type { String type_id, type_name; }
    static final class PayType { String p_id, name; }
    static final class Text { String type, content; }
    static final class Notice { String id, title, time, content; }
    static final class Bank { String bank_name, bank_account, bank_card_name; }
    static final class Upload {
        String field, filename, time;
        long bytes;
        Upload(String field, String filename, long bytes) { this.field = field; this.filename = filename; this.bytes = bytes; time = now(); }
    }

    static final class Merchant {
        String userId, username, password, shopname, realname, idnumber, shopmobile, shopaddress,
                shopdistrictid, starrank, state, jifen, company_status, isshenfen, isyingye, isshipin,
                shop_switch, recycle, wallet, invite_code, invited_by;
        Bank bank;
        List<String> brandlic = new ArrayList<>();   // brand ids the merchant holds a licence of
        List<Upload> uploads = new ArrayList<>();
    }

    static final class Product { String waterid, userId, brand_id, type_id, standard_id, money, deposit, isrecover, isdisabled; }
    static final class Line { String brand_name, type_name, standard_volume, item_price, deal_number; }
    static final class Review { String pinglun, zhuiping, phone, water, service; }

    /** deal_status: "0" waiting for delivery, "1" being delivered, anything else finished. */
    static final class Order {
        String deal_id, deal_orderid, company_id, deal_status, pay_type, deal_consignee, deal_phone,
                deal_address, deal_time;
        List<Line> deal_list = new ArrayList<>();
        Review review;
    }

    static final class Bonus { String company_id, ctime, price, sender, status; }
    static final class Feedback {
        String userId, content, time = now();
        Feedback(String userId, String content) { this.userId = userId; this.content = content; }
    }

    static final class Invite {
        String invite_code, phone, time = now();
        Invite(String inviteCode, String phone) { this.invite_code = inviteCode; this.phone = phone; }
    }

    List<District> districts = new ArrayList<>();
    List<Brand> brands = new ArrayList<>();
    List<Standard> standards = new ArrayList<>();
    List<Type> types = new ArrayList<>();
    List<PayType> payTypes = new ArrayList<>();
    List<Text> texts = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    List<Merchant> merchants = new ArrayList<>();
    List<Product> products = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<Bonus> bonuses = new ArrayList<>();
    List<Feedback> feedback = new ArrayList<>();
    List<Invite> invites = new ArrayList<>();
    /** The latest SMS code of each phone (never in the data file). */
    transient Map<String, String> codes = new HashMap<>();
    private final transient SecureRandom random = new SecureRandom();

    private static final Pattern PHONE = Pattern.compile("\\d{11}");
    private static final Pattern YMD = Pattern.compile("\\d{8}");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // ---------------------------------------------------------------- replies

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String message) { return obj("flag", "success", "message", message); }
    static Map<String, Object> err(String message) { return obj("flag", "error", "message", message); }

    // ---------------------------------------------------------------- look-ups

    private Merchant merchant(String userId) {
        return merchants.stream().filter(m -> m.userId.equals(userId)).findFirst().orElse(null);
    }

    private Merchant merchantByName(String username) {
        return merchants.stream().filter(m -> m.username.equals(username)).findFirst().orElse(null);
    }

    private Order order(String dealId) {
        return orders.stream().filter(o -> o.deal_id.equals(dealId)).findFirst().orElse(null);
    }

    private Brand brand(String brandId) {
        return brands.stream().filter(b -> b.brand_id.equals(brandId)).findFirst().orElse(null);
    }

    private String brandLogo(String brandName) {
        return brands.stream().filter(b -> b.brand_name.equals(brandName)).map(b -> b.brand_logo).findFirst().orElse("");
    }

    private String typeName(String typeId) {
        return types.stream().filter(t -> t.type_id.equals(typeId)).map(t -> t.type_name).findFirst().orElse(null);
    }

    private String volume(String standardId) {
        return standards.stream().filter(s -> s.standard_id.equals(standardId)).map(s -> s.standard_volume).findFirst().orElse(null);
    }

    private static String now() { return LocalDateTime.now().format(TIME); }

    private static int nextId(List<String> ids) {
        return ids.stream().mapToInt(s -> { try { return Integer.parseInt(s); } catch (NumberFormatException e) { return 0; } })
                .max().orElse(0) + 1;
    }

    private static BigDecimal decimal(String s) {
        try { return s == null || s.isBlank() ? null : new BigDecimal(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    private static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private static BigDecimal lineMoney(Line l) {
        BigDecimal price = decimal(l.item_price), number = decimal(l.deal_number);
        return price == null || number == null ? BigDecimal.ZERO : price.multiply(number);
    }

    private static BigDecimal price(Order o) {
        return o.deal_list.stream().map(ShopState::lineMoney).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static boolean finished(Order o) { return !"0".equals(o.deal_status) && !"1".equals(o.deal_status); }

    private static String statusText(Order o) {
        return "0".equals(o.deal_status) ? "待接单" : "1".equals(o.deal_status) ? "送水中" : "已完成";
    }

    /** The merchant's orders that pass the filter, newest first. */
    private List<Order> ordersOf(String companyId, Predicate<Order> filter) {
        return orders.stream().filter(o -> o.company_id.equals(companyId)).filter(filter)
                .sorted(Comparator.comparing((Order o) -> o.deal_time).reversed()).collect(Collectors.toList());
    }

    /** An order as the lists show it (/deal, /dealhistory). */
    private static Map<String, Object> orderRow(Order o) {
        return obj("deal_id", o.deal_id, "deal_consignee", o.deal_consignee, "deal_phone", o.deal_phone,
                "deal_address", o.deal_address, "deal_time", o.deal_time, "price", money(price(o)), "deal_list", o.deal_list);
    }

    private Map<String, Object> session(Merchant m) {
        return obj("userId", m.userId, "shopname", m.shopname, "starrank", m.starrank, "state", m.state);
    }

    // ---------------------------------------------------------------- account (User)

    Object login(ShopServer.Request r) {
        Merchant m = merchantByName(r.get("username"));
        if (m == null) return obj("message", "用户不存在");
        if (!m.password.equalsIgnoreCase(r.get("password"))) return obj("message", "密码错误");
        return session(m);
    }

    private Object sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("[shopstub] SMS code for " + phone + ": " + code);
        return ok("验证码已发送");
    }

    Object code(ShopServer.Request r) {
        String phone = r.get("username");
        return PHONE.matcher(phone).matches() ? sendCode(phone) : err("请输入11位手机号");
    }

    Object codecheck(ShopServer.Request r) {
        String code = codes.get(r.get("username"));
        return code != null && code.equals(r.get("code")) ? ok("验证成功") : err("验证码错误");
    }

    Object codeforget(ShopServer.Request r) {
        String phone = r.get("phone");
        return merchantByName(phone) == null ? err("该手机号未注册") : sendCode(phone);
    }

    Object passreset(ShopServer.Request r) {
        String phone = r.get("phone"), code = codes.get(phone);
        Merchant m = merchantByName(phone);
        if (m == null) return err("该手机号未注册");
        if (code == null || !code.equals(r.get("code"))) return err("验证码错误");
        if (r.get("password").isEmpty()) return err("请填写密码");
        m.password = r.get("password").toLowerCase();
        codes.remove(phone);
        return ok("密码已重置");
    }

    Object passmodify(ShopServer.Request r) {
        Merchant m = merchant(r.get("userId"));
        if (m == null) return err("用户不存在");
        if (!m.password.equalsIgnoreCase(r.get("oldpassword"))) return err("原密码错误");
        if (r.get("newpassword").isEmpty()) return err("请填写新密码");
        m.password = r.get("newpassword").toLowerCase();
        return ok("密码修改成功");
    }

    Object reg(ShopServer.Request r) {
        String username = r.get("username");
        if (!PHONE.matcher(username).matches()) return obj("message", "请输入11位手机号");
        if (merchantByName(username) != null) return obj("message", "该手机号已注册");
        if (r.get("password").isEmpty()) return obj("message", "请填写密码");
        Merchant m = new Merchant();
        m.userId = String.valueOf(nextId(merchants.stream().map(x -> x.userId).collect(Collectors.toList())));
        m.username = username;
        m.password = r.get("password").toLowerCase();
        m.shopname = r.get("shopname");
        m.realname = r.get("realname");
        m.idnumber = r.get("idnumber");
        m.shopmobile = r.get("shopmobile");
        m.shopaddress = r.get("shopaddress");
        m.shopdistrictid = r.get("shopdistrictid");
        m.invited_by = r.get("invitecode");
        m.starrank = "0.0";                 // the app needs "digits.digits"
        m.state = m.jifen = m.company_status = m.isshenfen = m.isyingye = m.isshipin = "0";
        m.shop_switch = "close";
        m.recycle = "2";
        m.wallet = "0.00";
        m.invite_code = newInviteCode();
        merchants.add(m);
        return session(m);
    }

    private String newInviteCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(letters.charAt(random.nextInt(letters.length())));
            String code = sb.toString();
            if (merchants.stream().noneMatch(m -> code.equals(m.invite_code))) return code;
        }
    }

    Object usercenter(ShopServer.Request r) {
        Merchant m = merchant(r.get("company_id"));
        if (m == null) return err("用户不存在");
        return obj("company_title", m.shopname, "compa_star", m.starrank, "company_status", m.company_status,
                "company_idimg_check", m.isshenfen, "company_bizlicimg_check", m.isyingye,
                "company_foodlicimg_check", m.isshipin);
    }

    Object info(ShopServer.Request r) {
        Merchant m = merchant(r.get("userId"));
        if (m == null) return err("用户不存在");
        return obj("shopname", m.shopname, "realname", m.realname, "idnumber", m.idnumber, "shopmobile", m.shopmobile,
                "shopaddress", m.shopaddress, "shopdistrictid", m.shopdistrictid, "starrank", m.starrank,
                "isshenfen", m.isshenfen, "isyingye", m.isyingye, "isshipin", m.isshipin, "company_status", m.company_status);
    }

    Object getdistrict(ShopServer.Request r) {
        return districts;
    }

    Object infoedit(ShopServer.Request r) {
        Merchant m = merchant(r.get("userId"));
        if (m == null) return err("用户不存在");
        if (r.has("shopname") && r.get("shopname").isEmpty()) return err("请填写水站名");
        if (r.has("shopname")) m.shopname = r.get("shopname");
        if (r.has("realname")) m.realname = r.get("realname");
        if (r.has("idnumber")) m.idnumber = r.get("idnumber");
        if (r.has("shopmobile")) m.shopmobile = r.get("shopmobile");
        if (r.has("shopaddress")) m.shopaddress = r.get("shopaddress");
        if (r.has("shopdistrictid")) m.shopdistrictid = r.get("shopdistrictid");
        return ok("修改成功");
    }

    Object rank(ShopServer.Request r) {
        Merchant m = merchant(r.get("userId"));
        if (m == null) return err("用户不存在");
        int points = points(m);
        long ahead = merchants.stream().filter(x -> points(x) > points).count();
        return obj("starrank", m.starrank, "jifen", String.valueOf(points), "mingci", String.valueOf(ahead + 1));
    }

    private static int points(Merchant m) {
        try { return Integer.parseInt(m.jifen); } catch (NumberFormatException e) { return 0; }
    }

    Object brandlic(ShopServer.Request r) {
        Merchant m = merchant(r.get("userId"));
        List<Object> list = new ArrayList<>();
        if (m != null) {
            for (String id : m.brandlic) {
                Brand b = brand(id);
                if (b != null) list.add(obj("brand_name", b.brand_name, "brand_logo", b.brand_logo));
            }
        }
        return list;
    }

    Object comWallet(ShopServer.Request r) {
        Merchant m = merchant(r.get("company_id"));
        return m == null ? err("用户不存在") : obj("company_wallet", m.wallet);
    }

    Object bankInfo(ShopServer.Request r) {
        Merchant m = merchant(r.get("company_id"));
        if (m == null) return err("用户不存在");
        return obj("flag", "success", "data", m.bank != null ? m.bank
                : obj("bank_name", "请输入开户行", "bank_account", "", "bank_card_name", ""));
    }

    Object bank(ShopServer.Request r) {
        Merchant m = merchant(r.get("company_id"));
        if (m == null) return err("用户不存在");
        if (r.get("bank_name").isEmpty() || r.get("bank_account").isEmpty() || r.get("bank_card_name").isEmpty()) {
            return err("请填写完整的银行卡信息");
        }
        Bank b = new Bank();
        b.bank_name = r.get("bank_name");
        b.bank_account = r.get("bank_account");
        b.bank_card_name = r.get("bank_card_name");
        m.bank = b;
        return ok("保存成功");
    }

    Object withdrawPayType(ShopServer.Request r) {
        return payTypes;
    }

    Object incomeList(ShopServer.Request r) {
        return ordersOf(r.get("company_id"), ShopState::finished).stream()
                .map(o -> obj("deal_consignee", o.deal_consignee, "deal_orderid", o.deal_orderid,
                        "deal_price", money(price(o)), "deal_time", o.deal_time))
                .collect(Collectors.toList());
    }

    Object curTimeStatus(ShopServer.Request r) {
        LocalDate today = LocalDate.now();
        Merchant m = merchant(r.get("user_id"));
        return obj("year", String.valueOf(today.getYear()), "month", String.format("%02d", today.getMonthValue()),
                "day", String.format("%02d", today.getDayOfMonth()), "lastday", String.format("%02d", today.lengthOfMonth()),
                "status", m != null && "open".equals(m.shop_switch) ? "open" : "close");
    }

    Object switchCom(ShopServer.Request r) {
        Merchant m = merchant(r.get("company_id"));
        if (m == null) return err("用户不存在");
        switch (r.get("company_switch")) {
            case "0":
                if (!"1".equals(m.state)) return err("用户审核未通过，暂不能开店");
                m.shop_switch = "open";
                return ok("开店成功");
            case "1":
                m.shop_switch = "close";
                return ok("闭店成功");
            default:
                return err("参数错误");
        }
    }

    Object feedback(ShopServer.Request r) {
        if (merchant(r.get("userId")) == null) return err("用户不存在");
        if (r.get("feedback_content").isBlank()) return err("意见内容不能为空");
        feedback.add(new Feedback(r.get("userId"), r.get("feedback_content")));
        return ok("提交成功");
    }

    Object getInvite(ShopServer.Request r) {
        Merchant m = merchant(r.get("userId"));
        return m == null ? err("用户不存在") : obj("invite_code", m.invite_code);
    }

    Object putInvite(ShopServer.Request r) {
        String code = r.get("invitecode"), phone = r.get("phone");
        if (code.isEmpty() || merchants.stream().noneMatch(m -> code.equals(m.invite_code))) return err("邀请码无效");
        if (!PHONE.matcher(phone).matches()) return err("请输入11位手机号");
        invites.add(new Invite(code, phone));
        return ok("邀请已发送");
    }

    Object noticeList(ShopServer.Request r) {
        return notices.stream().sorted(Comparator.comparing((Notice n) -> n.time).reversed()).collect(Collectors.toList());
    }

    /** A certificate upload: every named file part must be there; afterwards the flag reads "2" (under review). */
    Object upload(ShopServer.Request r, String flag, String... fileFields) {
        Merchant m = merchant(r.get("userId"));
        if (m == null) return err("用户不存在");
        for (String f : fileFields) {
            ShopServer.FilePart part = r.files.get(f);
            if (part == null || part.bytes == 0) return err("请选择图片");
        }
        for (String f : fileFields) m.uploads.add(new Upload(f, r.files.get(f).filename, r.files.get(f).bytes));
        switch (flag) {
            case "isshenfen": m.isshenfen = "2"; break;
            case "isyingye": m.isyingye = "2"; break;
            default: m.isshipin = "2"; break;
        }
        return ok("上传成功");
    }

    // ---------------------------------------------------------------- orders (Biz)

    Object deal(ShopServer.Request r) {
        String status = r.get("deal_status");
        Predicate<Order> inState = "0".equals(status) || "1".equals(status)
                ? o -> status.equals(o.deal_status) : ShopState::finished;
        return ordersOf(r.get("company_id"), inState).stream().map(ShopState::orderRow).collect(Collectors.toList());
    }

    Object dealdeliver(ShopServer.Request r) {
        Order o = order(r.get("orderid"));
        if (o == null) return err("订单不存在");
        if (!"0".equals(o.deal_status)) return err("订单不是待接单状态");
        o.deal_status = "1";
        return ok("开始送水");
    }

    Object dealInfo(ShopServer.Request r) {
        Order o = order(r.get("deal_id"));
        if (o == null) return err("订单不存在");
        List<Object> lines = new ArrayList<>();
        for (Line l : o.deal_list) {
            lines.add(obj("brand_name", l.brand_name, "brand_logo", brandLogo(l.brand_name), "type_name", l.type_name,
                    "standard_volume", l.standard_volume, "item_price", l.item_price, "deal_number", l.deal_number,
                    "money", money(lineMoney(l))));
        }
        return obj("deal_consignee", o.deal_consignee, "deal_phone", o.deal_phone, "deal_address", o.deal_address,
                "deal_status", statusText(o), "deal_orderid", o.deal_orderid, "deal_time", o.deal_time,
                "pay_type", o.pay_type, "price", money(price(o)), "deal_list", lines);
    }

    Object dealhistory(ShopServer.Request r) {
        String start = r.get("startdate"), end = r.get("enddate"), condition = r.get("condition"), brandName = r.get("brand_name");
        BigDecimal low = decimal(r.get("startprice")), high = decimal(r.get("endprice"));
        if ((low == null && !r.get("startprice").isBlank()) || (high == null && !r.get("endprice").isBlank())) {
            return err("价格格式不正确");
        }
        List<Order> matches = ordersOf(r.get("company_id"), o -> {
            if (!finished(o)) return false;
            String day = o.deal_time.substring(0, 10).replace("-", "");
            if (YMD.matcher(start).matches() && day.compareTo(start) < 0) return false;
            if (YMD.matcher(end).matches() && day.compareTo(end) > 0) return false;
            if ("1".equals(condition) && !brandName.isEmpty()) {
                return o.deal_list.stream().anyMatch(l -> brandName.equals(l.brand_name));
            }
            if ("2".equals(condition)) {
                BigDecimal p = price(o);
                return (low == null || p.compareTo(low) >= 0) && (high == null || p.compareTo(high) <= 0);
            }
            return true;
        });
        int count = positive(r.get("count"), 50), page = positive(r.get("page"), 1);
        int from = (int) Math.min((long) (page - 1) * count, matches.size()), to = Math.min(from + count, matches.size());
        int barrels = 0;
        BigDecimal total = BigDecimal.ZERO;
        for (Order o : matches) {
            total = total.add(price(o));
            for (Line l : o.deal_list) barrels += positive(l.deal_number, 0);
        }
        return obj("sum", obj("deal_num", String.valueOf(matches.size()), "barrel_num", String.valueOf(barrels),
                        "all_pri", money(total)),
                "res", matches.subList(from, to).stream().map(ShopState::orderRow).collect(Collectors.toList()));
    }

    private static int positive(String s, int fallback) {
        try { int v = Integer.parseInt(s.trim()); return v > 0 ? v : fallback; } catch (NumberFormatException e) { return fallback; }
    }

    Object selectBrandname(ShopServer.Request r) {
        Set<String> names = new LinkedHashSet<>();
        for (Order o : ordersOf(r.get("company_id"), o -> true)) for (Line l : o.deal_list) names.add(l.brand_name);
        return names.stream().map(n -> obj("brand_name", n)).collect(Collectors.toList());
    }

    Object remark(ShopServer.Request r) {
        Order o = order(r.get("orderid"));
        if (o == null) return err("订单不存在");
        return o.review != null ? o.review : err("该订单暂无评价");
    }

    Object bonusList(ShopServer.Request r) {
        return bonuses.stream().filter(b -> b.company_id.equals(r.get("company_id")))
                .sorted(Comparator.comparing((Bonus b) -> b.ctime).reversed())
                .map(b -> obj("ctime", b.ctime, "price", b.price, "sender", b.sender, "status", b.status))
                .collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- water products (Biz)

    /** The merchant's brands. With none, an object instead of an array: only a reply that is not an array makes WaterActivity show its "no data" text. */
    Object brand(ShopServer.Request r) {
        String userId = r.get("userId");
        Set<String> ids = new LinkedHashSet<>();
        products.stream().filter(p -> p.userId.equals(userId)).forEach(p -> ids.add(p.brand_id));
        List<Object> list = new ArrayList<>();
        for (Brand b : brands) {
            if (ids.contains(b.brand_id)) list.add(obj("brandid", b.brand_id, "brandname", b.brand_name, "brandimage", b.brand_logo));
        }
        return list.isEmpty() ? err("暂无品牌") : list;
    }

    Object delwater(ShopServer.Request r) {
        String brandId = r.get("brand_id"), companyId = r.get("company_id");
        boolean removed = products.removeIf(p -> p.userId.equals(companyId) && p.brand_id.equals(brandId));
        return removed ? ok("删除成功") : err("没有该品牌的水");
    }

    /** Bucket recycling: "1" on, "2" off. An empty value only reports; "1" or "2" (the state the app shows) switches to the other. */
    Object recycle(ShopServer.Request r) {
        Merchant m = merchant(r.get("company_id"));
        if (m == null) return obj("flag", "error", "message", "用户不存在", "recycle", "");
        switch (r.get("recycle")) {
            case "":
                return obj("flag", "success", "message", "", "recycle", m.recycle);
            case "1":
                m.recycle = "2";
                return obj("flag", "success", "message", "已关闭收桶", "recycle", m.recycle);
            case "2":
                m.recycle = "1";
                return obj("flag", "success", "message", "已开启收桶", "recycle", m.recycle);
            default:
                return obj("flag", "error", "message", "参数错误", "recycle", m.recycle);
        }
    }

    Object searchList(ShopServer.Request r) {
        String keywords = r.get("keywords").trim().toLowerCase();
        List<Brand> found = brands.stream().filter(b -> b.brand_name.toLowerCase().contains(keywords)).collect(Collectors.toList());
        return found.isEmpty() ? err("没有当前搜索的品牌") : obj("flag", "success", "data", found);
    }

    Object water(ShopServer.Request r) {
        Brand b = brand(r.get("brandid"));
        if (b == null) return err("品牌不存在");
        List<Object> list = products.stream()
                .filter(p -> p.userId.equals(r.get("userId")) && p.brand_id.equals(b.brand_id))
                .map(p -> obj("waterid", p.waterid, "type", typeName(p.type_id), "standard", volume(p.standard_id),
                        "money", p.money, "deposit", p.deposit, "isdisabled", p.isdisabled))
                .collect(Collectors.toList());
        return obj("brandname", b.brand_name, "brandimage", b.brand_logo, "waterData", list);
    }

    Object wateredit(ShopServer.Request r) {
        String userId = r.get("userId");
        if (merchant(userId) == null) return err("用户不存在");
        if (brand(r.get("brandid")) == null) return err("请选择品牌");
        BigDecimal money = decimal(r.get("money")), deposit = decimal(r.get("deposit"));
        if (money == null) return err("请输入价格");
        if (deposit == null) return err("请输入押金");
        JsonArray items;
        try {
            JsonElement parsed = JsonParser.parseString(r.get("waterData"));
            if (!parsed.isJsonArray() || parsed.getAsJsonArray().isEmpty()) return err("水的信息不完整");
            items = parsed.getAsJsonArray();
        } catch (RuntimeException e) {
            return err("水的信息格式不正确");
        }
        List<Product> edits = new ArrayList<>();
        for (JsonElement e : items) {
            if (!e.isJsonObject()) return err("水的信息格式不正确");
            JsonObject item = e.getAsJsonObject();
            String waterid = text(item, "waterid"), type = text(item, "type"), standard = text(item, "standard");
            if (typeName(type) == null) return err("请选择类型");
            if (volume(standard) == null) return err("请选择规格");
            Product p;
            if (waterid.isEmpty() || waterid.equals("0")) {
                p = new Product();
                p.userId = userId;
            } else {
                p = products.stream().filter(x -> x.waterid.equals(waterid) && x.userId.equals(userId)).findFirst().orElse(null);
                if (p == null) return err("该水不存在");
            }
            p.brand_id = r.get("brandid");
            p.type_id = type;
            p.standard_id = standard;
            p.money = money(money);
            p.deposit = money(deposit);
            p.isrecover = "0".equals(r.get("isrecover")) ? "0" : "1";
            p.isdisabled = "1".equals(text(item, "is_disabled")) ? "1" : "0";
            edits.add(p);
        }
        boolean added = false;
        for (Product p : edits) {
            if (p.waterid == null) {
                p.waterid = String.valueOf(nextId(products.stream().map(x -> x.waterid).collect(Collectors.toList())));
                products.add(p);
                added = true;
            }
        }
        return ok(added ? "添加成功" : "修改成功");
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    Object waterdel(ShopServer.Request r) {
        return products.removeIf(p -> p.waterid.equals(r.get("waterid"))) ? ok("删除成功") : err("该水不存在");
    }

    // ---------------------------------------------------------------- base data and texts

    Object base(ShopServer.Request r) {
        return obj("brand", brands, "standard", standards, "type", types);
    }

    Object findAboutUs(ShopServer.Request r) {
        return texts.stream().filter(t -> t.type.equals(r.get("type"))).findFirst()
                .<Object>map(t -> obj("content", t.content)).orElse(err("没有该内容"));
    }
}
