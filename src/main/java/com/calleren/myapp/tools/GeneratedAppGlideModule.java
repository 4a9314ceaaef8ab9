/*
 * Registers the app's Glide module with manifest module parsing switched off.
 */
package com.calleren.myapp.tools;

import com.bumptech.glide.module.AppGlideModule;

public class GeneratedAppGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        // 不在运行时解析清单中的Glide模块
        return false;
    }
}
