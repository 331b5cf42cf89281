/*
 * Stand-in server (see StandInServer): the gateway's applications for outside services — the
 * app confirming a web login by QR code (OpenLoginCheckSession) and the count of visits to the
 * securities account opening (NetworkLetterSecurities).
 */
package backend;

class OpenServices {

    OpenServices(JfPayGateway gateway) {
        Store store = gateway.store;

        // The QR code's tempCode must name a waiting web login of that client with that sign.
        gateway.app("OpenLoginCheckSession", req -> {
            Store.OpenLogin login = store.openLogins.get(req.get("tempCode"));
            if (login == null || !login.mobile.isEmpty() || !login.clientId.equals(req.get("client_id"))
                    || !login.signKey.equals(req.get("signKey"))) {
                return new JfPayGateway.Answer("0701", "二维码已失效");
            }
            login.mobile = req.user.mobile;
            return JfPayGateway.Answer.ok("授权成功");
        });

        gateway.app("NetworkLetterSecurities", req -> {
            store.securitiesVisits.add(req.user.mobile + " " + req.get("userName"));
            return JfPayGateway.Answer.ok("已记录");
        });
    }
}
