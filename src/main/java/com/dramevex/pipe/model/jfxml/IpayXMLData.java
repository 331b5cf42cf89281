/*
 * Keeps a flat set of String values, each in a private field with its own getter and setter, and
 * does no parsing or checking, so amounts, dates, flags and JSON stay as whatever text the caller
 * stored. Every String field starts as null and isJson starts false. cleanValue nulls a fixed
 * subset of fields so one instance can be reused, while the client description fields and several
 * user, card and status fields carry over. setJSONData is the only setter that also changes a
 * second field, and clone returns a field-by-field copy.
 */
package com.dramevex.pipe.model.jfxml;

public class IpayXMLData implements Cloneable{
    /**
     * None of these seven fields is cleared by cleanValue, so they keep their values when the
     * instance is reused.
     */
    private String application = null;
    private String version = null;
    private String osType = null;
    private String appUser = null;
    private String clientType = null;
    private String imei = null;
    private String sign = null;

    /**
     * All eleven fields in this group are cleared by cleanValue, as is mMoney below; their setters
     * and getters drop the m prefix, for example setResultValue and getBalanceValue.
     */
    private String mResult_value = null;
    private String mResult_message = null;
    private String mSuccess_Value = null;
    private String mBalance = null;
    private String mValidateCode = null;
    private String mUpdateVersion = null;
    private String mUpdateUrl = null;
    private String mUpdateMust = null;
    private String mTransDate = null;
    private String mTransTime = null;
    private String mTransLogNo = null;

    private String mMoney = null;

    /**
     * mName, the three lettered balances and mCardInfoList keep their values through cleanValue.
     */
    private String mName = null;
    private String mBalanceA = null;
    private String mBalanceB = null;
    private String mBalanceC = null;

    private String mCardInfoList = null;

    /**
     * Reached through setTransSet and getTransSet rather than accessors named after the field, and
     * cleared by cleanValue.
     */
    private String mTransactionSet = null;

    /**
     * orderId, orderAmt and productid are cleared by cleanValue; mDistance is not.
     */
    private String orderId = null;
    private String mDistance = null;

    private String orderAmt = null;
    private String productid = null;

    /**
     * Of the fields from here down, cleanValue clears only email, data, dataType, flag, signKey,
     * feeCode and orderRemarkHash; token, payMode and the rest persist.
     */
    private String cashAmt = null;
    private String userName = null;
    private String realName = null;
    private String email =null;

    private String lastDetail = null;
    private String detailCnt = null;

    private String cardIdx = null;
    private String cardTag = null;

    private String realAmt = null;
    private String payMode = null;
    private String token = null;
    /**
     * Written only by setJSONData and cleanValue, and read through getJSONData; it is independent
     * of dataType, which has its own setter.
     */
    private String data = null;
    private String dataType = null;
    private String flag = null;
    private String identity = null;
    private String type = null;
    private String printInfo = null;
    private String signKey = null;
    private String feeCode = null;

    /**
     * userStatus, bindStatus, settlementAccount and settlementName keep their values through
     * cleanValue.
     */
    private String userStatus = null ;
    private String bindStatus = null ;
    private String settlementAccount = null ;
    private String settlementName = null ;
    /**
     * Stored and returned as given; setting it does not change isJson, and cleanValue leaves it as
     * it is.
     */
    private String resultJson = null;

    private String orderRemarkHash = null ;
    /**
     * Set true by setJSONData and cleared only by setJson(false); cleanValue does not reset it, so
     * the flag can stay true after data has been nulled.
     */
    private boolean isJson = false ;



    public boolean isJson() {
        return isJson;
    }

    /**
     * Sets the flag directly without touching data, so isJson() and getJSONData() can disagree
     * when the two are set separately.
     */
    public void setJson(boolean json) {
        isJson = json;
    }

    public String getResultJson() {
        return resultJson;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }

    /**
     * Nulls the fixed set of fields listed below, covering result, transaction, order and JSON
     * values, and leaves every other field as it was. Example: after setJSONData("{}") and then
     * cleanValue(), getJSONData() returns null while isJson() still returns true, because isJson
     * is not part of the reset.
     */
    public void cleanValue(){
        mMoney = null;
        mResult_value = null;
        mResult_message = null;
        mSuccess_Value = null;
        mBalance = null;
        mValidateCode = null;
        mUpdateVersion = null;
        mUpdateUrl = null;
        mUpdateMust = null;
        mTransDate = null;
        mTransTime = null;
        mTransLogNo = null;
        mTransactionSet = null;
        orderId = null;
        data = null;
        dataType = null;
        flag = null;
        signKey = null;
        feeCode = null;
        orderRemarkHash = null;
        email = null ;
        productid = null ;
        orderAmt = null ;
    }
    /**
     * orderAmt is held as a String like the other amounts, so no numeric format is enforced;
     * cleanValue nulls it.
     */
    public String getOrderAmt() {
        return orderAmt;
    }
    public void setOrderAmt(String orderAmt) {
        this.orderAmt = orderAmt;
    }

    /**
     * Performs no setup; every field keeps its declared default until a setter is called.
     */
    public IpayXMLData(){

    }
    public void setApplication(String application){
        this.application = application;
    }
    public String getApplication(){
        return application;
    }

    public void setVersion(String version){
        this.version = version;
    }
    public String getVersion(){
        return version;
    }

    public void setOsType(String osType){
        this.osType = osType;
    }
    public String getOsType(){
        return osType;
    }

    public void setAppUser(String appUser){
        this.appUser = appUser;
    }
    public String getAppUser(){
        return appUser;
    }

    public void setClientType(String clientType){
        this.clientType = clientType;
    }
    public String getClientType(){
        return clientType;
    }

    /**
     * Stores into the imei field; this accessor pair spells it IMEI.
     */
    public void setIMEI(String imei){
        this.imei = imei;
    }
    public String getIMEI(){
        return imei;
    }

    public void setSign(String sign){
        this.sign = sign;
    }
    public String getSign(){
        return sign;
    }

    public void setDataType(String dataType){
        this.dataType = dataType;
    }
    public String getDataType(){
        return dataType;
    }

    /**
     * Setters in this group write the m-prefixed fields above under shorter names, so
     * setBalanceValue writes mBalance and setSuccessValue writes mSuccess_Value.
     */
    public void setResultValue(String result_value){
        this.mResult_value = result_value;
    }
    public void setResultMessage(String result_message){
        this.mResult_message = result_message;
    }
    public void setSuccessValue(String success_value){
        this.mSuccess_Value = success_value;
    }
    public void setBalanceValue(String balance){
        this.mBalance = balance;
    }
    public void setValidateCode(String validate_code){
        this.mValidateCode = validate_code;
    }
    public void setUpdateVersion(String update_version){
        this.mUpdateVersion = update_version;
    }
    public void setUpdateUrl(String update_url){
        this.mUpdateUrl = update_url;
    }
    public void setUpdateMust(String update_must){
        this.mUpdateMust = update_must;
    }
    public void setTransDate(String trans_date){
        this.mTransDate = trans_date;
    }
    public void setTransTime(String trans_time){
        this.mTransTime = trans_time;
    }
    public void setTransLogNo(String transLogNo){
        this.mTransLogNo = transLogNo;
    }
    public void setMoney(String money){
        this.mMoney = money;
    }

    public String getResultValue(){
        return mResult_value;
    }
    public String getResultMessage(){
        return mResult_message;
    }
    public String getSuccessValue(){
        return mSuccess_Value;
    }
    public String getBalanceValue(){
        return mBalance;
    }
    public String getValidateCode(){
        return mValidateCode;
    }
    public String getUpdateVersion(){
        return mUpdateVersion;
    }
    public String getUpdateUrl(){
        return mUpdateUrl;
    }
    public String getUpdateMust(){
        return mUpdateMust;
    }
    public String getTransDate(){
        return mTransDate;
    }
    public String getTransTime(){
        return mTransTime;
    }
    public String getTransLogNo(){
        return mTransLogNo;
    }
    public String getMoney(){
        return mMoney;
    }

    public void setName(String name){
        this.mName = name;
    }
    public String getName(){
        return mName;
    }

    public void setBalanceA(String balanceA){
        this.mBalanceA = balanceA;
    }
    public String getBalanceA(){
        return mBalanceA;
    }

    public void setBalanceB(String balanceB){
        this.mBalanceB = balanceB;
    }
    public String getBalanceB(){
        return mBalanceB;
    }

    public void setBalanceC(String balanceC){
        this.mBalanceC = balanceC;
    }
    public String getBalanceC(){
        return mBalanceC;
    }

    public void setCardInfoList(String cardInfoList){
        this.mCardInfoList = cardInfoList;
    }
    public String getCardInfoList(){
        return mCardInfoList;
    }

    public void setTransSet(String transactionSet){
        this.mTransactionSet = transactionSet;
    }
    public String getTransSet(){
        return mTransactionSet;
    }

    public void setOrderId(String orderId){
        this.orderId = orderId;
    }
    public String getOrderId(){
        return orderId;
    }

    public String getLastDetail() {
        return lastDetail;
    }
    public void setLastDetail(String lastDetail) {
        this.lastDetail = lastDetail;
    }
    public String getDetailCnt() {
        return detailCnt;
    }
    public void setDetailCnt(String detailCnt) {
        this.detailCnt = detailCnt;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getRealName() {
        return realName;
    }
    public void setRealName(String realName) {
        this.realName = realName;
    }
    public String getCashAmt() {
        return cashAmt;
    }
    public void setCashAmt(String cashamt) {
        this.cashAmt = cashamt;
    }
    public String getCardIdx() {
        return cardIdx;
    }
    public void setCardIdx(String cardIdx){
        this.cardIdx = cardIdx;
    }
    public String getCardTag() {
        return cardTag;
    }
    public void setCardTag(String cardTag){
        this.cardTag = cardTag;
    }
    public String getRealAmt() {
        return realAmt;
    }
    public void setRealAmt(String realAmt){
        this.realAmt = realAmt;
    }
    /**
     * token is not part of cleanValue, so it persists when the instance is reused and is carried
     * into clones.
     */
    public String getToken(){
        return token;
    }
    public void setToken(String token){
        this.token = token;
    }
    public String getPayMode(){
        return payMode;
    }
    public void setPayMode(String payMode){
        this.payMode = payMode;
    }
    public void setDistance(String distance){
        this.mDistance = distance;
    }
    public String getDistance(){
        return mDistance;
    }
    /**
     * Also sets isJson to true unconditionally, even when data is null or empty; a later
     * cleanValue nulls data but keeps the flag.
     */
    public void setJSONData(String data){
        this.data = data;
        setJson(true);
    }
    public String getJSONData(){
        return data;
    }
    public void setFlag(String flag){
        this.flag = flag;
    }
    public String getFlag(){
        return flag;
    }
    public void setIdentity(String identity){
        this.identity = identity;
    }
    public String getIdentity(){
        return identity;
    }
    public void setType(String type){
        this.type = type;
    }
    public String getType(){
        return type;
    }
    public void setPrintInfo(String printInfo){
        this.printInfo = printInfo;
    }
    public String getPrintInfo(){
        return printInfo;
    }
    public void setSignKey(String signKey){
        this.signKey = signKey;
    }
    public String getSignKey(){
        return signKey;
    }
    public void setFeeCode( String feeCode ){
    	this.feeCode = feeCode ;
    }
    public String getFeeCode(){
    	return this.feeCode ;
    } 
    

    public String getOrderRemarkHash() {
		return orderRemarkHash;
	}
	public void setOrderRemarkHash(String orderRemarkHash) {
		this.orderRemarkHash = orderRemarkHash;
	}
	public String getProductid() {
		return productid;
	}
	public void setProductid(String productid) {
		this.productid = productid;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * super.clone copies each field reference into a new instance; since String is immutable,
	 * later setter calls on the copy or the original do not affect the other. The result is typed
	 * Object and must be cast back by the caller.
	 */
	@Override
    public Object clone(){
        IpayXMLData xmlData = null ;
        try {
            xmlData = (IpayXMLData)super.clone();
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only for classes that do not implement Cloneable, which
            // this one does; if it ever ran, xmlData would stay null and null would be returned.
            e.printStackTrace();
        }
        return xmlData ;
    }

	public String getUserStatus() {
		return userStatus;
	}
	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}
	public String getBindStatus() {
		return bindStatus;
	}
	public void setBindStatus(String bindStatus) {
		this.bindStatus = bindStatus;
	}
	public String getSettlementAccount() {
		return settlementAccount;
	}
	public void setSettlementAccount(String settlementAccount) {
		this.settlementAccount = settlementAccount;
	}
	public String getSettlementName() {
		return settlementName;
	}
	public void setSettlementName(String settlementName) {
		this.settlementName = settlementName;
	}
}
