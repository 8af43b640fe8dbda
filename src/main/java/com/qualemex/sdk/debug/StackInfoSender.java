/*
 * Contract for handing collected stack infos and a name to a sender.
 */
package com.qualemex.sdk.debug;

import java.util.Collection;

public interface StackInfoSender {
   public void submitStackInfos(Collection<StackInfo> stackInfos, String packageName);
}
