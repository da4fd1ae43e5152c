/*
 * Application class that only configures Tinker: it enables all Tinker features and passes the
 * delegate class SampleApplicationLike and the loader class to TinkerApplication.
 */
package com.LanlaVia.LS.application;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * 清单中的 Application：tinker 外壳，真正的逻辑在 SampleApplicationLike
 */
public class SampleApplication extends TinkerApplication {

    public SampleApplication() {
        // Classes are named by string, so renaming SampleApplicationLike means updating this
        // literal as well.
        super(ShareConstants.TINKER_ENABLE_ALL, "com.LanlaVia.LS.application.SampleApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
