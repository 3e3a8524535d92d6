package com.mividor.paybox.bean; public class OrderItem implements java.io.Serializable {}
