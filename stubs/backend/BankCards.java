/*
 * Stand-in server (see StandInServer): the gateway's bank card applications — the bank list,
 * card recognition by number prefix, binding, listing and unbinding cards, and a credit card's
 * repayment terms.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BankCards {

    BankCards(JfPayGateway gateway) {
        Store store = gateway.store;
        // The banks the operator set up (CNAPS ids, card number prefixes).
        bank(store, "102", "中国工商银行", "622202", "625330");
        bank(store, "103", "中国农业银行", "622848", "622836");
        bank(store, "105", "中国建设银行", "621700", "436742");
        bank(store, "308", "招商银行", "621483", "622588");

        gateway.app("GetBankList", req -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (Store.Bank bank : store.banks.values()) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("bankId", bank.bankId);
                item.put("bankName", bank.bankName);
                list.add(item);
            }
            return JfPayGateway.Answer.ok("查询成功").data(UserInfo.result("0000", "查询成功", list));
        });

        // An unknown number answers without a resultBean.
        gateway.app("CardAutoDiscern", req -> {
            String cardNo = req.get("cardNo");
            Store.Bank bank = store.bankOf(cardNo);
            Map<String, Object> data = new LinkedHashMap<>();
            if (bank != null) {
                Map<String, String> bean = new LinkedHashMap<>();
                bean.put("bankId", bank.bankId);
                bean.put("bankName", bank.bankName);
                bean.put("cardType", store.cardType(cardNo));
                data.put("resultBean", bean);
            }
            return JfPayGateway.Answer.ok(bank == null ? "无法识别的卡号" : "识别成功").data(data);
        });

        gateway.app("BankCardBind", req -> {
            Store.Account account = store.account(req.user);
            String accountNo = req.get("accountNo");
            Store.Bank bank = store.banks.get(req.get("bankId"));
            if (bank == null || !accountNo.matches("\\d{12,19}")) {
                return new JfPayGateway.Answer("0401", "银行或卡号不正确");
            }
            if ("03".equals(store.cardType(accountNo))) {
                return new JfPayGateway.Answer("0402", "提款账户须为借记卡");
            }
            for (Store.BankCard c : account.cards) {
                if (c.accountNo.equals(accountNo)) {
                    return new JfPayGateway.Answer("0403", "该卡已绑定");
                }
            }
            Store.BankCard card = new Store.BankCard();
            card.cardIdx = String.format("%02d", account.cards.size() + 1);
            while (find(account, card.cardIdx) != null) {
                card.cardIdx = String.format("%02d", Integer.parseInt(card.cardIdx) + 1);
            }
            card.bindType = req.get("bindType");
            card.bankId = bank.bankId;
            card.bankName = bank.bankName;
            card.accountNo = accountNo;
            card.name = req.user.realName;
            account.cards.add(card);
            return JfPayGateway.Answer.ok("绑定成功");
        });

        // cardIdx is where the page starts, cardNum its length.
        gateway.app("GetBankCardList2", req -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (Store.BankCard card : page(store.account(req.user).cards, req, req.get("bindType"))) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("cardIdx", card.cardIdx);
                item.put("bankId", card.bankId);
                item.put("bankName", card.bankName);
                item.put("accountNo", card.accountNo);
                list.add(item);
            }
            String message = list.isEmpty() ? "无记录" : "查询成功";
            return JfPayGateway.Answer.ok(message).data(UserInfo.result("0000", message, list));
        });

        // Cards to repay: those bound by a repayment ("pay") and the verified credit cards ("auth").
        gateway.app("GetBankCardList3", req -> {
            Store.Account account = store.account(req.user);
            List<Map<String, String>> list = new ArrayList<>();
            for (Store.BankCard card : page(account.cards, req, req.get("bindType"))) {
                list.add(repayCard(card.cardIdx, card.accountNo, card.name, card.bankId, card.bankName, "", "pay"));
            }
            for (Store.CreditCard card : account.creditCards) {
                if ("S".equals(card.state)) {
                    list.add(repayCard("C" + card.id, card.accountNo, card.realName, card.bankId, card.bankName,
                            card.verificationCode, "auth"));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("resultBean", list);
            return JfPayGateway.Answer.ok(list.isEmpty() ? "无记录" : "查询成功").data(data);
        });

        gateway.app("BankCardUnBind", req -> {
            Store.Account account = store.account(req.user);
            Store.BankCard card = find(account, req.get("cardIdx"));
            if (card == null) {
                return new JfPayGateway.Answer("0404", "该卡未绑定");
            }
            account.cards.remove(card);
            return JfPayGateway.Answer.ok("解绑成功");
        });

        gateway.app("QueryCreditCardInfo2", req -> {
            String accountNo = req.get("accountNo");
            Store.Bank bank = store.bankOf(accountNo);
            Map<String, String> info = new LinkedHashMap<>();
            info.put("isCredit", "03".equals(store.cardType(accountNo)) ? "1" : "0");
            if (bank != null) {
                info.put("isLargeBank", bank.isLargeBank);
                info.put("institutionName", bank.bankName);
                info.put("fee", bank.fee);
                info.put("minRefundLimit", bank.minRefundLimit);
                info.put("maxRefundLimit", bank.maxRefundLimit);
                info.put("recordedDate", bank.recordedDate);
            }
            List<Map<String, String>> list = new ArrayList<>();
            list.add(info);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("resultBean", list);
            return JfPayGateway.Answer.ok("查询成功").data(data);
        });
    }

    private static void bank(Store store, String id, String name, String debitPrefix, String creditPrefix) {
        Store.Bank bank = new Store.Bank();
        bank.bankId = id;
        bank.bankName = name;
        bank.bins.put(debitPrefix, "01");
        bank.bins.put(creditPrefix, "03");
        store.banks.putIfAbsent(id, bank);
    }

    private static Store.BankCard find(Store.Account account, String cardIdx) {
        for (Store.BankCard card : account.cards) {
            if (card.cardIdx.equals(cardIdx)) {
                return card;
            }
        }
        return null;
    }

    private static List<Store.BankCard> page(List<Store.BankCard> cards, JfPayGateway.Req req, String bindType) {
        List<Store.BankCard> of = new ArrayList<>();
        for (Store.BankCard card : cards) {
            if (card.bindType.equals(bindType)) {
                of.add(card);
            }
        }
        int from = Math.min(Integer.parseInt(req.get("cardIdx")), of.size());
        return of.subList(from, Math.min(from + Integer.parseInt(req.get("cardNum")), of.size()));
    }

    private static Map<String, String> repayCard(String cardIdx, String accountNo, String name, String bankId,
                                                 String bankName, String verificationCode, String source) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("cardIdx", cardIdx);
        item.put("accountNo", accountNo);
        item.put("name", name);
        item.put("bankId", bankId);
        item.put("bankName", bankName);
        item.put("verificationCode", verificationCode);
        item.put("cardSource", source);
        return item;
    }
}
