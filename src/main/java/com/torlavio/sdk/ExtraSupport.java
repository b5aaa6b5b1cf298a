/*
 * Holds the extra commands that CocosNative.extensionSupport reaches by name through reflection.
 * Each public method takes a List of string arguments and returns a String, which lets the
 * reflective lookup find it and cast its result. Action methods forward to MARPlatform,
 * MARGgPlatform, MARSpecialInterface or MARProtocolActivity and return "". Query methods return a
 * boolean ad flag wrapped by CocosNative.returnValue, such as {"value":false}. A new instance is
 * built for each call, using the SDK's current Activity.
 */
package com.torlavio.sdk;

import android.app.Activity;

import com.torlavio.sdk.gg.MARGgPlatform;
import com.torlavio.sdk.gg.push.PushStyle;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.permission.MARProtocolActivity;
import com.torlavio.sdk.platform.MARPlatform;
import com.torlavio.sdk.plugin.MARSpecialInterface;

import java.util.List;

public class ExtraSupport {

    /**
     * The activity that dialogs and special functions are shown against.
     */
    private final Activity activity;
    private final String TAG="MARSDK-Extra";

    public ExtraSupport(Activity activity) {
        this.activity = activity;
    }

    /**
     * The argument list is not read here. Most action methods below likewise ignore their argument
     * list.
     */
    public String tapMoment(List<String> args){
        MARPlatform.getInstance().openMoment();
        return "";
    }

    public String ohayooService(List<String> args){
        MARSpecialInterface.getInstance().callSpecailFunc(activity,"openProtectionServiceWindow",null);
        return "";
    }

    public String openPrivacy(List<String> args){
        MARProtocolActivity.showProtocol(activity);
        return "";
    }

    public String showUserAgreement(List<String> args){
        MARProtocolActivity.showUserAgreement(activity);
        return "";
    }

    public String getCustomSwitch(List<String> args){
        boolean customSwitch = MARGgPlatform.getInstance().getCustomSwitch();
        Log.d(TAG,"ExtraSupport getCustomSwitch"+customSwitch);
        return CocosNative.returnValue(customSwitch);
    }

    /**
     * Unlike CocosNative.showVideo, this calls showVideo without checking getVideoFlag first.
     */
    public String showVideo(List<String> args)
    {
        Log.d(TAG,"ExtraSupport showVideo");
        MARGgPlatform.getInstance().showVideo();
        return "";
    }

    public String getVideoFlag(List<String> args)
    {
        boolean videoFlag = MARGgPlatform.getInstance().getVideoFlag();
        Log.d(TAG,"ExtraSupport getVideoFlag"+videoFlag);
        return CocosNative.returnValue(videoFlag);
    }

    public String showInters(List<String> args)
    {
        Log.d(TAG,"ExtraSupport showInters");
        MARGgPlatform.getInstance().showInters();
        return "";
    }

    public String getIntersFlag(List<String> args)
    {
        boolean flag = MARGgPlatform.getInstance().getIntersFlag();
        Log.d(TAG,"ExtraSupport getIntersFlag"+flag);
        return CocosNative.returnValue(flag);
    }

    public String showBigNative(List<String> args)
    {
        Log.d(TAG,"ExtraSupport showBigNative");
        MARGgPlatform.getInstance().showBigNative();
        return "";
    }

    public String hideBigNative(List<String> args)
    {
        Log.d(TAG,"ExtraSupport hideBigNative");
        MARGgPlatform.getInstance().hideBigNative();
        return "";
    }


    public String getBigNativeFlag(List<String> args)
    {
        boolean flag = MARGgPlatform.getInstance().getBigNativeFlag();
        Log.d(TAG,"ExtraSupport getBigNativeFlag"+flag);
        return CocosNative.returnValue(flag);
    }

    public String logout(List<String> args)
    {
        MARPlatform.getInstance().logout();
        return "";
    }

    public String getHiddenVideoFlag(List<String> args){
        boolean flag = MARGgPlatform.getInstance().getHiddenVideoFlag();
        Log.d(TAG,"ExtraSupport getHiddenVideoFlag"+flag);
        return CocosNative.returnValue(flag);
    }

    public String showHiddenVideo(List<String> args)
    {
        Log.d(TAG,"ExtraSupport showHiddenVideo");
        MARGgPlatform.getInstance().showHiddenVideo();
        return "";
    }

    public String moreGame(List<String> args)
    {
        MARPlatform.getInstance().gotoMoreGame();
        return "";
    }

    /**
     * System.exit normally ends the process before the following killProcess line runs.
     */
    public String killProcess(List<String> args)
    {
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
        return "";
    }

    public String getNativeLucencyFlag(List<String> args){
        boolean nativeLucencyFlag = MARGgPlatform.getInstance().getNativeLucencyFlag();
        Log.d(TAG,"ExtraSupport getNativeLucencyFlag"+nativeLucencyFlag);
        return CocosNative.returnValue(nativeLucencyFlag);
    }

    /**
     * Needs at least two arguments that parse as doubles, for example ["0.5","0.3"]. Fewer
     * arguments or non-numeric text throw, and extensionSupport turns that into "".
     */
    public String showNativeLucency(List<String> args){
        Log.d(TAG,"showNativeLucency, x: " + args.get(0  ) + " y: " + args.get(1));
        MARGgPlatform.getInstance().showNativeLucency(Double.parseDouble(args.get(0)), Double.parseDouble(args.get(1)));
        return "";
    }

    /**
     * "1" selects the game-center style. Any other first argument selects the settle style. An
     * empty list returns without a push.
     */
    public String mutualPush(List<String> args){
        if(args.size() < 1){
            Log.d(TAG,"mutualPush params is null");
            return "";
        }

        if(args.get(0).equals("1")){
            MARPlatform.getInstance().mutualPush(PushStyle.GAME_CENTER);
        }else{
            MARPlatform.getInstance().mutualPush(PushStyle.GAME_SETTLE);
        }
        return "";
    }
}
