/*
 * Turns an ad strategy into the fully qualified class names of its ad-type adapter and of its
 * per-channel init class, and supplies fixed timeout and priority values. Both name lookups follow
 * the same path: a null strategy yields null, and a custom strategy returns the class names it
 * already carries. Any other strategy gets a base package cut from this class's own name, with a
 * channel-specific suffix appended. Only names are built; nothing here loads or checks a class.
 * All methods are static and keep no state, so they can be called in any order.
 */
package com.renberix.sdk.report;

import com.renberix.sdk.adapter.InterstitialAdapter;
import com.renberix.sdk.adapter.NativeAdapter;
import com.renberix.sdk.adapter.ProxyAdapter;
import com.renberix.sdk.adapter.RewardVideoAdapter;
import com.renberix.sdk.adapter.SplashAdapter;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.models.ADStrategy;

public class AdapterResolver {

    /*
     *  获取渠道超时时间设置
     */
    public static int getTimeoutForChannel(int channel_id) {
        // Fall-through sends every listed channel to the single return below. For example, channel
        // 16 returns 20000, while channel 2 or 30 leaves the switch and gets -1. Channels 5, 7,
        // 11, 12, 15 and 18 get the timeout even though neither resolver method below maps them to
        // a class.
        switch (channel_id) {
            case 1:  //Mtg
            case 4:  //Vungle
            case 5:
            case 6:  //UnityAds
            case 7:
            case 9:  //VIVA
            case 11:
            case 12:
            case 13: //VIVATT
            case 15:
            case 16: //广点通
            case 18:
            case 19: //vivaks
            case 20: //YKY
            case 21: //Baidu
            case 22: //GroMore
            case 23: //OPPO
            case 24: //VIVO
            case 25: //huawei
            case 26: //Mi
            case 27: //AdScope
            case 28: //QuMeng  趣盟
            case 29: //TapTap
                return 20000;
        }
        // -1 marks a channel outside the list; this method does not fall back to getDefaultTimeout
        // on its own.
        return -1;
    }

    public static int getDefaultTimeout() {
        // Evaluates to 144 and is not tied to the 20000 per-channel value by any code here.
        return 12 * 12;
    }

    public static int getDefaultPriority() {
        // A constant 1, whatever the strategy.
        return 1;
    }


    /*
     *  获取 adapter 类名
     */
    public static String getAdapterClassName(ADStrategy strategy) {
        // Returns early without logging, unlike the channel lookup below, which logs even a null
        // result.
        if (strategy == null) {
            return null;
        }

        // A custom strategy skips the channel table and the package derivation entirely, so its
        // ad_class is returned as configured even when its channel id is unknown or the field is
        // null.
        if (strategy.getIs_custom()) {
            return strategy.getAd_class();
        }

        // The adapter base package comes from this class's own name by dropping three trailing
        // segments. For example, com.renberix.sdk.report.AdapterResolver becomes com.renberix, so
        // channel 1 with ad type 1 resolves to com.renberix.mtg.MintegralRewardVideoAdapter. Moving
        // this class to a package of different depth shifts the base for every channel except 9.
        String claszzName = AdapterResolver.class.getName();
        // Names with two or fewer dot-separated segments return null here, before any trimming is
        // tried.
        if (claszzName.split("\\.").length <= 2) {
            return null;
        }
        claszzName = claszzName.substring(0, claszzName.lastIndexOf("."));
        claszzName = claszzName.substring(0, claszzName.lastIndexOf("."));
        claszzName = claszzName.substring(0, claszzName.lastIndexOf("."));

        // Stays null unless both the channel id and the ad type match a branch below.
        String adapterName = null;
        // Across channels the ad type codes pick names by suffix: 1 picks the reward-video name, 4
        // interstitial, 2 splash, 5 native and 7 banner. Any other type value inside a matched
        // channel leaves adapterName null.
        switch (strategy.getChannel_id()) {
            case 1: //Mtg
                if (strategy.getAdType() == 1) {
                    adapterName = claszzName + ".mtg.MintegralRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    adapterName = claszzName + ".mtg.MintegralInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    adapterName = claszzName + ".mtg.MintegralSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    adapterName = claszzName + ".mtg.MintegralNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    adapterName = claszzName + ".mtg.MintegralBannerAdapter";
                }
                break;
            case 4:  //vungle
                if (strategy.getAdType() == 1) {
                    adapterName = claszzName + ".vungle.VungleRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    adapterName = claszzName + ".vungle.VungleInterstitialAdapter";
                } else if (strategy.getAdType() == 7) {
                    adapterName = claszzName + ".vungle.VungleBannerAdapter";
                }
                break;
            case 6: //UnityAds
                if (strategy.getAdType() == 1) {
                    adapterName = claszzName + ".unity.UnityAdsRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    adapterName = claszzName + ".unity.UnityAdsInterstitialAdapter";
                } else if (strategy.getAdType() == 7) {
                    adapterName = claszzName + ".unity.UnityAdsBannerAdapter";
                }
                break;
            // Channel 9 uses class literals from the imported adapter package instead of the
            // trimmed base, so its names follow those classes wherever they live. It has no type 7
            // branch, so channel 9 with type 7 yields null.
            case 9:  //VIVA
                if (strategy.getAdType() == 1) {
                    adapterName = RewardVideoAdapter.class.getName();
                } else if (strategy.getAdType() == 4) {
                    adapterName = InterstitialAdapter.class.getName();
                } else if (strategy.getAdType() == 2) {
                    adapterName = SplashAdapter.class.getName();
                } else if (strategy.getAdType() == 5) {
                    adapterName = NativeAdapter.class.getName();
                }
                break;
            case 13: //VivaTT
                if (strategy.getAdType() == 1) {
                    adapterName = claszzName + ".vivatt.VivattRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    adapterName = claszzName + ".vivatt.VivattInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    adapterName = claszzName + ".vivatt.VivattSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    adapterName = claszzName + ".vivatt.VivattNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    adapterName = claszzName + ".vivatt.VivattBannerAdapter";
                }
                break;
            case 16: //广点通
                if (strategy.getAdType() == 1) {
                    adapterName = claszzName + ".vivagd.GDTRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    adapterName = claszzName + ".vivagd.GDTInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    adapterName = claszzName + ".vivagd.GDTSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    adapterName = claszzName + ".vivagd.GDTNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    adapterName = claszzName + ".vivagd.GDTBannerAdapter";
                }
                break;
            // Channel 19 maps types 1, 4, 2 and 5 only; type 7 yields null.
            case 19: //vivaks
                if (strategy.getAdType() == 1) {
                    adapterName = claszzName + ".vivaks.VivaksRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    adapterName = claszzName + ".vivaks.VivaksInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    adapterName = claszzName + ".vivaks.VivaksSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    adapterName = claszzName + ".vivaks.VivaksNativeAdAdapter";
                }
                break;
            // Channel 20 maps types 1, 4 and 2 only, and its classes sit under the klevin segment
            // rather than a segment named after the channel comment.
            case 20: //YKY
                if (strategy.getAdType() == 1) {
                    adapterName = claszzName + ".klevin.YkyRewardAdapter";
                } else if (strategy.getAdType() == 4) {
                    adapterName = claszzName + ".klevin.YkyInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    adapterName = claszzName + ".klevin.YkySplashAdAdapter";
                }
                break;
            case 21: //Baidu
                if (strategy.getAdType() == 1) {
                    adapterName = claszzName + ".baidu.BdRewardAdapter";
                } else if (strategy.getAdType() == 4) {
                    adapterName = claszzName + ".baidu.BdInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    adapterName = claszzName + ".baidu.BdSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    adapterName = claszzName + ".baidu.BdNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    adapterName = claszzName + ".baidu.BdBannerAdapter";
                }
                break;
            case 22: //GroMore
                if (strategy.getAdType() == 1) {
                    adapterName = claszzName + ".gromore.GroRewardAdAdapter";
                } else if (strategy.getAdType() == 4) {
                    adapterName = claszzName + ".gromore.GroInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    adapterName = claszzName + ".gromore.GroSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    adapterName = claszzName + ".gromore.GroNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    adapterName = claszzName + ".gromore.GroBannerAdapter";
                }
                break;
            case 23: //OPPO
                if (strategy.getAdType() == 1) {
                    adapterName = claszzName + ".oppo.OpRewardAdAdapter";
                } else if (strategy.getAdType() == 4) {
                    adapterName = claszzName + ".oppo.OpInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    adapterName = claszzName + ".oppo.OpSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    adapterName = claszzName + ".oppo.OpNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    adapterName = claszzName + ".oppo.OpBannerAdapter";
                }
                break;
            case 24: //VIVO
                if (strategy.getAdType() == 1) {
                    adapterName = claszzName + ".vivo.ViRewardAdAdapter";
                } else if (strategy.getAdType() == 4) {
                    adapterName = claszzName + ".vivo.ViInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    adapterName = claszzName + ".vivo.ViSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    adapterName = claszzName + ".vivo.ViNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    adapterName = claszzName + ".vivo.ViBannerAdAdapter";
                }
                break;
            case 25: //huawei
                if (strategy.getAdType() == 1) {
                    adapterName = claszzName + ".huawei.HwRewardAdAdapter";
                } else if (strategy.getAdType() == 4) {
                    adapterName = claszzName + ".huawei.HwInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    adapterName = claszzName + ".huawei.HwSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    adapterName = claszzName + ".huawei.HwNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    adapterName = claszzName + ".huawei.HwBannerAdapter";
                }
                break;
            case 26: //MI
                if (strategy.getAdType() == 1) {
                    adapterName = claszzName + ".mimo.MiRewardAdAdapter";
                } else if (strategy.getAdType() == 4) {
                    adapterName = claszzName + ".mimo.MiInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    adapterName = claszzName + ".mimo.MiSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    adapterName = claszzName + ".mimo.MiNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    adapterName = claszzName + ".mimo.MiBannerAdAdapter";
                }
                break;
            // AdScope resolves only type 2; any other type yields null here, although
            // getAdapterInitClassName still returns a proxy name for channel 27.
            case 27: //AdScope
                if (strategy.getAdType() == 2) {
                    adapterName = claszzName + ".adscope.AdScopeSplashAdAdapter";
                }
                break;
            case 28: //QuMeng趣盟 简称QM
                if (strategy.getAdType() == 1) {
                    adapterName = claszzName + ".qumeng.QMRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    adapterName = claszzName + ".qumeng.QMInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    adapterName = claszzName + ".qumeng.QMSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    adapterName = claszzName + ".qumeng.QMNativeAdAdapter";
                }
                break;
            // TapTap maps types 1, 7 and 2, with no branch for types 4 or 5.
            case 29: //TapTap
                if (strategy.getAdType() == 1) {
                    adapterName = claszzName + ".taptap.TpRewardVideoAdapter";
                } else if (strategy.getAdType() == 7) {
                    adapterName = claszzName + ".taptap.TpBannerAdapter";
                } else if (strategy.getAdType() == 2) {
                    adapterName = claszzName + ".taptap.TpSplashAdapter";
                }
                break;
            // Unlisted channels, such as 5, get null here even though getTimeoutForChannel gives
            // them a timeout.
            default:
                adapterName = null;
                break;
        }

        // Every non-custom lookup is logged, including misses. For example, a channel 27 strategy
        // with type 1 logs its name followed by "adapter class name null".
        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "find " + strategy.getName() + " adapter class name " + adapterName);
        return adapterName;
    }


    /*
     *  获取 adapter init 类名
     */
    public static String getAdapterInitClassName(ADStrategy strategy) {
        // Same early exit as getAdapterClassName: null in, null out, with no log line.
        if (strategy == null) {
            return null;
        }

        // The init class comes from ad_init_class, a field separate from ad_class, so a custom
        // strategy supplies both names independently.
        if (strategy.getIs_custom()) {
            return strategy.getAd_init_class();
        }

        // The base-package derivation repeats the one in getAdapterClassName instead of sharing
        // it. Any change to the trimming must be made in both methods, or adapter and init names
        // will land in different packages.
        String claszzName = AdapterResolver.class.getName();
        if (claszzName.split("\\.").length <= 2) {
            return null;
        }

        claszzName = claszzName.substring(0, claszzName.lastIndexOf("."));
        claszzName = claszzName.substring(0, claszzName.lastIndexOf("."));
        claszzName = claszzName.substring(0, claszzName.lastIndexOf("."));
        String adapterInitClassName = null;
        // The ad type plays no part here: each channel maps to a single init class. This switch
        // covers the same channel set as getAdapterClassName, so channel 27 with type 1 gets a
        // null adapter name but com.renberix.adscope.AdScopeAdapterProxy as its init name.
        switch (strategy.getChannel_id()) {
            case 1: //Mintegral
                adapterInitClassName = claszzName + ".mtg.MintegralAdapterProxy";
                break;
            case 4: //Vungle
                adapterInitClassName = claszzName + ".vungle.VungleAdapterProxy";
                break;
            case 6: //UnityAds
                adapterInitClassName = claszzName + ".unity.UnityAdsAdapterProxy";
                break;
            case 9: //VIVA
                // Like the channel 9 adapters, this name comes from a class literal and ignores
                // the trimmed base package.
                adapterInitClassName = ProxyAdapter.class.getName();
                break;
            case 16: //广点通
                adapterInitClassName = claszzName + ".vivagd.GDTAdapterProxy";
                break;
            case 19: //vivaks
                adapterInitClassName = claszzName + ".vivaks.VivaksAdapterProxy";
                break;
            case 20: //Yky
                adapterInitClassName = claszzName + ".klevin.YkyAdapterProxy";
                break;
            case 21: //baidu
                adapterInitClassName = claszzName + ".baidu.BdAdapterProxy";
                break;
            case 22: //GroMore
                adapterInitClassName = claszzName + ".gromore.GroAdapterProxy";
                break;
            case 23: //OPPO
                adapterInitClassName = claszzName + ".oppo.OpAdapterProxy";
                break;
            case 24: //VIVO
                adapterInitClassName = claszzName + ".vivo.ViAdapterProxy";
                break;
            case 25: //huawei
                adapterInitClassName = claszzName + ".huawei.HwAdapterProxy";
                break;
            case 26: //Mi
                adapterInitClassName = claszzName + ".mimo.MiAdapterProxy";
                break;
            case 27: //AdScope
                adapterInitClassName = claszzName + ".adscope.AdScopeAdapterProxy";
                break;
            case 28: //QM 趣盟
                adapterInitClassName = claszzName + ".qumeng.QMAdapterProxy";
                break;
            case 29: //TapTap
                adapterInitClassName = claszzName + ".taptap.TpAdapterProxy";
                break;

            // Case order has no effect on matching, so channel 13 resolves here even though it is
            // listed after 29.
            case 13: //VivaTT
                adapterInitClassName = claszzName + ".vivatt.VivattAdapterProxy";
                break;

            // Unlisted channels leave adapterInitClassName null, which is then logged and
            // returned.
            default:
                break;
        }

        // Logged for every non-custom lookup, hits and misses alike, with the strategy name in the
        // message.
        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "find " + strategy.getName() + " adapter init class name " + adapterInitClassName);
        return adapterInitClassName;
    }

}
