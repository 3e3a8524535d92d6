package com.mividor.paybox.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;

/**
 * 按块的编码/解码处理
 * 
 */
public abstract class AbstractBlockCodec {

    /**
     * 固定区块大小.
     * 
     * @return 固定区块大小.
     */
    protected abstract int getBlockSize();

    /**
     * 读取一块数据.
     * 
     * @param in in.
     * @param buffer buffer.
     * @param offset offset.
     * @param len len.
     * @return 读取的个数.
     * @throws IOException IOException.
     */
    protected int readBlock(InputStream in, byte[] buffer, int offset, int len) throws IOException {
        int output = 0;
        int ch;
        while (true) {
            if (output < len) {
                if ((ch = in.read()) != -1) {
                    buffer[output + offset] = (byte) ch;
                    output++;
                    continue;
                }
                return output == 0 ? -1 : output;
            }
            return len;
        }
    }

    /**
     * 进行加密或解密转换.
     * 
     * @param in
     *            加密后或解密前的数据流
     * @param out
     *            解密后或加密前的数据流
     * @throws IOException
     *             如果出现I/O错误
     */
    public void transform(InputStream in, OutputStream out) throws IOException {
        PushbackInputStream pbin = new PushbackInputStream(in);

        onBegin(pbin, out);

        // 循环读取一条消息
        while (true) {
            try {
                int length = readLength(pbin, out);
                int remain = length;

                int id = 0;
                while (id + getBlockSize() < remain) {
                    processBlock(pbin, out, getBlockSize());
                    id += getBlockSize();
                }

                // 处理最后一块数据
                if (id + getBlockSize() == remain) {
                    processBlock(pbin, out, getBlockSize());
                    id += getBlockSize();
                } else {
                    processBlock(pbin, out, remain - id);
                    id += (remain - id);
                }

                onRecordEnd(pbin, out);
            } catch (StreamEndException e) {
                break;
            }
        }

        onEnd(pbin, out);
    }

    /**
     * 处理开始.
     * 
     * @param pbin
     *            PushbackInputStream
     * @param out
     *            OutputStream
     * @throws IOException
     *             IOException
     */
    protected void onBegin(PushbackInputStream pbin, OutputStream out) throws IOException {
        return;
    }

    /**
     * 处理一块.
     * 
     * @param pbin
     *            pbin
     * @param out
     *            out
     * @param len
     *            len
     * @throws IOException
     *             IOException
     */
    protected void processBlock(PushbackInputStream pbin, OutputStream out, int len) throws IOException {
        throw new StreamEndException();
    }

    /**
     * 进行加密或解密转换.
     * 
     * @param in
     *            加密后或解密前的数据流
     * @return 解密后或加密前的字节数组
     * @throws IOException
     *             如果出现I/O错误
     */
    public byte[] transformBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        transform(in, out);

        return out.toByteArray();
    }

    /**
     * 进行加密或解密转换.
     * 
     * @param str
     *            字符串
     * @return 字节数组，内容为加密后或解密后
     * @throws IOException
     *             异常
     */
    public byte[] transformString(String str) throws IOException {
        byte[] input = new byte[str.length()];
        str.getBytes(0, str.length(), input, 0);

        ByteArrayInputStream in = new ByteArrayInputStream(input);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        transform(in, out);

        return out.toByteArray();
    }

    /**
     * 头部长度.
     * @return 头部长度.
     */
    protected abstract int getHeaderLength();

    /**
     * 进行加密或解密转换.
     * 
     * @param in
     *            加密后或解密前的数据流
     * @return 解密后或加密前的ByteBuffer
     * @throws IOException
     *             如果出现I/O错误
     */
    public ByteBuffer transformToBuffer(InputStream in) throws IOException {
        return ByteBuffer.wrap(transformBytes(in));
    }

    /**
     * 进行加密或解密转换.
     * 
     * @param str
     *            字符串
     * @return ByteBuffer ByteBuffer
     * @throws IOException
     *             异常
     */
    public ByteBuffer transformStringToBuffer(String str) throws IOException {
        return ByteBuffer.wrap(transformString(str));
    }

    /**
     * 处理记录结尾.
     * 
     * @param pbin
     *            pbin
     * @param out
     *            out
     * @throws IOException
     *             IOException
     */
    protected void onRecordEnd(PushbackInputStream pbin, OutputStream out) throws IOException {
        return;
    }

    /**
     * 处理结尾.
     * 
     * @param pbin
     *            pbin
     * @param out
     *            out
     * @throws IOException
     *             IOException
     */
    protected void onEnd(PushbackInputStream pbin, OutputStream out) throws IOException {
        return;
    }

    /**
     * 读取长度.
     * 
     * @param in
     *            in
     * @param out
     *            out
     * @return 长度
     * @throws IOException
     *             IOException
     */
    protected int readLength(PushbackInputStream in, OutputStream out) throws IOException {
        return getHeaderLength();
    }

}
