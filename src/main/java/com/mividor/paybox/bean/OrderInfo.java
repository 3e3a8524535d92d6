package com.mividor.paybox.bean; public class OrderInfo implements java.io.Serializable {}
