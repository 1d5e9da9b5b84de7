// Stand-in for the wallet server (api?module=user|tx) and the web scan-login verify server: a small HTTP server on 127.0.0.1.
package com.jalberio.stub.wallet;

import com.jalberio.stub.deso.DesoCrypto;
import com.jalberio.stub.deso.DesoSwarm;
import com.jalberio.stub.deso.DesoUser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import loopback.LoopbackHttp;

/**
 * Keeps accounts, deposit addresses, balances per token (usdc and usdt ride on eth) and
 * transactions in memory. Withdraw, transfer and set_profile must carry an ed25519 signature by
 * the sender's account key (checked against the account the native-core stand-in publishes);
 * withdraw addresses are checked per chain; each balance change is computed from the request.
 * {@link #start()} points the app's settings (jalberio.wallet.url, jalberio.verify.url) at it.
 */
public final class WalletServer {
    public static final String APP_ID = "YOUR_BEEPAY_APP_ID";
    public static final int CODE_OK = 0;
    public static final int CODE_BAD_REQUEST = 1;
    public static final int CODE_BAD_SIGNATURE = 2;
    public static final int CODE_BAD_ADDRESS = 3;
    public static final int CODE_BAD_AMOUNT = 4;
    public static final int CODE_LOW_BALANCE = 5;
    public static final int CODE_UNKNOWN = 6;
    /** Transaction status as the app reads it: 0 completed, 1 declined, others in progress. */
    public static final int TX_DONE = 0;
    public static final int TX_PENDING = 2;
    public static final int VERIFY_OK = 1000;
    public static final int VERIFY_DUPLICATE = 1001;
    public static final int VERIFY_REFUSED = 1002;

    /** Each token the app shows, with the chain that carries it (USDC and USDT are tokens on eth). */
    private static final Map<String, String> TOKENS =
            new TreeMap<>(Map.of("btc", "btc", "eth", "eth", "usdc", "eth", "usdt", "eth"));
    private static final BigDecimal RATE = new BigDecimal("0.001");

    private static final class Account {
        final String uid;
        final Map<String, String> depositAddr = new LinkedHashMap<>();
        final Map<String, Map<String, BigDecimal>> sums = new LinkedHashMap<>();
        String name = "";
        String avatar = "";

        Account(String uid) {
            this.uid = uid;
            for (String c : TOKENS.keySet()) {
                Map<String, BigDecimal> m = new LinkedHashMap<>();
                for (String k : new String[]{"balance", "withdraw", "deposit", "incoming", "spend", "fee_contribution"}) {
                    m.put(k, BigDecimal.ZERO);
                }
                sums.put(c, m);
            }
        }

        void add(String token, String key, BigDecimal v) {
            sums.get(token).merge(key, v, BigDecimal::add);
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<JSONObject> txs = new ArrayList<>();
    private final Set<String> usedNonces = new HashSet<>();
    private final AtomicLong seq = new AtomicLong(1);
    private final List<String> loggedIn = new ArrayList<>();
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and sets the app's base-URL settings to it. */
    public synchronized String start() throws IOException {
        server = LoopbackHttp.create();
        server.createContext("/api/verify", this::handleVerify);
        server.createContext("/api", this::handleApi);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("jalberio.wallet.url", base);
        System.setProperty("jalberio.verify.url", base + "api/verify/");
        return base;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The chain's side of a deposit of token (usdc and usdt to the eth address): credits the account owning the deposit address. */
    public synchronized boolean creditDeposit(String token, String depositAddress, String amount) throws JSONException {
        for (Account a : accounts.values()) {
            if (depositAddress.equals(a.depositAddr.get(TOKENS.get(token)))) {
                BigDecimal v = new BigDecimal(amount);
                a.add(token, "balance", v);
                a.add(token, "deposit", v);
                JSONObject tx = newTx("deposit", TOKENS.get(token), token, "", a.uid, v, BigDecimal.ZERO, TX_DONE);
                tx.put("account", depositAddress);
                return true;
            }
        }
        return false;
    }

    public synchronized String balanceOf(String uid, String token) {
        Account a = accounts.get(uid);
        return a == null ? "0" : a.sums.get(token).get("balance").stripTrailingZeros().toPlainString();
    }

    /** The addresses that logged in through the scan-login verify endpoint, in order. */
    public synchronized List<String> loggedInAddresses() {
        return new ArrayList<>(loggedIn);
    }

    // ---- HTTP plumbing ----

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        LoopbackHttp.parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            LoopbackHttp.parseForm(new String(body, StandardCharsets.UTF_8), p);
        } else if (body.length > 0) {
            p.put("_body", new String(body, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void send(HttpExchange ex, JSONObject o) throws IOException {
        LoopbackHttp.send(ex, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject reply(int code, String message, Object data) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("message", message);
        if (data != null) o.put("data", data);
        return o;
    }

    private static JSONObject bad(String message) {
        try {
            return reply(CODE_BAD_REQUEST, message, null);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void handleApi(HttpExchange ex) throws IOException {
        JSONObject out;
        try {
            Map<String, String> p = params(ex);
            synchronized (this) {
                String module = p.getOrDefault("module", "");
                String action = p.getOrDefault("action", "");
                out = "user".equals(module) ? user(action, p) : "tx".equals(module) ? tx(action, p)
                        : reply(CODE_BAD_REQUEST, "unknown module", null);
            }
        } catch (RuntimeException | JSONException e) {
            out = bad(String.valueOf(e.getMessage()));
        }
        send(ex, out);
    }

    // ---- module=user ----

    private JSONObject user(String action, Map<String, String> p) throws JSONException {
        String userId = p.getOrDefault("userId", "");
        Account a = accounts.get(userId);
        switch (action) {
            case "signup": {
                if (!isUid(userId)) return reply(CODE_BAD_ADDRESS, "bad userId", null);
                if (a == null) a = signup(userId);
                return reply(CODE_OK, "ok", depositJson(a));
            }
            case "get_deposit_addr":
                return a == null ? reply(CODE_UNKNOWN, "no such user", null) : reply(CODE_OK, "ok", depositJson(a));
            case "get_user_by_addr": {
                String addr = p.getOrDefault("addr", "");
                for (Account other : accounts.values()) {
                    if (other.uid.equalsIgnoreCase(addr) || other.depositAddr.containsValue(addr)) {
                        return reply(CODE_OK, "ok", new JSONObject().put("userid", other.uid));
                    }
                }
                return reply(CODE_UNKNOWN, "no such address", null);
            }
            case "get_profile":
                return a == null ? reply(CODE_UNKNOWN, "no such user", null)
                        : reply(CODE_OK, "ok", new JSONObject().put("avatar", a.avatar).put("name", a.name).put("userid", a.uid));
            case "set_profile":
                return setProfile(p.getOrDefault("_body", "{}"));
            case "get_balance": {
                if (a == null) return reply(CODE_UNKNOWN, "no such user", null);
                JSONArray list = new JSONArray();
                for (String c : TOKENS.keySet()) {
                    JSONObject b = new JSONObject().put("chain", TOKENS.get(c)).put("token", c);
                    for (Map.Entry<String, BigDecimal> e : a.sums.get(c).entrySet()) {
                        b.put(e.getKey(), e.getValue().stripTrailingZeros().toPlainString());
                    }
                    list.put(b);
                }
                return reply(CODE_OK, "ok", list);
            }
            case "get_pending_tx": {
                JSONArray list = new JSONArray();
                for (JSONObject t : txsOf(userId, "", "")) {
                    if (t.getInt("status") == TX_PENDING) list.put(t);
                }
                return reply(CODE_OK, "ok", list);
            }
            case "get_tx_history":
            case "get_transactions": {
                String filter = p.containsKey("token") ? p.get("token") : "";
                String chain = p.containsKey("chain") ? p.get("chain") : "";
                long from = Long.parseLong(p.getOrDefault("from", "0"));
                long to = Long.parseLong(p.getOrDefault("to", "0"));
                int limit = Integer.parseInt(p.getOrDefault("limit", "20"));
                JSONArray list = new JSONArray();
                for (JSONObject t : txsOf(userId, filter, chain)) {
                    long ts = Long.parseLong(t.getString("timestamp"));
                    if (ts < from || (to > 0 && ts > to)) continue;
                    if (list.length() >= limit) break;
                    list.put(t);
                }
                if ("get_tx_history".equals(action)) return reply(CODE_OK, "ok", list);
                return reply(CODE_OK, "ok", new JSONObject().put("total", String.valueOf(list.length())).put("list", list));
            }
            default:
                return reply(CODE_BAD_REQUEST, "unknown action", null);
        }
    }

    private Account signup(String uid) {
        Account a = new Account(uid);
        byte[] h = sha256(("deposit:" + uid).getBytes(StandardCharsets.UTF_8));
        a.depositAddr.put("btc", Addresses.btcP2pkh(java.util.Arrays.copyOf(h, 20)));
        a.depositAddr.put("eth", Addresses.ethChecksum(DesoCrypto.INSTANCE.toHex(java.util.Arrays.copyOfRange(h, 12, 32))));
        accounts.put(uid, a);
        return a;
    }

    private static JSONObject depositJson(Account a) throws JSONException {
        return new JSONObject().put("btc", a.depositAddr.get("btc")).put("eth", a.depositAddr.get("eth"));
    }

    private JSONObject setProfile(String body) throws JSONException {
        JSONObject req = new JSONObject(body);
        JSONObject payload = req.getJSONObject("payload");
        JSONObject cred = req.optJSONObject("credential");
        String uid = payload.optString("userid");
        String avatar = payload.optString("avatar");
        String name = payload.optString("name");
        String signed = "avatar=" + avatar + "&name=" + name + "&userid=" + uid;
        String sig = cred == null || cred.optJSONObject("data") == null ? "" : cred.getJSONObject("data").optString("signature");
        if (cred == null || !"ed25519".equals(cred.optString("type")) || !verify(uid, signed, sig)) {
            return reply(CODE_BAD_SIGNATURE, "bad signature", null);
        }
        Account a = accounts.get(uid);
        if (a == null) return reply(CODE_UNKNOWN, "no such user", null);
        a.avatar = avatar;
        a.name = name;
        return reply(CODE_OK, "ok", null);
    }

    private List<JSONObject> txsOf(String uid, String token, String chain) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = txs.size() - 1; i >= 0; i--) {
            JSONObject t = txs.get(i);
            if (!uid.equals(t.optString("sender")) && !uid.equals(t.optString("receiver"))) continue;
            if (!token.isEmpty() && !token.equalsIgnoreCase(t.optString("token"))) continue;
            if (!chain.isEmpty() && !chain.equalsIgnoreCase(t.optString("chain"))) continue;
            out.add(t);
        }
        return out;
    }

    // ---- module=tx ----

    private JSONObject tx(String action, Map<String, String> p) throws JSONException {
        switch (action) {
            case "get_detail":
            case "get_status": {
                String id = p.containsKey("seqid") ? p.get("seqid") : p.getOrDefault("id", "");
                for (JSONObject t : txs) {
                    if (id.equals(t.getString("seqid"))) {
                        return reply(CODE_OK, "ok", "get_detail".equals(action) ? t
                                : new JSONObject().put("seqid", id).put("status", t.getInt("status")));
                    }
                }
                return reply(CODE_UNKNOWN, "no such transaction", null);
            }
            case "estimate_fee": {
                String chain = p.getOrDefault("chain", "");
                BigDecimal amount = amountOf(p.getOrDefault("amount", ""));
                if (!isChain(chain) || amount == null) return reply(CODE_BAD_AMOUNT, "bad request", null);
                BigDecimal fee = fee(chain, amount);
                return reply(CODE_OK, "ok", new JSONObject()
                        .put("total", fee.stripTrailingZeros().toPlainString())
                        .put("price", networkFee(chain).doubleValue())
                        .put("beepayfee", amount.multiply(RATE).stripTrailingZeros().toPlainString())
                        .put("rate", RATE.floatValue()));
            }
            case "withdraw":
            case "transfer":
                return move("transfer".equals(action), p);
            default:
                return reply(CODE_BAD_REQUEST, "unknown action", null);
        }
    }

    private JSONObject move(boolean transfer, Map<String, String> p) throws JSONException {
        String amountText = p.getOrDefault("amount", "");
        String chain = p.getOrDefault("chain", "");
        String receiver = p.getOrDefault("receiver", "");
        String sender = p.getOrDefault("sender", "");
        String timestamp = p.getOrDefault("timestamp", "");
        String token = p.getOrDefault("token", "");
        String signed = "amount=" + amountText + "&appid=" + APP_ID + "&chain=" + chain + "&receiver=" + receiver
                + "&sender=" + sender + "&timestamp=" + timestamp + "&token=" + token;
        if (!"ed25519".equals(p.getOrDefault("algorithm", "")) || !verify(sender, signed, p.getOrDefault("signature", ""))) {
            return reply(CODE_BAD_SIGNATURE, "bad signature", null);
        }
        if (!chain.equals(TOKENS.get(token))) return reply(CODE_BAD_REQUEST, "unknown chain", null);
        BigDecimal amount = amountOf(amountText);
        if (amount == null) return reply(CODE_BAD_AMOUNT, "bad amount", null);
        Account from = accounts.get(sender);
        if (from == null) return reply(CODE_UNKNOWN, "no such sender", null);
        Account to = transfer ? accounts.get(receiver) : null;
        if (transfer ? to == null || to == from : !Addresses.isValid(chain, receiver)) {
            return reply(CODE_BAD_ADDRESS, "bad receiver", null);
        }
        BigDecimal fee = transfer ? BigDecimal.ZERO : fee(chain, amount);
        if (from.sums.get(token).get("balance").compareTo(amount.add(fee)) < 0) {
            return reply(CODE_LOW_BALANCE, "insufficient balance", null);
        }
        from.add(token, "balance", amount.add(fee).negate());
        from.add(token, transfer ? "spend" : "withdraw", amount);
        from.add(token, "fee_contribution", fee);
        if (transfer) {
            to.add(token, "balance", amount);
            to.add(token, "incoming", amount);
        }
        JSONObject tx = newTx(transfer ? "transfer" : "withdraw", chain, token, sender, transfer ? to.uid : receiver,
                amount, fee, transfer ? TX_DONE : TX_PENDING);
        if (!transfer) {
            tx.put("account", receiver);
            tx.put("txnhash", "0x" + DesoCrypto.INSTANCE.toHex(sha256(signed.getBytes(StandardCharsets.UTF_8))));
        }
        return reply(CODE_OK, "ok", new JSONObject().put("uid", sender).put("seqid", tx.getString("seqid"))
                .put("hash", tx.optString("txnhash")));
    }

    private JSONObject newTx(String opcode, String chain, String token, String sender, String receiver,
                             BigDecimal amount, BigDecimal fee, int status) throws JSONException {
        JSONObject t = new JSONObject()
                .put("seqid", String.valueOf(seq.getAndIncrement()))
                .put("appid", APP_ID).put("appId", APP_ID)
                .put("uid", sender.isEmpty() ? receiver : sender)
                .put("userid", sender.isEmpty() ? receiver : sender)
                .put("chain", chain).put("token", token)
                .put("amount", amount.stripTrailingZeros().toPlainString())
                .put("value", amount.stripTrailingZeros().toPlainString())
                .put("fee_contribution", fee.stripTrailingZeros().toPlainString())
                .put("opcode", opcode).put("reason", "")
                .put("sender", sender).put("receiver", receiver)
                .put("status", status)
                .put("timestamp", String.valueOf(System.currentTimeMillis()));
        txs.add(t);
        return t;
    }

    private static boolean isChain(String chain) {
        return "btc".equals(chain) || "eth".equals(chain);
    }

    private static BigDecimal networkFee(String chain) {
        return "btc".equals(chain) ? new BigDecimal("0.0001") : new BigDecimal("0.001");
    }

    private static BigDecimal fee(String chain, BigDecimal amount) {
        return networkFee(chain).add(amount.multiply(RATE));
    }

    /** A positive plain decimal, or null. */
    private static BigDecimal amountOf(String s) {
        if (!s.matches("[0-9]+(\\.[0-9]+)?")) return null;
        BigDecimal v = new BigDecimal(s);
        return v.signum() > 0 ? v : null;
    }

    private static boolean isUid(String s) {
        return s.matches("[0-9a-z]{52}");
    }

    /** Checks a hex ed25519 signature ("0x" optional) of text by the account the native core published for uid. */
    private static boolean verify(String uid, String text, String sigHex) {
        DesoUser user = DesoSwarm.INSTANCE.lookup(uid.toLowerCase(Locale.ROOT));
        String hex = sigHex.startsWith("0x") ? sigHex.substring(2) : sigHex;
        if (user == null || hex.isEmpty()) return false;
        try {
            byte[] sig = DesoCrypto.INSTANCE.hexToBytes(hex);
            byte[] pub = DesoCrypto.INSTANCE.rawPublicKey(user.getKeyPair().getPublic());
            return DesoCrypto.INSTANCE.verify(pub, text.getBytes(StandardCharsets.UTF_8), sig);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static byte[] sha256(byte[] b) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(b);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- scan-login verify: POST form message (the signed JSON), address, signature ----

    private void handleVerify(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        JSONObject out;
        try {
            out = verifyReply(p);
        } catch (JSONException e) {
            out = bad(e.getMessage());
        }
        send(ex, out);
    }

    private JSONObject verifyReply(Map<String, String> p) throws JSONException {
        String message = p.getOrDefault("message", "");
        String address = p.getOrDefault("address", "");
        int status;
        String text;
        synchronized (this) {
            JSONObject m;
            try {
                m = new JSONObject(message);
            } catch (RuntimeException e) {
                m = null;
            }
            if (m == null || !address.equals(m.optString("address")) || m.optString("nonce").isEmpty()
                    || !verify(address, message, p.getOrDefault("signature", ""))) {
                status = VERIFY_REFUSED;
                text = "refused";
            } else if (!usedNonces.add(m.optString("nonce"))) {
                status = VERIFY_DUPLICATE;
                text = "duplicate";
            } else {
                loggedIn.add(address);
                status = VERIFY_OK;
                text = "ok";
            }
        }
        return new JSONObject().put("status", status).put("status_str", text);
    }
}
