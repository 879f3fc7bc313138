package com.peldario.baxajoystick;

import android.content.Context;
import android.view.MotionEvent;

import com.peldario.baxajoystick.mode.joystick.BXJoyStickManage;
import com.peldario.baxajoystick.mode.player.BXPlayer;

/**
 * 外接手柄管理器
 *
 */
public class BXJoyStick {
    // 是否开启Debug模式
    private static boolean isDebug = false;

    /**
     * Initialization inputDevice listener and also set support max play number
     *
     * @param context
     * @param maxPlay
     */
    public static void init(Context context, int maxPlay) {
        // Must run before onGenericMotionEvent or onWindowFocusChanged, which use the input
        // manager that register sets up.
        BXJoyStickManage.getInstance().register(context);
        BXJoyStickManage.getInstance().setSupportPlayMax(maxPlay);
    }

    /**
     * On window focus change pause or resume controller manager
     * @param focus
     */
    public static void onWindowFocusChanged(final boolean focus) {
        BXJoyStickManage.getInstance().onWindowFocusChanged(focus);
    }

    /**
     * 在此处理外接手柄动作
     *
     * @param event
     *            当前的输入事件
     * @return 如果此事件被成功处理则返回对应的Player，否则返回NULL
     */
    public static BXPlayer onGenericMotionEvent(MotionEvent event) {
        return BXJoyStickManage.getInstance().onGenericMotionEvent(event);
    }

    /**
     * 根据当前事件的Device Id获取对应的Player，一般来说不要使用它，除非你清楚你要干什么
     * @param deviceId
     * @return player object or null
     */
    public static BXPlayer getPlayer(int deviceId) {
        // Creates and slots a player for a device id not seen before. Returns null when that
        // player has no slot within the supported count.
        return BXJoyStickManage.getInstance().getJoyStickPlayerId(deviceId);
    }

    /**
     * 震动控制器
     *
     * @param playerId
     *            对应的玩家ID
     * @param time
     *            时间，单位为毫秒
     */
    public static void vibrateController(int playerId, int time) {
        // An unknown player id does nothing. When several players share an over-limit id, the
        // first one found is used.
        BXPlayer player = BXJoyStickManage.getInstance().getPlayerByPlayerId(
                playerId);
        if (player != null) {
            player.vibrateController(time);
        }
    }

    /**
     * 是否开启Debug模式
     *
     * @param isDebug
     */
    public static void setDebugMode(boolean isDebug) {
        BXJoyStick.isDebug = isDebug;
    }

    /**
     * 当前模式是否为Debug模式
     */
    public static boolean isDebugMode() {
        return isDebug;
    }
}
