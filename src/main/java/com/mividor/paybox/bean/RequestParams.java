/*
 * Serializable bag of string request parameters: service identity (id, name, version, type,
 * status, owner, URL, timeout), request tracking (time, sequence, date, id, response code and
 * message), scene, signing and encryption values, extra data and risk markers. All fields are
 * private and have setters only, and each setter just stores its argument with no validation or
 * default, so any field never set stays null.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 服务请求参数
 */
public class RequestParams implements Serializable {

	private static final long serialVersionUID = 1L;

	private String svcId;
	private String svcName;
	private String svcVersion;
	private String svcType;
	private String svcStatus;
	private String svcOwner;
	private String svcUrl;
	/**
	 * The timeout is a string; nothing here converts it to a number or checks its range.
	 */
	private String svcTimeout;
	private String reqTime;
	private String respCode;
	private String respMsg;
	private String reqSeq;
	private String reqDate;
	private String reqId;
	private String sceneCode;
	private String sceneName;
	private String sceneTag;
	/**
	 * The signing, certificate and key fields below are stored as given, and because the class is
	 * Serializable they travel with the object whenever an instance is serialized.
	 */
	private String signAlg;
	private String signKey;
	private String certNo;
	private String encKey;
	private String extraInfo;
	private String attachment;
	/**
	 * Risk flag and risk level are independent strings; no setter keeps them consistent with each
	 * other.
	 */
	private String riskFlag;
	private String riskLevel;

	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}

	public void setSvcName(String svcName) {
		this.svcName = svcName;
	}

	public void setSvcVersion(String svcVersion) {
		this.svcVersion = svcVersion;
	}

	public void setSvcType(String svcType) {
		this.svcType = svcType;
	}

	public void setSvcStatus(String svcStatus) {
		this.svcStatus = svcStatus;
	}

	public void setSvcOwner(String svcOwner) {
		this.svcOwner = svcOwner;
	}

	public void setSvcUrl(String svcUrl) {
		this.svcUrl = svcUrl;
	}

	public void setSvcTimeout(String svcTimeout) {
		this.svcTimeout = svcTimeout;
	}

	public void setReqTime(String reqTime) {
		this.reqTime = reqTime;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setRespMsg(String respMsg) {
		this.respMsg = respMsg;
	}

	public void setReqSeq(String reqSeq) {
		this.reqSeq = reqSeq;
	}

	public void setReqDate(String reqDate) {
		this.reqDate = reqDate;
	}

	public void setReqId(String reqId) {
		this.reqId = reqId;
	}

	public void setSceneCode(String sceneCode) {
		this.sceneCode = sceneCode;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public void setSceneTag(String sceneTag) {
		this.sceneTag = sceneTag;
	}

	public void setSignAlg(String signAlg) {
		this.signAlg = signAlg;
	}

	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

	public void setCertNo(String certNo) {
		this.certNo = certNo;
	}

	public void setEncKey(String encKey) {
		this.encKey = encKey;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public void setRiskFlag(String riskFlag) {
		this.riskFlag = riskFlag;
	}

	public void setRiskLevel(String riskLevel) {
		this.riskLevel = riskLevel;
	}
}
