/*
 * Ignores the given stack infos and name and has DCLog send one session.
 */
package com.qualemex.sdk.debug;

import java.util.Collection;

public class PrintStackInfoSender implements StackInfoSender {

	public PrintStackInfoSender(){

	}
	@Override
	public void submitStackInfos(Collection<StackInfo> infos,
			String reportFileName) {
		DCLog.instance().sendOneSession();
	}


}
