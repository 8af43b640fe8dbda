/*
 * Order kinds with integer codes; toString gives the code alone, so ChargePay becomes "3".
 */
package com.qualemex.game.atme;

public enum MEOrderType {
	Unknown(0), // 未知 
	Charge(1), // 充值 
	Pay(2), // 支付
	ChargePay(3);// 充值并支付

	private int nCode;

	private MEOrderType(int _nCode) {
		this.nCode = _nCode;
	}
	
	@Override
	public String toString() {
		return String.valueOf(nCode);
	}


}
