/*
 * Receives the decoder names, maximum widths and heights, support flag and error text recorded by
 * the H.265 capability check.
 */
package com.nortetec.base.stat;

public class CodecInfoStore {
    public void setH265Width(int w) {}
    public void setH265Name(String name) {}
    public void setErrorMessage(String msg) {}
    public void setH265Height(int h) {}
    public void setSupported(boolean supported) {}
    public void setH264Width(int w) {}
    public void setH264Name(String name) {}
    public void setH264Height(int h) {}
}
