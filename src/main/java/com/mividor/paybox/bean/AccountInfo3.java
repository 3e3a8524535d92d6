package com.mividor.paybox.bean; public class AccountInfo3 implements java.io.Serializable {}
