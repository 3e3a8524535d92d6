package com.mividor.paybox.bean; public class AccountInfo implements java.io.Serializable {}
