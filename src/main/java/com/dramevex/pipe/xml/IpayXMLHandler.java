/*
 * Fills one IpayXMLData from a response document through SAX callbacks. Element text collects in a
 * shared builder; endElement hands that text to the setter chosen by the element's local name and
 * then clears the builder, while startElement copies attributes of the root, result and
 * order-related elements and clears the builder for the rest. Several element or attribute names
 * feed the same setter, so the one read last in the document wins.
 */
package com.dramevex.pipe.xml;

import com.dramevex.pipe.model.jfxml.IpayXMLData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IpayXMLHandler extends DefaultHandler {
    /**
     * 构建字符串拼接类
     */
    private StringBuilder builder;
    /**
     * 解析得到的xml数据
     */
    public IpayXMLData mEXMLData = new IpayXMLData();

    @Override
    public void startDocument() throws SAXException {

        // Created here rather than at construction, so characters relies on startDocument having
        // run, which SAX parsers call first.
        builder = new StringBuilder();
        super.startDocument();
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // A parser may split one text node over several calls, so chunks are appended rather than
        // assigned.
        super.characters(ch, start, length);

        // 将读取的字符数组追加到builder中
        builder.append(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        // Matches localName, not qName, so the parser has to report local names, as it does with
        // namespace processing on.
        if (localName.equals("respCode")) {
            // Also set from the result element's value attribute in startElement; whichever
            // appears later in the document is kept.
            mEXMLData.setResultValue(builder.toString());
        } else if (localName.equals("respDesc")) {
            mEXMLData.setResultMessage(builder.toString());
        } else if (localName.equals("sign")) {
            mEXMLData.setSign(builder.toString());
        } else if (localName.equals("mustUpdate")) {
            mEXMLData.setUpdateMust(builder.toString());
        } else if (localName.equals("newVersion")) {
            mEXMLData.setUpdateVersion(builder.toString());
        } else if (localName.equals("updatePath")) {
            mEXMLData.setUpdateUrl(builder.toString());
        } else if (localName.equals("userName")) {
            mEXMLData.setUserName(builder.toString());

        } else if (localName.equals("availableAmt")) {
            // availableAmt and balance both write the balance value, so the later element wins.
            mEXMLData.setBalanceValue(builder.toString());

        }

        else if (localName.equals("balance")) {
            mEXMLData.setBalanceValue(builder.toString());
        }

        else if (localName.equals("cashAvailableAmt")) {
            mEXMLData.setBalanceB(builder.toString());

        } else if (localName.equals("lastDetail")) {

            mEXMLData.setLastDetail(builder.toString());
        } else if (localName.equals("detailCnt")) {

            mEXMLData.setDetailCnt(builder.toString());
        } else if (localName.equals("paymentDetail")) {

            mEXMLData.setTransSet(builder.toString());
        } else if (localName.equals("numOfCard")) {

        } else if (localName.equals("cardList")) {
            mEXMLData.setCardInfoList(builder.toString());

        } else if (localName.equals("realName")
                || localName.equals("merchantName")) {
            // realName and merchantName share this setter.
            mEXMLData.setRealName(builder.toString());

        } else if (localName.equals("cashAmt")) {
            mEXMLData.setCashAmt(builder.toString());

        } else if (localName.equals("token")) {
            mEXMLData.setToken(builder.toString());

        } else if (localName.equals("cardAlias")) {
            mEXMLData.setName(builder.toString());

        } else if (localName.equals("balance")) {
            mEXMLData.setBalanceValue(builder.toString());
        }

        else if (localName.equals("orderId")) {
            // orderId is also set from orderNumber's value attribute and from the orderNumber
            // attribute of golf, carhire and barCode elements; the last one read wins.
            mEXMLData.setOrderId(builder.toString());

        } else if (localName.equals("realAmt")) {
            mEXMLData.setRealAmt(builder.toString());

        } else if (localName.equals("payMode") || localName.equals("payTools")) {
            mEXMLData.setPayMode(builder.toString());
        } else if (localName.equals("cardIdx")) {
            mEXMLData.setCardIdx(builder.toString());
        } else if (localName.equals("data")) {
            mEXMLData.setJSONData(builder.toString());
        } else if (localName.equals("dataType")) {
            mEXMLData.setDataType(builder.toString());
        } else if (localName.equals("authenFlag")) {
            mEXMLData.setFlag(builder.toString());
        } else if (localName.equals("certPid")) {
            mEXMLData.setIdentity(builder.toString());
        } else if (localName.equals("certType")) {
            mEXMLData.setType(builder.toString());
        } else if (localName.equals("printInfo")) {
            mEXMLData.setPrintInfo(builder.toString());
        } else if (localName.equals("feeCode")) {
            mEXMLData.setFeeCode(builder.toString());
        } else if (localName.equals("signKey")) {
            mEXMLData.setSignKey(builder.toString());
        } else if (localName.equals("orderRemark")) {
            mEXMLData.setOrderRemarkHash(builder.toString());
        } else if (localName.equals("email")) {
            mEXMLData.setEmail(builder.toString());
        } else if (localName.equals("productId")) {
            mEXMLData.setProductid(builder.toString());
        } else if (localName.equals("orderAmt")) {
            // Runs after startElement read the orderAmt attribute of this element, so the element
            // text replaces that value, even when the text is empty.
            mEXMLData.setOrderAmt(builder.toString());
        } else if (localName.equals("userStatus")) {
            mEXMLData.setUserStatus(builder.toString());
        } else if (localName.equals("bindStatus")) {
            mEXMLData.setBindStatus(builder.toString());
        } else if (localName.equals("settlementAccount")) {
            mEXMLData.setSettlementAccount(builder.toString());
        } else if (localName.equals("settlementName")) {
            mEXMLData.setSettlementName(builder.toString());
        }

        // Clearing after every end tag, including names with no branch such as numOfCard, starts
        // the next element's text empty.
        builder.setLength(0);

    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // No return here, so the root element also reaches the builder reset below.
        if (localName.equals("JFPay")) {
            // getValue returns null for an absent attribute, and that null is passed straight to
            // the setter.
            mEXMLData.setApplication(attributes.getValue("application"));
            mEXMLData.setVersion(attributes.getValue("version"));
            mEXMLData.setOsType(attributes.getValue("osType"));
            mEXMLData.setAppUser(attributes.getValue("appUser"));
            mEXMLData.setClientType(attributes.getValue("clientType"));
            mEXMLData.setIMEI(attributes.getValue("mobileSerialNum"));

        }
        // result, product, distances, money, golf, carhire and barCode return early and skip the
        // builder reset; none of them is read in endElement, so their own text is dropped there
        // anyway.
        if (localName.equals("result")) {

            mEXMLData.setResultValue(attributes.getValue("value"));
            mEXMLData.setResultMessage(attributes.getValue("message"));
            return;
        }
        if (localName.equals("product")) {
            return;
        } else if (localName.equals("distances")) {
            mEXMLData.setDistance(attributes.getValue("value"));
            return;
        } else if (localName.equals("money")) {
            mEXMLData.setMoney(attributes.getValue("value"));

            return;
        } else if (localName.equals("golf") || localName.equals("carhire")
                || localName.equals("barCode")) {
            mEXMLData.setOrderId(attributes.getValue("orderNumber"));
            // totalPrice goes to the same field as the cashAmt element text.
            mEXMLData.setCashAmt(attributes.getValue("totalPrice"));
            return;
        }
        if (localName.equals("orderNumber")) {
            mEXMLData.setOrderId(attributes.getValue("value"));
        }
        if (localName.equals("orderAmt")) {
            mEXMLData.setOrderAmt(attributes.getValue("orderAmt"));
        }

        // Drops whitespace or text gathered since the last end tag so the new element's text
        // starts empty.
        builder.setLength(0);

        super.startElement(uri, localName, qName, attributes);
    }
}
