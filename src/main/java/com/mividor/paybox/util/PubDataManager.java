package com.mividor.paybox.util; public class PubDataManager {}
