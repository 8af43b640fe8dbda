/*
 * Kinds of balance deal, each with an integer code; toString returns only that code, so Consume
 * prints as 2.
 */
package com.qualemex.game.atme;

public enum MEBalanceDealType{
	Unknown(0), // 未知
	ToPlatformCoin(1), // 充值到 平台币
	Consume(2);// 消费

	private int nCode;
	
	private MEBalanceDealType(int _nCode) {
		this.nCode = _nCode;
	}
	
	@Override
	public String toString() {
		return String.valueOf(nCode);
	}
}
