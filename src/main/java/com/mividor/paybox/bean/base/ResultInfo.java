/*
 * Holds a result code and message beside the inherited map. A code of exactly "0000" counts as
 * success, and any other code, including null, counts as failure.
 */
package com.mividor.paybox.bean.base;

/**
 * 
 * 返回结果信息
 *
 */
public class ResultInfo extends StoreBase {
	
	
	public ResultInfo() {
		super();
	}
	
	public void setCode(String code){
		this.code=code;
	}
	
	public void setMessage(String message){
		this.message=message;
	}

	private static final long serialVersionUID = -3714325525436528040L;
	
	public boolean isFailed(){
		return !"0000".equals(code);
	}
	
	public boolean hasItems() {
		return getMap().size()!=0;	
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	private String code;
	private String message;
}
