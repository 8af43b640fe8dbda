/*
 * Sets up one shared game proxy and installs the channel-specific components that its parent class
 * holds. initWithConfig runs in a fixed order: it loads a properties resource, copies the caller's
 * config into the static MEVar fields (the properties file can override the ad channel ID), and
 * initializes MECore. It then maps MEVar.snsChannel to implementation class names, instantiates
 * them reflectively and hands them to the inherited setters. An unmatched channel or a failed
 * instantiation falls back to the MEChargerImpl and MEUserManagerImpl singletons, and analytics
 * falls back to MEAnalyticsDebug. getLasLogintUserName reads through MECore, which initWithConfig
 * initializes.
 */
package com.qualemex.game;

import android.content.Context;
import android.util.Log;

import com.qualemex.game.atme.MEChannel;
import com.qualemex.game.atme.MEChargerImpl;
import com.qualemex.game.atme.MECore;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.game.atme.MEUserManagerImpl;
import com.qualemex.sdk.utils.MEUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Holds no component logic itself; it only chooses which charger, user manager, activity stub,
 * exiter and analytics objects the parent class stores.
 */
public class MEGameProxy extends MEGameProxyCommon {

	/**
	 * Created on the first call to instance() and reused by every later call for the life of the
	 * class.
	 */
	private static MEGameProxy uniqueInstance = null;
	/**
	 * Replaced with a new, empty Properties object on each initWithConfig call; it stays empty
	 * when the resource is absent.
	 */
	private Properties mProperties;

	/**
	 * single instance.
	 * 
	 * @return instance.
	 */
	public static MEGameProxy instance() {
		// The first call builds the object through the private no-arg constructor; later calls
		// return that same object, so all callers share one set of installed components.
		if (uniqueInstance == null) {
			uniqueInstance = new MEGameProxy();
		}
		return uniqueInstance;
	}

	/**
	 * Leaves the components unset; initWithConfig installs them afterwards through the inherited
	 * setters.
	 */
	private MEGameProxy() {
	}

	private MEGameProxy(MEUserManager userMgr, MECharger charger,
			MEActivityStub asMgr, MEExiter exiter) {
		super(userMgr, charger, asMgr, exiter);
	}

	public void initWithConfig(Context cxt, MEGameConfig config,
			MEDelegate.CommonResult delegate) {
		// Must run before the ad channel check below, which dereferences mProperties; on a first
		// call without it that field would still be null.
		loadAssetProperties(cxt);
		setInitCallBack(delegate);
		// These are static fields, so the values written here are visible to any code reading
		// MEVar, and a second call overwrites them.
		MEVar.gameConfig = config;
		MEVar.location = config.getLocation();
		MEVar.productId = config.getProductId();
		MEVar.signKey = config.getSignKey();

		// 配置文件中的广告渠道ID优先于config中的值
		if (!MEUtils
				.isNullOrEmpty(mProperties
						.getProperty("adChannelId"))) {
			// If neither the property nor the config supplies a non-empty ID, MEVar.advertiseId
			// keeps whatever value it already had.
			MEVar.advertiseId = mProperties
					.getProperty("adChannelId");
		} else if (!MEUtils.isNullOrEmpty(config.getAdvertiseId())) {
			MEVar.advertiseId = config.getAdvertiseId();
		}

		MEVar.snsChannel = config.getChannel();
		MEVar.orientation = config.getorientation();
		MEVar.enableDebug = config.isDebugState();
		MEVar.dataAnaChannel = config.getChannelAnaDataKey();
		MEVar.snsChannelParameter = config.getChannelParameter();
		MEVar.engineType = config.getEngineType();

		MEUtils.enableDebug(MEVar.enableDebug);
		MECore.instance().init(cxt, null);

		// A slot left null means that channel supplies no class of that kind. Only the PPS branch
		// fills analytics, and only some branches fill exiter.
		Class<?> stub = null;
		Class<?> charger = null;
		Class<?> user = null;
		Class<?> exiter = null;
		Class<?> analytics = null;
		// 取得渠道标准名称，对应不同的渠道
		Log.d("MEGameProxy", "channel:" + MEVar.snsChannel.getName());
		// Branches are tested in order and the first equal channel wins. Each branch loads classes
		// by fully qualified name from this package, so the class names must match the channel
		// adapter classes packaged with the game.
		if (MEVar.snsChannel.equals(MEChannel.OPPO)) {
			stub = MEUtils.classFrom("com.qualemex.game.OPPOActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.OPPOCharger");
			user = MEUtils.classFrom("com.qualemex.game.OPPOUserManagerImpl");
		} else if (MEVar.snsChannel.equals(MEChannel.UC)) {
			stub = MEUtils.classFrom("com.qualemex.game.UCActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.UCCharger");
			user = MEUtils.classFrom("com.qualemex.game.UCUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.UCExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.XIAOMI)) {
			stub = MEUtils.classFrom("com.qualemex.game.XMActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.XMCharger");
			user = MEUtils.classFrom("com.qualemex.game.XMUserManagerImpl");
		} else if (MEVar.snsChannel.equals(MEChannel.BAIDU)) {
			stub = MEUtils.classFrom("com.qualemex.game.BDActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.BDCharger");
			user = MEUtils.classFrom("com.qualemex.game.BDUserManagerImpl");
		} else if (MEVar.snsChannel.equals(MEChannel.WANDOUJIA)) {
			stub = MEUtils.classFrom("com.qualemex.game.WDJActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.WDJCharger");
			user = MEUtils.classFrom("com.qualemex.game.WDJUserManagerImpl");
		} else if (MEVar.snsChannel.equals(MEChannel.QIHOO)) {
			stub = MEUtils.classFrom("com.qualemex.game.QHActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.QHCharger");
			user = MEUtils.classFrom("com.qualemex.game.QHUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.QHExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.LENOVO)) {
			stub = MEUtils.classFrom("com.qualemex.game.LXActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.LXCharger");
			user = MEUtils.classFrom("com.qualemex.game.LXUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.LXExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.CMCC)) {
			stub = MEUtils.classFrom("com.qualemex.game.CMCCActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.CMCCCharger");
			user = MEUtils.classFrom("com.qualemex.game.CMCCUserManagerImpl");
		} else if (MEVar.snsChannel.equals(MEChannel.MEIZU)) {
			stub = MEUtils.classFrom("com.qualemex.game.MeizuActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.MeizuCharger");
			user = MEUtils.classFrom("com.qualemex.game.MeizuUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.MeizuExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.QQ_MSDK)) {
			stub = MEUtils.classFrom("com.qualemex.game.QQActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.QQCharger");
			user = MEUtils.classFrom("com.qualemex.game.QQUserManagerImpl");
		} else if (MEVar.snsChannel.equals(MEChannel.HUAWEI)) {
			stub = MEUtils.classFrom("com.qualemex.game.HuaweiActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.HuaweiCharger");
			user = MEUtils.classFrom("com.qualemex.game.HuaweiUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.HuaweiExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.ANZHI)) {
			stub = MEUtils.classFrom("com.qualemex.game.AnzhiActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.AnzhiCharger");
			user = MEUtils.classFrom("com.qualemex.game.AnzhiUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.AnzhiExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.BUBUGAO)) {
			stub = MEUtils.classFrom("com.qualemex.game.VIVOActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.VIVOCharger");
			user = MEUtils.classFrom("com.qualemex.game.VIVOUserManagerImpl");
		} else if (MEVar.snsChannel.equals(MEChannel.PPS)) {
			stub = MEUtils.classFrom("com.qualemex.game.PPSActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.PPSCharger");
			user = MEUtils.classFrom("com.qualemex.game.PPSUserManagerImpl");
			analytics = MEUtils.classFrom("com.qualemex.game.PPSAnalytics");
			exiter = MEUtils.classFrom("com.qualemex.game.PPSExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.YOUKU)) {
			stub = MEUtils.classFrom("com.qualemex.game.YoukuActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.YoukuCharger");
			user = MEUtils.classFrom("com.qualemex.game.YoukuUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.YoukuExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.DANGLE)) {
			stub = MEUtils.classFrom("com.qualemex.game.DLActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.DLCharger");
			user = MEUtils.classFrom("com.qualemex.game.DLUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.DLExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.AIYOUXI)) {
			stub = MEUtils.classFrom("com.qualemex.game.AiyouxiActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.AiyouxiCharger");
			user = MEUtils.classFrom("com.qualemex.game.AiyouxiUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.AiyouxiExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.COOLPAD)) {
			stub = MEUtils.classFrom("com.qualemex.game.CoolPadActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.CoolPadCharger");
			user = MEUtils.classFrom("com.qualemex.game.CoolPadUserManagerImpl");
		} else if (MEVar.snsChannel.equals(MEChannel.JINLI)) {
			stub = MEUtils.classFrom("com.qualemex.game.JinliActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.JinliCharger");
			user = MEUtils.classFrom("com.qualemex.game.JinliUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.JinliExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.KUGOU)) {
			stub = MEUtils.classFrom("com.qualemex.game.KugouActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.KugouCharger");
			user = MEUtils.classFrom("com.qualemex.game.KugouUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.KugouExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.YYH)) {
			stub = MEUtils.classFrom("com.qualemex.game.YYHActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.YYHCharger");
			user = MEUtils.classFrom("com.qualemex.game.YYHUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.YYHExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.MZW)) {
			stub = MEUtils.classFrom("com.qualemex.game.MZWActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.MZWCharger");
			user = MEUtils.classFrom("com.qualemex.game.MZWUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.MZWExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.PIPAW)) {
			stub = MEUtils.classFrom("com.qualemex.game.PIPAActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.PIPACharger");
			user = MEUtils.classFrom("com.qualemex.game.PIPAUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.PIPAExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.OUWAN)) {
			stub = MEUtils.classFrom("com.qualemex.game.OWanActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.OWanCharger");
			user = MEUtils.classFrom("com.qualemex.game.OWanUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.OWanExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.EWAN)) {
			stub = MEUtils.classFrom("com.qualemex.game.EWANActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.EWANCharger");
			user = MEUtils.classFrom("com.qualemex.game.EWANUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.EWANExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.SOUGOU)) {
			stub = MEUtils.classFrom("com.qualemex.game.SougouActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.SougouCharger");
			user = MEUtils.classFrom("com.qualemex.game.SougouUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.SougouExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.PPTV)) {
			stub = MEUtils.classFrom("com.qualemex.game.PPTVActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.PPTVCharger");
			user = MEUtils.classFrom("com.qualemex.game.PPTVUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.PPTVExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.SINA)) {
			stub = MEUtils.classFrom("com.qualemex.game.SINAActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.SINACharger");
			user = MEUtils.classFrom("com.qualemex.game.SINAUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.SINAExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.HAIMA)) {
			stub = MEUtils.classFrom("com.qualemex.game.HaimaActicityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.HaimaCharger");
			user = MEUtils.classFrom("com.qualemex.game.HaimaUserManagerImpl");
		} else if (MEVar.snsChannel.equals(MEChannel.YOUJIU)) {
			stub = MEUtils.classFrom("com.qualemex.game.YoujiuActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.YoujiuCharger");
			user = MEUtils.classFrom("com.qualemex.game.YoujiuUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.YoujiuExiter");
		} else if (MEVar.snsChannel.equals(MEChannel.QIXIAZI)) {
			stub = MEUtils.classFrom("com.qualemex.game.QXZActivityStubImpl");
			charger = MEUtils.classFrom("com.qualemex.game.QXZCharger");
			user = MEUtils.classFrom("com.qualemex.game.QXZUserManagerImpl");
			exiter = MEUtils.classFrom("com.qualemex.game.QXZExiter");
		} else {
			this.setCharger(MEChargerImpl.instance());
			this.setUserManager(MEUserManagerImpl.instance());
		}

		// All four instantiations share one try block. If a later one fails, the components
		// already set stay in place. For example, if the stub is set and the charger's newInstance
		// throws, the stub remains, the charger and user manager become the defaults, and no
		// exiter is set. newInstance needs an accessible no-arg constructor, and a class that is
		// not of the cast type also lands in the catch.
		try {
			if (stub != null) {
				this.setActivityStub((MEActivityStub) stub.newInstance());
			}

			if (charger != null) {
				this.setCharger((MECharger) charger.newInstance());
			}

			if (user != null) {
				this.setUserManager((MEUserManager) user.newInstance());
			}

			if (exiter != null) {
				this.setExiter((MEExiter) exiter.newInstance());
			}

		} catch (Exception e) {
			e.printStackTrace();

			// Resetting both components together keeps the charger and user manager from mixing a
			// channel implementation with a default one.
			this.setCharger(MEChargerImpl.instance());
			this.setUserManager(MEUserManagerImpl.instance());
		}

		// Handled in its own try so that a failing analytics class cannot undo the components
		// installed above; the debug implementation is used when the channel names none or its
		// construction fails.
		if (analytics == null) {
			this.setDataAnalytics(new MEAnalyticsDebug());
		} else {
			try {
				this.setDataAnalytics((MEAnalytics) analytics.newInstance());
			} catch (Exception e) {
				e.printStackTrace();

				this.setDataAnalytics(new MEAnalyticsDebug());
			}
		}
	}

	/**
	 * Reads from the class-path resource at the given absolute path via Class.getResource, not
	 * from the Context's assets.
	 */
	private void loadAssetProperties(Context cxt) {
		mProperties = new Properties();
		String file = "/META-INF/atme_info_file.properties";
		// The URL lookup only checks that the resource exists, so a missing file skips loading
		// instead of passing a null stream to load().
		URL fileURL = getClass().getResource(file);
		if (fileURL != null) {
			// try-with-resources closes the stream even when load() throws. An IOException is
			// printed, and mProperties keeps whatever entries were parsed before the failure.
			try (InputStream in = getClass().getResourceAsStream(file)) {
				mProperties.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @param cxt
	 *            the context
	 * @return 返回最新登录的用户帐户名
	 */
	public String getLasLogintUserName(Context cxt) {
		// Returns the name of the account entity that MECore reports as the last one, passing the
		// Context straight through to it.
		return MECore.instance().getLastAccountUserEntity(cxt).getName();
	}
}
