package com.mividor.paybox.bean; public class ReceiptData implements java.io.Serializable {}
