/*
 * The outer class has no members; all version-check data lives in the nested ResultBean.
 */
package com.LanlaVia.LS.entity.response;

/**
 * 版本检查（XML）
 */
public class VersionVM {

    /**
     * One version-check result: version number, package URL, description, force flag and target
     * shop codes. isforce is the only non-string field, so it defaults to false when it is never
     * set.
     */
    public static class ResultBean {
        private String versionno;
        private String packageurl;
        private String versiondesc;
        private boolean isforce;//是否强制升级
        private String matchCodes;//定向升级的门店号

        public String getVersionno() {
            return versionno;
        }

        public void setVersionno(String versionno) {
            this.versionno = versionno;
        }

        public String getPackageurl() {
            return packageurl;
        }

        public void setPackageurl(String packageurl) {
            this.packageurl = packageurl;
        }

        public String getVersiondesc() {
            return versiondesc;
        }

        public void setVersiondesc(String versiondesc) {
            this.versiondesc = versiondesc;
        }

        /**
         * The getter uses the get prefix even though the field is a boolean.
         */
        public boolean getIsforce() {
            return isforce;
        }

        public void setIsforce(boolean isforce) {
            this.isforce = isforce;
        }

        public String getMatchCodes() {
            return matchCodes;
        }

        public void setMatchCodes(String matchCodes) {
            this.matchCodes = matchCodes;
        }
    }
}
