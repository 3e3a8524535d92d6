package com.mividor.paybox.bean; public class TransferInfo implements java.io.Serializable {}
