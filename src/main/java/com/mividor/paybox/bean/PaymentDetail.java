package com.mividor.paybox.bean; public class PaymentDetail implements java.io.Serializable {}
