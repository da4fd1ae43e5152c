/*
 * Wraps the supported-printer reply. success is a string, so it is compared to "1" with equals.
 * data is null when absent.
 */
package com.LanlaVia.LS.entity.response;

import java.util.List;

/**
 * 支持的打印机列表接口返回
 */
public class PrintConfigVM {
    private String success;//"1" 成功
    private List<SupportPrinterEntity> data;

    public String getSuccess() {
        return success;
    }

    public List<SupportPrinterEntity> getData() {
        return data;
    }
}
