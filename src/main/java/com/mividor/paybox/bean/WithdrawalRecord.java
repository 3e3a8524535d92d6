package com.mividor.paybox.bean; public class WithdrawalRecord implements java.io.Serializable {}
