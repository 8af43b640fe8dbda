// Stand-in for the UC game SDK (cn.uc.gamesdk.info): the UC order a pay call answers with.
package cn.uc.gamesdk.info;

public class OrderInfo {
	public final String orderId;
	public final float orderAmount;

	public OrderInfo(String orderId, float orderAmount) {
		this.orderId = orderId;
		this.orderAmount = orderAmount;
	}
}
