/*
 * Both checks ignore their argument and return a null Boolean, which callers must test before
 * unboxing.
 */
package com.mividor.paybox.util2;

public class Validator2 {

  /**
   * 未实现，始终返回 null
   */
  public Boolean isValid(String idNum) {
    Boolean result = null;
    return result;
  }

  /**
   * 未实现，始终返回 null
   */
  public Boolean isSupported(String idType) {
    Boolean result = null;
    return result;
  }

}
