package com.mividor.paybox.crypto;

import java.io.IOException;

/**
 * 表示数据流处理完毕.
 * 
 */
public class StreamEndException extends IOException {

}
