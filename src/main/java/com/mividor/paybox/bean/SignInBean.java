package com.mividor.paybox.bean; public class SignInBean implements java.io.Serializable {}
