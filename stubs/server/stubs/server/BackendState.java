// Stand-in for the app's backend (the "/prod-api" server of RequestServer): the state it keeps in
// memory (accounts, tokens, SMS codes, cloud phones, groups, shares, packages, orders, activation
// codes, points, file transfers) and the rules that change it. BackendServer answers the HTTP side.
// Payment is not available: orders stay pending unless a test calls markOrderPaid itself.
package stubs.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BackendState {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class Account {
        public int userId;
        public String phone, password, userName, nickName, avatar;
        public int points, usedPoints, redeemedHours;
        public final List<SignIn> signIns = new ArrayList<>();
    }

    public static class SignIn {
        public LocalDateTime time;
        public int points;
    }

    public static class Group {
        public int groupId, userId, orderNum, defaultFlag;
        public String name;
        public LocalDateTime createTime;
    }

    /** One cloud phone. The share, when set, is valid until shareUntil. */
    public static class Phone {
        public String jzyCode, instanceCode, name, grade, brand = "Generic", model = "Cloud-1", desc;
        public int source, ownerId, groupId, resets, reboots;
        public String onlineStatus = "ONLINE", maintainStatus = "NORMAL";
        public LocalDateTime createTime, expireTime;
        public Integer sharedTo, sharedGroupId;
        public LocalDateTime shareUntil;
    }

    public static class Pack {
        public int id, days, price, originalPrice;
        public String code, name, grade;
        /** The rich-text description; null gives one made from the days. */
        public String contentDesc;
    }

    /** orderStatus: 1 awaiting payment, 3 done, 4 closed, 6 cancelled. */
    public static class Order {
        public String orderId;
        public int userId, packageId, quantity, orderType, status = 1, payType, unitPrice;
        public List<String> jzyCodes = new ArrayList<>();
        public LocalDateTime createTime, payTime, cancelTime, closeTime, deliveryTime;
    }

    public static class Code {
        public String code, grade;
        public int source, days;
        public Integer usedBy;
        public String boundTo;
    }

    public static class Transfer {
        public int userId;
        public String taskId, fileName, fileUrl, sign, objectName;
        public long fileSize;
        public List<String> jzyCodes = new ArrayList<>();
        public LocalDateTime time;
    }

    /** Settings tests may change. Time text is written and read in this zone. */
    public volatile ZoneId zone = ZoneId.of("GMT+8");
    /** host:port of the relay peer (InstanceData.forwardServer publicIp, By control ip, Hy host). */
    public volatile String relayAddress = "127.0.0.1:0";
    /** By signalling URL; null means ws://relayAddress. */
    public volatile String signalUrl;
    /** Endpoint sent with /p/oss/info (null leaves it out). */
    public volatile String ossEndpoint;
    public volatile String versionNO = "android-1.1.31";
    public volatile int dailyUploadLimit = 10;
    public volatile int signInPoints = 10;
    /** Minutes an unpaid order stays open before it is closed. */
    public volatile int orderOpenMinutes = 30;

    public final Map<String, Account> accounts = new LinkedHashMap<>();      // by phone
    public final Map<String, Integer> tokens = new LinkedHashMap<>();        // token -> userId
    public final Map<String, String> smsCodes = new LinkedHashMap<>();       // "type:phone" -> code
    public final Map<String, String> captchas = new LinkedHashMap<>();       // uuid -> answer
    public final Map<Integer, Group> groups = new LinkedHashMap<>();
    public final Map<String, Phone> phones = new LinkedHashMap<>();          // by jzyCode
    public final Map<Integer, Pack> packages = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, Code> codes = new LinkedHashMap<>();
    public final List<Transfer> transfers = new ArrayList<>();
    public final Map<String, String> sessions = new LinkedHashMap<>();       // connect token -> jzyCode
    public final List<String[]> ossKeys = new ArrayList<>();                 // {id, secret, sts token}
    public final Map<Integer, String> shotTasks = new LinkedHashMap<>();     // screenshot task -> jzyCode
    public final Map<Integer, byte[]> avatars = new LinkedHashMap<>();       // userId -> image
    public byte[] apk = "stand-in apk".getBytes();

    final Random random = new Random();
    int nextUserId = 10001, nextGroupId = 1, nextPhone = 1, nextTask = 1000, nextOrder = 1;

    public BackendState() {
        seed();
    }

    public LocalDateTime now() {
        return LocalDateTime.now(zone);
    }

    public static String text(LocalDateTime t) {
        return t == null ? null : TIME.format(t);
    }

    public String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    public Account account(int userId) {
        for (Account a : accounts.values()) if (a.userId == userId) return a;
        return null;
    }

    public Account addAccount(String phone, String password, String nickName) {
        Account a = new Account();
        a.userId = nextUserId++;
        a.phone = phone;
        a.password = password;
        a.userName = phone;
        a.nickName = nickName;
        accounts.put(phone, a);
        addGroup(a.userId, "默认分组", 0).defaultFlag = 1;
        return a;
    }

    public Group addGroup(int userId, String name, int orderNum) {
        Group g = new Group();
        g.groupId = nextGroupId++;
        g.userId = userId;
        g.name = name;
        g.orderNum = orderNum;
        g.createTime = now();
        groups.put(g.groupId, g);
        return g;
    }

    public Group defaultGroup(int userId) {
        for (Group g : groups.values()) if (g.userId == userId && g.defaultFlag == 1) return g;
        return null;
    }

    public Phone addPhone(int ownerId, int source, String grade, LocalDateTime expireTime) {
        Phone p = new Phone();
        int n = nextPhone++;
        p.jzyCode = String.format("JZY%05d", n);
        p.instanceCode = String.format("ACP%05d-%d", n, source);
        p.name = "云手机" + n;
        p.source = source;
        p.grade = grade;
        p.ownerId = ownerId;
        p.groupId = defaultGroup(ownerId).groupId;
        p.createTime = now();
        p.expireTime = expireTime;
        phones.put(p.jzyCode, p);
        return p;
    }

    public boolean expired(Phone p) {
        return !p.expireTime.isAfter(now());
    }

    public boolean sharedNow(Phone p) {
        return p.sharedTo != null && p.shareUntil.isAfter(now());
    }

    /** "0" own, "1" own and shared out, "2" shared to this user; null when the user can't see it. */
    public String auth(Phone p, int userId) {
        if (p.ownerId == userId) return sharedNow(p) ? "1" : "0";
        if (sharedNow(p) && p.sharedTo == userId) return "2";
        return null;
    }

    public Pack addPackage(String grade, String name, int days, int price) {
        Pack k = new Pack();
        k.id = packages.size() + 1;
        k.code = "PKG" + k.id;
        k.grade = grade;
        k.name = name;
        k.days = days;
        k.price = price;
        k.originalPrice = price * 5 / 4;
        packages.put(k.id, k);
        return k;
    }

    public Code addCode(String code, int source, String grade, int days) {
        Code c = new Code();
        c.code = code;
        c.source = source;
        c.grade = grade;
        c.days = days;
        codes.put(code, c);
        return c;
    }

    public Order addOrder(int userId, Pack k, int quantity, int orderType, int payType, List<String> jzyCodes) {
        Order o = new Order();
        o.orderId = String.format("YS%s%04d", now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")), nextOrder++);
        o.userId = userId;
        o.packageId = k.id;
        o.quantity = quantity;
        o.orderType = orderType;
        o.payType = payType;
        o.unitPrice = k.price;
        o.jzyCodes.addAll(jzyCodes);
        o.createTime = now();
        orders.put(o.orderId, o);
        return o;
    }

    /** Closes pending orders left unpaid past orderOpenMinutes. */
    public void closeStaleOrders() {
        for (Order o : orders.values()) {
            if (o.status == 1 && o.createTime.plusMinutes(orderOpenMinutes).isBefore(now())) {
                o.status = 4;
                o.closeTime = now();
            }
        }
    }

    /** Extends a phone by the given hours, counted from now if it has already expired. */
    public void extend(Phone p, long hours) {
        LocalDateTime from = expired(p) ? now() : p.expireTime;
        p.expireTime = from.plusHours(hours);
    }

    /**
     * Test-only: the payment the stand-in never takes. Marks a pending order paid and delivers it:
     * new phones for a purchase, more time for a renewal. Returns false for any other order.
     */
    public synchronized boolean markOrderPaid(String orderId) {
        closeStaleOrders();
        Order o = orders.get(orderId);
        if (o == null || o.status != 1) return false;
        Pack k = packages.get(o.packageId);
        o.payTime = now();
        if (o.orderType == 0) {
            for (int i = 0; i < o.quantity; i++) {
                o.jzyCodes.add(addPhone(o.userId, 3, k.grade, now().plusDays(k.days)).jzyCode);
            }
        } else {
            for (String code : o.jzyCodes) extend(phones.get(code), 24L * k.days * o.quantity);
        }
        o.status = 3;
        o.deliveryTime = now();
        return true;
    }

    public int uploadsToday(int userId) {
        LocalDate today = now().toLocalDate();
        int n = 0;
        for (Transfer t : transfers) if (t.userId == userId && t.time.toLocalDate().equals(today)) n++;
        return n;
    }

    private void seed() {
        Account demo = addAccount("13800000000", "123456", "演示用户");
        Account other = addAccount("13900000000", "123456", "好友");
        Group work = addGroup(demo.userId, "工作机", 1);
        String[] grades = {"2", "3", "4", "5", "6"};
        for (int source = 1; source <= 3; source++) {
            addPhone(demo.userId, source, grades[source], now().plusDays(30 * source));
            Phone p = addPhone(demo.userId, source, grades[source + 1], now().plusDays(2).plusHours(source));
            p.groupId = work.groupId;
        }
        phones.get("JZY00002").onlineStatus = "OFFLINE";
        phones.get("JZY00004").maintainStatus = "MAINTAIN";
        addPhone(demo.userId, 3, "5", now().minusDays(1)).name = "已过期云手机";
        Phone shared = addPhone(other.userId, 3, "3", now().plusDays(20));
        shared.sharedTo = demo.userId;
        shared.sharedGroupId = defaultGroup(demo.userId).groupId;
        shared.shareUntil = now().plusDays(10);
        addPhone(other.userId, 2, "2", now().plusDays(15));
        String[] names = {"", "", "GVIP", "SVIP", "KVIP", "VIP", "FVIP"};
        for (String g : grades) {
            int base = 1000 * Integer.parseInt(g);
            addPackage(g, names[Integer.parseInt(g)] + "周卡", 7, base);
            addPackage(g, names[Integer.parseInt(g)] + "月卡", 30, base * 3);
        }
        addCode("YSJ-A1B2-C3D4", 3, "5", 30);
        addCode("YSJ-E5F6-G7H8", 2, "3", 7);
        addCode("YSJ-J9K8-L7M6", 3, "3", 7);
        Code used = addCode("YSJ-USED-0001", 3, "5", 30);
        used.usedBy = other.userId;
        used.boundTo = "JZY00009";
        for (int d = 3; d >= 1; d--) {
            SignIn s = new SignIn();
            s.time = now().minusDays(d).withHour(9);
            s.points = signInPoints;
            demo.signIns.add(s);
            demo.points += s.points;
        }
        addOrder(demo.userId, packages.get(7), 1, 0, 1, List.of());
    }
}
