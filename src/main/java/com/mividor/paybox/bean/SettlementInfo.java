package com.mividor.paybox.bean; public class SettlementInfo implements java.io.Serializable {}
