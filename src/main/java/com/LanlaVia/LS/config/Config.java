/*
 * Groups string flag constants for AI settings, where "1" means yes or open and "0" means no or
 * closed.
 */
package com.LanlaVia.LS.config;

/**
 * 配置
 */
public interface Config {
    public  interface AI_Config {
        public  static final String YES= "1";
        public  static final String NO= "0";
    }
    public  interface AI_State {
        //关闭
        public  static final String CLOSE= "0";
        //开启
        public  static final String OPEN= "1";

    }
}
