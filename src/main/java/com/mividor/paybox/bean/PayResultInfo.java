package com.mividor.paybox.bean; public class PayResultInfo implements java.io.Serializable {}
