// Stand-in for the UC game SDK (cn.uc.gamesdk.info): which optional SDK features the game switches on.
package cn.uc.gamesdk.info;

public class FeatureSwitch {
	public FeatureSwitch(boolean payHistory, boolean logoutButton) {
	}
}
