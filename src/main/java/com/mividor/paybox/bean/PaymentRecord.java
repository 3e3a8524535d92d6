package com.mividor.paybox.bean; public class PaymentRecord implements java.io.Serializable {}
