package com.mividor.paybox.bean; public class RequestParams implements java.io.Serializable {}
