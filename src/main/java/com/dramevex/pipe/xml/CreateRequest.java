/*
 * Builds the XML body of a request and signs it. createSendData writes a JFPay root whose
 * attributes are the declared fields of XMLHeader, one URL-encoded child per supplied entry, then
 * transDate, transTime, a six-digit transLogNo and a sign element holding the stored API sign key;
 * setExtraData digests the finished text through CryptoUtils and swaps that digest in for the key.
 * The helpers rely on the serializer, writer, SaveFileUtil and application that createSendData
 * sets first, and log counters persist between calls through SaveFileUtil.
 */
package com.dramevex.pipe.xml;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.dramevex.pipe.model.jfxml.XMLHeader;
import com.dramevex.pipe.utils.CryptoUtils;
import com.dramevex.pipe.utils.SaveFileUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlSerializer;

public class CreateRequest {
    /**
     * 项目上下文
     */
    public static Context mContext;
    /**
     * CreateRequest实例
     */
    public static CreateRequest instance;
    /**
     * xml的数据去向
     */
    private StringWriter xmlWriter;
    /**
     * xml数据的生成者
     */
    private XmlSerializer xmlSerializer;

    /**
     * 获取CreateRequst
     *
     * @param context
     * @return
     */
    public synchronized static CreateRequest getInstance(Context context) {
        // Each call overwrites the static context used by every instance and returns a new object
        // rather than reusing the last one.
        mContext = context;
        instance = new CreateRequest();
        return instance;
    }

    /**
     * 所有返回的顶层内容
     */
    private String resultData = "";
    /**
     * 处理加密的类
     */
    private CryptoUtils cryptoUtils;
    /**
     * 操作的为何方法
     */
    private String application;
    /**
     * 缓存文件的Util类
     */
    private SaveFileUtil mSaveFileUtil;

    /**
     * @param str data值
     * @return utf-8编码内容
     * @throws UnsupportedEncodingException
     * @Description 编解码成utf-8形式
     */
    private String str2Utf8(String str) throws UnsupportedEncodingException {
        return URLEncoder.encode(str, "utf-8");
    }

    /**
     * 生成待发送的xml
     *
     * @param application 执行的操作方法
     * @param v           用户输入的数据键值对
     * @return 返回xml数据
     */
    public String createSendData(String application,
                                 ConcurrentHashMap<String, String> v) {
        // Fresh preferences, serializer and writer on each call keep output from one request out
        // of the next.
        mSaveFileUtil = new SaveFileUtil(mContext);
        xmlSerializer = Xml.newSerializer();
        xmlWriter = new StringWriter();
        XMLHeader mXMLHeader = new XMLHeader(mContext);
        mXMLHeader.setApplication(application);
        this.application = application;

        try {
            /*
             * 设置用于序列化的输出流参数为strWriter
			 */
            xmlSerializer.setOutput(xmlWriter);

			/* 向文件中添加JFPay根节点标签 */
            xmlSerializer.startTag(null, "JFPay");
			/* 向JFPay标签的属性中添加属性 */

            Class<?> mClass = XMLHeader.class;

            // Each field value has to be non-null, since toString on null throws a
            // NullPointerException that the catch blocks below do not handle.
            Field[] mFields = mClass.getDeclaredFields();
            for (Field mField : mFields) {
                // Needed to read private fields reflectively; without it get throws
                // IllegalAccessException and the method returns null.
                mField.setAccessible(true);
                xmlSerializer
                        .attribute(null, mField.getName(), mField.get(mXMLHeader).toString()
                                + "");
            }

            // With a null map only header attributes and trailer elements are written;
            // ConcurrentHashMap holds no null keys or values, so encoding never sees null.
            if (v != null)
                for (Map.Entry<String, String> entry : v.entrySet()) {
                    xmlSerializer.startTag(null, entry.getKey());
                    xmlSerializer.text(URLEncoder.encode(entry.getValue(),
                            "utf-8"));
                    xmlSerializer.endTag(null, entry.getKey());
                }

            getEndXmlSerializer();

			/**
             * 结束JFPay根节点标签
			 */
            xmlSerializer.endTag(null, "JFPay");

            // Pushes buffered output into the writer so setExtraData reads the complete document.
            xmlSerializer.flush();

            setExtraData();// 加签名等操作

        } catch (IllegalAccessException e) { // 捕获第一个异常

            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) { // 捕获第二个异常
            e.printStackTrace();
            return null;
        } catch (IllegalStateException e) { // 捕获第三个异常
            e.printStackTrace();
            return null;
        } catch (IOException e) { // 捕获第四个异常
            e.printStackTrace();
            return null;
        }
        return resultData;
    }

    /**
     * @throws IllegalStateException
     * @throws IOException
     * @Description 生成xml文件末尾部分
     */
    private void getEndXmlSerializer() throws IllegalArgumentException,
            IllegalStateException, IOException {

        cryptoUtils = CryptoUtils.getInstance();
        String date = cryptoUtils.getTransDate();
        // 向JFPay标签下添加transDate子标签
        xmlSerializer.startTag(null, "transDate");
        xmlSerializer.text(date);
        xmlSerializer.endTag(null, "transDate");

        // 向JFPay标签下添加transTime子标签
        String time = cryptoUtils.getTransTime();
        xmlSerializer.startTag(null, "transTime");
        xmlSerializer.text(time);
        xmlSerializer.endTag(null, "transTime");

        // 向JFPay标签下添加transLogNo子标签
        String transLog = getTransLogNo();
        xmlSerializer.startTag(null, "transLogNo");
        xmlSerializer.text(transLog);
        xmlSerializer.endTag(null, "transLogNo");

        // 向JFPay标签下添加sign子标签
        String encrptionInfo = mSaveFileUtil.getApiSignKey();
        xmlSerializer.startTag(null, "sign");
        xmlSerializer.text(encrptionInfo);
        xmlSerializer.endTag(null, "sign");

    }

    /**
     * @return
     * @Description 生成六位的transLogNo流水号
     */
    private String getTransLogNo() {

        long translog;

        // Ordinary requests add 1 to the stored counter; an order request also saves counter plus
        // 4 as the pay number, and a card-pay request reuses that saved number. For example,
        // stored 99 gives order 100 and pay 104; the card pay then sends 104 and saves it, so the
        // next ordinary request sends 105.
        if (TextUtils.equals("RequestOrder.Req", application)){
            translog = mSaveFileUtil.getTranslog() + 1;
            // 支付流水号比当前流水号多4
            long payTranslog = translog + 4;

            if (payTranslog < 0) {
                payTranslog = -payTranslog;
            }
            mSaveFileUtil.setPayTranslog(payTranslog);
        } else if (TextUtils.equals("JFPayCardPay.Req", application)) {
            translog = mSaveFileUtil.getPayTranslog();
        } else {
            translog = mSaveFileUtil.getTranslog() + 1;
            // Negates a value that wrapped below zero after adding 1.
            if (translog < 0) {
                translog = -translog;
            }
        }
        String tlog = String.valueOf(translog);
        mSaveFileUtil.setTranslog(translog);
        while (tlog.length() < 6) {
            tlog = "0" + tlog;
        }
        // Left-pads to six digits and keeps the last six: 42 becomes '000042', 1234568 becomes
        // '234568'.
        return tlog.substring(tlog.length() - 6, tlog.length());
    }

    /**
     * 请求签名
     */
    private String sign;

    private void setExtraData() throws UnsupportedEncodingException {

        resultData = xmlWriter.toString();
        /*
         * 计算签名，并替换sign标签中的占位内容
		 */
        sign = URLDecoder.decode(resultData, "UTF-8");
        // Together with the decode above, the whole document is decoded once and re-encoded as
        // UTF-8 URL text before digesting.
        sign = URLEncoder.encode(sign, "UTF-8");
        sign = cryptoUtils.EncodeDigest(sign.getBytes());
        // replaceAll treats the stored key as a regular expression and replaces every match in the
        // text, which is how the digest lands in the sign element.
        resultData = resultData.replaceAll(mSaveFileUtil.getApiSignKey(), sign);
    }
}
