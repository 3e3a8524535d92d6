package com.mividor.paybox.bean; public class ReceiptInfo implements java.io.Serializable {}
