package com.mividor.paybox.bean; public class InvoiceInfo implements java.io.Serializable {}
