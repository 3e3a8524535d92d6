package com.mividor.paybox.bean; public class PayOrderInfo implements java.io.Serializable {}
