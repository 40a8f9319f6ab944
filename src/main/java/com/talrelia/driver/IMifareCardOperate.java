package com.talrelia.driver;

/**
 * Mifare卡操作
 * 需要先进行验证
 * 任意多次
 */
public interface IMifareCardOperate {
    /**
     * 验证Mifare密钥A
     *
     * @param sector 地址
     * @param key    密钥
     */
    void mifareValidateSectorByKeyA(byte sector, byte[] key);

    /**
     * 验证Mifare密钥B
     *
     * @param sector 地址
     * @param key    密钥
     */
    void mifareValidateSectorByKeyB(byte sector, byte[] key);

    /**
     * 读块数据
     *
     * @param address 地址
     */
    void mifareReadBlockData(byte address);

    /**
     * 写块数据
     *
     * @param address 地址
     * @param data    数据
     */
    void mifareWriteBlockData(byte address, byte[] data);

    /**
     * 加值
     * 加值后要从寄存器读取
     *
     * @param address 目的块地址
     * @param value   要增加的值
     */
    void mifareBlockAddValue(byte address, int value);

    /**
     * 减值
     * 减值后要从寄存器读取
     *
     * @param address 目的块地址
     * @param value   要减去的值
     */
    void mifareBlockMinusValue(byte address, int value);

    /**
     * 复制块
     *
     * @param fromAddress 源块地址
     * @param toAddress   目的块地址
     */
    void mifareCopyBlockData(byte fromAddress, byte toAddress);

    /**
     * 休眠
     */
    void mifareSleep();
}
