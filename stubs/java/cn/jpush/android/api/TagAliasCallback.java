// Stand-in for the JPush client's cn.jpush.android.api.TagAliasCallback: the answer to setAlias
// (code 0 is success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
