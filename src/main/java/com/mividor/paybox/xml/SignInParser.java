/*
 * Parses a sign-in response into one SignInBean. parse resets the text buffer and the result, then
 * runs the static instance as the handler. A package start creates the bean, characters copies the
 * trimmed text of known tags into it, and endDocument stores it in the SessionHolder session under
 * "signIn". parse returns that result.
 */
package com.mividor.paybox.xml;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.mividor.paybox.bean.SignInBean;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.Validator;

public class SignInParser extends DefaultHandler {
    private static final SignInParser instance = new SignInParser();
    /**
     * Created in parse, not at construction. startElement calls setLength on it, so the buffer
     * exists only after parse has run once.
     */
    private StringBuilder text;
    private SignInBean result;
    private String currentTag;
    private String lastText;

    public static SignInParser getInstance() {
        return instance;
    }

    public void setCurrentTag(String tag) {
        this.currentTag = tag;
    }

    public SignInBean parse(String msg) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // The buffer and result are reset on the object parse is called on, while the static
            // instance is the handler. The two match only through getInstance.
            this.text = new StringBuilder();
            // Cleared so a message without a package element yields null rather than an earlier
            // bean.
            this.result = null;
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(SignInParser.instance);
            // External entities are never loaded
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // Encoded with the platform default charset.
            ByteArrayInputStream mbs = new ByteArrayInputStream(msg.getBytes());
            InputSource is = new InputSource(mbs);
            xr.parse(is);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the message has no package element, null is returned. The same holds after an
        // exception thrown before the first package.
        return this.result;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (currentTag != null) {
            // The buffer holds the whole text of the element so far. For example, "\n  E01\n"
            // inside errCode becomes "E01" after trimming.
            String value = text.append(ch, start, length).toString();
            if (value != null) {
                value = value.trim();
            }
            // Trimming and skipping empty text stops indentation from overwriting a value. A split
            // text node is gathered in full before it is stored.
            if (Validator.isEmpty(value)) {
                return;
            }

            // A matched tag before any package element calls a setter on a null result.
            if (currentTag.equals("succeed")) {
                result.setSucceed(value);
            } else if (currentTag.equals("errCode")) {
                result.setErrCode(value);
            } else if (currentTag.equals("errMsg")) {
                result.setErrMsg(value);
            } else if (currentTag.equals("tmk")) {
                result.setTmk(value);
            } else if (currentTag.equals("tmk_tpk")) {
                result.setTmkTpk(value);
            } else if (currentTag.equals("tmk_tak")) {
                result.setTmkTak(value);
            } else if (currentTag.equals("chip_key")) {
                result.setChipKey(value);
            } else if (currentTag.equals("aid")) {
                result.setAid(value);
            } else if (currentTag.equals("sign_in")) {
                result.setSignIn(value);
            } else if (currentTag.equals("tmk_cv")) {
                result.setTmkCv(value);
            } else if (currentTag.equals("tpk_cv")) {
                result.setTpkCv(value);
            } else if (currentTag.equals("tak_cv")) {
                result.setTakCv(value);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Runs only at the end of the document. It stores the result, possibly null, in the
        // session map, replacing an earlier value.
        SessionHolder.getInstance().getSession().put("signIn", this.result);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equals("package")) {
            ;
        }

        // Clearing the tag keeps text after a closing tag from reaching a setter.
        this.currentTag = null;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("package")) {
            // A new bean for each package element, so if a message has two, the last one wins.
            this.result = new SignInBean();
        }

        // Reset before the tag changes so the next element's text starts empty.
        this.text.setLength(0);
        this.currentTag = qName;
    }
}
