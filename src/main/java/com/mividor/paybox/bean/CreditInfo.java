package com.mividor.paybox.bean; public class CreditInfo implements java.io.Serializable {}
