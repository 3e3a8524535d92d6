package com.mividor.paybox.bean; public class AccountInfo2 implements java.io.Serializable {}
