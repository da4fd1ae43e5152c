// Stand-in for the serial-port library class android.serialport.SerialPortFinder: the code only
// declares fields of this type and calls nothing on it.
package android.serialport;

public class SerialPortFinder {
}
