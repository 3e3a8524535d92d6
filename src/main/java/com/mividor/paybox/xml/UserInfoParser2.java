/*
 * Turns a login answer into a PaymentDetail with nested OrderItem fee kinds, using one shared
 * handler whose fields carry state between callbacks. parse resets the user_mpa buffer and the
 * current package, then hands the static instance to the reader. startElement opens packages and
 * fee kinds, and characters writes the trimmed, non-blank text of known tags into them. endElement
 * attaches finished fee kinds and packages, and endDocument stores the current package in the
 * session. When called through getInstance, the package returned is the object saved there.
 */
package com.mividor.paybox.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import com.mividor.paybox.bean.OrderItem;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.Validator;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Parser for the login account info and the fee kinds of each package
 *
 */
public class UserInfoParser2 extends DefaultHandler {

	/**
	 * Created when the class loads. Every parse registers this object, so all parses share its
	 * fields.
	 */
	private static final UserInfoParser2 instance = new UserInfoParser2();
	private PaymentDetail currentPackage;
	private OrderItem currentFeeKind;
	private List<PaymentDetail> packages;
	private String currentTag;
	/**
	 * Text received so far for the open element. It is cleared at each start and end tag, so the
	 * chunks of one element are joined and nothing carries over to the next.
	 */
	private String pendingText;
	private StringBuilder mpaBuilder; // collects the user_mpa text across chunks
	
	public static UserInfoParser2 getInstance() {
		return instance;
	}

	public void setCurrentPackage(PaymentDetail currentPackage) {
		this.currentPackage = currentPackage;
	}

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public void setPackages(List<PaymentDetail> packages) {
		this.packages = packages;
	}

	public PaymentDetail parse(String xml) {

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
            // These resets apply to the object parse runs on. They reach the handler's state when
            // parse is called on the shared instance.
            mpaBuilder = new StringBuilder();
            currentPackage = null;
            
			// Parse the xml
			XMLReader xr = factory.newSAXParser().getXMLReader();
			xr.setContentHandler(instance);
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			InputSource istr = new InputSource(is);
			xr.parse(istr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returns the last package opened. With no package element this is null. Errors are only
		// printed.
		return currentPackage;
	}

	public List<PaymentDetail> getPackages() {
		return packages;
	}

	public PaymentDetail getCurrentPackage() {
		if (currentPackage == null) {
			return null;
		} else {
			return currentPackage;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(currentTag != null){
			String chunk = new String(ch, start, length);
			// Joining chunks lets each field receive the whole text, re-set on every chunk. For
			// example, chunks "ab" and "cd" store "ab" and then "abcd".
			pendingText = (pendingText == null) ? chunk : pendingText + chunk;
			String result = pendingText;
			if (result != null) {
				result = result.trim();
			}
			// prevent blank content
			if (Validator.isEmpty(result)) {
				// pass
			} else {
				if (currentTag.equals("succeed")) {
					currentPackage.setTxnId(result);
				} else if (currentTag.equals("errCode")) {
					currentPackage.setTxnTime(result);
				} else if (currentTag.equals("errMsg")) {
					currentPackage.setTxnType(result);
				}else if (currentTag.equals("user_id")) {
					currentPackage.setBankAccount(result);
				}else if (currentTag.equals("user_name")) {
					currentPackage.setBankName(result);
				}else if (currentTag.equals("user_mobile")) {
					currentPackage.setMerchantName(result);
				}else if (currentTag.equals("user_real_name")) {
					currentPackage.setAmount(result);
				}else if (currentTag.equals("limit")) {
					currentPackage.setOrderDate(result);
				}else if (currentTag.equals("rate")) {
					currentPackage.setOrderTime(result);
				}else if (currentTag.equals("card_no")) {
					currentPackage.setRef(result);
				} else if (currentTag.equals("bank_name")) {
					currentPackage.setDesc(result);
				} else if (currentTag.equals("settle_cycle")) {
					currentPackage.setNotifyUrl(result);
				} else if (currentTag.equals("sn")) {
					// A comma-separated sn value becomes a list of tags, so "a,b" gives ["a",
					// "b"]. Spaces around commas are kept, and trailing empty parts are dropped by
					// split.
					String[] tas = result.split(",");
					ArrayList<String> list = new ArrayList<String>(Arrays.asList(tas)
							);
					currentPackage.setTags(list);
				} else if (currentTag.equals("merchant_no")) {
					currentPackage.setSign(result);
				} else if (currentTag.equals("quick_flag")) {
					currentPackage.setVersion(result);
				} else if (currentTag.equals("user_id_card")) {
					currentPackage.setEncoding(result);
				} else if (currentTag.equals("user_card_flag")) {
					currentPackage.setReturnUrl(result);
				} else if (currentTag.equals("bind_flag")) {
					currentPackage.setChannel(result);
				} else if (currentTag.equals("user_pwd_flag")) {
					currentPackage.setPayType(result);
				} else if (currentTag.equals("user_avail_money")) {
					currentPackage.setExtra(result);
				} else if (currentTag.equals("user_mpa")) {
					if (result != null && mpaBuilder != null) {
						// user_mpa is built from each raw chunk with its spaces removed, rather
						// than from the joined text. For example, chunks "AB CD" and " EF" store
						// "ABCD" and then "ABCDEF". mpaBuilder is reset only by parse, so a second
						// user_mpa element in one document is appended to the first.
						mpaBuilder.append(chunk.trim().replaceAll(" ", ""));
						currentPackage.setSignType(mpaBuilder.toString());
					}
				} else if (currentTag.equals("cancelShown")) {
					currentPackage.setIpAddr(result);
				} else if (currentTag.equals("auto_settle")) {
					currentPackage.setHolderName(result);
				} else if (currentTag.equals("enable_t0_withdraw")) {
					currentPackage.setMemo(result);
				} else if (currentTag.equals("merchant_multi_fee")) {
					currentPackage.setMoney(result);
				} else if (currentTag.equals("fee_kind_code")) {
					// Fee kind tags write to the OrderItem opened by the latest fee_kind start
					// tag: code to itemName, name to itemCode, rate to quantity and cap to
					// unitPrice.
					currentFeeKind.setItemName(result);
				} else if (currentTag.equals("fee_kind_name")) {
					currentFeeKind.setItemCode(result);
				} else if (currentTag.equals("fee_kind_rate")) {
					currentFeeKind.setQuantity(result);
				} else if (currentTag.equals("fee_kind_cap")) {
					currentFeeKind.setUnitPrice(result);
				} else if (currentTag.equals("user_reg_type")) {
					currentPackage.setAuthCode(result);
				} else if (currentTag.equals("user_reg_flag")) {
					currentPackage.setBatchNo(result);
				} else if (currentTag.equals("user_status")) {
					currentPackage.setTraceNo(result);
				} else if (currentTag.equals("need_reset_pay_password")) {
					currentPackage.setCardSeq(result);
				} else if (currentTag.equals("enable_day_withdraw")) {
					currentPackage.setSettleDate(result);
				} else if (currentTag.equals("cap")) {
					currentPackage.setPinBlock(result);
				} else if (currentTag.equals("enable_ts_withdraw")) {
					currentPackage.setChannelCode(result);
				} else if (currentTag.equals("redis_user_session_cookie")) {
					currentPackage.setResultMsg(result);
				} else if (currentTag.equals("bracelet_sn")) {
					currentPackage.setOrderNo(result);
				} else if (currentTag.equals("bracelet_bluetooth_mac")) {
					currentPackage.setBankCode(result);
				} else if (currentTag.equals("bracelet_activate_state")) {
					currentPackage.setRemark(result);
				}
			}
		}
	}

	public String getCurrentTag() {
		return currentTag;
	}

	@Override
	public void endDocument() throws SAXException {
		SessionHolder sharedApp = SessionHolder.getInstance();
		// Runs at the end of every document. It stores whatever package is current under "login",
		// or null when this parse opened none.
		sharedApp.getSession().set("login", currentPackage);
	}

	@Override
	public void endElement(String uri, String localName, String name)
	throws SAXException {
		if(name.equals("package")) {
			// A package joins the list when it closes but stays current afterwards, so parse and
			// endDocument still see it.
			packages.add(currentPackage);
		}  else if (name.equals("fee_kind")) {
			// A fee kind is added to the item list that the enclosing fee_kinds start tag created
			// on the current package.
			currentPackage.getItems().add(currentFeeKind);
		}
		currentTag = null;
		pendingText = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new package list for each document, so the list from an earlier parse is left as it
		// was.
		packages = new ArrayList<PaymentDetail>();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (name.equals("package")) {
			currentPackage = new PaymentDetail();
		} else if (name.equals("fee_kind")) {
			currentFeeKind = new OrderItem();
		} else if (name.equals("fee_kinds")) {
			// A package must already be open here. fee_kinds gives it a fresh, empty item list.
			currentPackage.setItems(new ArrayList<OrderItem>());
		}
		currentTag = name;
		pendingText = null;
	}

}
