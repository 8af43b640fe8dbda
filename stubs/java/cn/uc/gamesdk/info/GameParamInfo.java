// Stand-in for the UC game SDK (cn.uc.gamesdk.info): the game's UC ids given to initSDK; the stand-in needs none of them.
package cn.uc.gamesdk.info;

public class GameParamInfo {
	public void setCpId(int cpId) {
	}

	public void setGameId(int gameId) {
	}

	public void setServerId(int serverId) {
	}

	public void setFeatureSwitch(FeatureSwitch featureSwitch) {
	}
}
