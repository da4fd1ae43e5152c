/*
 * Watches whether the backend server lines for the current environment are reachable, and
 * broadcasts changes over EventBus. The holder's static block builds the "pro", "pre" and "sit"
 * line lists, each starting with the domain ServerConstants held when the class loaded.
 * startCheckDomain picks the list for the current environment and starts two endless background
 * loops. checkDomain pings lines every 7 seconds and switches ServerConstants to a reachable one.
 * pingDomain reads that domain every minute and checks that it serves ping.txt over HTTP.
 */
package com.LanlaVia.LS.manager;

import com.LanlaVia.LS.config.MyEventBusEnum;
import com.LanlaVia.LS.config.ServerConstants;
import com.LanlaVia.LS.util.NetStateUtil;
import com.example.mylibrary.thread.ThreadPoolExeManager;
import com.example.mylibrary.utils.DeviceHelper;
import com.example.mylibrary.utils.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DomainManager {
    private List<DomainBean> domainBeanList;
    private DomainBean currentDomain;
    private String reachRate;
    private String TAG = getClass().getSimpleName();
    /**
     * Starts true, so the first failed check of the starting line posts service_line_error.
     */
    private boolean currentDomainReached = true;
    private boolean serverStatus = true;

    public boolean isCurrentDomainReached() {
        return currentDomainReached;
    }

    public void setCurrentDomainReached(boolean currentDomainReached) {
        this.currentDomainReached = currentDomainReached;
    }

    public DomainBean getCurrentDomain() {
        return currentDomain;
    }

    private static class DomainManagerHolder {
        private static DomainManager domainManager = new DomainManager();
        private static Map<String, List<DomainBean>> domainMap = new HashMap<>();

        static {
            List<DomainBean> proList = new ArrayList<>();
            // The same DomainBean instance heads all three lists, so the starting line is
            // identical whatever the environment.
            domainManager.currentDomain = new DomainBean("线路1", ServerConstants.getInstance().getDomain());
            proList.add(domainManager.currentDomain);
            proList.add(new DomainBean("线路2", "line2-pro.example"));
            proList.add(new DomainBean("线路3", "line3-pro.example"));
            domainMap.put("pro", proList);

            List<DomainBean> preList = new ArrayList<>();
            preList.add(domainManager.currentDomain);
            preList.add(new DomainBean("线路2", "line2-pre.example"));
            preList.add(new DomainBean("线路3", "line3-pre.example"));
            domainMap.put("pre", preList);

            List<DomainBean> sitList = new ArrayList<>();
            sitList.add(domainManager.currentDomain);
            sitList.add(new DomainBean("线路2", "line2-sit.example"));
            sitList.add(new DomainBean("线路3", "line3-sit.example"));
            domainMap.put("sit", sitList);
        }

    }


    private DomainManager() {
    }

    public static DomainManager getInstance() {
        return DomainManagerHolder.domainManager;
    }

    public void startCheckDomain() {
        String env = ServerConstants.getInstance().getEnv();
        L.d(TAG, "当前env：" + env);
        // An environment other than the three keys yields null, and nothing is monitored.
        domainBeanList = DomainManagerHolder.domainMap.get(env);
        if (domainBeanList != null && domainBeanList.size() > 0) {
            L.d(TAG, "启动监测线程");
            ThreadPoolExeManager.getInstance().execute(checkDomain);
            ThreadPoolExeManager.getInstance().execute(pingDomain);
        } else {
            L.i(TAG, "当前环境备用服务器为空");
        }
    }

    Runnable checkDomain = new Runnable() {
        @Override
        public void run() {
            while (true) {
                // The i-- steps cancel the loop's i++ so that the same line is checked again. When
                // the network is off, the loop marks the line unreached and retries the same
                // index. When the last index is passed, the while loop starts over at the first
                // line.
                for (int i = 0; i < domainBeanList.size(); i++) {
                    if (!DeviceHelper.isOpenNetwork()) {
                        currentDomainReached = false;
                        i--;
                    } else {
                        DomainBean domainBean = domainBeanList.get(i);
                        String domain = domainBean.getDomain();
                        L.d(TAG, "当前检测域名：" + domain);
                        boolean reach = isOnline(domain);
                        L.d(TAG, "当前检测域名\t" + (reach ? "可达" : "不可达"));
                        if (currentDomainReached != reach) {
                            if (currentDomainReached) {
                                currentDomainReached = false;
                                EventBus.getDefault().post(MyEventBusEnum.service_line_error);
                            } else {
                                currentDomainReached = true;
                                ServerConstants.getInstance().setDomain(domain);
                                currentDomain = domainBean;
                                EventBus.getDefault().post(MyEventBusEnum.service_line_switch);
                                i--;
                            }
                        } else {
                            if (currentDomainReached) {
                                //服务器可达
                                i--;
                            }
                        }
                        try {
                            // Every check made while the network is available waits 7 seconds
                            // before the next one.
                            Thread.sleep(1000 * 7);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    };


    private boolean isOnline(String domain) {
        boolean onLine = false;
        // Up to three pings, 1 second apart, stopping at the first success. Each ping may take up
        // to 5 seconds, so a dead line can take about 18 seconds to judge.
        for (int i = 0; i < 3; i++) {
            if (isReach(domain)) {
                onLine = true;
                break;
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return onLine;
    }

    /**
     * Synchronized because both loops call it, so their pings run one at a time. Exit code 0 means
     * ping got a reply within the 5-second deadline; an exception yields false.
     */
    private synchronized boolean isReach(String domain) {
        boolean status = false;
        try {
            Process p = Runtime.getRuntime().exec("ping -c 1 -w 5 " + domain);
            int result = p.waitFor();
            if (result == 0) {
                status = true;
            } else {
                status = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return status;
    }

    Runnable pingDomain = new Runnable() {
        @Override
        public void run() {
            while (true) {
                String domain = ServerConstants.getInstance().getDomain();
                // The HTTP check runs only after a successful ping. A failed ping leaves
                // serverStatus unchanged and posts nothing.
                if (isReach(domain)) {
                    boolean serverReach = isServerReach(domain);
                    // Events are posted only on a change. Because serverStatus starts true, the
                    // first event can only be service_offline.
                    if (serverStatus != serverReach) {
                        if (serverReach) {
                            //服务器可达
                            EventBus.getDefault().post(MyEventBusEnum.service_online);
                        } else {
                            //服务器不可达
                            EventBus.getDefault().post(MyEventBusEnum.service_offline);
                        }
                        serverStatus = serverReach;
                    }
                }

                try {
                    Thread.sleep(1000 * 60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private boolean isServerReach(String domain) {
        String url = "http://" + domain + "/ping.txt";
        boolean isOnLine = false;
        L.d(TAG, "ping url:" + url);
        // Two attempts, each failure followed by a 60-second wait. With the loop's own minute
        // sleep, a down server means about three minutes between checks.
        for (int i = 0; i < 2; i++) {
            if (NetStateUtil.getNetWorkStatus(url)) {
                isOnLine = true;
                break;
            } else {
                try {
                    Thread.sleep(1000 * 60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return isOnLine;
    }

    /**
     * name is the line's display label; domain is the host used for the ping and the ping.txt URL.
     */
    public static class DomainBean {
        String name;
        String domain;

        public DomainBean() {
        }

        public DomainBean(String name, String domain) {
            this.name = name;
            this.domain = domain;
        }

        public String getName() {
            return name;
        }

        public String getDomain() {
            return domain;
        }
    }

}
