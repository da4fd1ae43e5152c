/*
 * Models the version file that drives three upgrade tiers nested inside one another: the full
 * package at the top, a hot upgrade inside it, and an h5 upgrade inside that. Each tier carries
 * its own version, package and match-codes strings, read through getters only. Every class in the
 * tree implements Serializable, so the whole object can travel as one Intent extra. Java
 * serialization needs every non-transient field type in the tree to be serializable, so any new
 * nested field must keep to that rule.
 */
package com.LanlaVia.LS.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 版本文件（JSON）：整包、热更新、h5 升级；作为 Intent 参数传递
 */
public class UpdateEntity implements Serializable {
    private UpgradeBean upgrade;

    public UpgradeBean getUpgrade() {
        return upgrade;
    }

    public static class UpgradeBean implements Serializable {
        private String version;
        /**
         * "package" is a Java keyword, so the field carries another name and the annotation maps
         * it to the JSON key "package".
         */
        @SerializedName("package")
        private String packageX;
        private String matchCodes;
        private HotUpgradeBean hotUpgrade;

        public String getVersion() {
            return version;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getMatchCodes() {
            return matchCodes;
        }

        public HotUpgradeBean getHotUpgrade() {
            return hotUpgrade;
        }

        /**
         * Second tier, holding the hot-upgrade version, package and match codes, with the h5 tier
         * nested below it.
         */
        public static class HotUpgradeBean implements Serializable {
            private String hotVersion;
            private String hotPackage;
            private String hotMatchCodes;
            private HfiveHotUpgradeBean hfiveHotUpgrade;

            public String getHotVersion() {
                return hotVersion;
            }

            public String getHotPackage() {
                return hotPackage;
            }

            public String getHotMatchCodes() {
                return hotMatchCodes;
            }

            public HfiveHotUpgradeBean getHfiveHotUpgrade() {
                return hfiveHotUpgrade;
            }

            /**
             * Innermost tier; it has no further nesting.
             */
            public static class HfiveHotUpgradeBean implements Serializable {
                private String hfiveVersion;
                private String hfivePackage;
                private String hfiveMatchCodes;

                public String getHfiveVersion() {
                    return hfiveVersion;
                }

                public String getHfivePackage() {
                    return hfivePackage;
                }

                public String getHfiveMatchCodes() {
                    return hfiveMatchCodes;
                }
            }
        }
    }
}
