package com.mividor.paybox.bean; public class DeviceInfo implements java.io.Serializable {}
