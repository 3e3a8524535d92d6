package com.mividor.paybox.bean; public class BankInfo implements java.io.Serializable {}
