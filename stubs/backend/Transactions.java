/*
 * Stand-in server (see StandInServer): the gateway's transaction applications — the record
 * list (10 a page from offset), the parts of an automatic transfer, and the refund of a payment.
 * The record fields are "label|value" as the app splits them; amounts shown in yuan.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Transactions {

    Transactions(JfPayGateway gateway) {
        Store store = gateway.store;

        gateway.app("GetDianShuaTransactionDetail", req -> {
            List<Store.Txn> txns = store.account(req.user).txns;
            int offset = Integer.parseInt(req.get("offset"));
            List<Map<String, String>> list = new ArrayList<>();
            for (int i = offset; i < Math.min(offset + 10, txns.size()); i++) {
                list.add(record(txns.get(i)));
            }
            if (list.isEmpty()) {
                return new JfPayGateway.Answer("0501", "无记录");
            }
            Map<String, String> summary = new LinkedHashMap<>();
            summary.put("isLast", offset + 10 >= txns.size() ? "yes" : "no");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("summary", summary);
            data.put("resultBean", new ArrayList<>());
            data.put("resultBean2", list);
            return JfPayGateway.Answer.ok("查询成功").data(data);
        });

        gateway.app("GetRenneMexDetail4", req -> {
            Store.Txn txn = find(store.account(req.user), req.get("hxTransdate") + req.get("hxTranstime") + req.get("hxTranslogno"));
            if (txn == null) {
                return new JfPayGateway.Answer("0502", "无此交易");
            }
            List<Map<String, String>> parts = new ArrayList<>();
            for (Store.Txn part : txn.parts) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("transName", part.name);
                item.put("amount", String.valueOf(part.amount));
                item.put("localDate", part.date);
                item.put("localTime", part.time);
                parts.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("transDetailList", parts);
            return JfPayGateway.Answer.ok("查询成功").data(data);
        });

        // The refund takes back what the payment added to the balance.
        gateway.app("QuitGoods", req -> {
            Store.Account account = store.account(req.user);
            Store.Txn txn = find(account, req.get("sysFldTrnTxRefNo"));
            if (txn == null || !txn.refundable || !txn.orderId.equals(req.get("orderId"))
                    || txn.amount != Long.parseLong(req.get("orderAmt"))) {
                return new JfPayGateway.Answer("0503", "该交易不能退款");
            }
            synchronized (store) {
                if (account.cashable < txn.amount - txn.fee) {
                    return new JfPayGateway.Answer("0504", "可用余额不足，不能退款");
                }
                account.balance -= txn.amount - txn.fee;
                account.cashable -= txn.amount - txn.fee;
                txn.refundable = false;
                txn.status = "申请退款中";
                store.addTxn(account, "退款", txn.amount - txn.fee, 0).orderId = txn.orderId;
            }
            return JfPayGateway.Answer.ok("退款成功");
        });
    }

    /** By date + time + log number, as the app keys a record. */
    private static Store.Txn find(Store.Account account, String key) {
        for (Store.Txn txn : account.txns) {
            if ((txn.date + txn.time + txn.logNo).equals(key)) {
                return txn;
            }
        }
        return null;
    }

    private static Map<String, String> record(Store.Txn txn) {
        boolean in = txn.refundable || "申请退款中".equals(txn.status);
        Map<String, String> r = new LinkedHashMap<>();
        r.put("transName", "交易类型|" + txn.name);
        r.put("amount", "交易金额|" + yuan(txn.amount));
        r.put("bizAmount", "交易金额|" + yuan(txn.amount));
        r.put("fee", "手续费|" + yuan(txn.fee));
        r.put("account", (in ? "收入|" : "支出|") + yuan(txn.amount - txn.fee));
        r.put("balance", "账户余额|" + yuan(txn.balanceAfter));
        r.put("mobileno", "付款人|" + txn.payer);
        r.put("account2", "订单号|" + txn.orderId);
        r.put("payType", "支付方式|" + txn.payType);
        r.put("payTag", "交易状态|" + txn.status);
        r.put("localDate", "交易日期|" + txn.date.substring(0, 4) + "-" + txn.date.substring(4, 6) + "-" + txn.date.substring(6));
        r.put("localTime", "交易时间|" + txn.time.substring(0, 2) + ":" + txn.time.substring(2, 4) + ":" + txn.time.substring(4));
        r.put("localLogNo", "流水号|" + txn.logNo);
        r.put("orderId", "订单号|" + txn.orderId);
        r.put("backStatus", "退款状态|" + (txn.refundable ? "0" : "1"));
        return r;
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, Math.abs(fen % 100));
    }
}
