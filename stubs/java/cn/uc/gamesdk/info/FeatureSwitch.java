// Stand-in for the UC game SDK (cn.uc.gamesdk.info): two optional SDK features the game switches on or off; the
// stand-in has neither.
package cn.uc.gamesdk.info;

public class FeatureSwitch {
	public FeatureSwitch(boolean first, boolean second) {
	}
}
