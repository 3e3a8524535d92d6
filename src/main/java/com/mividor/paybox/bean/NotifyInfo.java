package com.mividor.paybox.bean; public class NotifyInfo implements java.io.Serializable {}
