package com.mividor.paybox.bean; public class WithdrawInfo implements java.io.Serializable {}
