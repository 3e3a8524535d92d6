package com.mividor.paybox.util2.image; public class ImageLoader {}
