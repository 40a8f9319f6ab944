package com.talrelia.driver;

/**
 * 系统操作方法
 *
 */
public interface ISystemOperate {

    /**
     * 发送到232口
     *
     * @param command 要发送的值
     */
    void sendToPort232(byte[] command);

    /**
     * 发送到485口
     *
     * @param command 要发送的值
     */
    void sendToPort485(byte[] command);

    /**
     * 对硬件进行检测并返回结果
     */
    void validateHardware();

    /**
     * 修改系统默认设置
     *
     * @param device 设备数据
     */
    void setSystemConfig(byte[] device);

    /**
     * 返回当前的系统设置
     */
    void getSystemConfig();

    /**
     * 摄像头二维码扫描
     */
    void openCardScanner();

    /**
     * 打开身份证扫描仪
     */
    @Deprecated
    void openIdCardScanner();

    /**
     * 发送到其他自定义串口
     *
     * @param serialId 要发送的串口ID
     * @param baudRate 波特率 抽象对应值
     * @param data     要发送的数据
     */
    void sendCustomBytes(byte serialId, byte baudRate, byte[] data);
}
