/*
 * Opens a TCP socket in the constructor and writes ESC/POS command bytes and charset-encoded text
 * straight to its output stream, in exactly the order the methods are called. A ticket is built by
 * calling initPos, then formatting and text methods, then feedAndCut, which is the only method
 * that flushes, and finally closeIOAndSocket. Modes such as bold and alignment stay in effect on
 * the printer until changed again or reset by initPos.
 */
package com.LanlaVia.LS.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 网口打印机：ESC/POS 指令经 TCP 发到打印机（ip:port），文字按 charset 编码
 */
public class NetPrinter {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    private Socket socket;
    private OutputStream outputStream;
    private String charset;

    /**
     * The connection is made here, so construction blocks and throws IOException when the printer
     * cannot be reached.
     */
    public NetPrinter(String ip, int port, String charset) throws IOException {
        this.charset = charset;
        socket = new Socket(ip, port);
        outputStream = socket.getOutputStream();
    }

    // ESC @ 初始化打印机
    public void initPos() throws IOException {
        outputStream.write(new byte[]{ESC, '@'});
    }

    // ESC E n 加粗开/关
    public void bold(boolean flag) throws IOException {
        outputStream.write(new byte[]{ESC, 'E', (byte) (flag ? 1 : 0)});
    }

    // n 个水平制表符
    public void printTabSpace(int length) throws IOException {
        for (int i = 0; i < length; i++) {
            outputStream.write('\t');
        }
    }

    // n 个空格
    public void printWordSpace(int length) throws IOException {
        for (int i = 0; i < length; i++) {
            outputStream.write(' ');
        }
    }

    /**
     * Adds no newline, so later text continues on the same line.
     */
    public void printText(String text) throws IOException {
        outputStream.write(text.getBytes(charset));
    }

    // ESC a n 对齐：0 左，1 中，2 右
    public void printLocation(int position) throws IOException {
        outputStream.write(new byte[]{ESC, 'a', (byte) position});
    }

    // ESC $ nL nH 绝对位置（nL + nH * 256 点）
    public void printLocation(int nL, int nH) throws IOException {
        // The dot position is split into low and high bytes; e.g. 300 dots is nL 44 and nH 1.
        outputStream.write(new byte[]{ESC, '$', (byte) nL, (byte) nH});
    }

    // 换行后打印文字
    public void printTextNewLine(String text) throws IOException {
        // The newline comes before the text, leaving the line open for more text after it.
        outputStream.write('\n');
        outputStream.write(text.getBytes(charset));
    }

    // n 个换行
    public void printLine(int lineNum) throws IOException {
        for (int i = 0; i < lineNum; i++) {
            outputStream.write('\n');
        }
    }

    // GS ( k 二维码：模块大小、纠错等级、存数据、打印
    public void qrCode(String code) throws IOException {
        byte[] data = code.getBytes(charset);
        // The length in the store command counts the three bytes after pL/pH plus the data: 20
        // data bytes give 23, sent as 23 and 0; 300 bytes give 303, sent as 47 and 1.
        int len = data.length + 3;
        // The four commands run in a fixed order: module size and error level are set before the
        // data is stored, and print comes last.
        outputStream.write(new byte[]{GS, '(', 'k', 3, 0, 49, 67, 8});
        outputStream.write(new byte[]{GS, '(', 'k', 3, 0, 49, 69, 48});
        outputStream.write(new byte[]{GS, '(', 'k', (byte) (len % 256), (byte) (len / 256), 49, 80, 48});
        outputStream.write(data);
        outputStream.write(new byte[]{GS, '(', 'k', 3, 0, 49, 81, 48});
    }

    // GS V 66 n 走纸到切刀位置并切纸
    public void feedAndCut() throws IOException {
        outputStream.write(new byte[]{GS, 'V', 66, 0});
        // The only flush in this class, pushing out everything written for the ticket.
        outputStream.flush();
    }

    public void closeIOAndSocket() throws IOException {
        outputStream.close();
        socket.close();
    }
}
