package com.mividor.paybox.bean; public class TradeDetail implements java.io.Serializable {}
