/*
 * Stand-in for the M1 card reader SDK (com.pr.m1card), a native library for the serial card reader.
 * OpenUart opens the serial device file it is given and answers a handle above 0, or -1 when the
 * device cannot be opened.
 */
package com.pr.m1card;

import java.io.FileInputStream;
import java.io.IOException;

public class AndroidSDK {
    private FileInputStream uart;

    public int OpenUart(String port, int baud, int dataBits, int stopBits, int parity) {
        try {
            uart = new FileInputStream(port);
            return 1;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
