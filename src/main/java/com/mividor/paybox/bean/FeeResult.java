package com.mividor.paybox.bean; public class FeeResult implements java.io.Serializable {}
