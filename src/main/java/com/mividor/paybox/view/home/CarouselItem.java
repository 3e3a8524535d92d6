package com.mividor.paybox.view.home;

/**
 * 首页轮播图的一项
 */
public class CarouselItem {
}
