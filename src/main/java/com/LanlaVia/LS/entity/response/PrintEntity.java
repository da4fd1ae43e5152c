/*
 * Describes one print line: its content plus two string flags that mark the line as a logo or a QR
 * code. Only getters exist, so lines are filled by parsing.
 */
package com.LanlaVia.LS.entity.response;

/**
 * assets/print.json 中的一行打印内容
 */
public class PrintEntity {
    private String isLogo;//"1" 为 logo 图片
    private String isQRCode;//"1" 为二维码
    private String content;

    public String getIsLogo() {
        return isLogo;
    }

    public String getIsQRCode() {
        return isQRCode;
    }

    public String getContent() {
        return content;
    }
}
