package com.mividor.paybox.bean; public class AppSession implements java.io.Serializable {}
