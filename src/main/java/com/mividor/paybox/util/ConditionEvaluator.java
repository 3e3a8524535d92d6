/*
 * Evaluates a small condition language against an XML DOM node. evaluateCondition splits the
 * condition at most once, on ' and ' or ' or ', and hands each side to evaluateComparison, which
 * splits on the first '='. resolveOperand turns each operand into a string taken from a quoted
 * literal, an attribute or a child element's text. Comparison is exact string equality, and
 * attribute and element values are trimmed first; for <p type="A"><code> 7 </code></p>, the
 * condition "@type = 'A' and code = '7'" is true.
 */
package com.mividor.paybox.util;

import com.mividor.paybox.util2.CommonUtil;
import com.mividor.paybox.util2.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConditionEvaluator {
    /*
     * Supported conditions:
     * 1. x = y
     * 2. comparison and comparison
     * 3. comparison or comparison
     * An operand is a quoted literal, "@attr" for an attribute of the node,
     * or the name of a child element of the node.
     */
    final static String[] AND_OR_OPERATORS = { " and ", " or " };
    final static String[] EQUALS_OPERATOR = { "=" };
    public static String substringBetween(String context,String def,char startChar,char endChar)
    {
        // Returns the text between the first startChar and the next endChar after it, else def;
        // with the same char for both, "x = 'ab'" gives ab.
        int p1 = context.indexOf(startChar);
        int p2 = context.indexOf(endChar, p1 + 1);
        if (p1 >= 0 && p2 >= 0)
            return context.substring(p1 + 1, p2);
        else
            return def;
    }

    /**
     * Evaluates <code>condition</code> against <code>resolver</code>; a blank condition is true.
     */
    public static boolean evaluateCondition(Node resolver, String condition) {
        if (CommonUtil.isBlank(condition)) {
            return true;
        }

        String a = "", b = "";
        int idx = 0;
        // ' and ' is tried before ' or ', so a condition holding both is split at its first ' and
        // ', and everything after it, ' or ' included, becomes the right-hand side.
        for (; idx < AND_OR_OPERATORS.length; ++idx) {
            int p = condition.indexOf(AND_OR_OPERATORS[idx]);
            if (p >= 0) {
                a = condition.substring(0, p).trim();
                b = condition.substring(p + AND_OR_OPERATORS[idx].length());
                Logger.info(a);Logger.info(b);
                break;
            }
        }

        if (idx == AND_OR_OPERATORS.length) //only have an equation
            return evaluateComparison(resolver, condition);

        boolean a2 = evaluateComparison(resolver, a);
        boolean b2 = evaluateComparison(resolver, b);

        if (AND_OR_OPERATORS[idx].trim().equals("and")) {
            return a2 & b2;
        }

        if (AND_OR_OPERATORS[idx].trim().equals("or")) {
            return a2 | b2;
        }

        return false;
    }

    private static boolean evaluateComparison(Node resolver, String comp) {
        // Only the text inside the first pair of parentheses is kept, so "(@id = '1')" becomes
        // "@id = '1'"; without both parentheses the comparison is used whole.
        comp = substringBetween(comp, comp, '(' ,')').trim();

        String a = "", b = "";
        int i = 0;
        for (; i < EQUALS_OPERATOR.length; ++i) {
            int p = comp.indexOf(EQUALS_OPERATOR[i]);
            if (p >= 0) {
                a = comp.substring(0, p).trim();
                b = comp.substring(p + EQUALS_OPERATOR[i].length()).trim();
                break;
            }
        }
        // A comparison with no '=' evaluates to false instead of raising an error.
        if (i == EQUALS_OPERATOR.length)
            return false;
        String aValue = resolveOperand(resolver, a);
        String bValue = resolveOperand(resolver, b);
        if (EQUALS_OPERATOR[i].equals("="))
            return aValue.equals(bValue);

        return false;
    }

    private static String resolveOperand(Node resolver, String operand) {
        String a = substringBetween(operand ,"" , '\'', '\'');
        if (CommonUtil.isBlank(a)) {
            a = substringBetween(operand, "", '"', '"');
            if (CommonUtil.isBlank(a)) {
                // A bare name matches direct children only, and the first match wins; with no
                // match the result is "", so a missing field equals the literal ''.
                if (!operand.startsWith("@"))//fields in the xml program
                {
                    NodeList list = resolver.getChildNodes();
                    for (int i = 0; i < list.getLength(); ++i) {
                        Node n = list.item(i);
                        if (n.getNodeName().equals(operand)) {
                            return CommonUtil.trimToEmpty(XmlUtils.getTextContent(n));
                        }
                    }
                    return "";
                }
                a = XmlUtils.getAttributeValue(resolver, operand.substring(1));
                a = CommonUtil.trimToEmpty(a);
            }
        }
        return a;
    }
}
