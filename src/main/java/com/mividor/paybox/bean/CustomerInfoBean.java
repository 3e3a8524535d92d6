package com.mividor.paybox.bean; public class CustomerInfoBean implements java.io.Serializable {}
