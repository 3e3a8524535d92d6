/*
 * Parses a public-data XML string with SAX into one AppSession plus several item lists, and
 * publishes them to the shared session when the document ends. parsePubData resets the two text
 * accumulators and runs the single shared instance as the content handler. startElement records
 * the current tag, creates the AppSession at each header, makes a fresh list for an items element
 * by its id attribute, and builds an AppSession for each item from its attributes. characters
 * copies the current tag's text into AppSession fields, and endElement files each finished item
 * into the list picked by the latest items id. All state lives on the one instance, so parses must
 * not overlap, and a list a later document does not recreate keeps its earlier content.
 */
package com.mividor.paybox.xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.mividor.paybox.bean.AppSession;
import com.mividor.paybox.bean.cache.SessionHolder;

/**
 * SAX解析公共数据XML
 * 
 */
public class PubDataParser extends DefaultHandler {
    /**
     * Created only when a header element starts; characters writes into it, so any mapped tag's
     * text must come after a header.
     */
    private AppSession pubData;
    private List<AppSession> bankList;  //银行卡列表
    private List<AppSession> drawBankList;  //提现银行卡列表
    /**
     * Never created in this class, although endElement adds transferTitle items to it, so
     * setTransferTitles must supply a list before such a document is parsed.
     */
    private List<AppSession> transferTitles;
    /**
     * Like transferTitles, only set from outside; endElement adds welcomeInfo items to it.
     */
    private List<AppSession> welcomeInfos;
    private List<AppSession> phonePriceList;
    private List<AppSession> adList;
    /**
     * Created by an items element with id avaiableFunction and filled from the avaiableFunction
     * attribute of item elements.
     */
    private List<String> availableFunctions;  //支持的业务功能列表
    /**
     * Set at every start element and cleared at every end element, so text between a closing tag
     * and the next opening tag is ignored.
     */
    private String currentTag;
    private AppSession currentItem;
    /**
     * Not reset between documents; endElement uses the latest value to choose the list for each
     * item.
     */
    private String currentItemsId;
    private StringBuilder pubKeyBuilder;
    private StringBuilder verDescBuilder;

    /**
     * Lazily created by getInstance and reused for every parse.
     */
    private static PubDataParser instance = null;

    private PubDataParser() {
    }

    /**
     * 获取XML解析器对象
     */
    public static PubDataParser getInstance() {
        // The second null check inside the lock keeps two racing first calls from each building an
        // instance.
        if (instance == null) {
            synchronized (PubDataParser.class) {
                if (instance == null) {
                    instance = new PubDataParser();
                }
            }
        }
        return instance;
    }

    public void setPubData(AppSession pubData) {
        this.pubData = pubData;
    }

    public void setCurrentTag(String currentTag) {

        this.currentTag = currentTag;
    }

    public void setBankList(List<AppSession> bankList) {
        this.bankList = bankList;
    }

    public AppSession parsePubData(String xml) {
        try {
            // 创建一个解析类
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Fresh builders per parse keep pub_key and ver_desc text from an earlier document out
            // of this one; characters appends to them, so they must exist before parsing starts.
            pubKeyBuilder = new StringBuilder();
            verDescBuilder = new StringBuilder();
            XMLReader xmlReader = factory.newSAXParser().getXMLReader();
            // 禁止解析外部实体，解析器不支持时忽略
            try {
                // A parser that does not recognise these features throws SAXException, which is
                // swallowed so parsing goes on with its defaults.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            // 关联一个事件处理器
            xmlReader.setContentHandler(instance);
            // The string is encoded with the platform default charset and the parser decodes those
            // bytes.
            ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
            xmlReader.parse(new InputSource(bais));

        } catch (Exception e) {
            // Any failure, including one thrown inside a handler callback, is printed and
            // swallowed; the caller then gets whatever pubData holds, which may be partly filled,
            // left from an earlier parse, or null.
            e.printStackTrace();
        }
        return pubData;
    }

    public List<AppSession> getBankList() {
        return bankList;
    }

    public void setTransferTitles(List<AppSession> transferTitles) {
        this.transferTitles = transferTitles;
    }

    public List<AppSession> getTransferTitles() {
        return transferTitles;
    }

    public void setWelcomeInfos(List<AppSession> welcomeInfos) {
        this.welcomeInfos = welcomeInfos;
    }

    public List<AppSession> getWelcomeInfos() {
        return welcomeInfos;
    }


    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Null between elements, so whitespace and text outside a tag are dropped.
        if (currentTag != null) {
            // Except for ver_desc and pub_key, each call sets its field from only this call's
            // chunk of text.
            String data = new String(ch, start, length);
            // Each tag's text goes to an AppSession setter whose name need not match the tag, for
            // example succeed to setUserId; code reading pubDataInfo must use the same mapping.
            if (currentTag.equals("succeed")) {
                pubData.setUserId(data);
            } else if (currentTag.equals("errMsg")) {
                pubData.setPhone(data);
            } else if (currentTag.equals("errCode")) {
                pubData.setUserName(data);
            } else if (currentTag.equals("version")) {
                pubData.setEmail(data);
            } else if (currentTag.equals("download_url")) {
                pubData.setRealName(data);
            } else if (currentTag.equals("upload_html_path")) {
                pubData.setSex(data);
            } else if (currentTag.equals("rate")) {
                //费率
                pubData.setOccupation(data);
            } else if (currentTag.equals("max_limit")) {
                pubData.setNation(data);
            } else if (currentTag.equals("welcome_url")) {
                pubData.setDepartment(data);
            } else if (currentTag.equals("background_url")) {
                pubData.setCompany(data);
            } else if (currentTag.equals("down_flag")) {
                pubData.setAddress(data);
            } else if (currentTag.equals("ver_desc")) {
                //ver_desc可能分段到达，累加后整体保存
                if (data != null && verDescBuilder != null) {
                    verDescBuilder.append(data);
                    // The whole accumulated text is stored after each chunk, so chunks "new " and
                    // "features" end as "new features".
                    pubData.setIdCard(verDescBuilder.toString());
                }
            } else if (currentTag.equals("pub_key")) {
                if (data != null && pubKeyBuilder != null) {
                    // Only space characters are removed, not tabs or newlines; chunks "ab c" and
                    // "de" end as "abcde".
                    data = data.replaceAll(" ", "");
                    pubKeyBuilder.append(data);
                    pubData.setBankBranch(pubKeyBuilder.toString());//pub_key可能分段到达，去掉空格累加后整体保存
                }
            } else if ("query_balance".equals(currentTag)) {//查询余额
                // trim strips surrounding whitespace from this chunk only.
                pubData.setMerchantName(data.trim());
            } else if ("instant_transfer".equals(currentTag)) {//即时转账
                pubData.setTerminalNo(data.trim());
            } else if ("credit_card_repay".equals(currentTag)) {// 还款
                pubData.setBatchNo(data.trim());
            } else if ("mobile_recharge".equals(currentTag)) {// 话费充值
                pubData.setTraceNo(data.trim());
            } else if ("buy_terminal".equals(currentTag)) {// 购买终端
                pubData.setAuthCode(data.trim());
            } else if ("yipaifu".equals(currentTag)) {//一拍付
                pubData.setExtra(data.trim());
            } else if (currentTag.equals("china_mobile")) {
                if (data != null) {
                    // Pieces are appended, not replaced, so "134,135" adds two entries and a
                    // second chunk adds more; "134,,135" adds an empty middle entry, while
                    // trailing empty pieces are dropped by split.
                    final String[] arrays = data.split(",");
                    if (arrays != null && arrays.length > 0) {
                        for (int i = 0; i < arrays.length; i++) {
                            pubData.getOrderList().add(arrays[i]);
                        }
                    }

                }
            } else if (currentTag.equals("china_unicom")) {
                if (data != null) {
                    final String[] arrays = data.split(",");
                    if (arrays != null && arrays.length > 0) {
                        for (int i = 0; i < arrays.length; i++) {
                            pubData.getCardList().add(arrays[i]);
                        }
                    }

                }
            } else if (currentTag.equals("china_telecom")) {
                if (data != null) {
                    final String[] arrays = data.split(",");
                    if (arrays != null && arrays.length > 0) {
                        for (int i = 0; i < arrays.length; i++) {
                            pubData.getLogList().add(arrays[i]);
                        }
                    }

                }
            } else if (currentTag.equals("t0_draw_max_amout")) {
                pubData.setBizType(data.trim());
            } else if (currentTag.equals("pos_risk_control_stage1_amount")) {//第一阶段风控阈值
                pubData.setChannelCode(data.trim());
            } else if (currentTag.equals("pos_risk_control_stage2_amount")) {//第二阶段风控阈值
                pubData.setChannelName(data.trim());
            } else if (currentTag.equals("pos_risk_control_bankcard_max_checkcount_day")) {//风控银行卡每天最大检查次数
                // Non-numeric text throws NumberFormatException, which stops the parse, leaves
                // later fields unset, skips endDocument, and is swallowed in parsePubData.
                pubData.setRetryCount(Integer.parseInt(data.trim()));
            } else if (currentTag.equals("include_debit_card")) {
                pubData.setIncludeDebitCard(data.trim());
            } else if (currentTag.equals("include_credit_card")) {
                pubData.setReturnUrl(data.trim());
            } else if (currentTag.equals("wechat_pay_min_amount")) {
                pubData.setVersion(data.trim());
            } else if (currentTag.equals("wechat_pay_max_amount")) {
                pubData.setCharset(data.trim());
            } else if (currentTag.equals("wechat_setting")) {
                pubData.setSignKey(data.trim());
            } else if (currentTag.equals("web_draw_min_amount")) {
                pubData.setSignType(data.trim());
            }
        }
    }

    public void setPhonePriceList(List<AppSession> phonePriceList) {
        this.phonePriceList = phonePriceList;
    }

    public List<AppSession> getPhonePriceList() {
        return phonePriceList;
    }

    @Override
    public void endDocument() throws SAXException {
        // Runs only when parsing reaches the end; a list published here is null if no matching
        // items element has created it yet. transferTitles and welcomeInfos are not stored.
        SessionHolder.getInstance().getSession().set("pubDataInfo", pubData);
        SessionHolder.getInstance().getSession().set("pubBankListInfo", bankList);
        /**
         * 下发余额提现银行卡列表
         */
        SessionHolder.getInstance().getSession().set("pubDrawBankListInfo", drawBankList);
        SessionHolder.getInstance().getSession().set("pubPhonePriceListInfo", phonePriceList);
        SessionHolder.getInstance().getSession().set("pubAdListInfo", adList);
        SessionHolder.getInstance().getSession().set("pubAvaiableListInfo", availableFunctions);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equals("header")) {

        }
        if (qName.equals("body")) {

        }
        // currentItemsId must have been set by an earlier items element, or the equals call throws
        // NullPointerException; items under an id with no branch here, such as avaiableFunction,
        // are not kept.
        if (qName.equals("item")) {
            if (currentItemsId.equals("bank")) {
                bankList.add(currentItem);
            } else if (currentItemsId.equals("drawBankList")) {
                drawBankList.add(currentItem);
            } else if (currentItemsId.equals("transferTitle")) {
                transferTitles.add(currentItem);
            } else if (currentItemsId.equals("welcomeInfo")) {
                welcomeInfos.add(currentItem);
            } else if (currentItemsId.equals("mob")) {
                phonePriceList.add(currentItem);
            } else if (currentItemsId.equals("ad")) {
                adList.add(currentItem);
            }
        }
        // Cleared for every closing element, including header, body and items.
        currentTag = null;
    }

    public AppSession getPubData() {
        return pubData;
    }

    public String getCurrentTag() {

        return currentTag;
    }

    @Override
    public void startDocument() throws SAXException {
        // No state is reset here, so fields keep values from the previous parse until overwritten.
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, final Attributes attributes) throws SAXException {
        // Set before the branches so characters applies the text to this element.
        currentTag = qName;
        if (qName.equals("header")) {
            // A second header in one document replaces the AppSession and drops fields set so far.
            pubData = new AppSession();
        }
        // 表示是items对象
        if (qName.equals("items")) {
            // Only the id attribute is read; a repeated items block with the same id replaces that
            // list with an empty one.
            for (int i = 0; i < attributes.getLength(); i++) {
                if ("id".equals(attributes.getQName(i))) {
                    currentItemsId = attributes.getValue(i);
                    if (currentItemsId.equals("bank")) {
                        // 实例化银行卡数据集合
                        bankList = new ArrayList<AppSession>();
                    } else if (currentItemsId.equals("drawBankList")) {
                        // 实例化提现银行卡数据集合
                        drawBankList = new ArrayList<AppSession>();
                    } else if (currentItemsId.equals("mob")) {
                        phonePriceList = new ArrayList<AppSession>();
                    } else if (currentItemsId.equals("ad")) {
                        adList = new ArrayList<AppSession>();
                    } else if (currentItemsId.equals("avaiableFunction")) {
                        availableFunctions = new ArrayList<String>();
                    }
                }
            }
        }
        //表示是item对象
        if (qName.equals("item")) {
            // Both abname and bank_name are written with setZipCode, so when both are present the
            // one later in the attribute list is kept.
            this.currentItem = new AppSession();
            for (int i = 0; i < attributes.getLength(); i++) {
                if ("price".equals(attributes.getQName(i))) {
                    currentItem.setCvv(attributes.getValue(i));
                } else if ("amount".equals(attributes.getQName(i))) {
                    // 金额
                    currentItem.setPayPassword(attributes.getValue(i));
                } else if ("maker".equals(attributes.getQName(i))) {
                    currentItem.setNickname(attributes.getValue(i));
                } else if ("bank_no".equals(attributes.getQName(i))) {
                    currentItem.setProvince(attributes.getValue(i));
                } else if ("abname".equals(attributes.getQName(i))) {
                    currentItem.setZipCode(attributes.getValue(i));
                } else if ("logo_src".equals(attributes.getQName(i))) {
                    currentItem.setBankName(attributes.getValue(i));
                } else if ("credit_type".equals(attributes.getQName(i))) {
                    currentItem.setCardNo(attributes.getValue(i));
                } else if ("verify_length".equals(attributes.getQName(i))) {
                    currentItem.setCardHolder(attributes.getValue(i));
                } else if ("verify_code".equals(attributes.getQName(i))) {
                    currentItem.setExpiryDate(attributes.getValue(i));
                } else if ("bank_name".equals(attributes.getQName(i))) {
                    currentItem.setZipCode(attributes.getValue(i));
                } else if ("bank_code".equals(attributes.getQName(i))) {
                    currentItem.setCity(attributes.getValue(i));
                } else if ("mob_flag".equals(attributes.getQName(i))) {
                    currentItem.setMerchantNo(attributes.getValue(i));
                } else if ("avaiableFunction".equals(attributes.getQName(i))) {
                    // Requires availableFunctions to have been created by an avaiableFunction
                    // items element earlier in this or a previous document.
                    availableFunctions.add(attributes.getValue(i));
                }
            }
        }
    }
}
