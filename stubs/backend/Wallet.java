/*
 * Stand-in server (see StandInServer): the gateway's balance applications — the balance
 * enquiry, the day's T+0 quota and the withdrawal to a bound card. Amounts are fen.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

class Wallet {

    Wallet(JfPayGateway gateway) {
        Store store = gateway.store;

        gateway.app("RenneMexAcctEnquiry", req -> {
            Store.Account account = store.account(req.user);
            return JfPayGateway.Answer.ok("查询成功").put("availableAmt", account.balance)
                    .put("cashAvailableAmt", account.cashable);
        });

        // The quota less what was paid in today; data holds a JSON string with "amount".
        gateway.app("GetUserT0Amount", req -> {
            Store.Account account = store.account(req.user);
            long left = account.t0Quota;
            String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
            for (Store.Txn txn : account.txns) {
                if (txn.refundable && today.equals(txn.date)) {
                    left -= txn.amount;
                }
            }
            Map<String, String> amount = new LinkedHashMap<>();
            amount.put("amount", String.valueOf(Math.max(left, 0)));
            Map<String, String> data = new LinkedHashMap<>();
            data.put("data", new com.google.gson.Gson().toJson(amount));
            return JfPayGateway.Answer.ok("查询成功").data(data);
        });

        // cashType "1" (immediate) comes with an SMS code and pays the fee: rate percent, at least
        // 3 yuan, none for trade type "SD"; the password is the login password; 10 yuan at least.
        gateway.app("RenneMexCash", req -> {
            Store.Account account = store.account(req.user);
            Store.BankCard card = null;
            for (Store.BankCard c : account.cards) {
                if (c.cardIdx.equals(req.get("cardIdx")) && c.accountNo.endsWith(req.get("cardTag"))) {
                    card = c;
                }
            }
            long amount = Long.parseLong(req.get("cashAmt").trim());
            if (!req.user.password.equals(store.password(req.get("password")))) {
                return new JfPayGateway.Answer("0301", "密码错误");
            }
            if ("1".equals(req.get("cashType")) && !store.useCode(req.user.mobile, req.get("mobileMac"))) {
                return new JfPayGateway.Answer("0102", "验证码错误");
            }
            if (card == null) {
                return new JfPayGateway.Answer("0302", "提款卡不存在");
            }
            if (amount < 1000) {
                return new JfPayGateway.Answer("0304", "提款金额不能小于10元");
            }
            if (amount > account.cashable) {
                return new JfPayGateway.Answer("0303", "可提现余额不足");
            }
            synchronized (store) {
                account.balance -= amount;
                account.cashable -= amount;
                Store.Terms terms = store.terms(req.user);
                long fee = !"1".equals(req.get("cashType")) || "SD".equals(terms.tradeType) ? 0
                        : Math.max(300, (long) (amount * Double.parseDouble(terms.rate) / 100));
                Store.Txn txn = store.addTxn(account, "提现", amount, fee);
                txn.payType = "提现到" + card.bankName + "(" + card.accountNo.substring(card.accountNo.length() - 4) + ")";
            }
            return JfPayGateway.Answer.ok("提现成功");
        });
    }
}
