package com.mividor.paybox.bean; public class PackageInfo implements java.io.Serializable {}
