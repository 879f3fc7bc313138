/*
 * Maps Android input device ids to BXPlayer objects and gives each a player id, so key and motion
 * events from a controller reach only players whose id is within supportPlayMax. Players are
 * created lazily by getJoyStickPlayForId. Any entry point can trigger that: key and motion
 * handlers, the device added and changed callbacks, or a lookup. A player is dropped when the
 * input manager reports its device removed. A descriptor-to-pid map lets a reconnecting device get
 * back its earlier pid while no live player holds that pid. Ids up to supportPlayMax count as
 * slotted, and supportPlayMax + 1 marks a player whose events are ignored. register must run
 * before onGenericMotionEvent, onWindowFocusChanged or showToast, because they use the manager and
 * context it stores.
 */
package com.peldario.baxajoystick.mode.joystick;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.peldario.baxajoystick.mode.compat.InputManagerCompat;
import com.peldario.baxajoystick.mode.player.BXPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 手柄输入管理器
 *
 */
public class BXJoyStickManage implements InputManagerCompat.InputDeviceListener {

    /**
     * Filled on the first getInstance call, so every caller shares one manager and its maps.
     */
    public static BXJoyStickManage instance = null;

    public static final int PLAYER_ID_01 = 0;

    /**
     * Stored by register and read only by showToast.
     */
    private Context context;

    /**
     * Upper bound on a handled player id, compared with <=. With the default 1, players holding id
     * 0 or 1 both get events.
     */
    private int supportPlayMax = 1;

    /**
     * Keyed by device id. SparseArray keeps keys sorted, so index scans run in ascending device-id
     * order.
     */
    private final SparseArray<BXPlayer> mJoySticks = new SparseArray<BXPlayer>();
    /**
     * Device descriptor (or name below API 16) to the pid last used for it. Entries outlive device
     * removal so a reconnect can reuse the pid.
     */
    private final Map<String, Integer> mDescriptorMap = new HashMap<String, Integer>();

    private InputManagerCompat mInputManager = null;

    /**
     * Static counter shared by the whole class and never reset. The first pid handed out is 1.
     */
    private static int sPlayPid = 0;

    private BXJoyStickManage() {
    }

    public static BXJoyStickManage getInstance() {
        if (instance == null) {
            instance = new BXJoyStickManage();
        }

        return instance;
    }

    /**
     * 注册输入设备监听
     *
     * @param context
     */
    public void register(Context context) {
        this.context = context;
        // Kept because onGenericMotionEvent and onWindowFocusChanged forward to this manager.
        mInputManager = InputManagerCompat.Factory.getInputManager(context);
        mInputManager.registerInputDeviceListener(this, null);
    }

    public int getSupportPlayMax() {
        return supportPlayMax;
    }

    /**
     * Existing players are not reassigned here; an overflowed player is reconsidered only on its
     * next lookup (see the else branch in getJoyStickPlayForId).
     */
    public void setSupportPlayMax(int supportPlayMax) {
        this.supportPlayMax = supportPlayMax;
    }

    /**
     * getDescriptor exists from API 16. The caller checks SDK_INT before calling.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private String getDeviceDescriptor(InputDevice dev) {
        return dev.getDescriptor();
    }

    /**
     * Returns the player for a device id, creating and slotting one on first sight, so every
     * lookup path here can add players. A device the system does not know gets none (null).
     */
    private BXPlayer getJoyStickPlayForId(int joyID) {
        // 第一步，在映射数组中查找ID匹配的对象
        BXPlayer currentPlay = mJoySticks.get(joyID);
        if (currentPlay == null) {

            // 获取当前设备的信息
            InputDevice dev = InputDevice.getDevice(joyID);
            if (dev == null) {
                return null;
            }

            // 获取当前Pid
            String deviceString = null;
            Integer playPid = null;
            // Below API 16 the device name is the key, so two identical controllers share one key.
            if (Build.VERSION.SDK_INT >= 16) {
                deviceString = getDeviceDescriptor(dev);
            } else {
                deviceString = dev.getName();
            }

            playPid = mDescriptorMap.get(deviceString);

            // 查找映射数组中的Pid是否已使用
            if (playPid != null) {
                int pid = playPid.intValue();
                int numPlay = mJoySticks.size();
                for (int i = 0; i < numPlay; i++) {
                    if (mJoySticks.valueAt(i).getPid() == pid) {
                        playPid = null;
                        deviceString = null;
                    }
                }
            }

            // 创建Player对象
            if (playPid != null) {
                currentPlay = new BXPlayer(playPid.intValue());
                if (deviceString != null) {
                    mDescriptorMap.remove(deviceString);
                }
            } else {
                currentPlay = new BXPlayer(getNextPlayPid());
            }

            // 更新数据
            currentPlay.setInputDevice(dev);
            // The device type must be set before updatePlayerId, because its full-slots branch
            // depends on it.
            int sources = dev.getSources();
            currentPlay.updateDeviceType(sources);
            // 分配PlayId
            updatePlayerId(currentPlay);
            // 将生成的数据加入到映射数组
            mJoySticks.append(joyID, currentPlay);
            if (deviceString != null) {
                mDescriptorMap.put(deviceString, currentPlay.getPid());
            }

        } else {
            // An overflowed player tries for a slot again each time its device is looked up, for
            // example after another device was removed.
            if (currentPlay.getPlayerId() > supportPlayMax) {
                updatePlayerId(currentPlay);
            }
        }

        return currentPlay;
    }

    /**
     * Counts joystick-type players, whether slotted or not.
     */
    private int getPlayerJoyStickNum() {
        int size = mJoySticks.size();
        int num = 0;
        for (int i = 0; i < size; i++) {
            int key = mJoySticks.keyAt(i);
            BXPlayer obj = mJoySticks.get(key);
            if (obj.getDeviceType() == BXPlayer.DEVICE_TYPE_JOYSTICK) {
                num += 1;
            }
        }

        return num;
    }

    private boolean isPlayerIdBindingJoyStick(int playerId) {
        boolean bexist = false;
        int size = mJoySticks.size();
        for (int i = 0; i < size; i++) {
            int key = mJoySticks.keyAt(i);
            BXPlayer obj = mJoySticks.get(key);
            if (obj.getDeviceType() == BXPlayer.DEVICE_TYPE_JOYSTICK) {
                if (playerId == obj.getPlayerId()) {
                    bexist = true;
                    break;
                }
            }
        }

        return bexist;
    }

    /**
     * Finds the gamepad-type player with the smallest id up to supportPlayMax whose id no
     * joystick-type player shares. 10000 is both the starting minimum and the not-found marker.
     */
    private BXPlayer getNotBindingSmallPlayer() {
        int size = mJoySticks.size();
        int smallPlayerId = 10000;
        BXPlayer temp = null;
        for (int i = 0; i < size; i++) {
            int key = mJoySticks.keyAt(i);
            BXPlayer obj = mJoySticks.get(key);
            if (obj.getPlayerId() <= supportPlayMax) {
                if (obj.getDeviceType() == BXPlayer.DEVICE_TYPE_GAMEPAD) {
                    if (!isPlayerIdBindingJoyStick(obj.getPlayerId())) {
                        if (smallPlayerId > obj.getPlayerId()) {
                            smallPlayerId = obj.getPlayerId();
                            temp = obj;
                        }
                    }
                }
            }
        }

        if (smallPlayerId == 10000) {
            System.out.println("getNotBindingSmallPlayerId error");
            temp = null;
        }

        return temp;
    }

    /**
     * Needs register to have stored a context first.
     */
    public void showToast(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * With fewer slotted players than supportPlayMax, takes the lowest id in 0..supportPlayMax-1
     * that no player holds. Otherwise a joystick takes the id of the lowest unbound gamepad, which
     * drops to supportPlayMax + 1. E.g. max 2, gamepads at 0 and 1, a joystick joins: it gets 0 and that
     * gamepad gets 3. A gamepad arriving then always gets supportPlayMax + 1.
     */
    private void updatePlayerId(BXPlayer player) {
        // A slotted player is one whose id is at most supportPlayMax.
        int size = mJoySticks.size();
        int slotted = 0;
        for (int j = 0; j < size; j++) {
            if (mJoySticks.valueAt(j).getPlayerId() <= supportPlayMax) {
                slotted += 1;
            }
        }
        // An empty array means the first device seen, or all devices were removed, so the player
        // takes 0.
        if (size == 0) {
            player.setPlayerId(0);
        } else {
            if (slotted < supportPlayMax) {
                // The candidates are 0..supportPlayMax-1. For example, with max 2 and one player
                // at 0, the scan marks 0 used and picks 1.
                int[] ids = new int[supportPlayMax];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = i;
                }

                int i = 0;

                for (i = 0; i < ids.length; i++) {
                    boolean isUsed = false;
                    for (int j = 0; j < size; j++) {
                        int key = mJoySticks.keyAt(j);
                        BXPlayer obj = mJoySticks.get(key);
                        if (obj.getPlayerId() == ids[i]) {
                            isUsed = true;
                            break;
                        }
                    }

                    if (!isUsed) {
                        player.setPlayerId(ids[i]);
                        break;
                    }
                }
            } else {
                final int deviceType = player.getDeviceType();
                if (deviceType == BXPlayer.DEVICE_TYPE_JOYSTICK) {
                    int joyStickNum = getPlayerJoyStickNum();
                    if (joyStickNum < supportPlayMax) {
                        BXPlayer smallPlayer = getNotBindingSmallPlayer();
                        if (smallPlayer != null) {
                            player.setPlayerId(smallPlayer.getPlayerId());
                            // The displaced gamepad becomes unslotted. Its events are ignored
                            // until a later lookup of its device reassigns it.
                            smallPlayer.setPlayerId(supportPlayMax + 1);
                        } else {
                            player.setPlayerId(supportPlayMax + 1);
                        }
                    } else {
                        player.setPlayerId(supportPlayMax + 1);
                    }
                } else if (deviceType == BXPlayer.DEVICE_TYPE_GAMEPAD) {
                    player.setPlayerId(supportPlayMax + 1);
                }
            }
        }
    }

    /**
     * Pids are never reused by this counter; reuse comes only from mDescriptorMap.
     */
    private static int getNextPlayPid() {
        sPlayPid += 1;
        return sPlayPid;
    }

    private void removeJoyStickPlayForID(int deviceId) {
        // The mDescriptorMap entry is left in place so the device gets its pid back on reconnect.
        // Other players keep their ids.
        mJoySticks.remove(deviceId);
    }

    /**
     * 手柄输入管理器，处理按键事件
     *
     * @param keyCode
     * @param event
     *
     * @return 如果此输入事件被成功处理则返回true，否则返回false
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        int deviceId = event.getDeviceId();
        // Device id -1 is skipped. Any other id may create a player through the lookup.
        if (deviceId != -1) {
            BXPlayer currentPlay = getJoyStickPlayForId(deviceId);
            // Players beyond supportPlayMax get no key events, so their D-pad mask stays
            // untouched.
            if (currentPlay != null && currentPlay.getPlayerId() <= supportPlayMax) {
                if (currentPlay.onKeyDown(keyCode, event)) {
                    handled = true;
                }
            }

        }
        return handled;
    }

    /**
     * 手柄输入管理器，处理按键事件
     *
     * @param keyCode
     * @param event
     * @return 如果此输入事件被成功处理则返回true，否则返回false
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        int deviceId = event.getDeviceId();

        if (deviceId != -1) {
            BXPlayer currentPlay = getJoyStickPlayForId(deviceId);
            if (currentPlay != null && currentPlay.getPlayerId() <= supportPlayMax) {
                if (currentPlay.onKeyUp(keyCode, event)) {
                    handled = true;
                }
            }
        }

        return handled;
    }

    /**
     * 手柄输入管理器，处理移动事件
     *
     * @param event
     * @return 如果此输入事件被成功处理则返回对应的BXPlayer对象，否则返回NULL
     */
    public BXPlayer onGenericMotionEvent(MotionEvent event) {
        // Every event is forwarded to the input manager before any source or action filtering.
        mInputManager.onGenericMotionEvent(event);

        int eventSource = event.getSource();
        // Only ACTION_MOVE events from a gamepad or joystick source are routed to a player.
        if (((eventSource & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD || (eventSource & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
                && event.getAction() == MotionEvent.ACTION_MOVE) {

            int id = event.getDeviceId();
            if (-1 != id) {
                BXPlayer joyStickPlayForId = getJoyStickPlayForId(id);
                if (joyStickPlayForId == null || joyStickPlayForId.getPlayerId() > supportPlayMax) {
                    return null;
                }

                // The player returns true on both of its paths, so any slotted player receiving a
                // move is returned.
                if (joyStickPlayForId.onGenericMotionEvent(event)) {
                    return joyStickPlayForId;
                }
            }

        }

        return null;
    }

    /**
     * 根据Id来获取对应的BXPlayer，超出支持人数时返回null
     * @param deviceId
     * @return
     */
    public BXPlayer getJoyStickPlayerId(int deviceId) {
        // The lookup can create and slot a player for a device not yet seen.
        BXPlayer player = getJoyStickPlayForId(deviceId);
        if (player == null || player.getPlayerId() > supportPlayMax) {
            player = null;
        }

        return player;
    }

    /**
     * 根据PlayerId获取对应的BXPlayer对象
     * @param playerId
     * @return
     */
    public BXPlayer getPlayerByPlayerId(int playerId) {
        // Linear scan that returns the first match. Unslotted players can all share supportPlayMax
        // + 1, so for that id the lowest device id wins.
        BXPlayer player = null;
        int numPlay = mJoySticks.size();
        for (int i = 0; i < numPlay; i++) {
            if (mJoySticks.valueAt(i).getPlayerId() == playerId) {
                player = mJoySticks.valueAt(i);
                break;
            }
        }

        return player;
    }

    /**
     * 活动窗口状态改变，暂停或恢复输入流管理器
     * @param focus
     */
    public void onWindowFocusChanged(final boolean focus) {
        // On focus loss every D-pad mask is cleared. A key held as focus left may never send its
        // up event, and a non-zero mask makes BXPlayer skip motion input.
        if (!focus) {
            final int numPlays = mJoySticks.size();
            for (int i = 0; i < numPlays; ++i) {
                BXPlayer currentPlay = mJoySticks.valueAt(i);
                if (currentPlay != null) {
                    currentPlay.setDPadState(0);
                }
            }
            mInputManager.onPause();
        } else {
            mInputManager.onResume();
        }
    }

    // InputDeviceListener call backs
    @Override
    public void onInputDeviceAdded(int deviceId) {
        // Creating the player on connect assigns slots in connection order, not first-input order.
        getJoyStickPlayForId(deviceId);
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        // A change on an unseen device also creates its player; one already gone is skipped.
        BXPlayer joyStick = getJoyStickPlayForId(deviceId);
        if (joyStick != null) {
            // Refreshes the stored device so vibration and axis ranges use the current
            // InputDevice.
            joyStick.setInputDevice(InputDevice.getDevice(deviceId));
        }
    }

    /**
     * The freed slot is filled by whichever device is looked up next; remaining players keep their
     * ids.
     */
    @Override
    public void onInputDeviceRemoved(int deviceId) {
        // 将数组中对应的对象移除
        removeJoyStickPlayForID(deviceId);
    }
}
