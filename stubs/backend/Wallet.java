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

        // cashType "1" comes with an SMS code; the password is the login password.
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
            if (amount <= 0 || amount > account.cashable) {
                return new JfPayGateway.Answer("0303", "可提现余额不足");
            }
            synchronized (store) {
                account.balance -= amount;
                account.cashable -= amount;
                Store.Txn txn = store.addTxn(account, "提现", amount, 0);
                txn.payType = "提现到" + card.bankName + "(" + card.accountNo.substring(card.accountNo.length() - 4) + ")";
            }
            return JfPayGateway.Answer.ok("提现成功");
        });
    }
}
