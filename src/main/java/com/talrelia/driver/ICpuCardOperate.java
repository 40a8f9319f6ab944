package com.talrelia.driver;

/**
 * CPU卡操作
 *
 */
public interface ICpuCardOperate {
    /**
     * CPU卡APDU操作
     *
     * @param apdu APDU指令
     */
    void cpuApdu(byte[] apdu);

    /**
     * SAM卡复位
     *
     * @param samSlot SAM卡槽号
     * @param mode    复位卡槽号
     */
    void samActive(byte samSlot, int mode);

    /**
     * SAM卡操作
     *
     * @param samSlot SAM卡槽号
     * @param apdu    APDU指令
     */
    void samApdu(byte samSlot, byte[] apdu);
}
