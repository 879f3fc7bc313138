/*
 * Holds one controller's state: a fixed pid, a player id set by the manager, a device type, a
 * D-pad bit mask driven by key events, and stick values plus a coarse direction derived from
 * motion events. Key down sets a bit and key up clears it, and motion events are processed only
 * while the mask is zero. Each motion event is read sample by sample, oldest history first and the
 * current values last, so the fields end holding the latest sample. Vibration goes through the
 * InputDevice's vibrator on API 16 and above, and only for joystick-type devices.
 */
package com.peldario.baxajoystick.mode.player;

import android.os.Build;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 外接手柄玩家应用类
 *
 * 具有独立的GenericMotionEvent和KeyEvent分发
 * 应尽可能地使用对应Pid进行分发引用，因为该值整个引用周期保持不变
 *
 */
public class BXPlayer {

    /**
     * Set by updateDeviceType: any device whose sources include the joystick bit becomes JOYSTICK.
     */
    public static final int DEVICE_TYPE_GAMEPAD = 0; // 手柄按钮X-Box
    public static final int DEVICE_TYPE_JOYSTICK = 1;// 手柄摇杆控制器

    /**
     * Values of getOnDirection. KEY_NONE means a stick left its 0.3 dead zone without reaching 0.8
     * on either axis; CLEAR means both left-stick axes are within 0.3.
     */
    public static final int KEY_DIRECTION_UP = 0;
    public static final int KEY_DIRECTION_DOWN = 1;
    public static final int KEY_DIRECTION_LIFT = 2;
    public static final int KEY_DIRECTION_RIGHT = 3;
    public static final int KEY_DIRECTION_CLEAR = 10;
    public static final int KEY_NONE = -1;

    // 方向键状态标识
    private static final int DPAD_STATE_LEFT = 1;
    /**
     * One bit per direction, so several keys can be held together; 0 means none held.
     */
    private static final int DPAD_STATE_RIGHT = 2;
    private static final int DPAD_STATE_UP = 4;
    private static final int DPAD_STATE_DOWN = 8;

    // 输入设备相关信息
    private InputDevice mInputDevice;
    /**
     * Starts as GAMEPAD in the constructor until the manager calls updateDeviceType.
     */
    private int deviceType;

    // 成员变量
    private int mOnDirection = KEY_DIRECTION_CLEAR;
    /**
     * Latest left-stick values after the 0.3 dead zone; both are zeroed together when both are
     * inside it.
     */
    private float maxisX;
    private float maxisY;
    private float maxisRightX;
    private float maxisRightY;
    /**
     * Fixed for the object's life. The manager maps device descriptors to it so a reconnect can
     * reuse it.
     */
    private final int mPid;
    private int mDPadState;

    /**
     * Starts at 0; the manager overwrites it, and values above supportPlayMax mean the player's
     * events are ignored.
     */
    private int mPlayerId;

    /**
     * 标准的Player构造函数
     * @param pid
     */
    public BXPlayer(int pid) {
        mPid = pid;

        maxisX = 0;
        maxisY = 0;
        maxisRightX = 0;
        maxisRightY = 0;

        mPlayerId = 0;
        deviceType = DEVICE_TYPE_GAMEPAD;
    }

    /**
     * 处理按钮UP事件
     *
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Clears the bit whether or not it was set. Returns true only for the four D-pad keys.
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            mDPadState &= ~DPAD_STATE_UP;
            handled = true;
            break;

        case KeyEvent.KEYCODE_DPAD_DOWN:
            mDPadState &= ~DPAD_STATE_DOWN;
            handled = true;
            break;

        case KeyEvent.KEYCODE_DPAD_LEFT:
            mDPadState &= ~DPAD_STATE_LEFT;
            handled = true;
            break;

        case KeyEvent.KEYCODE_DPAD_RIGHT:
            mDPadState &= ~DPAD_STATE_RIGHT;
            handled = true;
            break;
        }

        return handled;
    }

    /**
     * 处理按键Down事件
     *
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Auto-repeat downs are not handled and return false, so only the first press sets the
        // bit.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                mDPadState |= DPAD_STATE_UP;
                handled = true;
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                mDPadState |= DPAD_STATE_DOWN;
                handled = true;
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                mDPadState |= DPAD_STATE_LEFT;
                handled = true;
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mDPadState |= DPAD_STATE_RIGHT;
                handled = true;
                break;
            }
        }

        return handled;
    }

    /**
     * 处理移动事件
     * @param event
     * @param historyPos
     */
    private void processJoystickInput(MotionEvent event, int historyPos) {
        // If the manager has not supplied a device, the event's own device is used for axis
        // ranges.
        if (mInputDevice == null) {
            mInputDevice = event.getDevice();
        }

        // 读取左侧摇杆
        float x = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_X, historyPos);
        float right_x = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Z, historyPos);
        // When the stick is inside its flat zone, the hat axis is tried, so a D-pad reported as a
        // hat axis also steers.
        if (0 == x) {
            x = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_X, historyPos);
        }
        if (0 == right_x) {
            right_x = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Z, historyPos);
        }
        // Last fallback reads the raw value through a range looked up for the joystick source,
        // then the gamepad source. This covers a device whose range is listed only under the other
        // source, where getCenteredAxis returns 0; the flat check is skipped here.
        if (0 == x) {
            InputDevice.MotionRange mrX = mInputDevice.getMotionRange(MotionEvent.AXIS_X,
                    InputDevice.SOURCE_JOYSTICK);
            if (null == mrX) {
                mrX = mInputDevice.getMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_GAMEPAD);
            }
            if (null != mrX) {
                int nAxisIdX = mrX.getAxis();
                x = event.getAxisValue(nAxisIdX);
            }
        }
        if (0 == right_x) {
            InputDevice.MotionRange mrX = mInputDevice.getMotionRange(MotionEvent.AXIS_Z,
                    InputDevice.SOURCE_JOYSTICK);
            if (null == mrX) {
                mrX = mInputDevice.getMotionRange(MotionEvent.AXIS_Z, InputDevice.SOURCE_GAMEPAD);
            }
            if (null != mrX) {
                int nAxisIdX = mrX.getAxis();
                right_x = event.getAxisValue(nAxisIdX);
            }
        }

        float y = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Y, historyPos);
        float right_y = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_RZ, historyPos);
        if (0 == y) {
            y = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_Y, historyPos);
        }
        if (0 == right_y) {
            right_y = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_RZ, historyPos);
        }
        if (0 == y) {
            InputDevice.MotionRange mry = mInputDevice.getMotionRange(MotionEvent.AXIS_Y,
                    InputDevice.SOURCE_JOYSTICK);
            if (null == mry) {
                mry = mInputDevice.getMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_GAMEPAD);
            }
            if (null != mry) {
                int nAxisIdY = mry.getAxis();
                y = event.getAxisValue(nAxisIdY);
            }
        }
        if (0 == right_y) {
            InputDevice.MotionRange mry = mInputDevice.getMotionRange(MotionEvent.AXIS_RZ,
                    InputDevice.SOURCE_JOYSTICK);
            if (null == mry) {
                mry = mInputDevice.getMotionRange(MotionEvent.AXIS_RZ, InputDevice.SOURCE_GAMEPAD);
            }
            if (null != mry) {
                int nAxisIdY = mry.getAxis();
                right_y = event.getAxisValue(nAxisIdY);
            }
        }

        // Later checks override earlier ones: Y beats X and the right stick beats the left. For x
        // = -0.9 and y = 0.85, LIFT is set and then DOWN.
        mOnDirection = KEY_NONE;
        if (x >= -1 && x <= -0.8) {
            mOnDirection = KEY_DIRECTION_LIFT;
        }

        if (x <= 1 && x >= 0.8) {
            mOnDirection = KEY_DIRECTION_RIGHT;
        }

        if (y >= -1 && y <= -0.8) {
            mOnDirection = KEY_DIRECTION_UP;
        }

        if (y <= 1 && y >= 0.8) {
            mOnDirection = KEY_DIRECTION_DOWN;
        }

        // The dead zone needs both axes within 0.3. For x = 0.2 and y = -0.25, both are zeroed and
        // the direction is CLEAR; for x = 0.2 and y = 0.5, nothing is zeroed.
        if (Math.abs(y) <= 0.3 && Math.abs(x) <= 0.3) {
            x = 0;
            y = 0;
            mOnDirection = KEY_DIRECTION_CLEAR;
        }

        maxisX = x;
        maxisY = y;

        // 读取右侧摇杆
        if (right_x >= -1 && right_x <= -0.8) {
            mOnDirection = KEY_DIRECTION_LIFT;
        }

        if (right_x <= 1 && right_x >= 0.8) {
            mOnDirection = KEY_DIRECTION_RIGHT;
        }

        if (right_y >= -1 && right_y <= -0.8) {
            mOnDirection = KEY_DIRECTION_UP;
        }

        if (right_y <= 1 && right_y >= 0.8) {
            mOnDirection = KEY_DIRECTION_DOWN;
        }

        // A centred right stick keeps the left stick's direction.
        if (Math.abs(right_y) <= 0.3 && Math.abs(right_x) <= 0.3) {
            right_x = 0;
            right_y = 0;
        }

        // Stored after the right-stick dead zone; any right-stick direction past 0.8 has already
        // replaced the left-stick one.
        maxisRightX = right_x;
        maxisRightY = right_y;
    }

    /**
     * 处理移动事件
     *
     * @param event
     * @return
     */
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Motion is processed only while no D-pad key is held. History is read oldest to newest,
        // then -1 reads the current values.
        if (0 == mDPadState) {
            final int historySize = event.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                processJoystickInput(event, i);
            }
            processJoystickInput(event, -1);
            return true;
        }
        return true;
    }

    private static float getCenteredAxis(MotionEvent event, InputDevice device, int axis,
            int historyPos) {
        // The range is looked up for the event's source. With no range the axis reads as 0.
        final InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());
        if (range != null) {
            // Values whose magnitude is at most flat read as 0. For example, with flat 0.05, a
            // value of 0.03 returns 0 and 0.2 returns 0.2.
            final float flat = range.getFlat();
            final float value = (historyPos < 0) ? event.getAxisValue(axis) : event
                    .getHistoricalAxisValue(axis, historyPos);

            // Ignore axis values that are within the 'flat' region of
            // the joystick axis center.
            // A joystick at rest does not always report an absolute position of
            // (0,0).
            if (Math.abs(value) > flat) {
                return value;
            }
        }
        return 0;
    }

    /**
     * 获取震动控制器对象
     *
     * @return
     */
    private final Vibrator getVibrator() {
        // Null below API 16 or when no device is known yet.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && mInputDevice != null ? mInputDevice
                .getVibrator() : null;
    }

    /**
     * 震动控制器
     *
     * @param time
     *            时间，单位为毫秒
     */
    public void vibrateController(int time) {
        // Gamepad-type players never vibrate; only joystick-type devices reach the vibrator.
        if (deviceType != DEVICE_TYPE_GAMEPAD) {
            final Vibrator vibrator = getVibrator();
            if (vibrator != null) {
                vibrator.vibrate(time);
            }
        }

    }

    /**
     * 震动控制器
     *
     * @param pattern
     *            震动模式
     * @param repeat
     *            重复起始索引，-1为不重复
     */
    private void vibrateController(final long[] pattern, final int repeat) {
        final Vibrator vibrator = getVibrator();
        if (vibrator != null) {
            vibrator.vibrate(pattern, repeat);
        }
    }

    /**
     * 设置设备
     *
     * @param dev
     */
    public void setInputDevice(InputDevice dev) {
        mInputDevice = dev;
    }

    /**
     * 获取PID，PID在该对象活期期间保持不变
     *
     * @return
     */
    public int getPid() {
        return mPid;
    }

    /** 获取方向盘标识 */
    public int getDPadState() {
        return mDPadState;
    }

    /** 设置方向盘标识 */
    public void setDPadState(int mDPadState) {
        // The manager passes 0 on focus loss, which lets motion processing resume.
        this.mDPadState = mDPadState;
    }

    /** 获取当前激活的轴 */
    public int getOnDirection() {
        return mOnDirection;
    }

    /** 获取玩家标注 */
    public int getPlayerId() {
        return mPlayerId;
    }

    /** 设置玩家号码 */
    public void setPlayerId(int mPlayerId) {
        this.mPlayerId = mPlayerId;
    }

    /** 更新设备类型，请勿随意调用该方法 */
    public void updateDeviceType(int sources) {
        // The joystick bit wins over everything else; a device reporting both gamepad and joystick
        // sources becomes JOYSTICK.
        if ((sources & InputDevice.SOURCE_JOYSTICK) != 0) {
            deviceType = DEVICE_TYPE_JOYSTICK;
        } else {
            deviceType = DEVICE_TYPE_GAMEPAD;
        }
    }

    /** 获取设备类型，具体类型请查看DEVICE_TYPE系列标识 */
    public int getDeviceType() {
        return deviceType;
    }

    /** 获取X轴 */
    public float getMaxisX() {
        return maxisX;
    }

    /** 获取Y轴 */
    public float getMaxisY() {
        return maxisY;
    }

    /** 获取右摇杆X轴 */
    public float getMaxisRightX() {
        return maxisRightX;
    }

    /** 获取右摇杆Y轴 */
    public float getMaxisRightY() {
        return maxisRightY;
    }
}
