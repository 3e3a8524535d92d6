package com.mividor.paybox.common; public class EventMessages {}
