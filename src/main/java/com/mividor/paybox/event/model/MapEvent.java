package com.mividor.paybox.event.model; public class MapEvent {}
