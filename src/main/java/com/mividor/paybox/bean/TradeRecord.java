package com.mividor.paybox.bean; public class TradeRecord implements java.io.Serializable {}
