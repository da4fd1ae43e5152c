/*
 * Mirrors a nested user-info response. The top level splits into basic identity data (shop, user,
 * branch and server objects) and configuration (branch config, two Object-typed config maps,
 * cashier grants and a menu list), plus an SSO string and a device field. Each nested static class
 * stands for one object level, so data is reached by chained getters such as
 * getBasicmap().getShopmap().getShopcode(). Fields typed Object keep whatever structure arrives,
 * so callers get them untyped and must inspect them at run time. Only ShopmapBean and the two
 * ticket template beans have setters; every other bean is read-only after it is filled.
 */
package com.LanlaVia.LS.entity.response;

import java.util.List;

/**
 * 用户基本信息接口返回
 */
public class UserDataEntity {
    /**
     * Holds the identity part of the response: shop, user, branch and server.
     */
    private BasicmapBean basicmap;
    /**
     * Holds the configuration part: branch templates, grants and menus.
     */
    private ConfigmapBean configmap;
    private String ssoinfo;
    /**
     * Declared as Object, so this class fixes no shape for the device data.
     */
    private Object deviceinfo;

    public BasicmapBean getBasicmap() {
        return basicmap;
    }

    public ConfigmapBean getConfigmap() {
        return configmap;
    }

    public String getSsoinfo() {
        return ssoinfo;
    }

    public Object getDeviceinfo() {
        return deviceinfo;
    }

    /**
     * Groups four sub-objects, one per identity area. A getter returns null when its object was
     * never filled.
     */
    public static class BasicmapBean {
        private ShopmapBean shopmap;
        private UsermapBean usermap;
        private BranchmapBean branchmap;
        private ServermapBean servermap;

        public ShopmapBean getShopmap() {
            return shopmap;
        }

        public UsermapBean getUsermap() {
            return usermap;
        }

        public BranchmapBean getBranchmap() {
            return branchmap;
        }

        public ServermapBean getServermap() {
            return servermap;
        }

        /**
         * Every shop field is a String, flags like isfrozen and shopflag included, so checks on
         * them are string comparisons, not boolean ones. This is the only identity bean with
         * setters, so code can change shop data after it is filled. serviceTel and serverName can
         * be written here but have no getters.
         */
        public static class ShopmapBean {
            /**
             * The shop's own phone; it is separate from ServermapBean's tel.
             */
            private String tel;
            private String softwaretype;
            private String industryid;
            private String industryname;
            private String isfrozen;
            private String publicmember;
            private String regchannel;
            private String servercode;
            private String shopcarttype;
            private String shopflag;
            private String shopcode;
            private String shopname;
            private String companycode;
            private String serviceTel;
            private String serverName;

            public String getTel() {
                return tel;
            }

            public void setTel(String tel) {
                this.tel = tel;
            }

            public String getSoftwaretype() {
                return softwaretype;
            }

            public void setSoftwaretype(String softwaretype) {
                this.softwaretype = softwaretype;
            }

            public String getIndustryid() {
                return industryid;
            }

            public void setIndustryid(String industryid) {
                this.industryid = industryid;
            }

            public String getIndustryname() {
                return industryname;
            }

            public void setIndustryname(String industryname) {
                this.industryname = industryname;
            }

            public String getIsfrozen() {
                return isfrozen;
            }

            public void setIsfrozen(String isfrozen) {
                this.isfrozen = isfrozen;
            }

            public String getPublicmember() {
                return publicmember;
            }

            public void setPublicmember(String publicmember) {
                this.publicmember = publicmember;
            }

            public String getRegchannel() {
                return regchannel;
            }

            public void setRegchannel(String regchannel) {
                this.regchannel = regchannel;
            }

            public String getServercode() {
                return servercode;
            }

            public void setServercode(String servercode) {
                this.servercode = servercode;
            }

            public String getShopcarttype() {
                return shopcarttype;
            }

            public void setShopcarttype(String shopcarttype) {
                this.shopcarttype = shopcarttype;
            }

            public String getShopflag() {
                return shopflag;
            }

            public void setShopflag(String shopflag) {
                this.shopflag = shopflag;
            }

            public String getShopcode() {
                return shopcode;
            }

            public void setShopcode(String shopcode) {
                this.shopcode = shopcode;
            }

            public String getShopname() {
                return shopname;
            }

            public void setShopname(String shopname) {
                this.shopname = shopname;
            }

            public String getCompanycode() {
                return companycode;
            }

            public void setCompanycode(String companycode) {
                this.companycode = companycode;
            }

            public void setServiceTel(String serviceTel) {
                this.serviceTel = serviceTel;
            }

            public void setServerName(String serverName) {
                this.serverName = serverName;
            }
        }

        /**
         * The logged-in user's names and id. requesttime is kept as a string, so nothing here
         * parses or checks it as a time.
         */
        public static class UsermapBean {
            private String requesttime;
            private String username;
            private String userid;
            private String account;

            public String getRequesttime() {
                return requesttime;
            }

            public String getUsername() {
                return username;
            }

            public String getUserid() {
                return userid;
            }

            public String getAccount() {
                return account;
            }
        }

        /**
         * Carries only the branch code.
         */
        public static class BranchmapBean {
            private String branchcode;

            public String getBranchcode() {
                return branchcode;
            }
        }

        /**
         * Server phone and name, read-only. ShopmapBean's serviceTel and serverName are separate,
         * settable fields.
         */
        public static class ServermapBean {
            private String tel;
            private String servername;

            public String getTel() {
                return tel;
            }

            public String getServername() {
                return servername;
            }
        }
    }

    /**
     * Configuration group. Two of its maps are untyped Objects, while cashier grants and menus are
     * lists of beans that each carry only an id.
     */
    public static class ConfigmapBean {
        /**
         * The bean type has a field also named branchconfigmap, typed Object, so
         * getBranchconfigmap().getBranchconfigmap() reaches a different, untyped level.
         */
        private BranchconfigmapBeanX branchconfigmap;
        /**
         * Untyped; no structure is declared for it here.
         */
        private Object mbmsconfigmap;
        private Object shopconfigmap;
        /**
         * Each entry exposes only an id. The list is null if it was never filled.
         */
        private List<CashiergrantlistBean> cashiergrantlist;
        /**
         * Menu entries, each exposing only an id.
         */
        private List<MenulistBean> menulist;

        public BranchconfigmapBeanX getBranchconfigmap() {
            return branchconfigmap;
        }

        public Object getMbmsconfigmap() {
            return mbmsconfigmap;
        }

        public Object getShopconfigmap() {
            return shopconfigmap;
        }

        public List<CashiergrantlistBean> getCashiergrantlist() {
            return cashiergrantlist;
        }

        public List<MenulistBean> getMenulist() {
            return menulist;
        }

        public static class BranchconfigmapBeanX {
            /**
             * Payment-way data, left untyped.
             */
            private Object branchpaywaymap;
            private Object branchconfigmap;
            /**
             * The only typed part of the branch config: the two ticket templates.
             */
            private BranchtemplatemapBean branchtemplatemap;

            public Object getBranchpaywaymap() {
                return branchpaywaymap;
            }

            public Object getBranchconfigmap() {
                return branchconfigmap;
            }

            public BranchtemplatemapBean getBranchtemplatemap() {
                return branchtemplatemap;
            }

            /**
             * Two template variants under the names ticketemplate58 and ticketemplate80. These are
             * the same keys that JSBridge.changetemplate accepts.
             */
            public static class BranchtemplatemapBean {
                private Ticketemplate58Bean ticketemplate58;
                private Ticketemplate80Bean ticketemplate80;

                public Ticketemplate58Bean getTicketemplate58() {
                    return ticketemplate58;
                }

                public Ticketemplate80Bean getTicketemplate80() {
                    return ticketemplate80;
                }

                /**
                 * url and logo can be read. logo64 can only be set, so code can attach a value
                 * after filling but cannot read it back through this class.
                 */
                public static class Ticketemplate58Bean {
                    private String url;
                    private String logo;
                    private String logo64;

                    public String getUrl() {
                        return url;
                    }

                    public String getLogo() {
                        return logo;
                    }

                    public void setLogo64(String logo64) {
                        this.logo64 = logo64;
                    }
                }

                /**
                 * Same shape as the 58 variant: url and logo are readable and logo64 is
                 * write-only.
                 */
                public static class Ticketemplate80Bean {
                    private String url;
                    private String logo;
                    private String logo64;

                    public String getUrl() {
                        return url;
                    }

                    public String getLogo() {
                        return logo;
                    }

                    public void setLogo64(String logo64) {
                        this.logo64 = logo64;
                    }
                }
            }
        }

        /**
         * A cashier grant entry; only its id is exposed.
         */
        public static class CashiergrantlistBean {
            private String id;

            public String getId() {
                return id;
            }
        }

        /**
         * A menu entry; only its id is exposed.
         */
        public static class MenulistBean {
            private String id;

            public String getId() {
                return id;
            }
        }
    }
}
