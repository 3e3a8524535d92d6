package com.mividor.paybox.bean; public class CardInfo implements java.io.Serializable {}
