// Stand-in for the Taobao hot-fix SDK's patch load listener.
package com.taobao.hotfix;

public interface PatchLoadStatusListener {

    void onload(int mode, int code, String info, int handlePatchVersion);
}
