package com.mividor.paybox.bean; public class NotifacationInfo implements java.io.Serializable {}
