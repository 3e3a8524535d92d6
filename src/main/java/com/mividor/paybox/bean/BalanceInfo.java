package com.mividor.paybox.bean; public class BalanceInfo implements java.io.Serializable {}
