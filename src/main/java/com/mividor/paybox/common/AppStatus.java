package com.mividor.paybox.common; public class AppStatus {}
