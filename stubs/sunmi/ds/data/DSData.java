/*
 * Stand-in for the Sunmi dual-screen SDK's DSData message (see sunmi.ds.DSKernel).
 */
package sunmi.ds.data;

public class DSData {
}
