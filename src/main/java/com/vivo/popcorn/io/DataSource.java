package com.vivo.popcorn.io;

import java.io.Closeable;

/**
 * 打开数据的接口
 *
 * @param <S> 数据连接的描述
 */
public interface DataSource<S extends DataSpec> extends Closeable {

    /**
     * 打开数据连接
     * @param spec 数据连接
     */
    void open(S spec);

    /**
     * Reads into buffer from its start; the ranged variant below takes an offset and a limit.
     */
    int read(byte[] buffer) throws Exception;

    /**
     * 获取文件信息
     * @return 文件信息
     */
    SourceInfo info();

    /**
     * @param buffer 读入数据的缓冲区
     * @param offset 第一个字节放入缓冲区的位置
     * @param readLength 读到缓冲区的最大字节数
     * @throws Exception 读取错误
     */
    int read(byte[] buffer, int offset, int readLength) throws Exception;


    /**
     * @return <tt>true</tt> 数据已经关闭
     */
    boolean closed();

    /**
     * 释放资源
     */
    @Override
    void close();

    /**
     * The spec type S matches the one accepted by open.
     */
    S spec();
}
