package com.mividor.paybox.bean; public class PayResult implements java.io.Serializable {}
