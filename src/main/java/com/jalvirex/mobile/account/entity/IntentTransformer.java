/*
 * Serializable holder of string settings, ids and request parameters; every field has a getter and
 * a setter. Four builders each return a new HashMap that starts with a "url" entry and then adds
 * the key-value pairs parsed from one query-style field: requestParam, requestParamFace,
 * requestParamSingle or requestParamVideo. Some getters return fixed defaults when their field is
 * null or empty, so they can report values the fields themselves do not hold.
 */
package com.jalvirex.mobile.account.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * activity起源值
 */
public class  IntentTransformer  implements Serializable
{
	private String action;
	private String customTitleName;         //标题名称
	private String securitiesName;          //证券公司名称
	private String url;                     //请求地址
	private String appId;                   //全局的唯一性身份认证值
	private String orgId;                   //营业部编号
	private String customId;                //客户号
	private String userType;                //用户类型
	private String requestParam;            //对接文档参数
	private String requestParamFace;        //人脸对接参数
	private String isRejectToH5;
	private String longestTime;             //最长时间
	private String shortestTime;            //最短时间
	private String practiceNumberFuncNo;    //功能号
	private String imgType;                 //照片类型
	private String bizType;                 //业务类型
	private String moduleName;              //视频模块名字
	private String isAlbum;                 //是否从相册中获取图片
	/**
	 * Starts at -1, so getmRoomId returns -1 until setmRoomId is called; seatId has no start value
	 * and reads 0 when never set.
	 */
	private int mRoomId = -1;               //房间id
	private String userId;                  //userId
	private String userName;                //用户名
	private int seatId;                     //坐席id
	private String requestParamVideo;       //视频对接参数
	private String requestParamSingle;      //单个视频对接参数
    private String netWorkStatus;           //网络状况
	/**
	 * The only String field given a start value, so getIsFace returns "1" when never set; its
	 * getter has no fallback, so setIsFace(null) makes it return null.
	 */
	private String isFace = "1";             //是否动人脸 1:是 0:否
    private String videoTips;               //视频tips

    /**
     * The "url" entry goes in first, so a "url" pair in requestParam overwrites it; with a null or
     * empty requestParam the map holds only that entry, whose value may be null.
     */
    public HashMap<String, String> createParameterMap()
	{
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("url", url);
		try
		{
			if (!TextUtils.isEmpty(requestParam))
			{
				// split drops trailing empty strings, so "a=1&" adds only a, while "a=1&&b=2" adds
				// an empty key mapped to ""; a repeated key keeps its last value, e.g. "a=1&a=2"
				// gives a=2.
				String[] vars = requestParam.split("&");
				for (int i = 0; i < vars.length; i++)
				{
					// A pair without "=", or with an empty value like "a=", maps its key to an
					// empty value, e.g. "a=1&b&c=3" keeps a, b and c. Values are not URL-decoded,
					// and text after a second "=" stays part of the value.
					String[] varr = vars[i].split("=", 2);
					hashMap.put(varr[0], varr.length > 1 ? varr[1] : "");
				}
			}
		} catch (Exception e)
		{
			// Parsing errors are printed and swallowed, so the caller still receives the map with
			// whatever entries were added before the failure.
			e.printStackTrace();
		}

		return hashMap;
	}

	/**
	 * Same parsing as createParameterMap, over requestParamFace; the four builders repeat the same
	 * loop, so a change to the split rules has to be made in each of them.
	 */
	public HashMap<String, String> createParameterMapFace()
	{
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("url", url);
		try
		{
			if (!TextUtils.isEmpty(requestParamFace))
			{
				String[] vars = requestParamFace.split("&");
				for (int i = 0; i < vars.length; i++)
				{
					String[] varr = vars[i].split("=", 2);
					hashMap.put(varr[0], varr.length > 1 ? varr[1] : "");
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return hashMap;
	}

	/**
	 * Same parsing over requestParamSingle, with url put first.
	 */
	public HashMap<String, String> createParameterSingle()
	{
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("url", url);
		try
		{
			if (!TextUtils.isEmpty(requestParamSingle))
			{
				String[] vars = requestParamSingle.split("&");
				for (int i = 0; i < vars.length; i++)
				{
					String[] varr = vars[i].split("=", 2);
					hashMap.put(varr[0], varr.length > 1 ? varr[1] : "");
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return hashMap;
	}

	/**
	 * Same parsing over requestParamVideo, with url put first.
	 */
	public HashMap<String, String> createParameterVideo()
	{
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("url", url);
		try
		{
			if (!TextUtils.isEmpty(requestParamVideo))
			{
				String[] vars = requestParamVideo.split("&");
				for (int i = 0; i < vars.length; i++)
				{
					String[] varr = vars[i].split("=", 2);
					hashMap.put(varr[0], varr.length > 1 ? varr[1] : "");
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return hashMap;
	}

	public String getAction()
	{
		return action;
	}

	public String getAppId()
	{
		return appId;
	}

	/**
	 * Null or empty reads as "1", so this never returns null or an empty string even when the
	 * field holds one.
	 */
	public String getBizType()
	{
		if (TextUtils.isEmpty(bizType))
		{
			return "1";
		} else
		{
			return bizType;
		}
	}

	public String getCustomId()
	{
		return customId;
	}

	public String getCustomTitleName()
	{
		return customTitleName;
	}

	public String getImgType()
	{
		return imgType;
	}

	/**
	 * Returns the text "true", not a boolean, when isAlbum is null or empty.
	 */
	public String getIsAlbum()
	{
		if (TextUtils.isEmpty(isAlbum))
		{
			return "true";
		} else
		{
			return isAlbum;
		}
	}

	public String getIsFace()
	{
		return isFace;
	}

	public String getIsRejectToH5()
	{
		return isRejectToH5;
	}

	public String getLongestTime()
	{
		return longestTime;
	}

	public String getModuleName()
	{
		return moduleName;
	}

    public String getNetWorkStatus()
    {
        return netWorkStatus;
    }

    public String getOrgId()
	{
		return orgId;
	}

	/**
	 * Null or empty reads as "502000"; the field keeps the value that was set, so the raw field
	 * and this getter can differ.
	 */
	public String getPracticeNumberFuncNo()
	{
		if (TextUtils.isEmpty(practiceNumberFuncNo))
		{
			return "502000";
		} else
		{
			return practiceNumberFuncNo;
		}
	}

	public String getRequestParam()
	{
		return requestParam;
	}

	public String getRequestParamFace()
	{
		return requestParamFace;
	}

	public String getRequestParamSingle()
	{
		return requestParamSingle;
	}

	public String getRequestParamVideo()
	{
		return requestParamVideo;
	}

	public int getSeatId()
	{
		return seatId;
	}

	public String getSecuritiesName()
	{
		return securitiesName;
	}

	public String getShortestTime()
    {
        return shortestTime;
    }

    public String getUrl()
	{
		return url;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getUserType()
	{
		return userType;
	}

	public String getVideoTips()
    {
        return videoTips;
    }

    public int getmRoomId()
	{
		return mRoomId;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	/**
	 * Setting null or "" here does not clear what getBizType reports; it then returns "1".
	 */
	public void setBizType(String bizType)
	{
		this.bizType = bizType;
	}

	public void setCustomId(String customId)
	{
		this.customId = customId;
	}

	public void setCustomTitleName(String customTitleName)
	{
		this.customTitleName = customTitleName;
	}

	public void setImgType(String imgType)
	{
		this.imgType = imgType;
	}

	public void setIsAlbum(String isAlbum)
	{
		this.isAlbum = isAlbum;
	}

	public void setIsFace(String isFace)
	{
		this.isFace = isFace;
	}

	public void setIsRejectToH5(String isRejectToH5)
	{
		this.isRejectToH5 = isRejectToH5;
	}

	public void setLongestTime(String longestTime)
	{
		this.longestTime = longestTime;
	}

	public void setModuleName(String moduleName)
	{
		this.moduleName = moduleName;
	}

    public void setNetWorkStatus(String netWorkStatus)
    {
        this.netWorkStatus = netWorkStatus;
    }

    public void setOrgId(String orgId)
	{
		this.orgId = orgId;
	}

	public void setPracticeNumberFuncNo(String practiceNumberFuncNo)
	{
		this.practiceNumberFuncNo = practiceNumberFuncNo;
	}

	/**
	 * Parsed only when createParameterMap runs, so a change here affects the next map built, not
	 * one already returned.
	 */
	public void setRequestParam(String requestParam)
	{
		this.requestParam = requestParam;
	}

	public void setRequestParamFace(String requestParamFace)
	{
		this.requestParamFace = requestParamFace;
	}

	public void setRequestParamSingle(String requestParamSingle)
	{
		this.requestParamSingle = requestParamSingle;
	}

	public void setRequestParamVideo(String requestParamVideo)
	{
		this.requestParamVideo = requestParamVideo;
	}

	public void setSeatId(int seatId)
	{
		this.seatId = seatId;
	}

	public void setSecuritiesName(String securitiesName)
	{
		this.securitiesName = securitiesName;
	}

	public void setShortestTime(String shortestTime)
	{
		this.shortestTime = shortestTime;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public void setUserType(String userType)
	{
		this.userType = userType;
	}

	public void setVideoTips(String videoTips)
    {
        this.videoTips = videoTips;
    }

    /**
     * Passing -1 restores the start value that means the room id was never set.
     */
    public void setmRoomId(int mRoomId)
	{
		this.mRoomId = mRoomId;
	}
}
