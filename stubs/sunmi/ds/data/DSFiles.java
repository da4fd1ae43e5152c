/*
 * Stand-in for the Sunmi dual-screen SDK's DSFiles message (see sunmi.ds.DSKernel).
 */
package sunmi.ds.data;

public class DSFiles {
}
