/*
 * Stand-in for the Sunmi dual-screen SDK's DSFile message (see sunmi.ds.DSKernel).
 */
package sunmi.ds.data;

public class DSFile {
}
