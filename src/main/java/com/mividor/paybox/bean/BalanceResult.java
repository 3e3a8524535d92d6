package com.mividor.paybox.bean; public class BalanceResult implements java.io.Serializable {}
