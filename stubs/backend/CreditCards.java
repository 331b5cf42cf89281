/*
 * Stand-in server (see StandInServer): the gateway's credit card verification — verify a card
 * with the SMS code sent to its bank mobile, list and delete the verified cards.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CreditCards {

    CreditCards(JfPayGateway gateway) {
        Store store = gateway.store;

        // The holder and ID number (verificationCode) must be the user's own real-name details.
        gateway.app("CreditCardIdentificationSave", req -> {
            Store.Account account = store.account(req.user);
            String accountNo = req.get("accountNo");
            if (!store.useCode(req.get("bankMobileNo"), req.get("mobileMac"))) {
                return new JfPayGateway.Answer("0102", "验证码错误");
            }
            if (!"03".equals(store.cardType(accountNo))) {
                return new JfPayGateway.Answer("0601", "该卡不是信用卡");
            }
            if (req.user.realName.isEmpty() || !req.user.realName.equals(req.get("realName"))
                    || !req.user.certPid.equalsIgnoreCase(req.get("verificationCode"))) {
                return new JfPayGateway.Answer("0602", "持卡人信息与实名信息不符");
            }
            for (Store.CreditCard c : account.creditCards) {
                if (c.accountNo.equals(accountNo)) {
                    return new JfPayGateway.Answer("0603", "该卡已认证");
                }
            }
            Store.CreditCard card = new Store.CreditCard();
            card.id = store.hex(4);
            card.accountNo = accountNo;
            card.bankId = req.get("bankId");
            card.bankName = req.get("bankName");
            card.bankMobileNo = req.get("bankMobileNo");
            card.realName = req.get("realName");
            card.verificationCode = req.get("verificationCode");
            account.creditCards.add(card);
            return JfPayGateway.Answer.ok("认证成功");
        });

        gateway.app("CreditCardIdentificationListQuery", req -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (Store.CreditCard card : store.account(req.user).creditCards) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("id", card.id);
                item.put("accountNo", card.accountNo);
                item.put("bankId", card.bankId);
                item.put("bankName", card.bankName);
                item.put("realName", card.realName);
                item.put("bankMobileNo", card.bankMobileNo);
                item.put("identificationState", card.state);
                item.put("identificationFailCause", card.failCause);
                list.add(item);
            }
            String message = list.isEmpty() ? "无记录" : "查询成功";
            return JfPayGateway.Answer.ok(message).data(UserInfo.result("0000", message, list));
        });

        gateway.app("CreditCardIdentificationDelete", req -> {
            Store.Account account = store.account(req.user);
            for (Store.CreditCard card : account.creditCards) {
                if (card.id.equals(req.get("id")) && card.accountNo.equals(req.get("accountNo"))) {
                    account.creditCards.remove(card);
                    return JfPayGateway.Answer.ok("删除成功");
                }
            }
            return new JfPayGateway.Answer("0604", "该卡未认证");
        });
    }
}
