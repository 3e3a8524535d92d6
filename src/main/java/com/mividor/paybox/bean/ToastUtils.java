package com.mividor.paybox.bean; public class ToastUtils implements java.io.Serializable {}
