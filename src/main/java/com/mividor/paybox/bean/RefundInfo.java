package com.mividor.paybox.bean; public class RefundInfo implements java.io.Serializable {}
