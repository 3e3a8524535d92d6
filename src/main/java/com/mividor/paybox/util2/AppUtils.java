package com.mividor.paybox.util2; public class AppUtils {}
