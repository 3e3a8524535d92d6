package com.mividor.paybox.bean; public class UrlInfo implements java.io.Serializable {}
